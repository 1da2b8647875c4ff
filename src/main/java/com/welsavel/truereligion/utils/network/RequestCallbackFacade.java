package com.welsavel.truereligion.utils.network;

import com.welsavel.sdk.network.model.SdkRequestCallback;
import com.welsavel.sdk.network.model.SdkResponse;

/**
 * Facade for request callback that eliminates extra methods that are not needed
 *
 */
public abstract class RequestCallbackFacade<R extends SdkResponse> implements SdkRequestCallback<R> {

    @Override
    public void onError(int statusCode, String errorMessage) {
        onError(statusCode, errorMessage, null);
    }

    @Override
    public void onFatalError(Exception e) {
        // The exception is not passed on, so handlers see status -1, an empty message and null.
        onError(-1, "", null);
    }
}
