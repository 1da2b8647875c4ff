/*
 * Exercises the add-moment screen and the product picker it opens. The first test launches
 * MainActivity and fakes a camera photo. It types a query, which records the product search
 * intent. It then builds the picker from that intent by hand, because Robolectric records started
 * activities instead of launching them. The picker's result is handed back to MainActivity so the
 * chosen product shows as a tag. The second test starts the picker directly with a query that
 * finds nothing and waits for its dialog.
 */
package com.welsavel.truereligion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.SearchView;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.welsavel.sdk.catalog.request.product.Product;
import com.welsavel.testsupport.Idle;
import com.welsavel.testsupport.StubBackend;
import com.welsavel.truereligion.moments.add.AddMomentsFragment;
import com.welsavel.truereligion.products.search.SearchProductsActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

/** The full-screen add moment and the product picker it starts with its query. */
@RunWith(RobolectricTestRunner.class)
public class ProductPickerTest {

    @BeforeClass
    public static void startBackend() {
        // Runs once before either test; both depend on the stub backend to answer the product
        // search.
        StubBackend.start();
    }

    @Test
    public void theFullScreenAddMomentShowsItsPhotoAndTheProductPickedForItsQuery() {
        MainActivity main = MainActivityStartTest.launch();
        // Makes the capture intent resolvable, so the image click below records a request that
        // getNextStartedActivityForResult can return.
        ShopPagesTest.installCamera(main);
        Navigator.navigate().toAddMoment();
        AddMomentsFragment moment = (AddMomentsFragment) MainActivityStartTest.shown(main);
        ImageView image = moment.getView().findViewById(R.id.image);
        image.performClick();
        // A 4x4 bitmap is enough: assertSame checks that the image shows this exact instance, not
        // merely an equal picture.
        Bitmap photo = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        // Answers the recorded capture request as a camera would, with RESULT_OK and the bitmap
        // under the "data" extra.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().putExtra("data", photo));
        assertSame(photo, ((BitmapDrawable) image.getDrawable()).getBitmap());
        ((SearchView) moment.getView().findViewById(R.id.search)).setQuery("jeans", true);

        // Submitting the query only records the intent; the next two assertions check its action
        // and that the package manager resolves it to SearchProductsActivity.
        Intent search = shadowOf(main).getNextStartedActivity();
        assertEquals(main.getString(R.string.intentActionProductSearch), search.getAction());
        assertEquals(SearchProductsActivity.class.getName(),
                main.getPackageManager().resolveActivity(search, 0).activityInfo.name);
        // Copies the intent, because the original search intent is needed again later as the
        // request key when the result is delivered.
        Activity picker = Robolectric.buildActivity(SearchProductsActivity.class, new Intent(search)).setup().get();
        final ListView list = picker.findViewById(R.id.listView);
        // The list fills asynchronously from the backend, so this polls until at least one row
        // exists or the 20000 bound passes.
        assertTrue(Idle.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getCount() > 0;
            }
        }, 20000));

        // Clicks position 1, the second row, using the view the adapter builds for it.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        assertTrue(picker.isFinishing());
        // The picker returns the clicked Product under PARAM_PRODUCTS and finishes; it must equal
        // row 1 and its title must fit the "jeans" query.
        Product picked = (Product) shadowOf(picker).getResultIntent().getSerializableExtra("PARAM_PRODUCTS");
        assertEquals(((Product) list.getAdapter().getItem(1)).getTitle(), picked.getTitle());
        assertTrue(picked.getTitle().contains("Jean"));

        // Hands the picker's result to MainActivity for the same search intent, as the system
        // would when the picker finishes; the product should then appear as the first child of
        // tagCloud.
        shadowOf(main).receiveResult(search, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        ViewGroup bubbles = moment.getView().findViewById(R.id.tagCloud);
        assertEquals(picked.getTitle(), ((TextView) bubbles.getChildAt(0).findViewById(R.id.name)).getText().toString());
    }

    @Test
    public void aQueryWithNoResultsShowsTheNoResultsDialogInThePicker() {
        MainActivityStartTest.launch();
        // Skips the moment screen and gives the query directly in PARAM_PRODUCTS; "zzzz" is
        // expected to match no product in the stub catalog.
        Intent search = new Intent(RuntimeEnvironment.getApplication().getString(R.string.intentActionProductSearch))
                .putExtra("PARAM_PRODUCTS", "zzzz");
        Robolectric.buildActivity(SearchProductsActivity.class, search).setup();
        assertTrue(Idle.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
            }
        }, 20000));
        assertEquals("No Results", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialogTitle)).getText().toString());
    }
}
