/*
 * Builds a checkout_set_shipping_method request that carries the chosen shipping id under
 * "shippingid". It adds the same login fields to the info packet and registers the
 * AdjustedBagCallback in the same way as the address request.
 */
package com.welsavel.truereligion.checkout.shipping;

import android.content.Context;

import com.welsavel.sdk.network.GpRequest;
import com.welsavel.truereligion.account.AccountService;
import com.welsavel.truereligion.checkout.cart.AdjustedBagCallback;
import com.welsavel.truereligion.utils.Utility;

public class SetShippingMethodRequest extends GpRequest {
    private final static String TYPE = "checkout_set_shipping_method";
    protected AccountService accountService;

    public SetShippingMethodRequest(Context context, String shippingId, AdjustedBagCallback adjustedBagCallback) {
        super(context);
        this.accountService = AccountService.getInstance();
        setRequestType(TYPE);
        addElement("shippingid",shippingId);
        // Both account values are read before the login check, so getCurrentAccount is called
        // whether or not a user is logged in; only adding them to the info packet depends on
        // isLoggedIn.
        String email = accountService.getCurrentAccount().getEmail();
        String password = accountService.getCurrentAccount().getEncryptedPassword();
        if (accountService.isLoggedIn()) {
            getInfoPacket().addProperty("username", Utility.getEncryptedValue(email));
            getInfoPacket().addProperty("wc_pw", Utility.getEncryptedValue(password));
        }
        setGpCallback(adjustedBagCallback);
    }
}
