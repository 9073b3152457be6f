/*
 * Builds a sale from an amount and card details, wrapping the amount in an Invoice and the card
 * type, number and expiry date in a CardTender, all handed unchanged to SaleTransaction;
 * getCardTender casts the tender back.
 */
package com.fentelor.payment;

import java.util.Date;

/** Simple Sale transaction for Card type
 *
 * @see com.fentelor.payment
 */
public class SimpleCardSale extends SaleTransaction {

    public SimpleCardSale(String transactionId, String customerId,
                          Currency totalAmount, CardType cardType, String cardNumber,
                          Date expirationDate) throws IllegalArgumentException {

        super(transactionId, customerId, new Invoice(totalAmount),
              new CardTender(cardType, cardNumber, expirationDate));
    }

    public CardTender getCardTender() {
        return (CardTender) getTender();
    }
}
