package com.welsavel.sdk.beacons;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.welsavel.sdk.WelsavelSdk;
import com.welsavel.sdk.utility.SdkUtils;

/**
 * BroadcastReceiver that waits for network connectivity to come back, then disables itself,
 * schedules the recurring beacon fetch and starts fetching beacons in the background.
 */
public class BeaconsNetStatReceiver extends BroadcastReceiver {

    /**
     * Enable {@code BeaconsNetStatReceiver} to receive notifications of network state changes.
     */
    static void enableReceiver(Context context) {
        // A null context is ignored, so callers can pass whatever they hold without checking.
        if (context != null) {
            ComponentName receiver = new ComponentName(context, BeaconsNetStatReceiver.class);
            PackageManager pm = context.getPackageManager();
            // DONT_KILL_APP keeps the running process alive while the component state changes.
            pm.setComponentEnabledSetting(receiver,
                    PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                    PackageManager.DONT_KILL_APP);
        }
    }

    /**
     * Return {@code BeaconsNetStatReceiver} to its default (manifest) enabled state.
     */
    static void disableReceiver(Context context) {
        if (context != null) {
            ComponentName receiver = new ComponentName(context, BeaconsNetStatReceiver.class);
            PackageManager pm = context.getPackageManager();
            // DEFAULT restores whatever the manifest declares instead of forcing DISABLED.
            pm.setComponentEnabledSetting(receiver,
                    PackageManager.COMPONENT_ENABLED_STATE_DEFAULT,
                    PackageManager.DONT_KILL_APP);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts received while still offline leave the receiver enabled, so it keeps waiting
        // for the next change.
        if (SdkUtils.isOnline(context)) {
            //Disable BeaconsNetStatReceiver right away now that we are connected again:
            disableReceiver(context);

            SdkBeacons beacons = SdkBeacons.tryGetInstance();
            boolean readyForBeaconScanning = BluetoothUtils.isBeaconScanningReady(beacons);

            // The receiver is already disabled at this point even when the module is absent or not
            // ready, so nothing fetches until something enables it again.
            if (beacons != null && readyForBeaconScanning) {
                //Let's handle Beacons right away
                FetchBeaconsScheduler.scheduleFetch(context);
                WelsavelSdk.getLogger().d("BeaconsNetStatReceiver",
                        "Disabling our Network Status receiver since we're connected again. Also, attempting to re-fetch beacons in the background.");
                beacons.startFetchService();
            }
        }
    }
}
