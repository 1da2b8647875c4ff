package com.welsavel.sdk.banners;

import android.annotation.SuppressLint;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.welsavel.sdk.WelsavelSdk;
import com.welsavel.sdk.SdkFeature;
import com.welsavel.sdk.banners.request.Banner;
import com.welsavel.sdk.banners.request.BannersRequest;
import com.welsavel.sdk.banners.request.BannersResponse;
import com.welsavel.sdk.banners.request.ChildBanner;
import com.welsavel.sdk.network.GpCallbackApi;
import com.welsavel.sdk.network.GpRequest;
import com.welsavel.sdk.network.model.SdkRequestCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;

public class BannerManager extends SdkFeature<Boolean> {
	private static final String logTag = BannerManager.class.getSimpleName();

	@Deprecated
	public static final class DownloadState {
		public static final String STATE_FINISHED = "finished";
		public static final String STATE_DOWNLOADING = "downloading";
        public static final String STATE_FIRST_RUN = "first_run";
        public static final String STATE_ERROR = "error";
	}

	@Deprecated
	private static final String[] bannerColumns = new String[] {
			"banner_id",
			"object_id",
			"script_type",
			"script_value",
			"position_name",
			"banner_type",
			"label",
			"image_md5_hash",
			"image_type",
			"stop_date",
			"stop_date_timestamp"
	};

	@Deprecated
	private static final String[] childBannerColumns = new String[] {
			"_id",
			"banner_id",
			"script_type",
			"script_value",
			"overlay_x",
			"overlay_y",
			"overlay_width",
			"overlay_height"
	};

	@Deprecated
	private static final String[] attributeColumns = new String[] {
			"banner_id",
			"name",
			"value"
	};

	@Deprecated
	private boolean pending;

    @Deprecated
	private final AtomicBoolean initialized;
	private BannerPrefsStore store;

	private BannerConfig config;

    // =============================================================================================
    // Constructors
    // =============================================================================================

	/** @param config An instance of {@link BannerConfig} holder to define the refresh rate and banner positions to fetch. */
	@Deprecated
	public BannerManager(BannerConfig config) {
		// The config is stored as given; refresh rate and positions are read from it on each call.
		this.config = config;
		initialized = new AtomicBoolean(false);
	}

	public BannerManager() {
		initialized = new AtomicBoolean(false);
		config = new BannerConfig();
	}

    /**
     * @param refreshRate The minimum amount of time that should elapse before data is refreshed.
     * @param bannerPositionsToFetch Banner position names which should be fetched.
     */
    @Deprecated
    public BannerManager(int refreshRate, String... bannerPositionsToFetch) {
        this(new BannerConfig(refreshRate, bannerPositionsToFetch));
    }

    /**
     * @param bannerPositionsToFetch An array of banner position names which should be fetched.
     */
    @Deprecated
    public BannerManager(String... bannerPositionsToFetch) {
        this(new BannerConfig(bannerPositionsToFetch));
    }

    // =============================================================================================
    // Core SDK Feature Lifecycle Methods
    // =============================================================================================

	@Override
	public String getIdentifier() {
		return "com.welsavel.sdk:sdk-android-banners";
	}

	@Override
	public String getVersion() {
		return "4.6.5";
	}

	@Override
	protected boolean onPreExecute() {
		// The preferences store is created with the application context.
		if (store == null) store = new BannerPrefsStore(getContext().getApplicationContext());

		// A pending status left from an earlier run is cleared before the background work reads
		// the current status.
		resetPending();
		return true;
	}

	@Override
	protected Boolean doInBackground() {
		try {
			// Without a content provider authority there is nowhere to persist banners, so startup
			// reports failure and skips the sync instead of querying a blank authority.
			if (TextUtils.isEmpty(getAuthority())) return false;
			syncBanners(false);
		} catch (Throwable t) { t.printStackTrace(); }
		return true;
	}

	@Override
	protected void onPostExecute(Boolean aResult) { setInitialized(aResult); }

	/**
	 * On cancellation the flag takes whatever partial result is passed in.
	 */
	@Override
	protected void onCancelled(Boolean aBoolean) { setInitialized(aBoolean); }

    // =============================================================================================
    // Public API Methods
    // =============================================================================================

	/**
	 * Returns a list of all banners (with all of their associated data) for a given location name.
	 * Banners whose stop date has passed are skipped.
	 *
	 * @param onlyImageBanners Whether or not to only include banners containing banner image data.
	 * @param bannerPositionName The banner position name to use as a filter for the resulting banner list.
	 *
	 * @return A list of banners.
	 */
	@Deprecated
	public ArrayList<Banner> getBannerListByPosition(String bannerPositionName, boolean onlyImageBanners) {
        // Throws IllegalStateException if the feature was not registered with the SDK, before any
        // provider query runs.
        ensureInstance();

		final String authority = getAuthority();
		final ContentResolver cr = getContext().getContentResolver();
		final Cursor bannerCursor = cr.query(
            BannerContract.BannerTable.buildBannerNameUri(authority, bannerPositionName),
            bannerColumns,
            (onlyImageBanners ? "image_md5_hash IS NOT NULL AND image_md5_hash != ''" : null), null, null);

        final ArrayList<Banner> bannerList = new ArrayList<Banner>();
		// A null cursor yields an empty list rather than an exception.
		if (bannerCursor != null) {
			try {
				while (bannerCursor.moveToNext()) {
					final long bannerId;
					final long objectId;
					final String scriptType;
					final String scriptValue;
					final String posName;
					final int bannerType;
					final String bannerLabel;
					final String imgMd5Hash;
					final String stopDate;
					final long bannerImageType;

					long colIdx = bannerCursor.getColumnIndex("banner_id");
					bannerId = bannerCursor.getLong((int) colIdx);
					stopDate = bannerCursor.getString(bannerCursor.getColumnIndex("stop_date"));
					scriptType = bannerCursor.getString(bannerCursor.getColumnIndex("script_type"));
					scriptValue = bannerCursor.getString(bannerCursor.getColumnIndex("script_value"));
					posName = bannerCursor.getString(bannerCursor.getColumnIndex("position_name"));

					/**
					 * If we have a date, let's check it now.
					 * If data is out of date stop, we will now "continue" and not add this to our list.
					 */
					if (!TextUtils.isEmpty(stopDate)) {
						final long nowMillis = BannerStoreUtils.parseStopDateMillis(stopDate);
						final String stopLastDate = BannerStoreUtils.formatStopDate(stopDate);
						final long currentMillis = BannerStoreUtils.nowMillis();
						final String currentDate = BannerStoreUtils.formatNow();

						// When isValidRange returns true for the stop date and now, the banner is
						// left out of the result; otherwise it is kept and only logged.
						if(BannerStoreUtils.isValidRange(nowMillis, currentMillis)) {

							WelsavelSdk.getLogger().d(logTag, "Current device date: " + currentDate + ", local Banner stop date: " + stopLastDate + ".");
							WelsavelSdk.getLogger().d(logTag, "Current device millisecs: " + currentMillis + ", local Banner stop date millisecs: " + nowMillis + ".");
							WelsavelSdk.getLogger().d(logTag, "Skipping BannerID " + bannerId + " with position name \"" + posName + "\" since it has a stop date of " + stopDate + ".");
							// we continue this, to prevent adding this banner to our list.
							continue;
						}
						else {
							WelsavelSdk.getLogger().d(logTag, "Current device date: " + currentDate + ", local Banner stop date: " + stopLastDate + ".");
							WelsavelSdk.getLogger().d(logTag, "Current device millisecs: " + currentMillis + ", local Banner stop date millisecs: " + nowMillis + ".");
							WelsavelSdk.getLogger().d(logTag, "BannerID " + bannerId + " with position name \"" + posName + "\" is still fresh since it has a stop date of " + stopDate + ".");
						}
					}

					// get the other columns now
					colIdx = bannerCursor.getColumnIndex("object_id");
					objectId = bannerCursor.getLong((int) colIdx);
					colIdx = bannerCursor.getColumnIndex("banner_type");
					bannerType = bannerCursor.getInt((int) colIdx);
					colIdx = bannerCursor.getColumnIndex("label");
					bannerLabel = bannerCursor.getString((int) colIdx);
					colIdx = bannerCursor.getColumnIndex("image_md5_hash");
					imgMd5Hash = bannerCursor.getString((int) colIdx);
					colIdx = bannerCursor.getColumnIndex("image_type");
					bannerImageType = bannerCursor.getLong((int) colIdx);

					final Banner banner = new Banner(bannerId, bannerLabel, posName, bannerType, null, scriptType, scriptValue, stopDate);
					banner.setObjectId(objectId);
					banner.setImageMd5Hash(imgMd5Hash);

					final Cursor attributeCursor = cr.query(
							BannerContract.BannerAttributeTable.buildAttrBannerIdUri(authority, Long.toString(bannerId)),
							attributeColumns, null, null, null);
					// Assertions are usually disabled on Android, so a null cursor here would
					// surface as a NullPointerException on the next line.
					assert attributeCursor != null;
					final HashMap<String, Object> supplementalData = new HashMap<String, Object>();
					int keyCol, valCol;
					String attrKeyName, attrValName;
					while (attributeCursor.moveToNext()) {
						keyCol = attributeCursor
								.getColumnIndex("name");
						valCol = attributeCursor
								.getColumnIndex("value");
						attrKeyName = attributeCursor.getString(keyCol);
						attrValName = attributeCursor.getString(valCol);
						// If two attribute rows share a name, the later row replaces the earlier
						// one in the map.
						supplementalData.put(attrKeyName, attrValName);
					}
					// The attribute and child cursors are closed only on the normal path; an
					// exception while reading them skips these closes, though the outer finally
					// still closes the banner cursor.
					attributeCursor.close();

					banner.setSupplementalDataMap(supplementalData);

					// Get any associated child banners
					final Cursor childCursor = cr.query(
						BannerContract.ChildBannerTable.buildChildBannerBidUri(authority, Long.toString(bannerId)),
						childBannerColumns, null, null, null);
					assert childCursor != null;
					// Sized from the cursor count so the list does not grow while rows are added.
					final ArrayList<ChildBanner> childBanners = new ArrayList<ChildBanner>(childCursor.getCount());
					int scriptTypeCol, scriptValCol, overlayXCol, overlayYCol, overlayWidthCol, overlayHeightCol;
					String scriptTypeStr, scriptValStr;
					double overlayX, overlayY, overlayWidth, overlayHeight;
					ChildBanner childBanner;
					while (childCursor.moveToNext()) {
						scriptTypeCol = childCursor.getColumnIndex("script_type");
						scriptTypeStr = childCursor.getString(scriptTypeCol);
						scriptValCol = childCursor.getColumnIndex("script_value");
						scriptValStr = childCursor.getString(scriptValCol);
						overlayXCol = childCursor.getColumnIndex("overlay_x");
						overlayX = childCursor.getDouble(overlayXCol);
						overlayYCol = childCursor.getColumnIndex("overlay_y");
						overlayY = childCursor.getDouble(overlayYCol);
						overlayWidthCol = childCursor.getColumnIndex("overlay_width");
						overlayWidth = childCursor.getDouble(overlayWidthCol);
						overlayHeightCol = childCursor.getColumnIndex("overlay_height");
						overlayHeight = childCursor.getDouble(overlayHeightCol);
						// The banner id is narrowed to int for the child banner, so ids above
						// Integer.MAX_VALUE wrap.
						childBanner = new ChildBanner((int) bannerId, scriptTypeStr, scriptValStr);
						childBanner.setScriptType(scriptTypeStr);
						childBanner.setScriptValue(scriptValStr);
						childBanner.setX(overlayX);
						childBanner.setY(overlayY);
						childBanner.setWidth(overlayWidth);
						childBanner.setHeight(overlayHeight);
						childBanners.add(childBanner);
					}
					childCursor.close();

					banner.setChildBanners(childBanners.toArray(new ChildBanner[childBanners.size()]));

					bannerList.add(banner);
				}
			} finally { bannerCursor.close(); }
		}
		return bannerList;
	}

	/**
	 * @return A list of the banner positions which will be fetched by the Banner SDK.
	 */
	@Deprecated
	public ArrayList<String> getBannerPositionsToFetch() {
        // A copy is returned so callers cannot change the configured positions through it.
        return new ArrayList<>(config.getBannerPositions());
    }

	/**
	 * @return A String array of the banner positions which will be fetched by the Banner SDK.
	 */
	@Deprecated
	public String[] getBannerPostionsToFetchAsArray() {
		final ArrayList<String> bannerPositions = getBannerPositionsToFetch();
		// An empty position list returns a fresh zero-length array.
		return bannerPositions.size() > 0 ? bannerPositions.toArray(new String[bannerPositions.size()]) : new String[0];
	}

	/**
	 * @return The current status (one of {@link DownloadState#STATE_FIRST_RUN first_run}, {@link DownloadState#STATE_ERROR error}, {@link DownloadState#STATE_DOWNLOADING downloading}, or {@link DownloadState#STATE_FINISHED finished}).
	 */
	@Deprecated
	public String getCurrentStatus() { return store.getCurrentStatus(); }

	/**
	 * @return The {@link Uri} pointing to the banner table.
	 */
	@Deprecated
	public Uri getBannerTableUri() { return BannerContract.BannerTable.getContentUri(getAuthority()); }

	/**
	 * @return The {@link Uri} pointing to the banner attribute table.
	 */
    @Deprecated
    public Uri getBannerAttrTableUri() { return BannerContract.BannerAttributeTable.getContentUri(getAuthority()); }

	/**
	 * @return The {@link Uri} pointing to the top-level of the {@link BannerContract.ChildBannerTable ChildBannerTable}.
	 */
	@Deprecated
	public Uri getChildBannerTableUri() { return BannerContract.ChildBannerTable.getContentUri(getAuthority()); }

	/**
	 * @return The Android content provider Authority used by the feature.
	 */
	@Deprecated
	public String getAuthority() {
        // Requires the feature to be registered; the authority is read from the prefs store, which
        // is created in onPreExecute.
        ensureInstance();
        return store.getAuthority();
    }

	/**
	 * Fetches banners with the given callback.
	 *
	 * @return The {@link Future} created for this task.
	 */
	@Deprecated
	public Future<BannersResponse> fetchBanners(SdkRequestCallback<BannersResponse> callback) {
        return new BannersRequest(getSdk()).make(getContext(), callback);
    }

	public GpRequest<BannersResponse> fetchBanners(GpCallbackApi<BannersResponse> callback) {
		// Unlike the deprecated overload, this request is built without the configured banner
		// positions and is started immediately; the caller keeps the returned request.
		GpRequest<BannersResponse> request = new GpRequest<BannersResponse>(getSdk(), "banners", callback);
		request.setHttpMethodType("get");
		request.make();
		return request;
	}

	// ---------------------------------------------------------------------------------------------
	// Manual Banner Management Methods
	// ---------------------------------------------------------------------------------------------

	/**
	 * @return {@code true} if persisted Banners data is still fresh, {@code false} otherwise.
	 */
	@Deprecated
	public boolean isBannerDataFresh() {
        // Freshness uses the configured refresh rate as the threshold in milliseconds added to the
        // last refresh time.
        return isDataFresh(config.getRefreshRate());
    }

	/**
	 * Starts the {@link SdkBannerSyncService}.
	 */
	@Deprecated
	public void startBannerSyncService() {
		final Intent syncBannersIntent = new Intent(getContext(), SdkBannerSyncService.class);
		getContext().startService(syncBannersIntent);
	}

	/**
	 * @return Whether the banner database version was upgraded.
	 */
    @Deprecated
	public boolean dbVersionUpgraded() { return store.isDbVersionUpgraded(); }
    @SuppressWarnings({"unused", "SameParameterValue"})
	@SuppressLint("CommitPrefEdits")
	@Deprecated
	public void setDbVersionUpgraded(boolean dbVersionUpgraded) { store.setDbVersionUpgraded(dbVersionUpgraded); }

    // =============================================================================================
    // Internal/Helper Methods
    // =============================================================================================

	// ---------------------------------------------------------------------------------------------
	// General Management Methods
	// ---------------------------------------------------------------------------------------------

	@Deprecated
    BannersRequest createBannersRequest() { return new BannersRequest(getSdk(), getBannerPostionsToFetchAsArray()); }

	@Deprecated
    void persistBanners(BannersResponse response) {
		// A null response leaves the stored banners, state and refresh time untouched.
		if (response == null) return;
		try {
			final ContentResolver cr = getContext().getContentResolver();
			final String authority = getAuthority();
			final ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
			final BannerProviderHandler banHandler = new BannerProviderHandler(this);
			final ArrayList<ContentProviderOperation> bannerOperations = banHandler.buildOperations(null, response.getBannerMap());
			operations.addAll(bannerOperations);
			// All banner operations are applied as one batch, so the provider receives the whole
			// response in a single call rather than row by row.
			cr.applyBatch(authority, operations);
			// After a database upgrade the flag is cleared and the state is set to downloading
			// before the finished state below overwrites it, so a listener reading state in
			// between sees a download in progress.
			if (dbVersionUpgraded()) {
				setDbVersionUpgraded(false);
				setDownloadState(DownloadState.STATE_DOWNLOADING);
				WelsavelSdk.getLogger().d(logTag, "Banner DB was upgraded, maintaining download state.");
			}
			// Notify any Cursors which are queried on these content Uris that they have updated.
			cr.notifyChange(getBannerTableUri(), null, false);
			cr.notifyChange(getBannerAttrTableUri(), null, false);
			// The refresh time is recorded only on a successful write, which is what isDataFresh
			// measures from.
			setDownloadStateWithTime(DownloadState.STATE_FINISHED, System.currentTimeMillis());
			broadcastDownloadState(DownloadState.STATE_FINISHED);
		} catch (Exception e) {
			WelsavelSdk.getLogger().e(logTag, "Caught while trying to persist incoming banner data: " + e.getMessage(), e);
			setErrorState();
		}
	}

	@Deprecated
	@SuppressLint("CommitPrefEdits")
	void setDownloadState(String downloadState) {
		WelsavelSdk.getLogger().d(logTag, "Setting banner download state to: " + downloadState);
		store.setCurrentStatus(downloadState);
	}

	/** Sets the download state and records the given timestamp as the last refresh time. */
	@Deprecated
	void setDownloadStateWithTime(String downloadState, long downloadTimestamp) {
		// The state is written before the timestamp, so a reader between the two calls can see the
		// new state with the old refresh time.
		setDownloadState(downloadState);
		setLastRefreshTime(downloadTimestamp);
	}

	/** Setter for our milestone tracking of whether or not our asynchronous startup was
	 * successful.
	 *
	 * @param success Pass true to have {@link BannerManager#initialized initialized} set,
	 * false otherwise. */
	@Deprecated
	void setInitialized(boolean success) { initialized.set(success); }

    @Deprecated
	boolean isDataFresh(long threshold) {
		final long refreshTime = getLastRefreshTime();
		// A last refresh time of -1 is the marker written by setErrorState, and a zero or negative
		// threshold disables freshness, so either case forces the data to be treated as stale.
		final boolean refreshRateIsValid = refreshTime != -1L && threshold > 0L;
		if (!refreshRateIsValid) return false;
		// Worked example: refreshed at 1,000,000 ms with a threshold of 60,000 ms gives a next
		// refresh time of 1,060,000 ms; at exactly that instant the data still counts as fresh
		// because the test uses less-than-or-equal.
		final long refreshRate = refreshTime + threshold;
		final long currentTime = System.currentTimeMillis();
		WelsavelSdk.getLogger().d(logTag, String.format("Banner Refresh Times: \nMost Recent Banner Refresh Time: %s.\nCurrent Time: %s.\nNext Banner Refresh Time: %s",
	        BannerStoreUtils.formatMillis(getLastRefreshTime()), BannerStoreUtils.formatMillis(currentTime), BannerStoreUtils.formatMillis(refreshRate)));
		final boolean isFresh = currentTime <= refreshRate;
		WelsavelSdk.getLogger().d(logTag, String.format("Is Banner data fresh? %s", isFresh ? "yes" : "no"));
		return isFresh;
	}

	@Deprecated
	void resetPending() { if (store != null) if (isPending() || DownloadState.STATE_DOWNLOADING.equals(store.getCurrentStatus())) store.clearStatus(); }

	@SuppressWarnings("SameParameterValue")
	@SuppressLint("CommitPrefEdits")
	@Deprecated
	void setLastRefreshTime(long lastRefreshTimestamp) { store.setLastDownloadTime(lastRefreshTimestamp); }

    @Deprecated
	void broadcastDownloadState(String status) {
		WelsavelSdk.getLogger().d(logTag, "Locally broadcast banner download state: " + status);
		// Sent through LocalBroadcastManager, so only receivers in this process registered for
		// this action get the download_state extra.
		final Intent notifyDownloadStatusIntent = new Intent("com.welsavel.sdk.banners.action.SYNCING_DATA");
		notifyDownloadStatusIntent.putExtra("download_state", status);
		final LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(getContext());
		lbm.sendBroadcast(notifyDownloadStatusIntent);
	}

	@Deprecated
	boolean startDownloadIfStale(boolean forceDownload) {
		final boolean dataRefreshed = isBannerDataFresh();
		WelsavelSdk.getLogger().d(logTag, "Banners synced recently: " + (dataRefreshed ? "yes" : "no"));
		// A forced call never starts a download here; it only marks the state finished. The return
		// value tells the caller whether it should go on to fetch.
		if (dataRefreshed || forceDownload) {
			if (forceDownload) {
				setDownloadState(DownloadState.STATE_FINISHED);
				broadcastDownloadState(DownloadState.STATE_FINISHED);
			}
			return false;
		}
		setDownloadState(DownloadState.STATE_DOWNLOADING);
		broadcastDownloadState(DownloadState.STATE_DOWNLOADING);
		return true;
	}

    @Deprecated
	synchronized void syncBanners(boolean isInitializing) {
		final String downloadState = getCurrentStatus();
		WelsavelSdk.getLogger().d(logTag, "Current banner download state: " + downloadState);
		final boolean bannerDataFresh = isBannerDataFresh();
		WelsavelSdk.getLogger().d(logTag, "Banner data fresh? " + bannerDataFresh);
		final boolean canFetchBanners = canFetchBanners();
		WelsavelSdk.getLogger().d(logTag, "Can fetch banner data? " + canFetchBanners);
		// Fresh data never triggers a network request; stale data is fetched only when
		// canFetchBanners allows it, and if neither holds the stored state is left unchanged.
		if (!bannerDataFresh && canFetchBanners) {
			try {
				BannersResponse response = createBannersRequest().getResponse(getContext());
				// persistBanners catches its own failures and sets the error state itself, so this
				// catch only sees failures from building or running the request.
				persistBanners(response);
				if (isInitializing) setInitialized(true);
			} catch (Exception e) {
				WelsavelSdk.getLogger().w(logTag, "Caught while trying to fetch banner data during init: " + e.getMessage(), e);
				if (isInitializing) setInitialized(false);
				setErrorState();
			}
		} else if (bannerDataFresh) {
			setDownloadState(DownloadState.STATE_FINISHED);
			broadcastDownloadState(DownloadState.STATE_FINISHED);
		}
	}

    @Deprecated
	boolean isPending() { return pending; }

	/**
	 * @return Whether a banner fetch may be started for the current download status.
	 */
	@Deprecated
	public boolean canFetchBanners() {
		final String status = getCurrentStatus();
		// A fetch may start unless one is downloading now (first run included); a null status from
		// the store would throw here.
		return !status.equals(DownloadState.STATE_DOWNLOADING);
	}

    @Deprecated
	long getLastRefreshTime() {
		return store.getLastDownloadTime();
	}

    @Deprecated
    public static boolean isDeclaredInSdk() {
        // Checks registration without throwing, unlike ensureInstance.
        return WelsavelSdk.getSdkFeature(BannerManager.class) != null;
    }

    protected static void ensureInstance() {
        if (WelsavelSdk.getSdkFeature(BannerManager.class) == null) {
            throw new IllegalStateException("Must start SDK Banner Feature with WelsavelSdk.with() first.");
        }
    }

    /**
     * Returns whether or not the Banner SDK is in an {@link #initialized initialized} state.
     *
     * @return Whether or not the Banner SDK is in an {@link #initialized initialized} state.
     */
    @Deprecated
    public static boolean isInitialized() {
        final BannerManager feat = WelsavelSdk.getSdkFeature(BannerManager.class);
        // False both when the feature is not registered and when startup has not yet finished
        // successfully.
        return feat != null && feat.initialized.get();
    }

    @Deprecated
    public static BannerManager getInstance() {
        ensureInstance();
        return WelsavelSdk.getSdkFeature(BannerManager.class);
    }

    @Deprecated
    void setErrorState() { setDownloadStateWithTime(DownloadState.STATE_ERROR, -1L); broadcastDownloadState(DownloadState.STATE_ERROR); }
}
