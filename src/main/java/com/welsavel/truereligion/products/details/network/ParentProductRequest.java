/*
 * Builds a retrieve_pi request carrying the grpid element, and turns the JSON reply into a
 * ParentProduct with Gson. Subclasses supply the remaining callback handling. If parsing fails,
 * loading stops, the navigator goes back, a general error toast is shown, and null is returned.
 */
package com.welsavel.truereligion.products.details.network;

import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.welsavel.truereligion.Navigator;
import com.welsavel.truereligion.R;
import com.welsavel.truereligion.products.details.models.ParentProduct;
import com.welsavel.truereligion.utils.network.NetworkRequestFacade;

public abstract class ParentProductRequest extends NetworkRequestFacade<ParentProduct> {

    private static final String TYPE = "retrieve_pi";

    public ParentProductRequest(final String grpid) {
        super(TYPE);
        addElement("grpid", grpid);
    }

    @Override
    public ParentProduct deserializeJson(final JsonElement jsonResponse) {
        ParentProduct parentProduct = null;
        if (jsonResponse != null) {
            Gson gson = new Gson();
            try {
                parentProduct = gson.fromJson(jsonResponse, ParentProduct.class);
            } catch (Exception e) {
                e.printStackTrace();
                Navigator.navigate().stopLoading();
                Navigator.navigate().back();
                Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.general_error), Toast.LENGTH_SHORT).show();
            }
        }
        // Null when the response was null or parsing threw, so callers must handle a missing
        // product.
        return parentProduct;
    }

    @Override
    public void onError(int responseCode, String responseMessage, Exception exception) {
        Log.e(TYPE, responseMessage, exception);
    }
}
