package com.fentelor.payment;

/** A payment transaction with NO verification, but requires approval code.
 * To capture an authorization, use a capture transaction.
 */
public class ForceCaptureTransaction extends StandardTransaction {

	private String authCode;

	/** Constructs a Force Capture transaction. */
	public ForceCaptureTransaction(String transactionId, String customerId,
								   String authCode, Invoice invoice,
								   Tender tender) {
		super(transactionId, customerId, invoice, tender);
		// The authorization code is stored as given, with no length or null check.
		this.authCode = authCode;
	}

	/** Gets the authorization code. */
	public String getAuthorizationCode() {
		return authCode;
	}
}
