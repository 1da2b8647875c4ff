/*
 * Deprecated request to a service path that parses its reply into a plain SdkJsonObjectResponse
 * through LegacyRequestAdapter.
 */
package com.welsavel.sdk.ecommerce.network;

import android.content.Context;

import com.google.gson.GsonBuilder;
import com.welsavel.sdk.WelsavelSdk;
import com.welsavel.sdk.network.response.SdkJsonObjectResponse;
import com.welsavel.sdk.utility.legacy.LegacyRequestAdapter;

@Deprecated
public class SimpleEcommerceRequest extends LegacyRequestAdapter<SdkJsonObjectResponse> {
    @Deprecated
    public SimpleEcommerceRequest(final Context context, String servicePath) {
        this(WelsavelSdk.getDefaultInstance(), servicePath);
    }

    public SimpleEcommerceRequest(final WelsavelSdk sdk, String servicePath) {
        super(sdk, servicePath, SdkJsonObjectResponse.class);
    }

    @Override
    protected void onConfigureGson(GsonBuilder gsonBuilder) {
        super.onConfigureGson(gsonBuilder);
        gsonBuilder.registerTypeAdapter(SdkJsonObjectResponse.class, new SdkJsonObjectResponse.SdkJsonObjectResponseTypeAdapter());
    }
}
