/*
 * Stand-in for Google Play services' GoogleApiAvailability, for builds where Play services can't
 * run. Play services always counts as available.
 */
package com.google.android.gms.common;

import android.content.Context;

public class GoogleApiAvailability {

    private static final GoogleApiAvailability instance = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return instance;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        // Always SUCCESS here; Play services checks the services app installed on the device.
        return ConnectionResult.SUCCESS;
    }

    /**
     * Nothing to show: there is no error to resolve.
     */
    public void showErrorNotification(Context context, int errorCode) {
    }
}
