package com.welsavel.sdk.network.model;

import android.content.Context;

import java.util.Map;
import java.util.concurrent.Future;

/**
 * Delegate interface for injecting lower-level network request capabilites, following a "request/response delegate" pattern,
 * into the higher level {@link SdkRequest} abstraction.
 *
 */
public interface SdkRequestHttpDelegate<R extends SdkResponse> {
    /**
     * Method that sets the timeout value (in milliseconds) for the request.
     *
     * @param timeoutValue the number of milliseconds for a request to be fulfilled.
     */
    void setRequestTimeout(long timeoutValue);

    /**
     * Method that injects any custom header fields to add into the outgoing request's headers.
     * These custom headers are added into the request after all default request headers.
     *
     * @param name a String name representing the HTTP header key.
     * @param value a String value representing of the HTTP header value.
     */
    void injectHttpHeaderField(String name, String value);

    /**
     * Method that returns custom HTTP header keys (added via {@link #injectHttpHeaderField(String, String)}).
     *
     * @return an immutable map containing the current custom HTTP header key(s) and corresponding value(s).
     */
    public Map<String,String> getCustomHttpHeaders();

    /**
     * Method used to send an HTTP GET or POST request.
     * The outcome is delivered via the given {@link SdkRequestCallback}.
     *
     * @param context the Android application/activity context instance.
     * @param method the HTTP GET/POST method.
     * @param requestName the String "resource" or description of the combined HTTP GET/POST request.
     * @param fullUrl the String full GET/POST fullUrl.
     * @param requestPayload an "outgoing" byte[] of data payload sent as part of the HTTP POST.
     * @param callback the Callback used to relay the failure of success of the HTTP request
     * @return the Future object representing the HTTP request.
     */
    Future<R> sendRequest(Context context, HttpMethod method, String requestName, String fullUrl, byte[] requestPayload, SdkRequestCallback<R> callback);

    /**
     * Method used to send an HTTP GET/POST request, and wait for the results.  This method MUST be service call from a background thread
     * The outcome is delivered via the given {@link SdkRequestCallback}.
     *
     * @param context the Android application/activity context instance.
     * @param method the HTTP GET/POST method.
     * @param requestName the String "resource" or description of the combined HTTP GET/POST request.
     * @param fullUrl the String full GET/POST fullUrl.
     * @param requestPayload an "outgoing" byte[] of data payload sent as part of the HTTP POST.
     * @param callback the Callback used to relay the failure of success of the HTTP request.
     */
    void sendRequestAndWait(Context context, HttpMethod method, String requestName, String fullUrl, byte[] requestPayload, SdkRequestCallback<R> callback);

    /**
     * Method used to obtain a de-marshaled response as an {@link SdkResponse}. This call is done SYNCHRONOUSLY and WILL block the current thread
     *
     * @param context       the Android application/activity context instance.
     * @param method the HTTP GET/POST method.
     * @param requestName the String "resource" or description of the combined HTTP GET/POST request.
     * @param fullUrl the String full GET/POST fullUrl.
     * @param requestPayload an "outgoing" byte[] of data payload sent as part of the HTTP POST.
     * @return a {@link SdkResponse} of the HTTP data request.
     */
    R getReponseFromRequest(Context context, HttpMethod method, String requestName, String fullUrl, byte[] requestPayload) throws Exception;
}
