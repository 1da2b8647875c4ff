package com.welsavel.sdk.metrics.service;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.gson.JsonObject;
import com.welsavel.sdk.WelsavelSdk;
import com.welsavel.sdk.metrics.model.TrackingEvent;
import com.welsavel.sdk.metrics.requests.LegacyTrackingEventRequest;
import com.welsavel.sdk.utility.GsonParserUtils;
import com.welsavel.sdk.utility.SdkUtils;

/**
 * Older sender that puts each event's fields into separate intent extras, one service start per
 * event, instead of sending parceled builders.
 */
@Deprecated
public class LegacyTrackingEventService extends MetricsService {

	private static final String legacyEventLogTag = LegacyTrackingEventService.class.getSimpleName();

	public LegacyTrackingEventService() {
		super(legacyEventLogTag);
	}
	
	/*
	 * Tracking Event Intent Sender
	 */
	
	public static void sendLegacyTrackingEvent(Context context, String eventType, String bannerType, String guid, int userId) {
		// A null context sends nothing and logs nothing.
		if (context != null) {
			Intent intent = new Intent(context, LegacyTrackingEventService.class);
			// The service is started only when the manifest declares it; otherwise a warning shows
			// the manifest entry to add, and the event is dropped.
			if (SdkUtils.checkServiceMatchDefaultOnly(context, intent)) {
				intent.putExtra("objectId", guid);
				intent.putExtra("eventType", eventType);
				intent.putExtra("bannerType", bannerType);
				intent.putExtra("userId", userId);
				context.startService(intent);
			} else {
				WelsavelSdk.getLogger()
						.w(legacyEventLogTag,
								"%s has not been declared in your app's Manifest. Please add the following entry into your Manifest's \"application\" tag:\r\n\t<service android:name=\"%s\"\r\n\t\t\t\tandroid:exported=\"false\"/>",
								legacyEventLogTag, LegacyTrackingEventService.class.getCanonicalName());
			}
		}
	}
	//----------------------------------------------------------------------------------------------
	//Overrides
	//----------------------------------------------------------------------------------------------
	
	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	/**
	 * Builds the outgoing legacy tracking event request from the intent's extras.
	 * @param intent
	 * 		The intent holding data for the request.
	 * @return LegacyTrackingEventRequest
	 * 		The SDK request adapter that represents the outgoing request.
	 */
	@Override
	protected LegacyTrackingEventRequest getOutgoingRequest(Intent intent) {
		
		// With no extras bundle, every field falls back: the strings become null and userId
		// becomes -1.
		Bundle intentExtras = intent.getExtras();
		String guid					= (intentExtras != null) ? intentExtras.getString("objectId")		: null;
		String eventType			= (intentExtras != null) ? intentExtras.getString("eventType")		: null;
		String bannerType			= (intentExtras != null) ? intentExtras.getString("bannerType")	: null;
		int userId					= (intentExtras != null) ? intentExtras.getInt("userId", -1)		: -1;
		
		LegacyTrackingEventRequest request = new LegacyTrackingEventRequest(WelsavelSdk.getDefaultInstance());
		// The actor id is sent as a decimal string, so userId 42 becomes "42", and a missing id
		// becomes "-1".
		request.setActorId(Integer.toString(userId));
		request.setObjectId(guid);
		request.setEventType(eventType);
		request.setObjectType(bannerType);
		return request;
	}
	
	

	/*
	 * 
	 * Deprecated TrackingEvent
	 */
	/**
	 * Sends intents to the LegacyTrackingEventService to be processed.
	 * @param context
	 * 		A valid context with which to send the intent.
	 * @param builders
	 * 		The tracking event builders to process.
	 */
	public static void sendLegacyTrackingEvent(Context context, TrackingEvent.Builder... builders) {
		// A null context or a null or empty builder list sends nothing. Otherwise each builder
		// becomes its own intent and its own request.
		if (context != null && builders != null && builders.length != 0) {
			for (TrackingEvent.Builder trackingEventBuilder : builders) {
				JsonObject trackingEvent = trackingEventBuilder.build().getOutgoingTrackingEvent();

				String eventType = GsonParserUtils.getAsString(trackingEvent, "eventType");
				String bannerType = GsonParserUtils.getAsString(trackingEvent, "bannerType");
				String objectId = GsonParserUtils.getAsString(trackingEvent, "objectId");
				// userId is stored as a string by createLegacyTrackingEvent and parsed back to an
				// int here, so "7" becomes 7.
				int userId = Integer.valueOf(GsonParserUtils.getAsString(trackingEvent, "userId"));
				
				sendLegacyTrackingEvent(context, eventType, bannerType, objectId, userId);
			}
		}
	}
	
	/**
	 * Create a tracking event builder.
	 * @param eventType
	 * 		The event type segmentation parameter.
	 * @param bannerType
	 * 		The banner type segmentation parameter.
	 * @param objectId
	 * 		The object id segmentation parameter.
	 * @param userId
	 * 		The user id segmentation parameter.
	 * @return TrackingEvent.Builder
	 * 		The tracking event builder with specified values.
	 */
	public static TrackingEvent.Builder createLegacyTrackingEvent(String eventType, String bannerType, String objectId, int userId) {
		// userId is stored as its decimal string, for example 7 becomes "7", because
		// sendLegacyTrackingEvent reads it back with getAsString.
		TrackingEvent.Builder builder = new TrackingEvent.Builder()
				.addEventField("eventType", eventType)
				.addEventField("bannerType", bannerType)
				.addEventField("objectId", objectId)
				.addEventField("userId", String.valueOf(userId));
		
		return builder;
	}
}
