package com.welsavel.sdk.metrics.service;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;

import com.welsavel.sdk.WelsavelSdk;
import com.welsavel.sdk.metrics.model.TrackingEvent;
import com.welsavel.sdk.metrics.requests.TrackingEventRequest;
import com.welsavel.sdk.metrics.utils.MetricsUtils;
import com.welsavel.sdk.utility.SdkUtils;
import com.welsavel.sdk.utility.legacy.LegacyRequestAdapter;

/**
 * An MetricsService subclass that provides a foundation for handling asynchronous 
 * Tracking Event REST API calls.
 * 
 */
public class TrackingEventService extends MetricsService {

	public static final String EXTRA_TRACKING_EVENTS = "trackingEvents";
	
	private static final String trackingEventLogTag = TrackingEventService.class.getSimpleName();
	
	/**
	 * Creates an TrackingEventService
	 */
	public TrackingEventService() {
		super(trackingEventLogTag);
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	/**
	 * Tracking Event Intent Sender
	 */
	public static void sendTrackingEvent(Context context, TrackingEvent.Builder... builders) {
		if (context == null) {
			return;
		}
		// The intent is explicit, so it only resolves if this service is declared in the manifest;
		// the check below guards startService against that.
		Intent intent = new Intent(context, TrackingEventService.class);
		if (SdkUtils.checkServiceMatchDefaultOnly(context, intent)) {
			// All builders travel as one parcelable array in a single intent, so they produce a
			// single request. A null builder array is put as-is and yields no request later.
			intent.putExtra(EXTRA_TRACKING_EVENTS, builders);
			context.startService(intent);
		} else {
			WelsavelSdk.getLogger()
					.w(trackingEventLogTag,
							"%s has not been declared in your app's Manifest. Please add the following entry into your Manifest's \"application\" tag:\r\n\t<service android:name=\"%s\"\r\n\t\t\t\tandroid:exported=\"false\"/>",
							trackingEventLogTag, TrackingEventService.class.getCanonicalName());
		}
	}

	/**
	 * Builds the outgoing tracking event request from the intent's tracking event builders.
	 * @param intent
	 * 		The intent holding data for the request.
	 * @return LegacyRequestAdapter
	 * 		The SDK request adapter that represents the outgoing request, or null if there are no events.
	 */
	@Override
	protected LegacyRequestAdapter getOutgoingRequest(Intent intent) {
		// A missing extra gives a null array, which the converter turns into an empty array, so
		// the null check below is the length test that matters.
		Parcelable[] parcelableBuilders = intent.getParcelableArrayExtra(EXTRA_TRACKING_EVENTS);
		TrackingEvent.Builder[] trackingEventBuilders = MetricsUtils.convertParcelableArrayToBuilderArray(parcelableBuilders);
		
		TrackingEventRequest request = null;
		// With no builders, null is returned and no request is built.
		if (trackingEventBuilders != null && trackingEventBuilders.length > 0) {
			request = new TrackingEventRequest(WelsavelSdk.getDefaultInstance());
			request.addEvent(trackingEventBuilders);
		}
		return request;
	}

	
}
