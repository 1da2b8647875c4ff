/*
 * Wraps a list of PaymentInstrument with a success flag; wasSuccessful returns null when the flag
 * was never set.
 */
package com.welsavel.sdk.ecommerce.model.payment;

import java.io.Serializable;
import java.util.List;

public class PaymentInstruments implements Serializable {
    protected List<PaymentInstrument> data;
    protected Boolean success;

    public List<PaymentInstrument> getPaymentInstruments() {
        return data;
    }

    public Boolean wasSuccessful() {
        return success;
    }
}
