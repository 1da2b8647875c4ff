/*
 * Drives the detail screen for product group 5001: opening it from a notification, the colour and
 * size sheet, adding to the bag as a guest, a server refusal, zoom, description, share and the
 * wishlist. Tests run in name order (a1 to a5) because they share the JVM's singletons, such as
 * the cached bag and the account, and an earlier test's state can carry into a later one.
 * signedOut resets only the login. The static helpers are reused elsewhere: started finds the
 * intent a screen launched, detail builds the detail activity, sheet and tap work the variation
 * bottom sheet, and add waits for the cached cart to change.
 */
package com.welsavel.truereligion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.app.Dialog;
import android.graphics.drawable.LayerDrawable;
import android.support.v7.widget.Toolbar;
import android.widget.ImageView;
import android.widget.TextView;
import android.view.View;
import android.view.ViewGroup;

import com.welsavel.sdk.ecommerce.model.cart.Cart;
import com.welsavel.testsupport.Idle;
import com.welsavel.testsupport.StubBackend;
import com.welsavel.truereligion.account.AccountService;
import com.welsavel.truereligion.account.login.LoginDialogActivity;
import com.welsavel.truereligion.bag.BagAPI;
import com.welsavel.truereligion.bag.BagIconBadgeDrawable;
import com.welsavel.truereligion.products.details.ProductDetailActivity;
import com.welsavel.truereligion.products.details.ProductDetailView;
import com.welsavel.truereligion.products.details.info.ProductInfoActivity;
import com.welsavel.truereligion.products.details.zoom.ProductZoomActivity;
import com.welsavel.truereligion.webview.WebViewFragment;
import com.welsavel.truereligion.wishlist.WishlistView;
import com.welsavel.truereligion.widgets.TouchImageView;
import android.webkit.WebView;
import com.welsavel.truereligion.products.details.variations.ProductVariantsAPI;
import com.welsavel.truereligion.products.details.variations.ProductVariationPresenter;
import com.welsavel.truereligion.products.details.variations.ProductVariationView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/** Product detail, colour and size, add to bag, zoom, info, share, scan, wishlist, picker. */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ProductDetailTest {

    @BeforeClass
    public static void startBackend() {
        StubBackend.start();
    }

    /** These jobs start as a guest, whoever an earlier test in this JVM signed in. */
    @Before
    public void signedOut() {
        // The login prompt and the guest path in a2 depend on starting each test signed out.
        if (AccountService.getInstance().isLoggedIn()) {
            AccountService.getInstance().logOut();
        }
    }

    /** The next activity of the given class the given one starts, waiting for it. */
    static Intent started(final Activity from, final Class<?> screen) {
        // A one-element array lets the anonymous Callable store its result, since Java captures
        // only effectively final locals.
        final Intent[] found = new Intent[1];
        Idle.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Pulls started intents in order until one matches. Intents for other classes are
                // consumed and dropped, so a later call will not see them, while intents after the
                // match stay queued.
                for (Intent next = shadowOf(from).getNextStartedActivity(); next != null && found[0] == null;
                        next = shadowOf(from).getNextStartedActivity()) {
                    // Intents with no component, such as a chooser, are skipped.
                    if (next.getComponent() != null && next.getComponent().getClassName().equals(screen.getName())) {
                        found[0] = next;
                    }
                }
                return found[0] != null;
            }
        }, 20000);
        // The result of Idle.until is ignored; this null check fails with a message naming the
        // screen that never started.
        assertNotNull(screen.getSimpleName() + " not started", found[0]);
        return found[0];
    }

    /** The detail screen of a product a "product" notification names. */
    static ProductDetailActivity detail(String grpid) {
        MainActivity main = MainActivityStartTest.launch();
        // Main starts the detail activity in response to the product notification. Robolectric
        // only records that start, so the activity is built here from the recorded intent.
        main.handleIncomingNotification("product", grpid);
        Intent intent = started(main, ProductDetailActivity.class);
        ProductDetailActivity activity = Robolectric.buildActivity(ProductDetailActivity.class, intent).setup().get();
        // Called only for its 300 ms settle; the fragment it returns is not used.
        MainActivityStartTest.shown(activity);
        return activity;
    }

    /**
     * Searches the view tree depth first and returns the first RecyclerView in child order, or
     * null when there is none.
     */
    static RecyclerView list(View view) {
        if (view instanceof RecyclerView) {
            return (RecyclerView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = list(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void a1_aProductNotificationOpensTheDetailWithImagesDotsAndColours() {
        ProductDetailActivity activity = detail("5001");

        ProductDetailView view = activity.findViewById(R.id.productDetailView);
        Toolbar toolbar = activity.findViewById(R.id.Toolbar);
        assertEquals("Ricky Straight Jean", String.valueOf(toolbar.getTitle()));
        // The image pager is the first child of the container view, not a view with an id of its
        // own.
        ViewPager pager = (ViewPager) ((ViewGroup) view.findViewById(R.id.viewPagerContainer)).getChildAt(0);
        assertEquals(2, pager.getAdapter().getCount());
        ViewGroup dots = (ViewGroup) ((ViewGroup) view.findViewById(R.id.SlidingTabLayout)).getChildAt(0);
        assertEquals(2, dots.getChildCount());
        // With page 0 showing, dot 1 carries the inactive colour.
        assertEquals(ContextCompat.getColor(activity, R.color.appbarInactive), dotColor(dots, 1));
        assertEquals(2, list(view.findViewById(R.id.colorsView)).getAdapter().getItemCount());
    }

    /** The colour of a page dot of a SlidingTabLayout's row. */
    static int dotColor(ViewGroup dots, int page) {
        // Each dot is a tab view whose tab_text_active TextView carries the dot's colour.
        return ((TextView) dots.getChildAt(page).findViewById(R.id.tab_text_active)).getCurrentTextColor();
    }

    /**
     * The condition is never true, so this only lets up to 300 ms of queued work run.
     */
    static void idle() {
        Idle.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return false;
            }
        }, 300);
    }

    /** Taps add to bag; answers the login prompt (shown until the user opted out) as a guest. */
    static ProductVariationView sheet(ProductDetailActivity activity) {
        // Keeping the latest dialog from before the tap tells a new prompt apart from a dialog
        // left over from an earlier step.
        Dialog before = ShadowDialog.getLatestDialog();
        activity.findViewById(R.id.addToBagButton).performClick();
        idle();
        Dialog prompt = ShadowDialog.getLatestDialog();
        // When no new dialog with a positive button appeared, the tap opened the sheet directly
        // and this step is skipped; otherwise the positive button goes on as a guest.
        if (prompt != before && prompt.findViewById(R.id.dialogPositive) != null) {
            prompt.findViewById(R.id.dialogPositive).performClick();
            idle();
        }
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        // The sheet is a bottom-sheet dialog, and its design_bottom_sheet frame holds the
        // ProductVariationView as its first child.
        return (ProductVariationView) ((ViewGroup) sheet.findViewById(R.id.design_bottom_sheet)).getChildAt(0);
    }

    static void tap(ProductVariationView sheet, int list, int position) {
        RecyclerView items = list(sheet.findViewById(list));
        // Robolectric does no real layout, so the list is measured and laid out in a 1000x1000 box
        // to create its view holders. Without that step, findViewHolderForAdapterPosition finds
        // none.
        items.measure(0, 0);
        items.layout(0, 0, 1000, 1000);
        items.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /** Taps the sheet's add button and waits for the bag to change; the bag's items after. */
    static Cart.Item[] add(ProductVariationView sheet) {
        // The cached cart is compared by reference, so a new cart object marks the bag reply
        // having arrived.
        final Cart before = BagAPI.BagManager.INSTANCE.getCachedCart();
        sheet.findViewById(R.id.addToBagView).performClick();
        assertTrue("bag unchanged", Idle.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return BagAPI.BagManager.INSTANCE.getCachedCart() != before;
            }
        }, 20000));
        // Callers take the last item as the one just added.
        return BagAPI.BagManager.INSTANCE.getCachedCart().getProducts();
    }

    @Test
    public void a2_signedOutTheAddButtonAsksToLogInOrGoOnAsAGuestWhoAddsTheChosenColourAndSize() {
        ProductDetailActivity activity = detail("5001");
        assertFalse(AccountService.getInstance().isLoggedIn());
        // The first tap shows the login prompt, and its negative button opens the login screen
        // instead of going on as a guest.
        activity.findViewById(R.id.addToBagButton).performClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialogNegative).performClick();
        started(activity, LoginDialogActivity.class);
        ProductVariationView sheet = sheet(activity);

        // Taps colour 1, shown as Black; with size 1, the item that goes into the bag is 500105.
        tap(sheet, R.id.buyColorsView, 1);
        assertEquals("Black", ((TextView) sheet.findViewById(R.id.selectedColorTextView)).getText().toString());
        tap(sheet, R.id.buySizesView, 1);
        Cart.Item[] items = add(sheet);

        // The newest item is last in the bag, with a quantity of 1.
        assertEquals("500105", items[items.length - 1].getProductId());
        assertEquals(Long.valueOf(1), items[items.length - 1].getQuantity());
        assertEquals("Added to your bag.", ShadowToast.getTextOfLatestToast());
        LayerDrawable icon = (LayerDrawable) ((ImageView) activity.findViewById(R.id.bagMenuIcon)).getDrawable();
        assertTrue(icon.findDrawableByLayerId(R.id.ic_badge) instanceof BagIconBadgeDrawable);
    }

    @Test
    public void a3_anOutOfStockSizeCannotBeChosenAndTheServerRefusesItWithAMessage() {
        final ProductDetailActivity activity = detail("5001");
        ProductVariationView sheet = sheet(activity);

        // Black with size 0 and then size 2 tapped must add 500104; the assertion pins down which
        // selection the two size taps leave.
        tap(sheet, R.id.buyColorsView, 1);
        tap(sheet, R.id.buySizesView, 0);
        tap(sheet, R.id.buySizesView, 2);
        Cart.Item[] items = add(sheet);
        assertEquals("500104", items[items.length - 1].getProductId());

        Cart bag = BagAPI.BagManager.INSTANCE.getCachedCart();
        // Asks the presenter directly to add 500106, bypassing the sheet, so the server's refusal
        // and its message are exercised.
        new ProductVariationPresenter(activity, sheet).requestData(ProductVariantsAPI.REQUEST_ADD_TO_CART, "500106");
        // Waits for a dialog that has content; the first child of dialogContent holds the server's
        // message.
        Idle.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowDialog.getLatestDialog().findViewById(R.id.dialogContent) != null;
            }
        }, 20000);
        ViewGroup content = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.dialogContent);
        assertEquals("Sorry, this size is out of stock.", ((TextView) content.getChildAt(0)).getText().toString());
        // The cart reference is unchanged, which shows the refusal did not replace the cached bag.
        assertTrue(bag == BagAPI.BagManager.INSTANCE.getCachedCart());
    }

    @Test
    public void a4_zoomShowsTheImagesInfoTheDescriptionAndShareTheLink() {
        ProductDetailActivity activity = detail("5001");
        ViewGroup container = activity.findViewById(R.id.viewPagerContainer);
        ((ViewPager) container.getChildAt(0)).getChildAt(0).performClick();
        ProductZoomActivity zoom = Robolectric.buildActivity(ProductZoomActivity.class,
                started(activity, ProductZoomActivity.class)).setup().get();
        idle();
        ViewPager pages = zoom.findViewById(R.id.TabViewPager);
        assertEquals(2, pages.getAdapter().getCount());
        // Zoom pages are TouchImageViews, with no RecyclerView anywhere inside the pager.
        assertTrue(list(pages) == null && pages.getChildAt(0) instanceof TouchImageView);
        ViewGroup frame = zoom.findViewById(R.id.Content);
        // The dots row is the first child of the content frame's last child.
        ViewGroup dots = (ViewGroup) ((ViewGroup) frame.getChildAt(frame.getChildCount() - 1)).getChildAt(0);
        assertEquals(ContextCompat.getColor(zoom, R.color.appbarInactive), dotColor(dots, 1));

        activity.findViewById(R.id.descriptionButton).performClick();
        ProductInfoActivity info = Robolectric.buildActivity(ProductInfoActivity.class,
                started(activity, ProductInfoActivity.class)).setup().get();
        // Lets the info activity settle and returns the fragment in its content frame.
        Fragment shown = MainActivityStartTest.shown(info);
        assertTrue(shown instanceof WebViewFragment);
        WebView web = shown.getView().findViewById(R.id.mainWebView);
        // The description is loaded into the WebView as HTML data rather than from a URL.
        assertEquals("<p>Ricky Straight Jean. Made from soft cotton.</p>", shadowOf(web).getLastLoadDataWithBaseURL().data);

        activity.findViewById(R.id.shareButton).performClick();
        // Share starts a chooser right away, so the next started intent is read without waiting.
        // The share intent wrapped inside it carries the product page link in its text.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getCharSequenceExtra(Intent.EXTRA_TEXT).toString()
                .contains("https://www.acmeapparel.example/p/5001.html"));
    }

    @Test
    public void a5_theWishlistToggleStoresTheProductThatTheWishlistViewShowsAndRemovesIt() {
        ProductDetailActivity activity = detail("5001");
        activity.findViewById(R.id.wishlistButton).performClick();
        assertEquals("Added to your wishlist.", ShadowToast.getTextOfLatestToast());

        // Attaching the WishlistView to the detail activity's content makes it part of a live
        // window so it can load its product.
        final WishlistView wishlist = new WishlistView(activity);
        ((ViewGroup) activity.findViewById(R.id.Content)).addView(wishlist);
        final ViewPager pages = wishlist.findViewById(R.id.viewPager);
        // One wishlisted product gives one page.
        assertEquals(1, pages.getAdapter().getCount());
        // The images load asynchronously, so this polls until the first page's inner pager holds
        // two images.
        assertTrue(Idle.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ViewPager images = pages.getChildCount() == 0 ? null : (ViewPager) ((ViewGroup) pages.getChildAt(0)
                        .findViewById(R.id.viewPagerContainer)).getChildAt(0);
                return images != null && images.getAdapter() != null && images.getAdapter().getCount() == 2;
            }
        }, 20000));

        activity.findViewById(R.id.wishlistButton).performClick();
        assertEquals("Removed from your wishlist.", ShadowToast.getTextOfLatestToast());
        // A new WishlistView reads the current list, which is now empty.
        assertEquals(0, ((ViewPager) new WishlistView(activity).findViewById(R.id.viewPager)).getAdapter().getCount());
    }
}
