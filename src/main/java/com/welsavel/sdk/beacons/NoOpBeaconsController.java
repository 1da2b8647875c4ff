/*
 * Stands in for the beacon controller when BLE is unsupported. Each method logs the same debug
 * message and then does no work, returning false, null or nothing, so callers of the controller
 * interface get inert results and no exceptions.
 */
package com.welsavel.sdk.beacons;

import com.welsavel.sdk.WelsavelSdk;
import com.welsavel.sdk.beacons.model.SdkBeaconsController;
import com.welsavel.sdk.beacons.requests.FetchBeaconsRequest;
import com.welsavel.sdk.beacons.requests.FetchedBeacons;

/**
 * A {@link SdkBeaconsController}
 * implementation meant to provide no-op implementations that do not
 * error during runtime.
 */
class NoOpBeaconsController implements SdkBeaconsController {

	private final WelsavelSdk sdk;

	public NoOpBeaconsController(WelsavelSdk sdk) {
		super();
		this.sdk = sdk;
	}

	public boolean canStartScanningForBeacons() {
		WelsavelSdk.getLogger().d("SdkBeacons", "BLE not supported for this device.");
		// Returning false makes any caller that checks this before scanning treat scanning as not
		// allowed.
		return false;
	}

	public FetchBeaconsRequest getFetchBeaconsRequest() {
		WelsavelSdk.getLogger().d("SdkBeacons", "BLE not supported for this device.");
		// Null stands for "no request"; no fetch can be built on this path.
		return null;
	}

	public void injectSdkFeatureDependency(SdkBeacons sdkBeacons) {
		WelsavelSdk.getLogger().d("SdkBeacons", "BLE not supported for this device.");
	}

	public void onHandleFeatureState(SdkBeacons.FeatureState state,
									 FetchedBeacons response) {
		WelsavelSdk.getLogger().d("SdkBeacons", "BLE not supported for this device.");
	}
}
