/*
 * Type-safe set of card type codes: the private constructor limits instances to these six
 * constants, so callers can compare them with ==.
 */
package com.fentelor.payment;

/** Credit card type codes. */
public class CardType {

	public static final CardType AMEX =       new CardType("amex");
	public static final CardType DINERSCLUB = new CardType("dinersclub");
	public static final CardType DISCOVER =   new CardType("discover");
	public static final CardType JCB =        new CardType("jcb");
	public static final CardType MASTERCARD = new CardType("mastercard");
	public static final CardType VISA =       new CardType("visa");

	private String name;

	private CardType(String name) {
		this.name = name;
	}

	/**
	 * Returns the code given at construction, for example "visa" for VISA.
	 */
	public String toString() {
		return name;
	}
}
