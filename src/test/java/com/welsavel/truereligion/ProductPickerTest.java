package com.welsavel.truereligion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.SearchView;
import android.widget.ListView;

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

import java.util.concurrent.Callable;

/** The product picker the add-moment screen starts with its query. */
@RunWith(RobolectricTestRunner.class)
public class ProductPickerTest {

    @BeforeClass
    public static void startBackend() {
        StubBackend.start();
    }

    @Test
    public void theAddMomentSearchListsProductsForItsQueryAndReturnsThePickedOne() {
        MainActivity main = MainActivityStartTest.launch();
        Navigator.navigate().toAddMoment();
        AddMomentsFragment moment = (AddMomentsFragment) MainActivityStartTest.shown(main);
        ((SearchView) moment.getView().findViewById(R.id.search)).setQuery("jeans", true);

        Intent search = shadowOf(main).getNextStartedActivity();
        assertEquals(main.getString(R.string.intentActionProductSearch), search.getAction());
        assertEquals(SearchProductsActivity.class.getName(),
                main.getPackageManager().resolveActivity(search, 0).activityInfo.name);
        Activity picker = Robolectric.buildActivity(SearchProductsActivity.class, search).setup().get();
        final ListView list = picker.findViewById(R.id.listView);
        assertTrue(Idle.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getCount() > 0;
            }
        }, 20000));

        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        assertTrue(picker.isFinishing());
        Product picked = (Product) shadowOf(picker).getResultIntent().getSerializableExtra("PARAM_PRODUCTS");
        assertEquals(((Product) list.getAdapter().getItem(1)).getTitle(), picked.getTitle());
        assertTrue(picked.getTitle().contains("Jean"));
    }
}
