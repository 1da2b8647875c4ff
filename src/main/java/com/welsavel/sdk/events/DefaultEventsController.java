/*
 * Fallback controller EventsManager installs when none is set; it ignores the apiKey and builds an
 * EventsRequest from the SDK only.
 */
package com.welsavel.sdk.events;

import com.welsavel.sdk.WelsavelSdk;
import com.welsavel.sdk.events.request.EventsRequest;

class DefaultEventsController implements SdkEventsController {

    public DefaultEventsController() {}

    @Override
    public EventsRequest getEventsRequest(final WelsavelSdk sdk, final String apiKey) {
        return new EventsRequest(sdk);
    }

}
