/*
 * Stand-in for Google Play services' Marker, for builds where Play services can't run. Made by
 * GoogleMap.addMarker; keeps its position.
 */
package com.google.android.gms.maps.model;

public final class Marker {

    private final String id;
    private final LatLng position;

    public Marker(String id, MarkerOptions options) {
        this.id = id;
        this.position = options.getPosition();
    }

    public String getId() {
        return id;
    }

    public LatLng getPosition() {
        return position;
    }

    /**
     * Nothing is drawn, so there is no info window to show.
     */
    public void showInfoWindow() {
    }
}
