/*
 * Read-only, Parcelable view of one sighted Bluetooth beacon: tx power and RSSI, device name and
 * address, identifiers by index or as the first three, extra data fields, service UUID,
 * manufacturer, type code and estimated distance.
 */
package com.welsavel.sdk.beacons.model;

import android.os.Parcelable;

import java.util.List;

public interface SdkBeacon extends Parcelable {
	
	 int getTxPower();
	 
     int getRssi();
     
     String getBluetoothName();

     String getBluetoothAddress();
     
     SdkBeaconIdentifier getSdkBeaconIdentifier(int identifierId);
     
     SdkBeaconIdentifier getSdkBeaconId1();

     SdkBeaconIdentifier getSdkBeaconId2();

     SdkBeaconIdentifier getSdkBeaconId3();
     
     List<SdkBeaconIdentifier> getSdkBeaconIdentifiers();

     List<Long> getDataFields();

     int getServiceUuid();
     
     int getManufacturer();

     int getBeaconTypeCode();
     
     double getDistance();

}
