/*
 * Hosts the add-moment form as a full screen rather than in a dialog. onCreateView inflates
 * moments_add_fragment and, when the root of that layout is an AddMomentsView, links the view to
 * this fragment. The camera and the product search that the view starts then deliver their results
 * here. onActivityResult passes a captured picture, or the products picked in search, back to that
 * view, matching the request codes the view defines.
 */
package com.welsavel.truereligion.moments.add;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welsavel.sdk.catalog.request.product.Product;
import com.welsavel.truereligion.R;
import com.welsavel.truereligion.products.search.SearchProductsAPI;

import java.util.ArrayList;

public class AddMomentsFragment extends Fragment implements SearchProductsAPI {
    private static final String TAG = AddMomentsFragment.class.getCanonicalName();
    private AddMomentsView addMomentView;

    public AddMomentsFragment() {
    }

    public static AddMomentsFragment newInstance() {
        AddMomentsFragment fragment = new AddMomentsFragment();
        return fragment;
    }

    @Override public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No options menu is shown on this screen.
        setHasOptionsMenu(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.moments_add_fragment, container, false);

        // The view is linked only when the layout's root is an AddMomentsView; otherwise the field
        // is left unset.
        if(view instanceof AddMomentsView) {
            addMomentView = (AddMomentsView) view;
            addMomentView.setFragment(this);
        }

        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results without a data intent are skipped, so both branches below read the extras only
        // after this check.
        if (data != null) {
            Bundle extras = data.getExtras();

            if (AddMomentsView.REQUEST_IMAGE_CAPTURE == requestCode) {
                Activity activity = getActivity();

                if (resultCode == activity.RESULT_OK) {
                    // The image capture app returns its picture as a Bitmap in the data extra, and
                    // it is shown as the moment image.
                    Bitmap imageBitmap = (Bitmap) extras.get("data");
                    addMomentView.setMomentImage(imageBitmap);
                }
            }

            if (AddMomentsView.ACTION_PRODUCT_SEARCH_REQUEST == requestCode) {
                Activity activity = getActivity();

                if (resultCode == activity.RESULT_OK) {
                    // The search result may come back either as a list of products or as a single
                    // product, as in MomentsFragment.
                    Object object = extras.get("PARAM_PRODUCTS");

                    if(object instanceof ArrayList) {
                        addMomentView.onProductSearchComplete((ArrayList<Product>) object);
                    } else if(object instanceof Product) {
                        addMomentView.onProductSearchComplete((Product) object);
                    }
                }
            }
        }
    }
}
