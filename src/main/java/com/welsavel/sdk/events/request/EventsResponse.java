/*
 * Holds the list of events from an event search and carries it across Android Parcels. The field
 * name events matches EventJsonKeys.RESULT_EVENTS; only that list is written to and read from a
 * parcel, so any state kept by SdkAbsGsonResponse does not travel with it.
 */
package com.welsavel.sdk.events.request;

import android.os.Parcel;
import android.os.Parcelable;

import com.welsavel.sdk.network.response.SdkAbsGsonResponse;

import java.util.ArrayList;
import java.util.List;

public class EventsResponse extends SdkAbsGsonResponse implements Parcelable {
    private List<Event> events;

    /**
     * Starts with an empty list, so getEvents on a freshly built response returns a list rather
     * than null.
     */
    public EventsResponse() {
        events = new ArrayList<Event>();
    }
    
    public List<Event> getEvents() {
        return events;
    }
    
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        
        EventsResponse that = (EventsResponse) o;
        
        return !(events != null ? !events.equals(that.events) : that.events != null);
    }
    
    @Override
    public int hashCode() {
        return events != null ? events.hashCode() : 0;
    }
    
    /**
     * Rebuilds each Event through Event.CREATOR in the order writeTypedList wrote them.
     */
    protected EventsResponse(Parcel in) {
        this.events = in.createTypedArrayList(Event.CREATOR);
    }
    
    @Override
    public int describeContents() {
        return 0;
    }
    
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(events);
    }
    
    public static final Parcelable.Creator<EventsResponse> CREATOR = new Parcelable.Creator<EventsResponse>() {
        
        @Override
        public EventsResponse createFromParcel(Parcel source) {
            return new EventsResponse(source);
        }
        
        @Override
        public EventsResponse[] newArray(int size) {
            return new EventsResponse[size];
        }
    };
}
