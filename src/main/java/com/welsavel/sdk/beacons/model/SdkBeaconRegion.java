/*
 * Parcelable region with a unique id and identifiers, read by index or as the first three, that
 * tests whether a given beacon matches it.
 */
package com.welsavel.sdk.beacons.model;

import android.os.Parcelable;

public interface SdkBeaconRegion extends Parcelable {

	public String getUniqueId();

	public SdkBeaconIdentifier getSdkBeaconId1();

	public SdkBeaconIdentifier getSdkBeaconId2();

	public SdkBeaconIdentifier getSdkBeaconId3();
	
	public SdkBeaconIdentifier getSdkBeaconIdentifier(int identifierId);
	
	boolean matchesSdkBeacon(SdkBeacon sdkbeacon);
}
