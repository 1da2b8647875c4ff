/*
 * Builds the "basket_coupons_delete" request that removes one coupon item by its id. When a user
 * is logged in, the request also carries that user's encrypted username and password in its info
 * packet. The nested abstract callback parses the reply into a PromoCodeResponse with Gson, which
 * gives the coupon list left after the delete.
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

public class RemovePromoCodeRequest extends GpRequest {

    public static final String TYPE = "basket_coupons_delete";
    protected AccountService accountService = AccountService.getInstance();

    public RemovePromoCodeRequest(Context context, String couponItemId, RemovePromoCodeCallback gpCallback) {

        super(context);

        setRequestType(TYPE);

        // The coupon is named by its item id under "coupon_item_id", not by its code.
        addElement("coupon_item_id", couponItemId);

        // The account is read before the login check. The credentials are only added, each passed
        // through Utility.getEncryptedValue, when isLoggedIn is true.
        String email = accountService.getCurrentAccount().getEmail();
        String password = accountService.getCurrentAccount().getEncryptedPassword();

        if (accountService.isLoggedIn()) {
            getInfoPacket().addProperty("username", Utility.getEncryptedValue(email));
            getInfoPacket().addProperty("wc_pw", Utility.getEncryptedValue(password));
        }

        setGpCallback(gpCallback);
    }

    /**
     * Subclasses handle the parsed response; this class only turns JSON into a PromoCodeResponse.
     */
    abstract public static class RemovePromoCodeCallback extends BaseCallback<PromoCodeResponse> {

        @Override
        public PromoCodeResponse processAndSerializeResponse(GpNetworkResponse response) {

            PromoCodeResponse obj = null;
            // A null network response gives null; otherwise the raw JSON is kept in jsonResp and
            // then parsed by Gson.
            if (response != null) {
                jsonResp = response.getResponseObject();
                Type type = PromoCodeResponse.class;
                Gson gson = new Gson();
                obj = gson.fromJson(response.getResponseObject(), type);
            }
            return obj;
        }
    }
}
