/*
 * Builds the legacy "register" request. The three setters add email, phone number and zip code as
 * request elements, and the response is parsed into WelsavelAccount with the account's own type
 * adapter.
 */
package com.welsavel.sdk.account.request;

import com.google.gson.GsonBuilder;
import com.welsavel.sdk.WelsavelSdk;
import com.welsavel.sdk.utility.legacy.LegacyRequestAdapter;

public class WelsavelAccountRegisterRequest extends LegacyRequestAdapter<WelsavelAccount> {

    public WelsavelAccountRegisterRequest(WelsavelSdk client) {
        super(client, WelsavelAccount.class);
    }

    /**
     * Delegates to the one-argument constructor first, so the base request exists before the three
     * elements are added.
     */
    public WelsavelAccountRegisterRequest(WelsavelSdk client, String zipCode, String email, String phoneNumber) {
        this(client);
        setZipcode(zipCode);
        setEmailAddress(email);
        setPhoneNumber(phoneNumber);
    }

    /**
     * Identifies this request to LegacyRequestAdapter as "register".
     */
    @Override
    public String getRequestType() {
        return "register";
    }

    @Override
    protected void onConfigureGson(GsonBuilder gsonBuilder) {
        super.onConfigureGson(gsonBuilder);
        // Registered after the superclass setup, so this adapter is the one used for
        // WelsavelAccount.
        gsonBuilder.registerTypeAdapter(WelsavelAccount.class, WelsavelAccount.getTypeAdapter());
    }

    public void setEmailAddress(String emailAddress) {
        addElement("email", emailAddress);
    }

    public void setPhoneNumber(String phoneNumber) {
        addElement("phone_number", phoneNumber);
    }

    public void setZipcode(String zipcode) {
        addElement("zipcode", zipcode);
    }
}
