/*
 * Wraps one error message string; getError and getApierror both return that same field.
 */
package com.welsavel.truereligion.utils;

/**
 * The app's error form: the message a server reply carries under "apierror" (filled by Gson), or
 * the transport's error message.
 */
public class ApiError {

    private String apierror;

    public ApiError(String apierror) {
        this.apierror = apierror;
    }

    public String getError() {
        return apierror;
    }

    public String getApierror() {
        return apierror;
    }
}
