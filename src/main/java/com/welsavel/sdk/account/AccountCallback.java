package com.welsavel.sdk.account;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.welsavel.sdk.account.request.WelsavelAccount;
import com.welsavel.sdk.network.BaseCallback;
import com.welsavel.sdk.network.GpNetworkResponse;

/**
 * Callback that turns a network response into a WelsavelAccount using a Gson configured with the
 * account's own type adapter.
 */
public abstract class AccountCallback extends BaseCallback<WelsavelAccount> {

    protected Gson gson;

    public AccountCallback() {
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeAdapter(WelsavelAccount.class, WelsavelAccount.getTypeAdapter());
        gson = gsonBuilder.create();
    }

    @Override
    public WelsavelAccount processAndSerializeResponse(GpNetworkResponse networkResp) {
        // The superclass call must run first, since it fills jsonResp, which is parsed on the next
        // line.
        super.processAndSerializeResponse(networkResp);
        return gson.fromJson(jsonResp, WelsavelAccount.class);
    }
}
