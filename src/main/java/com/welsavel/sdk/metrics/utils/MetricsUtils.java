package com.welsavel.sdk.metrics.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;

import com.welsavel.sdk.WelsavelSdk;
import com.welsavel.sdk.metrics.model.TrackingEvent;
import com.welsavel.sdk.metrics.service.LegacyTrackingEventService;
import com.welsavel.sdk.metrics.service.TrackingEventService;

import java.util.ArrayList;
import java.util.List;

/**
 * Utilities for Tracking Events.
 *
 */
@Deprecated
public final class MetricsUtils {
	
	private static final String metricsUtilsLogTag = MetricsUtils.class.getSimpleName();
	
	/**
	 * Intent extra for the pending tracking event builder array.
	 */
	public static final String EXTRA_PENDING_TRACKING_EVENTS			=   "pendingTrackingEvents";

	/**
	 * Intent extra for the pending legacy tracking event builder array.
	 */
	public static final String EXTRA_PENDING_LEGACY_TRACKING_EVENTS 	=   "pendingLegacyTrackingEvents";
	
	/**
	 * No instantiation.
	 */
	private MetricsUtils() {
		// Throwing here also stops instances made through reflection, not just through outside
		// callers.
		throw new UnsupportedOperationException();
	}
	
	/**
	 * Add pending tracking event builders to the specified intent.
	 * @param intent
	 * 		The intent to add the pending tracking events to. 
	 * @param builders
	 * 		The tracking event builders to add to the intent.
	 */
	public static void addPendingTrackingEvents(Intent intent, TrackingEvent.Builder... builders) {
		// A null intent or a null or empty builder list leaves the intent untouched, including any
		// extra already there.
		if (intent != null && builders != null && builders.length > 0) {
			intent.putExtra(EXTRA_PENDING_TRACKING_EVENTS, builders);
		}
	}
	
	/**
	 * Add pending legacy tracking event builders to the specified intent.
	 * @param intent
	 * 		The intent to add the pending legacy tracking events to. 
	 * @param legacyBuilders
	 * 		The legacy tracking event builders to add to the intent.
	 */
	public static void addPendingLegacyTrackingEvents(Intent intent, TrackingEvent.Builder... legacyBuilders) {
		if (intent != null && legacyBuilders != null && legacyBuilders.length > 0) {
			intent.putExtra(EXTRA_PENDING_LEGACY_TRACKING_EVENTS, legacyBuilders);
		}
	}
	
	/**
	 * Immediately send any pending tracking event intents. 
	 * @param context
	 * 		The context with which to send the pending tracking events.
	 * @param intent
	 * 		The intent from which to retrieve the pending tracking event builders.
	 */
	public static void sendPendingTrackingEvents(Context context, Intent intent) {
		if (intent != null && intent.getExtras() != null) {
			TrackingEvent.Builder[] pendingTrackingEvents = getPendingTrackingEvents(intent);
			if (pendingTrackingEvents != null && pendingTrackingEvents.length > 0) {
				// The extra is removed before sending, so handling the same intent again will not
				// send these events twice.
				intent.removeExtra(EXTRA_PENDING_TRACKING_EVENTS);
				sendTrackingEvent(context, pendingTrackingEvents);
			}
		}
	}
	
	/**
	 * Immediately send any pending legacy tracking event intents. 
	 * @param context
	 * 		The context with which to send the pending legacy tracking events.
	 * @param intent
	 * 		The intent from which to retrieve the pending legacy tracking event builders.
	 */
	public static void sendPendingLegacyTrackingEvents(Context context, Intent intent) {
		if (intent != null && intent.getExtras() != null) {
			TrackingEvent.Builder[] pendingLegacyTrackingEvents = getPendingLegacyTrackingEvents(intent);
			if (pendingLegacyTrackingEvents != null && pendingLegacyTrackingEvents.length > 0) {
				// The extra is removed before sending, so handling the same intent again will not
				// resend these events.
				intent.removeExtra(EXTRA_PENDING_LEGACY_TRACKING_EVENTS);
				sendLegacyTrackingEvent(context, pendingLegacyTrackingEvents);
			}
		}
	}

	/**
	 * Retrieve the pending tracking event builders from the specified intent.
	 * @param intent
	 * 		The intent to retrieve the pending tracking event builders from.
	 * @return TrackingEvent.Builder[]
	 * 		An array of builders representing the tracking event builders for the pending tracking events.
	 */
	public static TrackingEvent.Builder[] getPendingTrackingEvents(Intent intent) {
		// This returns null only for a null intent or an intent with no extras. When extras exist
		// but this key is absent, it returns an empty array.
		return (intent != null && intent.getExtras() != null) 
				? convertParcelableArrayToBuilderArray(intent.getParcelableArrayExtra(EXTRA_PENDING_TRACKING_EVENTS))
				: null;
	}
	
	/**
	 * Retrieve the pending legacy tracking event builders from the specified intent.
	 * @param intent
	 * 		The intent to retrieve the pending legacy tracking event builders from.
	 * @return TrackingEvent.Builder[]
	 * 		An array of builders representing the legacy tracking event builders for the pending tracking events.
	 */
	public static TrackingEvent.Builder[] getPendingLegacyTrackingEvents(Intent intent) {
		return (intent != null && intent.getExtras() != null) 
				? convertParcelableArrayToBuilderArray(intent.getParcelableArrayExtra(EXTRA_PENDING_LEGACY_TRACKING_EVENTS))
				: null;
	}
	
	/**
	 * Convert a parcelable array to a tracking event builder array.
	 * @param parcelables
	 * 		The parcelables to convert to a tracking event builder array.
	 * @return TrackingEvent.Builder[]
	 * 		An array of tracking event builders representing the converted parcelables.
	 */
	public static TrackingEvent.Builder[] convertParcelableArrayToBuilderArray(Parcelable[] parcelables) {
		// This never returns null: null or empty input gives a zero-length array. Every element
		// must be a TrackingEvent.Builder for the cast below to succeed.
		List<TrackingEvent.Builder> builders = new ArrayList<TrackingEvent.Builder>();
		if (parcelables != null && parcelables.length > 0) {
			for (Parcelable parcelable : parcelables) {
				builders.add((TrackingEvent.Builder) parcelable);
			}
		}
		return builders.toArray(new TrackingEvent.Builder[builders.size()]);
	}
	
	/*
	 * Sender
	 */
	/**
	 * Send tracking events via the TrackingEventService.
	 * 
	 * @param context
	 *            The Android context.
	 * @param builders
	 *            The tracking events to send.
	 */
	public static void sendTrackingEvent(Context context, TrackingEvent.Builder... builders) {
		
		// Builders are checked before the context, so an empty call logs the builder warning even
		// when the context is null.
		if (builders != null && builders.length > 0) {
			if (context != null) {
				WelsavelSdk.getLogger().d(metricsUtilsLogTag, "Sending the tracking events via TrackingEventService.");
				TrackingEventService.sendTrackingEvent(context, builders);
			} else {
				WelsavelSdk.getLogger().w(metricsUtilsLogTag, "Could not send tracking event because no valid Context was specified.");
			}
		} else {
			WelsavelSdk.getLogger().w(metricsUtilsLogTag, "Could not send tracking event because no valid TrackingEventBuilders were specified.");
		}
	}
	
	
	/**
	 * Delegates with no logging; null context and empty builders are ignored silently by the
	 * service method.
	 */
	public static void sendLegacyTrackingEvent(Context context, TrackingEvent.Builder... builders) {
		LegacyTrackingEventService.sendLegacyTrackingEvent(context, builders);
	}
}
