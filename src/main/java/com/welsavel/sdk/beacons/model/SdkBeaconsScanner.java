/*
 * Controls beacon scanning: sets the region UUID to scan, starts, stops and reports whether
 * scanning.
 */
package com.welsavel.sdk.beacons.model;

public interface SdkBeaconsScanner {
	
	public void updateScanningRegion(final String uuid);

	public void startBeaconScanning();

	public void stopBeaconScanning();

	public boolean isCurrentlyScanning();
}
