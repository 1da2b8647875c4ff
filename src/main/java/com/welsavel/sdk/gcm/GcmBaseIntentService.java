package com.welsavel.sdk.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.text.TextUtils;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.welsavel.sdk.WelsavelSdk;
import com.welsavel.sdk.utility.GsonParserUtils;
import com.welsavel.sdk.utility.JsonTool;
import com.welsavel.sdk.utility.SdkUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public abstract class GcmBaseIntentService  extends IntentService {
	/**
	 * Static, so duplicate detection spans every instance of the service in the process; entries
	 * are never removed, so the map grows with each distinct title and body pair.
	 */
	static Map<NotificationKey, Long> recentNotifications = new HashMap<>();
	static final long defaultInterval = TimeUnit.MINUTES.toMillis(5);

	GcmIntentFactory intentFactory;
	GoogleCloudMessaging gcm;

	long maxNotificationTimeInterval = defaultInterval;
	boolean avoidDuplicateNotifications = false;

	/**
	 * Creates an {@link IntentService}.
	 *
	 * @param name Used to name the worker thread, important only for debugging.
	 */
	public GcmBaseIntentService(String name) {
		super(name);
	}

	/**
	 * Targets the service by class name in the caller's package and acquires a partial wake lock
	 * that the service releases when it finishes.
	 */
	static void startWakefulIntent(Context context, Intent intent, String intentServiceName) {
		intent.setClassName(context, intentServiceName);
		WakefulBroadcastReceiver.startWakefulService(context, intent);
	}

	private void logIntent(String header, Intent responseIntent) {
		if (responseIntent != null) {
			String action = responseIntent.getAction();
			if (!SdkUtils.isNullOrEmpty(action)) {
				WelsavelSdk.getLogger().d("GcmBaseIntentService", String.format("%s Intent Action: %s", header, action));
			}
			Set<String> categories = responseIntent.getCategories();
			if (categories != null && categories.size() > 0) {
				WelsavelSdk.getLogger().d("GcmBaseIntentService", String.format("%s Intent Categories: %s", header, TextUtils.join("\n", categories)));
			}
			Bundle extras = responseIntent.getExtras();
			if (extras != null && extras.size() > 0) {
				for (String key : extras.keySet()) {
					WelsavelSdk.getLogger().d("GcmBaseIntentService", String.format("%s: %s=%s", header, key, extras.get(key)));
				}
			}
		}
	}

	/**
	 * Based on incoming message data, determine whether the message is a duplicate.
	 * @param title The title of the message
	 * @param body The body of the message
	 * @return True if this message is a duplicate of one seen in the recent past
	 */
	boolean isDuplicate(String title, String body) {
		// Title and body must be non-null here, since NotificationKey.equals and hashCode
		// dereference or concatenate them.
		NotificationKey key = new NotificationKey(title, body);
		Long compare = recentNotifications.get(key);
		long now = new Date().getTime();
		// update time, in any case
		recentNotifications.put(key, now);
		// The stored time is refreshed even for a duplicate, so a message repeated every 4 minutes
		// with a 5-minute interval stays suppressed indefinitely after the first display.
		return (compare != null && (now - compare) < maxNotificationTimeInterval);
	}

	/**
	 * Creates the GcmIntentFactory used to build and display push notifications.
	 * Notifications are only shown while the factory is not null and its
	 * canDisplayNotifications() method returns true.
	 *
	 * @return The GcmIntentFactory for this service.
	 */
	protected abstract GcmIntentFactory createGcmIntentFactory();

	protected String getApplicationLabel() {
		return getApplicationInfo().loadLabel(getPackageManager()).toString();
	}

	@Override
	public void onCreate() {
		super.onCreate();

		gcm = GoogleCloudMessaging.getInstance(this);
		intentFactory = createGcmIntentFactory();
	}

	/**
	 * This method is called when a message is received from GCM.  Error and deleted messages
	 * are only logged.  For other messages the "extras" JSON is parsed; messages with
	 * content-available set to 1 are handled as background pushes, all others as notifications.
	 *
	 * @param intent The intent that was used to launch this service.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		try {
			Bundle extras = intent.getExtras();
			String messageType = gcm.getMessageType(intent);

			// check for different GCM msg types
			if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
				logIntent("onError", intent);
			} else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
				logIntent("onDeleted", intent);
			} else {
				logIntent("onMessage", intent);
				Gson gson = new Gson();
				// Assumes the GCM payload carries the JSON under the "extras" key; if it is
				// absent, parsedMessage may be null and later lookups receive null.
				JsonObject parsedMessage = gson.fromJson(extras.getString("extras"), JsonObject.class);
				if (parsedMessage != null)
					WelsavelSdk.getLogger().d("GcmBaseIntentService", "Incoming JSON from GCM Message: " + parsedMessage.toString());

				// check for valid data for background fetch or notifications
				if (JsonTool.getIntOrZero(parsedMessage, "content-available") == 1 ) {
					processBackgroundPush(parsedMessage);
				} else {
					processNotification(parsedMessage, extras);
				}
			}
		} catch (Exception ex) {
			WelsavelSdk.getLogger().e("GcmBaseIntentService", "Caught while trying to handle incoming GCM Message:" + ex.getMessage(), ex);
		} finally {
			// Release the power lock, so phone can get back to sleep.
			// The app is responsible for putting the service to sleep when it's done.
			WakefulBroadcastReceiver.completeWakefulIntent(intent);
		}
	}

	protected void processBackgroundPush(JsonObject message) {
		String cacheKey = JsonTool.getStringOrNull(message, "content-key");
		JsonObject cacheData = JsonTool.getJsonObject(message, "content-body");
		String clientTypeStr = JsonTool.getStringOrNull(message, "clienttype_id");
		// A missing or malformed cache_until yields null rather than an exception.
		Long validUntil = processPushTimestamp(JsonTool.getStringOrNull(message, "cache_until"));

		// GCM Registrar Feature is available, handle cache put
		GcmRegistrar gcmRegistrar = WelsavelSdk.getSdkFeature(GcmRegistrar.class);
		if (gcmRegistrar == null) {
			throw new NullPointerException("GcmRegistrar feature is not registered with the SDK!");
		}

		int clientTypeId;
		try {
			// A missing or non-numeric clienttype_id throws NumberFormatException and selects the
			// cache put without a client type.
			clientTypeId = Integer.valueOf(clientTypeStr);
			gcmRegistrar.pushCacheController.put(cacheKey, cacheData, clientTypeId, validUntil);
		} catch (NumberFormatException nfe) {
			gcmRegistrar.pushCacheController.put(cacheKey, cacheData, validUntil);
		}
	}

	protected void processNotification(JsonObject message, Bundle bundle) {
		// Falls back to the application label when the JSON has no title.
		String title = GsonParserUtils.getAsString(message, "title", getApplicationLabel());
		String msgBody = bundle.getString("message");

		// The duplicate check runs before the body's escaped newlines are converted, so keys
		// compare the raw text.
		if (!avoidDuplicateNotifications || !isDuplicate(title, msgBody)) {
			if (!SdkUtils.isNullOrEmpty(msgBody))
				msgBody = msgBody.replace("\\n", "\n");

			// Grab the script type and value.
			String scriptType = GsonParserUtils.getAsString(message, "st");
			String scriptValue = GsonParserUtils.getAsString(message, "sv");

			// Create the notification with the GcmIntentFactory
			if (intentFactory != null && intentFactory.canDisplayNotifications()) {
				intentFactory.handlePushNotification(scriptType, scriptValue, title, msgBody, message);
			}
		}
	}

	/**
	 * Looking for push message times to be in the following format:
	 *         2014-12-20T20:29:15Z
	 * @param timestamp String of timestamp that needs to be formatted
	 * @return Long with the parsed timestamp if success, null otherwise
	 */
	protected Long processPushTimestamp(String timestamp) {
		// The pattern treats the trailing Z as a literal, so the zone comes only from setTimeZone;
		// 2014-12-20T20:29:15Z parses as 20:29:15 UTC.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.getDefault());
		sdf.setTimeZone(TimeZone.getTimeZone("gmt"));
		Long result = null;
		try {
			if (timestamp != null)
				result = sdf.parse(timestamp).getTime();
		} catch (ParseException e) {
		}
		return result;
	}

	/**
	 * Can set this to true to suppress notifications with identical titles and messages
	 * occurring within the maximum notification time interval (5 minutes by default).
	 * @param checkBeforeDisplayNotification Set to true to use the duplicate check logic.
	 */
	protected void setAvoidDuplicateNotifications(boolean checkBeforeDisplayNotification) {
		this.avoidDuplicateNotifications = checkBeforeDisplayNotification;
	}

	/**
	 * Set the maximum interval between notifications.  Any notifications with the same title
	 * and body that occur within this interval of each other will not be allowed when
	 * avoidDuplicateNotifications is set to true.
	 * @param intervalMs The interval between duplicate-message detections.
	 */
	protected void setMaxNotificationTimeInterval(long intervalMs) {
		// A value of zero or less disables suppression, since no elapsed time is below it.
		maxNotificationTimeInterval = intervalMs;
	}

	/**
	 * Class for holding and evaluating notifications to be shown by equality.
	 */
	static final class NotificationKey {
		final String title;
		final String message;

		public NotificationKey(String title, String message) {
			this.title = title;
			this.message = message;
		}

		@Override
		public boolean equals(Object o) {
			// Equality compares title and message by value; a null field in this key throws on the
			// first differing comparison.
			boolean result = true;
			if (o == null || !(o instanceof NotificationKey)) {
				result = false;
			} else if (o != this) {
				NotificationKey other = (NotificationKey) o;
				if (!title.equals(other.title) || !message.equals(other.message)) {
					result = false;
				}
			}
			return result;
		}

		@Override
		public int hashCode() {
			// Consistent with equals, though different splits such as "ab"+"c" and "a"+"bc" share
			// a hash.
			return (title + message).hashCode();
		}
	}
}
