/*
 * Carries either a parsed JSON object or a raw input stream, along with the response headers; each
 * constructor sets one body form and leaves the other null.
 */
package com.welsavel.sdk.network;

import com.google.gson.JsonObject;

import java.io.InputStream;
import java.util.List;
import java.util.Map;

public class GpNetworkResponse {

    public static String UNKNOWN_OBJECT_KEY = "gpsUnknownObjectKey";

    protected final JsonObject responseObject;
    protected final Map<String, List<String>> headers;
    protected final InputStream inStream;

    public GpNetworkResponse(JsonObject responseObject, Map<String, List<String>> headers) {
        
        this.responseObject = responseObject;
        this.headers = headers;
        inStream = null;
    }

    /**
     * Stream form: getResponseObject returns null here, and the stream is kept as given without
     * being read.
     */
    public GpNetworkResponse(InputStream inStream, Map<String, List<String>> headers) {

        this.responseObject = null;
        this.headers = headers;
        this.inStream = inStream;
    }

    public JsonObject getResponseObject() {
        return responseObject;
    }

    public Map<String, List<String>> getHeaders() {
        return headers;
    }

    public InputStream getInputStream() {
        return inStream;
    }
}
