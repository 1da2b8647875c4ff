package com.welsavel.sdk.gcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.google.gson.JsonObject;
import com.welsavel.sdk.WelsavelSdk;
import com.welsavel.sdk.metrics.model.TrackingEvent;
import com.welsavel.sdk.utility.GsonParserUtils;
import com.welsavel.sdk.utility.SdkUtils;

public abstract class GcmIntentFactory {
	public static final String NULL_STRING = "null";
	public static final String SECTION_NAMES = "sectionNames";
	public static final String TRACKING_TYPE_SECTION = "section";
	public static final String TRACKING_TYPE_NAME = "type";
	public static final String EXTRA_PN_TITLE = "extra_pn_title";
	public static final String EXTRA_PN_MESSAGE_ID = "extra_pn_message_id";
	public static final String EXTRA_PN_SCRIPT_TYPE = "script_type";
	public static final String EXTRA_PN_SCRIPT_VALUE = "script_value";
	public static final String ID_KEY = "id";
	public static final String PN_TRACKING_TITLE = "Push Notification";

	Context context;
	NotificationManager notificationManager;

	public GcmIntentFactory(Context appContext) {
		// Keeps the application context so the factory does not hold onto a shorter-lived context.
		this.context = appContext.getApplicationContext();
		this.notificationManager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	public Context getContext() {
		return context;
	}

	/**
	 * Use to create a TrackingEvent from the push notification extras stored in an intent.
	 * @param intent The intent holding the push notification extras.
	 * @return The event builder, or null if the intent is null or its data is invalid.
	 */
	@Nullable
	public static TrackingEvent.Builder createNotificationOpenEvent(Intent intent) {
		if (intent == null) {
			return null;
		}
		return GcmIntentFactory.createNotificationOpenEvent(
				intent.getStringExtra(GcmIntentFactory.EXTRA_PN_TITLE),
				intent.getStringExtra(GcmIntentFactory.EXTRA_PN_SCRIPT_TYPE),
				intent.getStringExtra(GcmIntentFactory.EXTRA_PN_SCRIPT_VALUE),
				intent.getLongExtra(GcmIntentFactory.EXTRA_PN_MESSAGE_ID, 0));
	}


	/**
	 * Use to create a TrackingEvent after you've received a push notification
	 *
	 */
	@Nullable
	public static TrackingEvent.Builder createNotificationOpenEvent(String title, String scriptType, String scriptValue, Long pushId) {
		boolean isInvalidLabelOrSectionData = false;

		if (SdkUtils.isNullOrEmpty(title) ||
				!GcmIntentFactory.isValidScriptTypeAndValue(scriptType, scriptValue))
			isInvalidLabelOrSectionData = true;

		// Zero is reserved as the "no id" value because putNotificationExtras stores 0 when the
		// JSON lacks an id.
		boolean isInvalidPushMessageId = (pushId == null || pushId == 0);

		if (isInvalidLabelOrSectionData || isInvalidPushMessageId) {
			return null;
		}

		String formattedPushId = Long.toString(pushId);

		return new TrackingEvent.Builder()
				.addEventField(TRACKING_TYPE_NAME, TRACKING_TYPE_SECTION)
				.addBreadcrumbEntry(SECTION_NAMES, PN_TRACKING_TITLE, title, scriptType, scriptValue, formattedPushId);
	}

	public static boolean isValidScriptTypeAndValue(String scriptType, String scriptValue) {
		// The literal text "null" in any case is rejected along with null or empty values.
		return !SdkUtils.isNullOrEmpty(scriptType) && !scriptType.toLowerCase().equals(NULL_STRING) &&
				!SdkUtils.isNullOrEmpty(scriptValue) && !scriptValue.toLowerCase().equals(NULL_STRING);
	}

	/**
	 * Parses a string to a long.
	 * @param value The string to parse.
	 * @return The parsed value, or 0 if the string is null, empty or not a number.
	 */
	public static long stringToLong(String value) {
		long result = 0L;
		if (!SdkUtils.isNullOrEmpty(value)) {
			try {
				// Values outside the long range also throw NumberFormatException and give 0.
				result = Long.valueOf(value);
			} catch (NumberFormatException e) {
				WelsavelSdk.getLogger().w("GcmIntentFactory", "Had issues parsing string to a long: " + e.getMessage(), e);
			}
		}
		return result;
	}

	/**
	 * Store the designated data into the intent as extras.  This is to allow these values to be
	 * available to other Welsavel database proxy classes for internal tracking purposes.
	 * @param intent        The Android Intent instance to hold our extra persistent data.
	 * @param title         The Push Notification title to store for read-tracking.
	 * @param pushMessageId The id of the push message.
	 */
	void putNotificationExtras(Intent intent, String title, Long pushMessageId) {
		if (intent != null) {
			intent.putExtra(EXTRA_PN_TITLE, title);
			intent.putExtra(EXTRA_PN_MESSAGE_ID, pushMessageId);
		}
	}

	protected void handlePushNotification(String scriptType, String scriptValue, String title, String message, JsonObject jsonMessage) {
		handlePushNotification(scriptType, scriptValue, title, message, jsonMessage, true);
	}

	protected void handlePushNotification(String scriptType, String scriptValue, String title, String message, JsonObject jsonMessage, boolean allowTracking) {
		NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context);
		// Stays 0 when createIntent returns null, but no notification is then shown, because no
		// content intent was set.
		int requestCode = 0;

		onConfigureNotification(title, message, scriptType, scriptValue, notificationBuilder);

		Intent constructedIntent = createIntent(scriptType, scriptValue, title, message, jsonMessage);

		if (constructedIntent != null) {
			// construct extras for tracking
			putNotificationExtras(constructedIntent, title, GsonParserUtils.getAsLong(jsonMessage, ID_KEY, 0L));

			if (allowTracking)
				onTrackIncomingMessage(constructedIntent, scriptType, scriptValue, jsonMessage);

			// A fresh code is drawn for each notification by default, so separate notifications
			// get separate PendingIntents and notification ids.
			requestCode = getNotificationRequestCode(scriptType, scriptValue);

			// Get the pending intent to wrap the callback, and then add it to the notification builder.
			PendingIntent notificationPendingIntent = getNotificationPendingIntent(constructedIntent, requestCode, scriptType, scriptValue);
			notificationBuilder.setContentIntent(notificationPendingIntent);

			RemoteViews contentView = createNotificationView(scriptType, scriptValue, title, message);
			if (contentView != null)
				notificationBuilder.setContent(contentView);
		}

		Notification notification = notificationBuilder.build();
		//Display the notification
		if (notification.contentIntent != null)
			displayNotification(requestCode, notification);
	}


	/**
	 * Configures the notification settings for push notifications being displayed through this object.
	 * Override this method to change properties for the NotificationBuilder that will be used to
	 * create the displayed push notification.
	 * @param title The title of the push notification, used to determine how the notification should
	 *              be configured.
	 * @param message The message text.
	 * @param scriptType
	 * @param scriptValue
	 * @param builder
	 */
	protected void onConfigureNotification(String title, String message, String scriptType, String scriptValue, NotificationCompat.Builder builder) {
		// BigTextStyle shows the full message when expanded, while the content text shows one
		// line.
		NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle().bigText(message);
		builder.setStyle(style)
				.setContentTitle(title)
				.setContentText(message)
				.setTicker(title + " - " + message)
				.setAutoCancel(true);
	}

	/**
	 * Default implementation of a ticker when configuring a notification.
	 * @param title The title of the notification.
	 * @param message The message of the notification.
	 * @return Returns a string that will be used as ticker text.
	 */
	protected String getTickerText(String title, String message) {
		return title + " - " + message;
	}

	/**
	 * Creates the intent to be executed when the notification is opened.  This is a good point
	 * to store extra information from the message into the intent that you can then use to launch
	 * an activity at a more specific location from within your app.
	 * @param scriptType
	 * @param scriptValue
	 * @param title The notification title
	 * @param msgBody The GCM message body
	 * @param jsonMessage The parsed GCM message
	 * @return
	 */
	public abstract Intent createIntent(String scriptType, String scriptValue, String title, String msgBody, JsonObject jsonMessage);

	/**
	 * Constructs and returns the RemoteViews to be used with the notification.  Meant
	 * to be overridden for custom layouts.
	 * @param scriptType
	 * @param scriptValue
	 * @param title
	 * @param message
	 */
	protected abstract RemoteViews createNotificationView(String scriptType, String scriptValue, String title, String message);

	/**
	 * Set to perform custom tracking or interactions when an incoming message arrives.
	 *
	 * @param constructedIntent The intent to be called when someone opens this notification.
	 *                          Modify this intent's parameters for custom tracking.
	 * @param scriptType
	 * @param scriptValue
	 * @param jsonMessage
	 */
	protected void onTrackIncomingMessage(Intent constructedIntent, String scriptType, String scriptValue, JsonObject jsonMessage) {
	}

	/**
	 * Retrieves the request code needed to construct a notification PendingIntent.
	 * @param scriptType
	 * @param scriptValue
	 * @return
	 */
	public int getNotificationRequestCode(String scriptType, String scriptValue) {
		return getUniqueRequestCode();
	}

	/**
	 * Requests the displays of the push notification.
	 * @param requestCode
	 * @param notification
	 */
	protected void displayNotification(int requestCode, Notification notification) {
		//Display the notification
		notificationManager.notify(requestCode, notification);
	}

	/**
	 * Uses the current timestamp to create a numeric value for cases when you need a
	 * unique integer to put into an extra bundle or serve any other purpose.
	 * @return Returns the lowest 28 bits of the current time in milliseconds.
	 */
	public int getUniqueRequestCode() {
		///Since many of the sdk surfaces and other internal processes require a unique request code to work.
		// This is a non-hardcoded, dynamic way to generate these unique numbers every time.
		return (int)System.currentTimeMillis() & 0x0fffffff;
	}

	/**
	 * Gets the notification pending intent for a click action on the notification
	 * @param intent
	 * @param requestCode
	 * @param scriptType
	 * @param scriptValue
	 * @return
	 */
	public abstract PendingIntent getNotificationPendingIntent(Intent intent, int requestCode, String scriptType, String scriptValue);

	/**
	 * Used to determine whether or not notifications can be created.
	 * @return true to build and send notifications, false to ignore them.
	 */
	public abstract boolean canDisplayNotifications();

}
