package com.welsavel.sdk.banners.ui.fragment;

import android.os.Bundle;

import com.welsavel.sdk.banners.BannerManager;
import com.welsavel.sdk.banners.request.Banner;
import com.welsavel.sdk.banners.ui_manager.BannerUiManager;
import com.welsavel.sdk.banners.ui_manager.async.AsyncBannerStoreListener;
import com.welsavel.sdk.banners.ui_manager.async.SupportAsyncBannerUiManager;
import com.welsavel.sdk.ui.SdkBaseDialogFragment;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The base DialogFragment for the Sdk.  This is similar to {@link com.welsavel.sdk.ui.SdkBaseDialogFragment} except
 * it will register for the callbacks and updates to the various banner UI elements.  Extend this class to
 * automatically update whatever type of UI element you have created in your layout.  See the {@link com.welsavel.sdk.banners.ui_manager}
 * package documentation for more details.   As a developer you do not need to do anything regarding what this
 * is doing for you.
 */
@Deprecated
public class SdkBaseBannerDialogFragment extends SdkBaseDialogFragment {

	protected BannerManager bannerProvHelper;

	private BannerUiManager<?,?> uiManager;
    private ArrayList<String> desiredBannerPositions = new ArrayList<>();

	/**
	 * The listener turns banner store events into calls on the overridable hooks of this fragment.
	 */
	private final AsyncBannerStoreListener storeListener = new AsyncBannerStoreListener() {

        @Override
		public void flushBannerUiState(){
			// A flush is reported to subclasses the same way as a new download.
			onBannersDownloading();
		}
		
		@Override
		public void onBannerMapDataLoaded(HashMap<String, ArrayList<Banner>> data){
			SdkBaseBannerDialogFragment.this.onReceiveBannerMap(data);
		}
		
		@Override
		public void onStatusChanged(String status, Exception ex){
            // Only the "downloading" status is acted on; a null status would throw.
            handleBannerStatus(status, ex);
		}
		
		@Override
		public boolean mustHaveImage(){
			return bannerMustHaveImage();
		}

		@Override
		public ArrayList<String> getDesiredBannerPositions() { return retrieveLastNci(); }
		
	};

    /**
     * This returns the live list, so the positions added in onSetDesiredBannerPositions are the
     * ones the manager sees.
     */
    private ArrayList<String> retrieveLastNci() {
        return desiredBannerPositions;
    };

    private void handleBannerStatus(String status, Exception ex) {
        if (status.equals("downloading")){
            onBannersDownloading();
        } 
    }
    /**
     * Subclasses may override this, and may return null; the lifecycle methods then skip the
     * manager.
     */
    protected SupportAsyncBannerUiManager createBannerUiManager(){
        return new SupportAsyncBannerUiManager(this, storeListener);
    }

    /**
     * By default only banners that have an image are wanted.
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
		bannerProvHelper = BannerManager.getInstance();
        uiManager = createBannerUiManager();

        // Positions must be registered before uiManager.onCreate so that the manager sees them
        // from the start.
        onSetDesiredBannerPositions(desiredBannerPositions);

        if (uiManager!=null) {
            uiManager.onCreate(savedInstanceState);
        }
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (uiManager!=null) {
            uiManager.onDestroy();
        }
	}

	@Override
	public void onPause() {
		super.onPause();
        if (uiManager!=null) {
            uiManager.onPause();
        }
	}

	@Override
	public void onResume() {
		super.onResume();
        if (uiManager!=null) {
            uiManager.onResume();
        }
	}

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // As in the other lifecycle methods, a null from createBannerUiManager is skipped.
        if (uiManager!=null) {
            uiManager.onSaveInstanceState(outState);
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * This callback is issued on creation so subclasses can add the
     * banner positions they want to receive.
     */
    protected void onSetDesiredBannerPositions(ArrayList<String> bannerPositions) { }

}
