/*
 * Ties the generic banner UI manager to an Activity context and a BannerStoreListener, passing
 * both directly to the superclass constructor.
 */
package com.welsavel.sdk.banners.ui_manager.basic;

import android.app.Activity;

import com.welsavel.sdk.banners.ui_manager.BannerStoreListener;
import com.welsavel.sdk.banners.ui_manager.BannerUiManager;

@Deprecated
public class BasicBannerUiManager extends BannerUiManager<Activity, BannerStoreListener> {
    public BasicBannerUiManager(Activity context, BannerStoreListener listener) {
        super(context, listener);
    }
}
