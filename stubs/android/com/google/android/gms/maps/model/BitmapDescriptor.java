/*
 * Stand-in for Google Play services' BitmapDescriptor, for builds where Play services can't run.
 * Nothing is drawn, so it holds nothing.
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    BitmapDescriptor() {
    }
}
