package com.welsavel.sdk.banners.ui.fragment;

import android.os.Bundle;

import com.welsavel.sdk.banners.BannerManager;
import com.welsavel.sdk.banners.request.Banner;
import com.welsavel.sdk.banners.ui_manager.BannerUiManager;
import com.welsavel.sdk.banners.ui_manager.async.AsyncBannerStoreListener;
import com.welsavel.sdk.banners.ui_manager.async.SupportAsyncBannerUiManager;
import com.welsavel.sdk.ui.SdkBaseListFragment;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The base ListFragment for the Sdk.  Extend this class to
 * register for the callbacks and updates to the various banner UI elements.  See the {@link com.welsavel.sdk.banners.ui_manager}
 * package documentation for more details.   As a developer you do not need to do anything regarding what this
 * is doing for you.
 *
 */
@Deprecated
public class SdkBaseBannerListFragment extends SdkBaseListFragment {

    protected BannerManager bannerManager;

	private BannerUiManager<?,?> uiManager;
    private ArrayList<String> desiredBannerPositions = new ArrayList<>();

    /**
     * The listener forwards banner store events to the overridable hooks of this fragment, and a
     * flush counts as a download.
     */
    private final AsyncBannerStoreListener storeListener = new AsyncBannerStoreListener() {
        @Override
        public void flushBannerUiState() {
            onBannersDownloading();
        }

        @Override
        public void onBannerMapDataLoaded(HashMap<String, ArrayList<Banner>> data) {
            onReceiveBannerMap(data);
        }

        @Override
        public void onStatusChanged(String status, Exception ex) {
            handleBannerStatus(status, ex);
        }

        @Override
        public boolean mustHaveImage() {
            return bannerMustHaveImage();
        }

        @Override
        public ArrayList<String> getDesiredBannerPositions() {
            return retrieveLastNci();
        }
    };


    /**
     * This returns the live list that subclasses fill, so any additions are visible to the
     * manager.
     */
    private ArrayList<String> retrieveLastNci() {
        return desiredBannerPositions;
    };

    private void handleBannerStatus(String status, Exception ex) {
        // Only the "downloading" status triggers the hook; a null status would throw.
        if (status.equals("downloading")){
            onBannersDownloading();
        }
    }


    /**
     * By default only banners that carry an image are accepted.
     */
    protected boolean bannerMustHaveImage(){
		return true;
	}


	protected void onBannersDownloading(){
		// this can be overridden
	}
	
	/**
	 * This callback is issued whenever new bannerMap data is available.
	 * You can check the bannerMap if you need to perform action based on what url we received.
	 */
	protected void onReceiveBannerMap(HashMap<String, ArrayList<Banner>> bannerMap) { }


    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		bannerManager = BannerManager.getInstance();

        uiManager = new SupportAsyncBannerUiManager(this, storeListener) ;

        // Positions must be added before uiManager.onCreate, because the manager can only ask for
        // them from that point on.
        onSetDesiredBannerPositions(desiredBannerPositions);

        uiManager.onCreate(savedInstanceState);
    }

	@Override
	public void onDestroy() {
		super.onDestroy();
        uiManager.onDestroy();
    }

	@Override
	public void onPause() {
		super.onPause();
        uiManager.onPause();
    }

	@Override
	public void onResume() {
		super.onResume();
        uiManager.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The manager saves its state before the superclass, as in the other banner fragments.
        uiManager.onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    /**
     * This callback is issued on creation so subclasses can add the
     * banner positions they want to receive.
     */
    protected void onSetDesiredBannerPositions(ArrayList<String> bannerPositions) { }

}
