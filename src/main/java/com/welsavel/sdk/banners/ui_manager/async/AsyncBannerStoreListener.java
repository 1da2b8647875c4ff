package com.welsavel.sdk.banners.ui_manager.async;

import com.welsavel.sdk.banners.request.Banner;
import com.welsavel.sdk.banners.ui_manager.BannerStoreListener;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Used by a Banner UI Manager implementations.
 * 
 * <p/>
 * NOTE: this class must no longer be used and may be removed in a future release.
 */
@Deprecated
public interface AsyncBannerStoreListener extends BannerStoreListener {

    /**
     * @return an ArrayList of Strings, where each String is a 'positionId'
     * for which banners should be loaded.
     */
	public ArrayList<String> getDesiredBannerPositions();
	
	/**
	 * @return true or false, where false indicates 
	 * that banners having a null banner image should 
	 * also be processed, and not just those with valid banner image string/url.
	 */
	public boolean mustHaveImage();
	
	/**
     * Invoked when the banner data has been loaded for the desired positions.
     * 
     * @param bannerMap
     *         Map where keys are position IDs for which SDK banner processing is taking place. 
     *         The values are List instances where each returned element represents one SDK processed banner for that key's position ID
	 */
	public void onBannerMapDataLoaded(HashMap<String, ArrayList<Banner>> bannerMap);
	
	/**
	 * Called before each loader run and after a database upgrade so the UI can drop banners it is
	 * showing.
	 */
	public void flushBannerUiState();
}
