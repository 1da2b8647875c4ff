/*
 * Defines string keys for payment requests and their parameters, the view ids of the payment form
 * fields, and a month/year expiry pattern. It also keeps the chosen payment details in a
 * process-wide enum singleton. Classes that implement the interface, such as the fragment, read
 * these constants directly.
 */
package com.welsavel.truereligion.checkout.payment;

import com.welsavel.sdk.ecommerce.model.payment.PaymentCard;
import com.welsavel.sdk.ecommerce.model.payment.PaymentInstrument;
import com.welsavel.truereligion.R;

import java.util.ArrayList;

/**
 * Request and parameter keys for the payment screen, plus the current payment state.
 */
public interface PaymentAPI{

    // Message Intents
    String REQUEST_FETCH_PAYMENT_METHODS = "REQUEST_FETCH_PAYMENT_METHODS";
    String REQUEST_FETCH_SAVED_PAYMENT_METHODS = "REQUEST_FETCH_SAVED_PAYMENT_METHODS";
    String REQUEST_CART_DATA = "REQUEST_CART_DATA";
    String REQUEST_GOTO_ORDER_SUMMARY = "REQUEST_GOTO_ORDER_SUMMARY";
    String REQUEST_SUBMIT_PAYMENT = "REQUEST_SUBMIT_PAYMENT";

    // Parameter Intents
    String PARAM_PAYMENT_INSTRUMENT = "PARAM_PAYMENT_INSTRUMENT";
    String PARAM_FORM_FIELDS = "PARAM_FORM_FIELDS";
    String PARAM_USE_SHIPPING_AS_BILLING = "PARAM_USE_SHIPPING_AS_BILLING";

    // All Form Field Types
    int PARAM_FIELD_CARD = R.id.cardNumberEditText;
    int PARAM_FIELD_EXPIRATION = R.id.expirationDateEditText;
    int PARAM_FIELD_CVV = R.id.cvvEditText;
    int PARAM_FIELD_EMAIL = R.id.emailEditText;

    // REGEX Filters
    String FORMAT_REQUIRED_CARD_EXPIRATION_DATE = "^(?:0[1-9]|1[0-2])/[0-9]{4}$";

    // All form field ids of the payment form
    ArrayList<Integer> PARAM_FIELDS = new ArrayList<Integer>() {
        {
            // Anonymous ArrayList subclass filled by an instance initializer, in the order card,
            // expiration, CVV, email; every user shares this one mutable list.
            add(PARAM_FIELD_CARD);
            add(PARAM_FIELD_EXPIRATION);
            add(PARAM_FIELD_CVV);
            add(PARAM_FIELD_EMAIL);
        }
    };

    /**
     * Single-constant enum that holds the payment card, instrument and id chosen during checkout.
     * Each accessor reads or writes the fields of INSTANCE, which stay null until set.
     */
    enum PaymentManager{

        INSTANCE;


        private PaymentCard paymentCard;
        private PaymentInstrument paymentInstrument;
        private String paymentId;

        public void setPaymentCard(PaymentCard paymentCard) {
            this.paymentCard = paymentCard;
        }

        public void setPaymentId(String paymentId) {
            this.paymentId = paymentId;
        }

        public PaymentCard getPaymentCard() {
            return paymentCard;
        }

        public String getPaymentId() {
            return paymentId;
        }

        public void setPaymentInstrument(PaymentInstrument paymentInstrument) {
            this.paymentInstrument = paymentInstrument;
        }

        public PaymentInstrument getPaymentInstrument() {
            return paymentInstrument;
        }

        /**
         * True once a non-null instrument has been set; passing null to setPaymentInstrument makes
         * it false again.
         */
        public boolean hasPaymentInstrument() {
            return  paymentInstrument != null;
        }

    }
}
