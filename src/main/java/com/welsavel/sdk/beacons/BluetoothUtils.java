package com.welsavel.sdk.beacons;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * Provides easy access methods to a device's
 * Bluetooth Low Energy capabilities.
 */
class BluetoothUtils {

	/**
	 * Gets the default Bluetooth adapter for a device.
	 *
	 * @param context
	 * 		the application context.
	 *
	 * @return
	 * 		the default bluetooth adapter for a device.
	 */
	public static BluetoothAdapter getBluetoothAdapter(Context context) {

		BluetoothAdapter adapter = null;

		// Below API 18 this never looks up the manager and returns null, so every check built on
		// it reports no Bluetooth.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {

			BluetoothManager manager = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE));

			if (manager != null) {
				adapter = manager.getAdapter();
			}
		}
		return adapter;
	}

	/**
	 * Checks if the Beacon manager is ready
	 * to start scanning for beacons by checking its dependencies,
	 * BLE support and whether the manager ran once.
	 *
	 * @param sdkBeacons
	 * 		a reference to an {@link SdkBeacons} instance.
	 *
	 * @return
	 * 		{@code true} if the dependencies are set, we have BLE and the
	 * 		manager ran once.
	 */
	static boolean isBeaconScanningReady(SdkBeacons sdkBeacons) {
		// Short-circuits in order, so a null sdkBeacons is never dereferenced and the BLE probe
		// only runs once both dependencies are set.
		return (sdkBeacons != null)
				&& sdkBeacons.controller != null
				&& sdkBeacons.dataStore != null
				&& isBleSupported(sdkBeacons.getContext())
				&& sdkBeacons.managerRanOnce();
	}

	/**
	 * Method to check if the device is BLE capable.
	 * Note that we check both for a Bluetooth adapter and
	 * the BLE system feature for the device.
	 *
	 * @param context
	 * 		the application context.
	 *
	 * @return {@code true} if and only if the API level of the device is at least 18,
	 *         the device has a Bluetooth adapter and the BLE system feature
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
	public static boolean isBleSupported(Context context) {

		// The API check comes first so that later calls never run on older platforms.
		return ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) && hasBluetoothAdapter(context) && hasBleFeature(context));
	}

	/**
	 * Convenience method for checking if Bluetooth
	 * is turned on or off.
	 *
	 * @param context
	 * 		the application context.
	 *
	 * @return
	 * 		{@code true} if Bluetooth capabilities are enabled on the device.
	 */
	public static boolean isBluetoothEnabled(Context context) {

		BluetoothAdapter b = getBluetoothAdapter(context);
		// A device without an adapter counts as disabled rather than throwing an exception.
		return ((b != null) ? b.isEnabled() : false);
	}

	/**
	 * Checks if a device contains the Bluetooth Low Energy
	 * system feature, on API level >= 18.
	 *
	 * @return
	 * 		{@code true} if a device is BLE capable.
	 */
	public static boolean hasBleFeature(Context context) {

		boolean hasFeature = false;
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
			// A null context gives false here, but getBluetoothAdapter would throw on null, so
			// isBleSupported can still fail with a null context.
			hasFeature = (context != null) && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
		}
		return hasFeature;
	}

	/**
	 * Convenience method for checking if a device
	 * has Bluetooth capabilities.
	 *
	 * @param context
	 * 		the application context.
	 *
	 * @return
	 * 		{@code true} if the device can use Bluetooth.
	 */
	public static boolean hasBluetoothAdapter(Context context) {
		return (getBluetoothAdapter(context) != null) ? true : false;
	}

}
