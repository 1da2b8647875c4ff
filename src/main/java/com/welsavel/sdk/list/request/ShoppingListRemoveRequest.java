/*
 * Builds the remove request: the caller's data string goes into the "msl_ids" element, the request
 * type is "msl_delete", and ShoppingList's type adapter is registered for the reply.
 */
package com.welsavel.sdk.list.request;

import com.google.gson.GsonBuilder;
import com.welsavel.sdk.WelsavelSdk;
import com.welsavel.sdk.utility.legacy.LegacyRequestAdapter;

/**
 * SDK Request implementation for Removing Items from a ShoppingList.
 */
public class ShoppingListRemoveRequest extends LegacyRequestAdapter<ShoppingList> {
    public ShoppingListRemoveRequest(WelsavelSdk sdk, String data) {
        super(sdk, ShoppingList.class);
        addElement("msl_ids", data);
    }

    @Override
    public String getRequestType() {
        return "msl_delete";
    }

    @Override
    protected void onConfigureGson(GsonBuilder builder) {
        // The base configuration is applied before the ShoppingList adapter is added.
        super.onConfigureGson(builder);
        builder.registerTypeAdapter(ShoppingList.class, ShoppingList.getTypeAdapter());
    }
}
