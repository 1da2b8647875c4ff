/*
 * Stand-in for Google Play services' CameraUpdate, for builds where Play services can't run. The
 * camera position that GoogleMap.moveCamera takes on.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {

    final CameraPosition position;

    CameraUpdate(CameraPosition position) {
        this.position = position;
    }
}
