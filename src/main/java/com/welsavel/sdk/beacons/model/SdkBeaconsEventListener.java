/*
 * Callback for two beacon events: a known device paired with its campaign, and a batch of sighted
 * beacons within a region.
 */
package com.welsavel.sdk.beacons.model;

import com.welsavel.sdk.beacons.requests.BeaconDevice;
import com.welsavel.sdk.beacons.requests.Campaign;

import java.util.Collection;

public interface SdkBeaconsEventListener {
	
	void receiveEvent(BeaconDevice beaconDevice, Campaign campaign);
	
	void receiveEvent(final Collection<SdkBeacon> beacons, final SdkBeaconRegion region);

}
