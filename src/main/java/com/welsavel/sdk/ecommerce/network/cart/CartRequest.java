/*
 * Deprecated request for cart data. It leaves the path, caching and network work to
 * LegacyRequestAdapter and only adds Gson support for CartResponse.
 */
package com.welsavel.sdk.ecommerce.network.cart;

import com.google.gson.GsonBuilder;
import com.welsavel.sdk.WelsavelSdk;
import com.welsavel.sdk.utility.legacy.LegacyRequestAdapter;

@Deprecated
public class CartRequest extends LegacyRequestAdapter<CartResponse> {
    public CartRequest(final WelsavelSdk sdk, Class<CartResponse> clazz) {
        super(sdk, clazz);
    }

    public CartRequest(WelsavelSdk sdk, String servicePath, Class<CartResponse> clazz) {
        super(sdk, servicePath, clazz);
    }

    /**
     * useCache is handed to the parent, whose caching governs it; this class adds no cache logic.
     */
    public CartRequest(WelsavelSdk sdk, String servicePath, boolean useCache, Class<CartResponse> clazz) {
        super(sdk, servicePath, useCache, clazz);
    }

    @Override
    protected void onConfigureGson(GsonBuilder gsonBuilder) {
        super.onConfigureGson(gsonBuilder);
        gsonBuilder.registerTypeAdapter(CartResponse.class, CartResponse.getTypeAdapter());
    }
}
