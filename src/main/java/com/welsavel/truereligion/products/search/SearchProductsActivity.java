/*
 * Activity that hosts a SearchProductsView in single-selection mode and runs a search for the
 * query passed in its extras.
 */
package com.welsavel.truereligion.products.search;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.ViewGroup;

import com.welsavel.truereligion.R;

public class SearchProductsActivity extends AppCompatActivity implements SearchProductsAPI
{
    public static final String TAG = SearchProductsActivity.class.getCanonicalName();

    private static final String ERR_NO_QUERY = "No query found in intent extras.";

    private SearchProductsView searchProductsView;

    @Override
    protected void onCreate(Bundle state)
    {
        super.onCreate(state);
        setContentView(R.layout.base_activity);

        // Create the search view and perform the search sent in extras
        searchProductsView = new SearchProductsView(this);

        searchProductsView.setAllowMultipleSelection(false);
        // addContentView places the search view on top of the base_activity layout rather than
        // replacing it.
        addContentView(searchProductsView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        Bundle bundle = getIntent().getExtras();
        // Without extras the activity logs and finishes; the view has already been added, but no
        // search runs.
        if(bundle == null)
        {
            Log.e(TAG, ERR_NO_QUERY);
            finish();
        }
        else
        {
            // The query is read under PARAM_PRODUCTS, not PARAM_SEARCH_QUERY. A missing key
            // searches for the empty string.
            String query = bundle.getString(PARAM_PRODUCTS, "");
            searchProductsView.performSearch(query);
        }
    }
    @Override
    protected void onResume()
    {
        super.onResume();
    }

}
