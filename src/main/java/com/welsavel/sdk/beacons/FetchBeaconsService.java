/*
 * Fetches beacons as a network intent service. onCreate grabs the SdkBeacons singleton,
 * readyToSend lets the request through only for stale data with the module's prerequisites met,
 * and getOutgoingRequest builds the request. The request callbacks then move the module through
 * its fetching, result-handled or error states. After each handled intent, the service asks the
 * scheduler to arm the repeating fetch alarm.
 */
package com.welsavel.sdk.beacons;

import android.content.Intent;

import com.welsavel.sdk.WelsavelSdk;
import com.welsavel.sdk.beacons.requests.FetchBeaconsRequest;
import com.welsavel.sdk.beacons.requests.FetchedBeacons;
import com.welsavel.sdk.network.model.SdkRequest;
import com.welsavel.sdk.network.model.SdkResponse;
import com.welsavel.sdk.service.SdkNetworkIntentService;

/**
 * Service responsible for fetching current beacons from the server.
 */
@SuppressWarnings("DefaultFileTemplate")
public class FetchBeaconsService extends SdkNetworkIntentService<FetchedBeacons, FetchBeaconsRequest> {
    /**
     * Stays null when no module instance exists; each hook that uses it checks it first.
     */
    private SdkBeacons beacons;

    public FetchBeaconsService() {
        super("FetchBeaconsService");
    }

    @Override
    protected FetchBeaconsRequest getOutgoingRequest(final Intent intent) {
        return beacons != null ? beacons.getFetchBeaconsRequest() : null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        //Get our singleton reference to the SDK Beacons module:
        if (beacons == null) {
            // A null result here turns every module-dependent hook below into a no-op.
            beacons = SdkBeacons.tryGetInstance();
        }
    }

    @Override
    protected void onHandleIntentComplete(final Intent intent) {
        //Let's schedule another fetch here:
        FetchBeaconsScheduler.scheduleFetch(this);
    }

    @Override
    protected void onHandleIntentException(final Intent intent, final Exception exception) {
        super.onHandleIntentException(intent, exception);

        if (beacons != null) {
            beacons.setFetchErrorState();
        }
    }

    @Override
    protected <T extends SdkResponse> void onRequestCompleted(final FetchBeaconsRequest request,
                                                              final T response) {
        super.onRequestCompleted(request, response);

        if (beacons != null) {
            // The cast relies on the response being the FetchedBeacons type this service is
            // declared with.
            beacons.handleFetchedBeacons((FetchedBeacons)response);
        }
    }

    @Override
    protected <T extends SdkRequest<? extends SdkResponse>> void onRequestError(final T request,
                                                                                final Exception exception) {
        super.onRequestError(request, exception);

        if (beacons != null) {
            beacons.setFetchErrorState();
        }
    }

    @Override
    protected <T extends SdkRequest<? extends SdkResponse>> void onRequestStart(final T request) {
        super.onRequestStart(request);

        if (beacons != null) {
            beacons.setFetchingState();
        }
    }

    @Override
    protected boolean readyToSend(@SuppressWarnings("SameParameterValue") final Intent intent) {
        boolean readyToAttemptRequest = false;
        boolean moduleEnabled = beacons != null;
        boolean beaconsDataNeedsRefresh = false;

        if (moduleEnabled) {
            beaconsDataNeedsRefresh = beacons.isDataStale();
        }

        WelsavelSdk.getLogger().d("SdkBeacons", "Is beacon data fresh? "
                + (!beaconsDataNeedsRefresh ? "Yes" : "No"));

        // The short-circuit keeps the impl call off a null module.
        boolean hasPrerequisites = moduleEnabled && beacons.readyToSendFetchBeaconsRequestImpl(intent);

        // For example, stale data with prerequisites met gives true; fresh data, a missing
        // prerequisite or a null module gives false.
        if (moduleEnabled) { //then we only send a request when data has been stale
            //Refresh rate logic:
            readyToAttemptRequest = beaconsDataNeedsRefresh && hasPrerequisites;
        }

        return readyToAttemptRequest;
    }
}
