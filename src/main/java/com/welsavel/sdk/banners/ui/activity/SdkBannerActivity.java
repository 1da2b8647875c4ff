package com.welsavel.sdk.banners.ui.activity;

import com.welsavel.sdk.ui.SdkBaseActivity;

/**
 * Use this class as the base class for all SDK enabled activities that want
 * the SDK to manage the various banner html space.  See the {@link com.welsavel.sdk.banners.ui_manager} package for
 * details regarding this html space and how we update and manage the various UIs on the screen.
 */
@Deprecated
public abstract class SdkBannerActivity extends SdkBaseActivity<SdkBannerActivityDelegate<SdkBannerActivity>> implements BannerSdkActivityCallback {

    /**
     * Each call builds a new delegate, and it passes this activity both as the host activity and
     * as the banner callback it forwards events to.
     */
    @Override
    protected SdkBannerActivityDelegate<SdkBannerActivity> getSdkActivityDelegate() {
        return new SdkBannerActivityDelegate<>(this, this);
    }


}
