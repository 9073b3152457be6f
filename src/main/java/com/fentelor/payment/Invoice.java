package com.fentelor.payment;

import java.util.Date;

/** Object which wraps all billing information for a transaction.
 */
public class Invoice extends ExtensionDataImpl {

	private Currency totalAmount;

	private String invoiceNumber;
	private Date date;
	private String comment;
	private String[] descriptions;
	private InvoiceItem[] items;
	private Currency discountAmount;
	private Currency shippingAmount;
	private Currency dutyAmount;
	private Currency taxAmount;
	private boolean isNationalTaxIncluded;
	private BillFrom billFrom;
	private BillTo billTo;
	private Address shipFrom;
	private Address shipTo;

	/** Constructs an empty invoice with the total amount.
	*/
	public Invoice(Currency totalAmount) {
		// Only the total is required. Every other field starts null or false and stays that way
		// until it is set.
		this.totalAmount = totalAmount;

		this.invoiceNumber = null;
		this.date = null;
		this.comment = null;
		this.descriptions = null;
		this.items = null;
		this.discountAmount = null;
		this.shippingAmount = null;
		this.dutyAmount = null;
		this.taxAmount = null;
		this.isNationalTaxIncluded = false;
		this.billFrom = null;
		this.billTo = null;
		this.shipFrom = null;
		this.shipTo = null;
	}

	/** Constructs an invoice with the total amount and a billing object. */
	public Invoice(Currency totalAmount, BillTo billTo)
		    throws IllegalArgumentException {
		// The billing object is stored as given. Its own setters have already checked the field
		// lengths.
		this(totalAmount);
		this.billTo = billTo;
	}

	/** Gets the invoice number. */
	public String getInvoiceNumber() {
		return invoiceNumber;
	}

	/** Sets the invoice number.
	 * @exception IllegalArgumentException If the string length is greater than 20.
	 */
	public void setInvoiceNumber(String invoiceNumber)
		    throws IllegalArgumentException {
		Validate.Length("invoiceNumber", invoiceNumber, 20);
		this.invoiceNumber = invoiceNumber;
	}

	/** Gets the date. */
	public Date getDate() {
		return date;
	}

	/** Sets the date. */
	public void setDate(Date date) {
		this.date = date;
	}

	/** Gets the comment about the order. */
	public String getComment() {
		return comment;
	}

	/** Sets a textual comment about the order.
	 * @exception IllegalArgumentException If the string length is greater than 255.
	 */
	public void setComment(String comment) throws IllegalArgumentException {
		Validate.Length("comment", comment, 255);
		this.comment = comment;
	}

	/** Gets the textual description of the line item or other invoice attributes. */
	public String[] getDescriptions() {
		// Returns null, not an empty array, until the first addDescription. The array returned is
		// the stored one.
		return descriptions;
	}

	/** Adds a textual description of the line item or other invoice attributes.
	 * @exception IllegalArgumentException If the string length is greater than 160.
	 */
	public void addDescription(String description)
		    throws IllegalArgumentException {
		// The length is checked before the array changes, so a description that is too long leaves
		// the list as it was.
		Validate.Length("description", description, 160);

		// The array grows by one on each call. With 2 descriptions, len is 2, a 3-element array is
		// made, and the new one goes at index 2, after the existing ones.
		int len = (descriptions == null ? 0 : descriptions.length);

		String[] temp = new String[len];
		if (descriptions != null) {
			System.arraycopy(descriptions, 0, temp, 0, len);
		}

		descriptions = new String[len + 1];
		System.arraycopy(temp, 0, descriptions, 0, len);
		descriptions[len] = description;
	}

	/** Gets the individual line items. */
	public InvoiceItem[] getItems() {
		// Returns null until the first addItem. The array returned is the stored one.
		return items;
	}

	/** Adds an individual line item. */
	public void addItem(InvoiceItem item) {
		// There is no null or duplicate check. The same item can be added twice, and null is kept
		// as an entry.
		int len = (items == null ? 0 : items.length);

		InvoiceItem[] temp = new InvoiceItem[len];
		if (items != null) {
			System.arraycopy(items, 0, temp, 0, len);
		}

		items = new InvoiceItem[len + 1];
		System.arraycopy(temp, 0, items, 0, len);
		items[len] = item;
	}

	/** Gets the total discount */
	public Currency getDiscountAmount() {
		return discountAmount;
	}

	/** Sets the total discount. */
	public void setDiscountAmount(Currency amount) {
		// The amounts are stored independently. Nothing here checks that they add up to the total
		// amount.
		this.discountAmount = amount;
	}

	/** Gets the total shipping and handling charges. */
	public Currency getShippingAmount() {
		return shippingAmount;
	}

	/** Sets the total shipping and handling charges. */
	public void setShippingAmount(Currency amount) {
		this.shippingAmount = amount;
	}

	/** Gets the total duty charges. */
	public Currency getDutyAmount() {
		return dutyAmount;
	}

	/** Sets the total duty charges. */
	public void setDutyAmount(Currency amount) {
		this.dutyAmount = amount;
	}

	/** Gets the total tax amount. */
	public Currency getTaxAmount() {
		return taxAmount;
	}

	/** Sets the total tax amount. */
	public void setTaxAmount(Currency amount) {
		this.taxAmount = amount;
	}

	/** Gets whether or not national tax was included in the total amount. */
	public boolean isNationalTaxIncluded() {
		return isNationalTaxIncluded;
	}

	/** Sets whether or not national tax was included in the total amount. */
	public void setNationalTaxIncluded(boolean isNationalTaxIncluded)
		    {
		this.isNationalTaxIncluded = isNationalTaxIncluded;
	}

	/** Gets the total amount due for the transaction. */
	public Currency getTotalAmount() {
		return totalAmount;
	}

	/** Sets the total amount due for the transaction. */
	public void setTotalAmount(Currency amount) {
		this.totalAmount = amount;
	}

	/** Gets the address from which the billing originated. */
	public BillFrom getBillFrom() {
		return billFrom;
	}

	/** Sets the address from which the billing originated. */
	public void setBillFrom(BillFrom billFrom) {
		this.billFrom = billFrom;
	}

	/** Gets the address to which the billing is sent. */
	public BillTo getBillTo() {
		return billTo;
	}

	/** Sets the address to which the billing is sent. */
	public void setBillTo(BillTo billTo) {
		this.billTo = billTo;
	}

	/** Gets the address from which the goods will ship. */
	public Address getShipFrom() {
		return shipFrom;
	}

	/** Sets the address from which the goods will ship. */
	public void setShipFrom(Address shipFrom) {
		this.shipFrom = shipFrom;
	}

	/** Gets the address to which the goods will ship. */
	public Address getShipTo() {
		return shipTo;
	}

	/** Sets the address to which the goods will ship. */
	public void setShipTo(Address shipTo) {
		this.shipTo = shipTo;
	}
}
