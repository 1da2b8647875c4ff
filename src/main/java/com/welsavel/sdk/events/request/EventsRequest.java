/*
 * Builds an event_search request, adding each optional filter through addElement from
 * LegacyRequestAdapter, with EventsResponse as the result type.
 */
package com.welsavel.sdk.events.request;

import com.welsavel.sdk.WelsavelSdk;
import com.welsavel.sdk.utility.legacy.LegacyRequestAdapter;

public class EventsRequest extends LegacyRequestAdapter<EventsResponse> {
    
    public EventsRequest(WelsavelSdk sdk) {
        super(sdk, EventsResponse.class);
    }

    public EventsRequest(WelsavelSdk sdk, String minDateTime) {
        this(sdk);

        setMinimumDateTime(minDateTime);
    }
    
    @Override
    public String getRequestType() {
        return EventJsonKeys.REQUEST_TYPE;
    }

    /**
     * Adds both coordinates or neither; a single null drops the pair.
     */
    public void setLatLng(Double latitude, Double longitude) {
        if (latitude != null && longitude != null) {
            addElement(EventJsonKeys.REQUEST_LATITUDE, latitude);
            addElement(EventJsonKeys.REQUEST_LONGITUDE, longitude);
        }
    }

    /**
     * Unlike the other setters this adds the value without checking, null included.
     */
    public void setMinimumDateTime(String minDateTime) {
        addElement(EventJsonKeys.REQUEST_MIN_DATE, minDateTime);
    }
    
    public void setStoreId(long storeId) {
        // Zero or negative ids are left out of the request.
        if (storeId > 0) {
            addElement(EventJsonKeys.REQUEST_STORE_ID, storeId);
        }
    }
}
