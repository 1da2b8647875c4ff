/*
 * Builds a "cart_fetch" network request that carries the current account's encrypted email and
 * password when the user is logged in, and hands the callback to the base request.
 */
package com.welsavel.truereligion.bag;

import android.content.Context;

import com.welsavel.sdk.network.GpRequest;
import com.welsavel.truereligion.account.AccountService;
import com.welsavel.truereligion.checkout.cart.AdjustedBagCallback;
import com.welsavel.truereligion.utils.Utility;

/**
 * A class to fetch a saved cart from the server
 */
public class CartFetchRequest extends GpRequest {

    private static final String TYPE = "cart_fetch";
    protected AccountService accountService = AccountService.getInstance();

    public CartFetchRequest(Context context, AdjustedBagCallback callback) {
        super(context);
        setRequestType(TYPE);
        // The account is read before the login check, so getCurrentAccount must return an account
        // even when logged out.
        String email = accountService.getCurrentAccount().getEmail();
        String password = accountService.getCurrentAccount().getEncryptedPassword();
        if (accountService.isLoggedIn()) {
            getInfoPacket().addProperty("username", Utility.getEncryptedValue(email));
            getInfoPacket().addProperty("wc_pw", Utility.getEncryptedValue(password));
        }
        setGpCallback(callback);
    }
}
