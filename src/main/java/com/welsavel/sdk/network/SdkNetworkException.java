package com.welsavel.sdk.network;

/**
 * An exception that occurs during network processing. The SdkNetworkException will likely wrap a
 * content specific exception.
 */
public class SdkNetworkException extends Exception {

    public SdkNetworkException() {
        super();
    }

    public SdkNetworkException(String error) {
        super(error);
    }

    public SdkNetworkException(Throwable cause) {
        // The wrapped cause's message becomes this exception's message, so the cause must not be
        // null.
        super(cause.getMessage(), cause);
    }
}
