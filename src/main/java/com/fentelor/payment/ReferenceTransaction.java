/*
 * Adds a reference ID to a standard transaction's IDs, invoice and tender; the reference is stored
 * as given and only read back.
 */
package com.fentelor.payment;

/** Transaction with reference
 */
class ReferenceTransaction extends StandardTransaction {

    private String referenceId;

    public ReferenceTransaction(String transactionId, String customerId,
                                Invoice invoice, Tender tender, String referenceId) {
        super(transactionId, customerId, invoice, tender);

        this.referenceId = referenceId;
    }

    public String getReferenceId() {
        return referenceId;
    }
}
