/*
 * Builds ACH credits in three forms. The first wraps an amount in an Invoice and the account type,
 * number and ABA number in an ACHTender. The other two pass a reference ID with either no invoice
 * or an Invoice for a partial amount.
 */
package com.fentelor.payment;

/** Simple ACH credit transaction
 *
 * @see com.fentelor.payment
 */
public class SimpleACHCredit extends CreditTransaction {

    public SimpleACHCredit(String transactionId, String customerId,
                           Currency totalAmount, AccountType accountType, String accountNumber,
                           String abaNumber) {
        super(transactionId, customerId, new Invoice(totalAmount),
              new ACHTender(accountType, accountNumber, abaNumber));
    }

    /** Ctor for Reference credit
     */
    public SimpleACHCredit(String transactionId, String customerId,
                           String referenceId) {
        // Reference credit with no invoice.
        super(transactionId, customerId, referenceId, null);
    }

    /** Ctor for Partial Reference credit
     */
    public SimpleACHCredit(String transactionId, String customerId,
                           String referenceId, Currency creditAmount) {
        super(transactionId, customerId, referenceId, new Invoice(creditAmount));
    }

    /**
     * The cast throws ClassCastException if the stored tender is not an ACHTender; a null tender
     * comes back as null.
     */
    public ACHTender getACHTender() {
        return (ACHTender) getTender();
    }
}
