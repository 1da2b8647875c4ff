/*
 * Persistence contract for the beacon feature's state. It keeps flags for feature enabled, user
 * opted in and manager ran once, one-time markers for the opt-in dialog and the Bluetooth request,
 * the scanning region UUID, and the last update and last successful update times as long values.
 * It also holds the fetched beacon data, with lookup of a device by major and minor id and of a
 * campaign by id, plus the opt-in title, message and URL updated from fetched opt-in data.
 * SdkBeacons is injected into it rather than built here.
 */
package com.welsavel.sdk.beacons.model;

import com.welsavel.sdk.beacons.SdkBeacons;
import com.welsavel.sdk.beacons.requests.BeaconDevice;
import com.welsavel.sdk.beacons.requests.Campaign;
import com.welsavel.sdk.beacons.requests.FetchedBeacons;

import java.util.List;

public interface SdkBeaconsDataStore {
	
	public boolean isFeatureEnabled();

	public void setFeatureEnabled(boolean enabled);
	
	public String getRegionUuid();
	
	public void saveRegionUuid(String uuid);
	
	public boolean isUserOptedIn();
	
	public boolean displayedOptInDialog() ;
	
	public boolean askedUserToEnableBluetooth();

	public void saveLastUpdateTime(long millis) ;

	public long getLastUpdateTime();

	public void saveLastSuccessfulUpdateTime(long millis) ;

	public long getLastSuccessfulUpdateTime() ;
	
	public boolean managerRanOnce();
	
	public void setManagerRanOnce(boolean ran);
	
	public void optInUser();

	public void optOutUser();
	
	public void displayOptInDialogOnce();
	
	public void clearBeaconPreferences();
	
	public void clearBeaconData();
	

	public void askUserToEnableBluetoothOnce();
	
	public void resetCampaignTimes();
	
	public FetchedBeacons getFetchedBeacons();
	
	public void persistBeacons(FetchedBeacons persisteBeaconData);
	
	public BeaconDevice getBeaconDeviceByMajorMinor(int majorId, int minorId);
	
	public Campaign getCampaignById(int campaignId);
	
	public String getOptInMessage();
	
	public String getOptInUrl();
	
	public String getOptInTitle();
	
	public void updateOptInConfig(FetchedBeacons.OptInData optInData);
	
	public void updatePersistedBeacons();
	
	public FetchedBeacons loadPersistedBeacons();
	
	public List<BeaconDevice> getDownloadedBeacons(long startTime);

	void injectSdkFeatureDependency(SdkBeacons beaconController);
	
	
}
