package com.fentelor.payment;

/** Billing information for a transaction.
 */
public class BillTo extends Address {

	private String CustomerId = null;
	private String poNumber = null;
	/**
	 * Starts as not tax exempt. The setter accepts any boolean and never throws.
	 */
	private boolean TaxExempt = false;

	/** Constructs an empty billing object. */
	public BillTo() {
	}

	/** Constructs a billing object with address information. */
	public BillTo(String name, String street, String city, String state,
				  String zip, String country, String email) {

		// Runs the empty constructor first so that every field starts at its default before the
		// setters below run.
		this();

		// Each setter applies its length limit. The first value that is too long throws
		// IllegalArgumentException, and the constructor does not complete.
		setName(name);
		setStreet(street);
		setCity(city);
		setState(state);
		setZip(zip);
		setCountry(country);
		setEMail(email);
	}

	/** Gets the customer identifier. */
	public String getCustomerId() {
		return CustomerId;
	}

	/** Sets the customer identifier.
	 * @exception IllegalArgumentException If the string length is greater than 17.
	 */
	public void setCustomerId(String customerId) throws IllegalArgumentException {
		Validate.Length("customerId", customerId, 17);
		this.CustomerId = customerId;
	}

	/** Gets the customer's purchase order number. */
	public String getPONumber() {
		return poNumber;
	}

	/** Sets the customer's purchase order number.
	 * @exception IllegalArgumentException If the string length is greater than 25.
	 */
	public void setPONumber(String poNumber) throws IllegalArgumentException {
		Validate.Length("poNumber", poNumber, 25);
		this.poNumber = poNumber;
	}

	/** Gets the tax exempt status. */
	public boolean isTaxExempt() {
		return TaxExempt;
	}

	/** Sets the tax exempt status.
	 * Indicates whether the card holder is tax exempt.
	 */
	public void setTaxExempt(boolean isTaxExempt) throws IllegalArgumentException {
		this.TaxExempt = isTaxExempt;
	}
}
