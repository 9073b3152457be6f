/*
 * Stores the invoice and tender beside the IDs kept by BaseTransaction and returns them as given;
 * either may be null, as StatusTransaction passes both as null.
 */
package com.fentelor.payment;

/** Base implementation of the Payment transaction
 */

class StandardTransaction extends BaseTransaction {

    private Invoice invoice;

    private Tender tender;

    public StandardTransaction(String transactionId, String customerId,
                               Invoice invoice, Tender tender) {
        super(transactionId, customerId);
        this.invoice = invoice;
        this.tender = tender;
    }

    public Invoice getInvoice() {
        return invoice;
    }

    public Tender getTender() {
        return tender;
    }
}
