/*
 * Carries a payment request's vendor, partner, login details, timeout and transaction array, and
 * sends itself through an XmlTransport, casting the reply to PaymentResponse. Both constructors
 * bind the default payment provider and set fields through one private helper, which also resets
 * the timeout to 30. One private helper wraps a result document in a PaymentResponse with this
 * request's vendor and partner. Another builds a fixed reply document from the request's partner,
 * vendor and first transaction ID.
 */
package com.fentelor.payment;

import com.fentelor.domutil.DOMWriteCursor;
import com.fentelor.messaging.AbstractRequest;
import com.fentelor.messaging.InsecureTransportException;
import com.fentelor.messaging.XmlMessageException;
import com.fentelor.messaging.XmlResponse;
import com.fentelor.messaging.XmlTransport;

import java.io.IOException;

import org.w3c.dom.Document;

public class PaymentRequest extends AbstractRequest {

    private String vendor;

    private String partner;

    private PaymentTransaction[] transactions;

    private String user;

    private String password;

    private String userDomain;

    private int timeout;

    /**
     * Leaves user, password and userDomain null, and can be called only from inside this class.
     */
    private PaymentRequest(String vendor, String partner, PaymentTransaction[] transactions) {

        super(PaymentProvider.getDefaultProvider());

        internalPaymentRequest(vendor, partner, transactions, null, null, null);
    }

    public PaymentRequest(String vendor, String partner,
                          PaymentTransaction[] transactions, String user, String password,
                          String userDomain) {

        super(PaymentProvider.getDefaultProvider());

        internalPaymentRequest(vendor, partner, transactions, user, password, userDomain);
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public int getTimeout() {
        return timeout;
    }

    public String getVendor() {
        return vendor;
    }

    public String getPartner() {
        return partner;
    }

    public String getUser() {
        return user;
    }

    public String getPassword() {
        return password;
    }

    public void addTransaction(PaymentTransaction transaction) {
        // A null array counts as empty. Each call copies into a fresh array one longer: with two
        // transactions, the third goes at index 2 of a length-3 array, so adding n transactions
        // one by one copies O(n²) elements in all.
        int len = transactions == null ? 0 : transactions.length;
        PaymentTransaction[] temp = new PaymentTransaction[len];
        if (transactions != null) {
            System.arraycopy(transactions, 0, temp, 0, len);
        }
        transactions = new PaymentTransaction[len + 1];
        System.arraycopy(temp, 0, transactions, 0, len);
        transactions[len] = transaction;
    }

    /**
     * Returns the stored array itself, so writes to its slots change this request.
     */
    public PaymentTransaction[] getTransactions() {
        return transactions;
    }

    public PaymentResponse sendRequest(XmlTransport transport)
        throws IOException, IllegalArgumentException,
                           InsecureTransportException, XmlMessageException {
        // Throws ClassCastException if the transport returns a response of another type.
        return (PaymentResponse) transport.sendRequest(this);
    }

    private void internalPaymentRequest(String vendor, String partner,
                                        PaymentTransaction[] transactions, String user,
                                        String password, String userDomain) {
        this.vendor = vendor;
        this.partner = partner;
        this.transactions = transactions;
        this.user = user;
        this.password = password;
        this.userDomain = userDomain;
        timeout = 30;
    }

    private XmlResponse processPaymentRequestResult(PaymentRequest req, Document result) {

        // Results are passed as null, so getResults on this response returns null.
        return new PaymentResponse(req, result, vendor, partner, null);
    }

    //stub
    private Document SampleResponseToXML(PaymentRequest r) {
     DOMWriteCursor wcRet = new DOMWriteCursor();
     DOMWriteCursor wc = wcRet.cloneWriteCursor();

     wc = wc.addUnder(null, null, "XMLPayResponse");
     wc = wc.addUnder(null, null,"ResponseData");
     wc = wc.addUnder(null, null,"TransactionResults");
     // Saved so Partner and Vendor can later be placed relative to TransactionResults after the
     // working cursor has moved deeper.
     DOMWriteCursor wcSave = wc.cloneWriteCursor();
     wc = wc.addUnder(null, null,"TransactionResult");
     // Reads only the first transaction; a null or empty array throws here.
     String data = r.getTransactions()[0].getTransactionId();
     if (data != null) wc.setAttribute("Id",data);
     wc = wc.addUnder(null, null,"OrigResult");
	 wc.setText("0");
     wc = wc.addBefore(null, null,"PNRef");
	 wc.setText("V00000000000");
     wc = wc.addBefore(null, null,"Message");
	 wc.setText("User authentication failed");
     wc = wc.addBefore(null, null,"CVResult");
	 wc.setText("Service Not Requested");
     wc = wc.addBefore(null, null,"AVSResult");
     // Saved on AVSResult so Result can be placed relative to it once ZipMatch and StreetMatch are
     // added beneath it.
     DOMWriteCursor wcSave2 = wc.cloneWriteCursor();
     wc = wc.addUnder(null, null,"ZipMatch");
	 wc.setText("Service Not Requested");
     wc = wc.addBefore(null, null,"StreetMatch");
	 wc.setText("Service Not Requested");
     wc = wcSave2.addBefore(null, null,"Result");
	 wc.setText("1");

     wc = wcSave.addBefore(null, null,"Partner");
     wc.setText(r.getPartner());
     wc = wc.addBefore(null, null,"Vendor");
     wc.setText(r.getVendor());

     return wcRet.getDocument();
    }
}
