/*
 * Asks for the current cart with request type cart_fetch and adds no elements of its own, only the
 * encrypted email and password for a logged-in account. Its callback parses the reply into the
 * same PromoCodeResponse used by promo submit, so coupons can be read from the cart reply.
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

public class CartFetchRequestForPromo extends GpRequest {
    private static final String TYPE = "cart_fetch";
    protected AccountService accountService = AccountService.getInstance();

    public CartFetchRequestForPromo(Context context, CartFetchCallback callback) {
        super(context);
        setRequestType(TYPE);

        String email = accountService.getCurrentAccount().getEmail();
        String password = accountService.getCurrentAccount().getEncryptedPassword();

        // Without a login no credentials are added to the info packet.
        if (accountService.isLoggedIn()) {
            getInfoPacket().addProperty("username", Utility.getEncryptedValue(email));
            getInfoPacket().addProperty("wc_pw", Utility.getEncryptedValue(password));
        }

        setGpCallback(callback);
    }

    public static abstract class CartFetchCallback extends BaseCallback<PromoCodeResponse> {
        @Override
        public PromoCodeResponse processAndSerializeResponse(GpNetworkResponse response) {
            // A null response yields null. Otherwise the raw JSON is stored in jsonResp and then
            // mapped onto PromoCodeResponse by Gson.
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
