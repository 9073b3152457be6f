package com.fentelor.payment;

class FraudPolicy {

	/**
	 * Set only by the constructor and setThreshold. Neither applies a range check.
	 */
	private int threshold;

	public FraudPolicy(int threshold) {
		this.threshold = threshold;
	}

	/** Sets the highest transaction score that is still accepted. */
	public void setThreshold(int threshold) {
		this.threshold = threshold;
	}

	/** Gets the highest transaction score that is still accepted. */
	public int getThreshold() {
		return threshold;
	}

	/** Capture on accepted authorization; currently has no effect. */
	public void setCaptureOnAuthorizationAccepted(boolean enabled) {
	}

	/** Always returns false. */
	public boolean getCaptureOnAuthorizationAccepted() {
		// These getters always return false. Their setters keep no state.
		return false;
	}

	/** Void on rejected authorization; currently has no effect. */
	public void setVoidOnAuthorizationRejected(boolean enabled) {
	}

	/** Always returns false. */
	public boolean getVoidOnAuthorizationRejected() {
		return false;
	}

	/** Void or credit on rejected sale; currently has no effect. */
	public void setVoidOrCreditOnSaleRejected(boolean enabled) {
	}

	/** Always returns false. */
	public boolean getVoidOrCreditOnSaleRejected() {
		return false;
	}

	/** Void or credit on rejected force capture; currently has no effect. */
	public void setVoidOrCreditOnForceCaptureRejected(boolean enabled) {
	}

	/** Always returns false. */
	public boolean getVoidOrCreditOnForceCaptureRejected() {
		return false;
	}

	boolean acceptsTransaction(PaymentTransaction transaction, FraudResult fr) {
		// The threshold is inclusive. With threshold 50, a score of 50 is accepted and 51 is
		// rejected. The transaction argument is not used.
		return (fr.getScore() <= threshold);
	}
}
