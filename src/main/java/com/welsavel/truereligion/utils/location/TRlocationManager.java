/*
 * Reports whether the device can currently supply a location by asking the platform
 * LocationManager whether its GPS or network provider is enabled.
 */
package com.welsavel.truereligion.utils.location;

import android.content.Context;
import android.location.LocationManager;
import android.util.Log;

import com.welsavel.truereligion.ClientApp;

public class TRlocationManager {
    private static String TAG = TRlocationManager.class.getCanonicalName();
    /**
     * Resolved once, when the class is first loaded, so ClientApp must already have a context
     * before any call to isLocationEnabled.
     */
    private static LocationManager locationManager = (LocationManager)ClientApp.getAppContext().getSystemService(Context.LOCATION_SERVICE);

    public static boolean isLocationEnabled() {
        boolean gps_enabled = false;
        boolean network_enabled = false;

        // Each provider is checked in its own try so that a failure on one leaves only that flag
        // false; the result is true if either is on, e.g. GPS off and network on gives true.
        try {
            gps_enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch(Exception ex) {
            Log.e(TAG, " exception obtaining gps provider ", ex);
        }

        try {
            network_enabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch(Exception ex) {
            Log.e(TAG, " exception obtaining network provider ", ex);
        }
        return gps_enabled || network_enabled;
    }
}
