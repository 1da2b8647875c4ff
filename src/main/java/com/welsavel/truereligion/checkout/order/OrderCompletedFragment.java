/*
 * Shows the confirmation screen once an order has been placed. newInstance stores the submitted
 * cart as a serializable argument. onCreateView reads the cart back, builds an OrderView that
 * shows the order summary, sets the toolbar title and records a metrics event. While the fragment
 * is resumed, the toolbar close button calls the navigator's finish and app bar scrolling is off;
 * pausing hides the close button again.
 */
package com.welsavel.truereligion.checkout.order;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welsavel.truereligion.AppToolBarService;
import com.welsavel.truereligion.Navigator;
import com.welsavel.truereligion.R;
import com.welsavel.truereligion.checkout.cart.AdjustedCart;
import com.welsavel.truereligion.utils.metrics.Metrics;

import java.lang.ref.WeakReference;

public class OrderCompletedFragment extends Fragment implements OrderAPI {

    private static final String TAG = OrderCompletedFragment.class.getCanonicalName();

    protected WeakReference<OrderView> viewRef;

    /**
     * The cart must be serializable because it is carried in the arguments bundle, which the
     * fragment keeps when it is recreated.
     */
    public static OrderCompletedFragment newInstance(AdjustedCart cart) {
        OrderCompletedFragment fragment = new OrderCompletedFragment();
        Bundle args = new Bundle();
        args.putSerializable(PARAM_CART, cart);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(false);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A missing bundle or a missing cart key sends the user back and logs an error.
        if(getArguments() == null) {
            Navigator.navigate().back();
            Log.e(TAG, String.format("No SortRules found under bundle parameter %s.", PARAM_CART));
        }
        else if(!getArguments().containsKey(PARAM_CART)) {
            Navigator.navigate().back();
            Log.e(TAG, String.format("Bundle parameter %s did not contain an instance of %s.", PARAM_CART, OrderCompletedFragment.class.getCanonicalName()));
        }

        // The cast relies on newInstance having stored an AdjustedCart under PARAM_CART.
        AdjustedCart cart = (AdjustedCart) getArguments().getSerializable(PARAM_CART);
        OrderView view = new OrderView(getContext());
        view.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.primaryBackgroundColor));
        view.setCart(cart);
        view.showOrderSummary();
        // Only a weak reference is kept, so the fragment field alone does not keep the view alive.
        viewRef = new WeakReference<>(view);

        AppToolBarService.setTitle(getResources().getString(R.string.order_confirmation));

        Metrics.trackMetricsByAccount(
                "Checkout",
                "Order Confirmation"
        );

        return viewRef.get();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The listener is rebound on each resume, so the close button calls the navigator's finish
        // instead of doing whatever an earlier screen set.
        Navigator.navigate().enableCloseButton(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Navigator.navigate().finish();
            }
        });
        Navigator.navigate().enableAppBarScroll(false);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Undoes the close button enabled in onResume; OrderSummaryFragment does the same with its
        // back arrow.
        Navigator.navigate().showCloseButton(false);
    }
}
