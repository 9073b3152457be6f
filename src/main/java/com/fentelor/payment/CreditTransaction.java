package com.fentelor.payment;

/** A payment transaction to refund a sale or capture transaction.
 */
public class CreditTransaction extends ReferenceTransaction {

	// Constructor methods

	/** Creates a credit transaction referencing a previous transaction. */
	public CreditTransaction(String transactionId, String customerId, String referenceId, Invoice invoice) {
		// Credit against an earlier transaction. The tender is null, and the reference id names
		// the original.
		super(transactionId, customerId, invoice, null, referenceId);
	}

	/** Creates a stand-alone credit transaction. */
	public CreditTransaction(String transactionId, String customerId, Invoice invoice, Tender tender) {
		// Stand-alone credit. The reference id is null, so the payment details come from the
		// tender.
		super(transactionId, customerId, invoice, tender, null);
	}
}
