/*
 * Restores the geofence feature's scheduled work after boot, but only when location permission is
 * granted; without it nothing is set. Any action other than boot completed is ignored.
 */
package com.welsavel.sdk.geofences;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * After a reboot, alarms are gone: sets the geofence fetch alarm again and starts listening for
 * locations.
 */
public class GeofencesBootReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        if (intent != null && Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())
                && GeofenceUtils.hasLocationPermission(context))
        {
            // Only the fetch alarm is set here; the locator is started at once rather than through
            // its restart alarm.
            GeofenceScheduler.setFetchGeofencesAlarm(context);
            context.startService(new Intent(context, FusedLocationService.class));
        }
    }
}
