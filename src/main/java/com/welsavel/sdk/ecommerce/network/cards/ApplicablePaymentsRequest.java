package com.welsavel.sdk.ecommerce.network.cards;

import com.google.gson.GsonBuilder;
import com.welsavel.sdk.WelsavelSdk;
import com.welsavel.sdk.utility.legacy.LegacyRequestAdapter;

@Deprecated
public class ApplicablePaymentsRequest extends LegacyRequestAdapter<ApplicablePaymentResponse> {
    /**
     * Each constructor passes its arguments unchanged to the matching LegacyRequestAdapter
     * constructor. clazz is typed as Class<ApplicablePaymentResponse>, so it must be that class,
     * which is the one the adapter below handles.
     */
    public ApplicablePaymentsRequest(final WelsavelSdk sdk, Class<ApplicablePaymentResponse> clazz) {
        super(sdk, clazz);
    }

    public ApplicablePaymentsRequest(WelsavelSdk sdk, String servicePath, Class<ApplicablePaymentResponse> clazz) {
        super(sdk, servicePath, clazz);
    }

    public ApplicablePaymentsRequest(WelsavelSdk sdk, String servicePath, boolean useCache, Class<ApplicablePaymentResponse> clazz) {
        super(sdk, servicePath, useCache, clazz);
    }

    @Override
    protected void onConfigureGson(GsonBuilder gsonBuilder) {
        super.onConfigureGson(gsonBuilder);
        gsonBuilder.registerTypeAdapter(ApplicablePaymentResponse.class, ApplicablePaymentResponse.getTypeAdapter());
    }
}
