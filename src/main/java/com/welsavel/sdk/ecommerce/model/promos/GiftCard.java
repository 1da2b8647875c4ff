/*
 * Read-only result of applying a gift card. There are no setters, so values arrive through
 * subclasses, same-package code or reflection-based deserialization, and each getter returns its
 * field unchanged.
 */
package com.welsavel.sdk.ecommerce.model.promos;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class GiftCard implements Serializable {
    protected String code;
    protected String giftcard_applied;
    /**
     * Starts as an empty list rather than null, so getGiftcardError returns a non-null list unless
     * a null is assigned later.
     */
    protected List<Object> giftcard_error = new ArrayList<Object>();
    protected String giftcard_number;
    protected String giftcard_remainder;
    protected String message;
    protected Integer status;
    protected Boolean success;

    public String getCode() {
        return code;
    }

    public String getGiftcardApplied() {
        return giftcard_applied;
    }

    public List<Object> getGiftcardError() {
        return giftcard_error;
    }

    public String getGiftcardNumber() {
        return giftcard_number;
    }

    public String getGiftcardRemainder() {
        return giftcard_remainder;
    }

    public String getMessage() {
        return message;
    }

    public Integer getStatus() {
        return status;
    }

    public Boolean getSuccess() {
        return success;
    }
}
