/*
 * Shows one store's name, subtitle, address, optional phone number and distance in a panel, with
 * buttons to dial the store or get directions. newInstance puts the Store into the arguments
 * bundle as a Parcelable. onCreateView reads it back into the store field before building the
 * view. The click handlers read that field, so they work only once the view exists. A helper
 * copies an hours string from a map into a TextView when that string is present.
 */
package com.welsavel.truereligion.stores;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.maps.SupportMapFragment;
import com.welsavel.sdk.stores.request.Store;
import com.welsavel.sdk.stores.request.StoreHours;
import com.welsavel.sdk.utility.SdkUtils;
import com.welsavel.truereligion.R;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

/**
 * Fragment that shows in the bottom of the google map to give brief details about a given store
 */
public class StoreDetailFragment extends Fragment {

    /**
     * Bundle key that newInstance writes and onCreateView reads for the parcelled store.
     */
    private static final String STORE_KEY = "Store";

    private Store store;

    @SuppressWarnings("unused")
    private SupportMapFragment mapFragment;

    /**
     * Reads the store field at click time; onCreateView has already filled that field by the time
     * this listener is attached to a view.
     */
    private final View.OnClickListener callCB = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            SdkUtils.dialPhoneNumber(getActivity(), store.getPhone());
        }
    };

    private final View.OnClickListener directionsCB = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // No starting address is passed, and the destination is built as "street, city, state
            // zip": street "A", city "B", state "C", zip "D" give "A, B, C D".
            SdkUtils.showDirectionsFromStartingAddress(
                    getActivity(),
                    null, String.format("%s, %s, %s %s", store.getStreet(), store.getCity(), store.getState(), store
                            .getZip()));
        }
    };

    public static StoreDetailFragment newInstance(Store store) {
        // A null store is replaced by a placeholder built from "Error" strings, zero values and
        // empty collections, so the panel still has a Store to display.
        if (store == null) {
            store = new Store(0, "Error", "Error", "Error", "Error", "Er", "Error", "Error", 0D, 0D, "Error", "Error",
                    "Error", "Error", 0D, new TreeMap<String, Object>(), new ArrayList<StoreHours>(),
                    new ArrayList<StoreHours>());
        }
        StoreDetailFragment fragment = new StoreDetailFragment();
        Bundle b = new Bundle();
        b.putParcelable(STORE_KEY, store);
        // Arguments set here are kept by the fragment across recreation, so the store is still
        // available when the view is rebuilt.
        fragment.setArguments(b);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Bundle arg = getArguments();
        // A fragment created without newInstance has no arguments, and this rejects it outright.
        if (arg == null) {
            throw new IllegalStateException();
        }

        // Fetch the store
        store = arg.getParcelable(STORE_KEY);

        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.store_detail_fragment, container, false);

        TextView storeInfo = (TextView) v.findViewById(R.id.storeInfo);
        // Name and subtitle share one TextView on two lines; String.format prints a null part as
        // "null".
        storeInfo.setText(String.format("%s\n%s", store.getName(), store.getSubtitle()));

        TextView storeAddress = (TextView) v.findViewById(R.id.storeAddress);
        storeAddress.setText(String.format("%s\n%s, %s %s", store.getStreet(), store.getCity(), store.getState(), store
                .getZip()));

        // Set store phone
        String phone = store.getPhone();
        // The phone row is made visible, and the dial button wired, only when a number exists; a
        // null or empty number leaves both as the layout defines them.
        if (!TextUtils.isEmpty(phone)) {
            RelativeLayout phoneLayout = (RelativeLayout) v.findViewById(R.id.phoneLayout);
            phoneLayout.setVisibility(View.VISIBLE);
            TextView storePhoneView = (TextView) v.findViewById(R.id.storePhone);
            storePhoneView.setText(phone);
            ImageView phoneImg = (ImageView) v.findViewById(R.id.phoneImg);
            phoneImg.setOnClickListener(callCB);
        }

        TextView storeDistance = (TextView) v.findViewById(R.id.storeDistance);
        // The distance is joined directly to the detail_page_miles string, with no rounding or
        // separator added here.
        storeDistance.setText(store.getDistance() + getResources().getString(R.string.detail_page_miles));

        ImageView directionsBtn = (ImageView) v.findViewById(R.id.directionsButton);
        directionsBtn.setOnClickListener(directionsCB);

        // Prevents the click from hitting the map and doing
        // Google's version of it
        //noinspection ClickableViewAccessibility
        v.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Returning true marks every touch on the panel as handled.
                return true;
            }
        });

        return v;
    }

    /**
     * Sets the Store Hours of Operation from the given map entry, if it is not empty.
     */
    private static void setStoreHours(Map<String, Object> storeLocationHours, View v, int viewId, String storeLocKey) {
        // The cast expects the map value under storeLocKey to be a String; a missing key gives
        // null, which counts as empty and leaves the TextView's existing text.
        String storeHours = (String) storeLocationHours.get(storeLocKey);
        if (!TextUtils.isEmpty(storeHours)) {
            TextView hours = (TextView) v.findViewById(viewId);
            hours.setText(storeHours);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

}
