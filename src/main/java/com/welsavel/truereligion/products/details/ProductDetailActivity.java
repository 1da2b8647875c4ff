/*
 * Hosts the product detail screen as a MainActivity whose usual start-up steps are disabled.
 * onCreate reads the product from the intent and adds a ProductDetailFragment on first creation,
 * or finishes when there is none. Each onResume locks both drawers, fixes the app bar and installs
 * a close button that, like back, finishes the activity.
 */
package com.welsavel.truereligion.products.details;

import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;

import com.welsavel.sdk.catalog.request.product.Product;
import com.welsavel.truereligion.MainActivity;

/**
 * Product detail screen. It expects the product under the "PARAM_PRODUCT" extra, shows it in a
 * ProductDetailFragment and closes itself when there is none.
 */
public class ProductDetailActivity extends MainActivity implements ProductDetailAPI {

    /**
     * The full canonical class name serves as the log tag.
     */
    public static final String TAG = ProductDetailActivity.class.getCanonicalName();

    private static final String ERR_NO_PRODUCT = "No product found in intent extras.";

    /**
     * Both the toolbar close button and the back key finish the activity.
     */
    protected final View.OnClickListener onUpClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onBackPressed();
        }
    };

    /**
     * Left empty so this screen gets no initial fragment from MainActivity.
     */
    @Override
    protected void addInitialFragment() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();
        // Missing extras and a missing key both give a null product.
        Product product = extras != null ? (Product) extras.getParcelable(PARAM_PRODUCT) : null;
        if (product == null) {
            Log.e(TAG, ERR_NO_PRODUCT);
            // finish() only schedules the close; onCreate still returns normally.
            finish();
        } else if (savedInstanceState == null) {
            // A recreated activity gets its fragment back from the fragment manager.
            navigator.toFragment(ProductDetailFragment.newInstance(product));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        configureNavigator();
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
    public void onBackPressed() {
        // Finishes directly instead of calling the superclass, so nothing on the back stack is
        // popped first.
        finish();
    }

    /**
     * Runs on every resume so the drawer locks, the fixed app bar and the close button are
     * restored after returning to this screen.
     */
    protected void configureNavigator() {
        navigator.lockDrawer(true, Gravity.LEFT);
        navigator.lockDrawer(true, Gravity.RIGHT);
        navigator.enableAppBarScroll(false);
        navigator.enableCloseButton(onUpClicked);
    }
}
