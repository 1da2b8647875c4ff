package com.welsavel.sdk.geofences;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;

import com.welsavel.sdk.WelsavelSdk;
import com.welsavel.sdk.utility.SdkUtils;

import java.util.ArrayList;

/**
 * Abstract class that is extended by receivers responsible for parsing the Intent sent out by
 * {@link GeofenceManager}, in return of Geofence state transition events.
 * <p/>
 * Implementing classes of this receiver get called back for 2 Intent actions:
 * <pre>
 *   GeofenceManager.ACTION_TRANSITION_EVENT
 *
 * and
 *
 *   GeofenceManager.ACTION_TRANSITION_ERROR
 * </pre>
 */
public abstract class AbsTransitionEventReceiver extends BroadcastReceiver {
    /**
     * {@inheritDoc}
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        handleIntent(context, intent);
    }

    /**
     * Handles the incoming Intent and triggers the appropriate callbacks: either 1) a transition
     * error callback when a Geofence error was encountered or 2) a transition event callback,
     * if the incoming Intent represents a Geofence transition event.
     */
    void handleIntent(Context context, Intent intent) {
        if (intent != null) {
            String action = intent.getAction();

            if (!SdkUtils.isNullOrEmpty(action)) {
                if (GeofenceManager.ACTION_TRANSITION_ERROR.equals(action)) {
                    int statusCode = intent.getIntExtra(GeofenceUtils.EXTRA_GEOFENCE_STATUS_CODE, 0);
                    String status = intent.getStringExtra(GeofenceUtils.EXTRA_GEOFENCE_STATUS);

                    WelsavelSdk.getLogger().e("Geofence Detection",
                                               "Geofence transition error: code %s, message %s.", statusCode, status);

                    onTransitionError(context, statusCode, status);
                } else if (GeofenceManager.ACTION_TRANSITION_EVENT.equals(action)) {
                    int transitionType = intent.getIntExtra(GeofenceUtils.EXTRA_TRANSITION_TYPE, 0);
                    Location triggerLocation = intent.getParcelableExtra(GeofenceUtils.EXTRA_TRIGGERING_LOCATION);
                    String transitionMessage = intent.getStringExtra(GeofenceUtils.EXTRA_TRANSITION_TYPE_MESSAGE);
                    ArrayList<String> extraGeofenceIds = intent.getStringArrayListExtra(GeofenceUtils.EXTRA_GEOFENCE_IDS);
                    onTransitionEvent(context, transitionType, triggerLocation, transitionMessage, extraGeofenceIds);
                }
            }
        }
    }

    /**
     * Callback for {@link GeofenceManager#ACTION_TRANSITION_ERROR} Intents received by this
     * {@link BroadcastReceiver}.
     */
    protected abstract void onTransitionError(Context context, int errorCode, String errorMessage);

    /**
     * Callback for {@link GeofenceManager#ACTION_TRANSITION_EVENT} Intents received by this
     * {@link BroadcastReceiver}.
     */
    protected abstract void onTransitionEvent(Context context, int transitionType, Location triggerLocation,
                                              String transitionTypeMessage, ArrayList<String> triggeringGeofences);
}
