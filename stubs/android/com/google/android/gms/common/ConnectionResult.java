/*
 * Stand-in for Google Play services' ConnectionResult, for builds where Play services can't run.
 * The stand-in client never fails to connect, so a result only ever comes from a test.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.content.IntentSender;

public class ConnectionResult {

    public static final int SUCCESS = 0;

    private final int errorCode;

    public ConnectionResult(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    /**
     * There is no Play services app to resolve anything with.
     */
    public boolean hasResolution() {
        // Always false here, unlike Play services, where a result that carries a resolution intent
        // answers true.
        return false;
    }

    public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
        throw new IntentSender.SendIntentException("No resolution available");
    }

    @Override
    public String toString() {
        return "ConnectionResult{errorCode=" + GooglePlayServicesUtil.getErrorString(errorCode) + "}";
    }
}
