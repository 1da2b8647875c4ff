/*
 * Stand-in for Google Play services' GeofencingEvent, for builds where Play services can't run.
 * Reads the transition that GeofencingApi put into a fence's PendingIntent; one fence per event.
 */
package com.google.android.gms.location;

import android.content.Intent;
import android.location.Location;

import java.util.ArrayList;
import java.util.List;

public final class GeofencingEvent {

    private static final String EXTRA_TRANSITION = "com.google.android.gms.location.GEOFENCE_TRANSITION";
    private static final String EXTRA_REQUEST_IDS = "com.google.android.gms.location.GEOFENCE_REQUEST_IDS";
    private static final String EXTRA_LOCATION = "com.google.android.gms.location.GEOFENCE_LOCATION";

    private final Intent intent;

    private GeofencingEvent(Intent intent) {
        this.intent = intent;
    }

    static Intent toIntent(int transition, String requestId, Location location) {
        ArrayList<String> requestIds = new ArrayList<>();
        requestIds.add(requestId);
        return new Intent()
                .putExtra(EXTRA_TRANSITION, transition)
                .putStringArrayListExtra(EXTRA_REQUEST_IDS, requestIds)
                .putExtra(EXTRA_LOCATION, location);
    }

    public static GeofencingEvent fromIntent(Intent intent) {
        // A null intent still gives an event here, and its getters then throw
        // NullPointerException; Play services' fromIntent returns null for a null intent.
        return new GeofencingEvent(intent);
    }

    /**
     * Always false: the stand-in sends no error events.
     */
    public boolean hasError() {
        return false;
    }

    /**
     * Always -1: there is no error to report.
     */
    public int getErrorCode() {
        return -1;
    }

    /**
     * Geofence.GEOFENCE_TRANSITION_ENTER or GEOFENCE_TRANSITION_EXIT; -1 for an intent that
     * GeofencingApi did not send.
     */
    public int getGeofenceTransition() {
        return intent.getIntExtra(EXTRA_TRANSITION, -1);
    }

    /**
     * Fences that carry only their request id.
     */
    public List<Geofence> getTriggeringGeofences() {
        List<Geofence> geofences = new ArrayList<>();
        ArrayList<String> requestIds = intent.getStringArrayListExtra(EXTRA_REQUEST_IDS);
        if (requestIds != null) {
            for (String requestId : requestIds) {
                geofences.add(new Geofence.Builder().setRequestId(requestId).build());
            }
        }
        return geofences;
    }

    public Location getTriggeringLocation() {
        return intent.getParcelableExtra(EXTRA_LOCATION);
    }
}
