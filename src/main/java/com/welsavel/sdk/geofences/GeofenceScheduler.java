/*
 * Sets and cancels two alarms whose broadcasts come back to this same receiver. The fetch alarm
 * leads to FetchGeofencesService.startFetch, and the restart alarm starts FusedLocationService.
 * Each alarm is identified by its action together with its own request code, so alarmIntent yields
 * a matching PendingIntent for the same pair: setting an alarm again replaces it, and cancelling
 * reaches the one that was set. Periods are read from GeofencePrefsAdapter in the feature's
 * storage, not from a live GeofenceManager, so the alarms work without a running SDK instance.
 */
package com.welsavel.sdk.geofences;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.welsavel.sdk.WelsavelSdk;

/**
 * The geofence feature's alarms: the recurring geofence fetch (every geofence refresh period) and
 * the restart of FusedLocationService (one location refresh period after it stops listening).
 */
public class GeofenceScheduler extends BroadcastReceiver
{
    private static final String TAG = "GeofenceScheduler";
    private static final String ACTION_FETCH_GEOFENCES = "com.welsavel.sdk.geofences.action.FETCH_GEOFENCES";
    private static final String ACTION_RESTART_LOCATOR = "com.welsavel.sdk.geofences.action.RESTART_LOCATOR";
    private static final int FETCH_REQUEST_CODE = 1200;
    private static final int RESTART_LOCATOR_REQUEST_CODE = 1201;

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent != null ? intent.getAction() : null;

        // An intent with no action, or with any other action, is ignored.
        if (ACTION_FETCH_GEOFENCES.equals(action))
        {
            WelsavelSdk.getLogger().d(TAG, "Fetch alarm: fetching geofences if the data is stale.");
            FetchGeofencesService.startFetch(context);
        }
        else if (ACTION_RESTART_LOCATOR.equals(action))
        {
            WelsavelSdk.getLogger().d(TAG, "Restart alarm: listening for locations again.");
            context.startService(new Intent(context, FusedLocationService.class));
        }
    }

    static void setFetchGeofencesAlarm(Context context)
    {
        long intervalMillis = prefs(context).getGeofenceRefreshPeriodInMillis();
        // Inexact, on ELAPSED_REALTIME: the system may batch the firing and does not wake the
        // device for it. The first firing comes one period after this call; for example, a 24 hour
        // refresh period fires first about 24 hours later.
        alarmManager(context).setInexactRepeating(AlarmManager.ELAPSED_REALTIME,
                SystemClock.elapsedRealtime() + intervalMillis, intervalMillis,
                alarmIntent(context, ACTION_FETCH_GEOFENCES, FETCH_REQUEST_CODE));
    }

    static void cancelFetchGeofencesAlarm(Context context)
    {
        cancel(context, ACTION_FETCH_GEOFENCES, FETCH_REQUEST_CODE);
    }

    static void scheduleRestartLocatorAlarm(Context context)
    {
        long delayMillis = prefs(context).getLocationRefreshPeriodInMillis();
        // A one-shot alarm; setting it again replaces the pending one, because the PendingIntent
        // matches.
        alarmManager(context).set(AlarmManager.ELAPSED_REALTIME,
                SystemClock.elapsedRealtime() + delayMillis,
                alarmIntent(context, ACTION_RESTART_LOCATOR, RESTART_LOCATOR_REQUEST_CODE));
    }

    static void cancelRestartLocatorAlarm(Context context)
    {
        cancel(context, ACTION_RESTART_LOCATOR, RESTART_LOCATOR_REQUEST_CODE);
    }

    private static void cancel(Context context, String action, int requestCode)
    {
        PendingIntent pendingIntent = alarmIntent(context, action, requestCode);
        alarmManager(context).cancel(pendingIntent);
        // Also cancels the PendingIntent itself, so a later getBroadcast builds a fresh one.
        pendingIntent.cancel();
    }

    private static PendingIntent alarmIntent(Context context, String action, int requestCode)
    {
        Intent intent = new Intent(context, GeofenceScheduler.class).setAction(action);
        // FLAG_UPDATE_CURRENT reuses a matching PendingIntent. Matching compares action, component
        // and request code, which keeps the two alarms apart.
        return PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private static GeofencePrefsAdapter prefs(Context context)
    {
        // A new adapter over createWelsavelContext on every call, so the stored periods are read
        // fresh each time.
        return new GeofencePrefsAdapter(GeofenceManager.createWelsavelContext(context));
    }

    private static AlarmManager alarmManager(Context context)
    {
        return (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }
}
