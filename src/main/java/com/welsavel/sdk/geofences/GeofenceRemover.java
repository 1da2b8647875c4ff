package com.welsavel.sdk.geofences;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.GeofencingApi;
import com.google.android.gms.location.LocationServices;
import com.welsavel.sdk.WelsavelSdk;
import com.welsavel.sdk.utility.SdkUtils;

import java.util.List;

/**
 * Handles one removal request at a time: a request connects the client, onConnected sends the
 * removal, and the result is broadcast locally and the client disconnected.
 */
class GeofenceRemover
        implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        ResultCallback
{
    // Stores the PendingIntent used to request geofence monitoring.
    private PendingIntent pendingIntent;
    /**
     * Decides both which removal call is made and which broadcast follows; it is null until a
     * remove method runs.
     */
    private GeofenceUtils.REMOVE_TYPE removeType;
    private List<String> requestIds;
    private Context context;
    private GoogleApiClient googleApiClient;
    private GeofencingApi geofencingApi;
    private LocalBroadcastManager broadcastManager;
    private boolean inProgress;


    /**
     * Initializes a new GeofenceRemover.
     *
     * @param context Context
     */
    public GeofenceRemover(Context context)
    {
        pendingIntent = null;
        this.context = context;
        requestIds = null;
        googleApiClient = null;
        geofencingApi = null;
        broadcastManager = null;
        inProgress = false;
    }

    /**
     * Record the outcome of removing all geofences in a local broadcast Intent.
     */
    private void broadcastRemoveAllResult(int statusCode, PendingIntent requestIntent)
    {
        // Create a new Intent containing some metadata about the removal status
        Intent broadcastIntent = new Intent();

        // A status code of 0 means success.
        if (statusCode == 0)
        {
            WelsavelSdk.getLogger().d("Geofence Detection", "Removing all geofences succeeded.");
            broadcastIntent.setAction(GeofenceUtils.ACTION_GEOFENCES_REMOVED);

            broadcastIntent.putExtra(GeofenceUtils.EXTRA_GEOFENCE_STATUS,
                                     "Removing all geofences succeeded.");
        }
        else
        {
            WelsavelSdk.getLogger().e("Geofence Detection",
                                       "Removing all geofences failed: error code " + statusCode);

            broadcastIntent.setAction(GeofenceUtils.ACTION_GEOFENCE_ERROR);

            broadcastIntent.putExtra(GeofenceUtils.EXTRA_GEOFENCE_STATUS,
                                     "Removing all geofences failed: error code " + statusCode);
        }

        // Broadcast the Intent to all observers
        getBroadcastManager().sendBroadcast(broadcastIntent);

        //Now disconnect the client.
        disconnectClient();
    }

    /**
     * Record the outcome in a local broadcast Intent
     *
     * @param statusCode int
     * @param requestIds String[]
     */
    private void broadcastRemoveByIdsResult(int statusCode, String[] requestIds)
    {
        // Create a new Intent containing status information.
        Intent intent = new Intent();
        String ids = SdkUtils.join(", ", requestIds);

        if (statusCode == 0)
        {
            // Create a message containing all the geofence requestIds removed.
            String msg = "Removing geofences by request ids succeeded: request ids: " + ids;
            WelsavelSdk.getLogger().d("Geofence Detection", msg);

            intent.setAction(GeofenceUtils.ACTION_GEOFENCES_REMOVED)
                  .addCategory(GeofenceUtils.CATEGORY_LOCATION_SERVICES)
                  .putExtra(GeofenceUtils.EXTRA_GEOFENCE_IDS, requestIds)
                  .putExtra(GeofenceUtils.EXTRA_GEOFENCE_STATUS, msg);
        }
        else
        {
            // The removal failed. Log an error.
            String msg = "Removing geofences by request id failed: error code " + statusCode + " GeofenceRequestIds=" + ids;
            WelsavelSdk.getLogger().e("Geofence Detection", msg);

            intent.setAction(GeofenceUtils.ACTION_GEOFENCE_ERROR)
                  .addCategory(GeofenceUtils.CATEGORY_LOCATION_SERVICES)
                  .putExtra(GeofenceUtils.EXTRA_GEOFENCE_IDS, requestIds)
                  .putExtra(GeofenceUtils.EXTRA_GEOFENCE_STATUS, msg);
        }
        // Attempt to broadcast the intent
        getBroadcastManager().sendBroadcast(intent);

        //Now disconnect the client.
        disconnectClient();
    }

    /**
     * Try to get a connection to Google Play services so that a removal request
     * can be run.
     */
    private void connectClient()
    {
        // Start a request to connect to Google Play services
        getGoogleApiClient().connect();
    }

    /**
     * Ends the current request and disconnects the client.
     */
    private void disconnectClient()
    {
        // Cleared first so another request may start even if disconnecting throws.
        inProgress = false;
        // Disconnect the Location Services client
        getGoogleApiClient().disconnect();

        // Cancel the PendingIntent whose geofences were removed.
        if (removeType == GeofenceUtils.REMOVE_TYPE.INTENT && pendingIntent != null)
        {
            pendingIntent.cancel();
        }
    }

    /**
     * Once the connection is available, send a request to remove the Geofences.
     * The method signature used depends on what type of remove request was originally received.
     */
    @SuppressWarnings({"SwitchStatementWithoutDefaultBranch", "UnusedDeclaration"})
    private void removeGeofencesFromClient()
    {
        PendingResult<Status> result = null;

        switch (removeType)
        {
            case INTENT:
                // If nothing is sent, no callback arrives, so inProgress stays true until
                // setInProgress or a connection event resets it.
                if (pendingIntent != null)
                {
                    result = getGeofencingApi().removeGeofences(googleApiClient, pendingIntent);
                }
                break;

            // Remove a flattened geofence list by requestId
            case LIST:
                if (requestIds != null && !requestIds.isEmpty())
                {
                    result = getGeofencingApi().removeGeofences(googleApiClient, requestIds);
                }
                break;
        }

        if (result != null)
        {
            result.setResultCallback(this);
        }
    }

    GoogleApiClient getGoogleApiClient()
    {
        if (googleApiClient == null)
        {
            googleApiClient = new GoogleApiClient.Builder(context).addApi(LocationServices.API)
                                                  .addConnectionCallbacks(this)
                                                  .addOnConnectionFailedListener(this)
                                                  .build();

        }

        return googleApiClient;
    }

    /**
     * Record the type of remove request, save the PendingIntent and
     * connect the client.
     *
     * @param requestIntent PendingIntent
     */
    public void removeGeofencesByIntent(PendingIntent requestIntent)
    {
        if (inProgress)
        {
            // A second request while one is running is rejected rather than queued.
            throw new UnsupportedOperationException();
        }

        inProgress = true;
        // Record the type of removal request
        removeType = GeofenceUtils.REMOVE_TYPE.INTENT;

        // Save the PendingIntent
        pendingIntent = requestIntent;

        connectClient();
    }

    /**
     * Broadcasts the outcome of a removal request.
     * The method signature used depends on what type of remove request was originally received.
     */
    public void handleRemoveResult(@NonNull Status status)
    {
        switch (removeType)
        {
            // Remove all geofences in a PendingIntent
            case INTENT:
                broadcastRemoveAllResult(status.getStatusCode(), pendingIntent);
                break;

            // Remove a flattened geofence list by requestId
            case LIST:
                // requestIds is set whenever removeType is LIST, so this is never null here.
                String[] ids = requestIds.toArray(new String[requestIds.size()]);
                broadcastRemoveByIdsResult(status.getStatusCode(), ids);
                break;
        }
    }

    /**
     * Record the type of remove request, save the ids of the geofences
     * to be removed and connect the client.
     *
     * @param geofenceRequestIds List<String>
     */
    public void removeGeofencesByIds(List<String> geofenceRequestIds)
    {
        // If there are no geofence IDs, notify the caller and bail
        if ((geofenceRequestIds == null) || (geofenceRequestIds.size() == 0))
        {
            // Empty or null lists are rejected before the busy check, so the state is untouched.
            throw new IllegalArgumentException();
        }

        if (inProgress)
        {
            throw new UnsupportedOperationException();
        }

        inProgress = true;

        // Record the type of remove request
        removeType = GeofenceUtils.REMOVE_TYPE.LIST;

        // Save the geofence IDs
        requestIds = geofenceRequestIds;

        connectClient();
    }

    public void setInProgress(boolean inProgress)
    {
        this.inProgress = inProgress;
    }

    GeofencingApi getGeofencingApi()
    {
        if (geofencingApi == null)
        {
            geofencingApi = LocationServices.GeofencingApi;
        }

        return geofencingApi;
    }

    LocalBroadcastManager getBroadcastManager()
    {
        if (broadcastManager == null)
        {
            broadcastManager = LocalBroadcastManager.getInstance(context);
        }

        return broadcastManager;
    }

    /*
     * Implementation of ConnectionCallbacks interface:
     */

    /**
     * Called by Location Services when the request to connect the
     * client finishes successfully.
     */
    @Override
    public void onConnected(Bundle connectionHint)
    {
        WelsavelSdk.getLogger().d("Geofence Detection", "Client connected");
        // Request a removal of geofences using either a list of geofenceIds or
        // a PendingIntent
        removeGeofencesFromClient();
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult)
    {
        // set the in_progress flag to false
        inProgress = false;

        // If the error has a resolution, start a Google Play services activity to resolve it
        if (connectionResult.hasResolution())
        {
            try
            {
                // The cast requires the context to be an Activity; any other context throws
                // ClassCastException here. 9000 is the request code returned in the activity
                // result.
                connectionResult.startResolutionForResult((Activity)context, 9000);
            }
            catch (IntentSender.SendIntentException e)
            {
                WelsavelSdk.getLogger().d("Geofence Detection", "onConnectionFailed", e);
            }
        }
        else
        {
            Intent broadcastIntent = new Intent(GeofenceUtils.ACTION_CONNECTION_ERROR);
            broadcastIntent.addCategory(GeofenceUtils.CATEGORY_LOCATION_SERVICES)
                           .putExtra(GeofenceUtils.EXTRA_CONNECTION_ERROR_CODE, connectionResult.getErrorCode());
            getBroadcastManager().sendBroadcast(broadcastIntent);
        }
    }

    @Override
    public void onConnectionSuspended(int cause)
    {
        // Drop the suspended client and run any pending removal on a fresh one
        WelsavelSdk.getLogger().d("Geofence Detection", "Client disconnected");
        googleApiClient.disconnect();
        // Dropped so the next getGoogleApiClient call builds a fresh client.
        googleApiClient = null;
        if (inProgress)
        {
            connectClient();
        }
    }

    @Override
    public void onResult(@NonNull Result result)
    {
        handleRemoveResult((Status)result);
    }
}
