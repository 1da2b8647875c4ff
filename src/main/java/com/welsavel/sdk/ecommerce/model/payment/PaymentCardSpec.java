/*
 * Describes one accepted card kind by type, name, number prefixes, number lengths and
 * security-code length. isValidCard checks a PaymentCard against all three rules and needs every
 * one to pass. Lengths are stored as strings and parsed on each check.
 */
package com.welsavel.sdk.ecommerce.model.payment;

import java.util.ArrayList;
import java.util.List;

public class PaymentCardSpec {
    protected Boolean c_csEnablePayerAuthentication;
    protected String card_type;
    protected Boolean checksum_verification_enabled;
    protected String name;
    protected Integer security_code_length;

    protected List<String> number_lengths = new ArrayList<>();
    protected List<String> number_prefixes = new ArrayList<>();

    public Boolean getCCsEnablePayerAuthentication() {
        return c_csEnablePayerAuthentication;
    }

    public String getCardType() {
        return card_type;
    }

    public Boolean getChecksumVerificationEnabled() {
        return checksum_verification_enabled;
    }

    public String getName() {
        return name;
    }

    public List<String> getNumberLengths() {
        return number_lengths;
    }

    public List<String> getNumberPrefixes() {
        return number_prefixes;
    }

    public Integer getSecurityCodeLength() {
        return security_code_length;
    }

    public boolean isValidCard(PaymentCard pc) {
        boolean isValid = true;
        boolean isValidSecurityCodeLength = false;
        // Unboxes security_code_length, so it must be set. For example, a spec length of 3 accepts
        // "123" and rejects "1234".
        if (pc.getSecurityCode().length() == getSecurityCodeLength()) {
            isValidSecurityCodeLength = true;
        }

        boolean isValidNumberPrefix = false;
        List<String> prefixes = getNumberPrefixes();
        // Any one matching prefix is enough, and an empty prefix list rejects every card.
        for (String s : prefixes) {
            if (pc.getNumber().startsWith(s)) {
                isValidNumberPrefix = true;
            }
        }

        boolean isValidNumberLength = false;
        List<String> lengths = getNumberLengths();
        for (String s : lengths) {
            // Each entry is parsed with Integer.valueOf, so a non-numeric entry throws
            // NumberFormatException; an empty length list rejects every card.
            if (pc.getNumber().length() == Integer.valueOf(s)) {
                isValidNumberLength = true;
            }
        }

        // Example: with prefix "4", lengths ["16"] and code length 3, a 16-digit number starting
        // with 4 and code "123" passes, but a 15-digit number fails.
        if (!isValidSecurityCodeLength || !isValidNumberPrefix || !isValidNumberLength) {
            isValid = false;
        }

        return isValid;
    }
}
