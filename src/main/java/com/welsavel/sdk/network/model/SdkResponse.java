package com.welsavel.sdk.network.model;

import java.util.List;
import java.util.Map;

/**
 * Response contract used by the request delegates. On an HTTP 200 the Ion delegate calls
 * onProcessResponseHeaders first, then onHandleIncomingCookie once per non-empty Set-Cookie
 * header, all before the client's onComplete.
 */
public interface SdkResponse {

    /**
     * Method that processes the connection response headers.
     *
     * @param params the Map representing the response headers from the connection.
     */
    public void onProcessResponseHeaders(Map<String, List<String>> params);

    /**
     * Method that handles a cookie if present in a connection response.
     *
     * @param cookie the String value of a new Cookie from a new connection response.
     */
    public void onHandleIncomingCookie(String cookie);

    /**
     * Method that is called once JSON inflation has completed.
     */
    public void onInflationComplete();

}
