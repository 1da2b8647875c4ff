/*
 * Robolectric tests drive MainActivity through the shop's category tabs, product collections,
 * search paging, the empty-result dialog, sort, refine and the product picker, against the backend
 * that StubBackend starts once for the class. Helpers build the launch intent, wait for a given
 * fragment in the content container, and walk view trees to read or tap text views by id and text.
 * Every navigation step is followed by shown, so each assertion reads the fragment that replaced
 * the one before. searches counts answered search requests in the backend's log, and tests compare
 * it with a count taken before they act.
 */
package com.welsavel.truereligion.products;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.welsavel.sdk.catalog.CatalogManager;
import com.welsavel.sdk.catalog.request.product.Product;
import com.welsavel.sdk.catalog.request.product.search.ProductSearchResponse;
import com.welsavel.sdk.network.model.SdkRequestCallbackAdapter;
import com.welsavel.testsupport.Idle;
import com.welsavel.testsupport.StubBackend;
import com.welsavel.truereligion.MainActivity;
import com.welsavel.truereligion.MainActivityStartTest;
import com.welsavel.truereligion.R;
import com.welsavel.truereligion.products.browse.BrowseProductsFragment;
import com.welsavel.truereligion.products.browse.categories.CategoryNode;
import com.welsavel.truereligion.products.browse.categories.ProductCategoriesAdapter;
import com.welsavel.truereligion.products.collection.ProductCollectionFragment;
import com.welsavel.truereligion.products.search.SearchProductsView;
import com.welsavel.truereligion.products.search.filter.RefineFragment;
import com.welsavel.truereligion.products.search.sort.SortFilterBuckets;
import com.welsavel.truereligion.products.search.sort.SortFragment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

/** The catalog against the stand-in's data/catalog.json: categories, product lists, paging, sort and filter. */
@RunWith(RobolectricTestRunner.class)
public class CatalogTest {

    /**
     * Runs once before any test in the class, so every activity launched later sends its requests
     * to a backend that is already running.
     */
    @BeforeClass
    public static void startBackend() {
        StubBackend.start();
    }

    /** Starts MainActivity from the launcher, with a notification's "search" action when a query is given. */
    static MainActivity launch(String search) {
        Intent launcher = MainActivityStartTest.launcher();
        // A null query gives a plain launcher start; any other value adds the two extras that mark
        // the intent as a search for that text, as "velvet" and "mens jeans" are used below.
        if (search != null) {
            launcher.putExtra("script_type", "search").putExtra("script_value", search);
        }
        return MainActivityStartTest.launch(launcher);
    }

    /** Idles until the content shows a fragment of this type and a further second has passed. */
    static Fragment shown(final MainActivity activity, final Class<?> type) {
        // Polls the content container until its fragment is an instance of type, for at most 20000
        // ms; the result of Idle.until is not checked, so after a timeout the method still returns
        // whatever fragment is there.
        Idle.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return type.isInstance(activity.getSupportFragmentManager().findFragmentById(R.id.Content));
            }
        }, 20000);
        // Gives the new fragment a further second to load its data and lay out before callers read
        // its views.
        settle(1000);
        return activity.getSupportFragmentManager().findFragmentById(R.id.Content);
    }

    /**
     * The condition never turns true, so this always waits the full ms and serves as a fixed pause
     * between actions.
     */
    static void settle(long ms) {
        Idle.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return false;
            }
        }, ms);
    }

    /** The visible texts of the views with this id under root, in layout order. */
    static List<String> texts(View view, int id) {
        List<String> found = new ArrayList<>();
        // Only visible text views count, so hidden fields are left out: with three products, the
        // adjusted-price list below has one entry.
        if (view.getId() == id && view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            found.add(((TextView) view).getText().toString());
        }
        // Recurses depth-first over children in index order, so the result follows layout order.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(texts(((ViewGroup) view).getChildAt(i), id));
            }
        }
        return found;
    }

    /** Taps the row that holds the text view with this id and text. */
    static void tap(View root, int id, String text) {
        View row = find(root, id, text);
        // The matched text view itself need not listen for clicks, so this climbs to the nearest
        // ancestor that does and clicks it as the row.
        while (!row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        row.performClick();
    }

    static View find(View view, int id, String text) {
        // Needs an exact text match and returns the first match in depth-first order, or null when
        // none matches.
        if (view.getId() == id && view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), id, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** How many search requests the stand-in has answered so far (its log). */
    static int searches() throws Exception {
        int count = 0;
        // Each call re-reads the whole log, and lines ending in " search" add up across rounds and
        // tests, so callers subtract a count taken first.
        for (String line : Files.readAllLines(new File("target/stub-backend.log").toPath())) {
            count += line.endsWith(" search") ? 1 : 0;
        }
        return count;
    }

    @Test
    @Config(qualifiers = "w1000dp-h4000dp")
    public void shopListsTheCategoriesAndACategoryOpensItsProducts() {
        MainActivity activity = launch(null);
        activity.findViewById(R.id.shop).performClick();
        Fragment browse = shown(activity, BrowseProductsFragment.class);

        TabLayout tabs = activity.findViewById(R.id.TabLayout);
        // The catalog has five top-level categories, with Mens first and Basics last.
        assertEquals(5, tabs.getTabCount());
        assertEquals("Mens", tabs.getTabAt(0).getText().toString());
        assertEquals("Basics", tabs.getTabAt(4).getText().toString());
        // The browse view's first child is taken as the Mens page; its last child is the category
        // RecyclerView whose adapter is read below.
        View mens = ((ViewGroup) browse.getView()).getChildAt(0);
        assertEquals(Arrays.asList("Jeans", "Shirts", "Jackets"), texts(mens, R.id.title));
        // a header added to the list goes on top as a header row, and the list is told
        ProductCategoriesAdapter categories = (ProductCategoriesAdapter) ((RecyclerView) ((ViewGroup) mens)
                .getChildAt(((ViewGroup) mens).getChildCount() - 1)).getAdapter();
        // Only the start position of each insertion is kept, so the assertion below means exactly
        // one insertion, at position 0.
        final List<Integer> inserted = new ArrayList<>();
        categories.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int start, int count) {
                inserted.add(start);
            }
        });
        // The category of the adapter's second parent item is used as the header.
        categories.addHeader(((CategoryNode) categories.getParentItemList().get(1)).getCategory());
        assertEquals(Arrays.asList(0), inserted);

        tap(mens, R.id.title, "Jeans");
        View list = shown(activity, ProductCollectionFragment.class).getView();
        // The Jeans category lists its three products in catalog order.
        assertEquals(Arrays.asList("Ricky Straight Jean", "Geno Slim Jean", "Rocco Skinny Jean"),
                texts(list, R.id.productName));
        assertEquals(Arrays.asList("$189.00", "$199.00", "$209.00"), texts(list, R.id.productPrice));
        // Only one product of the three has an adjusted price and a promotion, so these lists each
        // hold a single entry.
        assertEquals(Arrays.asList("$139.00"), texts(list, R.id.productPriceAdjusted));
        assertEquals(Arrays.asList("30% off"), texts(list, R.id.productPromotion));
        assertEquals(Arrays.asList("Indigo", "Indigo", "Black"), texts(list, R.id.productColor));
    }

    @Test
    public void aSearchPagesOnUntilAPageComesBackEmpty() throws Exception {
        // a page's answer was lost when a collection (the list's image cache clearing runs one)
        // came before its request held its callback: one starts with each scroll, in a few rounds
        for (int round = 0; round < 5; round++) {
            int before = searches();
            MainActivity activity = launch("basics");
            final RecyclerView grid = shown(activity, ProductCollectionFragment.class).getView()
                    .findViewById(R.id.productsRecyclerView);
            // The first page holds 20 products.
            assertEquals(20, grid.getAdapter().getItemCount());

            // reach the end of the list until the last page and the empty one have been asked
            // for (a slow machine takes more rounds), then once more: paging has stopped
            for (int i = 0; i < 20 && searches() - before < 3; i++) {
                // Scrolling up first makes each pass reach the end of the list again, rather than
                // staying at the bottom.
                grid.scrollBy(0, -500);
                // Starts a garbage collection on another thread while the list scrolls, the timing
                // the comment above describes.
                new Thread() {
                    @Override
                    public void run() {
                        System.gc();
                    }
                }.start();
                grid.scrollBy(0, 100000);
                settle(1500);
            }
            // One more pass to the end after the empty page: the counts must stay where they were.
            grid.scrollBy(0, -500);
            grid.scrollBy(0, 100000);
            settle(1500);
            // 20 products from the first page plus 1 from the last gives 21.
            assertEquals(21, grid.getAdapter().getItemCount());
            // the first page, the last one (1 product), and one empty page that ends the paging
            assertEquals(3, searches() - before);
        }
    }

    @Test
    public void aProductSearchOfTheCatalogManagerAnswersACallbackThatOnlyTheRequestHolds() {
        launch(null);
        final AtomicBoolean answered = new AtomicBoolean();
        // The anonymous callback is passed straight into the call and the test keeps no other
        // reference to it.
        CatalogManager.getInstance().findProducts("shirts", 50, 10, false, new SdkRequestCallbackAdapter<ProductSearchResponse>() {
            @Override
            public void onComplete(ProductSearchResponse response) {
                answered.set(true);
            }

            @Override
            public void onError(int code, String summary, Exception e) {
                answered.set(true);
            }
        });
        // Collects garbage on every poll; the test passes as soon as onComplete or onError has run
        // within 20000 ms, so it checks delivery, not success.
        assertTrue(Idle.until(() -> {
            System.gc();
            return answered.get();
        }, 20000));
    }

    @Test
    public void aSearchWithoutResultsShowsTheEmptyMessage() {
        MainActivity activity = launch("velvet");
        View list = shown(activity, ProductCollectionFragment.class).getView();
        // "velvet" matches no product, so the list is empty.
        assertEquals(0, ((RecyclerView) list.findViewById(R.id.productsRecyclerView)).getAdapter().getItemCount());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The error string is formatted with the query, so the expected message contains "velvet".
        String message = String.format(activity.getString(R.string.product_search_error_result_none), "velvet");
        // Both checks use View.NO_ID, so only text views without an id are searched: first for an
        // exact match, then among the visible ones.
        assertTrue(find(dialog.getWindow().getDecorView(), View.NO_ID, message) != null
                || texts(dialog.getWindow().getDecorView(), View.NO_ID).contains(message));
    }

    @Test
    @Config(qualifiers = "w1000dp-h4000dp")
    public void sortAndFilterSearchAgainAndResetClearsTheFilter() {
        MainActivity activity = launch("mens jeans");
        View list = shown(activity, ProductCollectionFragment.class).getView();
        assertEquals(Arrays.asList("Ricky Straight Jean", "Geno Slim Jean", "Rocco Skinny Jean"),
                texts(list, R.id.productName));

        list.findViewById(R.id.sortButton).performClick();
        View sort = shown(activity, SortFragment.class).getView();
        // The sort screen offers four options, in this order.
        assertEquals(Arrays.asList("Featured", "Price: Low to High", "Price: High to Low", "Name"),
                texts(sort, R.id.title));
        // Selecting an option and confirming returns to a collection searched again with that
        // sort.
        tap(sort, R.id.title, "Price: Low to High");
        sort.findViewById(R.id.confirmationButton).performClick();
        list = shown(activity, ProductCollectionFragment.class).getView();
        assertEquals(Arrays.asList("Geno Slim Jean", "Ricky Straight Jean", "Rocco Skinny Jean"),
                texts(list, R.id.productName));

        list.findViewById(R.id.filterButton).performClick();
        View refine = shown(activity, RefineFragment.class).getView();
        assertEquals(Arrays.asList("color", "size"), texts(refine, R.id.displayName));
        ((ExpandableListView) refine.findViewById(R.id.lvExpFilters)).expandGroup(0);
        settle(300);
        assertEquals(Arrays.asList("Indigo", "Black", "Light Blue"), texts(refine, R.id.value));
        ((View) find(refine, R.id.value, "Black").getParent()).findViewById(R.id.checkBox).performClick();
        refine.findViewById(R.id.confirmationButton).performClick();
        list = shown(activity, ProductCollectionFragment.class).getView();
        // The filtered list keeps two of the three products.
        assertEquals(Arrays.asList("Ricky Straight Jean", "Rocco Skinny Jean"), texts(list, R.id.productName));

        list.findViewById(R.id.filterButton).performClick();
        shown(activity, RefineFragment.class);
        // Reset is tapped and back is pressed, with no confirmation; the list then returns to the
        // price-sorted order of all three products.
        activity.findViewById(R.id.toolbarRefineReset).performClick();
        activity.onBackPressed();
        list = shown(activity, ProductCollectionFragment.class).getView();
        assertEquals(Arrays.asList("Geno Slim Jean", "Ricky Straight Jean", "Rocco Skinny Jean"),
                texts(list, R.id.productName));

        // the sort in force shows checked, and one tap unchecks it: confirmed with no sort, the
        // list in its own order
        list.findViewById(R.id.sortButton).performClick();
        sort = shown(activity, SortFragment.class).getView();
        tap(sort, R.id.title, "Price: Low to High");
        sort.findViewById(R.id.confirmationButton).performClick();
        list = shown(activity, ProductCollectionFragment.class).getView();
        assertEquals(Arrays.asList("Ricky Straight Jean", "Geno Slim Jean", "Rocco Skinny Jean"),
                texts(list, R.id.productName));
    }

    @Test
    public void theProductPickersSortedSearchListsTheProductsInThatOrder() {
        MainActivity activity = launch("mens jeans");
        shown(activity, ProductCollectionFragment.class);
        // The picker is built directly on the activity and is not added to any layout.
        SearchProductsView picker = new SearchProductsView(activity);
        // Runs the same query with the "price_desc" sort option, then waits three seconds for the
        // answer.
        picker.performFilteredSearch("mens jeans", new SortFilterBuckets.SortOption("Price", "price_desc", true));
        settle(3000);
        ListView list = picker.findViewById(R.id.listView);
        List<String> titles = new ArrayList<>();
        // Titles are read from the adapter's Product items, not from views.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            titles.add(((Product) list.getAdapter().getItem(i)).getTitle());
        }
        // The expected order is the exact reverse of the low-to-high order asserted in the sort
        // test.
        assertEquals(Arrays.asList("Rocco Skinny Jean", "Ricky Straight Jean", "Geno Slim Jean"), titles);
    }
}
