/*
 * Builds the add request: the caller's data string goes into the "msl_recs" element, the request
 * type is "msl_add", and ShoppingList's type adapter is registered for the reply.
 */
package com.welsavel.sdk.list.request;

import com.google.gson.GsonBuilder;
import com.welsavel.sdk.WelsavelSdk;
import com.welsavel.sdk.utility.legacy.LegacyRequestAdapter;

/**
 * SDK Request implementation for Adding Items to a ShoppingList.
 */
public class ShoppingListAddRequest extends LegacyRequestAdapter<ShoppingList> {
    public ShoppingListAddRequest(WelsavelSdk sdk, String data) {
        super(sdk, ShoppingList.class);
        addElement("msl_recs", data);
    }

    @Override
    public String getRequestType() {
        return "msl_add";
    }

    @Override
    protected void onConfigureGson(GsonBuilder builder) {
        // The base configuration is applied before the ShoppingList adapter is added.
        super.onConfigureGson(builder);
        builder.registerTypeAdapter(ShoppingList.class, ShoppingList.getTypeAdapter());
    }
}
