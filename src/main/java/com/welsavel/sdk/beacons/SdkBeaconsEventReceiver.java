/*
 * Relays each beacon broadcast to a service. The received intent is copied whole, action and
 * extras, retargeted at the class name the subclass supplies, and started as a service. The action
 * and extra-key constants are the contract both ends share: SdkBeaconsEventBaseIntentService
 * matches on the two actions and reads the four extras by these keys.
 */
package com.welsavel.sdk.beacons;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the beacon events the scanner broadcasts (with the app's
 * &lt;package&gt;.permission.BEACON_RESULT_RECEIVE permission) and hands each one to the app's
 * {@link SdkBeaconsEventBaseIntentService}, named by {@link #getBeaconEventServiceClassName}.
 */
public abstract class SdkBeaconsEventReceiver extends BroadcastReceiver {

    /** A beacon device came within its campaign's proximity: extras EXTRA_BEACON_DEVICE, EXTRA_CAMPAIGN. */
    public static final String ACTION_BEACON_EVENT = "com.welsavel.sdk.beacons.action.BEACON_EVENT";
    /** Beacons seen in the scanning region: extras EXTRA_BEACONS, EXTRA_REGION. */
    public static final String ACTION_REGION_EVENT = "com.welsavel.sdk.beacons.action.REGION_EVENT";

    /**
     * The first two keys go with ACTION_BEACON_EVENT and the last two with ACTION_REGION_EVENT.
     */
    public static final String EXTRA_BEACON_DEVICE = "extra_beacon_device";
    public static final String EXTRA_CAMPAIGN = "extra_campaign";
    public static final String EXTRA_BEACONS = "extra_beacons";
    public static final String EXTRA_REGION = "extra_region";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            // The copy keeps the action and extras the service dispatches on, and setClassName
            // makes it an explicit intent for a component in the context's own package.
            Intent service = new Intent(intent);
            service.setClassName(context, getBeaconEventServiceClassName(context));
            context.startService(service);
        }
    }

    /**
     * Must return the fully qualified name of a service class in this app's package, because
     * setClassName pairs it with the context's package name.
     */
    protected abstract String getBeaconEventServiceClassName(Context context);
}
