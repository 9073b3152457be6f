/*
 * Holds the transaction and customer identifiers shared by payment transactions; both are set once
 * by the constructor and only read afterwards.
 */
package com.fentelor.payment;

class BaseTransaction extends ExtensionDataImpl implements PaymentTransaction {

	// Attributes
	private String transactionId;
	private String customerId;

	public BaseTransaction(String transactionId, String customerId) {
		this.transactionId = transactionId;
		this.customerId = customerId;
	}

	public String getTransactionId() {
		return transactionId;
	}

	public String getCustomerId() {
		return customerId;
	}
}
