/*
 * Turns each geofencing event that Location Services delivers into one local broadcast in the
 * GeofenceUtils.CATEGORY_LOCATION_SERVICES category. Errors become ACTION_GEOFENCE_ERROR carrying
 * the error code. Enter and exit become ACTION_GEOFENCE_TRANSITION carrying the transition, a
 * message, the triggering location and the geofence ids. Entering also starts a triggered fetch in
 * FetchGeofencesService for the same location and ids.
 */
package com.welsavel.sdk.geofences;

import android.app.IntentService;
import android.content.Intent;
import android.location.Location;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;
import com.welsavel.sdk.WelsavelSdk;

import java.util.ArrayList;

/**
 * Receives the geofence transitions Location Services sends to the feature's PendingIntent and
 * passes them on as local broadcasts to the geofences controller; entering a geofence is also
 * reported to the backend.
 */
public class ReceiveTransitionsIntentService extends IntentService
{
    private static final String TAG = ReceiveTransitionsIntentService.class.getSimpleName();

    public ReceiveTransitionsIntentService()
    {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        if (intent == null)
        {
            return;
        }

        GeofencingEvent event = GeofencingEvent.fromIntent(intent);
        Intent broadcast = new Intent().addCategory(GeofenceUtils.CATEGORY_LOCATION_SERVICES);

        // An error event is still broadcast, so listeners learn of it, but it never starts a
        // fetch.
        if (event.hasError())
        {
            broadcast.setAction(GeofenceUtils.ACTION_GEOFENCE_ERROR)
                     .putExtra(GeofenceUtils.EXTRA_GEOFENCE_STATUS_CODE, event.getErrorCode())
                     .putExtra(GeofenceUtils.EXTRA_GEOFENCE_STATUS, "Geofence error code " + event.getErrorCode());
        }
        else
        {
            int transition = event.getGeofenceTransition();

            // Any other transition, such as dwelling, is logged and dropped without a broadcast.
            if (transition != Geofence.GEOFENCE_TRANSITION_ENTER && transition != Geofence.GEOFENCE_TRANSITION_EXIT)
            {
                WelsavelSdk.getLogger().w(TAG, "Unknown geofence transition " + transition);
                return;
            }

            ArrayList<String> ids = new ArrayList<>();
            for (Geofence geofence : event.getTriggeringGeofences())
            {
                // The request ids are the SimpleGeofence ids that toGeofence sets.
                ids.add(geofence.getRequestId());
            }
            Location location = event.getTriggeringLocation();
            // For example, entering fences "a" and "b" gives "Entered geofences [a, b]".
            String message = (transition == Geofence.GEOFENCE_TRANSITION_ENTER ? "Entered" : "Exited") + " geofences " + ids;

            broadcast.setAction(GeofenceUtils.ACTION_GEOFENCE_TRANSITION)
                     .putExtra(GeofenceUtils.EXTRA_TRANSITION_TYPE, transition)
                     .putExtra(GeofenceUtils.EXTRA_TRANSITION_TYPE_MESSAGE, message)
                     .putExtra(GeofenceUtils.EXTRA_TRIGGERING_LOCATION, location)
                     .putStringArrayListExtra(GeofenceUtils.EXTRA_GEOFENCE_IDS, ids);

            // Exits are only broadcast; they start no fetch.
            if (transition == Geofence.GEOFENCE_TRANSITION_ENTER)
            {
                FetchGeofencesService.startTriggeredFetch(this, location, ids.toArray(new String[ids.size()]));
            }
        }

        // Sent through LocalBroadcastManager, so only receivers registered in this app's process
        // get it.
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcast);
    }
}
