/*
 * Deprecated request for shipping methods, built like the address and payment requests. The
 * constructors delegate unchanged, and the Gson hook registers ShippingMethodResponse's adapter.
 * That adapter parses the base response body into ShippingMethods.
 */
package com.welsavel.sdk.ecommerce.network.shipping;

import com.google.gson.GsonBuilder;
import com.welsavel.sdk.WelsavelSdk;
import com.welsavel.sdk.utility.legacy.LegacyRequestAdapter;

@Deprecated
public class ShippingMethodRequest extends LegacyRequestAdapter<ShippingMethodResponse> {

    public ShippingMethodRequest(WelsavelSdk sdk, Class<ShippingMethodResponse> responseClass) {
        super(sdk, responseClass);
    }

    public ShippingMethodRequest(WelsavelSdk sdk, String url, Class<ShippingMethodResponse> responseClass) {
        super(sdk, url, responseClass);
    }

    public ShippingMethodRequest(WelsavelSdk sdk, String url, boolean useAuthHeader, Class<ShippingMethodResponse> responseClass) {
        super(sdk, url, useAuthHeader, responseClass);
    }

    @Override
    protected void onConfigureGson(GsonBuilder builder) {
        // Keeps the parent Gson configuration before adding this response adapter.
        super.onConfigureGson(builder);
        builder.registerTypeAdapter(ShippingMethodResponse.class, ShippingMethodResponse.getTypeAdapter());
    }

}
