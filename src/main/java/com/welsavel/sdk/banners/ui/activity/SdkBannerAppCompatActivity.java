package com.welsavel.sdk.banners.ui.activity;

import com.welsavel.sdk.ui.SdkBaseAppCompatActivity;

/**
 * Use this class as the base class for all SDK enabled activities that want
 * the SDK to manage the various banner html space.  See the {@link com.welsavel.sdk.banners.ui_manager} package for
 * details regarding this html space and how we update and manage the various UIs on the screen.
 */
@Deprecated
public abstract class SdkBannerAppCompatActivity extends SdkBaseAppCompatActivity<SdkBannerActivityDelegate<SdkBannerAppCompatActivity>> implements BannerSdkActivityCallback {

    /**
     * Each call builds a new delegate, and it passes this activity both as the host activity and
     * as the banner callback that receives the forwarded banner events.
     */
    @Override
    protected SdkBannerActivityDelegate<SdkBannerAppCompatActivity> getSdkActivityDelegate() {
        return new SdkBannerActivityDelegate<>(this, this);
    }

}
