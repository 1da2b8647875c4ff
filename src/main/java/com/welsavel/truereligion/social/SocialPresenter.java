/*
 * Turns view requests into SDK calls and reports each outcome back to the view. requestData shows
 * the loading indicator, then either starts the feed fetch or reports BAD_REQUEST. Every path ends
 * in onActionComplete, which hides the indicator and passes the action name and a
 * SimpleResponseProtocol to the view. Fetch results arrive asynchronously through a
 * RequestCallbackFacade and are mapped to OK, NO_CONTENT or an error status derived from the error
 * code.
 */
package com.welsavel.truereligion.social;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.welsavel.sdk.social.SocialManager;
import com.welsavel.sdk.social.SocialResponse;
import com.welsavel.truereligion.Navigator;
import com.welsavel.truereligion.base.PresenterProtocol;
import com.welsavel.truereligion.base.ResponseProtocol;
import com.welsavel.truereligion.base.SimpleResponseProtocol;
import com.welsavel.truereligion.base.ViewProtocol;
import com.welsavel.truereligion.utils.metrics.Metrics;
import com.welsavel.truereligion.utils.network.RequestCallbackFacade;

public class SocialPresenter implements PresenterProtocol, SocialAPI {

    // Logger
    protected static final String TAG = SocialPresenter.class.getSimpleName();

    // MVP type
    protected Context context;
    /**
     * Null after the one-argument constructor until setView is called, and onActionComplete
     * dereferences it, so it must be set before any request completes.
     */
    protected ViewProtocol view;

    // Nav
    protected Navigator navigator = Navigator.navigate();

    /**
     * Constructor
     */
    public SocialPresenter(Context context) {
        this.context = context;
    }

    /**
     * Constructor that also tracks the social visit
     */
    public SocialPresenter(Context context, ViewProtocol view) {
        this.context = context;
        this.view = view;

        // Only this constructor records the visit, so a presenter built with the one-argument
        // constructor and setView sends no TRACK_SOCIAL_VISIT event.
        track(TRACK_SOCIAL_VISIT);
    }

    @Override
    public void setView(ViewProtocol view) {
        this.view = view;
    }

    protected void track(String... sections) {
        Metrics.trackSection(sections);
    }

    @Override
    public void requestData(@NonNull String action, @Nullable Object params) {
        // show dialog
        navigator.startLoading();

        // A null action is answered with BAD_REQUEST, and the null is passed on as the action,
        // before it can reach the switch, where a null string would throw.
        if (action == null) {
            onActionComplete(action,
                    new SimpleResponseProtocol(
                            ResponseProtocol.StatusCode.BAD_REQUEST,
                            "Action was null!", null));
            return;
        }

        // fire request
        switch (action) {
            case REQUEST_FETCH_FEEDS:
                fetchSocialFeeds();
                break;
            default:
                // Any unrecognized action string also gets BAD_REQUEST, which still stops the
                // loading indicator started above.
                onActionComplete(action,
                        new SimpleResponseProtocol(
                                ResponseProtocol.StatusCode.BAD_REQUEST,
                                "Action not found!", null));
                break;
        }
    }

    protected void onActionComplete(String action, SimpleResponseProtocol simpleResponseProtocol) {
        // hide dialog
        navigator.stopLoading();
        // notify view
        view.onDataSetChanged(action, simpleResponseProtocol);
    }

    /*
     * Specific Actions
     */
    protected void fetchSocialFeeds() {
        SocialManager.getInstance().fetchSocialFeeds(new RequestCallbackFacade<SocialResponse>() {
            @Override
            public void onComplete(SocialResponse body) {
                // A completed call with no body is reported as NO_CONTENT rather than as an error;
                // a present body is handed on unchanged with OK.
                if (body == null) {
                    ResponseProtocol.StatusCode statusCode = ResponseProtocol.StatusCode.NO_CONTENT;
                    onActionComplete(REQUEST_FETCH_FEEDS,
                            new SimpleResponseProtocol(statusCode, null));
                } else {
                    ResponseProtocol.StatusCode statusCode = ResponseProtocol.StatusCode.OK;
                    onActionComplete(REQUEST_FETCH_FEEDS,
                            new SimpleResponseProtocol(statusCode, body));
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg, Exception e) {

                // Combines the SDK text, code and exception message, e.g. "Timeout (408): read
                // timed out".
                String message = String.format("%s (%d): %s", errorMsg, errorCode, e.getMessage());
                // getErrorType maps the numeric code onto a StatusCode, which the view later tests
                // with isSuccess.
                ResponseProtocol.StatusCode statusCode = ResponseProtocol.StatusCode.getErrorType(errorCode);
                onActionComplete(REQUEST_FETCH_FEEDS, new SimpleResponseProtocol(statusCode, message));

            }
        });
    }

}
