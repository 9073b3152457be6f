package com.fentelor.payment;

import java.util.Date;

/** A card tender to be used in retail transactions.
 */
public class CardTender extends ExtensionDataImpl implements Tender {

	private CardType cardType;
	private String cardNumber;
	private Date expirationDate;
	private String verificationNumber;
	private String magneticData;
	private String nameOnCard;

	/** Constructs a card tender of the specified type, with the given card number and expiration date.
	 * @exception IllegalArgumentException If the string length is greater than 19.
	 */
	public CardTender(CardType cardType, String cardNumber, Date expirationDate)
		   throws IllegalArgumentException {

		// Only the card number is checked here. The check runs before any field is assigned.
		Validate.Length("cardNumber", cardNumber, 19);

		this.cardType = cardType;
		this.cardNumber = cardNumber;
		this.expirationDate = expirationDate;

		// The optional fields start null. Their getters return null until the matching setter
		// runs.
		this.verificationNumber = null;
		this.magneticData = null;
		this.nameOnCard = null;
	}

	/** Gets the card type. */
	public CardType getCardType() {
		return cardType;
	}

	/** Gets the card number. */
	public String getCardNumber() {
		return cardNumber;
	}

	/** Gets the expiration date. */
	public Date getExpirationDate() {
		return expirationDate;
	}

	/** Gets the verification number. */
	public String getVerificationNumber() {
		return verificationNumber;
	}

	/** Sets the verification number which helps to check that the card is authentic.
	 * @exception IllegalArgumentException If the string length is greater than 4.
	 */
	public void setVerificationNumber(String verificationNumber)
		    throws IllegalArgumentException {
		// The limit is 4 characters. Calling this again replaces the earlier value.
		Validate.Length("verificationNumber", verificationNumber, 4);
		this.verificationNumber = verificationNumber;
	}

	/** Gets the magnetic stripe data. */
	public String getMagneticData() {
		return magneticData;
	}

	/** Sets the magnetic stripe data read from the card. */
	public void setMagneticData(String magneticData) {
		// No length check is applied here or in setNameOnCard, unlike the verification number.
		this.magneticData = magneticData;
	}

	/** Gets the name printed on the card. */
	public String getNameOnCard() {
		return nameOnCard;
	}

	/** Sets the name printed on the card. */
	public void setNameOnCard(String nameOnCard) {
		this.nameOnCard = nameOnCard;
	}
}
