package com.welsavel.sdk.events;

import com.welsavel.sdk.WelsavelSdk;
import com.welsavel.sdk.SdkFeature;
import com.welsavel.sdk.events.request.EventsRequest;
import com.welsavel.sdk.events.request.EventsResponse;
import com.welsavel.sdk.network.GpCallbackApi;
import com.welsavel.sdk.network.model.SdkRequestCallback;

import java.util.concurrent.Future;

/**
 * Manages the accessing of Events in welsavel. This class implements {@link SdkFeature}, so it must be started
 * with the SDK before use.
 *
 * To make requests against the welsavel Event API, see {@link com.welsavel.sdk.events.request.EventsRequest}.
 */
@SuppressWarnings("deprecation")
public class EventsManager extends SdkFeature<Void> {

    /**
     * Synchronously gets the shared instance of this class. It is assumed that the SDK is already started, otherwise
     * an {@link IllegalStateException} will be thrown.
     *
     * @return The shared instance of this class.
     * @throws java.lang.IllegalStateException If the SDK has not been started.
     * @deprecated Use {@link WelsavelSdk#getSdkFeature(Class)}, passing this feature's class type as the parameter.
     */
    @Deprecated
    public static EventsManager getInstance() {
        // Throws before the lookup so a caller never gets a null instance back.
        ensureInstance();
        return WelsavelSdk.getSdkFeature(EventsManager.class);
    }

    /**
     * Package-visible and filled in by onPreExecute when unset. Every find and get method calls it
     * without a null check, so it must be set before use.
     */
    SdkEventsController eventsController;

    /**
     * Ensures that the SDK Features has been started.
     *
     * @throws java.lang.IllegalStateException If the SDK has not been started.
     */
    protected static void ensureInstance() {
        // Only checks that this feature is registered with the SDK, using the same lookup as
        // getInstance.
        if (WelsavelSdk.getSdkFeature(EventsManager.class) == null) {
            throw new IllegalStateException("Must start SDK Events Feature with WelsavelSdk.with() first.");
        }
    }

    /**
     * Does nothing; the events feature has no background work.
     *
     * @return Always null.
     */
    @Override
    protected Void doInBackground() {
        return null;
    }

    /**
     * Finds events for the given store. This executes asynchronously and sends the response back using the passed
     * in {@link GpCallbackApi}.
     *
     * @param apiKey The custom api key.
     * @param storeId The store to find events for.
     * @param callbackApi The request call-back to receive the async response results.
     * @return The in-progress request object.
     */
    public Future<EventsResponse> findEvents(final String apiKey, final long storeId, final GpCallbackApi<EventsResponse> callbackApi) {
        // Each call creates a new request from the controller, so store id and location never
        // carry over between calls.
        EventsRequest request = eventsController.getEventsRequest(getSdk(), apiKey);
        request.setStoreId(storeId);
        return request.make(callbackApi);
    }

    /**
     * Same as {@link #findEvents(String, long, GpCallbackApi)}, but using a legacy callback api.
     *
     * @deprecated Use {@link #findEvents(String, long, GpCallbackApi)} instead.
     */
    @SuppressWarnings("deprecation")
    @Deprecated
    public Future<EventsResponse> findEvents(final String apiKey, final long storeId, final SdkRequestCallback<EventsResponse> callbackApi) {
        EventsRequest request = eventsController.getEventsRequest(getSdk(), apiKey);
        request.setStoreId(storeId);
        return request.make(callbackApi);
    }

    /**
     * Finds events without a store or location set on the request. This executes asynchronously and sends the
     * response back using the passed in {@link GpCallbackApi}.
     *
     * @param apiKey The custom api key.
     * @param callbackApi The request call-back to receive the async response results.
     * @return The in-progress request object.
     */
    public Future<EventsResponse> findEvents(final String apiKey, final GpCallbackApi<EventsResponse> callbackApi) {
        // No store id or location is set, so the request goes out with only what the controller's
        // request has by default.
        return eventsController.getEventsRequest(getSdk(), apiKey).make(callbackApi);
    }

    /**
     * Same as {@link #findEvents(String, GpCallbackApi)}, but using a legacy callback api.
     *
     * @deprecated Use {@link #findEvents(String, GpCallbackApi)} instead.
     */
    @SuppressWarnings("deprecation")
    @Deprecated
    public Future<EventsResponse> findEvents(final String apiKey, final SdkRequestCallback<EventsResponse> callbackApi) {
        return eventsController.getEventsRequest(getSdk(), apiKey).make(callbackApi);
    }

    /**
     * Same as {@link #findEvents(String, GpCallbackApi)}, but allows you to specify a custom lat/lng.
     *
     * @param apiKey The custom api key.
     * @param latitude The latitude to find events near.
     * @param longitude The longitude to find events near.
     * @param callbackApi The request call-back to receive the async response results.
     * @return The in-progress request object.
     */
    public Future<EventsResponse> findEvents(final String apiKey, final Double latitude, final Double longitude, final GpCallbackApi<EventsResponse> callbackApi) {
        final EventsRequest request = eventsController.getEventsRequest(getSdk(), apiKey);
        // Latitude and longitude are boxed Doubles and are passed on without a null check; what
        // the request does with null is up to EventsRequest.
        request.setLatLng(latitude, longitude);
        return request.make(callbackApi);
    }

    /**
     * Same as {@link #findEvents(String, Double, Double, GpCallbackApi)}, but using a legacy callback api.
     *
     * @deprecated Use {@link #findEvents(String, Double, Double, GpCallbackApi)} instead.
     */
    @SuppressWarnings("deprecation")
    @Deprecated
    public Future<EventsResponse> findEvents(final String apiKey, final Double latitude, final Double longitude, final SdkRequestCallback<EventsResponse> callbackApi) {
        final EventsRequest request = eventsController.getEventsRequest(getSdk(), apiKey);
        request.setLatLng(latitude, longitude);
        return request.make(callbackApi);
    }

    /**
     * Synchronously finds events without a store or location set on the request.
     *
     * @param apiKey The custom api key.
     * @return The found events.
     * @throws Exception If anything failed during the request.
     */
    public EventsResponse getEvents(final String apiKey) throws Exception {
        // Blocks the calling thread until the response arrives or an exception is thrown.
        return eventsController.getEventsRequest(getSdk(), apiKey).getResponse();
    }

    /**
     * Synchronously gets events by the store id.
     *
     * @param apiKey The custom api key.
     * @param storeId The store to get events for.
     * @return The list of events for the given store.
     * @throws Exception If anything failed during the request.
     */
    public EventsResponse getEvents(final String apiKey, final long storeId) throws Exception {
        final EventsRequest request = eventsController.getEventsRequest(getSdk(), apiKey);
        request.setStoreId(storeId);
        return request.getResponse();
    }

    /**
     * Synchronously finds events at the given location.
     *
     * @param apiKey The custom api key.
     * @param latitude The latitude to find events near.
     * @param longitude The longitude to find events near.
     * @return The found events near the given location.
     * @throws Exception If anything failed during the request.
     */
    public EventsResponse getEvents(final String apiKey, final Double latitude, final Double longitude) throws Exception {
        final EventsRequest request = eventsController.getEventsRequest(getSdk(), apiKey);
        request.setLatLng(latitude, longitude);
        return request.getResponse();
    }

    // region SdkFeature methods

    /**
     * @see {@link com.welsavel.sdk.SdkFeature#getIdentifier()}
     */
    @Override
    public String getIdentifier() {
        // Fixed identifier reported through the SdkFeature contract.
        return "com.welsavel.sdk:sdk-android-events";
    }

    /**
     * @see {@link com.welsavel.sdk.SdkFeature#getVersion()}
     */
    @Override
    public String getVersion() {
        return "4.6.5";
    }

    /**
     * Events are ready immediately, so just return true.
     *
     * @see {@link com.welsavel.sdk.SdkFeature#onPreExecute()}
     */
    @Override
    protected boolean onPreExecute() {
        // Create the default controller if none is set.
        if (eventsController == null) {
            // Keeps a controller that was already set before start and only fills in the default
            // when none is set.
            eventsController = new DefaultEventsController();
        }

        // Always ready, because no setup work can fail.
        return true;
    }

    // endregion
}
