package com.fentelor.payment;

/** An amount of currency.
 */
public class Currency {

	/**
	 * The amount is stored as given, as a long, with no scaling, rounding or sign check.
	 */
	private long amount;
	private String code;

	/** Constructs a currency amount with the given currency code.
	 * @exception IllegalArgumentException If the currency code is not <code>USD</code>.
	 */
	public Currency(long amount, String code) throws IllegalArgumentException {
		this.amount = amount;
		// Only "USD" passes. Any other code makes the constructor throw before the code is
		// assigned.
		Validate.Equals(code, "USD");
		this.code = code;
	}

	/** Constructs a currency amount in USD. */
	public Currency(long amount) {
		this.amount = amount;
		this.code = "USD";
	}

	public long getAmount() {
		return amount;
	}

	public String getCode() {
		return code;
	}
}
