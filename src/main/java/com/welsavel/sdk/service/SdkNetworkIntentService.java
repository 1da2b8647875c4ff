package com.welsavel.sdk.service;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.welsavel.sdk.WelsavelSdk;
import com.welsavel.sdk.network.model.SdkRequest;
import com.welsavel.sdk.network.model.SdkRequestCallback;
import com.welsavel.sdk.network.model.SdkResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs each request from an intent on the IntentService worker thread, one after another, then
 * always calls onHandleIntentComplete.
 */
public abstract class SdkNetworkIntentService <Resp extends SdkResponse, Req extends SdkRequest<Resp>> extends IntentService {

    //Log TAG
    private static final String logTag = SdkNetworkIntentService.class.getSimpleName();

    //Actions
    public static final String ACTION_CANCEL_NETWORK_REQUEST = "com.welsavel.sdk.service.action.CANCEL_NETWORK_REQUEST";

    //Environment key
    public static final String GP_ENVIRONMENT_KEY = "com.welsavel.EnvironmentKey";

    private LocalBroadcastManager broadcastManager;
    private int requestId = 0;
    private boolean requestCancelled;

    /**
     * Creates an IntentService.
     *
     * @param name Used to name the worker thread, important only for debugging.
     */
    public SdkNetworkIntentService(String name) {
        super(name);
    }

    /**
     * Creates an IntentService.
     */
    public SdkNetworkIntentService() {
        this(logTag);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    /**
     * Get the outgoing request, if applicable.
     */
    protected abstract Req getOutgoingRequest(Intent startIntent);
    
    /**
     * Add to subClass of this class to control multiple requests in single intent execution.
     * 
     * @return   returns a List of request objects to process
     */
    protected List<Req> getOutgoingRequests(Intent intent) {
    	// Default wraps the single request; a null request yields an empty list, so nothing is
    	// sent.
    	List<Req> reqs = new ArrayList<Req>();
    	Req e = getOutgoingRequest(intent);
    	if(e != null) {
    		reqs.add(e);
    	}
    	return reqs;
    }

    /**
     * Get the callback for the request that we are about to send.  Subclasses should override this to return an instance
     * of {@link SdkRequestCallback} that can react to the response or error from {@link #getOutgoingRequest(android.content.Intent)}.
     *
     * If a callback is returned by this method, then {@link SdkRequest#makeAndWait(Context, SdkRequestCallback)} will be
     * called on the request given by {@link #getOutgoingRequest(android.content.Intent)} and then
     * {@link #onHandleIntentComplete(android.content.Intent)} will be called.  It will be the caller's responsibility to either call
     * {@link #onRequestCompleted(SdkRequest, SdkResponse)} from the callback provided by this method or do any work that should happen on
     * success of the response.
     *
     * If a callback is NOT returned by this method, then {@link #onRequestCompleted(SdkRequest, SdkResponse)} and
     * {@link #onHandleIntentComplete(android.content.Intent)} will be called after doing a blocking call to make the network request.
     *
     * This method returns null by default and is meant only to be overridden.  Consider just using
     * {@link #onRequestCompleted(SdkRequest, SdkResponse)} instead of this method.
     *
     * @param requestId the type of the request about to be sent.
     */
    protected <T extends SdkResponse> SdkRequestCallback<T> getCallbackForRequest(Intent startIntent, String requestId) {
        return null;
    }

    /**
     * Subclasses override this method to do some preliminary checks before processing the incoming
     * intent.
     */
    protected abstract boolean readyToSend(Intent intent);

    /**
     * This gets called when an incoming intent is received
     */

    @Override
    protected final void onHandleIntent(Intent intent) {
        try {
            // A null intent is only logged; it still reaches readyToSend, which must cope with
            // null.
            if (intent == null) {
                WelsavelSdk.getLogger().w(logTag, "No incoming intent received.");
            }

            if (!readyToSend(intent)) {
                WelsavelSdk.getLogger().d(logTag, "Subclass is not good and ready to proceed further. Have a nice day.");
                // The finally block still runs, so onHandleIntentComplete is called even when
                // nothing is sent.
                return;
            }
            
            List<Req> reqs = getOutgoingRequests(intent);
            // A null or empty list skips sending but still completes.
            if(reqs != null && reqs.size() > 0) {
	            for (Req nextReq : reqs ) {
	                if(nextReq == null) {continue;}
	                WelsavelSdk.getLogger().d(logTag, "Attempting to fetch request \"" + nextReq.getRequestType() + "\".");
	                onRequestStart(nextReq);
	
	                // The generic type is inferred as Resp here; the requestId argument is the
	                // request type string, not the int requestId field.
	                final SdkRequestCallback<Resp> callback = getCallbackForRequest(intent, nextReq.getRequestType());
	
	                if(callback != null) {
	                    // With a callback, completion and error handling belong to the callback;
	                    // onRequestCompleted is not called here.
	                    nextReq.makeAndWait(this, callback);
	                 }
	                 else {
	                    //If the request does not have a callback set, just make the request
	                    //here and handle the result afterwards.
	                    try {
	                        Resp response = nextReq.getResponse(getApplicationContext());
	                        onRequestCompleted(nextReq, response);
	                        WelsavelSdk.getLogger().d(logTag, "Successfully completed request \"" + nextReq.getRequestType() + "\".");
	                    }
	                    catch(Exception e) {
	                        WelsavelSdk.getLogger().e(logTag, "Caught while attempting to fetch request \"" + nextReq.getRequestType() +"\": " + e.getMessage(), e);
	                        onRequestError(nextReq, e);
	                    }
	                }
	            }
            }
        }
        catch(Exception e) {
            WelsavelSdk.getLogger().e(logTag, "Caught while processing JSON network call: " + e.getMessage(), e);
            // Allow subclass to do additional tasks.
            onHandleIntentException(intent, e);
        }
        finally {
            //Make sure that the intent is always completed
            try {
                // Exceptions from completion are caught so they never leave onHandleIntent.
                onHandleIntentComplete(intent);
            }
            catch(Exception e) {
                WelsavelSdk.getLogger().e(logTag, "Caught while trying to complete this service: " + e.getMessage(), e);
            }
        }
    }

    /**
     * For subclasses to provide their own processing for this request
     */
    protected <T extends SdkRequest<? extends SdkResponse>> void onRequestStart(T req) {
        //Default does nothing
    }

    /**
     * For subclasses to provide their own processing for this request
     */
    protected <T extends SdkResponse> void onRequestCompleted(Req req, T response) {
        //Default does nothing
    }

    /**
     * For subclasses to handle this request error
     */
    protected <T extends SdkRequest<? extends SdkResponse>> void onRequestError(T req, Exception e) {
        //Default implementation does nothing
    }

    /**
     * If there is an exception in onHandleIntent, this gets called
     */
    protected void onHandleIntentException(Intent startIntent, Exception e) {
        //Subclasses do some exception handling here
    }

    /**
     * Called as the last step of onHandleIntent
     */
    protected void onHandleIntentComplete(Intent startIntent) {
        //Subclasses do some finalizing logic here
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Nothing in this class sets this flag, so it stays false unless changed elsewhere.
     */
    protected boolean isRequestCancelled() {
        return requestCancelled;
    }

    protected int getRequestId() {
        return requestId;
    }

    protected void setRequestId(int requestId) {
        this.requestId = requestId;
    }
}
