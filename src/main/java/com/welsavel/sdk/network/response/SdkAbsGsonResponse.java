/*
 * Supplies empty implementations of the SdkResponse callbacks for response headers, incoming
 * cookies and inflation completion, so subclasses override only the callbacks they use.
 */
package com.welsavel.sdk.network.response;

import com.welsavel.sdk.network.model.SdkResponse;

import java.util.List;
import java.util.Map;

@Deprecated
public abstract class SdkAbsGsonResponse implements SdkResponse {
    @Override
    public void onProcessResponseHeaders(Map<String, List<String>> responseHeaders) {
    }

    @Override
    public void onHandleIncomingCookie(String netCookie) {
    }

    /**
     * SdkAbsGsonResponseStreamer.readJsonStream calls this after parsing a non-null result.
     */
    @Override
    public void onInflationComplete() {
    }
}
