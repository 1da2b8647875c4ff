package com.welsavel.truereligion.checkout.giftcard;

import com.google.gson.annotations.SerializedName;

/**
 * Setting to change the state of the gift card feature.
 */
public class GiftCard {
    //CPACONFIG CONSTANTS
    @SerializedName("func_giftcard") private int isGiftCardEnabled;

    /**
     * Gson fills isGiftCardEnabled from func_giftcard; a missing key leaves it at 0.
     */
    public GiftCard() {
    }

    public int getIsGiftCardEnabled() {
        return isGiftCardEnabled;
    }

    public void setIsGiftCardEnabled(int isGiftCardEnabled) {
        this.isGiftCardEnabled = isGiftCardEnabled;
    }
}
