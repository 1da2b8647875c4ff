/*
 * Stand-in for Google Play services' UiSettings, for builds where Play services can't run. There
 * are no controls to show, so the settings change nothing.
 */
package com.google.android.gms.maps;

public final class UiSettings {

    UiSettings() {
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
    }

    public void setMapToolbarEnabled(boolean enabled) {
    }
}
