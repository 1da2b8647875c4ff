/*
 * Stand-in for Google Play services' CameraUpdate, for builds where Play services can't run. What
 * GoogleMap.moveCamera takes; the stand-in's map draws nothing, so it holds nothing.
 */
package com.google.android.gms.maps;

public final class CameraUpdate {

    CameraUpdate() {
    }
}
