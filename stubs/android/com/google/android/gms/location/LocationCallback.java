/*
 * Stand-in for Google Play services' LocationCallback, for builds where Play services can't run.
 */
package com.google.android.gms.location;

public class LocationCallback {

    public void onLocationResult(LocationResult result) {
    }

    public void onLocationAvailability(LocationAvailability availability) {
    }
}
