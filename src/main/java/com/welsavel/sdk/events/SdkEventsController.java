/*
 * EventsManager calls this once per findEvents or getEvents call to obtain its request.
 */
package com.welsavel.sdk.events;

import com.welsavel.sdk.WelsavelSdk;
import com.welsavel.sdk.events.request.EventsRequest;

public interface SdkEventsController {

    EventsRequest getEventsRequest(final WelsavelSdk sdk, final String apiKey);

}
