/*
 * Declares the banner display contract that BannerView implements: supplying banners, refreshing
 * or picking one, switching between banner, loading and error images, and clearing state.
 */
package com.welsavel.sdk.banners.widget;

import com.welsavel.sdk.banners.request.Banner;

import java.util.ArrayList;

@Deprecated
public interface SdkUiBanner {
    void displayBannerImage();
    void displayErrorImage();
    void displayLoadingImage();
    void flushBannerState();
    boolean hasBanners();
    void refreshBanner(ArrayList<Banner> banners, boolean flushBannerState, int flushVisibility);
    void refreshBanner(boolean flushBannerState, int flushVisibility);
    void setBanners(ArrayList<Banner> banners);
    void updateBanner();
}
