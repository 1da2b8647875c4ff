package com.welsavel.sdk.moments;

import android.graphics.Bitmap;

import com.welsavel.sdk.WelsavelSdk;
import com.welsavel.sdk.SdkFeature;
import com.welsavel.sdk.moments.request.AddMomentRequest;
import com.welsavel.sdk.moments.request.AddMomentResponse;
import com.welsavel.sdk.moments.request.LikeMomentRequest;
import com.welsavel.sdk.moments.request.LikeMomentResponse;
import com.welsavel.sdk.moments.request.MomentsRequest;
import com.welsavel.sdk.moments.request.MomentsResponse;
import com.welsavel.sdk.moments.request.UnlikeMomentRequest;
import com.welsavel.sdk.moments.request.UnlikeMomentResponse;
import com.welsavel.sdk.network.GpCallbackApi;
import com.welsavel.sdk.network.GpRequest;
import com.welsavel.sdk.network.model.SdkRequestCallback;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.Future;

/**
 * Responsible for fetching and managing {@link com.welsavel.sdk.moments.Moment}'s.
 *
 */
public class MomentsManager extends SdkFeature<Void> {

    /**
     * Throws an exception if the Moments feature has not been started through {@link WelsavelSdk}.
     */
    protected static void ensureInstance() {
        // This relies on the feature having been registered through WelsavelSdk. Any other lookup
        // result means the SDK was not started with Moments.
        if (WelsavelSdk.getSdkFeature(MomentsManager.class) == null)
            throw new IllegalStateException("Must start SDK Moments Feature with WelsavelSdk.with() first.");
    }

    /**
     * Get's the SdkFeature if started through {@link WelsavelSdk}
     * and throws an exception if not.
     *
     * @deprecated
     */
    @Deprecated
    public static MomentsManager getInstance() {
        // Past the check, the feature lookup is known to be non-null.
        ensureInstance();
        return WelsavelSdk.getSdkFeature(MomentsManager.class);
    }

    // MARK: Members

    DefaultMomentsController controller;

    @Override
    protected boolean onPreExecute() {
        // The controller is created only when none is set yet, so one assigned earlier inside the
        // package is kept.
        if (controller == null) {
            controller = new DefaultMomentsController();
        }
        // Returning true lets the feature start, since there is no precondition to fail.
        return true;
    }

    @Override
    protected Void doInBackground() {
        // no background work
        return null;
    }

    @Override
    public String getIdentifier() {
        return "com.welsavel.sdk:sdk-android-moments";
    }

    @Override
    public String getVersion() {
        // The reported feature version, paired with the identifier above.
        return "4.6.5";
    }

    /**
     * Fetches a {@link MomentsResponse} from the API.
     *
     * @param page the page of data you wish to display.
     * @param pageSize the number of items per page.
     * @param callback the callback to notify the request has been completed or failed.
     *
     * @return the request being made.
     */
    public GpRequest<MomentsResponse> fetchMoments(int page, int pageSize, GpCallbackApi<MomentsResponse> callback) {
        // The controller is set in onPreExecute. Calling this before the feature has started
        // throws a NullPointerException.
        MomentsRequest feed = controller.getFetchMomentsRequest(getSdk(), page, pageSize);
        feed.make(callback);
        return feed.getGpRequest();
    }

    /**
     * Fetches a {@link MomentsResponse} from the API.
     *
     * @param page the page of data you wish to display.
     * @param pageSize the number of items per page.
     * @param callback the callback to notify the request has been completed or failed.
     *
     * @return a future of the request being made.
     *
     * @deprecated
     */
    @Deprecated
    public Future<MomentsResponse> fetchMoments(int page, int pageSize, SdkRequestCallback<MomentsResponse> callback) {
        MomentsRequest feed = controller.getFetchMomentsRequest(getSdk(), page, pageSize);
        // The deprecated path runs against the feature's context and returns a Future instead of a
        // GpRequest.
        return feed.make(getContext(), callback);
    }

    /**
     * Blocking call retrieved from remote client.
     */
    public MomentsResponse fetchMomentsOnCurrentThread(int page, int pageSize) throws Exception {
        MomentsRequest feed = controller.getFetchMomentsRequest(getSdk(), page, pageSize);
        // This blocks the calling thread until the response arrives, so do not call it on the main
        // thread.
        return feed.getResponse(getContext());
    }

    /**
     * Add's a {@link Moment} to the client account. The Moment is created using the parameters
     * below.
     *
     * @param callback the callback to notify the request has been completed or failed.
     *
     * @return the request being made.
     */
    public GpRequest<AddMomentResponse> addMoment(String title, long userId, String description, String location,
                                                  Set<Long> productIds, Bitmap image, Map<String, Object> supplementalFields,
                                                  GpCallbackApi<AddMomentResponse> callback) {

        // All arguments go to the request unchanged; no validation is done here.
        AddMomentRequest request = controller.getAddMomentRequest(getSdk(), title, userId, description
                , location, productIds, image, supplementalFields);
        request.make(callback);
        return request.getGpRequest();
    }

    /**
     * Add's a {@link Moment} to the client account. The Moment is created using the parameters
     * below.
     *
     * @param callback the callback to notify the request has been completed or failed.
     *
     * @return a future of the request being made.
     *
     * @deprecated
     */
    @Deprecated
    public Future<AddMomentResponse> addMoment(String title, long userId, String description, String location,
                                               Set<Long> productIds, Bitmap image, Map<String, Object> supplementalFields,
                                               SdkRequestCallback<AddMomentResponse> callback) {

        AddMomentRequest request = controller.getAddMomentRequest(getSdk(), title, userId, description
                , location, productIds, image, supplementalFields);
        return request.make(getContext(), callback);
    }

    /**
     * Blocking call retrieved from remote client.
     *
     * @deprecated
     */
    @Deprecated
    public AddMomentResponse addMomentOnCurrentThread(String title, long userId, String description, String location, Set<Long> productIds, Bitmap image, Map<String, Object> supplementalFields) throws Exception {
        AddMomentRequest request = controller.getAddMomentRequest(getSdk(), title, userId, description, location, productIds, image, supplementalFields);
        // This blocks the caller, and request failures surface as the thrown exception.
        return request.getResponse(getContext());
    }

    /**
     * Sends a request to the server to note a like on the given moment.
     *
     * @param momentId id of the moment
     * @param callback the callback to notify the request has been completed or failed.
     *
     * @return the request being made.
     *
     * @see #unlikeMoment(int, GpCallbackApi)
     */
    public GpRequest<LikeMomentResponse> likeMoment(int momentId, GpCallbackApi<LikeMomentResponse> callback) {
        // A new request is built on every call, so repeated likes each send their own request.
        LikeMomentRequest request = controller.getLikeMomentRequest(getSdk(), momentId);
        request.make(callback);
        return request.getGpRequest();
    }

    /**
     * Sends a request to the server to note a like on the given moment.
     *
     * @param momentId id of the moment
     * @param callback the callback to notify the request has been completed or failed.
     *
     * @return a future of the request being made.
     *
     * @see #unlikeMoment(int, SdkRequestCallback)
     *
     * @deprecated
     */
    @Deprecated
    public Future<LikeMomentResponse> likeMoment(int momentId, SdkRequestCallback<LikeMomentResponse> callback) {
        LikeMomentRequest request = controller.getLikeMomentRequest(getSdk(), momentId);
        return request.make(getContext(), callback);
    }

    /**
     * Blocking call retrieved from remote client.
     *
     * @see #unlikeMomentOnCurrentThread(int)
     */
    public LikeMomentResponse likeMomentOnCurrentThread(int momentId) throws Exception {
        LikeMomentRequest request = controller.getLikeMomentRequest(getSdk(), momentId);
        // This blocks the caller until the server answers.
        return request.getResponse(getContext());
    }

    /**
     * Sends a request to the server to unlike a previously liked moment.
     *
     * @param momentId id of the moment
     * @param callback the callback to notify the request has been completed or failed.
     *
     * @return the request being made.
     *
     * @see #likeMoment(int, GpCallbackApi)
     */
    public GpRequest<UnlikeMomentResponse> unlikeMoment(int momentId, GpCallbackApi<UnlikeMomentResponse> callback) {
        UnlikeMomentRequest request = controller.getUnlikeMomentRequest(getSdk(), momentId);
        request.make(callback);
        return request.getGpRequest();
    }

    /**
     * Sends a request to the server to unlike a previously liked moment.
     *
     * @param momentId id of the moment
     * @param callback the callback to notify the request has been completed or failed.
     *
     * @return a future of the request being made.
     *
     * @see #likeMoment(int, SdkRequestCallback)
     *
     * @deprecated
     */
    @Deprecated
    public Future<UnlikeMomentResponse> unlikeMoment(int momentId, SdkRequestCallback<UnlikeMomentResponse> callback) {
        UnlikeMomentRequest request = controller.getUnlikeMomentRequest(getSdk(), momentId);
        return request.make(getContext(), callback);
    }

    /**
     * Blocking call retrieved from remote client.
     *
     * @see #likeMomentOnCurrentThread(int)
     */
    public UnlikeMomentResponse unlikeMomentOnCurrentThread(int momentId) throws Exception {
        UnlikeMomentRequest request = controller.getUnlikeMomentRequest(getSdk(), momentId);
        // This blocks the caller until the server answers.
        return request.getResponse(getContext());
    }
}
