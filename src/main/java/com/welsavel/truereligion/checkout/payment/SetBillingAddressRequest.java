/*
 * Builds the network request that sets the checkout billing address. The Address is round-tripped
 * through Gson into a JsonObject, four extra address properties are added as empty strings, and
 * the object is sent under "address". For a logged-in account the email and stored password are
 * passed through Utility.getEncryptedValue into the info packet, and the callback receives the
 * response.
 */
package com.welsavel.truereligion.checkout.payment;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.welsavel.sdk.ecommerce.model.shipping.Address;
import com.welsavel.sdk.network.GpRequest;
import com.welsavel.truereligion.account.AccountService;
import com.welsavel.truereligion.checkout.cart.AdjustedBagCallback;
import com.welsavel.truereligion.utils.Utility;

public class SetBillingAddressRequest extends GpRequest {
    private static final String TYPE = "checkout_set_billing_address";

    protected AccountService accountService = AccountService.getInstance();

    public SetBillingAddressRequest(Context c, Address address, AdjustedBagCallback callback){
        super(c);

        setRequestType(TYPE);

        Gson gson = new Gson();

        String jsonData = gson.toJson(address);

        JsonObject jsonObject = gson.fromJson(jsonData, JsonObject.class);

        jsonObject.addProperty("suffix", "");
        jsonObject.addProperty("salutation", "");
        jsonObject.addProperty("title", "");
        jsonObject.addProperty("post_box", "");

        addElement("address", jsonObject);

        // Both values are read before the login check, so getCurrentAccount must return an account
        // even when no one is logged in.
        String email = accountService.getCurrentAccount().getEmail();
        String password = accountService.getCurrentAccount().getEncryptedPassword();

        if (accountService.isLoggedIn()) {
            getInfoPacket().addProperty("username", Utility.getEncryptedValue(email));
            getInfoPacket().addProperty("wc_pw", Utility.getEncryptedValue(password));
        }

        setGpCallback(callback);
    }
}
