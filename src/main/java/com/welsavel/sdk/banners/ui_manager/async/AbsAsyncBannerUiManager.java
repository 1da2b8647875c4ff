package com.welsavel.sdk.banners.ui_manager.async;

import android.app.Activity;
import android.os.Bundle;

import com.welsavel.sdk.WelsavelSdk;
import com.welsavel.sdk.banners.BannerManager;
import com.welsavel.sdk.banners.request.Banner;
import com.welsavel.sdk.banners.ui_manager.BannerUiManager;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Utilizes Loaders to handle data processing in a background thread
 * to maintain smooth application UI.
 * <p/>
 * NOTE: this class must no longer be used and may be removed in a future release.
 */
@Deprecated
public abstract class AbsAsyncBannerUiManager<A extends Activity> extends BannerUiManager<A, AsyncBannerStoreListener> {

    /**
     * The same id is used for init, restart, lookup and destroy, so only one banner loader exists
     * per loader manager.
     */
    protected static final int LOADER_ID = 1;
    protected static final String BANNER_POSITIONS = "bannerPositions";
    protected static final String MUST_HAVE_IMAGE = "mustHaveImage";
    protected static final String FIRST_RUN = "firstRun";
    /**
     * Whether the loader still has to be initialized rather than restarted.
     */
    private boolean isFirstRun = true;
    private Bundle loaderArgs;

    public AbsAsyncBannerUiManager(A activity, AsyncBannerStoreListener callback) {
        super(activity, callback);
        // Arguments are captured once here; later changes in the callback's positions or image
        // flag take effect only through refreshBannersManually().
        loaderArgs = buildLoaderArgs();
    }

    private Bundle buildLoaderArgs() {
        Bundle bundle = new Bundle();
        if (callback != null) {
            bundle.putStringArrayList(BANNER_POSITIONS, callback.getDesiredBannerPositions());
            bundle.putBoolean(MUST_HAVE_IMAGE, callback.mustHaveImage());
        }
        return bundle;
    }

    protected abstract void initBannerLoader(int id, Bundle args);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restoring the flag keeps a recreated activity from re-initializing instead of
        // restarting; with no saved state the loader starts fresh.
        isFirstRun = (savedInstanceState != null ? savedInstanceState.getBoolean(FIRST_RUN) : true);
    }

    /**
     * Callback for concrete Java classes to finalize data handling upon
     * returning from loader.
     */
    protected void onHandleLoaderFinished(HashMap<String, ArrayList<Banner>> result) {
        WelsavelSdk.getLogger().d("AbsAsyncBannerUiManager", "onLoadFinished() called.");
        if (!BannerManager.isInitialized()) {
            // If the BannerManager has not been initialized, just bail early.
            WelsavelSdk.getLogger().d("AbsAsyncBannerUiManager", "BannerManager is not initialized at the moment.");
            return;
        }
        // Assumed non-null; a null status would throw here.
        final String currentStatus = bannerManager.getCurrentStatus();

        // We have retrieved data! Inform listeners.
        if (currentStatus.equals("finished") ||
                currentStatus.equals("error")) {
            if (callback != null) {
                // A null loader result is replaced by an empty map, so listeners never receive
                // null.
                callback.onBannerMapDataLoaded(result == null ? new HashMap<String, ArrayList<Banner>>() : result);
            }
        } else if (bannerManager.dbVersionUpgraded()) {
            // The internal database was upgraded, so banners are fetched again.
            bannerManager.setDbVersionUpgraded(false);
            WelsavelSdk.getLogger().d("AbsAsyncBannerUiManager", "Banner DB version was upgraded. Force fetching banners...");
            if (callback != null) {
                // Flush the UI state so the UI correctly displays the reset state of banners.
                callback.flushBannerUiState();
            }
            triggerRefresh();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        bundle.putBoolean(FIRST_RUN, isFirstRun);
    }

    protected abstract void restartBannerLoader(int id, Bundle args);

    /**
     * Rebuilds the loader arguments from the callback and restarts the Loader
     * to allow re-fetching and re-processing.
     */
    public void refreshBannersManually() {
        loaderArgs = buildLoaderArgs();
        restartOrInitLoader();
    }

    @Override
    protected void refreshCurrentStatus(final String currentStatus) {
        WelsavelSdk.getLogger().d("AbsAsyncBannerUiManager","refreshCurrentStatus called with ["+currentStatus+"]");
        // Throws on a null status. Finished or error means data is ready, so the loader is run
        // instead of forwarding the status to the callback.
        if (currentStatus.equals("finished") || currentStatus.equals("error")) {
            this.restartOrInitLoader();
        } else {
            super.refreshCurrentStatus(currentStatus);
        }
    }

    /**
     * Flushes the banner UI state, then initializes the Loader on the first run
     * and restarts it afterwards.
     */
    private void restartOrInitLoader() {
        // The UI is cleared before each load so stale banners are not shown while new data is
        // processed.
        if (callback != null) {
            callback.flushBannerUiState();
        }
        if (isFirstRun) {
            // After the first call the flag stays false, so every later call restarts the loader
            // with the current arguments.
            isFirstRun = !isFirstRun;
            initBannerLoader(LOADER_ID, loaderArgs);
        } else {
            restartBannerLoader(LOADER_ID, loaderArgs);
        }
    }
}
