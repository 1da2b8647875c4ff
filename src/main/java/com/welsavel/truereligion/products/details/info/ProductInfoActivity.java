/*
 * Shows a product's description in a screen built on the app's main activity. onCreate passes the
 * launching intent's extras to the navigator's product-info fragment and sets the toolbar title,
 * or logs and finishes when there are no extras. The nested fragment reads the
 * "PARAM_PRODUCT_INFO" HTML string from its arguments and asks the navigator to open it in a
 * WebView. Each resume locks both side drawers, turns off app-bar scrolling and wires a close
 * button that, like the back key, finishes the activity.
 */
package com.welsavel.truereligion.products.details.info;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.View;

import com.welsavel.truereligion.AppToolBarService;
import com.welsavel.truereligion.MainActivity;
import com.welsavel.truereligion.Navigator;
import com.welsavel.truereligion.products.details.ProductDetailAPI;

/**
 * Activity for displaying product information.
 */
public class ProductInfoActivity extends MainActivity implements ProductDetailAPI {

    private static final String ERR_NO_PRODUCT = "No product info found in intent extras.";
    private static final String TITLE = "Description";

    public static final String TAG = ProductInfoActivity.class.getCanonicalName();

    @Override
    protected void addInitialFragment() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Pass the intent extras on to the product info fragment.
        Bundle extras = getIntent().getExtras();
        // Without extras there is nothing to describe, so the activity logs and closes instead of
        // opening an empty fragment.
        if (extras == null) {
            Log.e(TAG, ERR_NO_PRODUCT);
            finish();
        } else {
            Navigator.navigate().toProductDetailInfoFragment(extras);
            AppToolBarService.setTitle(TITLE);
        }
    }

    @Override
    public void onBackPressed() {
        // Back finishes this activity, so the close button wired in configureNavigator and the
        // system back key behave the same way.
        finish();
    }

    @Override
    protected void configureSession() {
        // Override to do nothing.
    }

    @Override
    protected void startAppRater() {
        // Override to do nothing.
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, not only in onCreate, so the drawer locks and close button are
        // reapplied each time the screen returns to the foreground.
        configureNavigator();
    }

    protected void configureNavigator() {
        // Place restrictions on UI interactions that don't apply for product info.
        navigator.lockDrawer(true, Gravity.LEFT);
        navigator.lockDrawer(true, Gravity.RIGHT);
        navigator.enableAppBarScroll(false);
        Navigator.navigate().enableCloseButton(onUpClicked);
    }

    protected final View.OnClickListener onUpClicked = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            onBackPressed();
        }
    };

    public static class ProductInfoFragment extends Fragment implements ProductDetailAPI {

        public static ProductInfoFragment newInstance(Bundle extras) {
            ProductInfoFragment fragment = new ProductInfoFragment();
            // The activity's extras become the fragment's arguments, which onCreate reads for the
            // description HTML.
            fragment.setArguments(extras);
            return fragment;
        }

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            setHasOptionsMenu(false);
            AppToolBarService.setTitle(TITLE);

            // Navigate a WebView instance to the product description.
            Bundle bundle = getArguments();
            // A missing key yields an empty string, so the WebView is still opened, with no
            // content.
            String productInfoHTML = bundle.getString("PARAM_PRODUCT_INFO", "");
            Navigator.navigate().toWebView(productInfoHTML);
        }
    }
}
