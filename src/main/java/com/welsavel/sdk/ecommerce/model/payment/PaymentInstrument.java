/*
 * Holds one payment: its amount, type, payment method id, optional card and subscription flag.
 * Every field has a getter only, and the Boolean flag is returned boxed as stored.
 */
package com.welsavel.sdk.ecommerce.model.payment;

import java.io.Serializable;

public class PaymentInstrument implements Serializable {
    protected String _type;
    protected Double amount;
    protected String c_maskedFourDigit;
    protected Boolean c_isSubscription;

    protected String etag;
    protected String payment_instrument_id;
    protected String payment_method_id;
    protected PaymentCard payment_card;

    public Double getAmount() {
        return amount;
    }

    public String getEtag() {
        return etag;
    }

    /**
     * Kept apart from PaymentCard's own masked number; nothing here relates the two values.
     */
    public String getMaskedFourDigit() {
        return c_maskedFourDigit;
    }

    public PaymentCard getPaymentCard() {
        return payment_card;
    }

    public String getPaymentInstrumentId() {
        return payment_instrument_id;
    }

    public String getPaymentMethodId() {
        return payment_method_id;
    }

    public String getType() {
        return _type;
    }

    /**
     * Returns the boxed value as stored, so null means the flag was never set.
     */
    public Boolean isSubscription() {
        return c_isSubscription;
    }
}
