/*
 * Shows the moments feed and the dialog for adding a moment. When its view is created, it asks
 * MomentsManager for the first page of moments and, on success, attaches a MomentsAdapter to the
 * list found through the host activity. The add menu item opens an AddMomentsView inside a dialog.
 * That view starts the camera and the product search through this fragment, so their results come
 * back to onActivityResult, which hands the picture or the chosen products to the same view.
 * showAddMomentsView must therefore run before those results arrive, since it sets the view they
 * are delivered to.
 */
package com.welsavel.truereligion.moments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.welsavel.sdk.catalog.request.product.Product;
import com.welsavel.sdk.moments.MomentsManager;
import com.welsavel.sdk.moments.request.MomentsResponse;
import com.welsavel.truereligion.MainActivity;
import com.welsavel.truereligion.Navigator;
import com.welsavel.truereligion.R;
import com.welsavel.truereligion.moments.add.AddMomentsView;
import com.welsavel.truereligion.products.search.SearchProductsAPI;
import com.welsavel.truereligion.utils.network.RequestCallbackFacade;

import java.util.ArrayList;

public class MomentsFragment extends Fragment implements SearchProductsAPI {
    private static final String TAG = MomentsFragment.class.getCanonicalName();
    /**
     * These go into fetchMoments as its first two arguments, with the starting page, so the feed
     * makes a single request with 100 and 1 and asks for no further pages.
     */
    private static final int FETCH_PARAM_AMOUNT = 100;
    private static final int FETCH_PARAM_STARTING_PAGE = 1;
    /**
     * Used for the error log: a code of 404 with the message Not Found gives Error (404): Not
     * Found.
     */
    private static final String ERR_FORMAT_FETCH = "Error (%d): %s";
    private AddMomentsView addMomentView;

    public MomentsFragment() {
    }

    public static MomentsFragment newInstance() {
        MomentsFragment fragment = new MomentsFragment();
        return fragment;
    }

    @Override public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.moments_fragment, container, false);

        // The fetch starts before the view is attached; the callback later finds the list through
        // the activity, not through this view.
        fetchMoments();

        return view;
    }

    @Override public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.moments_menu, menu);
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {

        // Handle item selection
        switch (item.getItemId()) {
            case R.id.add:
                showAddMomentsView();
                break;
        }

        // The add item is handled here, but the call still falls through to the superclass, and
        // its result is returned.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results with no data intent are ignored.
        if (data != null) {
            Bundle extras = data.getExtras();

            if (AddMomentsView.REQUEST_IMAGE_CAPTURE == requestCode) {
                Activity activity = getActivity();

                if (resultCode == activity.RESULT_OK) {
                    // The image capture app returns its picture as a Bitmap under the data extra.
                    Bitmap imageBitmap = (Bitmap) extras.get("data");
                    addMomentView.setMomentImage(imageBitmap);
                }
            }

            if (AddMomentsView.ACTION_PRODUCT_SEARCH_REQUEST == requestCode) {
                Activity activity = getActivity();

                if (resultCode == activity.RESULT_OK) {
                    Object object = extras.get("PARAM_PRODUCTS");
                    
                    // The search screen may return several products as a list or a single product;
                    // either is added to the view's tags, and anything else is skipped.
                    if(object instanceof ArrayList) {
                        addMomentView.onProductSearchComplete((ArrayList<Product>) object);
                    } else if(object instanceof Product) {
                        addMomentView.onProductSearchComplete((Product) object);
                    }
                }
            }
        }
    }

    private void fetchMoments() {
        MomentsManager.getInstance().fetchMoments(FETCH_PARAM_AMOUNT, FETCH_PARAM_STARTING_PAGE, new RequestCallbackFacade<MomentsResponse>() {
            @Override public void onComplete(MomentsResponse response) {
                Activity activity = getActivity();
                // The response can arrive after the fragment has left its activity, or when the
                // list is not in the layout; in both cases the result is dropped.
                if (activity == null) {
                    return;
                }
                ListView listView = (ListView) activity.findViewById(R.id.momentsList);
                if (listView == null) {
                    return;
                }
                // A new adapter wraps the response's moments on each successful fetch.
                MomentsAdapter adapter = new MomentsAdapter(activity, response.getMoments());
                listView.setAdapter(adapter);
            }

            @Override public void onError(int responseCode, String responseMessage, Exception e) {
                // TODO show error view
                Log.e(TAG, String.format(ERR_FORMAT_FETCH, responseCode, responseMessage));
            }
        });
    }

    private void showAddMomentsView() {
        // A new view replaces any earlier one, so results go to the view of the most recently
        // opened dialog.
        addMomentView = new AddMomentsView(getActivity());
        // Linking the fragment makes the view start the camera and the search through it, so their
        // results reach this fragment's onActivityResult.
        addMomentView.setFragment(this);

        View.OnClickListener negativeListener = new View.OnClickListener() {
            @Override public void onClick(View v) {
                // TODO cancel
            }
        };
        View.OnClickListener positiveListener = new View.OnClickListener() {
            @Override public void onClick(View v) {
                addMomentView.send();
            }
        };
        // The dialog's window action opens the add-moment screen through the navigator.
        View.OnClickListener windownActionListener = new View.OnClickListener() {
            @Override public void onClick(View v) {
                Navigator.navigate().toAddMoment();
            }
        };

        MainActivity.showDialog(getActivity(), getString(R.string.moments_add_title), addMomentView, positiveListener, negativeListener, windownActionListener);
    }

}
