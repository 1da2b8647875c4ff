/*
 * Handles beacon events passed to the two receiveEvent overrides of the SDK base service, logging
 * what arrives and sending metrics. A region event sends one "Beacons"/"Traffic" event for each
 * non-null identifier of each non-null beacon. A device and campaign event sends one
 * "Beacons"/"CAMPAIGN" event when a campaign is present.
 */
package com.welsavel.truereligion.beacons;

import android.util.Log;

import com.welsavel.sdk.beacons.SdkBeaconsEventBaseIntentService;
import com.welsavel.sdk.beacons.model.SdkBeacon;
import com.welsavel.sdk.beacons.model.SdkBeaconIdentifier;
import com.welsavel.sdk.beacons.model.SdkBeaconRegion;
import com.welsavel.sdk.beacons.requests.BeaconDevice;
import com.welsavel.sdk.beacons.requests.Campaign;
import com.welsavel.truereligion.utils.metrics.Metrics;

import java.util.Collection;
import java.util.List;

public class AppBeaconsEventIntentService extends SdkBeaconsEventBaseIntentService {

	@Override
	protected void receiveEvent(Collection<SdkBeacon> beaconCollection,
			SdkBeaconRegion beaconRegion) {
		Log.e("","srvc.receiveEvent - Collections");
		// Work goes on only when both arguments are non-null; otherwise the else branch logs which
		// argument was missing, and both may be logged.
		if(beaconCollection != null & beaconRegion != null){
			Log.e("",String.format("Collections - Size: %d", beaconCollection.size()));
			for(SdkBeacon beacon: beaconCollection){
				if(beacon != null){
					// Beacons with a null identifier list are skipped without a log line.
					List<SdkBeaconIdentifier> trackingDevices = beacon.getSdkBeaconIdentifiers();
					if(trackingDevices != null){
						StringBuilder sb = new StringBuilder("");

						for(SdkBeaconIdentifier deviceId : trackingDevices){
							if(deviceId != null){
								// Example: a beacon with three non-null identifiers gives one log
								// line holding three hex values and three metrics events, each
								// carrying that identifier's UUID string and the region's unique
								// id.
								sb.append(deviceId.toHexString()).append(" ");
								//Sending device discovery metrics event.
								Metrics.trackSection(
										"Beacons",
										"Traffic",
										deviceId.toUuidString(),
										beaconRegion.getUniqueId());
							}
						}
						Log.e("",String.format("Beacon: %s", sb.toString()));
					}
				}
			}
		} else {
			if(beaconCollection == null){
				Log.e("","srvc.receiveEvent - Empty Collections");
			}
			if(beaconRegion == null){
				Log.e("","srvc.receiveEvent - Empty region");
			}
		}
	}

	@Override
	protected void receiveEvent(BeaconDevice beaconDevice, Campaign campaign) {
			Log.e("","srvc.receiveEvent - BeaconDevice");
			if (beaconDevice != null){
				// Major, minor and store ids are logged only for a non-null device; the campaign
				// branch below runs whether or not a device came in.
				Log.e("", String.format("rcv Beacon Maj: %d Minor: %d Store: %d", beaconDevice.getMajorID(), beaconDevice.getMinorID(), beaconDevice.getStoreID()));
			} else {
				Log.e("", String.format("No device"));
			}

			// The metrics call reads beaconDevice, so a campaign arriving without a device sends
			// no position values.
			if (campaign != null){
				Log.e("", String.format("Campaign type: %s val: %s", campaign.getScriptType(), campaign.getScriptValue()));

				//Send campaign metrics event.
				Metrics.trackSection(
						"Beacons",
						"CAMPAIGN",
						beaconDevice != null ? String.valueOf(beaconDevice.getPositionID()) : null,
						beaconDevice != null ? beaconDevice.getPosition() : null,
						campaign.getTitle()
				);
			} else {
				Log.e("", String.format("No Campaign"));
			}
	}
}
