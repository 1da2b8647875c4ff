/*
 * Builds a checkout request of type checkout_set_shipping_address. The given Address is serialized
 * with Gson into a JsonObject, four extra fields are added as empty strings, and the result is
 * attached as the "address" element. When the account service reports a login, the current
 * account's email and stored password go through Utility.getEncryptedValue into the info packet.
 * The supplied AdjustedBagCallback is registered last as the request's callback.
 */
package com.welsavel.truereligion.checkout.shipping;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.welsavel.sdk.ecommerce.model.shipping.Address;
import com.welsavel.sdk.network.GpRequest;
import com.welsavel.truereligion.account.AccountService;
import com.welsavel.truereligion.checkout.cart.AdjustedBagCallback;
import com.welsavel.truereligion.utils.Utility;

public class SetShippingAddressRequest extends GpRequest {
    private final static String TYPE = "checkout_set_shipping_address";
    protected AccountService accountService;

    public SetShippingAddressRequest(Context context, Address address, AdjustedBagCallback adjustedBagCallback) {
        super(context);
        this.accountService = AccountService.getInstance();

        setRequestType(TYPE);
        Gson gson = new Gson();
        // Converting to a JSON string and back yields a mutable JsonObject, so properties absent
        // from Address can be added before the object is attached.
        String json = gson.toJson(address);
        JsonObject jsonObject = gson.fromJson(json, JsonObject.class);
        jsonObject.addProperty("suffix", "");
        jsonObject.addProperty("salutation", "");
        jsonObject.addProperty("title", "");
        jsonObject.addProperty("post_box", "");
        addElement("address", jsonObject);
        String email = accountService.getCurrentAccount().getEmail();
        String password = accountService.getCurrentAccount().getEncryptedPassword();
        if (accountService.isLoggedIn()) {
            getInfoPacket().addProperty("username", Utility.getEncryptedValue(email));
            getInfoPacket().addProperty("wc_pw", Utility.getEncryptedValue(password));
        }
        setGpCallback(adjustedBagCallback);
    }
}
