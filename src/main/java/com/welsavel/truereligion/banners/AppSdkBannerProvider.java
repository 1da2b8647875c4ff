/*
 * A banner content provider that registers itself under an authority made from this package and
 * its own class name.
 */
package com.welsavel.truereligion.banners;

import com.welsavel.sdk.banners.BannerProvider;

public class AppSdkBannerProvider extends BannerProvider {
    private final String AUTHORITY = "com.welsavel.truereligion.banners." + AppSdkBannerProvider.class.getSimpleName();

    public AppSdkBannerProvider() {
        super();
        this.setupProvider(this.AUTHORITY);
    }
}
