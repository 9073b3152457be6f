package com.fentelor.payment;

/** An individual line item to an invoice object.
 */
public class InvoiceItem extends ExtensionDataImpl {

	/**
	 * Set only by the constructor. There is no setter and no check that line numbers are unique
	 * within an invoice.
	 */
	private int lineNumber;
	private String description;
	private int quantity;
	private Currency unitPrice;
	private String skuCode;
	private String upcCode;
	private String units;
	private Currency discountAmount;
	private Currency taxAmount;
	private Currency totalAmount;

	/** Constructs an individual line item without product data.
	 * The quantity is set to -1 until it is given.
	 */
	public InvoiceItem(int lineNumber) {
		this.lineNumber = lineNumber;

		this.description = null;
		// -1 marks the quantity as not yet given. setQuantity accepts any int, including 0 and
		// negative values.
		this.quantity = -1;
		this.unitPrice = null;
		this.skuCode = null;
		this.upcCode = null;
		this.units = null;
		this.discountAmount = null;
		this.taxAmount = null;
		this.totalAmount = null;
	}

	/** Constructs an individual line item with product data.
	 * @exception IllegalArgumentException If description exceeds 255 characters.
	 */
	public InvoiceItem(int lineNumber, String description, int quantity,
		                  Currency unitPrice)
		    throws IllegalArgumentException {
		// Runs the first constructor so that every field has its default before the product data
		// below replaces some of them.
		this(lineNumber);

		// Goes through the setter so the 255 limit applies. A description that is too long throws
		// before quantity and price are assigned.
		setDescription(description);

		// Stored as given, so passing -1 here leaves the quantity marked as not given.
		this.quantity = quantity;
		this.unitPrice = unitPrice;
	}

	/** Gets the line item number. */
	public int getLineNumber() {
		return lineNumber;
	}

	/** Gets the line description. */
	public String getDescription() {
		return description;
	}

	/** Sets the line description.
	 * @exception IllegalArgumentException If the string length is greater than 255.
	 */
	public void setDescription(String description)
		    throws IllegalArgumentException {
		Validate.Length("description", description, 255);
		this.description = description;
	}

	/** Gets the number of quantity. */
	public int getQuantity() {
		return quantity;
	}

	/** Sets the number of quantity. */
	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	/** Gets the dollar (unit) price. */
	public Currency getUnitPrice() {
		return unitPrice;
	}

	/** Sets the dollar (unit) price. */
	public void setUnitPrice(Currency unitPrice) {
		this.unitPrice = unitPrice;
	}

	/** Gets the stock-keeping unit code for the line item. */
	public String getSKUCode() {
		return skuCode;
	}

	/** Sets the stock-keeping unit code for the line item.
	 * @exception IllegalArgumentException If the string length is greater than 18.
	 */
	public void setSKUCode(String skuCode) throws IllegalArgumentException {
		Validate.Length("skuCode", skuCode, 18);
		this.skuCode = skuCode;
	}

	/** Gets the universal product code for the line item. */
	public String getUPCCode() {
		return upcCode;
	}

	/** Sets the universal product code for the line item.
	 * @exception IllegalArgumentException If the string length is greater than 18.
	 */
	public void setUPCCode(String upcCode) throws IllegalArgumentException {
		Validate.Length("upcCode", upcCode, 18);
		this.upcCode = upcCode;
	}

	/** Gets a name for the units being purchased. */
	public String getUnits() {
		return units;
	}

	/** Sets a name for the units being purchased.
	 * @exception IllegalArgumentException If the string length is greater than 12.
	 */
	public void setUnits(String units) throws IllegalArgumentException {
		Validate.Length("units", units, 12);
		this.units = units;
	}

	/** Gets line discount. */
	public Currency getDiscountAmount() {
		return discountAmount;
	}

	/** Sets line discount. */
	public void setDiscountAmount(Currency amount) {
		this.discountAmount = amount;
	}

	/** Gets line item tax amount. */
	public Currency getTaxAmount() {
		return taxAmount;
	}

	/** Sets line item tax amount. */
	public void setTaxAmount(Currency amount) {
		this.taxAmount = amount;
	}

	/** Gets the total line item amount. */
	public Currency getTotalAmount() {
		return totalAmount;
	}

	/** Sets the total line item amount. */
	public void setTotalAmount(Currency amount) {
		// Nothing here computes the total from quantity, unit price, discount or tax. Callers set
		// each amount themselves.
		this.totalAmount = amount;
	}
}
