/*
 * Wraps a response document with the request it answers, the vendor and partner names and an array
 * of transaction results, and returns each of them as stored; the results array is handed out
 * itself, not copied.
 */
package com.fentelor.payment;

import com.fentelor.messaging.AbstractResponse;

import org.w3c.dom.Document;

public class PaymentResponse extends AbstractResponse {

    private String vendor;

    private String partner;

    private TransactionResult[] results;

    public PaymentResponse(PaymentRequest request, Document responseDoc, String vendor,
                           String partner, TransactionResult[] results) {
        super(request, responseDoc);
        this.vendor = vendor;
        this.partner = partner;
        this.results = results;
    }

    public String getVendor() {
        return vendor;
    }

    public String getPartner() {
        return partner;
    }

    public TransactionResult[] getResults() {
        return results;
    }
}
