package com.fentelor.payment;

import java.util.Date;

/** Simple credit transaction for Card type
 * @see com.fentelor.payment
 */
public class SimpleCardCredit extends CreditTransaction {

    /**
     * Full credit to a card: the invoice holds only the amount, and the tender is a CardTender
     * built from the card type, number and expiration date.
     */
    public SimpleCardCredit(String transactionId, String customerId,
                            Currency totalAmount, CardType cardType, String cardNumber,
                            Date expirationDate) throws IllegalArgumentException {
        super(transactionId, customerId, new Invoice(totalAmount),
              new CardTender(cardType, cardNumber, expirationDate));
    }

    /** Ctor for Reference credit
     */
    public SimpleCardCredit(String transactionId, String customerId,
                            String referenceId) {
        // Reference credit with no invoice.
        super(transactionId, customerId, referenceId, null);
    }

    /** Ctor for Partial Reference credit
     */
    public SimpleCardCredit(String transactionId, String customerId,
                            String referenceId, Currency creditAmount) {
        // Partial reference credit: the invoice holds only creditAmount.
        super(transactionId, customerId, referenceId, new Invoice(creditAmount));
    }

    /**
     * Throws ClassCastException if the tender is not a CardTender.
     */
    public CardTender getCardTender() {
        return (CardTender) getTender();
    }
}
