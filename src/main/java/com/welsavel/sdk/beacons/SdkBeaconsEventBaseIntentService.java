/*
 * Turns each beacon intent it is handed back into typed values and dispatches on the action. A
 * beacon-event intent yields a device and a campaign, and a region-event intent yields a beacon
 * list and a region. Each pair goes to the matching abstract receiveEvent overload that the
 * subclass implements. Intents with any other action are dropped without a call. IntentService
 * runs onHandleIntent on its single worker thread, so events are handled one at a time, in arrival
 * order.
 */
package com.welsavel.sdk.beacons;

import android.app.IntentService;
import android.content.Intent;

import com.welsavel.sdk.beacons.model.SdkBeacon;
import com.welsavel.sdk.beacons.model.SdkBeaconRegion;
import com.welsavel.sdk.beacons.requests.BeaconDevice;
import com.welsavel.sdk.beacons.requests.Campaign;

import java.util.ArrayList;
import java.util.Collection;

/**
 * The app's service for beacon events: {@link SdkBeaconsEventReceiver} forwards each event here,
 * and it calls the receiveEvent method for the event's action.
 */
public abstract class SdkBeaconsEventBaseIntentService extends IntentService {

    public SdkBeaconsEventBaseIntentService() {
        // The name labels the worker thread that IntentService creates for this service.
        super("SdkBeaconsEventBaseIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        // The extras hold the SDK's Parcelable model classes, and unparcelling them needs the
        // app's class loader, so it must be set before any getParcelableExtra call.
        intent.setExtrasClassLoader(getClassLoader());
        if (SdkBeaconsEventReceiver.ACTION_BEACON_EVENT.equals(intent.getAction())) {
            // A missing extra comes back from getParcelableExtra as null and reaches receiveEvent
            // as null.
            BeaconDevice device = intent.getParcelableExtra(SdkBeaconsEventReceiver.EXTRA_BEACON_DEVICE);
            Campaign campaign = intent.getParcelableExtra(SdkBeaconsEventReceiver.EXTRA_CAMPAIGN);
            receiveEvent(device, campaign);
        } else if (SdkBeaconsEventReceiver.ACTION_REGION_EVENT.equals(intent.getAction())) {
            ArrayList<SdkBeacon> beacons = intent.getParcelableArrayListExtra(SdkBeaconsEventReceiver.EXTRA_BEACONS);
            SdkBeaconRegion region = intent.getParcelableExtra(SdkBeaconsEventReceiver.EXTRA_REGION);
            receiveEvent(beacons, region);
        }
    }

    protected abstract void receiveEvent(Collection<SdkBeacon> beacons, SdkBeaconRegion region);

    protected abstract void receiveEvent(BeaconDevice beaconDevice, Campaign campaign);
}
