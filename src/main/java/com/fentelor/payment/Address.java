package com.fentelor.payment;

/** A base class for all addresses.
 */
public class Address {

	/**
	 * Every field starts null, and its getter returns null until the setter runs. Each setter
	 * checks the length before it assigns, so a rejected value leaves the previous value in place.
	 */
	private String Name = null;
	private String Street = null;
	private String City = null;
	private String State = null;
	private String Zip = null;
	private String Country = null;
	private String EMail = null;
	private String Phone = null;
	private String Fax = null;

	/** Gets the name. */
	public String getName() {
		return Name;
	}

	/** Sets the name.
	 * @exception IllegalArgumentException If the string length is greater than 30.
	 */
	public void setName(String name) throws IllegalArgumentException {
		// The limits differ by field: 30 for name, street and city, 2 for state, 10 for zip, 3 for
		// country, 40 for email, and 20 for phone and fax.
		Validate.Length("name", name, 30);
		this.Name = name;
	}

	/** Gets the street address. */
	public String getStreet() {
		return Street;
	}

	/** Sets the street address.
	 * @exception IllegalArgumentException If the string length is greater than 30.
	 */
	public void setStreet(String street) throws IllegalArgumentException {
		Validate.Length("street", street, 30);
		this.Street = street;
	}

	/** Gets the city. */
	public String getCity() {
		return City;
	}

	/** Sets the city.
	 * @exception IllegalArgumentException If the string length is greater than 30.
	 */
	public void setCity(String city) throws IllegalArgumentException {
		Validate.Length("city", city, 30);
		this.City = city;
	}

	/** Gets the state or province. */
	public String getState() {
		return State;
	}

	/** Sets the state or province.
	 * @exception IllegalArgumentException If the string length is greater than 2.
	 */
	public void setState(String state) throws IllegalArgumentException {
		Validate.Length("state", state, 2);
		this.State = state;
	}

	/** Gets the postal code. */
	public String getZip() {
		return Zip;
	}

	/** Sets the postal code.
	 * @exception IllegalArgumentException If the string length is greater than 10.
	 */
	public void setZip(String zip) throws IllegalArgumentException {
		Validate.Length("zip", zip, 10);
		this.Zip = zip;
	}

	/** Gets the country. */
	public String getCountry() {
		return Country;
	}

	/** Sets the country.
	 * @exception IllegalArgumentException If the string length is greater than 3.
	 */
	public void setCountry(String country) throws IllegalArgumentException {
		Validate.Length("country", country, 3);
		this.Country = country;
	}

	/** Gets the email address. */
	public String getEMail() {
		return EMail;
	}

	/** Sets the email address.
	 * @exception IllegalArgumentException If the string length is greater than 40.
	 */
	public void setEMail(String email) throws IllegalArgumentException {
		Validate.Length("email", email, 40);
		this.EMail = email;
	}

	/** Gets the phone number. */
	public String getPhone() {
		return Phone;
	}

	/** Sets the phone number.
	 * @exception IllegalArgumentException If the string length is greater than 20.
	 */
	public void setPhone(String phone) throws IllegalArgumentException {
		Validate.Length("phone", phone, 20);
		this.Phone = phone;
	}

	/** Gets the fax number. */
	public String getFax() {
		return Fax;
	}

	/** Sets the fax number.
	 * @exception IllegalArgumentException If the string length is greater than 20.
	 */
	public void setFax(String fax) throws IllegalArgumentException {
		Validate.Length("fax", fax, 20);
		this.Fax = fax;
	}
}
