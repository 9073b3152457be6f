/*
 * Builds captures against an earlier transaction's reference ID, either with no amount or, in the
 * second constructor, with a partial amount wrapped in an Invoice; both pass the reference
 * straight to CaptureTransaction.
 */
package com.fentelor.payment;

/** Simple Capture Transaction for card capture
 *
 * @see com.fentelor.payment
 */
public class SimpleCardCapture extends CaptureTransaction {

    public SimpleCardCapture(String transactionId,
                             String customerId, String referenceId)
        throws IllegalArgumentException {
        super(transactionId, customerId, referenceId);
    }

    public SimpleCardCapture(String transactionId,
                             String customerId, String referenceId, Currency partialAmount)
        throws IllegalArgumentException {
        super(transactionId, customerId, referenceId, new Invoice(partialAmount));
    }
}
