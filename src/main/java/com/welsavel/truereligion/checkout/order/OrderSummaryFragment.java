/*
 * Shows the order summary before the order is submitted. onCreateView builds an OrderView and asks
 * it to load the cart, then sets the toolbar title from the ORDER section and records a metrics
 * event. While the fragment is resumed, the toolbar shows a back arrow and app bar scrolling is
 * off; pausing hides the arrow again.
 */
package com.welsavel.truereligion.checkout.order;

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

public class OrderSummaryFragment extends Fragment implements OrderAPI {

    protected WeakReference<OrderView> viewRef;

    /**
     * Takes no arguments, because the view loads the cart itself; OrderCompletedFragment instead
     * receives its cart through the bundle.
     */
    public static OrderSummaryFragment newInstance() {
        OrderSummaryFragment fragment = new OrderSummaryFragment();
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle state) {
        super.onCreate(state);
        setHasOptionsMenu(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        OrderView view = new OrderView(this.getContext());
        view.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.primaryBackgroundColor));
        // The cart is loaded from inside the view; the fragment passes it nothing.
        view.doLoadCart();
        viewRef = new WeakReference<>(view);

        AppToolBarService.setTitle(Section.ORDER.getDisplayName(getContext()));

        Metrics.trackMetricsByAccount(
                "Checkout",
                "Order Summary"
        );

        return viewRef.get();
    }

    @Override
    public void onResume() {
        super.onResume();
        Navigator.navigate().showBackArrow(true);
        Navigator.navigate().enableAppBarScroll(false);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Undoes the back arrow shown in onResume.
        Navigator.navigate().showBackArrow(false);
    }
}
