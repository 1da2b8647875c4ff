/*
 * Stand-in for Google Play services' OnMapReadyCallback, for builds where Play services can't run.
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {

    void onMapReady(GoogleMap map);
}
