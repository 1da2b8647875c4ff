/*
 * Supplies the framework LoaderManager to the abstract async manager, so banner lists for the
 * configured positions are read from BannerManager on a background thread and handed to
 * onHandleLoaderFinished on the main thread. The base class decides when initBannerLoader or
 * restartBannerLoader runs, and both pass its loader arguments to loaderCallbacks, which builds a
 * NativeBannerLoader from them. The loader caches its last map and redelivers it when started
 * again. The loader is destroyed only when the activity is finishing.
 */
package com.welsavel.sdk.banners.ui_manager.async;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.app.LoaderManager;
import android.content.AsyncTaskLoader;
import android.content.Context;
import android.content.Loader;
import android.os.Build;
import android.os.Bundle;

import com.welsavel.sdk.WelsavelSdk;
import com.welsavel.sdk.banners.BannerManager;
import com.welsavel.sdk.banners.request.Banner;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * NOTE: this class must no longer be used and may be removed in a future release.
 */
@Deprecated
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class NativeAsyncBannerUiManager extends AbsAsyncBannerUiManager<Activity> {

	/**
	 * Not final because the fragment constructor replaces the activity's manager with the
	 * fragment's own after delegating.
	 */
	private LoaderManager loaderManager;
	
	public NativeAsyncBannerUiManager(Activity activity, AsyncBannerStoreListener callback) {
		super(activity, callback);
		this.loaderManager = activity.getLoaderManager();
	}
	
	/**
	 * The fragment must be attached: a null getActivity() reaches the base constructor, which
	 * throws IllegalArgumentException before any loader manager is read.
	 */
	public NativeAsyncBannerUiManager(Fragment fragment, AsyncBannerStoreListener callback) {
		this(fragment.getActivity(), callback);
		this.loaderManager = fragment.getLoaderManager();
	}


    @Override
    protected void initBannerLoader(int id, Bundle args) {
        // The id parameter is ignored; init and restart both use LOADER_ID, so a restart replaces
        // the loader that init created instead of adding a second one.
        loaderManager.initLoader(LOADER_ID, args, loaderCallbacks);
    }

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Skipped when the activity is only being recreated, as on a configuration change, so the
		// loader and its cached map survive for the new instance.
		if (activity.isFinishing()) {
			Loader<HashMap<String, ArrayList<Banner>>> loader = loaderManager.<HashMap<String, ArrayList<Banner>>>getLoader(LOADER_ID);
			if (loader != null) {
				loaderManager.destroyLoader(LOADER_ID);
			}
		}
	}

    @Override
    protected void restartBannerLoader(int id, Bundle args) {
        loaderManager.restartLoader(LOADER_ID, args, loaderCallbacks);
    }

    /**
     * Actual Loader callbacks where processing is done.
     */
    private final LoaderManager.LoaderCallbacks<HashMap<String, ArrayList<Banner>>> loaderCallbacks = new LoaderManager.LoaderCallbacks<HashMap<String, ArrayList<Banner>>>() {

        @Override
        public Loader<HashMap<String, ArrayList<Banner>>> onCreateLoader(int id, Bundle args) {
            NativeBannerLoader loader = null;
            switch (id) {
                case LOADER_ID:
                    // Uses the application context rather than the activity. If the arguments were
                    // built without a callback the bundle is empty, so positions are null,
                    // mustHaveImage falls back to true and the loader yields an empty map.
                    loader = new NativeBannerLoader(activity.getApplicationContext(),
                            bannerManager,
                            args.getStringArrayList(BANNER_POSITIONS),
                            args.getBoolean(MUST_HAVE_IMAGE, true));
                    break;
            }
            return loader;
        }

        @Override
        public void onLoadFinished(Loader<HashMap<String, ArrayList<Banner>>> loader, HashMap<String, ArrayList<Banner>> result) {
            // Also runs when a restarted loader hands back its cached map.
            onHandleLoaderFinished(result);
        }

        @Override
        public void onLoaderReset(Loader<HashMap<String, ArrayList<Banner>>> loader) {
            WelsavelSdk.getLogger().d("NativeAsyncBannerUiManager", "Resetting native banner loader.....");
        }
    };

    /**
     * Loader which processes the data on background thread to determine which banners to display.
     */
    static class NativeBannerLoader extends AsyncTaskLoader<HashMap<String, ArrayList<Banner>>> {

        private final BannerManager bannerManager;
        /**
         * Last map seen; non-null lets onStartLoading redeliver without a new load, and onReset
         * clears it.
         */
        private HashMap<String, ArrayList<Banner>> result;
        private ArrayList<String> bannerPositions;
        private boolean mustHaveImage;

        public NativeBannerLoader(Context context, BannerManager bannerManager, ArrayList<String> bannerPositions, boolean mustHaveImage) {
            super(context);
            this.bannerManager = bannerManager;
            this.bannerPositions = bannerPositions;
            this.mustHaveImage = mustHaveImage;
        }

        /**
         * Do the heavy task here on background thread!
         */
        public final HashMap<String, ArrayList<Banner>> loadBanners() {
            // The result is never null: null or empty positions give an empty map. Each position
            // becomes a key holding BannerManager's list for it, so a position listed twice keeps
            // one key.
            HashMap<String, ArrayList<Banner>> bannerMap = new HashMap<String, ArrayList<Banner>>();

            if (bannerPositions != null && bannerPositions.size() > 0) {
                for (String pos : bannerPositions) {
                    ArrayList<Banner> banners = bannerManager.getBannerListByPosition(pos, mustHaveImage);
                    bannerMap.put(pos, banners);
                }
            }
            return bannerMap;
        }

        @Override
        public void deliverResult(HashMap<String, ArrayList<Banner>> result) {
            // Results from the background task go through storeAndDeliver, which caches them even
            // while stopped and forwards them only while started.
            this.storeAndDeliver(result);
        }

        public void storeAndDeliver(HashMap<String, ArrayList<Banner>> result) {
            //release the result if the loader is reset
            if (isReset()) {
                // An async query came in while the loader is stopped.  We
                // don't need the result.
                if (result != null) {
                    releaseResult(result);
                }
            }
            HashMap<String, ArrayList<Banner>> oldResult = result;
            this.result = result;

            if (isStarted()) {
                super.deliverResult(result);
            }
            //release the delivered result if needed
            if ((oldResult != null)) {
                releaseResult(oldResult);
            }
        }

        @Override
        protected void onStartLoading() {
            // A cached map is handed out at once; a new load runs only when nothing is cached or
            // content was flagged as changed, and takeContentChanged clears that flag either way.
            if (result != null) {
                storeAndDeliver(result);
            }
            //if content changed then force load
            if (takeContentChanged() || result == null) {
                forceLoad();
            }
        }

        @Override
        protected void onStopLoading() {
            // Attempt to cancel the current load task if possible.
            cancelLoad();
        }

        /**
         * @see android.content.AsyncTaskLoader#onCanceled(Object)
         */
        public void deliverCancelled(HashMap<String, ArrayList<Banner>> result) {
            super.onCanceled(result);
            releaseResult(result);
        }

        /**
         * Action when cancelling a loader
         */
        @SuppressLint("NewApi")
        @Override
        public boolean cancelLoad() {
            // Returns what super.cancelLoad() reports, false when there is no load to cancel.
            boolean res = false;
            // The superclass cancelLoad() is available on all supported platforms; onCancelLoad()
            // exists only from Jelly Bean on.
            if (Build.VERSION_CODES.JELLY_BEAN <= Build.VERSION.SDK_INT) {
                res = super.cancelLoad();
            } else {
                res = super.cancelLoad();
            }
            return res;
        }

        @Override
        public HashMap<String, ArrayList<Banner>> loadInBackground() {
            return loadBanners();
        }

        /**
         * @see android.content.AsyncTaskLoader#onCanceled(Object)
         */
        public void onCanceled(HashMap<String, ArrayList<Banner>> result) {
            // Receives the map of a load that finished after being cancelled; it goes to the
            // release hook and is never delivered.
            deliverCancelled(result);
        }

        @Override
        protected void onReset() {
            super.onReset();
            // Cancels any running load before the cache is dropped, so the next start forces a
            // fresh load.
            onStopLoading();
            //release resources if needed
            if (result != null) {
                releaseResult(result);
                result = null;
            }
        }

        /**
         * Release loader resources. Nothing to release so far.
         */
        protected void releaseResult(HashMap<String, ArrayList<Banner>> result) {
        }
    }
}
