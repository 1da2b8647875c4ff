/*
 * Starts the SDK with only the banner feature and a host that cannot be reached, with app config
 * and session fetches turned off, and listens on the local broadcast manager for sync-state
 * broadcasts. It passes when an "error" state is broadcast and the banner manager reports the same
 * status.
 */
package com.welsavel.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.welsavel.sdk.banners.BannerManager;
import com.welsavel.sdk.banners.SdkBannerSyncService;
import com.welsavel.testsupport.Idle;
import com.welsavel.truereligion.banners.AppSdkBannerProvider;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** The SDK's caller: a banner sync whose backend can't be reached broadcasts the error state. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BannerSyncErrorTest {

    @After
    public void tearDown() {
        // Drops the SDK instance set up in the test before the next test builds its own.
        WelsavelSdk.tearDown();
    }

    @Test
    public void aFailedSyncBroadcastsItsErrorState() {
        Application app = RuntimeEnvironment.getApplication();
        // The app's banner provider is registered with Robolectric under that authority before the
        // SDK is built.
        Robolectric.setupContentProvider(AppSdkBannerProvider.class,
                "com.welsavel.truereligion.banners.AppSdkBannerProvider");
        final List<String> states = new ArrayList<>();
        // Each broadcast's state is collected in arrival order; repeats are kept.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                states.add(intent.getStringExtra(SdkBannerSyncService.EXTRA_DOWNLOAD_STATE));
            }
        }, new IntentFilter(SdkBannerSyncService.ACTION_SYNCING_DATA));

        WelsavelSdk.setSdkInstance(new WelsavelSdk.Builder(app)
                .clientId(1).clientName("test").clientKey("key").hostName("http://unreachable.example")
                .doNotFetchAppConfig().doNotFetchSession()
                .features(new BannerManager())
                .build());

        // Idle.until gets a 30000 limit; only containment is checked, so other states may be
        // broadcast before the error.
        assertTrue(Idle.until(() -> states.contains("error"), 30000));
        assertEquals("error", BannerManager.getInstance().getCurrentStatus());
    }
}
