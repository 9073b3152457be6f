/*
 * Builds a check sale whose Invoice carries the billing details and whose CheckTender carries the
 * check type, check number and MICR number, then insists that six billing fields are present.
 */
package com.fentelor.payment;

/** Simple sale transaction for check type.
 *
 * Required fields:
 * BillTo info: Name, Street, City, State, Zip, EMail
 *
 */
public class SimpleCheckSale extends SaleTransaction {

    public SimpleCheckSale(String transactionId, String customerId,
                           Currency totalAmount, BillTo billTo, CheckType checkType,
                           String checkNumber, String micrNumber)
        throws IllegalArgumentException {

        // Java requires the super call first, so the Invoice and CheckTender are built before any
        // billing field is checked.
        super(transactionId, customerId, new Invoice(totalAmount, billTo),
              new CheckTender(checkType, checkNumber, micrNumber));

        // Fields are checked in order: name, street, city, state, zip, email. Only the first
        // missing one is reported as a NullPointerException naming it, and a null billTo itself
        // fails here at getName.
        if (billTo.getName() == null)
            throw new NullPointerException("BillTo name is missing");
        if (billTo.getStreet() == null)
            throw new NullPointerException("BillTo street is missing");
        if (billTo.getCity() == null)
            throw new NullPointerException("BillTo city is missing");
        if (billTo.getState() == null)
            throw new NullPointerException("BillTo state is missing");
        if (billTo.getZip() == null)
            throw new NullPointerException("BillTo zip is missing");
        if (billTo.getEMail() == null)
            throw new NullPointerException("BillTo email is missing");
    }

    public CheckTender getCheckTender() {
        return (CheckTender) getTender();
    }
}
