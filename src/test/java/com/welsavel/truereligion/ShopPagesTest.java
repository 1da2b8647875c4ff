/*
 * Walks MainActivity through the shop's other pages against the StubBackend. These are promos and
 * their detail, the moments feed with likes, links, ordering and adding a moment, the social feed,
 * web pages with their app-scheme callbacks, notification scripts, and the upgrade and rate
 * prompts. Navigation goes through Navigator, view clicks, notification intents or direct
 * callbacks, and results are checked on the shown fragment, started intents, dialogs and toasts.
 * Likes and new moments are confirmed by fetching the moments feed straight from the backend over
 * HTTP. CpaAppConfig, a singleton that survives between tests, is reset or driven through
 * reflection.
 */
package com.welsavel.truereligion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.welsavel.sdk.GpConfigService;
import com.welsavel.sdk.catalog.request.product.Product;
import com.welsavel.sdk.moments.Moment;
import com.welsavel.truereligion.moments.add.AddMomentsView;
import com.welsavel.sdk.promos.promo.Promo;
import com.welsavel.testsupport.Idle;
import com.welsavel.testsupport.StubBackend;
import com.welsavel.truereligion.config.CpaAppConfig;
import com.welsavel.truereligion.home.HomeFragment;
import com.welsavel.truereligion.products.browse.BrowseProductsFragment;
import com.welsavel.truereligion.promos.PromosDetail;
import com.welsavel.truereligion.promos.PromosFragment;
import com.welsavel.truereligion.social.SocialView;
import com.welsavel.truereligion.stores.StoresListFragment;
import com.welsavel.truereligion.webview.WebViewFragment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Scanner;
import java.util.concurrent.Callable;

/** Promos, moments, web pages, notification scripts, the upgrade and rate prompts, from MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class ShopPagesTest {

    @BeforeClass
    public static void startBackend() {
        // Started once for the class; every test's app and serverMoments reach the same backend.
        StubBackend.start();
    }

    /**
     * Polls for up to 20 seconds and fails the test if the condition never holds.
     */
    private static void waitFor(Callable<Boolean> condition) {
        assertTrue(Idle.until(condition, 20000));
    }

    private static String serverMoments() throws Exception {
        // Reads the first page of ten displayed moments for client 1 without going through the
        // app, so checks see what the server stored.
        try (InputStream in = new URL("http://" + StubBackend.address()
                + "/mobile/1/10/4600/fetch_displayed_moments?results_per_page=10&page_number=1").openStream()) {
            // The start-of-input delimiter matches only once, so next() returns the whole body as
            // one token.
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }

    @Test
    public void promosListTheirDatesAndOpenTheirDetail() {
        MainActivity activity = MainActivityStartTest.launch();
        Navigator.navigate().toCoupons();
        assertTrue(MainActivityStartTest.shown(activity) instanceof PromosFragment);
        final ListView list = activity.findViewById(R.id.coupons_container);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits for at least two adapter items before searching for the promo.
                return list.getAdapter().getCount() >= 2;
            }
        });
        int row = 0;
        // Skips items that are not Promo objects, and promos with other names, until the Free
        // shipping promo is found.
        while (!(list.getAdapter().getItem(row) instanceof Promo)
                || !((Promo) list.getAdapter().getItem(row)).getProdName().equals("Free shipping")) {
            row++;
        }
        // getView builds that row's view, and clicking it opens the promo's detail screen.
        list.getAdapter().getView(row, null, list).performClick();
        assertTrue(MainActivityStartTest.shown(activity) instanceof PromosDetail);
        assertEquals("Free shipping", ((TextView) activity.findViewById(R.id.coupon_title)).getText().toString());
        // The valid-until text only has to contain the date, so wording around it may vary.
        assertTrue(((TextView) activity.findViewById(R.id.coupon_validDate)).getText().toString().contains("06/30/2027"));
        assertEquals("https://www.acmeapparel.example/terms-of-use.html",
                ((TextView) activity.findViewById(R.id.coupon_legal_link)).getText().toString());
    }

    /**
     * Returns the index of the first moment whose title starts with the prefix; every item scanned
     * must be a Moment.
     */
    private static int row(ListView list, String title) {
        int row = 0;
        while (!((Moment) list.getAdapter().getItem(row)).getTitle().startsWith(title)) {
            row++;
        }
        return row;
    }

    @Test
    public void momentsShowTheFeedLikeAndOpenTheirLinks() throws Exception {
        MainActivity activity = MainActivityStartTest.launch();
        Navigator.navigate().toMoments();
        MainActivityStartTest.shown(activity);
        final ListView list = activity.findViewById(R.id.momentsList);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getCount() >= 2;
            }
        });
        android.view.View row = list.getAdapter().getView(row(list, "Weekend in the city"), null, list);
        // Liking two moments should change each one's state on the server; the poll waits until
        // the feed shows one moment liked with 5 likes and another not liked with 8.
        row.findViewById(R.id.like).performClick();
        list.getAdapter().getView(row(list, "Beach day"), null, list).findViewById(R.id.like).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                String moments = serverMoments();
                return moments.contains("\"likes\":5,\"liked\":true") && moments.contains("\"likes\":8,\"liked\":false");
            }
        });

        Spanned title = (Spanned) ((TextView) row.findViewById(R.id.title)).getText();
        // The title's first clickable span opens the moment's link as a view intent.
        title.getSpans(0, title.length(), ClickableSpan.class)[0].onClick(row);
        Intent link = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://www.acmeapparel.example/jackets", link.getDataString());

        // featured first, then newest first
        Moment featured = new Moment(9, 1, 0, Moment.ACCEPTANCE_STATE_FEATURED, "Picked", "", "",
                new ArrayList<Moment.Product>(), null, 0, false, new HashMap<String, Object>());
        // Sorting Moment objects directly puts the FEATURED one first, then the others newest
        // first, which the expected list gives as Weekend in the city before Beach day.
        List<Moment> sorted = new ArrayList<>(Arrays.asList((Moment) list.getAdapter().getItem(row(list, "Beach day")),
                featured, (Moment) list.getAdapter().getItem(row(list, "Weekend in the city"))));
        Collections.sort(sorted);
        assertEquals(Arrays.asList(featured, list.getAdapter().getItem(row(list, "Weekend in the city")),
                list.getAdapter().getItem(row(list, "Beach day"))), sorted);
    }

    /** The device's geocoder, answering the place of any point. */
    @Implements(Geocoder.class)
    public static class PlaceGeocoder {
        /**
         * Set from whichever thread calls the geocoder and read by the test thread, hence
         * volatile; OR-ing keeps it true once any call has run on the main looper.
         */
        static volatile boolean askedOnTheMainThread;

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            askedOnTheMainThread |= Looper.myLooper() == Looper.getMainLooper();
            // Every point resolves to Brooklyn, NY, which the new moment's location string must
            // carry.
            Address address = new Address(Locale.US);
            address.setLocality("Brooklyn");
            address.setAdminArea("NY");
            return Collections.singletonList(address);
        }
    }

    /** A camera app that answers the image capture intent. */
    static void installCamera(Activity activity) {
        // Registers one activity for ACTION_IMAGE_CAPTURE so that the package manager resolves
        // that intent.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "camera";
        camera.activityInfo.name = "camera.Capture";
        camera.activityInfo.applicationInfo = new ApplicationInfo();
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
    }

    @Test
    @Config(shadows = PlaceGeocoder.class)
    public void aMomentWithPhotoTitleProductsAndPlaceIsAddedToTheFeed() throws Exception {
        MainActivity activity = MainActivityStartTest.launch();
        installCamera(activity);
        Navigator.navigate().toMoments();
        MainActivityStartTest.shown(activity);
        // The add menu item opens the new-moment dialog, taken as the latest dialog.
        shadowOf(activity).clickMenuItem(R.id.add);
        Dialog dialog = ShadowDialog.getLatestDialog();

        dialog.findViewById(R.id.image).performClick();
        // The capture result carries a small bitmap in the data extra and is returned to the
        // intent the image tap started for a result.
        Intent photo = new Intent().putExtra("data", Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, photo);
        ((EditText) dialog.findViewById(R.id.title)).setText("Rooftop fit");
        Product jeans = new Product();
        jeans.setId(5001L);
        jeans.setTitle("Ricky Straight Jean");
        Fragment moments = MainActivityStartTest.shown(activity);
        // The product pick goes straight to the moments fragment's onActivityResult, with the
        // product search request code and a PARAM_PRODUCTS list of one product.
        moments.onActivityResult(AddMomentsView.ACTION_PRODUCT_SEARCH_REQUEST, Activity.RESULT_OK,
                new Intent().putExtra("PARAM_PRODUCTS", new ArrayList<>(Collections.singletonList(jeans))));
        // Submitting posts the moment; the backend feed is polled until the title appears.
        dialog.findViewById(R.id.dialogPositive).performClick();

        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return serverMoments().contains("Rooftop fit");
            }
        });
        String added = serverMoments();
        // The stored moment carries the geocoded place, the chosen product's id 5001 as grpid, and
        // an image name.
        assertTrue(added, added.contains("\"location\":\"Brooklyn, NY\"") && added.contains("\"grpid\":\"5001\"")
                && added.contains("imageName"));
        // The geocoder shadow records the calling thread; any call on the main looper fails this
        // check.
        assertFalse("the place is looked up on the main thread", PlaceGeocoder.askedOnTheMainThread);
        // Reopening the moments screen reloads the feed, with the new moment expected first.
        Navigator.navigate().toMoments();
        MainActivityStartTest.shown(activity);
        final ListView list = activity.findViewById(R.id.momentsList);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter() != null && ((Moment) list.getAdapter().getItem(0)).getTitle().equals("Rooftop fit");
            }
        });

        // the server refuses one with no title, and the user is told
        shadowOf(activity).clickMenuItem(R.id.add);
        // The server refuses the empty dialog's submission, and the app reports it with the
        // general error toast.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialogPositive).performClick();
        waitFor(() -> activity.getString(R.string.general_error).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void theSocialViewShowsTheFeedAndOpensItsLinks() {
        // SocialView is hosted by no screen of the app: this test is its host
        MainActivity activity = MainActivityStartTest.launch();
        // fetchSocialFeeds loads into the view's own list, where two items are expected from the
        // backend.
        SocialView social = new SocialView(activity);
        social.fetchSocialFeeds();
        final ListView list = social.findViewById(R.id.socialList);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getCount() == 2;
            }
        });
        TextView text = list.getAdapter().getView(0, null, list).findViewById(R.id.socialText);
        Spanned title = (Spanned) text.getText();
        // The first clickable span in the first row's text opens its link.
        title.getSpans(0, title.length(), ClickableSpan.class)[0].onClick(text);
        Intent link = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://www.acmeapparel.example/denim", link.getDataString());
    }

    @Test
    public void webPageRowsLoadTheirUrlAndTitleAndTheirCallbacksSetCookies() {
        MainActivity activity = MainActivityStartTest.launch();
        // The policy menu row opens the web page screen, with noheader=y added to the page URL.
        activity.findViewById(R.id.policy).performClick();
        assertTrue(MainActivityStartTest.shown(activity) instanceof WebViewFragment);
        WebView web = activity.findViewById(R.id.mainWebView);
        assertEquals("https://www.acmeapparel.example/privacy-policy.html?noheader=y", shadowOf(web).getLastLoadedUrl());
        // the history that the web view keeps of the pages it shows
        shadowOf(web).pushEntryToHistory(shadowOf(web).getLastLoadedUrl());
        assertEquals(activity.getString(R.string.privacy_policy_menu), activity.getSupportActionBar().getTitle().toString());

        // A set_cookie link on the app's scheme, coming from the page the menu opened, stores its
        // cookie for the shop's site.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
                "gps275://set_cookie?data=%5B%7B%22name%22%3A%22JSESSIONID%22%2C%22value%22%3A%22abc%22%7D%5D");
        assertTrue(CookieManager.getInstance().getCookie("https://www.shop.example/").contains("JSESSIONID=abc"));
        // a page that a link led to, on another site, sets none
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://elsewhere.example/");
        shadowOf(web).pushEntryToHistory(shadowOf(web).getLastLoadedUrl());
        // The current history entry is now the other site's page, so this set_cookie call is
        // ignored and the earlier cookie value stays.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
                "gps275://set_cookie?data=%5B%7B%22name%22%3A%22JSESSIONID%22%2C%22value%22%3A%22xyz%22%7D%5D");
        assertTrue(CookieManager.getInstance().getCookie("https://www.shop.example/").contains("JSESSIONID=abc"));

        // A banner link with script_type and script_value starts an intent; DeepLinkingActivity
        // turns it into the intent MainActivity receives, which opens the stores list.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "gps275://banner?script_type=section&script_value=stores");
        Intent deepLink = shadowOf(activity).getNextStartedActivity();
        DeepLinkingActivity linking = Robolectric.buildActivity(DeepLinkingActivity.class, deepLink).setup().get();
        activity.onNewIntent(shadowOf(linking).getNextStartedActivity());
        assertTrue(MainActivityStartTest.shown(activity) instanceof StoresListFragment);
    }

    @Test
    public void eachNotificationScriptTypeRunsItsAction() {
        MainActivity activity = MainActivityStartTest.launch();
        // Each pair is a script type and its value; product has no check inside the loop, and its
        // outcome is checked after it.
        String[][] scripts = {{"url", "www.acmeapparel.example/terms-of-use.html"}, {"na", "home"},
                {"section", "stores"}, {"search", "jeans"}, {"product", "1001"}};
        for (String[] script : scripts) {
            Intent intent = new Intent(activity, MainActivity.class);
            intent.putExtra("script_type", script[0]);
            intent.putExtra("script_value", script[1]);
            // Delivered as a notification intent to the running activity, with the same two false
            // flags for every type.
            activity.handleIncomingNotification(intent, false, false);
            Object shown = MainActivityStartTest.shown(activity);
            if (script[0].equals("url")) {
                WebView web = activity.findViewById(R.id.mainWebView);
                assertEquals("https://www.acmeapparel.example/terms-of-use.html", shadowOf(web).getLastLoadedUrl());
            } else if (script[0].equals("na")) {
                assertTrue(shown instanceof HomeFragment);
            } else if (script[0].equals("section")) {
                assertTrue(shown instanceof StoresListFragment);
            } else if (script[0].equals("search")) {
                // Matched by simple name, as the class is not imported here.
                assertEquals("ProductCollectionFragment", shown.getClass().getSimpleName());
            }
        }
        // the product, which the catalog lacks: the shop, and no detail screen
        final MainActivity main = activity;
        // The product id is not in the catalog, so the app is expected to settle on the browse
        // screen.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return MainActivityStartTest.shown(main) instanceof BrowseProductsFragment;
            }
        });
        // Drains every started intent and checks that none targets the product detail screen.
        for (Intent next; (next = shadowOf(main).getNextStartedActivity()) != null; ) {
            assertFalse(next.toString(), next.toString().contains("ProductDetailActivity"));
        }
    }

    private static void deliverConfig(String minimum, String latest) {
        // Builds the app config with the given minimum and latest versions and a fixed store link
        // for the upgrade prompt.
        JsonObject config = JsonParser.parseString("{\"config\": {\"minimum_app_version\": \"" + minimum
                + "\", \"latest_app_version\": \"" + latest + "\", \"upgrade_popup_link\": \"market://details?id=app\"}}")
                .getAsJsonObject();
        // The callback is a private field of the CpaAppConfig singleton; calling it directly
        // delivers the config without a fetch.
        GpConfigService.Configurable configurable =
                ReflectionHelpers.getField(CpaAppConfig.getInstance(), "configurableCallback");
        configurable.onGpConfigUpdate(config);
    }

    private static ActivityController<MainActivity> launchController() {
        // CpaAppConfig is one per JVM: no upgrade dialog of an earlier test to restore
        ReflectionHelpers.setField(CpaAppConfig.getInstance(), "forcedUpgradeManager", null);
        // A config is delivered only after the first screen is shown.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivityStartTest.shown(controller.get());
        return controller;
    }

    @Test
    public void aMinimumAboveTheAppForcesTheUpgradeAndSurvivesAResume() {
        ActivityController<MainActivity> controller = launchController();
        // A minimum of 1.1.0 sits above the app's version; after two deliveries, the latest dialog
        // must be the forced, non-cancelable one.
        deliverConfig("1.1.0", "2.0.0");
        deliverConfig("1.1.0", "2.0.0");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(shadowOf(dialog).isCancelable());

        // The dialog is hidden and the activity paused and resumed, after which the forced dialog
        // must show again.
        dialog.hide();
        controller.pause().resume();
        assertTrue(dialog.isShowing());
        // Its positive button opens the upgrade link from the config.
        dialog.findViewById(R.id.dialogPositive).performClick();
        assertEquals("market://details?id=app", shadowOf(controller.get()).getNextStartedActivity().getDataString());
    }

    @Test
    public void aLatestAboveTheAppOffersTheUpgradeAndAnEqualVersionNone() {
        ActivityController<MainActivity> controller = launchController();
        // Delivered twice with equal minimum and latest; the test treats 1.0.0 as the app's own
        // version, so no dialog shows.
        deliverConfig("1.0.0", "1.0.0");
        deliverConfig("1.0.0", "1.0.0");
        Dialog none = ShadowDialog.getLatestDialog();
        assertTrue(String.valueOf(none), none == null || !none.isShowing());

        // A minimum of 1.0 is not above the app, but a latest of 1.0.1 is, so an optional,
        // cancelable prompt appears and also returns after a resume.
        deliverConfig("1.0", "1.0.1");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(shadowOf(dialog).isCancelable());
        dialog.hide();
        controller.pause().resume();
        assertTrue(dialog.isShowing());
    }

    @Test
    public void theRatePromptShowsOnceLaunchesAndDaysAreDueAndRates() {
        // Seeds the rate prompt's store as first launched four days ago, 4 × 86400000 ms, with
        // five launches counted.
        RuntimeEnvironment.getApplication().getSharedPreferences("app_rater", 0).edit()
                .putLong("first_launch_time", System.currentTimeMillis() - 4 * 86400000L)
                .putInt("launch_count", 5).apply();
        // The first launch with this history shows no rate dialog; the next launch does.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog() == null);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        android.app.AlertDialog rate = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(rate.isShowing());
        // Accepting opens the store page for this package.
        rate.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        MainActivityStartTest.shown(activity);
        assertEquals("market://details?id=" + activity.getPackageName(),
                shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
