/*
 * One payment method with an id and the card specs it accepts; ApplicablePaymentMethods matches on
 * the id, then checks cards against these specs.
 */
package com.welsavel.sdk.ecommerce.model.payment;

import java.util.ArrayList;
import java.util.List;

public class PaymentMethod {
    protected List<PaymentCardSpec> cards = new ArrayList<>();
    protected String id;
    protected String name;

    public List<PaymentCardSpec> getCards() {
        return cards;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
