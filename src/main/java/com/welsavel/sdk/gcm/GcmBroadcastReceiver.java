package com.welsavel.sdk.gcm;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.welsavel.sdk.WelsavelSdk;

/**
 * This {@code WakefulBroadcastReceiver} takes care of creating and managing a
 * partial wake lock for your users. It forwards the received Intent to the
 * {@link GcmBaseIntentService} named by {@link #getGCMIntentServiceClassName(Context)}.
 */
public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {
	/**
	 * Helper method to discover the fully-qualified class name of your
	 * {@link GcmBaseIntentService} implementation.
	 *
	 * @param context
	 *            Any {@link Context} scoped to your app package.
	 * @return The {@link GcmBaseIntentService} implementation your app provides.
	 */
	static String getServiceClassName(Context context) {
		// By default the app must declare its service as GcmIntentService directly under the
		// package name, for example com.example.app.GcmIntentService.
		return context.getPackageName() + ".GcmIntentService";
	}

	/**
	 * Override this to use something other than
	 * {@link #getServiceClassName(Context)} by default.
	 *
	 * @param context
	 *            Any {@link Context} scoped to your app package.
	 */
	protected String getGCMIntentServiceClassName(Context context) {
		return getServiceClassName(context);
	}

	/**
	 * Called when a GCM message is sent to your app. Starts the GCM IntentService
	 * while holding a wake lock.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		WelsavelSdk.getLogger().v("GcmBroadcastReceiver", "onReceive: " + intent.getAction());
		String className = getGCMIntentServiceClassName(context);
		WelsavelSdk.getLogger().v("GcmBroadcastReceiver", "GCM IntentService class: " + className);
		// The wake lock is held from here until GcmBaseIntentService completes the intent.
		GcmBaseIntentService.startWakefulIntent(context, intent, className);
		// Marks the ordered broadcast as handled successfully.
		setResult(Activity.RESULT_OK, null /* data */, null /* extra */);
	}
}
