/*
 * Stands in for the beacon data store when BLE is unsupported: every interface method logs one
 * debug message, then either drops its input or returns false, null or zero. Nothing is kept
 * between calls, so a value given to a setter or persist method is never seen by a later getter,
 * and the order of calls makes no difference.
 */
package com.welsavel.sdk.beacons;

import com.welsavel.sdk.WelsavelSdk;
import com.welsavel.sdk.beacons.model.SdkBeaconsDataStore;
import com.welsavel.sdk.beacons.requests.BeaconDevice;
import com.welsavel.sdk.beacons.requests.Campaign;
import com.welsavel.sdk.beacons.requests.FetchedBeacons;

import java.util.List;

/**
 * Implements the data store interface with no storage behind it: writes are dropped, and reads
 * report an empty or unset state.
 */
class NoOpBeaconsDataStore implements SdkBeaconsDataStore {

	private final WelsavelSdk sdk;

	public NoOpBeaconsDataStore(WelsavelSdk sdk) {
		super();
		this.sdk = sdk;
	}

	public void askUserToEnableBluetoothOnce() {
		WelsavelSdk.getLogger().d("SdkBeacons", "BLE not supported for this device and this data store.");
	}

	public boolean askedUserToEnableBluetooth() {
		WelsavelSdk.getLogger().d("SdkBeacons", "BLE not supported for this device and this data store.");
		// False on every call means the Bluetooth prompt always reads as not yet asked, since
		// askUserToEnableBluetoothOnce records nothing.
		return false;
	}

	/**
	 * There is nothing to clear, because no beacon data is ever held in memory or on disk here.
	 */
	public void clearBeaconData() {
		WelsavelSdk.getLogger().d("SdkBeacons", "BLE not supported for this device and this data store.");
	}

	public void clearBeaconPreferences() {
		WelsavelSdk.getLogger().d("SdkBeacons", "BLE not supported for this device and this data store.");
	}

	public void displayOptInDialogOnce() {
		WelsavelSdk.getLogger().d("SdkBeacons", "BLE not supported for this device and this data store.");
	}

	public boolean displayedOptInDialog() {
		WelsavelSdk.getLogger().d("SdkBeacons", "BLE not supported for this device and this data store.");
		// False here, with isFeatureEnabled and isUserOptedIn also false, means a check that ANDs
		// these flags, as DefaultBeaconsController.canStartScanningForBeacons does, comes out
		// false.
		return false;
	}

	public BeaconDevice getBeaconDeviceByMajorMinor(int majorID, int minorID) {
		WelsavelSdk.getLogger().d("SdkBeacons", "BLE not supported for this device and this data store.");
		// Null means no device matched, whatever major and minor IDs are given.
		return null;
	}

	public Campaign getCampaignById(int campaignID) {
		WelsavelSdk.getLogger().d("SdkBeacons", "BLE not supported for this device and this data store.");
		// Null means no campaign is indexed for any ID.
		return null;
	}

	public List<BeaconDevice> getDownloadedBeacons(long storeID) {
		WelsavelSdk.getLogger().d("SdkBeacons", "BLE not supported for this device and this data store.");
		// Null, not an empty list, is returned for every store ID.
		return null;
	}

	public FetchedBeacons getFetchedBeacons() {
		WelsavelSdk.getLogger().d("SdkBeacons", "BLE not supported for this device and this data store.");
		// Null means no fetched beacon response is held.
		return null;
	}

	public long getLastSuccessfulUpdateTime() {
		WelsavelSdk.getLogger().d("SdkBeacons", "BLE not supported for this device and this data store.");
		// 0L is returned as the time whenever no successful update has been recorded, which here
		// is every call.
		return 0L;
	}

	public long getLastUpdateTime() {
		WelsavelSdk.getLogger().d("SdkBeacons", "BLE not supported for this device and this data store.");
		// 0L is returned as the time whenever no update has been recorded, which here is every
		// call.
		return 0L;
	}

	public String getOptInMessage() {
		WelsavelSdk.getLogger().d("SdkBeacons", "BLE not supported for this device and this data store.");
		return null;
	}

	public String getOptInTitle() {
		WelsavelSdk.getLogger().d("SdkBeacons", "BLE not supported for this device and this data store.");
		return null;
	}

	public String getOptInUrl() {
		WelsavelSdk.getLogger().d("SdkBeacons", "BLE not supported for this device and this data store.");
		return null;
	}

	public String getRegionUuid() {
		WelsavelSdk.getLogger().d("SdkBeacons", "BLE not supported for this device and this data store.");
		// Null means no region UUID is saved, even after saveRegionUuid is called.
		return null;
	}

	/**
	 * The SdkBeacons reference is not stored, so injecting dependencies does not change any later
	 * result.
	 */
	public void injectSdkFeatureDependency(SdkBeacons sdkBeacons) {
		WelsavelSdk.getLogger().d("SdkBeacons", "BLE not supported for this device and this data store.");
	}

	public boolean isFeatureEnabled() {
		WelsavelSdk.getLogger().d("SdkBeacons", "BLE not supported for this device and this data store.");
		return false;
	}

	public boolean isUserOptedIn() {
		WelsavelSdk.getLogger().d("SdkBeacons", "BLE not supported for this device and this data store.");
		return false;
	}

	public FetchedBeacons loadPersistedBeacons() {
		WelsavelSdk.getLogger().d("SdkBeacons", "BLE not supported for this device and this data store.");
		return null;
	}

	/**
	 * Reports that the manager never ran; setManagerRanOnce below does not change this.
	 */
	public boolean managerRanOnce() {
		WelsavelSdk.getLogger().d("SdkBeacons", "BLE not supported for this device and this data store.");
		return false;
	}

	public void optInUser() {
		WelsavelSdk.getLogger().d("SdkBeacons", "BLE not supported for this device and this data store.");
	}

	public void optOutUser() {
		WelsavelSdk.getLogger().d("SdkBeacons", "BLE not supported for this device and this data store.");
	}

	/**
	 * The response is dropped, so loadPersistedBeacons and getFetchedBeacons still return null
	 * afterwards.
	 */
	public void persistBeacons(FetchedBeacons response) {
		WelsavelSdk.getLogger().d("SdkBeacons", "BLE not supported for this device and this data store.");
	}

	public void resetCampaignTimes() {
		WelsavelSdk.getLogger().d("SdkBeacons", "BLE not supported for this device and this data store.");
	}

	public void saveLastSuccessfulUpdateTime(long lastSuedUpdateTime) {
		WelsavelSdk.getLogger().d("SdkBeacons", "BLE not supported for this device and this data store.");
	}

	public void saveLastUpdateTime(long lastUpdated) {
		WelsavelSdk.getLogger().d("SdkBeacons", "BLE not supported for this device and this data store.");
	}

	public void saveRegionUuid(String uuid) {
		WelsavelSdk.getLogger().d("SdkBeacons", "BLE not supported for this device and this data store.");
	}

	public void setFeatureEnabled(boolean enabled) {
		WelsavelSdk.getLogger().d("SdkBeacons", "BLE not supported for this device and this data store.");
	}

	/**
	 * The flag is not recorded, so managerRanOnce stays false.
	 */
	public void setManagerRanOnce(boolean ranOnce) {
		WelsavelSdk.getLogger().d("SdkBeacons", "BLE not supported for this device and this data store.");
	}

	public void updateOptInConfig(FetchedBeacons.OptInData optInData) {
		WelsavelSdk.getLogger().d("SdkBeacons", "BLE not supported for this device and this data store.");
	}

	public void updatePersistedBeacons() {
		WelsavelSdk.getLogger().d("SdkBeacons", "BLE not supported for this device and this data store.");
	}
}
