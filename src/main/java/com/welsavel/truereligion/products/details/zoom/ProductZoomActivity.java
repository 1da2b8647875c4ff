/*
 * Shows one product's images in a swipeable pager, with a tab strip of icons pinned to the bottom
 * of the screen. onCreate reads a ChildProduct from the extras under "PARAM_PRODUCT", which is the
 * same key as SearchProductsAPI.PARAM_PRODUCT. It then builds the pager from that product's image
 * URLs and binds the tab strip to the pager. onResume sets up the toolbar and drawers, and both
 * back and the close button finish the activity. The base-class hooks for the initial fragment,
 * the app rater and the session are left empty, and no options menu is shown.
 */
package com.welsavel.truereligion.products.details.zoom;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.widget.FrameLayout;

import com.welsavel.truereligion.AppToolBarService;
import com.welsavel.truereligion.MainActivity;
import com.welsavel.truereligion.R;
import com.welsavel.truereligion.products.details.ProductDetailAPI;
import com.welsavel.truereligion.products.details.models.ChildProduct;
import com.welsavel.truereligion.utils.Utility;
import com.welsavel.truereligion.widgets.slidingtab.SlidingTabAPI;
import com.welsavel.truereligion.widgets.slidingtab.SlidingTabLayout;

public class ProductZoomActivity extends MainActivity implements ProductDetailAPI, SlidingTabAPI
{
    public static final String TAG = ProductZoomActivity.class.getCanonicalName();

    private static final String ERR_NO_PRODUCT = "No product found in intent extras.";

    private ChildProduct childProduct;
    private ViewPager viewPager;

    /**
     * Passed to the navigator as the close button handler; it routes through onBackPressed, so the
     * close button and back end the same way.
     */
    protected final View.OnClickListener onUpClicked = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            onBackPressed();
        }
    };

    /**
     * Left empty so the base activity adds no fragment; this screen's content is the pager and tab
     * strip.
     */
    @Override
    protected void addInitialFragment()
    {

    }

    @Override
    protected void startAppRater()
    {

    }

    @Override
    protected void onCreate(Bundle state)
    {
        super.onCreate(state);

        // Without extras the activity logs, finishes and builds no pager, so childProduct stays
        // null.
        Bundle bundle = getIntent().getExtras();
        if (bundle == null)
        {
            Log.e(TAG, ERR_NO_PRODUCT);
            finish();
        }
        else
        {
            // The value must be a ChildProduct parcelable; its image list drives every page of the
            // pager.
            childProduct = bundle.getParcelable("PARAM_PRODUCT");

            configureViewPager();
            configureTabIndicator();
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // Runs in onResume rather than onCreate, so these settings are applied again each time the
        // activity returns to the foreground.
        configureNavigator();
    }

    @Override
    protected void configureSession()
    {
        // Intentionally blank.
    }

    /**
     * Finishes directly and never calls super, so back always closes this screen, whatever the
     * base class does on back.
     */
    @Override
    public void onBackPressed()
    {
        finish();
    }


    /**
     * Base navigator override stuff
     */
    protected void configureNavigator()
    {

        navigator.lockDrawer(true, Gravity.LEFT);
        navigator.lockDrawer(true, Gravity.RIGHT);
        navigator.enableAppBarScroll(false);
        navigator.enableCloseButton(onUpClicked);
        AppToolBarService.setTitle(getString(R.string.product_zoom));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Returning false means Android shows no options menu for this screen.
        return false;
    }

    /**
     * ViewPager
     **/
    protected void configureViewPager()
    {
        viewPager = (ViewPager) findViewById(R.id.TabViewPager);
        // Keeps up to 10 pages on each side of the current one alive. A product with 21 or fewer
        // images therefore never has a page destroyed and reloaded while swiping.
        viewPager.setOffscreenPageLimit(10);

        final ProductZoomViewPagerAdapter pagerAdapter =
                new ProductZoomViewPagerAdapter(this, childProduct.getImages());
        viewPager.setAdapter(pagerAdapter);
        // Always opens on the first image.
        viewPager.setCurrentItem(0);
    }

    protected void configureTabIndicator()
    {
        final SlidingTabLayout slidingTabLayout = new SlidingTabLayout(this);
        slidingTabLayout.setCustomTabView(R.layout.app_sliding_tab_view_item, R.id.tab_text_active,
                R.id.tab_icon_active);
        slidingTabLayout.setIndicatorPosition(1);
        slidingTabLayout.enableSelectedUnderline(false);
        slidingTabLayout.setCustomTabColorizer(new SlidingTabLayout.TabColorizer()
        {
            public int getIndicatorColor(int position)
            {
                // Resolves colorPrimary from the current theme on every call, so the active
                // indicator follows the theme and is the same for every position.
                final TypedValue typedValue = new TypedValue();
                getTheme().resolveAttribute(R.attr.colorPrimary, typedValue, true);

                return typedValue.data;
            }

            public int getInactiveColor(int position)
            {
                // Inactive tabs use one fixed colour resource; the position is ignored.
                return ContextCompat.getColor(ProductZoomActivity.this, R.color.appbarInactive);
            }
        });
        // Sizes the strip to its content and anchors it at the bottom centre of the Content frame.
        final FrameLayout.LayoutParams params =
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        slidingTabLayout.setLayoutParams(params);

        // Converts 10 dp to pixels for this screen, then rounds the result because setPadding
        // takes whole pixels.
        float bottomLeftCornerPadding = Utility.convertDpToPixel(10, this);
        slidingTabLayout.setPadding(0, 0, 0, Math.round(bottomLeftCornerPadding));

        final FrameLayout frame = (FrameLayout) findViewById(R.id.Content);
        frame.addView(slidingTabLayout);
        // viewPager is set in configureViewPager, so that method must run before this one.
        slidingTabLayout.setViewPager(viewPager);
    }

}
