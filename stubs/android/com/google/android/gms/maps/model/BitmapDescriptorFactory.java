/*
 * Stand-in for Google Play services' BitmapDescriptorFactory, for builds where Play services can't
 * run.
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {

    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor();
    }
}
