/*
 * Lets the geofence feature pick up again once connectivity returns. enableReceiver switches this
 * receiver component on, and every broadcast it then receives checks SdkUtils.isOnline. The first
 * one that finds the device online turns the component back off. Then, only if a GeofenceManager
 * instance exists, it sets the fetch alarm again and starts FetchGeofencesService.
 */
package com.welsavel.sdk.geofences;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.welsavel.sdk.WelsavelSdk;
import com.welsavel.sdk.utility.SdkUtils;

/**
 * Enabled while the geofence feature waits for the network: once the device is online again it
 * disables itself, sets the fetch alarm again and fetches the geofences.
 */
public class GeofencesNetStatReceiver extends BroadcastReceiver
{
    static void enableReceiver(Context context)
    {
        setEnabledState(context, PackageManager.COMPONENT_ENABLED_STATE_ENABLED);
    }

    static void disableReceiver(Context context)
    {
        // DEFAULT rather than DISABLED hands the state back to whatever the manifest declares for
        // this receiver.
        setEnabledState(context, PackageManager.COMPONENT_ENABLED_STATE_DEFAULT);
    }

    private static void setEnabledState(Context context, int state)
    {
        if (context != null)
        {
            context.getPackageManager().setComponentEnabledSetting(
                    new ComponentName(context, GeofencesNetStatReceiver.class), state, PackageManager.DONT_KILL_APP);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        if (SdkUtils.isOnline(context))
        {
            // Disabled first, so further connectivity broadcasts do not start a second fetch.
            disableReceiver(context);

            if (GeofenceManager.getInstance() != null)
            {
                WelsavelSdk.getLogger().d("GeofencesNetStatReceiver", "Connected again: fetching geofences.");
                GeofenceScheduler.setFetchGeofencesAlarm(context);
                FetchGeofencesService.startFetch(context);
            }
        }
    }
}
