package com.welsavel.sdk.metrics;

import android.content.Context;

import com.google.gson.JsonObject;
import com.welsavel.sdk.WelsavelSdk;
import com.welsavel.sdk.SdkFeature;
import com.welsavel.sdk.metrics.model.TrackingEvent;
import com.welsavel.sdk.metrics.requests.LegacyTrackingEventRequest;
import com.welsavel.sdk.metrics.requests.TrackingEventRequest;
import com.welsavel.sdk.network.response.SdkGsonDefaultResponse;
import com.welsavel.sdk.utility.GsonParserUtils;
import com.welsavel.sdk.utility.SdkUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;

/**
 * The Metrics class provides utility methods for allowing calls to the metrics endpoint.
 */
public class Metrics {
	private static final String logTag = Metrics.class.getSimpleName();

    private final WelsavelSdk sdk;

    public static final DateFormat METRICS_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	private Context context;

    private boolean initialized;

    private ExecutorService executorService;
	
	@Deprecated
	public static void trackSections(String... sections) {
		getInstance().track(sections);
	}
	
	@Deprecated
	public static Metrics getInstance() {
		return WelsavelSdk.getDefaultInstance().getMetrics();
	}

	public Metrics(WelsavelSdk sdk) {
		this.context = sdk.getApplicationContext();
        this.executorService = WelsavelSdk.getExecutorService();
        // The constructor marks the instance initialized even when the context or the shared
        // executor is null. In that case the later initialize calls do nothing and isReady stays
        // false.
        this.initialized = true;
        this.sdk = sdk;
	}

    public void track(String... sections) {
        // SimpleDateFormat is not thread-safe, and this shared static instance is used without a
        // lock, so calls to track from several threads can garble the timestamp.
        String dateTime = METRICS_DATE_FORMAT.format(new Date());

        // Every section name goes into a single "sectionNames" list of one event. When sections is
        // null or empty, no list is added and the event carries only type and datetime.
        TrackingEvent.Builder eventBuilder = new TrackingEvent.Builder()
                .addEventField("type", "section")
                .addBreadcrumbEntry("sectionNames", sections)
                .addEventField("datetime", dateTime);

        sendTrackingEvent(eventBuilder);
    }

    /**
     * Replaces the ExecutorService used to dispatch outbound requests.
     * @param executorService executorService to be used for outbound requests
     */
    /* package */ void setExecutorService(ExecutorService executorService) {
        this.executorService = executorService;
    }

    /**
     * Replaces the Context that was injected at construction time.
     * @param context Context whose application context is used from now on
     */
    /* package */ void setContext(Context context) {
        // Only the application context is kept, so an Activity passed in here is not held past its
        // lifetime.
        this.context = context.getApplicationContext();
    }

    /**
     * Cleans up this instance: drops the Context and shuts the ExecutorService down.
     */
    /* package */ void tearDown() {
        // After tearDown, isReady is false, so every send method silently drops events until a
        // context and an executor are supplied again.
        if(context != null) {
            this.context = null;
        }

        if(executorService != null) {
            // shutdownNow interrupts tracking requests already in flight and discards queued ones.
            // Because the executor comes from WelsavelSdk.getExecutorService, any other user of
            // that shared executor is also shut down.
            executorService.shutdownNow();
            executorService = null;
        }
    }

    public synchronized Metrics initialize(Context context, ExecutorService executorService) {
        // Fields are filled only while null, so values set earlier through the constructor or the
        // setters are never overwritten. Initialized is set only once both the context and the
        // executor are present.
        if(!initialized) {
            if(this.context == null) {
                this.context = context != null ? context.getApplicationContext() : null;
            }

            if(this.executorService == null) {
                this.executorService = executorService != null ? executorService : null;
            }

            if(isReady()) {
                this.initialized = true;
            }
        }
        return this;
    }

    public synchronized Metrics initialize(SdkFeature<?> sdkFeature) {
        // A null feature returns null rather than this, so chained calls on the result must handle
        // null.
        return sdkFeature != null ? initialize(sdkFeature.getContext(), WelsavelSdk.getExecutorService()) : null;
    }

    private boolean isReady() {
        return context != null && executorService != null;
    }

    /**
     * Constructs a tracking request using the given tracking events, and dispatches it to the
     * metrics endpoint.
     * @param eventBuilders One or more TrackingEvents that have been built with the
     *                      TrackingEvent.Builder
     *                      to pass into a TrackingEventRequest to be dispatched to the metrics endpoint.
     */
    public void sendTrackingEvent(TrackingEvent.Builder... eventBuilders) {
        // Events are dropped without any log when the instance is not ready or when no builders
        // are given.
        if(isReady() && eventBuilders != null && eventBuilders.length > 0) {
            submitTrackingEvents(eventBuilders);
        }
    }

	@Deprecated
	public void sendLegacyTrackingEvent(TrackingEvent.Builder... eventBuilders) {
        if(isReady() && eventBuilders != null && eventBuilders.length > 0) {
            submitLegacyTrackingEvents(eventBuilders);
        }
    }

    /**
     * Variant of this method which sends a single Tracking Event without requiring the caller
     * to construct a TrackingEvent.Builder instance.
     *
     * @param eventType A string identifying what type of event occurred (eg, "close")
     * @param bannerType A string identifying which type of banner/ad unit the user interacted with
     *                   (eg: "mediumRectangle")
     * @param objectId A string identifying which ad unit the user interacted with.
     * @param userId A number that identifies which user is sending this tracking event.
     */
	@Deprecated
    public void sendLegacyTrackingEvent(String eventType,
                                        String bannerType,
                                        String objectId,
                                        int userId) {
        if(isReady()) {
            TrackingEvent.Builder singleEventBuilder = createLegacyTrackingEvent(eventType, bannerType, objectId, userId);
            submitLegacyTrackingEvents(singleEventBuilder);
        }
    }

	/**
	 * The builders are built on the executor thread, not the caller's, so changes made to a
	 * builder after this call and before the task runs can still end up in the request. The
	 * returned Future is null when the executor rejects the task.
	 */
	private Future<?> submitTrackingEvents(final TrackingEvent.Builder... eventBuilders) {
        Future<?> future = null;
        try {
            future = executorService.submit(new Runnable() {
                @Override
                public void run() {
                    try {
                        TrackingEventRequest trackingEventReq = new TrackingEventRequest(sdk);
                        trackingEventReq.addEvent(eventBuilders);
                        // Any failure, including a failed cast of the response, is caught below
                        // and only logged. No retry is made.
                        SdkGsonDefaultResponse serverResponse = (SdkGsonDefaultResponse) trackingEventReq.getResponse(context);

                        if(serverResponse != null) {
                            WelsavelSdk.getLogger().d(logTag, "Tracking event received successfully.");
                        }
                    } catch (Exception e) {
                        WelsavelSdk.getLogger().e(logTag, "Failed to send tracking events: " + e.getMessage(), e);
                    }
                }
            });
        } catch (RejectedExecutionException e) {
            WelsavelSdk.getLogger().w(logTag, "Could not send Tracking Events because our Executor has rejected them.");
        }
        return future;
    }

	/**
	 * Each builder becomes its own network request, sent one after another in order. An exception
	 * stops the remaining builders from being sent.
	 */
	private Future<?> submitLegacyTrackingEvents(final TrackingEvent.Builder... eventBuilders) {
        Future<?> future = null;
        try {
            future = executorService.submit(new Runnable() {
                @Override
                public void run() {
                    try {
                        if(eventBuilders != null && eventBuilders.length > 0) {
                            for(TrackingEvent.Builder builder : eventBuilders) {
                                JsonObject eventJson = builder.build().getOutgoingTrackingEvent();

                                LegacyTrackingEventRequest req = new LegacyTrackingEventRequest(sdk);
                                // The JSON key names read here must match the field names written
                                // by createLegacyTrackingEvent.
                                req.setEventType(GsonParserUtils.getAsString(eventJson, "eventType"));
                                req.setObjectType(GsonParserUtils.getAsString(eventJson, "bannerType"));
                                req.setObjectId(GsonParserUtils.getAsString(eventJson, "objectId"));
                                req.setActorId(GsonParserUtils.getAsString(eventJson, "userId"));

                                // A response containing an "error" entry is still logged as
                                // success on the line after the branch.
                                SdkGsonDefaultResponse resp = req.getResponse(context);

                                if(resp != null) {
                                    String errorMessage = resp.getString("error", null);
                                    if(!SdkUtils.isNullOrEmpty(errorMessage)) {
                                        WelsavelSdk.getLogger().d(logTag,
                                                "Got back error message: " + errorMessage);
                                    } else {
                                        WelsavelSdk.getLogger().d(logTag,
                                                "No errors reported. Tracking Event received successfully.");
                                    }
                                    WelsavelSdk.getLogger().d(logTag, "Tracking event received successfully.");
                                }
                            }
                        }
                    }
                    catch(Exception e) {
                        WelsavelSdk.getLogger().e(logTag, "Failed to send tracking events: " + e.getMessage(), e);
                    }
                }
            });
        } catch (RejectedExecutionException e) {
            WelsavelSdk.getLogger().w(logTag, "Could not send Tracking Events because our Executor has rejected them.");
        }
        return future;
	}

	@Deprecated
    public TrackingEvent.Builder createLegacyTrackingEvent(String eventType,
                                                           String bannerType,
                                                           String objectId,
                                                           int userId) {
		// userId is converted to its decimal string, so 42 is sent as "42".
		return  new TrackingEvent.Builder()
                .addEventField("eventType", eventType)
                .addEventField("bannerType", bannerType)
                .addEventField("objectId", objectId)
                .addEventField("userId", String.valueOf(userId));
    }
	
}
