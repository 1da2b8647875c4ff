/*
 * Builds a store details page inside MainActivity's content frame. onCreate reads the Store
 * parcel, inflates the details layout into R.id.Content, then fills the snapshot image and the
 * text rows. onResume reapplies the navigator setup each time the screen comes back. The click
 * listeners read the store field, which onCreate sets before any view that holds them exists.
 * Empty overrides turn off the session setup, the app rater and MainActivity's initial fragment
 * for this screen.
 */
package com.welsavel.truereligion.stores;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welsavel.sdk.stores.request.Store;
import com.welsavel.sdk.stores.request.StoreHours;
import com.welsavel.sdk.utility.SdkUtils;
import com.welsavel.truereligion.AppToolBarService;
import com.welsavel.truereligion.MainActivity;
import com.welsavel.truereligion.R;
import com.welsavel.truereligion.utils.metrics.Metrics;

import java.util.List;

/**
 * Scrolling details page of one store: the map snapshot taken by the stores list, then the store's
 * name, address, distance, phone and opening hours. It expects the store under the "STORE" extra
 * and closes itself when there is none; the "map-snapshot-url" extra (a file path) is optional.
 */
public class StoresScrollableDetailsActivity extends MainActivity {

    /**
     * Log tag; the canonical name includes the package.
     */
    public static final String TAG = StoresScrollableDetailsActivity.class.getCanonicalName();

    private static final String EXTRA_STORE = "STORE";
    private static final String EXTRA_MAP_SNAPSHOT = "map-snapshot-url";
    private static final String ERR_NO_STORE = "No store found in intent extras.";

    /**
     * Set once in onCreate. The view setup assumes it is non-null, since onCreate finishes before
     * building any view when it is missing.
     */
    private Store store;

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
     * Dials the store's phone; it is attached only when the number is not empty.
     */
    private final View.OnClickListener callCB = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            SdkUtils.dialPhoneNumber(StoresScrollableDetailsActivity.this, store.getPhone());
            Metrics.trackSection("Stores", "Details", "Call");
        }
    };

    /**
     * Opens directions to the store's address, formatted as street, city, state and zip, with a
     * null starting address.
     */
    private final View.OnClickListener directionsCB = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            SdkUtils.showDirectionsFromStartingAddress(StoresScrollableDetailsActivity.this,
                    null, String.format("%s, %s, %s %s", store.getStreet(), store.getCity(), store.getState(), store.getZip()));
            Metrics.trackSection("Stores", "Details", "Directions");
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
        // This class sets no layout of its own, so the content frame looked up below must already
        // exist once super.onCreate returns.
        super.onCreate(savedInstanceState);

        // When the extra is missing, the screen logs and finishes without building any view; the
        // return keeps the rest of onCreate from reaching the null store.
        store = getIntent().getParcelableExtra(EXTRA_STORE);
        if (store == null) {
            Log.e(TAG, ERR_NO_STORE);
            finish();
            return;
        }

        // The details scroll inside the content frame, below the toolbar.
        ViewGroup content = (ViewGroup) findViewById(R.id.Content);
        // Inflating with attachToRoot false and then calling addView gives the layout the frame's
        // layout params while adding it exactly once.
        View view = getLayoutInflater().inflate(R.layout.stores_scrollable_details, content, false);
        content.addView(view);

        configureMapSnapshot(view, getIntent().getStringExtra(EXTRA_MAP_SNAPSHOT));
        configureDetails(view);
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
        // Closes the screen directly rather than calling super.
        finish();
    }

    /**
     * Runs on every resume so the drawer locks, the fixed app bar, the close button and the title
     * are restored after returning to this screen.
     */
    protected void configureNavigator() {
        navigator.lockDrawer(true, Gravity.LEFT);
        navigator.lockDrawer(true, Gravity.RIGHT);
        navigator.enableAppBarScroll(false);
        navigator.enableCloseButton(onUpClicked);
        if (store != null) {
            AppToolBarService.setTitle(store.getName());
        }
    }

    /**
     * The snapshot is hidden when no path was given or the file cannot be read.
     */
    private void configureMapSnapshot(View view, String snapshotPath) {
        ImageView mapSnapshot = (ImageView) view.findViewById(R.id.mapSnapshot);
        // decodeFile gives null for a missing or undecodable file, which leads to the hidden
        // branch.
        Bitmap bitmap = TextUtils.isEmpty(snapshotPath) ? null : BitmapFactory.decodeFile(snapshotPath);
        if (bitmap != null) {
            mapSnapshot.setImageBitmap(bitmap);
            mapSnapshot.setVisibility(View.VISIBLE);
        } else {
            // GONE rather than INVISIBLE, so the details move up into the freed space.
            mapSnapshot.setVisibility(View.GONE);
        }
    }

    private void configureDetails(View view) {
        TextView storeInfo = (TextView) view.findViewById(R.id.storeInfo);
        // With a subtitle the info shows two lines: the name, then the subtitle.
        if (TextUtils.isEmpty(store.getSubtitle())) {
            storeInfo.setText(store.getName());
        } else {
            storeInfo.setText(String.format("%s\n%s", store.getName(), store.getSubtitle()));
        }

        TextView storeAddress = (TextView) view.findViewById(R.id.storeAddress);
        // Two lines: the street, then "city, state zip".
        storeAddress.setText(String.format("%s\n%s, %s %s", store.getStreet(), store.getCity(), store.getState(), store.getZip()));

        TextView storeDistance = (TextView) view.findViewById(R.id.storeDistance);
        // The distance is checked only for null, so a zero distance is still shown.
        if (store.getDistance() != null) {
            storeDistance.setText(getString(R.string.stores_details_distance, store.getDistance()));
            storeDistance.setVisibility(View.VISIBLE);
        } else {
            storeDistance.setVisibility(View.GONE);
        }

        TextView storePhone = (TextView) view.findViewById(R.id.storePhone);
        if (!TextUtils.isEmpty(store.getPhone())) {
            storePhone.setText(store.getPhone());
            // The call listener is set only when a number is shown, so a tap never dials an empty
            // number.
            storePhone.setOnClickListener(callCB);
            storePhone.setVisibility(View.VISIBLE);
        } else {
            storePhone.setVisibility(View.GONE);
        }

        TextView storeHours = (TextView) view.findViewById(R.id.storeHours);
        // formatHours gives null when there are no hours, and TextUtils.isEmpty treats null as
        // empty, so the row is hidden.
        String hours = formatHours(store.getStoreHoursList());
        if (!TextUtils.isEmpty(hours)) {
            storeHours.setText(hours);
            storeHours.setVisibility(View.VISIBLE);
        } else {
            storeHours.setVisibility(View.GONE);
        }

        // Directions are always offered, whatever the address fields hold.
        view.findViewById(R.id.directionsButton).setOnClickListener(directionsCB);
    }

    /**
     * One line per day, e.g. "Monday: 10:00 AM - 09:00 PM", or "Sunday: Closed" when either time is
     * the CLOSED marker. Gives null when there are no hours.
     */
    private String formatHours(List<StoreHours> hoursList) {
        if (hoursList == null || hoursList.isEmpty()) {
            return null;
        }
        StringBuilder builder = new StringBuilder();
        for (StoreHours hours : hoursList) {
            // A newline goes before every entry except the first, so the text has no trailing
            // break.
            if (builder.length() > 0) {
                builder.append('\n');
            }
            // The 24-hour times are tested for the marker, while the regular-format times are the
            // ones shown.
            if (StoreHours.CLOSED.equals(hours.getOpenTime24()) || StoreHours.CLOSED.equals(hours.getCloseTime24())) {
                builder.append(getString(R.string.stores_details_hours_closed, hours.getDay()));
            } else {
                builder.append(getString(R.string.stores_details_hours, hours.getDay(), hours.getOpenTimeReg(), hours.getCloseTimeReg()));
            }
        }
        return builder.toString();
    }
}
