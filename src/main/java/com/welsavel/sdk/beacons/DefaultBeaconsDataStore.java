package com.welsavel.sdk.beacons;

import android.util.SparseArray;

import com.welsavel.sdk.WelsavelSdk;
import com.welsavel.sdk.beacons.model.SdkBeaconsDataStore;
import com.welsavel.sdk.beacons.requests.BeaconDevice;
import com.welsavel.sdk.beacons.requests.Campaign;
import com.welsavel.sdk.beacons.requests.FetchedBeacons;
import com.welsavel.sdk.utility.SdkUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Default implementation of the {@link SdkBeaconsDataStore} interface.
 */
class DefaultBeaconsDataStore implements SdkBeaconsDataStore {

	BeaconPrefsAdapter prefs;
	BeaconDataPersistenceAdapter store;
	ExecutorService executor;
	/**
	 * Holds the current response. Both indexes below are rebuilt from it and are not kept in sync
	 * otherwise.
	 */
	final AtomicReference<FetchedBeacons> fetchedBeacons = new AtomicReference<>();
	final SparseArray<Campaign> campaignsById = new SparseArray<>();
	final HashMap<Long, List<BeaconDevice>> devicesByStoreId = new HashMap<>();

	@Override
	public void injectSdkFeatureDependency(SdkBeacons sdkBeacons) {

		if (sdkBeacons == null) {
			throw new IllegalArgumentException("You must pass a valid "
					+ "SdkBeacons instance in "
					+ "order to inject dependencies into this class.");
		}

		if (this.executor == null) {
			// The return value is ignored; the executor comes from the static WelsavelSdk
			// accessor.
			sdkBeacons.getSdk();
			this.executor = WelsavelSdk.getExecutorService();
		}

		if (this.store == null) {
			this.store = new BeaconDataPersistenceAdapter(sdkBeacons);
		}

		if (this.prefs == null) {
			this.prefs = new BeaconPrefsAdapter(sdkBeacons.getContext());
		}

	}

	/**
	 * Changes the Campaign objects in memory only; callers persist afterwards if the change should
	 * survive.
	 */
	public void resetCampaignTimes() {
		List<Campaign> campaigns = null;

		if (fetchedBeacons.get() != null) {
			campaigns = fetchedBeacons.get().getCampaigns();
		}
		if (campaigns != null && campaigns.size() != 0) {
			for (Campaign c : campaigns) {
				c.clearTimeOfLastReaction();
			}
		}
	}

	/**
	 * Returns the cached response when present, so a disk read happens only while memory is empty.
	 * A null read leaves the cache empty and is retried next time.
	 */
	public FetchedBeacons loadPersistedBeacons() {

		// Check if we already have some beacons in memory, otherwise,
		// read them from the persistent data store.
		if (fetchedBeacons.get() == null) {
			fetchedBeacons.set(store.readBeaconData());
		}

		return fetchedBeacons.get();
	}

	public void persistBeacons(FetchedBeacons response) {

		// This method calls:
		// 1. persistBeaconData() to keep any in-memory beacon data into persistent storage.
		// 2. indexCampaigns() to make Campaign lookups by campaign ID easier.
		// 3. indexBeaconDevices() to make Beacon Device lookups by store ID easier
		//    when there's many stores, each with their own beacon devices, that the
		//    user is near.
		fetchedBeacons.set(response);
		persistBeaconData();
		indexCampaigns();
		indexBeaconDevices();

	}

	public void updatePersistedBeacons() {

		// This method calls:
		// 1. persistBeaconData() to keep any in-memory beacon data into persistent storage.
		// 2. indexCampaigns() to make Campaign lookups by campaign ID easier.
		// 3. indexBeaconDevices() to make Beacon Device lookups by store ID easier
		//    when there's many stores, each with their own beacon devices, that the
		//    user is near.
		persistBeaconData();
		indexCampaigns();
		indexBeaconDevices();

	}

	public void askUserToEnableBluetoothOnce() {
		prefs.markAskEnableBt();
	}

	public boolean askedUserToEnableBluetooth() {
		return prefs.isAskEnableBt();
	}

	/**
	 * Writes the current in memory beacon data to
	 * the persistent store. This method may choose to
	 * persist the data from either the caller thread or
	 * from another background thread depending on the
	 * caller thread.
	 */
	void persistBeaconData() {

		// Check if we are being told to persist the
		// beacon data on the UI thread.
		if (SdkUtils.isOnUiThread()) {
			WelsavelSdk.getLogger().d("SdkBeacons",
					"Attempting to persist beacon data on the UI thread, " +
							"will persist it asynchronously.");

			if (executor != null) {
				executor.execute(new Runnable() {
					@Override
					public void run() {
						WelsavelSdk.getLogger().d("SdkBeacons", "Started persisting beacon data asynchronously....");
						// The reference is read when the task runs, not when it is queued, so a
						// later set() can change what gets written.
						store.writeBeaconData(fetchedBeacons.get());
						WelsavelSdk.getLogger().d("SdkBeacons", "Finished persisting beacon data asynchronously....");
					}
				});
			}
		} else {
			WelsavelSdk.getLogger().d("SdkBeacons", "Persisting beacon data directly on a non-UI thread.");
			store.writeBeaconData(fetchedBeacons.get());
		}
	}

	/**
	 * Goes through any in memory beacon campaigns and stores
	 * them into a {@link android.util.SparseArray} for faster retrieval via ID.
	 */
	void indexCampaigns() {

		campaignsById.clear();
		List<Campaign> campaigns = ((this.fetchedBeacons.get() == null) ? null : fetchedBeacons.get().getCampaigns());

		if (campaigns == null || campaigns.size() == 0) {
			return;
		}

		// Loop through the campaigns and index them
		// based on their campaign ID value.
		for (Campaign c : campaigns) {
			int key = c.getCampaignId();
			// Campaigns whose ID is zero or negative are left out, so getCampaignById returns null
			// for them.
			if (key > 0) {
				campaignsById.put(key, c);
			}
		}
	}

	/**
	 * Goes through any in memory beacon devices and stores
	 * them into a {@link java.util.HashMap} for faster retrieval via store ID.
	 */
	void indexBeaconDevices() {

		devicesByStoreId.clear();
		List<BeaconDevice> devices = ((this.fetchedBeacons.get() == null) ? null : fetchedBeacons.get().getBeaconDevices());

		if (devices == null || devices.size() == 0) {
			return;
		}

		// Loop through the beacon devices and index them
		// based on their store ID value.
		for (BeaconDevice b : devices) {
			// Devices sharing a store ID are grouped into one list, kept in the order they arrive.
			long key = b.getStoreID();
			List<BeaconDevice> temp = devicesByStoreId.get(key);

			if (temp == null) {
				temp = new ArrayList<>();
			}

			temp.add(b);
			devicesByStoreId.put(key, temp);

		}
	}

	@Override
	public void clearBeaconData() {

		// Remove any stored data from BOTH memory and
		// from the file system (persisted data).
		if (this.fetchedBeacons.get() != null) {
			WelsavelSdk.getLogger().d("SdkBeacons", "Clearing cached beacons response...");
			fetchedBeacons.set(null);
			WelsavelSdk.getLogger().d("SdkBeacons", "Cleared cached beacons response.");
		}
		campaignsById.clear();
		devicesByStoreId.clear();
		// Memory is cleared right away, while the disk may be cleared later if this runs on the UI
		// thread.
		clearBeaconCache();
	}

	/**
	 * Clears the persisted cache of any beacon data. It is used
	 * when fetching data fails and the data is considered stale.
	 */
	void clearBeaconCache() {

		// Clearing beacon data may happen from the UI thread or from a
		// non-UI thread. If it happens from the UI thread, we need to clear the
		// persisted data in the background. If it doesn't happen from the UI thread,
		// we need to clear it on the thread on which it was called.
		if (SdkUtils.isOnUiThread()) {
			WelsavelSdk.getLogger().d("SdkBeacons",
					"Attempting to clear beacon data on the UI thread, will clear it asynchronously.");


			if (this.executor != null) {
				executor.execute(new Runnable() {
					@Override
					public void run() {
						WelsavelSdk.getLogger().d("SdkBeacons", "Started clearing beacon data asynchronously....");
						store.clear();
						WelsavelSdk.getLogger().d("SdkBeacons", "Finished clearing beacon data asynchronously....");
					}
				});
			}
		} else {
			WelsavelSdk.getLogger().d("SdkBeacons", "Clearing beacon data directly on a non-UI thread.");
			store.clear();
		}

	}

	public String getOptInUrl() {
		return prefs.getOptInUrl();
	}

	public String getOptInTitle() {
		return prefs.getOptInTitle();
	}

	public String getOptInMessage() {
		return prefs.getOptInMessage();
	}

	public void updateOptInConfig(FetchedBeacons.OptInData optInData) {
		prefs.saveOptInData(optInData);
	}

	public void setFeatureEnabled(boolean enabled) {
		prefs.setFeatureEnabled(enabled);
	}

	public boolean isFeatureEnabled() {
		return prefs.isFeatureEnabled();
	}

	public void optInUser() {
		prefs.setUserOptedIn();
	}

	public void optOutUser() {
		prefs.clearUserOptedIn();
	}

	public boolean isUserOptedIn() {
		return prefs.isUserOptedIn();
	}

	public boolean displayedOptInDialog() {
		return prefs.isDisplayOptInDialog();
	}

	public void displayOptInDialogOnce() {
		prefs.enableOptInDialogDisplay();
	}

	public String getRegionUuid() {
		return prefs.getRegionUuid();
	}

	public void saveRegionUuid(String uuid) {
		prefs.setRegionUuid(uuid);
	}

	public boolean managerRanOnce() {
		return prefs.isManagerRanOnce();
	}

	public void setManagerRanOnce(boolean ranOnce) {
		prefs.setManagerRanOnce(ranOnce);
	}

	public void saveLastUpdateTime(long lastUpdated) {
		prefs.setLastUpdateTime(lastUpdated);
	}

	public void saveLastSuccessfulUpdateTime(long lastSuedUpdateTime) {
		prefs.setLastSuccessfulUpdateTime(lastSuedUpdateTime);
	}

	public long getLastUpdateTime() {
		return prefs.getLastUpdateTime();
	}

	public long getLastSuccessfulUpdateTime() {
		return prefs.getLastSuccessfulUpdateTime();
	}

	/**
	 * Clears every preference, including the opt-in, feature and Bluetooth-asked flags, and
	 * applies the change asynchronously.
	 */
	public void clearBeaconPreferences() {
		if (prefs != null) {
			prefs.getSharedPrefs().edit().clear().apply();
		}
	}

	public Campaign getCampaignById(int campaignID) {
		return campaignsById.get(campaignID);
	}

	public List<BeaconDevice> getDownloadedBeacons(long storeID) {
		return devicesByStoreId.get(storeID);
	}

	public FetchedBeacons getFetchedBeacons() {
		return fetchedBeacons.get();
	}

	/**
	 * Does a linear scan of the response and returns the first match, so a duplicated major/minor
	 * pair resolves to the earlier device.
	 */
	public BeaconDevice getBeaconDeviceByMajorMinor(int majorID, int minorID) {
		List<BeaconDevice> devices = (
				this.fetchedBeacons.get() == null ?
						null : fetchedBeacons.get().getBeaconDevices());

		if (devices == null || devices.size() == 0) {
			return null;
		}

		for (BeaconDevice device : devices) {
			int major = device.getMajorID();
			int minor = device.getMinorID();

			if (majorID == major && minorID == minor) {
				return device;
			}
		}
		return null;
	}
}
