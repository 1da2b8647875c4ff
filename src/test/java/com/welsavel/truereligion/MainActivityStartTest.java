/*
 * Starts MainActivity the way the launcher does and checks the home screen, the drawer rows and
 * search intents. Its static helpers are shared with the other test classes. launch builds the
 * activity through Robolectric's full lifecycle and waits for SDK initialisation, and shown lets
 * queued work run before reading which fragment fills the content frame. Every test relies on
 * StubBackend having been started first.
 */
package com.welsavel.truereligion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.SearchManager;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.welsavel.sdk.WelsavelSdk;
import com.welsavel.testsupport.Idle;
import com.welsavel.testsupport.StubBackend;
import com.welsavel.truereligion.account.AccountLoginFragment;
import com.welsavel.truereligion.home.HomeFragment;
import com.welsavel.truereligion.products.browse.BrowseProductsFragment;
import com.welsavel.truereligion.products.collection.ProductCollectionFragment;
import com.welsavel.truereligion.stores.StoresListFragment;
import com.welsavel.truereligion.webview.WebViewFragment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;

/** The app as Android starts it: the manifest's launcher, in ClientApp, against the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityStartTest {

    @BeforeClass
    public static void startBackend() {
        StubBackend.start();
    }

    /** The manifest's launcher intent. */
    public static Intent launcher() {
        // Resolves through the package manager, so the manifest's launcher declaration decides
        // which activity starts rather than a hard-coded class.
        return RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
    }

    public static MainActivity launch() {
        Intent launcher = launcher();
        // Fails straight away if the manifest's launcher is no longer MainActivity.
        assertEquals(MainActivity.class.getName(), launcher.getComponent().getClassName());
        return launch(launcher);
    }

    /** Starts MainActivity with the intent and waits for the SDK to start. */
    public static MainActivity launch(Intent intent) {
        // setup() runs the lifecycle through create, start, resume and visible. The wait then
        // allows up to 60 s for the SDK to report that it is initialised.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        assertTrue(Idle.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return WelsavelSdk.isInitialized();
            }
        }, 60000));
        return activity;
    }

    /**
     * Fragment transactions committed with commit() run later on the main looper. A 300 ms wait on
     * a condition that is never true lets them run before the content frame's fragment is read.
     */
    static Fragment shown(MainActivity activity) {
        Idle.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return false;
            }
        }, 300);
        return activity.getSupportFragmentManager().findFragmentById(R.id.Content);
    }

    @Test
    public void opensOnTheHomeScreenWithToolbarAndDrawer() {
        MainActivity activity = launch();

        Toolbar toolbar = activity.findViewById(R.id.Toolbar);
        assertEquals(View.VISIBLE, toolbar.getVisibility());
        assertTrue(activity.findViewById(R.id.DrawerLayout) instanceof DrawerLayout);
        assertTrue(shown(activity) instanceof HomeFragment);

        // turned, it shows the home screen it had, and no second one
        ActivityController<MainActivity> turned = Robolectric.buildActivity(MainActivity.class, launcher()).setup();
        turned.recreate();
        int homes = 0;
        for (Fragment fragment : turned.get().getSupportFragmentManager().getFragments()) {
            homes += fragment instanceof HomeFragment ? 1 : 0;
        }
        assertEquals(1, homes);
    }

    @Test
    public void eachDrawerRowOpensItsScreen() {
        MainActivity activity = launch();
        // rows and screens are parallel arrays: the row at index i must open the fragment class at
        // index i, so the two must be edited together.
        int[] rows = {R.id.shop, R.id.home, R.id.stores, R.id.account, R.id.social, R.id.orderStatus,
                R.id.giftCard, R.id.shipping, R.id.policy, R.id.terms, R.id.supplyAct};
        Class<?>[] screens = {BrowseProductsFragment.class, HomeFragment.class, StoresListFragment.class,
                AccountLoginFragment.class, WebViewFragment.class, WebViewFragment.class, WebViewFragment.class,
                WebViewFragment.class, WebViewFragment.class, WebViewFragment.class, WebViewFragment.class};
        for (int i = 0; i < rows.length; i++) {
            activity.findViewById(rows[i]).performClick();
            // The row's resource entry name is the assertion message, so a failure names the row
            // that opened the wrong screen.
            assertEquals(activity.getResources().getResourceEntryName(rows[i]),
                    screens[i], shown(activity).getClass());
        }
    }

    @Test
    public void aSearchIntentOpensTheProductListForItsQueryFromHomeAndShop() {
        MainActivity activity = launch();
        // Runs once from home and once from shop with different queries, such as "home jeans", so
        // a title left over from the first pass cannot satisfy the second.
        for (int row : new int[] {R.id.home, R.id.shop}) {
            activity.findViewById(row).performClick();
            // Lets the row's fragment settle before the search intent arrives.
            shown(activity);
            String query = activity.getResources().getResourceEntryName(row) + " jeans";
            // Delivers the search intent straight to the running activity, the way the system
            // hands a new intent to an activity that is already running.
            activity.onNewIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, query));
            assertEquals(ProductCollectionFragment.class, shown(activity).getClass());
            assertEquals(query, activity.getSupportActionBar().getTitle().toString());
        }
    }
}
