/*
 * Shows the payment form: the view is inflated from its layout, given a background and told to
 * fetch its default data before being returned. Each resume sets the toolbar title, the back
 * arrow, app bar scrolling and a checkout metric, and pause hides the back arrow again.
 */
package com.welsavel.truereligion.checkout.payment;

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

public class PaymentFragment extends Fragment implements PaymentAPI{

    /**
     * Weak reference, so the fragment alone does not keep the inflated view alive.
     */
    protected WeakReference<PaymentView> viewRef;

    public PaymentFragment(){}

    public static PaymentFragment newInstance() {
        PaymentFragment fragment = new PaymentFragment();
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(false);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root of payment_fragment must be a PaymentView, otherwise this cast throws
        // ClassCastException.
        PaymentView view = (PaymentView) inflater.inflate(R.layout.payment_fragment, container, false);
        view.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.primaryBackgroundColor));
        view.doFetchDefaultData();
        viewRef = new WeakReference<>(view);
        // The local variable still holds the view strongly, so get() cannot return null here.
        return viewRef.get();
    }

    @Override
    public void onResume() {
        super.onResume();
        AppToolBarService.setTitle(Section.PAYMENT.getDisplayName(getContext()));
        Navigator.navigate().showBackArrow(true);
        Navigator.navigate().enableAppBarScroll(false);
        Metrics.trackMetricsByAccount("Checkout", "Payment");
    }

    @Override
    public void onPause() {
        super.onPause();
        // Undoes the showBackArrow(true) from onResume so the arrow does not stay visible on the
        // next screen.
        Navigator.navigate().showBackArrow(false);
    }
}
