/*
 * Builds a sale from an amount and ACH account details by wrapping the amount in an Invoice and
 * the account type, account number and ABA number in an ACHTender; getACHTender casts the tender
 * back.
 */
package com.fentelor.payment;

/** Simple ACHSale transaction
 *
 * @see com.fentelor.payment
 */
public class SimpleACHSale extends SaleTransaction {

    public SimpleACHSale(String transactionId, String customerId,
                         Currency totalAmount, AccountType accountType, String accountNumber,
                         String abaNumber) {
        super(transactionId, customerId, new Invoice(totalAmount),
              new ACHTender(accountType, accountNumber, abaNumber));
    }

    public ACHTender getACHTender() {
        return (ACHTender) getTender();
    }
}
