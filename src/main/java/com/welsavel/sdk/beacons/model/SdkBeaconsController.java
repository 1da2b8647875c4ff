/*
 * Contract for the piece that decides whether beacon scanning may start, supplies the request for
 * fetching beacon data, handles feature-state changes together with the fetched data, and takes
 * the SdkBeacons dependency.
 */
package com.welsavel.sdk.beacons.model;

import com.welsavel.sdk.beacons.SdkBeacons;
import com.welsavel.sdk.beacons.requests.FetchBeaconsRequest;
import com.welsavel.sdk.beacons.requests.FetchedBeacons;

public interface SdkBeaconsController {
	
	public boolean canStartScanningForBeacons();
	
	public FetchBeaconsRequest getFetchBeaconsRequest();
	
	public void onHandleFeatureState(final SdkBeacons.FeatureState state, final FetchedBeacons beaconData);

	public void injectSdkFeatureDependency(SdkBeacons sdkBeaconsDependency);
}
