/*
 * Holds a payment card's details. Card type, expiry, holder, number and security code have
 * setters, while the expired flag, masked number and last digits have getters only.
 * PaymentCardSpec.isValidCard reads the number and the security code, which ties a filled-in card
 * to a spec during ApplicablePaymentMethods.getCardType.
 */
package com.welsavel.sdk.ecommerce.model.payment;

import java.io.Serializable;

public class PaymentCard implements Serializable {
    protected String card_type;
    protected boolean credit_card_expired;
    protected Integer expiration_month;
    protected Integer expiration_year;
    protected String holder;
    protected String masked_number;
    /**
     * Must be non-null before the card reaches PaymentCardSpec.isValidCard, which calls startsWith
     * and length on it.
     */
    protected String number;
    protected String number_last_digits;
    /**
     * Must be non-null before validation, because PaymentCardSpec.isValidCard compares its length
     * with the spec's security-code length.
     */
    protected String security_code;

    public String getCardType() {
        return card_type;
    }

    public Integer getExpirationMonth() {
        return expiration_month;
    }

    public Integer getExpirationYear() {
        return expiration_year;
    }

    public String getHolder() {
        return holder;
    }

    public String getMaskedNumber() {
        return masked_number;
    }

    public String getNumber() {
        return number;
    }

    public String getNumberLastDigits() {
        return number_last_digits;
    }

    public String getSecurityCode() {
        return security_code;
    }

    public boolean isCreditCardExpired() {
        return credit_card_expired;
    }

    /**
     * ApplicablePaymentMethods.getCardType returns a type without storing it, so a caller that
     * wants the type on the card sets it here.
     */
    public void setCardType(String card_type) {
        this.card_type = card_type;
    }

    public void setExpirationMonth(Integer expiration_month) {
        this.expiration_month = expiration_month;
    }

    public void setExpirationYear(Integer expiration_year) {
        this.expiration_year = expiration_year;
    }

    public void setHolder(String holder) {
        this.holder = holder;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setSecurityCode(String security_code) {
        this.security_code = security_code;
    }
}
