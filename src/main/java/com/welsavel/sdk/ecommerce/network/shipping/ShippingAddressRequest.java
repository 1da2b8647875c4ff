/*
 * Deprecated request for shipping addresses that passes each constructor unchanged to
 * LegacyRequestAdapter. It overrides only Gson configuration, registering
 * ShippingAddressResponse's adapter. That adapter turns the base response's body into
 * ShippingAddresses.
 */
package com.welsavel.sdk.ecommerce.network.shipping;

import com.google.gson.GsonBuilder;
import com.welsavel.sdk.WelsavelSdk;
import com.welsavel.sdk.utility.legacy.LegacyRequestAdapter;

@Deprecated
public class ShippingAddressRequest extends LegacyRequestAdapter<ShippingAddressResponse> {

    public ShippingAddressRequest(WelsavelSdk sdk, Class<ShippingAddressResponse> responseClass) {
        super(sdk, responseClass);
    }

    public ShippingAddressRequest(WelsavelSdk sdk, String url, Class<ShippingAddressResponse> responseClass) {
        super(sdk, url, responseClass);
    }

    public ShippingAddressRequest(WelsavelSdk sdk, String url, boolean useAuthHeader, Class<ShippingAddressResponse> responseClass) {
        super(sdk, url, useAuthHeader, responseClass);
    }

    @Override
    protected void onConfigureGson(GsonBuilder builder) {
        // The parent setup must be kept, so it is invoked before the response adapter is added.
        super.onConfigureGson(builder);
        builder.registerTypeAdapter(ShippingAddressResponse.class, ShippingAddressResponse.getTypeAdapter());
    }

}
