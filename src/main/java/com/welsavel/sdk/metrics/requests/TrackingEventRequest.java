/*
 * Batches built tracking events into a JsonArray kept under the request element "events", with
 * request type "tracking_events". Every addEvent overload funnels into the single-event form,
 * which appends each event's JSON snapshot in call order.
 */
package com.welsavel.sdk.metrics.requests;

import android.content.Context;

import com.google.gson.JsonArray;
import com.welsavel.sdk.WelsavelSdk;
import com.welsavel.sdk.metrics.model.TrackingEvent;
import com.welsavel.sdk.network.response.SdkGsonDefaultResponse;
import com.welsavel.sdk.utility.legacy.LegacyRequestAdapter;

public class TrackingEventRequest extends LegacyRequestAdapter {

    public TrackingEventRequest(WelsavelSdk sdk)  {
        super(sdk, SdkGsonDefaultResponse.class);
        // Creates the array up front, so a request with no events still carries an empty "events"
        // element.
        getEventsArray();
    }

    /**
     * The Context is unused; this always binds to the default SDK instance.
     */
    @Deprecated
    public TrackingEventRequest(Context context) {
        this(WelsavelSdk.getDefaultInstance());
    }

    public void addEvent(TrackingEvent.Builder... builders) {
        if(builders != null) {
            for(TrackingEvent.Builder builder : builders) {
                addEvent(builder.build());
            }
        }
    }

    public void addEvent(TrackingEvent... trackingEvents) {
        if(trackingEvents != null) {
            for(TrackingEvent event : trackingEvents) {
                addEvent(event);
            }
        }
    }

    public void addEvent(TrackingEvent trackingEvent) {
        getEventsArray().add(trackingEvent.getOutgoingTrackingEvent());
    }

    public void removeEventAt(int index) {
        getEventsArray().remove(index);
    }

    /**
     * Lazily creates and stores the array; the cast requires any existing "events" element to be a
     * JsonArray.
     */
    private JsonArray getEventsArray() {
        JsonArray events = (JsonArray) getElement("events");
        if (events == null) {
            events = new JsonArray();
            addElement("events", events);
        }
        return events;
    }

    @Override
    public String getRequestType() {
        return "tracking_events";
    }
}
