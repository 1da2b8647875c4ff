/*
 * Resolves a card type for a PaymentCard. getCardType picks the credit-card entry from data, then
 * getCardTypeFromCards tests the card against that method's card specs.
 */
package com.welsavel.sdk.ecommerce.model.payment;

import java.util.ArrayList;
import java.util.List;

public class ApplicablePaymentMethods {
    protected final static String PAYMENT_METHOD_CREDITCARD = "CREDIT_CARD";
    protected final static String PAYMENT_METHOD_GIFTCARD = "GIFT_CERTIFICATE";
    protected final static String PAYMENT_METHOD_PAYPAL = "PayPal";

    protected List<PaymentMethod> data = new ArrayList<>();
    protected boolean success;


    /**
     * Returns null when the method lists no specs or when none of them accept the card.
     */
    protected String getCardTypeFromCards(PaymentMethod pm, PaymentCard card) {
        String cardType = null;
        if (pm.getCards() != null && !pm.getCards().isEmpty()) {
            // the last spec that accepts the card wins
            PaymentCardSpec currentCard = null;
            for (PaymentCardSpec pcs : pm.getCards()) {
                if (pcs.isValidCard(card)) {
                    currentCard = pcs;
                }
            }
            if (currentCard != null) {
                cardType = currentCard.getCardType();
            }
        }
        return cardType;
    }

    public String getCardType(PaymentCard pc) {
        String cardType = null;
        PaymentMethod pm= null;

        for (PaymentMethod currentPm : data) {
            // The id match ignores case, so "credit_card" also selects the method. Only the first
            // match is used, and with no match getCardType returns null.
            if (currentPm.getId().equalsIgnoreCase(PAYMENT_METHOD_CREDITCARD)) {
                pm = currentPm;
                break;
            }
        }

        if (pm != null) {
            cardType = getCardTypeFromCards(pm, pc);
        }

        return cardType;
    }
}
