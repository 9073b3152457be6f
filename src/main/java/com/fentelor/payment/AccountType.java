package com.fentelor.payment;

/** ACH account type codes. */
public class AccountType {
	/**
	 * The constructor is private, so these two are the only instances. Callers can compare them
	 * with ==.
	 */
	public static final AccountType CHECKING = new AccountType("checking");
	public static final AccountType SAVING =   new AccountType("saving");

	private String name;

	private AccountType(String name) {
		this.name = name;
	}

	public String toString() {
		return name;
	}
}
