/*
 * Passes the transaction and customer IDs, invoice and tender straight to the standard transaction
 * and adds nothing.
 */
package com.fentelor.payment;

/** Sale transaction
 * @see com.fentelor.payment
 */
public class SaleTransaction extends StandardTransaction {

    public SaleTransaction(String transactionId, String customerId,
                           Invoice invoice, Tender tender) {
        super(transactionId, customerId, invoice, tender);
    }

}
