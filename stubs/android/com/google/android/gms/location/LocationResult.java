/*
 * Stand-in for Google Play services' LocationResult, for builds where Play services can't run.
 * Holds one location, as Android's LocationManager sends them one at a time.
 */
package com.google.android.gms.location;

import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

public final class LocationResult {

    private final Location location;

    LocationResult(Location location) {
        this.location = location;
    }

    /**
     * Reads the location that FusedLocationProviderApi put into a location update PendingIntent
     * (under LocationManager.KEY_LOCATION_CHANGED); null for any other intent.
     */
    public static LocationResult extractResult(Intent intent) {
        Location location = intent.getParcelableExtra(LocationManager.KEY_LOCATION_CHANGED);
        return location != null ? new LocationResult(location) : null;
    }

    public Location getLastLocation() {
        return location;
    }
}
