/*
 * Stores geofence settings and state in the shared-preferences file "geofenceDefaultPrefFile",
 * using the edit, saveSharedPrefs and getSharedPrefs helpers of SdkPrefsAdapterImpl. saveConfig
 * writes the configuration values when the adapter is built with a config. The getters read them
 * back, with fixed defaults when a key is absent. Locations are stored as JSON strings built by
 * locationToJsonObject and parsed by jsonStringToLocation2, where per-field has-flags decide which
 * optional values are restored. The current location is also kept as separate latitude and
 * longitude doubles. Each setter fills one editor and passes it to saveSharedPrefs.
 */
package com.welsavel.sdk.geofences;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.text.TextUtils;

import com.welsavel.sdk.WelsavelSdk;
import com.welsavel.sdk.persistence.SdkPrefsAdapterImpl;
import com.welsavel.sdk.utility.SdkUtils;

import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Class that saves and loads settings for the geofence feature.
 */
class GeofencePrefsAdapter
        extends SdkPrefsAdapterImpl
{
    /**
     * Default used when no refresh rate is stored: 24 h = 86,400 s.
     */
    public static final long defaultGeofenceRefreshSecs = TimeUnit.HOURS.toSeconds(24L);
    /**
     * Default long location refresh: 60 min = 3,600 s.
     */
    public static final long defaultLocationRefreshSecs = TimeUnit.MINUTES.toSeconds(60L);
    /**
     * Default fast location refresh: 2 min = 120 s.
     */
    public static final long defaultLocationFastRefreshSecs = TimeUnit.MINUTES.toSeconds(2);


    public GeofencePrefsAdapter(Context context)
    {
        super(context, "geofenceDefaultPrefFile");
    }

    public GeofencePrefsAdapter(Context context, GeofencesConfig config)
    {
        super(context, "geofenceDefaultPrefFile");
        // With a null config nothing is written, and the getters return stored values or their
        // defaults.
        if (config != null)
        {
            saveConfig(config);
        }
    }

    @SuppressLint("CommitPrefEdits")
    private void saveLocationToPrefs(Location location, String prefKey)
    {
        String result = locationToJsonString2(location);
        // Nothing is written when serialization returned null or the key is empty, so the
        // previously stored value is kept.
        if (!TextUtils.isEmpty(result) && !TextUtils.isEmpty(prefKey))
        {
            SharedPreferences.Editor editor = edit().putString(prefKey, result);
            saveSharedPrefs(editor);
        }
    }

    @SuppressLint("CommitPrefEdits")
    private void saveCurrentLocationCoords(Location location, @SuppressWarnings("SameParameterValue") String latIdentifier, @SuppressWarnings("SameParameterValue") String lonIdentifier)
    {
        double latitude = location.getLatitude();
        double longitude = location.getLongitude();
        WelsavelSdk.getLogger().d("GeofencePrefsAdapter",
                                   "current latitude: " + latitude +
                                       "  longitude: " + longitude);
        // The JSON and both coordinate doubles go into one editor, so they are committed together.
        // Callers must pass a non-null location; saveCurrentLocation checks this.
        SharedPreferences.Editor editor = edit().putString("PREF_CURRENT_LOC", locationToJsonString2(location));
        SdkUtils.putDouble(editor, latIdentifier, latitude);
        SdkUtils.putDouble(editor, lonIdentifier, longitude);
        saveSharedPrefs(editor);
    }

    private Location loadLocation(String prefKey)
    {
        Location result = null;
        if (!TextUtils.isEmpty(prefKey))
        {
            // A missing key yields "", which skips parsing and returns null.
            String locJSON = getSharedPrefs().getString(prefKey, "");

            if (!TextUtils.isEmpty(locJSON))
            {
                result = jsonStringToLocation2(locJSON);
            }
        }

        return result;
    }

    protected Location jsonStringToLocation2(String locJSON)
    {
        Location result = null;
        // Every required key must be present: a missing key or a wrong type makes getString,
        // getLong or getBoolean throw JSONException, and the whole result becomes null. For
        // example, JSON without "hasSpeed" returns null even after the coordinates were read.
        JSONTokener tokener = new JSONTokener(locJSON);
        try
        {
            JSONObject locObj = new JSONObject(tokener);
            String provider = locObj.getString("provider");
            result = new Location(provider);
            result.setTime(locObj.getLong("timestamp"));
            result.setLongitude(locObj.getDouble("longitude"));
            result.setLatitude(locObj.getDouble("latitude"));
            // Optional values are applied only when their flag is true; setAltitude marks the
            // altitude as present on the restored Location.
            if (locObj.getBoolean("hasAltitude"))
            {
                result.hasAltitude();
                result.setAltitude(locObj.getDouble("altitude"));
            }

            if (locObj.getBoolean("hasAccuracy"))
            {
                result.hasAccuracy();
                // JSONObject gives the value back as a double, so it is narrowed to float for the
                // Location setter.
                result.setAccuracy((float)locObj.getDouble("accuracy"));
            }

            if (locObj.getBoolean("hasBearing"))
            {
                result.hasBearing();
                result.setBearing((float)locObj.getDouble("bearing"));
            }

            if (locObj.getBoolean("hasSpeed"))
            {
                result.hasSpeed();
                result.setSpeed((float)locObj.getDouble("speed"));
            }
        }
        catch (JSONException e)
        {
            WelsavelSdk.getLogger().w("GeofencePrefsAdapter", "jsonStringToLocation() caught: " + e.getMessage(), e);
            result = null;
        }

        return result;
    }


    void markRunOnce()
    {
        // Writes only when the flag is not yet set, so repeated calls cause no extra commit.
        if (!getSharedPrefs().getBoolean("geofenceManRunOnce", false))
        {
            SharedPreferences.Editor editor = edit().putBoolean("geofenceManRunOnce", true);
            saveSharedPrefs(editor);
        }
    }

    @SuppressLint("CommitPrefEdits")
    void setFetchDistanceThreshold(double newFetchDistThreshold)
    {
        SharedPreferences.Editor editor = edit();
        // SharedPreferences has no double putter, so the value goes through SdkUtils.putDouble.
        // getFetchDistanceThreshold reads it back with SdkUtils.getDouble under the same key.
        SdkUtils.putDouble(editor, "pref_fetch_distance_threshold", newFetchDistThreshold);
        saveSharedPrefs(editor);
    }

    @SuppressLint("CommitPrefEdits")
    public void setLastGeofenceFetchTimeMillis(long newFetchTimeMillis)
    {
        // Read back by getLastGeofenceFetchTimeMillis, which returns -1 when this key is absent.
        SharedPreferences.Editor editor = edit().putLong("pref_last_geofence_fetch_time_millis", newFetchTimeMillis);
        saveSharedPrefs(editor);
    }

    void saveCurrentLocation(Location location)
    {
        if (location != null)
        {
            saveCurrentLocationCoords(location, "PREF_CURRENT_LATITUDE", "PREF_CURRENT_LONGITUDE");
        }
    }

    @SuppressLint("CommitPrefEdits")
    void saveConfig(GeofencesConfig config)
    {
        if (config != null)
        {
            SharedPreferences.Editor editor = edit();
            // All config values are written in one editor and committed together by
            // saveSharedPrefs.
            editor.putLong("pref_geofence_refresh_rate_secs", config.getGeofenceRefreshRateInSecs())
                  .putLong("pref_location_refresh_rate_secs", config.getLocationRefreshRateInSecs())
                  .putLong("pref_location_fast_refresh_rate_secs", config.getLocationFastRefreshRateInSecs())
                  .putInt("pref_smallest_displacement_in_meters", config.getSmallestDisplacementInMeters())
                  .putInt("pref_max_reg_geofences", config.getMaxRegisteredGeofences())
                  .putInt("pref_location_accuracy_in_meters", config.getLocationAccuracyInMeters());
            // Stored through the double helper so getFetchDistanceThreshold can read it with
            // SdkUtils.getDouble.
            SdkUtils.putDouble(editor, "pref_fetch_distance_threshold", config.getFetchDistanceThreshold());

            // If this is now the Background configuration profile, then we need to make sure the following keys are removed:
            if (config.isBackgroundEnabled())
            {
                // After this removal, reads fall back to their defaults: didManagerRunOnce returns
                // false, the coordinates 0.0, the locations null, the fetch time -1 and the median
                // distance 1000.
                editor.remove("PREF_CURRENT_LATITUDE")
                      .remove("PREF_CURRENT_LONGITUDE")
                      .remove("PREF_CURRENT_LOC")
                      .remove("PREF_LAST_GEOFENCE_LOC")
                      .remove("pref_last_geofence_fetch_time_millis")
                      .remove("pref_geofence_distance")
                      .remove("geofenceManRunOnce")
                      .remove("pref_max_reg_geofences");
            }

            saveSharedPrefs(editor);
        }
    }

    @SuppressLint("CommitPrefEdits")
    void setGeofenceMedianDistance(double geofenceMedianDistance)
    {
        // SdkUtils.putDouble returns the editor it was given, which is then committed.
        SharedPreferences.Editor editor = SdkUtils.putDouble(edit(), "pref_geofence_distance", geofenceMedianDistance);
        saveSharedPrefs(editor);
    }

    void saveLastGeofenceRefreshLocation(Location location)
    {
        // A null location is ignored and the stored one is kept.
        if (location != null)
        {
            saveLocationToPrefs(location, "PREF_LAST_GEOFENCE_LOC");
        }
    }

    boolean didManagerRunOnce()
    {
        return getSharedPrefs().getBoolean("geofenceManRunOnce", false);
    }

    double getCurrentLatitude()
    {
        // 0.0 when no current location has been saved or the background profile removed it.
        return SdkUtils.getDouble(getSharedPrefs(), "PREF_CURRENT_LATITUDE", 0.0);
    }

    protected JSONObject locationToJsonObject(Location location) throws JSONException
    {
        // Every value is written whatever its has-flag says, so the JSON always carries the keys
        // jsonStringToLocation2 requires; the flags only decide what is restored.
        JSONObject object = new JSONObject();

        object.put("provider", location.getProvider());
        object.put("timestamp", location.getTime());
        object.put("latitude", location.getLatitude());
        object.put("longitude", location.getLongitude());
        object.put("altitude", location.getAltitude());
        object.put("hasAltitude", location.hasAltitude());
        object.put("accuracy", location.getAccuracy());
        object.put("hasAccuracy", location.hasAccuracy());
        object.put("bearing", location.getBearing());
        object.put("hasBearing", location.hasBearing());
        object.put("speed", location.getSpeed());
        object.put("hasSpeed", location.hasSpeed());


        return object;
    }


    double getCurrentLongitude()
    {
        return SdkUtils.getDouble(getSharedPrefs(), "PREF_CURRENT_LONGITUDE", 0.0);
    }

    protected String locationToJsonString2(Location location)
    {
        // Stays null when the location is null or building the JSON throws; callers treat null as
        // "do not write".
        String result = null;

        if (location != null)
        {
            try
            {
                JSONObject locJsonObj = locationToJsonObject(location);
                result = locJsonObj.toString();
            }
            catch (JSONException e)
            {
                WelsavelSdk.getLogger().w("GeofencePrefsAdapter", "locationToJsonString() caught: " + e.getMessage(), e);
            }
        }

        return result;
    }


    Location getCurrentLocation()
    {
        return loadLocation("PREF_CURRENT_LOC");
    }


    Location getLastGeofenceRefreshLocation()
    {
        return loadLocation("PREF_LAST_GEOFENCE_LOC");
    }

    public long getGeofenceRefreshPeriodInSeconds()
    {
        return getSharedPrefs().getLong("pref_geofence_refresh_rate_secs", defaultGeofenceRefreshSecs);
    }

    public long getGeofenceRefreshPeriodInMillis()
    {
        // Example: the default 86,400 s becomes 86,400,000 ms.
        return TimeUnit.SECONDS.toMillis(getGeofenceRefreshPeriodInSeconds());
    }

    // This is the long location refresh rate.
    public long getLocationRefreshPeriodInSeconds()
    {
        return getSharedPrefs().getLong("pref_location_refresh_rate_secs", defaultLocationRefreshSecs);
    }

    public long getLocationRefreshPeriodInMillis()
    {
        return TimeUnit.SECONDS.toMillis(getLocationRefreshPeriodInSeconds());
    }

    public long getLocationFastRefreshPeriodInMillis()
    {
        // Example: the default 120 s becomes 120,000 ms.
        return TimeUnit.SECONDS.toMillis(getLocationFastRefreshPeriodInSeconds());
    }

    public long getLocationFastRefreshPeriodInSeconds()
    {
        return getSharedPrefs().getLong("pref_location_fast_refresh_rate_secs", defaultLocationFastRefreshSecs);
    }

    public double getFetchDistanceThreshold()
    {
        // Defaults to 1000 when no threshold has been stored.
        return SdkUtils.getDouble(getSharedPrefs(), "pref_fetch_distance_threshold", 1000);
    }

    public double getGeofenceMedianDistance()
    {
        // Defaults to 1000 when unset or after the background profile removed the key.
        return SdkUtils.getDouble(getSharedPrefs(), "pref_geofence_distance", 1000);
    }

    public int getSmallestDisplacementInMeters()
    {
        // Defaults to 0 when no config supplied a value.
        return getSharedPrefs().getInt("pref_smallest_displacement_in_meters", 0);
    }

    public int getLocationAccuracyInMeters()
    {
        // Defaults to 150 when no config supplied a value.
        return getSharedPrefs().getInt("pref_location_accuracy_in_meters", 150);
    }

    public long getLastGeofenceFetchTimeMillis()
    {
        // -1 means no fetch time has been recorded, or the background profile removed it.
        return getSharedPrefs().getLong("pref_last_geofence_fetch_time_millis", -1);
    }

}
