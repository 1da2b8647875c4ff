/*
 * Holds the geofence manager's state. It keeps an in-memory list of Play services Geofence objects
 * and cached copies of the current location, the last refresh location and the last fetch time.
 * Settings are read through GeofencePrefsAdapter and geofence records through SimpleGeofenceStore.
 * injectDependencies must run before any other method that touches prefsAdapter or
 * geofenceStorage, because both stay null until it builds them from the manager's context and
 * config. Each save method updates its field and the preferences together, so later reads and a
 * later restore agree; configuration getters pass straight through to the adapter.
 */
package com.welsavel.sdk.geofences;

import android.content.Context;
import android.location.Location;

import com.google.android.gms.location.Geofence;
import com.welsavel.sdk.WelsavelSdk;
import com.welsavel.sdk.geofences.model.SdkGeofenceDataProvider;

import java.util.ArrayList;
import java.util.List;

// Implementation of DataProvider interface.


/**
 * Implementation of <code>SdkGeofenceDataProvider</code> interface.
 */
class GeofenceDataProviderImpl implements SdkGeofenceDataProvider
{
    /**
     * Returned as-is by getCurrentGeofences, so callers get the live list. Entries are added by
     * addGeofenceEntry and by the restore in injectDependencies; clearGeofence and clearGeofences
     * change storage only and leave this list as it is.
     */
    final List<Geofence> currentGeofences = new ArrayList<>();
    GeofencePrefsAdapter prefsAdapter;
    SimpleGeofenceStore geofenceStorage;
    Location currentLocation;
    Location lastRefreshLocation;
    /**
     * Restored in injectDependencies; holds -1 when no fetch time has been persisted, which is the
     * adapter's default.
     */
    long lastFetchTimeMillis;

    public GeofenceDataProviderImpl()
    {
    }

    @Override
    public void addGeofenceEntry(SimpleGeofence geofence)
    {
        // A null entry is ignored; any other entry is converted with toGeofence before it is
        // stored.
        if (geofence != null)
        {
            currentGeofences.add(geofence.toGeofence());
        }
    }

    @Override
    public void clearGeofence(String id)
    {
        geofenceStorage.removeGeofence(id);
    }

    @Override
    public void clearGeofences()
    {
        geofenceStorage.clearGeofences();
    }

    @Override
    public boolean didManagerRunOnce()
    {
        return prefsAdapter.didManagerRunOnce();
    }

    @Override
    public List<Geofence> getCurrentGeofences()
    {
        return currentGeofences;
    }

    @Override
    public double getCurrentLatitude()
    {
        // Read from preferences on each call; 0.0 when no current location has been saved.
        return prefsAdapter.getCurrentLatitude();
    }

    @Override
    public Location getCurrentLocation()
    {
        return currentLocation;
    }

    @Override
    public double getCurrentLongitude()
    {
        return prefsAdapter.getCurrentLongitude();
    }

    @Override
    public double getFetchDistanceThreshold()
    {
        return prefsAdapter.getFetchDistanceThreshold();
    }

    @Override
    public SimpleGeofence getGeofenceById(String id)
    {
        return geofenceStorage.loadGeofence(id);
    }

    @Override
    public double getGeofenceMedianDistance()
    {
        return prefsAdapter.getGeofenceMedianDistance();
    }

    @Override
    public long getGeofenceRefreshPeriodInMillis()
    {
        return prefsAdapter.getGeofenceRefreshPeriodInMillis();
    }

    @Override
    public long getGeofenceRefreshPeriodInSeconds()
    {
        return prefsAdapter.getGeofenceRefreshPeriodInSeconds();
    }

    @Override
    public long getLastGeofenceFetchTimeMillis()
    {
        return lastFetchTimeMillis;
    }

    @Override
    public Location getLastGeofenceRefreshLocation()
    {
        return lastRefreshLocation;
    }

    @Override
    public int getLocationAccuracyInMeters()
    {
        return prefsAdapter.getLocationAccuracyInMeters();
    }

    @Override
    public long getLocationFastRefreshPeriodInMillis()
    {
        return prefsAdapter.getLocationFastRefreshPeriodInMillis();
    }

    @Override
    public long getLocationRefreshPeriodInMillis()
    {
        return prefsAdapter.getLocationRefreshPeriodInMillis();
    }

    @Override
    public int getSmallestDisplacementInMeters()
    {
        return prefsAdapter.getSmallestDisplacementInMeters();
    }

    @Override
    public void injectDependencies(GeofenceManager geoMan)
    {
        Context context = geoMan.getContext();
        GeofencesConfig config = geoMan.getGeofencesConfig();
        // Building the adapter with a config writes that config to preferences. In the background
        // profile this also deletes the saved locations, fetch time and run-once flag, so the
        // restores below then yield null and -1.
        prefsAdapter = new GeofencePrefsAdapter(context, config);
        geofenceStorage = new SimpleGeofenceStore(context);
        // In the background profile, stored geofences are wiped before the restore, so only
        // geofences saved afterwards survive.
        if (config.isBackgroundEnabled())
        {
            geofenceStorage.clearGeofences();
        }

        // Restore the current list of Geofences from storage.
        List<Geofence> savedGeofences = geofenceStorage.restoreGeofences();
        // addAll appends, so calling injectDependencies a second time would add the restored
        // geofences to the list again.
        currentGeofences.addAll(savedGeofences);

        // Record that we have now run once successfully.
        prefsAdapter.markRunOnce();

        // Restore any other important state info.
        currentLocation = prefsAdapter.getCurrentLocation();
        // Null when no refresh location was saved or the background profile removed it.
        lastRefreshLocation = prefsAdapter.getLastGeofenceRefreshLocation();
        lastFetchTimeMillis = prefsAdapter.getLastGeofenceFetchTimeMillis();
    }

    @Override
    public void persistGeofence(String geofenceId, SimpleGeofence geofence)
    {
        geofenceStorage.saveGeofence(geofenceId, geofence);
    }

    @Override
    public void persistGeofences(List<SimpleGeofence> geofences)
    {
        geofenceStorage.saveGeofences(geofences);
    }

    @Override
    public void saveCurrentLocation(Location location)
    {
        // The field is set even for null, but the adapter skips null, so the stored location stays
        // and comes back on the next injectDependencies.
        currentLocation = location;
        prefsAdapter.saveCurrentLocation(location);
    }

    @Override
    public void saveLastGeofenceFetchTimeMillis(long timeMillis)
    {
        lastFetchTimeMillis = timeMillis;
        prefsAdapter.setLastGeofenceFetchTimeMillis(lastFetchTimeMillis);
        // Example: lastFetchTimeMillis 1,000,000 with the default 24 h period (86,400,000 ms)
        // gives a next fetch at 87,400,000.
        long nextFetchTimeMillis = prefsAdapter.getGeofenceRefreshPeriodInMillis() + lastFetchTimeMillis;
        WelsavelSdk.getLogger().d("DefaultSdkGeofenceDataProvider",
                String.format("Geofence Data successfully refreshed at: %s.\nNext Geofence Data Refresh Time: %s",
                        GeofenceUtils.getFormattedDateForTimestamp(lastFetchTimeMillis),
                        GeofenceUtils.getFormattedDateForTimestamp(nextFetchTimeMillis)));
    }

    @Override
    public void saveLastGeofenceRefreshLocation(Location location)
    {
        // As with saveCurrentLocation, a null clears only the field; the adapter keeps the
        // previously stored location.
        lastRefreshLocation = location;
        prefsAdapter.saveLastGeofenceRefreshLocation(location);
    }

    @Override
    public void setFetchDistanceThreshold(double newFetchDistThreshold)
    {
        prefsAdapter.setFetchDistanceThreshold(newFetchDistThreshold);
    }

    @Override
    public void setGeofenceMedianDistance(double geofenceMedianDistance)
    {
        prefsAdapter.setGeofenceMedianDistance(geofenceMedianDistance);
    }

}
