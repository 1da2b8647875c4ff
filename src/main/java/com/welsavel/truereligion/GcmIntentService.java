/*
 * Gives the SDK's push base service a factory that decides how a push becomes a notification: the
 * Intent it opens, the PendingIntent around that Intent, the custom view, and whether the
 * notification is shown at all. The intent stores the script type and value under the same keys
 * that DeepLinkingActivity uses, plus the title and message. MainActivity can therefore read
 * pushes and web links the same way.
 */
package com.welsavel.truereligion;

import android.app.PendingIntent;
import android.content.Intent;
import android.widget.RemoteViews;

import com.google.gson.JsonObject;
import com.welsavel.sdk.gcm.GcmBaseIntentService;
import com.welsavel.sdk.gcm.GcmIntentFactory;

/**
 * The service GcmBroadcastReceiver hands incoming pushes to (<package>.GcmIntentService): each
 * push becomes a notification that opens MainActivity with the extras it reads.
 */
public class GcmIntentService extends GcmBaseIntentService {

	public GcmIntentService() {
		super("GcmIntentService");
	}

	@Override
	protected GcmIntentFactory createGcmIntentFactory() {
		return new GcmIntentFactory(this) {
			@Override
			public Intent createIntent(String scriptType, String scriptValue, String title, String msgBody, JsonObject jsonMessage) {
				Intent intent = new Intent(getContext(), MainActivity.class);
				// NEW_TASK is needed because the intent is built from the service's context rather
				// than an activity's. CLEAR_TOP drops any screens above an existing MainActivity.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("script_type", scriptType);
				intent.putExtra("script_value", scriptValue);
				intent.putExtra("notification_title", title);
				intent.putExtra("notification_message", msgBody);
				return intent;
			}

			@Override
			protected RemoteViews createNotificationView(String scriptType, String scriptValue, String title, String message) {
				return null;
			}

			@Override
			public PendingIntent getNotificationPendingIntent(Intent intent, int requestCode, String scriptType, String scriptValue) {
				// FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent that has
				// the same request code, so a newer push with that code opens with its own script.
				// FLAG_IMMUTABLE stops whoever fires the PendingIntent from changing those extras.
				return PendingIntent.getActivity(getContext(), requestCode, intent,
						PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
			}

			@Override
			public boolean canDisplayNotifications() {
				return true;
			}
		};
	}
}
