/*
 * Stand-in for Google Play services' Status, for builds where Play services can't run.
 */
package com.google.android.gms.common.api;

/**
 * Lacks isSuccess(), which Play services' Status offers.
 */
public final class Status implements Result {

    private final int statusCode;

    public Status(int statusCode) {
        this.statusCode = statusCode;
    }

    /**
     * 0 means success.
     */
    public int getStatusCode() {
        return statusCode;
    }
}
