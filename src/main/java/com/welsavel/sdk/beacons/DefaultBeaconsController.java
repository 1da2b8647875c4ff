package com.welsavel.sdk.beacons;

import android.content.Context;

import com.welsavel.sdk.WelsavelSdk;
import com.welsavel.sdk.beacons.model.SdkBeaconsController;
import com.welsavel.sdk.beacons.model.SdkBeaconsDataStore;
import com.welsavel.sdk.beacons.model.SdkBeaconsScanner;
import com.welsavel.sdk.beacons.requests.FetchBeaconsRequest;
import com.welsavel.sdk.beacons.requests.FetchedBeacons;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Default implementation of {@link SdkBeaconsController} interface.
 */
class DefaultBeaconsController implements SdkBeaconsController {

	private final WelsavelSdk sdk;
	SdkBeacons sdkBeacons;
	SdkBeaconsScanner scanner;
	Context context;
	SdkBeaconsConfig config;
	SdkBeaconsDataStore dataStore;
	final AtomicBoolean optInDialogShown = new AtomicBoolean(false);

	public DefaultBeaconsController(WelsavelSdk sdk) {
		super();
		this.sdk = sdk;
	}

	/**
	 * All four checks must hold, so a missing BLE adapter, a disabled feature, no opt-in or an
	 * opt-in dialog never shown each block scanning. Needs injectSdkFeatureDependency to have set
	 * context and dataStore first.
	 */
	public boolean canStartScanningForBeacons() {
		boolean bleSupported = BluetoothUtils.isBleSupported(context);
		boolean isFeatureEnabled = dataStore.isFeatureEnabled();
		boolean displayedOptInDialog = dataStore.displayedOptInDialog();
		boolean userOptedIn = dataStore.isUserOptedIn();

		return bleSupported && isFeatureEnabled
				&& userOptedIn && displayedOptInDialog;
	}

	public FetchBeaconsRequest getFetchBeaconsRequest() {
		return new FetchBeaconsRequest(sdk);
	}

	/**
	 * Each field is filled only while still null, so repeated calls keep the first values; only
	 * the null check and the managerRanOnce flag run every time.
	 */
	public void injectSdkFeatureDependency(SdkBeacons sdkBeacons) {

		if (sdkBeacons == null) {
			throw new IllegalArgumentException("You must pass a valid "
					+ "SdkBeacons instance in "
					+ "order to inject dependencies into this class.");
		}

		if (this.sdkBeacons == null) {
			this.sdkBeacons = sdkBeacons;
		}

		if (config == null) {
			config = sdkBeacons.getConfig();
		}

		if (context == null) {
			context = sdkBeacons.getContext();
		}

		if (dataStore == null) {
			dataStore = sdkBeacons.getDataStore();
		}

		// Flag that the Beacons Manager ran once.
		if (dataStore != null) {
			dataStore.setManagerRanOnce(true);
		}

		if (this.scanner == null) {
			this.scanner = new DefaultBeaconsScanner(sdkBeacons, sdk);
		}
	}

	/**
	 * Assumes injectSdkFeatureDependency already ran; dataStore, scanner and sdkBeacons are used
	 * without null checks.
	 */
	public void onHandleFeatureState(final SdkBeacons.FeatureState state,
			final FetchedBeacons fetchedBeacons) {

		switch (state) {

			case OPTED_OUT:

				// User opted out: reset beacon campaigns, persist to store
				// and stop scanning.
				dataStore.resetCampaignTimes();
				// Re-persisting after clearing reaction times writes the cleared campaigns back to
				// storage and rebuilds the indexes.
				dataStore.updatePersistedBeacons();

				if (scanner.isCurrentlyScanning()) {
					scanner.stopBeaconScanning();
				}
				break;

			case FEATURE_ENABLED:

				// Feature is enabled: persist the latest opt in config and
				// beacon data, and update the scanning region if the UUID changed.
				if (fetchedBeacons != null) {

					// Update our opt in configuration in our persistent store.
					dataStore.updateOptInConfig(fetchedBeacons.getOptInData());

					// Update fetch times.
					dataStore.saveLastSuccessfulUpdateTime(System.currentTimeMillis());
					// Two different times are kept: the device clock at the moment of success, and
					// the server's own lastUpdated value.
					dataStore.saveLastUpdateTime(fetchedBeacons.getLastUpdated());

					// Persist the beacons data to the store.
					dataStore.persistBeacons(fetchedBeacons);

					// Get our current region UUID before
					// updating it with the latest one.
					String oldUUID = dataStore.getRegionUuid();
					String newUUID = fetchedBeacons.getUuid();
					dataStore.saveRegionUuid(newUUID);

					// Check if we're currently scanning, and
					// if we are, we only need to alter the
					// scanning range for the new UUID (oldUUID != newUUID).
					if (canStartScanningForBeacons()
							&& scanner.isCurrentlyScanning()
							&& !oldUUID.equalsIgnoreCase(newUUID)) {
						WelsavelSdk.getLogger().d("SdkBeacons", "User has opted in for beacon scanning and Beacon Scanner service " +
								"is currently running. We also have a new UUID, updating scanning region...");
						scanner.updateScanningRegion(newUUID);
					}
				}
				break;

			case DISABLED:

				// Beacons is disabled: reset beacon campaigns, persist to store
				// and stop scanning.
				dataStore.resetCampaignTimes();
				dataStore.updatePersistedBeacons();

				if (scanner.isCurrentlyScanning()) {
					scanner.stopBeaconScanning();
				}
				break;

			case FETCH_BEACONS_ERROR:

				// Fetching beacons failed, so clear the cached beacon data
				// and stop scanning.
				dataStore.clearBeaconData();

				if (scanner.isCurrentlyScanning()) {
					scanner.stopBeaconScanning();
				}
				break;

			case READY:
				if (!scanner.isCurrentlyScanning()) {
					scanner.startBeaconScanning();
				}
				break;

			case PROMPT_OPT_IN:
				// Only display opt in dialog *once* per session.
				if (!optInDialogShown.get()) {
					optInDialogShown.set(true);
					sdkBeacons.openOptInDialog();
				}
				break;

			case PROMPT_BT_ON:
				// Ask user to enable Bluetooth a single time.
				if (!dataStore.askedUserToEnableBluetooth()) {
					dataStore.askUserToEnableBluetoothOnce();
					sdkBeacons.askUserToEnableBluetooth();
				}
				break;

			default:
				break;

		}

	}

}
