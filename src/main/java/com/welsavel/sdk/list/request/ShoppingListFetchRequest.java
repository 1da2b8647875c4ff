/*
 * Builds the fetch request of type "msl_fetch", which carries no list data but does carry a
 * "ri_fields" JSON array of field names. The constructor seeds that array from
 * RiFields.SUPPORTED_FIELDS. Callers can append more names with addRiField or addCustomRiField,
 * and ShoppingList's adapter is registered for the reply.
 */
package com.welsavel.sdk.list.request;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonPrimitive;
import com.welsavel.sdk.WelsavelSdk;
import com.welsavel.sdk.network.request.RiFields;
import com.welsavel.sdk.utility.SdkUtils;
import com.welsavel.sdk.utility.legacy.LegacyRequestAdapter;

/**
 * SDK Request implementation for Fetching ShoppingList.
 */
public class ShoppingListFetchRequest extends LegacyRequestAdapter<ShoppingList> {
    public ShoppingListFetchRequest(WelsavelSdk sdk) {
        super(sdk, ShoppingList.class);
        setRiFields(RiFields.SUPPORTED_FIELDS);
    }

    JsonArray getRiFieldArray() {
        JsonArray riFields = (JsonArray) getElement("ri_fields");
        if (riFields == null) {
            // Covers the case where ri_fields isn't declared by default.
            riFields = new JsonArray();
            addElement("ri_fields", riFields);
        }
        return riFields;
    }

    public void addCustomRiField(String value) {
        JsonArray riFields = getRiFieldArray();
        // Values that SdkUtils.isNullOrEmpty rejects are skipped, though the array is still
        // created. Duplicates are not checked, so adding the same name twice lists it twice.
        if (!SdkUtils.isNullOrEmpty(value)) {
            riFields.add(new JsonPrimitive(value));
        }
    }

    public void addRiField(RiFields field) {
        // The field's toString() value is the name sent in the array.
        addCustomRiField(field.toString());
    }

    @Override
    public String getRequestType() {
        return "msl_fetch";
    }

    @Override
    protected void onConfigureGson(GsonBuilder builder) {
        super.onConfigureGson(builder);
        builder.registerTypeAdapter(ShoppingList.class, ShoppingList.getTypeAdapter());
    }

    public void setRiFields(RiFields... fields) {
        // A null or zero-length argument adds nothing.
        if (fields != null && fields.length > 0) {
            for (RiFields field : fields) {
                addRiField(field);
            }
        }
    }
}
