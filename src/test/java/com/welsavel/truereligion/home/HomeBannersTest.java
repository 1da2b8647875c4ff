/*
 * Runs two Robolectric tests against StubBackend, each launching MainActivity and waiting for
 * BannerManager to initialize. One follows the home banner from sync to screen: it waits for a
 * current banner, checks the cached URLs for other positions, redraws until the picture loads,
 * then taps until a WebViewFragment fills the content. The other reads banners through
 * BannerManager and its content provider, then inserts a stopped row straight into the provider to
 * check that the home list leaves it out.
 */
package com.welsavel.truereligion.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;

import com.welsavel.sdk.banners.BannerContract;
import com.welsavel.sdk.banners.BannerManager;
import com.welsavel.sdk.banners.request.Banner;
import com.welsavel.sdk.banners.widget.BannerView;
import com.welsavel.testsupport.Idle;
import com.welsavel.testsupport.StubBackend;
import com.welsavel.truereligion.MainActivity;
import com.welsavel.truereligion.MainActivityStartTest;
import com.welsavel.truereligion.R;
import com.welsavel.truereligion.utils.CachedResourceManager;
import com.welsavel.truereligion.webview.WebViewFragment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

/** Banners synced at start into the provider, shown on home (a tap runs the script) and cached for shop and account. */
@RunWith(RobolectricTestRunner.class)
public class HomeBannersTest {

    /**
     * Prefix of every cached banner image URL; each position's expected URL is this followed by a
     * hash.
     */
    private static final String IMAGES = "http://static.images.example/img/md5/";

    @BeforeClass
    public static void startBackend() {
        StubBackend.start();
    }

    private static MainActivity launch() {
        MainActivity activity = MainActivityStartTest.launch();
        // Fails the test unless Idle.until sees BannerManager initialized within 60000 ms, so
        // every test reads banner data only after that.
        assertTrue(Idle.until(() -> BannerManager.isInitialized(), 60000));
        return activity;
    }

    /**
     * Draws the screen as Android would (Ion fetches a picture when its view is first drawn) until
     * the home banner shows the stand-in's 64x64 picture. Needs native graphics.
     */
    public static boolean bannerShows(MainActivity activity) {
        View screen = activity.getWindow().getDecorView();
        ImageView banner = activity.findViewById(R.id.homeBanner);
        return Idle.until(() -> {
            // Each poll draws the whole decor view into a throwaway bitmap, so the first-draw load
            // can start; createBitmap throws on a zero width or height, so the window must already
            // be laid out.
            screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(),
                    Bitmap.Config.ARGB_8888)));
            Drawable image = banner.getDrawable();
            // Any other drawable, or none, keeps the loop polling; after 30000 ms the method gives
            // false.
            return image != null && image.getIntrinsicWidth() == 64 && image.getIntrinsicHeight() == 64;
        }, 30000);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void homeShowsTheSyncedBannerAndATapRunsItsScript() {
        MainActivity activity = launch();
        BannerView banner = activity.findViewById(R.id.homeBanner);

        // Null until the synced banners reach the view, so the test polls before reading the id.
        assertTrue(Idle.until(() -> banner.getCurrentBanner() != null, 30000));
        assertEquals(101, banner.getCurrentBanner().getId());
        CachedResourceManager cache = CachedResourceManager.getInstance();
        assertEquals(IMAGES + "a60718293a4b5c6d7e8f900112233445", cache.getBannerUrl("account"));
        assertEquals(IMAGES + "d3c4e5f60718293a4b5c6d7e8f900112", cache.getBannerUrl("shop_mens"));

        // the stand-in's 64x64 picture, across the banner's width
        assertTrue(bannerShows(activity));
        assertEquals(banner.getWidth(), banner.getHeight());
        // Rules out a banner that was never laid out, where 0 equals 0 would pass the check above.
        assertTrue(banner.getHeight() > 0);

        // the tap counts once the image has loaded
        assertTrue(Idle.until(() -> {
            // Taps again on every poll and stops once R.id.Content holds a WebViewFragment,
            // failing after 30000 ms.
            banner.performClick();
            return shown(activity) instanceof WebViewFragment;
        }, 30000));
    }

    @Test
    public void theProviderAnswersByPositionWithoutExpiredBanners() {
        launch();
        BannerManager banners = BannerManager.getInstance();

        List<Banner> home = banners.getBannerListByPosition("home", true);
        assertEquals(1, home.size());
        assertEquals("dark", home.get(0).getSupplementalDataMap().get("theme"));
        assertEquals("jeans", home.get(0).getChildBanners().get(0).getScriptValue());
        assertEquals(201, banners.getBannerListByPosition("shop_mens", true).get(0).getId());

        // the stand-in drops banner 102 (stopped in 2001); a stored banner past its stop date is skipped
        String authority = banners.getAuthority();
        // A query by id gives zero rows when the provider never stored that banner;
        // try-with-resources closes the cursor.
        try (Cursor expired = resolver().query(
                BannerContract.BannerTable.buildBannerBidUri(authority, "102"), null, null, null, null)) {
            assertEquals(0, expired.getCount());
        }
        // The keys are the provider's column names; the row goes in directly, bypassing the sync,
        // with a stop date already past.
        ContentValues stopped = new ContentValues();
        stopped.put("banner_id", 103);
        stopped.put("position_name", "home");
        stopped.put("label", "Stopped");
        stopped.put("image_md5_hash", "0123456789abcdef0123456789abcdef");
        stopped.put("stop_date", "2020-01-01 00:00:00");
        resolver().insert(BannerContract.BannerTable.getContentUri(authority), stopped);
        // Still one: the list by position skips row 103 even though it is stored for home.
        assertEquals(1, banners.getBannerListByPosition("home", true).size());
    }

    private static ContentResolver resolver() {
        return RuntimeEnvironment.getApplication().getContentResolver();
    }

    /**
     * Whatever fragment R.id.Content now holds, or null when it holds none.
     */
    private static Fragment shown(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.Content);
    }
}
