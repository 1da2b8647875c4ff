/*
 * Keeps a name-keyed registry of connection builders, seeded with an IonConnection builder under
 * DEFAULT_REQUEST_BUILDER. For a GpRequest it builds a ConnectionApi from the builder registered
 * under a given name, reading and writing the map under its own lock.
 */
package com.welsavel.sdk;

import com.welsavel.sdk.network.GpNetworkResponse;
import com.welsavel.sdk.network.GpRequest;
import com.welsavel.sdk.network.IonConnection;
import com.welsavel.sdk.network.SdkNetworkException;

import java.io.Closeable;
import java.util.Map;
import java.util.TreeMap;

public class GpNetwork {

    public static final String DEFAULT_REQUEST_BUILDER = "defaultRequestBuilder";

    private static final Map<String, ConnectionBuilder> connectionBuilders;

    static {
        connectionBuilders = new TreeMap<>();
        connectionBuilders.put(DEFAULT_REQUEST_BUILDER, new IonConnection.Builder<>());
    }

    static void registerConnectionBuilders(Map<String, ConnectionBuilder> additionalBuilders) {
        if (additionalBuilders == null || additionalBuilders.isEmpty()) {
            return;
        }
        synchronized (connectionBuilders) {
            // putAll replaces builders of the same name, including the default one.
            connectionBuilders.putAll(additionalBuilders);
        }
    }

    public static <T> ConnectionApi<T> buildConnection(GpRequest<T> request) {
        return buildConnection(DEFAULT_REQUEST_BUILDER, request);
    }

    public static <T> ConnectionApi<T> buildConnection(String forRequestName, GpRequest<T> request) {
        ConnectionBuilder<T> builder = null;
        synchronized (connectionBuilders) {
            builder = connectionBuilders.get(forRequestName);
        }
        // An unknown name gives null rather than falling back to the default builder.
        return builder == null ? null : builder.buildConnection(request);
    }

    public interface ConnectionApi<T> extends Closeable {
        void addRequest(GpRequest<T> request);
        GpNetworkResponse blockAndGetStream() throws SdkNetworkException;
        void cancel();
    }

    public interface ConnectionBuilder<T> {
        ConnectionApi<T> buildConnection(GpRequest<T> request);
    }
}
