package com.welsavel.sdk.banners.ui.activity;

import com.welsavel.sdk.banners.request.Banner;
import com.welsavel.sdk.ui.SdkActivityCallback;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The callback interface for a banner enabled activity.
 */
@Deprecated
interface BannerSdkActivityCallback extends SdkActivityCallback {
	/**
	 * This callback is issued whenever the html banners are
	 * being loaded with new content.
	 * 
	 */
	void onBannersDownloading();
	
	/**
	 * This callback is issued whenever new bannerMap data is available.
	 * You can check the bannerMap if you need to perform action based on what url we received. 
	 */
	void onReceiveBannerMap(HashMap<String, ArrayList<Banner>> bannerMap);

    /**
     * This callback is issued on creation to allow the Activity to register
     * for the banner positions.
     */
    void onSetDesiredBannerPositions(ArrayList<String> bannerPositions);

    /**
     * This callback queries the Activity for whether the banners it displays
     * must have image data.
     */
    boolean bannerMustHaveImage();

}
