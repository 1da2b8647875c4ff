/*
 * Maps the four legacy event values onto one request of type "tracking_event" under the keys
 * event_type, obj_type, obj_id and actorid. Each setter skips a null or empty value, so that key
 * is absent from the request rather than sent blank; Metrics passes the numeric user id as its
 * decimal string.
 */
package com.welsavel.sdk.metrics.requests;

import android.text.TextUtils;

import com.welsavel.sdk.WelsavelSdk;
import com.welsavel.sdk.network.response.SdkGsonDefaultResponse;
import com.welsavel.sdk.utility.legacy.LegacyRequestAdapter;

public class LegacyTrackingEventRequest extends LegacyRequestAdapter<SdkGsonDefaultResponse> {

    public LegacyTrackingEventRequest(WelsavelSdk sdk) {
       super(sdk, SdkGsonDefaultResponse.class);
    }

    public void setEventType(String eventType) {
        if (!TextUtils.isEmpty(eventType)) {
            addElement("event_type", eventType);
        }
    }

    public void setObjectId(String objectId) {
        if (!TextUtils.isEmpty(objectId)) {
            addElement("obj_id", objectId);
        }
    }

    public void setObjectType(String objectType) {
        if (!TextUtils.isEmpty(objectType)) {
            addElement("obj_type", objectType);
        }
    }

    public void setActorId(String actorId) {
        if (!TextUtils.isEmpty(actorId)) {
            addElement("actorid", actorId);
        }
    }

    @Override
    public String getRequestType() {
        return "tracking_event";
    }
}
