/*
 * Builds a force capture from an authorization code plus an amount and card details. The amount
 * becomes an Invoice and the card type, number and expiry a CardTender, passed with the code to
 * ForceCaptureTransaction; getCardTender casts the tender back.
 */
package com.fentelor.payment;

import java.util.Date;

public class SimpleCardForceCapture extends ForceCaptureTransaction {

    public SimpleCardForceCapture(String transactionId, String customerId,
                                  String authCode, Currency totalAmount, CardType cardType,
                                  String cardNumber, Date expirationDate)
        throws IllegalArgumentException {
        super(transactionId, customerId, authCode,
              new Invoice(totalAmount), new CardTender(cardType, cardNumber,
                                                       expirationDate));
    }

    public CardTender getCardTender() {
        return (CardTender) getTender();
    }
}
