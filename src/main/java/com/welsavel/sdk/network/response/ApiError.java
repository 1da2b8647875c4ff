/*
 * Carries the two values as Gson sets them, and with getters only, an instance cannot be changed
 * after parsing.
 */
package com.welsavel.sdk.network.response;

/**
 * Error reported by the API under the <code>apiError</code> key of a response, for example
 * <code>{"apiError": {"code": 401, "detail": "Invalid credentials"}}</code>. Gson fills the fields
 * by reflection, so their names must match the JSON keys.
 */
public class ApiError {
    /**
     * Stays 0 when the error JSON carries no code.
     */
    private int code;

    /**
     * Stays null when the error JSON carries no detail.
     */
    private String detail;

    /**
     * An explicit no-argument constructor that Gson can call when it builds an instance.
     */
    public ApiError() {
    }

    public int getCode() {
        return this.code;
    }

    public String getDetail() {
        return this.detail;
    }
}
