/*
 * Coordinates the geofence lifecycle: clearing old fences, turning a fetched response into a
 * capped, sorted list, storing it, and asking Google Play services to register or remove fences.
 * injectDependencies must run first, because it creates the request-id list, the adder, the
 * remover and the locator, and it registers a local broadcast receiver whose intents come back
 * through handleIntent to the manager. Operations share state through the requestType and
 * removeType fields: each entry point sets them and then calls executeRequest, which reads them to
 * choose add, remove by pending intent, or remove by ids. The staleness and distance checks read
 * timestamps and locations that earlier fetches saved in the data provider.
 */
package com.welsavel.sdk.geofences;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.location.Geofence;
import com.welsavel.sdk.WelsavelSdk;
import com.welsavel.sdk.geofences.model.SdkGeofenceDataProvider;
import com.welsavel.sdk.geofences.model.SdkGeofencesController;
import com.welsavel.sdk.geofences.request.BaseGeofenceRequest;
import com.welsavel.sdk.geofences.request.FetchGeofencesRequest;
import com.welsavel.sdk.geofences.request.FetchGeofencesResponse;
import com.welsavel.sdk.geofences.request.GeofenceItem;
import com.welsavel.sdk.utility.SdkUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

class DefaultGeofencesController implements SdkGeofencesController
{
    /**
     * Holds the ids of the fences being removed. clearCurrentGeofences rebuilds it, and
     * executeRequest reads it when removing by list.
     */
    private List<String> requestIds;
    private GeofenceManager manager;
    private Context context;
    private GoogleApiAvailability apiAvailability;

    GeofenceRemover geofenceRemover;
    GeofenceRegisterer geofenceAdder;
    OneShotFusedLocator locator;
    Handler handler;
    SdkGeofenceDataProvider dataProvider;
    ControllerReceiver receiver;
    GeofencesConfig config;

    /**
     * Set just before each executeRequest call; onHandleResultCode re-runs whichever combination
     * was set last.
     */
    protected GeofenceUtils.REQUEST_TYPE requestType;
    protected GeofenceUtils.REMOVE_TYPE removeType;

    /**
     * Any Play services status other than SUCCESS only produces a log line, and the caller is not
     * told that the request was skipped. If requestType is still null, neither branch runs.
     */
    private void executeRequest()
    {
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(context);

        switch (resultCode)
        {
            case ConnectionResult.SUCCESS:

                if (GeofenceUtils.REQUEST_TYPE.ADD == requestType)
                {
                    WelsavelSdk.getLogger().d("DefaultGeofencesController", "Attempting to add new Geofences.....");

                    // Restart the add geofences process.
                    geofenceAdder.setInProgress(false);
                    // Registers whatever the data provider currently holds, not a list passed in.
                    geofenceAdder.addGeofences2(dataProvider.getCurrentGeofences());
                }
                else if (GeofenceUtils.REQUEST_TYPE.REMOVE == requestType)
                {
                    WelsavelSdk.getLogger().d("DefaultGeofencesController", "Attempting to remove existing Geofences.....");

                    //Restart the remove geofences process.
                    geofenceRemover.setInProgress(false);

                    if (GeofenceUtils.REMOVE_TYPE.INTENT == removeType)
                    {
                        WelsavelSdk.getLogger().d("DefaultGeofencesController", "Using a PendingIntent to remove existing Geofences.....");

                        // If the request was to remove geofences by pending intent.
                        geofenceRemover.removeGeofencesByIntent(geofenceAdder.getPendingIntent());
                    }
                    else
                    {
                        // With an empty id list, the LIST removal is skipped without any log.
                        if (!requestIds.isEmpty())
                        {
                            WelsavelSdk.getLogger().d("DefaultGeofencesController", "Using a List of existing Geofence ID's to remove existing Geofences.....");
                            geofenceRemover.removeGeofencesByIds(requestIds);
                        }
                    }
                }
                break;

            default:
                WelsavelSdk.getLogger().d("DefaultGeofencesController", "Google Play services: unable to resolve connection error.");
        }
    }

    /**
     * Throws on the UI thread, so processGeofenceResults, which calls this, must also run off it.
     * A fix from the one-shot locator is preferred, with the provider's stored location as the
     * fallback. Any non-null result becomes the reference point that mustRefetchGeofences measures
     * movement from. Returns null if neither source has a location.
     */
    Location resolveLocation()
    {
        if (SdkUtils.isOnUiThread())
        {
            throw new IllegalStateException("You must call this method from a background thread.");
        }

        Location location = locator.locateOnCurrentThread();

        if (location == null)
        {
            // Let's fallback and get the best last known location.
            location = dataProvider.getCurrentLocation();
        }

        if (location != null)
        {
            dataProvider.saveLastGeofenceRefreshLocation(location);
        }

        return location;
    }

    /**
     * Dispatches the local broadcasts registered in injectDependencies and ignores a null intent
     * or an empty action. Errors and transitions are forwarded to the manager, added and removed
     * events are only logged, and unknown actions produce a warning.
     */
    void handleIntent(Intent intent)
    {
        if (intent != null)
        {
            String action = intent.getAction();

            if (!SdkUtils.isNullOrEmpty(action))
            {
                if (GeofenceUtils.ACTION_GEOFENCE_ERROR.equals(action))
                {
                    // A missing status code reads as 0 and is passed to the manager unchanged.
                    int statusCode = intent.getIntExtra(GeofenceUtils.EXTRA_GEOFENCE_STATUS_CODE, 0);
                    String statusMessage = intent.getStringExtra(GeofenceUtils.EXTRA_GEOFENCE_STATUS);

                    WelsavelSdk.getLogger().e("DefaultGeofencesController", "Geofence transition error: code %s, message %s.",
                            statusCode, statusMessage);

                    manager.notifyTransitionError(statusCode, statusMessage);
                }
                else if (SdkUtils.equals(action, GeofenceUtils.ACTION_GEOFENCES_ADDED) ||
                        SdkUtils.equals(action, GeofenceUtils.ACTION_GEOFENCES_REMOVED))
                {
                    String status = intent.getStringExtra(GeofenceUtils.EXTRA_GEOFENCE_STATUS);

                    if (SdkUtils.equals(action, GeofenceUtils.ACTION_GEOFENCES_ADDED))
                    {
                        WelsavelSdk.getLogger().d("DefaultGeofencesController", "Geofences Added Event. Action: %s, Status: %s.", action, status);
                    }
                    else
                    {
                        WelsavelSdk.getLogger().d("DefaultGeofencesController", "Geofences Removed Event. Action: %s, Status: %s.", action, status);
                    }
                }
                else if (GeofenceUtils.ACTION_GEOFENCE_TRANSITION.equals(action))
                {
                    int transitionType = intent.getIntExtra(GeofenceUtils.EXTRA_TRANSITION_TYPE, 0);
                    Location location = intent.getParcelableExtra(GeofenceUtils.EXTRA_TRIGGERING_LOCATION);
                    String messageBody = intent.getStringExtra(GeofenceUtils.EXTRA_TRANSITION_TYPE_MESSAGE);
                    ArrayList<String> triggeringGeofenceIds = intent.getStringArrayListExtra(GeofenceUtils.EXTRA_GEOFENCE_IDS);

                    WelsavelSdk.getLogger().d("DefaultGeofencesController", "Geofence transition event: " +
                            "Location: %s, transition event type (%s), transition event message (%s), Geofence ID's: %s.",
                            location, transitionType, messageBody, triggeringGeofenceIds);

                    manager.notifyTransitionEvent(transitionType, location, messageBody, triggeringGeofenceIds);
                }
                else
                {
                    WelsavelSdk.getLogger().w("DefaultGeofencesController", "Invalid action " + action + " received.");
                }
            }
        }
    }

    /**
     * The loop stores each fence and builds the arithmetic mean of their distances by adding
     * distance/count per item. For example, distances 300, 600 and 900 add 100, 200 and 300,
     * giving 600. An empty list never enters the loop, so it never divides; it leaves 0 and gets
     * the 1000 fallback, as does a list whose distances sum to 0.
     */
    void storeGeofences(List<SimpleGeofence> results)
    {
        double totalDistance = 0;

        int resultsCount = results.size();

        for (SimpleGeofence geofence : results)
        {
            dataProvider.addGeofenceEntry(geofence);

            totalDistance = totalDistance + (geofence.getDistance() / (double) resultsCount);
        }

        if (totalDistance == 0)
        {
            totalDistance = 1000; // fallback distance when none was computed
        }

        dataProvider.setGeofenceMedianDistance(totalDistance);

        WelsavelSdk.getLogger().d("DefaultGeofencesController", "Geofence medianDistance: " + totalDistance);

        try
        {
            // Registration is attempted only when fences exist and the manager reports connected
            // services. An UnsupportedOperationException from this path is logged and swallowed,
            // so the results below are still persisted.
            if (dataProvider.getCurrentGeofences().size() > 0 && manager.servicesConnected())
            {
                requestType = GeofenceUtils.REQUEST_TYPE.ADD;
                executeRequest();
            }
        }
        catch (UnsupportedOperationException e)
        {
            WelsavelSdk.getLogger().d("DefaultGeofencesController", "processGeofenceResults - adding geofence", e);
        }

        // Persisted even when registration was skipped or failed.
        dataProvider.persistGeofences(results);
    }

    /**
     * Relies on the caller having filled requestIds. If services are not connected, nothing is
     * sent. Any exception from executeRequest is logged together with the ids and then swallowed.
     */
    void removeGeofencesById()
    {
        requestType = GeofenceUtils.REQUEST_TYPE.REMOVE;
        removeType = GeofenceUtils.REMOVE_TYPE.LIST;

        // Try to make a removal request if a client is already connected
        if (manager.servicesConnected())
        {
            try
            {
                executeRequest();
            }
            catch (Exception e)
            {
                WelsavelSdk.getLogger().d("DefaultGeofencesController", "Caught while attempting to remove geofences ["
                        + requestIds.toString() + "]: " + e.getMessage(), e);
            }
        }
    }

    @Override
    public void clearCurrentGeofences()
    {
        // Cleared first so that ids from an earlier call are not sent again.
        requestIds.clear();
        List<Geofence> currentGeofences = dataProvider.getCurrentGeofences();

        if (!currentGeofences.isEmpty())
        {
            for (Geofence geofence : currentGeofences)
            {
                requestIds.add(geofence.getRequestId());
            }

            WelsavelSdk.getLogger().d("DefaultGeofencesController", "Attempting to remove geofences [" + requestIds.toString()
                    + "] from user's device...");

            // Local data is cleared and the distance reset to the same 1000 default that
            // storeGeofences uses, whether or not the removal was actually sent, since
            // removeGeofencesById sends only when services are connected and swallows its
            // exceptions.
            removeGeofencesById();
            dataProvider.clearGeofences();
            dataProvider.setGeofenceMedianDistance(1000.0);
            // Also empties the list object returned by the provider.
            currentGeofences.clear();
        }
        else
        {
            WelsavelSdk.getLogger().d("DefaultGeofencesController", "There are no Geofences to remove at the moment.");
        }
    }

    @Override
    public void clearCurrentGeofencesByIntent()
    {
        // Removes fences through the adder's pending intent rather than by id, so requestIds is
        // not needed. Unlike clearCurrentGeofences, local data is cleared only when services are
        // connected.
        requestType = GeofenceUtils.REQUEST_TYPE.REMOVE;
        removeType = GeofenceUtils.REMOVE_TYPE.INTENT;

        // Try to make a removal request if a client is already connected
        if (manager.servicesConnected())
        {
            try
            {
                executeRequest();
            }
            catch (Exception e)
            {
                WelsavelSdk.getLogger().e("DefaultGeofencesController", "Caught while attempting to remove geofences by intent: " + e.getMessage(), e);
            }

            dataProvider.clearGeofences();
            dataProvider.setGeofenceMedianDistance(1000.0);
        }
    }

    @Override
    public BaseGeofenceRequest<?> getFetchGeofencesRequest(WelsavelSdk sdk)
    {
        // The request is seeded with the provider's current latitude and longitude.
        FetchGeofencesRequest request = new FetchGeofencesRequest(sdk);

        double latitude = dataProvider.getCurrentLatitude();
        double longitude = dataProvider.getCurrentLongitude();

        request.setLatLong(latitude, longitude);

        return request;
    }

    @Override
    public void injectDependencies(GeofenceManager manager)
    {
        // Every other method depends on these fields. The context is taken from the manager before
        // the handler, remover, adder and locator are built from it. The receiver is registered
        // last, after every field that handleIntent uses has been set.
        requestIds = new ArrayList<>();
        this.manager = manager;
        config = manager.getGeofencesConfig();
        context = manager.getContext();
        handler = new Handler(context.getMainLooper());
        dataProvider = manager.getGeofenceDataProvider();

        apiAvailability = GoogleApiAvailability.getInstance();
        geofenceRemover = new GeofenceRemover(context);
        geofenceAdder = new GeofenceRegisterer(context);
        locator = new OneShotFusedLocator(context);
        receiver = new ControllerReceiver(this);

        IntentFilter intentFilter = new IntentFilter();

        intentFilter.addAction(GeofenceUtils.ACTION_GEOFENCES_ADDED);
        intentFilter.addAction(GeofenceUtils.ACTION_GEOFENCES_REMOVED);
        intentFilter.addAction(GeofenceUtils.ACTION_GEOFENCE_ERROR);
        intentFilter.addAction(GeofenceUtils.ACTION_GEOFENCE_TRANSITION);
        intentFilter.addCategory(GeofenceUtils.CATEGORY_LOCATION_SERVICES);

        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, intentFilter);
    }

    @Override
    public boolean isGeofenceDataStale()
    {
        // A missing last-fetch time (-1) or a non-positive period counts as stale. Otherwise the
        // data stays fresh up to and including lastrun + refreshPeriod. For example, with lastrun
        // 1,000, a period of 600,000 and now 500,000, nextrun is 601,000 and the result is false;
        // at now 601,001 it is true.
        long refreshPeriod = dataProvider.getGeofenceRefreshPeriodInMillis();
        long lastrun = dataProvider.getLastGeofenceFetchTimeMillis();
        boolean refreshPeriodHasExpired = true;

        // Before we attempt to refresh the Geofence data, we need to first check if we have enough data
        // to perform our calculations.

        if (lastrun == -1 || refreshPeriod <= 0)
        {
            // We've never refreshed the data.
            return true;
        }

        // Let's start calculating our geofence data refresh.
        long now = System.currentTimeMillis();
        long nextrun = lastrun + refreshPeriod;

        WelsavelSdk.getLogger().d("DefaultGeofencesController", String.format("Geofence Data Refresh Times: \nMost Recent Geofence Data Refresh Time: %s.\n" +
                "Current Time: %s.\nNext Geofence Data Refresh Time: %s", GeofenceUtils.getFormattedDateForTimestamp(lastrun),
                GeofenceUtils.getFormattedDateForTimestamp(now), GeofenceUtils.getFormattedDateForTimestamp(nextrun)));

        if (now <= nextrun)
        {
            // Refresh period has not expired yet.
            refreshPeriodHasExpired = false;
        }

        return refreshPeriodHasExpired;
    }

    @Override
    public boolean mustRefetchGeofences()
    {
        Location lastGeofenceRefreshLocation = dataProvider.getLastGeofenceRefreshLocation();
        Location currentLocation = dataProvider.getCurrentLocation();
        // Uses the smaller of the configured threshold and the stored median distance, so a
        // smaller median lowers the bar. For example, a 500 m threshold and a 1000 m median give
        // 500 m, and a 600 m move returns true.
        double minDistanceForFetch = Math.min(dataProvider.getFetchDistanceThreshold(), dataProvider.getGeofenceMedianDistance());

        // Without a previous refresh location a fetch is forced. A missing current location while
        // a previous one exists falls through to false.
        if (lastGeofenceRefreshLocation == null || currentLocation == null)
        {
            if (lastGeofenceRefreshLocation == null)
            {
                WelsavelSdk.getLogger().d("DefaultGeofencesController", "We don't have a previous Geofence Location. Fetch Geofence data.");
                return true;
            }
        }
        else
        {
            float distance = lastGeofenceRefreshLocation.distanceTo(currentLocation);

            if (distance > minDistanceForFetch)
            {
                WelsavelSdk.getLogger().d("DefaultGeofencesController", "Moved far enough from our previous Geofence position. Fetch Geofence data.");
                return true;
            }
        }

        WelsavelSdk.getLogger().d("DefaultGeofencesController", "We did not move far enough to fetch Geofence data.");
        return false;
    }

    @Override
    public void onHandleResultCode(int requestCode, int resultCode)
    {
        // Only request code 1024 together with RESULT_OK retries, re-running executeRequest with
        // the request and remove types that were last set. Every other combination is ignored.
        switch (requestCode)
        {
            case 1024:
                switch (resultCode)
                {
                    // If Google Play services resolved the problem
                    case Activity.RESULT_OK:
                        executeRequest();
                        break;
                }
                break;
        }
    }

    /**
     * Clears the old fences, then must run off the UI thread because resolveLocation throws there.
     * Items are measured from the resolved location, invalid ones are dropped, and the rest are
     * sorted by SimpleGeofence's natural ordering and cut to the configured maximum before
     * storing. The fetch time and the next alarm are set even for a null or empty response, so an
     * empty result still counts as a completed fetch.
     */
    @Override
    public void processGeofenceResults(FetchGeofencesResponse results)
    {
        // Clear the previously registered Geofences before processing the new ones.

        clearCurrentGeofences();

        // The OneShotFusedLocator's stale time is based on the Geofence refresh period.

        long locatorWaitTimeInMillis = TimeUnit.SECONDS.toMillis(dataProvider.getGeofenceRefreshPeriodInSeconds());

        // The locator's stale time follows the refresh period; for example, a 3,600-second period
        // becomes 3,600,000 ms.
        locator.setStaleTimeInMillis(locatorWaitTimeInMillis);

        Location currentLocation = resolveLocation();

        ArrayList<GeofenceItem> geofenceItems = results != null ? results.getGeofences() : null;

        if (geofenceItems != null && !geofenceItems.isEmpty())
        {
            List<SimpleGeofence> simpleGeofenceList = new ArrayList<>();

            for (GeofenceItem geofenceItem : geofenceItems)
            {
                // If no location was resolved, currentLocation is null here and is passed to each
                // item as is.
                geofenceItem.calculateDistanceFromLocation(currentLocation);

                WelsavelSdk.getLogger().d("DefaultGeofencesController", "------> GeofenceJsonPacket\n" + geofenceItem);

                SimpleGeofence simpleGeofence = new SimpleGeofence(geofenceItem);

                if (simpleGeofence.isValid())
                {
                    simpleGeofenceList.add(simpleGeofence);
                }
            }

            Collections.sort(simpleGeofenceList);

            // Counting from 1, every element after the first maxRegisteredGeofences is removed
            // through the iterator, which keeps the list safe to modify while iterating. With a
            // maximum of 20 and 25 valid fences, items 21 to 25 are dropped; a maximum of 0 or
            // less empties the list.
            int currentGeofencesCount = 0;
            Iterator<SimpleGeofence> it = simpleGeofenceList.iterator();
            int maxRegisteredGeofences = config.getMaxRegisteredGeofences();

            // Drop every Geofence beyond the maximum allowed count.
            while (it.hasNext())
            {
                ++currentGeofencesCount;

                SimpleGeofence simpleGeofence = it.next();

                if (currentGeofencesCount > maxRegisteredGeofences)
                {
                    WelsavelSdk.getLogger().d("DefaultGeofencesController", "Removing Geofence %s since " +
                            "it exceeds our Maximum Geofences value", simpleGeofence);

                    it.remove();
                }
            }

            storeGeofences(simpleGeofenceList);
        }
        else
        {
            WelsavelSdk.getLogger().d("DefaultGeofencesController", "Looks like we don't have Geofences to process.");
        }

        dataProvider.saveLastGeofenceFetchTimeMillis(System.currentTimeMillis());
        GeofenceScheduler.setFetchGeofencesAlarm(context);
    }

    @Override
    public void tryToSaveBetterLocation(Location newLocation)
    {
        Location currentBestLocation = dataProvider.getCurrentLocation();

        WelsavelSdk.getLogger().d("DefaultGeofencesController", "Best last known location: " +
                (currentBestLocation != null ? currentBestLocation.toString() : "N/A"));

        // Keeps whichever of the new and stored locations GeofenceUtils.isBetterLocation prefers,
        // using the provider's accuracy and refresh period. The winner is always written back, so
        // a rejected new location simply rewrites the existing one.
        long refreshPeriod = dataProvider.getLocationRefreshPeriodInMillis();

        if (GeofenceUtils.isBetterLocation(newLocation, currentBestLocation,
                dataProvider.getLocationAccuracyInMeters(),
                refreshPeriod))
        {
            WelsavelSdk.getLogger().d("DefaultGeofencesController", "New Location (" +
                    (newLocation != null ? newLocation.toString() : "N/A") + ") is better than last known newLocation (" +
                    (currentBestLocation != null ? currentBestLocation.toString() : "N/A") + ")");

            currentBestLocation = newLocation;
        }

        dataProvider.saveCurrentLocation(currentBestLocation);
    }

    /**
     * Static nested class that holds the controller only through its explicit field and hands each
     * broadcast straight to handleIntent.
     */
    static class ControllerReceiver extends BroadcastReceiver
    {
        private final DefaultGeofencesController controller;

        public ControllerReceiver(DefaultGeofencesController controller)
        {
            this.controller = controller;
        }

        @Override
        public void onReceive(Context context, Intent intent)
        {
            controller.handleIntent(intent);
        }
    }
}
