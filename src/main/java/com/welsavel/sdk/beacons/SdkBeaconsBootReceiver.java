/*
 * Sets up the beacon fetch schedule again when the system reports a completed boot.
 */
package com.welsavel.sdk.beacons;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Sets the recurring beacon fetch alarm again after the device boots, since alarms do not survive
 * a reboot.
 */
public class SdkBeaconsBootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any other action, or a null intent, is ignored.
        if (intent != null && Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            FetchBeaconsScheduler.scheduleFetch(context);
        }
    }
}
