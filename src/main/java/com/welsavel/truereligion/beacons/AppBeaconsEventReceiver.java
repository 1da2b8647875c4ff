/*
 * Points the SDK beacon receiver at AppBeaconsEventIntentService by returning that class's
 * canonical name from the overridden hook.
 */
package com.welsavel.truereligion.beacons;

import android.content.Context;

import com.welsavel.sdk.beacons.SdkBeaconsEventReceiver;

public class AppBeaconsEventReceiver extends SdkBeaconsEventReceiver {

	@Override
	protected String getBeaconEventServiceClassName(Context context) {
		return AppBeaconsEventIntentService.class.getCanonicalName();
	}
}
