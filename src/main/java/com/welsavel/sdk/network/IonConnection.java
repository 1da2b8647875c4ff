/*
 * Sends one GpRequest through Ion and waits for the reply. blockAndGetStream builds the load from
 * the request's URL, timeout, outgoing headers and method, then blocks until the response arrives.
 * It keeps the response stream and header multimap in fields and returns them together. close()
 * later releases that stream. Builder makes a new connection for each request.
 */
package com.welsavel.sdk.network;

import android.os.Build;

import com.google.gson.JsonArray;
import com.welsavel.sdk.GpNetwork;
import com.welsavel.sdk.WelsavelSdk;
import com.koushikdutta.async.future.Future;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.Response;
import com.koushikdutta.ion.builder.Builders;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

/**
 * A network {@link GpNetwork.ConnectionApi} that uses the ION framework to manage a remote connection.
 */
public class IonConnection<T> implements GpNetwork.ConnectionApi<T> {

    static final String TAG = IonConnection.class.getSimpleName();

    /**
     * cancel() acts only when this future is non-null.
     */
    private Future<Response<JsonArray>> arrayFuture = null;
    private GpRequest<?> request = null;
    private Map<String, List<String>> respHeaders = null;
    /**
     * This is the stream returned inside GpNetworkResponse, so the caller must call close() once
     * the body has been read.
     */
    private InputStream iStream = null;

    public IonConnection(GpRequest<T> req) {
        addRequest(req);
    }

    @Override
    public void addRequest(GpRequest<T> r) {
        this.request = r;
    }

    @Override
    public GpNetworkResponse blockAndGetStream() throws SdkNetworkException {

        Response<InputStream> resp;

        try {

            // Both the Ion instance and the builder are tied to the request's application context.
            Ion ion = Ion.getDefault(request.getAppContext());

            /*
                If running lollipop or later, force ion to not use the conscrypt middleware.
             */
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                ion.getConscryptMiddleware().enable(false);
            }

            Builders.Any.B builder = (Builders.Any.B) ion.build(request.getAppContext()).load(request.getUrl());
            // The millisecond timeout constant is narrowed to int because that is the type the Ion
            // builder takes.
            builder.setTimeout((int) GpRequest.DEFAULT_REQUEST_TIMEOUT_MS);

            // Gets the user's custom headers if any.
            Map<String, List<String>> headers = request.getOutGoingHeaders();

            // Add the headers.
            if (!headers.isEmpty()) {
                // Each value of a header is added as its own header. For example, "Accept" with
                // values [a, b] adds two Accept headers.
                for (Map.Entry<String, List<String>> entry : headers.entrySet()) {
                    for (String headerValue : entry.getValue()) {
                        builder.addHeader(entry.getKey(), headerValue);
                    }
                }
            }

            // Only POST sends the payload as a byte array body; every other method is sent without
            // a body. get() blocks the calling thread until the request completes or fails.
            if (request.getMethodType() == GpRequest.MethodType.POST) {
                resp = builder.setByteArrayBody(request.getOutgoingPayload()).asInputStream().withResponse().get();
            } else {
                resp = builder.asInputStream().withResponse().get();
            }

            if (resp.getException() != null) {
                // A failure stored in the response is rethrown so that the catch below reports it
                // the same way as a thrown error.
                throw resp.getException();
            }

            respHeaders = resp.getHeaders().getHeaders().getMultiMap();
            iStream = resp.getResult();
            return new GpNetworkResponse(iStream, respHeaders);
        } catch (Throwable e) {
            // Any Throwable from setup, the blocking get or the rethrown response failure is
            // wrapped, so callers handle only SdkNetworkException.
            throw new SdkNetworkException(e);
        }
    }

    @Override
    public void close() throws IOException {
        // This is a no-op when no stream was obtained, such as before a call or after a failure.
        if (iStream != null) {
            iStream.close();
        }
    }

    private void processResponseHeaders(Response<JsonArray> resp) {
        respHeaders = null;

        try {
            respHeaders = resp.getHeaders().getHeaders().getMultiMap();
        } catch (Throwable e) {
            WelsavelSdk.getLogger().e(TAG, e.getMessage(), e);
        }
    }

    @Override
    public void cancel() {
        if (arrayFuture != null) {
            arrayFuture.cancel(true);
        }
    }

    public static class Builder<R> implements GpNetwork.ConnectionBuilder<R> {

        @Override
        public GpNetwork.ConnectionApi buildConnection(GpRequest<R> request) {
            return new IonConnection<>(request);
        }
    }
}
