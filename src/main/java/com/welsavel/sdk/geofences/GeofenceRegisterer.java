package com.welsavel.sdk.geofences;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;
import com.welsavel.sdk.WelsavelSdk;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Defines a class that implements <code>ConnectionCallbacks</code> and
 * <code>OnConnectionFailedListener</code> to allow easy connection to GoogleApiClient.
 */
class GeofenceRegisterer
        implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        ResultCallback
{

    /**
     * Register flow: addGeofences2 stores the list and connects, onConnected adds the geofences,
     * and onResult broadcasts then disconnects.
     */
    private final Context context;
    private PendingIntent pendingIntent;
    private ArrayList<Geofence> geofences;
    private boolean inProgress;
    private GoogleApiClient googleApiClient;


    public GeofenceRegisterer(Context context)
    {
        this.context = context;
        this.pendingIntent = null;
        this.googleApiClient = null;
        this.inProgress = false;
    }


    /**
     * Record the outcome of adding geofences in a local broadcast Intent.
     */
    private void broadcastAddResult(int statusCode, String[] geofenceRequestIds)
    {
        // Create a new Intent containing some metadata about the registration status
        Intent intent = new Intent();
        String msg;
        // A status code of 0 means success.
        if (statusCode == 0)
        {
            msg = "Add Geofences: Success GeofenceRequestIds=" + Arrays.toString(geofenceRequestIds);
            WelsavelSdk.getLogger().d("Geofence Detection", msg);

            intent.setAction(GeofenceUtils.ACTION_GEOFENCES_ADDED)
                  .addCategory(GeofenceUtils.CATEGORY_LOCATION_SERVICES)
                  .putExtra(GeofenceUtils.EXTRA_GEOFENCE_STATUS, msg);
        }
        else
        {
            msg = "Add Geofences: Failure, error code " + statusCode + " GeofenceRequestIds=" + Arrays.toString(geofenceRequestIds);
            WelsavelSdk.getLogger().e("Geofence Detection", msg);

            intent.setAction(GeofenceUtils.ACTION_GEOFENCE_ERROR)
                  .addCategory(GeofenceUtils.CATEGORY_LOCATION_SERVICES)
                  .putExtra(GeofenceUtils.EXTRA_GEOFENCE_STATUS, msg);
        }

        // Broadcast the Intent to all observers
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);


        //Now disconnect the client.
        disconnectClient();
    }

    /**
     * Try to get a connection to Google Play services so that an add request
     * can be run.
     */
    private void connectClient()
    {
        // Start a request to connect to Google Play services
        getGoogleApiClient().connect();
    }

    private GoogleApiClient getGoogleApiClient()
    {
        if (googleApiClient == null)
        {
            googleApiClient = new GoogleApiClient.Builder(context, this, this).addApi(LocationServices.API).build();
        }

        return googleApiClient;
    }

    private void addGeofencesToClient()
    {
        // If the user has not granted the "FINE_LOCATION" permission to this app
        // then we cannot add the Geofences to Location Services.
        if (GeofenceUtils.hasFineLocationPermission(context))
        {

            // Get a PendingIntent that Location Services issues when a geofence transition occurs
            pendingIntent = getGeofencePendingIntent();

            // Send a request to add the current geofences
            if (geofences.size() > 0)
            {
                GeofencingRequest request = new GeofencingRequest.Builder().addGeofences(geofences).build();

                PendingResult<Status> result = LocationServices.GeofencingApi.addGeofences(googleApiClient, request, pendingIntent);

                result.setResultCallback(this);
            }
            else
            {
                disconnectClient();
            }
        }
        else
        {
            String msg = "We do not currently have access to the \"ACCESS_FINE_LOCATION\" permission, necessary for registering Geofences for this app.";
            WelsavelSdk.getLogger().d("GeofenceRequester", msg);
            disconnectClient();
        }
    }

    private void disconnectClient()
    {
        inProgress = false;

        // Disconnect the Location Services client
        getGoogleApiClient().disconnect();
    }

    private PendingIntent getGeofencePendingIntent()
    {
        PendingIntent result;

        // Return the cached pending intent
        if (pendingIntent != null)
        {
            result = pendingIntent;
        }
        else
        {
            // Use FLAG_UPDATE_CURRENT so that you get the same pending intent back when calling
            // addGeofences() and removeGeofences().
            Intent intent = new Intent(context, ReceiveTransitionsIntentService.class);
            // Request code 0 and this Intent identify the PendingIntent; FLAG_UPDATE_CURRENT
            // returns the same one on each call.
            result = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        return result;
    }

    public PendingIntent getPendingIntent()
    {
        return getGeofencePendingIntent();
    }

    public void handleAddResult(@NonNull Status status)
    {
        // Collect the request ids of the geofences that were added
        List<String> geofenceRequestIds = new ArrayList<>(geofences.size());
        for (Geofence g : geofences)
        {
            geofenceRequestIds.add(g.getRequestId());
        }
        String[] ids = geofenceRequestIds.toArray(new String[geofenceRequestIds.size()]);
        broadcastAddResult(status.getStatusCode(), ids);
    }

    public void addGeofences2(List<Geofence> gfenceList)
    {
        // A rejected call leaves the list of the running request alone.
        if (inProgress)
        {
            throw new UnsupportedOperationException();
        }
        this.geofences = new ArrayList<>(gfenceList);

        inProgress = true;

        // Attempt to connect to the client. Don't issue the
        // add request until the connection is made, or the call fails.
        connectClient();
    }

    public void setInProgress(boolean inProgress)
    {
        this.inProgress = inProgress;
    }


    /*
     * Implementation of ConnectionCallbacks interface:
     */

    /**
     * Called by Location Services when the client connection finishes successfully.
     */
    @Override
    public void onConnected(Bundle connectionHint)
    {
        WelsavelSdk.getLogger().d("Geofence Detection", "Client connected");
        addGeofencesToClient();
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult)
    {
        handleAddResult(new Status(connectionResult.getErrorCode()));
    }

    @Override
    public void onConnectionSuspended(int cause)
    {
        // Turn off the request flag
        inProgress = false;

        WelsavelSdk.getLogger().d("Geofence Detection", "Client disconnected");
        googleApiClient = null;
    }


    @Override
    public void onResult(@NonNull Result result)
    {
        handleAddResult((Status)result);
    }


}
