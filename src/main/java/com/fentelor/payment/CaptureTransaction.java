package com.fentelor.payment;

/** A payment transaction to capture a previous authorization.
 */
public class CaptureTransaction extends ReferenceTransaction {

	// Constructor methods

	/** Creates a capture transaction. */
	public CaptureTransaction(String transactionId, String customerId, String referenceId) {
		// Passes a null invoice and a null tender. Only the reference id says what is captured.
		super(transactionId, customerId, null, null, referenceId);
	}

	/** Creates an update and capture transaction. */
	public CaptureTransaction(String transactionId, String customerId, String referenceId, Invoice invoice) {
		// Same as above, but an invoice is carried along. The tender is still null.
		super(transactionId, customerId, invoice, null, referenceId);
	}
}
