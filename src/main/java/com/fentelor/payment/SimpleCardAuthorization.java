/*
 * Builds an authorization from an amount and card details, wrapping the amount in an Invoice and
 * the card type, number and expiry date in a CardTender; getCardTender casts the stored tender
 * back.
 */
package com.fentelor.payment;

import java.util.Date;

public class SimpleCardAuthorization extends AuthorizationTransaction {

    public SimpleCardAuthorization(String transactionId, String customerId,
                                   Currency totalAmount, CardType cardType, String cardNumber,
                                   Date expirationDate) throws IllegalArgumentException {
        super(transactionId, customerId, new Invoice(totalAmount),
              new CardTender(cardType, cardNumber, expirationDate));
    }

    public CardTender getCardTender() {
        return (CardTender) getTender();
    }
}
