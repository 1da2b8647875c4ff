/*
 * One beacon identifier, readable as byte count, hex, UUID text or int.
 */
package com.welsavel.sdk.beacons.model;

public interface SdkBeaconIdentifier {
		
		int getByteCount();

	     String toHexString();

	     String toUuidString();
	     
	     int toInt();

}
