package com.welsavel.sdk.banners.ui_manager;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.welsavel.sdk.WelsavelSdk;
import com.welsavel.sdk.banners.BannerManager;

/**
 * Abstract class for managing banner UI state. Must not be instantiated directly.
 * <p/>
 * NOTE: this class must no longer be used and may be removed in a future release.
 */
@Deprecated
public abstract class BannerUiManager<A extends Activity, C extends BannerStoreListener> {

    /**
     * Never null; the constructor rejects a null activity, so later calls on it need no check.
     */
    protected final A activity;
    /**
     * May be null; every use of the callback in this class checks for null first.
     */
    protected final C callback;
    protected final BannerManager bannerManager;
    protected final BroadcastReceiver receiver;
    private static final String LOG_TAG = BannerUiManager.class.getSimpleName();
    private LocalBroadcastManager localBroadcastManager;

    public BannerUiManager(A activity, C callback) {
        if (activity == null) {
            throw new IllegalArgumentException("activity cannot be null");
        }

        this.activity = activity;
        this.callback = callback;
        // Created once per manager, so the same receiver instance is registered and unregistered
        // in onResume() and onPause().
        this.receiver = new ConnectivityReceiver();
        localBroadcastManager = LocalBroadcastManager.getInstance(activity);
        bannerManager = BannerManager.getInstance();
    }

    /**
     * Should be called from a concrete UI's Activity.onCreate().
     */
    public void onCreate(Bundle savedInstanceState) {
    }

    public void onDestroy() {
        // After this, onPause() and onResume() register with the activity itself instead of the
        // local broadcast manager.
        localBroadcastManager = null;
    }

    /**
     * Unregisters the receiver from the local broadcast manager, or from the activity
     * once the local broadcast manager has been released.
     */
    public void onPause() {
        // Unregistering must go to the same place the receiver was registered in onResume();
        // unregistering a receiver that was never registered there throws.
        if (localBroadcastManager != null) {
            localBroadcastManager.unregisterReceiver(receiver);
        } else {
            activity.unregisterReceiver(receiver);
        }
    }

    /**
     * To be called from an implementing Activity's onResume().
     */
    public void onResume() {
        WelsavelSdk.getLogger().d(LOG_TAG,"onResume() begin ************");
        // The current status is reported before the receiver is registered, so a change broadcast
        // in between is not seen until the next one.
        if (BannerManager.isDeclaredInSdk()) {
            WelsavelSdk.getLogger().d(LOG_TAG, "BannerManager was declared in the SDK, refresh current status.");
            refreshCurrentStatus(bannerManager.getCurrentStatus());
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.welsavel.sdk.banners.action.SYNCING_DATA");

        if (localBroadcastManager != null) {
            localBroadcastManager.registerReceiver(receiver, intentFilter);
        } else {
            activity.registerReceiver(receiver, intentFilter);
        }

        // A refresh is only started when data is stale and fetching is allowed, so returning to
        // the activity does not always start the sync service.
        if (BannerManager.isInitialized()) {
            // If banner data is not fresh but fetching is allowed, trigger a 'refresh'
            boolean isDataFresh = bannerManager.isBannerDataFresh();
            boolean canRefresh = bannerManager.canFetchBanners();
            if (!isDataFresh && canRefresh) {
                WelsavelSdk.getLogger().d(LOG_TAG, "Triggered a banner data refresh....");
                triggerRefresh();
            }
        }
        WelsavelSdk.getLogger().d(LOG_TAG,"onResume() end ************");
    }

    /**
     * Should be called from a concrete UI's Activity.onSaveInstanceState(Bundle outState).
     */
    public void onSaveInstanceState(Bundle outstate) {
    }

    /**
     * Default method to just invoke callback, if set. Sub-classes may override.
     *
     * @param currentStatus Current state of the app's background service that is
     *                      managing banner data fetching and processing
     */
    protected void refreshCurrentStatus(final String currentStatus) {
        WelsavelSdk.getLogger().d(LOG_TAG,"refreshCurrentStatus called with ["+currentStatus+"]");
        if (callback != null) {
            callback.onStatusChanged(currentStatus, null);
        }
    }

    /**
     * Triggers a data 'refresh' by starting the banner sync service.
     */
    protected void triggerRefresh() {
        bannerManager.startBannerSyncService();
    }

    /**
     * Hook for subclasses that need the full broadcast intent; by default only the status string
     * is passed on.
     */
    protected void updateDownloadState(String currentStatus, Intent intent) {
        refreshCurrentStatus(currentStatus);
    }

    private class ConnectivityReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, final Intent intent) {
            // If the download state has changed
            if ("com.welsavel.sdk.banners.action.SYNCING_DATA".equals(intent.getAction())) {

                // May be null if the broadcast carries no "download_state" extra; the status is
                // passed on as is.
                final String currentStatus = intent.getStringExtra("download_state");

                WelsavelSdk.getLogger().d(LOG_TAG, "Current status from BannerDownloadObserver: " + currentStatus);
                updateDownloadState(currentStatus, intent);
            }
        }
    }
}
