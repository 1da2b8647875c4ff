/*
 * Gson target for promo and removal responses, holding the basket's coupon list and an optional
 * message. The field names match the JSON keys, while the getter is named getCoupons.
 */
package com.welsavel.truereligion.checkout.giftcard;

import com.welsavel.sdk.network.response.SdkJsonObjectResponse;

import java.io.Serializable;
import java.util.List;

public class PromoCodeResponse extends SdkJsonObjectResponse implements Serializable {

    /**
     * Gson fills this by field name, so renaming it changes the JSON key it reads.
     */
    private List<Coupon> coupon_items;

    private String message;

    public List<Coupon> getCoupons() {
        return coupon_items;
    }

    public void setCoupon_items(List<Coupon> coupon_items) {
        this.coupon_items = coupon_items;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
