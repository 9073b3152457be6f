package com.fentelor.payment;

import java.util.Date;

/** A check tender to be used in retail transactions.
 */
public class CheckTender extends ExtensionDataImpl implements Tender {

	private CheckType checkType;
	private String checkNumber;
	private String micrNumber;
	private String dlNumber;
	private String ssNumber;
	private Date dateOfBirth;

	/** Constructs a check tender for the specified type of check and the given MICR and check numbers.
	 * @exception IllegalArgumentException If checkNumber or micrNumber exceed 8 and 35 (respectively) characters.
	 */
	public CheckTender(CheckType checkType, String checkNumber,
					   String micrNumber)
		    throws IllegalArgumentException {

		// Both numbers are checked before any field is assigned. Limits: check number 8, MICR
		// number 35.
		Validate.Length("checkNumber", checkNumber, 8);
		Validate.Length("micrNumber", micrNumber, 35);

		// dlNumber, ssNumber and dateOfBirth stay null until their setters are called.
		this.checkType = checkType;
		this.checkNumber = checkNumber;
		this.micrNumber = micrNumber;
	}

	/** Gets the check type. */
	public CheckType getCheckType() {
		return checkType;
	}

	/** Gets the check number. */
	public String getCheckNumber() {
		return checkNumber;
	}

	/** Gets the MICR number. */
	public String getMICRNumber() {
		return micrNumber;
	}

	/** Gets the customer's driver's license number. */
	public String getDLNumber() {
		return dlNumber;
	}

	/** Sets the customer's driver's license number.
	 * @exception IllegalArgumentException If the string length is greater than 35.
	 */
	public void setDLNumber(String dlNumber) throws IllegalArgumentException {
		// The driver's license and social security setters both allow up to 35 characters. A
		// failed check keeps the old value.
		Validate.Length("dlNumber", dlNumber, 35);
		this.dlNumber = dlNumber;
	}

	/** Gets the customer's social security number. */
	public String getSSNumber() {
		return ssNumber;
	}

	/** Sets the customer's social security number.
	 * @exception IllegalArgumentException If the string length is greater than 35.
	 */
	public void setSSNumber(String ssNumber) throws IllegalArgumentException {
		Validate.Length("ssNumber", ssNumber, 35);
		this.ssNumber = ssNumber;
	}

	/** Gets the customer's date of birth. */
	public Date getDateOfBirth() {
		return dateOfBirth;
	}

	/** Sets the customer's date of birth. */
	public void setDateOfBirth(Date dateOfBirth) {
		// No check is applied. Passing null clears the date.
		this.dateOfBirth = dateOfBirth;
	}
}
