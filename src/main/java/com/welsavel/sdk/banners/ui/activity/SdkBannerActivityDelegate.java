/*
 * Connects an activity's lifecycle to a banner UI manager and passes that manager's store events
 * on to the activity's callback. onCreate builds the manager with the listener, then lets the
 * callback fill the shared position list before the manager's own onCreate runs, so the list the
 * listener returns already holds those positions. Pause, resume, destroy and save-state calls are
 * forwarded to the manager, so onCreate must have run first.
 */
package com.welsavel.sdk.banners.ui.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.welsavel.sdk.WelsavelSdk;
import com.welsavel.sdk.banners.BannerManager;
import com.welsavel.sdk.banners.request.Banner;
import com.welsavel.sdk.banners.ui_manager.BannerUiManager;
import com.welsavel.sdk.banners.ui_manager.async.AsyncBannerStoreListener;
import com.welsavel.sdk.banners.ui_manager.async.SupportAsyncBannerUiManager;
import com.welsavel.sdk.ui.SdkActivityDelegateBase;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Activity delegate that manages the banner UI for the banner activities
 * and forwards banner events to their callback.
 */
@Deprecated
class SdkBannerActivityDelegate<A extends FragmentActivity> extends SdkActivityDelegateBase<A, BannerSdkActivityCallback> {

	private BannerUiManager<?,?> uiManager;
    /**
     * The callback fills this list in onCreate, and the listener returns this same list object, so
     * the manager sees whatever the callback added.
     */
    private ArrayList<String> desiredBannerPositions = new ArrayList<>();

    private final AsyncBannerStoreListener storeListener = new AsyncBannerStoreListener() {
		@Override
		public void flushBannerUiState() {
            // A flush is reported to the callback as a download start, the same as the
            // "downloading" status.
            WelsavelSdk.getLogger().d("SdkBannerActivityDelegate", String.format("Flushing Banner UI state in Activity [%s]", getActivity().getClass().getName()));
            getSdkCallback().onBannersDownloading();
		}
		
		@Override
		public void onStatusChanged(String status, Exception ex) {
            WelsavelSdk.getLogger().d("SdkBannerActivityDelegate", String.format("Current Download Status in Activity[%s]: %s", getActivity().getClass().getName(), status));
            // Only the "downloading" status reaches the callback; any other status is only logged.
            if (status.equals("downloading")) {
				getSdkCallback().onBannersDownloading();
			}
		}
		
		
		@Override
		public void onBannerMapDataLoaded(HashMap<String, ArrayList<Banner>> data) {

			// only log when banner data was actually received
			if (data != null && data.size() > 0) {
				WelsavelSdk.getLogger().d("SdkBannerActivityDelegate", String.format("Got back bannerMap in Activity [%s]: %s", getActivity().getClass().getName(), data.toString()));
			}
			// The callback is called even when the data is null or empty.
			getSdkCallback().onReceiveBannerMap(data);
		}

		@Override
		public boolean mustHaveImage() {
			return getSdkCallback().bannerMustHaveImage();
		}

		@Override
		public ArrayList<String> getDesiredBannerPositions() { return getDesiredBannerPositions2(); }
	};

	/**
	 * Null until onCreate assigns the shared instance.
	 */
	protected BannerManager bannerManager;

	SdkBannerActivityDelegate(A activity, BannerSdkActivityCallback callback) {
		super(activity, callback);
	}

	public ArrayList<String> getDesiredBannerPositions2() {
		return desiredBannerPositions;
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		bannerManager = BannerManager.getInstance();

        uiManager = new SupportAsyncBannerUiManager(getActivity(), storeListener);

		getSdkCallback().onSetDesiredBannerPositions(desiredBannerPositions);

		uiManager.onCreate(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		uiManager.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		uiManager.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		uiManager.onResume();
	}

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        uiManager.onSaveInstanceState(outState);
    }


}
