/*
 * Fetches one page of displayed moments: page size and page number are sent as given, and the
 * reply is parsed into MomentsResponse. Gson setup is extended so that Moment and its Product
 * entries deserialize through adapters built from the SDK's current environment.
 */
package com.welsavel.sdk.moments.request;

import com.google.gson.GsonBuilder;
import com.welsavel.sdk.GpEnvironment;
import com.welsavel.sdk.WelsavelSdk;
import com.welsavel.sdk.moments.Moment;
import com.welsavel.sdk.utility.legacy.LegacyRequestAdapter;

public class MomentsRequest extends LegacyRequestAdapter<MomentsResponse> {

    public MomentsRequest(WelsavelSdk sdk, int resultsPerPage, int pageNumber) {
        super(sdk, MomentsResponse.class);
        addElement("results_per_page", resultsPerPage);
        addElement("page_number", pageNumber);
    }

    @Override
    public String getRequestType() {
        return "fetch_displayed_moments";
    }

    @Override
    protected void onConfigureGson(GsonBuilder gsonBuilder) {
        // Calling super first keeps the base Gson setup; the adapters below are then added on top
        // of it.
        super.onConfigureGson(gsonBuilder);

        // Registers our Moment and Product TypeAdapters
        GpEnvironment environment = getSdk().getEnvironment();
        // The adapters are created from the environment at the moment Gson is configured, so the
        // environment must already be set.
        gsonBuilder.registerTypeAdapter(Moment.class, Moment.getTypeAdapter(environment));
        gsonBuilder.registerTypeAdapter(Moment.Product.class, Moment.Product.getTypeAdapter(environment));
    }
}
