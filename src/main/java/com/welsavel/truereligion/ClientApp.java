/*
 * Builds one WelsavelSdk when the app process starts, giving it the feature managers the app uses.
 * The same instance is handed to CpaAppConfig and then stored as the SDK's shared instance, so
 * both see the same set of managers. The application context and the current MainActivity are kept
 * in static fields, so code without a Context of its own can reach them.
 */
package com.welsavel.truereligion;

import android.app.Application;
import android.content.Context;

import com.welsavel.sdk.WelsavelSdk;
import com.welsavel.sdk.beacons.SdkBeacons;
import com.welsavel.sdk.banners.BannerManager;
import com.welsavel.sdk.catalog.CatalogManager;
import com.welsavel.sdk.ecommerce.ECommerceManager;
import com.welsavel.sdk.moments.MomentsManager;
import com.welsavel.sdk.promos.PromosManager;
import com.welsavel.sdk.social.SocialManager;
import com.welsavel.sdk.stores.StoresManager;
import com.welsavel.truereligion.config.CpaAppConfig;

/**
 * The app's Application: starts the default WelsavelSdk with the features the app uses. The client
 * id, name and key come from the manifest's meta-data.
 */
public class ClientApp extends Application {

    /** The activity showing now; MainActivity sets it when it is created. */
    public static MainActivity mainActivity;

    /**
     * Stays null until onCreate runs.
     */
    private static Context appContext;

    public static Context getAppContext() {
        return appContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();

        WelsavelSdk sdk = new WelsavelSdk.Builder(this)
                .features(new CatalogManager(),
                        new StoresManager(),
                        new PromosManager(),
                        new MomentsManager(),
                        new SocialManager(),
                        new ECommerceManager(),
                        new BannerManager(),
                        new SdkBeacons())
                .build();
        // CpaAppConfig is given the SDK before setSdkInstance stores it as the shared instance.
        CpaAppConfig.getInstance().init(sdk);
        WelsavelSdk.setSdkInstance(sdk);
    }
}
