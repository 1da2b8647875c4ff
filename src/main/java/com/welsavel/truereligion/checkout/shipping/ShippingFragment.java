/*
 * Shows a ShippingView as the fragment's whole content during checkout. onCreateView creates the
 * view, starts its shipping-method fetch and keeps it only through a weak reference. onStart pads
 * the view, and onResume sets the toolbar title, shows the back arrow, turns off app bar scrolling
 * and logs a metrics event. onPause hides the back arrow again.
 */
package com.welsavel.truereligion.checkout.shipping;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welsavel.truereligion.AppToolBarService;
import com.welsavel.truereligion.Navigator;
import com.welsavel.truereligion.R;
import com.welsavel.truereligion.Section;
import com.welsavel.truereligion.utils.metrics.Metrics;

import java.lang.ref.WeakReference;

public class ShippingFragment extends Fragment implements ShippingAPI {

    protected WeakReference<ShippingView> shippingViewRef;

    public static ShippingFragment newInstance() {
        ShippingFragment fragment = new ShippingFragment();
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment adds no items to the options menu.
        setHasOptionsMenu(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ShippingView shippingView = new ShippingView(getContext());
        shippingView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.primaryBackgroundColor));
        shippingView.doFetchShippingMethods();
        shippingViewRef = new WeakReference<>(shippingView);
        return shippingView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The weak reference may already be cleared, and the null check stops onStart from
        // failing; padding is applied only when the parent gave the view margin-capable layout
        // params.
        ShippingView shippingView = shippingViewRef.get();
        if (shippingView != null && shippingView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            // getDimension returns pixels as a float, and the cast truncates, so 16.5 becomes 16
            // before it is used on all four sides.
            int margin = (int) getContext().getResources().getDimension(R.dimen.margin);
            shippingView.setPadding(margin, margin, margin, margin);
            shippingView.requestLayout();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        AppToolBarService.setTitle(Section.EDITSHIPPING.getDisplayName(getContext()));
        Navigator.navigate().showBackArrow(true);
        Navigator.navigate().enableAppBarScroll(false);
        Metrics.trackMetricsByAccount("Checkout", "Shipping");
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only the back arrow is reset here; the app bar scroll setting from onResume stays as it
        // is.
        Navigator.navigate().showBackArrow(false);
    }

}
