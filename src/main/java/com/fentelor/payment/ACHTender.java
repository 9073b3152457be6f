package com.fentelor.payment;

/** An ACH tender to be used in card-less transactions.
 */
public class ACHTender extends ExtensionDataImpl implements Tender {

	/**
	 * Nothing in this class checks the length of the account or ABA number. The values are stored
	 * exactly as given.
	 */
	private AccountType accountType;
	private String accountNumber;
	private String abaNumber;
	private boolean isPrenote;

	/** Constructs an ACH tender of the specified type, with the given account and ABA numbers.
	 */
	public ACHTender(AccountType accountType, String accountNumber,
					 String abaNumber)
		   {
		this.accountType = accountType;
		this.accountNumber = accountNumber;
		this.abaNumber = abaNumber;
		// Every new tender starts as a non-prenote. Only setPrenote can change this.
		this.isPrenote = false;
	}

	/** Gets the account type. */
	public AccountType getAccountType() {
		return accountType;
	}

	/** Gets the account number. */
	public String getAccountNumber() {
		return accountNumber;
	}

	/** Gets the bank ABA number. */
	public String getABANumber() {
		return abaNumber;
	}

	/** Sets a flag which indicates that this is a pre-note. */
	public void setPrenote(boolean isPrenote) {
		this.isPrenote = isPrenote;
	}

	/** Gets a flag which indicates that this is a pre-note. */
	public boolean isPrenote() {
		return isPrenote;
	}
}
