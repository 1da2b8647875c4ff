/*
 * Builds and parses the promo code submit call. The constructor sets the request type and puts the
 * code under couponCode. For a logged-in account it also adds the encrypted email and encrypted
 * password to the info packet, then registers the callback. The nested callback turns the server's
 * JSON reply into a PromoCodeResponse with Gson.
 */
package com.welsavel.truereligion.checkout.giftcard;

import android.content.Context;

import com.google.gson.Gson;
import com.welsavel.sdk.network.BaseCallback;
import com.welsavel.sdk.network.GpNetworkResponse;
import com.welsavel.sdk.network.GpRequest;
import com.welsavel.truereligion.account.AccountService;
import com.welsavel.truereligion.utils.Utility;

import java.lang.reflect.Type;

public class ApplyPromoCodeRequest extends GpRequest {
    private static final String TYPE = "promo_code_submit";
    protected AccountService accountService = AccountService.getInstance();

    public ApplyPromoCodeRequest(Context context, String promoCode,
            ApplyPromoCodeCallback callback) {
        super(context);
        setRequestType(TYPE);
        addElement("couponCode", promoCode);

        String email = accountService.getCurrentAccount().getEmail();
        String password = accountService.getCurrentAccount().getEncryptedPassword();

        // Credentials are sent only when isLoggedIn() is true, each passed through
        // Utility.getEncryptedValue; a guest request carries the coupon code alone.
        if (accountService.isLoggedIn()) {
            getInfoPacket().addProperty("username", Utility.getEncryptedValue(email));
            getInfoPacket().addProperty("wc_pw", Utility.getEncryptedValue(password));
        }

        setGpCallback(callback);
    }

    public static abstract class ApplyPromoCodeCallback extends BaseCallback<PromoCodeResponse> {
        @Override
        public PromoCodeResponse processAndSerializeResponse(GpNetworkResponse response) {
            // A null response yields null. Otherwise the raw JSON is kept in the inherited
            // jsonResp field, and the same object is mapped onto PromoCodeResponse by a new Gson
            // instance.
            if (response == null) {
                return null;
            } else {
                jsonResp = response.getResponseObject();
                Type respType = PromoCodeResponse.class;
                Gson gson = new Gson();
                return gson.fromJson(response.getResponseObject(), respType);
            }
        }
    }
}
