/*
 * Stand-in for Google Play services' GeofencingApi, for builds where Play services can't run. It
 * keeps the registered fences and checks them against every location that Android's
 * LocationManager sends while fences are registered, and against the last known location when
 * fences are added and when FusedLocationProviderApi.getLastLocation is asked. Moving into a fence
 * sends its PendingIntent with GEOFENCE_TRANSITION_ENTER, moving out with GEOFENCE_TRANSITION_EXIT,
 * if the fence's transition types include it; GeofencingEvent.fromIntent reads the event back.
 */
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class GeofencingApi {

    private static final class Fence {

        final Geofence geofence;
        final PendingIntent intent;
        // A fence starts outside, so a first location inside it is an enter.
        boolean inside;

        Fence(Geofence geofence, PendingIntent intent) {
            this.geofence = geofence;
            this.intent = intent;
        }
    }

    private final List<Fence> fences = new ArrayList<>();
    private final LocationListener monitor = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            check(context, location);
        }
    };
    private Context context;
    private boolean monitoring;

    GeofencingApi() {
    }

    /**
     * A fence with the request id of one already registered replaces it.
     */
    public PendingResult<Status> addGeofences(GoogleApiClient client, GeofencingRequest request, PendingIntent intent) {
        synchronized (this) {
            if (context != client.getContext()) {
                // Another application (e.g. the next test): the old one's fences are gone with it.
                context = client.getContext();
                fences.clear();
                monitoring = false;
            }
            List<String> requestIds = new ArrayList<>();
            for (Geofence geofence : request.getGeofences()) {
                requestIds.add(geofence.requestId);
            }
            removeFences(null, requestIds);
            for (Geofence geofence : request.getGeofences()) {
                fences.add(new Fence(geofence, intent));
            }
            if (!monitoring) {
                FusedLocationProviderApi.listen(context, monitor, Looper.getMainLooper());
                monitoring = true;
            }
        }
        check(client.getContext(), FusedLocationProviderApi.lastKnownLocation(client.getContext()));
        // This always succeeds and has no cap on the number of fences, unlike Play services, which
        // fails with GEOFENCE_TOO_MANY_GEOFENCES beyond 100 fences per app.
        return success();
    }

    public synchronized PendingResult<Status> removeGeofences(GoogleApiClient client, PendingIntent intent) {
        removeFences(intent, null);
        return success();
    }

    public synchronized PendingResult<Status> removeGeofences(GoogleApiClient client, List<String> requestIds) {
        removeFences(null, requestIds);
        return success();
    }

    private void removeFences(PendingIntent intent, List<String> requestIds) {
        for (Iterator<Fence> it = fences.iterator(); it.hasNext(); ) {
            Fence fence = it.next();
            if (fence.intent.equals(intent) || requestIds != null && requestIds.contains(fence.geofence.requestId)) {
                it.remove();
            }
        }
        if (fences.isEmpty() && monitoring) {
            FusedLocationProviderApi.locationManager(context).removeUpdates(monitor);
            monitoring = false;
        }
    }

    private static PendingResult<Status> success() {
        // Status code 0 is success.
        return new PendingResult<>(new Status(0));
    }

    /**
     * Sends the PendingIntent of each fence the location has moved into or out of; only for the
     * application that registered the fences.
     */
    synchronized void check(Context context, Location location) {
        if (location == null || context != this.context) {
            return;
        }
        for (Iterator<Fence> it = fences.iterator(); it.hasNext(); ) {
            Fence fence = it.next();
            Geofence geofence = fence.geofence;
            float[] distance = new float[1];
            Location.distanceBetween(location.getLatitude(), location.getLongitude(),
                    geofence.latitude, geofence.longitude, distance);
            boolean inside = distance[0] <= geofence.radius;
            int transition = inside ? Geofence.GEOFENCE_TRANSITION_ENTER : Geofence.GEOFENCE_TRANSITION_EXIT;
            if (inside != fence.inside && (geofence.transitionTypes & transition) != 0) {
                try {
                    fence.intent.send(context, 0, GeofencingEvent.toIntent(transition, geofence.requestId, location));
                } catch (PendingIntent.CanceledException e) {
                    // A cancelled intent takes its fences with it.
                    it.remove();
                }
            }
            fence.inside = inside;
        }
    }
}
