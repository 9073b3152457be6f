package com.fentelor.payment;

/** A payment transaction which verifies the validity of a tender.
 */
public class AuthorizationTransaction extends StandardTransaction {

	/** Constructs an authorization transaction. */
	public AuthorizationTransaction(String transactionId, String customerId,
									Invoice invoice, Tender tender) {
		// StandardTransaction holds all the data. This subclass adds no fields; it only marks the
		// transaction type.
		super(transactionId, customerId, invoice, tender);
	}
}
