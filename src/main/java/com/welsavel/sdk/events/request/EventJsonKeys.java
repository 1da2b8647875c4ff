/*
 * Gathers the string names used in the event search exchange: the request type, the request
 * parameters, the top-level response key, and the keys of each event and instance. The event and
 * instance keys are spelled exactly like the fields of Event and EventInstance, so keep the two in
 * step when renaming either.
 */
package com.welsavel.sdk.events.request;

public final class EventJsonKeys {
    /**
     * EventsRequest.getRequestType returns this value.
     */
    public static final String REQUEST_TYPE         = "event_search";
    
    // Request Params
    public static final String REQUEST_LATITUDE     = "latitude";
    public static final String REQUEST_LONGITUDE    = "longitude";
    public static final String REQUEST_MIN_DATE     = "min_datetime";
    /**
     * Same string as INSTANCE_STORE_ID: store_id names both the request filter and a field of each
     * returned instance.
     */
    public static final String REQUEST_STORE_ID     = "store_id";

    // Response keys
    public static final String RESULT_EVENTS        = "events";

    // Event-specific response keys
    public static final String EVENT_NAME           = "name";
    public static final String EVENT_LONG_DESCR     = "long_descr";
    public static final String EVENT_ID             = "event_id";
    public static final String EVENT_SHORT_DESCR    = "short_descr";
    public static final String EVENT_INSTANCES      = "instances";
    public static final String EVENT_IMAGE_URL      = "image_url";
    public static final String EVENT_KEYWORDS       = "keywords";
    public static final String EVENT_SUPPLEMENTAL_DATA  = "supplemental_data";

    // Instance keys
    public static final String INSTANCE_DIST        = "distance";
    public static final String INSTANCE_UTC_OFFSET  = "utc_offset";
    public static final String INSTANCE_CITY        = "loc_city";
    public static final String INSTANCE_STORE_ID    = "store_id";
    public static final String INSTANCE_LONGITUDE   = "loc_lon";
    public static final String INSTANCE_START_TIME  = "start_time";
    public static final String INSTANCE_TIME_ZONE   = "time_zone";
    public static final String INSTANCE_STATE       = "loc_state";
    public static final String INSTANCE_INSTANCE_ID = "instance_id";
    public static final String INSTANCE_STOP_TIME   = "stop_time";
    public static final String INSTANCE_ZIPCODE     = "loc_zipcode";
    public static final String INSTANCE_NAME        = "loc_name";
    public static final String INSTANCE_ADDRESS     = "loc_addr";
    public static final String INSTANCE_COUNTRY     = "loc_country";
    public static final String INSTANCE_LATITUDE    = "loc_lat";
    public static final String INSTANCE_PHONE       = "loc_phone";
    public static final String INSTANCE_SUBNAME     = "loc_subname";
}
