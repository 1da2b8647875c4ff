package com.welsavel.sdk.ecommerce.network;

/**
 * Implemented by typed responses to expose their parsed payload.
 */
public interface HasBody<T> {
    /**
     * Returns the parsed results of a server response.
     *
     * @return The parsed results.
     */
    T getBody();
}
