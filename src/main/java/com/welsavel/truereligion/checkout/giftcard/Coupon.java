/*
 * Gson model for one entry of a coupon_items array. It is filled only through the SerializedName
 * fields and read through getters; every field, including valid, is a string.
 */
package com.welsavel.truereligion.checkout.giftcard;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Coupon data model.
 */
public class Coupon implements Serializable {
    /**
     * This id, not code, is what removePromo sends to remove a coupon.
     */
    @SerializedName("coupon_item_id") private String id;
    @SerializedName("_type") private String type;
    @SerializedName("status_code") private String statusCode;
    @SerializedName("code") private String code;
    @SerializedName("valid") private String valid;

    /**
     * Constructor.
     */
    public Coupon() {
    }

    public String getId() {
        return id;
    }

    public String getType() {
    return type;
  }

    public String getStatusCode() {
        return statusCode;
    }

    public String getCode() {
        return code;
    }

    public String getValid() {
        return valid;
    }
}
