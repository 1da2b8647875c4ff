/*
 * Runs the banner download as a network intent service, handing every step to the shared
 * BannerManager obtained in onCreate. For each work intent, readyToSend decides whether the cached
 * banners are stale, getOutgoingRequest builds the request, and the result is either persisted
 * through persistBanners or turned into an error state through setErrorState.
 */
package com.welsavel.sdk.banners;

import android.content.Intent;

import com.welsavel.sdk.banners.request.BannersRequest;
import com.welsavel.sdk.banners.request.BannersResponse;
import com.welsavel.sdk.network.model.SdkRequest;
import com.welsavel.sdk.network.model.SdkResponse;
import com.welsavel.sdk.service.SdkNetworkIntentService;

@Deprecated
public class SdkBannerSyncService extends SdkNetworkIntentService<BannersResponse, BannersRequest> {

    public static final String ACTION_SYNCING_DATA = "com.welsavel.sdk.banners.action.SYNCING_DATA";
    public static final String EXTRA_DOWNLOAD_STATE = "download_state";

    private BannerManager bannerManager;

    @Override
    protected BannersRequest getOutgoingRequest(Intent workIntent) {
        return bannerManager.createBannersRequest();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before any work intent is handled, because every later callback relies on this
        // manager.
        bannerManager = BannerManager.getInstance();
    }

    @Override
    protected <T extends SdkResponse> void onRequestCompleted(BannersRequest req, T response) {
        super.onRequestCompleted(req, response);
        bannerManager.persistBanners((BannersResponse) response);
    }

    @Override
    protected <T extends SdkRequest<? extends SdkResponse>> void onRequestError(T req, Exception e) {
        super.onRequestError(req, e);
        bannerManager.setErrorState();
    }

    @Override
    protected boolean readyToSend(Intent workIntent) {
        // A false result means no request is sent for this intent; the current cancellation flag
        // is passed to the manager so it can take that into account.
        return bannerManager.startDownloadIfStale(isRequestCancelled());
    }
}
