/*
 * Static helpers the geofence classes share: intent names, request and removal kinds, permission
 * checks through ContextCompat, timestamp formatting, and the rule for replacing a saved location.
 * Nothing here keeps state; every method works only on its arguments.
 */
package com.welsavel.sdk.geofences;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.support.v4.content.ContextCompat;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Action and extra names of the geofence feature's broadcasts, its request types, and the checks
 * its classes share.
 */
public final class GeofenceUtils
{
    public static final String ACTION_GEOFENCES_ADDED = "com.welsavel.sdk.geofences.action.GEOFENCES_ADDED";
    public static final String ACTION_GEOFENCES_REMOVED = "com.welsavel.sdk.geofences.action.GEOFENCES_REMOVED";
    public static final String ACTION_GEOFENCE_ERROR = "com.welsavel.sdk.geofences.action.GEOFENCE_ERROR";
    public static final String ACTION_GEOFENCE_TRANSITION = "com.welsavel.sdk.geofences.action.GEOFENCE_TRANSITION";
    public static final String ACTION_CONNECTION_ERROR = "com.welsavel.sdk.geofences.action.CONNECTION_ERROR";

    public static final String CATEGORY_LOCATION_SERVICES = "com.welsavel.sdk.geofences.category.LOCATION_SERVICES";

    public static final String EXTRA_GEOFENCE_STATUS = "com.welsavel.sdk.geofences.extra.GEOFENCE_STATUS";
    public static final String EXTRA_GEOFENCE_STATUS_CODE = "com.welsavel.sdk.geofences.extra.GEOFENCE_STATUS_CODE";
    public static final String EXTRA_TRANSITION_TYPE = "com.welsavel.sdk.geofences.extra.TRANSITION_TYPE";
    public static final String EXTRA_TRANSITION_TYPE_MESSAGE = "com.welsavel.sdk.geofences.extra.TRANSITION_TYPE_MESSAGE";
    public static final String EXTRA_TRIGGERING_LOCATION = "com.welsavel.sdk.geofences.extra.TRIGGERING_LOCATION";
    public static final String EXTRA_GEOFENCE_IDS = "com.welsavel.sdk.geofences.extra.GEOFENCE_IDS";
    public static final String EXTRA_CONNECTION_ERROR_CODE = "com.welsavel.sdk.geofences.extra.CONNECTION_ERROR_CODE";

    /** What the controller asks Location Services for. */
    public enum REQUEST_TYPE
    {
        ADD, REMOVE
    }

    /** How geofences are removed: all of the feature's PendingIntent, or a list of ids. */
    public enum REMOVE_TYPE
    {
        INTENT, LIST
    }

    /**
     * No instances; every member is static.
     */
    private GeofenceUtils()
    {
    }

    public static String getFormattedDateForTimestamp(long timestampMillis)
    {
        // Formats in the device's default time zone with a US locale, so the digits stay ASCII;
        // for example, 0 gives 1970-01-01 00:00:00 only on a device set to UTC.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(timestampMillis));
    }

    /** Fine or coarse location. */
    public static boolean hasLocationPermission(Context context)
    {
        // Either permission is enough; fine location is checked first.
        return hasFineLocationPermission(context) || isGranted(context, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    public static boolean hasFineLocationPermission(Context context)
    {
        return isGranted(context, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    private static boolean isGranted(Context context, String permission)
    {
        // A null context counts as not granted instead of failing.
        return context != null && ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Whether a new location should replace the current best one: any location beats none; one
     * more than periodMillis newer wins and one more than periodMillis older loses; otherwise a
     * more accurate one wins, a newer one that is no less accurate wins, and a newer one from the
     * same provider wins unless it is more than accuracyMeters less accurate.
     */
    public static boolean isBetterLocation(Location location, Location currentBestLocation, int accuracyMeters, long periodMillis)
    {
        if (location == null)
        {
            return false;
        }

        if (currentBestLocation == null)
        {
            return true;
        }

        // Positive when the new fix is the newer one; both times are Location.getTime
        // milliseconds.
        long timeDelta = location.getTime() - currentBestLocation.getTime();
        // For example, with periodMillis 120000, a fix 3 minutes newer wins at once, one 3 minutes
        // older loses at once, and one within 2 minutes either way goes on to the accuracy checks.
        boolean isSignificantlyNewer = timeDelta > periodMillis;
        boolean isSignificantlyOlder = timeDelta < -periodMillis;
        boolean isNewer = timeDelta > 0;

        if (isSignificantlyNewer)
        {
            return true;
        }
        else if (isSignificantlyOlder)
        {
            return false;
        }

        // Accuracy is a radius in meters, so a larger value is worse. The difference is truncated
        // to int, so 10.9 minus 10.2 gives 0 and counts as equally accurate.
        int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());
        boolean isLessAccurate = accuracyDelta > 0;
        boolean isMoreAccurate = accuracyDelta < 0;
        // For example, with accuracyMeters 200, a newer fix from the same provider that is 150 m
        // worse still wins, while one 250 m worse loses.
        boolean isSignificantlyLessAccurate = accuracyDelta > accuracyMeters;

        // Two null providers count as the same, but a null provider against a named one does not.
        boolean isFromSameProvider = location.getProvider() == null
                ? currentBestLocation.getProvider() == null
                : location.getProvider().equals(currentBestLocation.getProvider());

        if (isMoreAccurate)
        {
            return true;
        }
        else if (isNewer && !isLessAccurate)
        {
            return true;
        }

        // Reached only when the fix is neither more accurate nor newer and no less accurate, so an
        // older or equally old fix loses here.
        return isNewer && !isSignificantlyLessAccurate && isFromSameProvider;
    }
}
