/*
 * Deprecated request for payment instruments that passes every constructor straight to
 * LegacyRequestAdapter. Its only addition is the Gson hook, which registers
 * PaymentInstrumentsResponse's adapter. That adapter builds the base response first, then parses
 * the response body as PaymentInstruments.
 */
package com.welsavel.sdk.ecommerce.network.payment;

import com.google.gson.GsonBuilder;
import com.welsavel.sdk.WelsavelSdk;
import com.welsavel.sdk.utility.legacy.LegacyRequestAdapter;

@Deprecated
public class PaymentInstrumentsRequest extends LegacyRequestAdapter<PaymentInstrumentsResponse> {

    public PaymentInstrumentsRequest(WelsavelSdk sdk, Class<PaymentInstrumentsResponse> responseClass) {
        super(sdk, responseClass);
    }

    public PaymentInstrumentsRequest(WelsavelSdk sdk, String url, Class<PaymentInstrumentsResponse> responseClass) {
        super(sdk, url, responseClass);
    }

    public PaymentInstrumentsRequest(WelsavelSdk sdk, String url, boolean useAuthHeader, Class<PaymentInstrumentsResponse> responseClass) {
        super(sdk, url, useAuthHeader, responseClass);
    }

    @Override
    protected void onConfigureGson(GsonBuilder builder) {
        // The parent's Gson setup runs first, so this override extends it rather than replacing
        // it.
        super.onConfigureGson(builder);
        builder.registerTypeAdapter(PaymentInstrumentsResponse.class, PaymentInstrumentsResponse.getTypeAdapter());
    }

}
