/*
 * Unchecked exception for feature initialization failures, with an optional cause.
 */
package com.welsavel.sdk;

public class SdkFeatureInitException extends RuntimeException {
    public SdkFeatureInitException(String message) {
        super(message);
    }

    public SdkFeatureInitException(String message, Throwable cause) {
        super(message, cause);
    }
}
