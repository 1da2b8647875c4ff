/*
 * Shows stores near a location both as map markers and as a list, plus a detail panel for a tapped
 * marker. A search starts from onCreateView with the configured coordinates, from a place name
 * typed in the search bar, or from the device's position on the map. Each one goes through
 * getStoresList, and its result reaches storeCB, which hands the stores to populateStores to sort
 * them and fill the adapter and the map. Marker ids are tied to stores in markerMap so
 * onMarkerClick can fill the detail panel and set currentStore, which the call, directions and
 * details handlers then read. Opening the full details page first takes a map snapshot, writes it
 * to external storage and passes its path to the next activity; the map fragment is looked up in
 * onActivityCreated, asked again in onResume and removed in onDestroyView.
 */
package com.welsavel.truereligion.stores;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.welsavel.sdk.config.ConfigManager;
import com.welsavel.sdk.stores.StoresManager;
import com.welsavel.sdk.stores.request.Store;
import com.welsavel.sdk.stores.request.StoreSearchResponse;
import com.welsavel.sdk.utility.SdkUtils;
import com.welsavel.truereligion.AppToolBarService;
import com.welsavel.truereligion.Navigator;
import com.welsavel.truereligion.R;
import com.welsavel.truereligion.utils.dialog.CPADialogFactory;
import com.welsavel.truereligion.utils.location.TRlocationManager;
import com.welsavel.truereligion.utils.metrics.Metrics;
import com.welsavel.truereligion.utils.network.RequestCallbackFacade;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The fragment implements the map callbacks itself, so onMapReady registers this same instance as
 * the marker, info window and my-location listener.
 */
public class StoresListFragment extends Fragment implements
        OnMapReadyCallback,
        GoogleMap.OnMarkerClickListener,
        GoogleMap.OnInfoWindowClickListener,
        GoogleMap.OnMyLocationButtonClickListener {

    private static final String TAG = StoresListFragment.class.getCanonicalName();

    /**
     * Passed unchanged as the radius to every findStores call.
     */
    private static final double SEARCH_RADIUS = 25.0;
    /**
     * Upper bound on stores per findStores call; the list and the markers show whatever the
     * response holds.
     */
    private static final int MAX_SEARCH_RESULTS = 50;
    /**
     * Only the first geocoder match is ever read, so only one is requested.
     */
    private static final int GEOCODER_MAX_RESULTS = 1;

    /**
     * True while the map is shown rather than the list; the search bar handlers reset the menu
     * toggle only when this is true.
     */
    private boolean isMapView = true;
    private ListView listStores;
    private StoresAdapter storesAdapter;
    private LinearLayout searchBarLayout;
    private EditText searchEditText;
    private ImageView searchBarArrow;
    private LinearLayout searchNearBy;
    private SupportMapFragment mapFragment;
    /**
     * Latest non-null store list from a response; null until the first one arrives, and each later
     * response replaces it rather than merging.
     */
    private List<Store> storeList = null;
    private MenuItem searchItem;
    private MenuItem viewListItem;
    private MenuItem viewMapItem;
    private Geocoder geocoder;
    private AlertDialog locationServiceDialog;
    private AlertDialog storesNotFoundDialog;
    private View clearListView;
    private RelativeLayout detailsPageRegular;
    /**
     * Store of the last tapped marker, set in onMarkerClick; the call, directions and details
     * handlers read it, so they depend on a marker click having happened.
     */
    private Store currentStore;
    /**
     * True when the latest search fell back to the configured coordinates; storeCB reads it to
     * decide whether showing the result needs location services on.
     */
    private boolean searchNeedsLocation;
    /**
     * Keyed by the map's marker id so a marker click can find its store; a TreeMap keeps keys in
     * sorted order, and entries are replaced whenever new markers are placed.
     */
    private final Map<String, Store> markerMap = new TreeMap<>();

    /**
     * Handles each findStores response; a null response or a null store list leaves the previous
     * list, markers and dialogs untouched.
     */
    private final RequestCallbackFacade<StoreSearchResponse> storeCB = new RequestCallbackFacade<StoreSearchResponse>() {
        @Override
        public void onComplete(StoreSearchResponse response) {
            Log.d(TAG, " RequestCallback onComplete response size : "
                    + (response != null && response.getStores() != null ? response.getStores().size() : 0));
            if (response != null) {
                List<Store> temp = response.getStores();
                if (temp != null) {
                    storeList = response.getStores();

                    // A search around the device's location fills the markers and the list only
                    // while location services are on; otherwise the user is offered the settings
                    // screen. A search around a place found by name needs no location.
                    if (!searchNeedsLocation || TRlocationManager.isLocationEnabled()){
                        populateStores();
                    } else {
                        // The positive button of this dialog opens the system location settings
                        // screen, as set up in initDialogs.
                        locationServiceDialog.show();
                    }
                }
            }
        }

        @Override
        public void onError(int code, String s, Exception exception) {
            // Errors are only logged; the list, markers and dialogs stay as they were.
            Log.d(TAG, " RequestCallback onError s : " + s, exception);
        }
    };

    private final View.OnClickListener callCB = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Passes the phone number of the store from the last marker click to
            // SdkUtils.dialPhoneNumber.
            SdkUtils.dialPhoneNumber(getActivity(), currentStore.getPhone());
            Metrics.trackSection("Stores", "Details", "Call");

        }
    };

    private final View.OnClickListener directionsCB = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Destination is built as street, city, state and zip, for example "1 Main St,
            // Springfield, NJ 00000"; the null start argument is passed to SdkUtils as it is.
            SdkUtils.showDirectionsFromStartingAddress(
                    getActivity(), null, String.format("%s, %s, %s %s", currentStore.getStreet(), currentStore.getCity(), currentStore.getState(), currentStore.getZip()));
            Metrics.trackSection("Stores", "Details", "Directions");

        }
    };

    /**
     * Snapshot callback used when switching to the list view; the image is only written to the
     * temporary file and nothing else follows.
     */
    private final GoogleMap.SnapshotReadyCallback callbackImgSaver = new GoogleMap.SnapshotReadyCallback() {
        @Override
        public void onSnapshotReady(Bitmap bitmap) {
            // save the map snapshot to a temporary file
            saveMapBtm(bitmap);
        }
    };

    /**
     * Snapshot callback for the details button; the image is saved before the intent is built
     * because the next activity receives the file path, not the bitmap.
     */
    private final GoogleMap.SnapshotReadyCallback callbackDetailsLauncher = new GoogleMap.SnapshotReadyCallback() {
        @Override
        public void onSnapshotReady(Bitmap bitmap) {
            File file = saveMapBtm(bitmap);

            Intent intent = new Intent(getContext(), StoresScrollableDetailsActivity.class);
            intent.putExtra("map-snapshot-url", file.getAbsolutePath());
            // The cast lets putExtra carry the whole store; it throws at runtime if the Store
            // instance does not implement Parcelable.
            intent.putExtra("STORE", (Parcelable) currentStore);
            // The panel is hidden before the activity starts; a later marker click makes it
            // visible again.
            detailsPageRegular.setVisibility(View.INVISIBLE);
            startActivity(intent);
        }
    };

    public static StoresListFragment newInstance() {
        StoresListFragment fragment = new StoresListFragment();
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu and onOptionsItemSelected are not called for this
        // fragment.
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(
            final LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.store_list_fragment, container, false);

        listStores = (ListView) v.findViewById(R.id.listStores);
        storesAdapter = new StoresAdapter(getActivity());

        searchBarLayout = (LinearLayout) v.findViewById(R.id.searchBarLayout);
        searchEditText = (EditText) searchBarLayout.findViewById(R.id.search_text_input);
        searchBarArrow = (ImageView) searchBarLayout.findViewById(R.id.searchBarArrow);
        searchNearBy = (LinearLayout) searchBarLayout.findViewById(R.id.search_nearby_layout);
        clearListView = v.findViewById(R.id.clearView);


        detailsPageRegular = (RelativeLayout) v.findViewById(R.id.detalisPageRegular);

        listStores.setAdapter(storesAdapter);

        // Resolves the place names typed in the search bar to coordinates in the editor action
        // listener.
        geocoder = new Geocoder(getActivity());

        // Initial search with no coordinates, so getStoresList falls back to the configured
        // latitude and longitude and marks the search as needing location services.
        getStoresList(null, null);
        AppToolBarService.setTitle(R.string.stores);
        setUpSearchBarListeners();
        setUpDetailsRegularPage();
        // storeCB and the search handlers show these dialogs, so both must exist by the time a
        // response or a search action arrives.
        initDialogs();

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        Navigator.navigate().setStoresActive();
        Metrics.trackSection("Stores");

        // request the map again if the map fragment is available
        if (mapFragment != null) {
            // Re-runs onMapReady, which re-applies the UI settings, listeners and camera position
            // each time the fragment resumes.
            mapFragment.getMapAsync(this);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // obtain reference for map fragment
        mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.mapFragment);
        // The child map fragment comes from the layout inflated in onCreateView, so it can be
        // found here; onMapReady is called once the map is ready.
        mapFragment.getMapAsync(this);
    }

    @Override
    public void onDestroyView() {
        // remove the nested map fragment before the view goes away
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        ft.remove(mapFragment);
        // Lets the removal go through even after the state has been saved, at the cost of that
        // change not being restored.
        ft.commitAllowingStateLoss();

        // With this null, onResume and populateStores skip the map until onActivityCreated looks
        // the fragment up again.
        mapFragment = null;
        super.onDestroyView();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.stores_menu, menu);

        searchItem = menu.findItem(R.id.searchItem);
        viewListItem = menu.findItem(R.id.viewListItem);
        viewMapItem = menu.findItem(R.id.viewMapItem);

        if (!isMapView) {setMenuItemVisibility(false);}
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;

        switch (item.getItemId()) {
            case R.id.searchItem:
                AppToolBarService.hide();
                searchBarLayout.setVisibility(View.VISIBLE);
                detailsPageRegular.setVisibility(View.INVISIBLE);
                // viewMapItem is visible only while the list is shown, so the clear overlay
                // appears only in list mode.
                if (viewMapItem.isVisible()) {
                    clearListView.setVisibility(View.VISIBLE);
                }
                Metrics.trackSection("Stores", "Search");
                break;
            case R.id.viewListItem:
                isMapView = false;
                setMenuItemVisibility(true);
                mapFragment.getMap().snapshot(callbackImgSaver);
                Metrics.trackSection("Stores", "List View");
                break;
            case R.id.viewMapItem:
                isMapView = true;
                setMenuItemVisibility(false);
                Metrics.trackSection("Stores", "Map");
                break;
            default:
                // Items not handled here go to the base class, and its answer is returned.
                result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    @Override
    public void onMapReady(GoogleMap map) {

        // Configured search location
        Double searchLatitude = ConfigManager.getInstance().getLatitude();
        Double searchLongitude = ConfigManager.getInstance().getLongitude();

        // disabling My Location button at the bottom right side of the Map
        UiSettings uiSettings = map.getUiSettings();
        uiSettings.setMyLocationButtonEnabled(false);
        uiSettings.setMapToolbarEnabled(false);

        // checking if location is disabled on emulator or device , and disabling My Location Tracking
        if (ConfigManager.getInstance().getLocation() != null) {
            // The my-location layer is turned on only when the configuration holds a location.
            map.setMyLocationEnabled(true);
        } else {
            map.setMyLocationEnabled(false);
        }

        // Setting on click Listeners for Map
        map.setOnMyLocationButtonClickListener(this);
        map.setOnMarkerClickListener(this);
        map.setOnInfoWindowClickListener(this);

        // Update Map view camera
        if ((searchLatitude != null) && (searchLongitude != null)) {
            // Zoom 14 matches the zoom populateStores uses after a search; with either configured
            // coordinate missing, the camera stays where it is.
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(
                    new LatLng(
                            searchLatitude,
                            searchLongitude), 14.0f));
        }
    }

    /**
     * Registered as the info window listener in onMapReady, but a click on an info window does
     * nothing.
     */
    @Override
    public void onInfoWindowClick(Marker marker) {
    }

    @Override
    public boolean onMarkerClick(Marker marker) {

        // markerMap holds only the markers placed by the last populateStores call, so the id
        // lookup finds the store drawn at that pin.
        Store store = markerMap.get(marker.getId());
        currentStore = store;
        fillUpDetialsPage(store);
        detailsPageRegular.setVisibility(View.VISIBLE);
        searchBarLayout.setVisibility(View.GONE);
        AppToolBarService.show();

        // Returning false keeps the map's default handling, which moves the camera to the marker
        // and opens its info window.
        return false;
    }

    /**
     * Location my button and its listener
     */
    @Override
    public boolean onMyLocationButtonClick() {
        GoogleMap map = mapFragment.getMap();
        if (map != null) {
            Location location = map.getMyLocation();
            if (location != null) {
                // Searches around the map's own location fix; with no fix yet, nothing is
                // searched.
                getStoresList(location.getLatitude(), location.getLongitude());
            }
        }

        // Returning false lets the map also run its default move of the camera to the user's
        // location.
        return false;
    }

    private void populateStores() {
        try {
            // Order comes from Store's own comparison; a failure while sorting is logged and the
            // list is shown as it then stands.
            Collections.sort(storeList);
        } catch (Exception ex) {
            Log.e(TAG, ex.getMessage(), ex);
        }
        // The adapter is filled before the map is touched, so the list updates even when the map
        // is not available.
        storesAdapter.setList(storeList);

        // Display 'stores not found' dialog
        if (storeList.isEmpty()) {
            storesNotFoundDialog.show();
        }

        // populate map with markers for each store
        // center map over one of the markers
        GoogleMap map = mapFragment != null ? mapFragment.getMap() : null;
        if (map != null) {
            map.clear();
            // Old markers and their ids are dropped together, so markerMap never keeps the id of a
            // marker that is no longer on the map.
            markerMap.clear();
            // Populate Map with markers
            for (final Store store : storeList) {
                LatLng latLng = new LatLng(store.getLatitude(), store.getLongitude());

                MarkerOptions mOpt = new MarkerOptions();
                mOpt.position(latLng);
                mOpt.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_map_pin));
                Marker marker = map.addMarker(mOpt);

                // Map marker ids to their stores for marker clicks
                markerMap.put(marker.getId(), store);

                // Automatically opens popup if single store is in searched area
                if (storeList.size() == 1) {
                    marker.showInfoWindow();
                }
            }

            // Center view over one of the markers
            if (storeList != null && storeList.size() != 0) {
                // The first store after sorting becomes the camera centre; with three stores, for
                // example, the map zooms to the first and opens no info window, since that happens
                // only for a single store.
                final Store store = storeList.get(0);

                map.moveCamera(CameraUpdateFactory.newLatLngZoom(
                        new LatLng(
                                store.getLatitude(),
                                store.getLongitude()), 14.0f));
            }
        }
    }

    /**
     * Getting store list from SDK library
     */
    private void getStoresList(Double searchLatitude, Double searchLongitude) {
        // Either coordinate missing makes the whole search use the configured coordinates; for
        // example getStoresList(null, null) sets the flag, so storeCB shows the result only if
        // location services are on.
        searchNeedsLocation = searchLatitude == null || searchLongitude == null;
        if (searchNeedsLocation) {
            searchLatitude = ConfigManager.getInstance().getLatitude();
            searchLongitude = ConfigManager.getInstance().getLongitude();
        }

        Log.d(TAG, " getStoresList lat/lon : " + searchLatitude + " / " + searchLongitude);
        // The result comes back through storeCB, which reads the flag set above.
        StoresManager.getInstance().findStores(SEARCH_RADIUS, MAX_SEARCH_RESULTS, searchLatitude, searchLongitude, storeCB);
    }

    /**
     * Flipping list like view to viewIcon and vise versa
     */
    private void setMenuItemVisibility(boolean willShowListView) {
        //Enable/Disable AppBar/ListView Scrolling logic if list view is shown
        Navigator.navigate().enableAppBarScroll(!willShowListView);

        // Exactly one of the two toggle items is visible at a time, the one that switches to the
        // other view.
        if (willShowListView) {
            viewListItem.setVisible(false);
            viewMapItem.setVisible(true);
            listStores.setVisibility(View.VISIBLE);
        } else {
            viewListItem.setVisible(true);
            viewMapItem.setVisible(false);
            listStores.setVisibility(View.GONE);
        }
    }

    private void setUpSearchBarListeners() {
        // Any editor action runs the search; actionId and event are not checked.
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                GoogleMap map = mapFragment.getMap();
                try {
                    // getFromLocationName runs on the calling thread; an IOException skips the
                    // search, but the bar is still closed below.
                    List<Address> addressList = geocoder.getFromLocationName(v.getText().toString(), GEOCODER_MAX_RESULTS);
                    // Only the first match is used; no match shows the not-found dialog instead of
                    // searching.
                    if (addressList != null && addressList.size() > 0) {
                        Address address = addressList.get(0);
                        double latitude = address.getLatitude();
                        double longitude = address.getLongitude();

                        getStoresList(latitude, longitude);
                    } else {
                        storesNotFoundDialog.show();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // hide soft keyboard
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
                searchEditText.clearFocus();
                // The title is taken from the typed text before the text is cleared further down,
                // so this order matters.
                AppToolBarService.setTitle(v.getText().toString());

                // hide search bar and reinstate toolbar
                AppToolBarService.show();
                // In map mode the menu toggle is reset to its map state; in list mode it is left
                // as it is.
                if (isMapView) {
                    setMenuItemVisibility(false);
                }
                v.setText("");
                searchBarLayout.setVisibility(View.GONE);
                clearListView.setVisibility(View.INVISIBLE);

                // Returning true marks the editor action as handled.
                return true;
            }
        });

        searchNearBy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GoogleMap map = mapFragment.getMap();
                // With location services off, the settings dialog is offered and no search runs;
                // with them on but no map fix yet, nothing is searched either.
                if (!TRlocationManager.isLocationEnabled()){

                    locationServiceDialog.show();

                } else {
                    Location location = map.getMyLocation();

                    if (location != null) {
                        double latitude = location.getLatitude();
                        double longitude = location.getLongitude();

                        getStoresList(latitude, longitude);
                    }
                }

                // hide search bar and reinstate toolbar
                AppToolBarService.show();
                if (isMapView) {
                    setMenuItemVisibility(false);
                }
                searchBarLayout.setVisibility(View.GONE);
                clearListView.setVisibility(View.INVISIBLE);
            }
        });

        // The arrow closes the search bar without running a search.
        searchBarArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // hide search bar and reinstate toolbar
                AppToolBarService.show();
                if (isMapView) {
                    setMenuItemVisibility(false);
                }
                searchBarLayout.setVisibility(View.GONE);
                clearListView.setVisibility(View.INVISIBLE);
            }
        });
    }

    private void setUpDetailsRegularPage() {
        ImageView infoDetails = (ImageView) detailsPageRegular.findViewById(R.id.infoDetailsRegular);
        infoDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The details page opens only from the snapshot callback, once the image has been
                // saved.
                mapFragment.getMap().snapshot(callbackDetailsLauncher);
            }
        });

        FloatingActionButton directionsButton = (FloatingActionButton) detailsPageRegular.findViewById(R.id.directionsDetail);
        directionsButton.setOnClickListener(directionsCB);

        ImageView phoneDetails = (ImageView) detailsPageRegular.findViewById(R.id.phoneInfoRegular);
        phoneDetails.setOnClickListener(callCB);

        // consume touches on the detail view so they don't reach the map below
        detailsPageRegular.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }

    private void fillUpDetialsPage(Store store) {

        TextView distanceText = (TextView) detailsPageRegular.findViewById(R.id.storeDistance);
        // Distance is shown with two decimals, for example 1.134 becomes "1.13 MI"; the format
        // uses the default locale, so the decimal mark can differ.
        distanceText.setText(String.format("%.2f MI", store.getDistance()));

        TextView infoTitleText = (TextView) detailsPageRegular.findViewById(R.id.storeInfo);
        infoTitleText.setText(store.getName());

        TextView addressTextStreet = (TextView) detailsPageRegular.findViewById(R.id.storeAddress_1);
        addressTextStreet.setText(store.getStreet());

        TextView addressTextCity = (TextView) detailsPageRegular.findViewById(R.id.storeAddress_2);
        // Joins the second address line as "City, ST 12345".
        addressTextCity.setText(store.getCity() + ", " + store.getState() + " " + store.getZip());

        TextView phoneText = (TextView) detailsPageRegular.findViewById(R.id.storePhone);
        phoneText.setText(store.getPhone());

        // Reports the detail view to metrics along with the store id and its address parts.
        Metrics.trackSection("Stores", "Details", store.getId().toString(), store.getStreet(), store.getCity(), store.getState(), store.getZip());
    }

    private File saveMapBtm(Bitmap bitmap) {
        // Snapshots go to a fixed folder and file name on external storage, so each one replaces
        // the previous one.
        String root = Environment.getExternalStorageDirectory().toString();
        File myDir = new File(root + "/TR-temp");
        myDir.mkdirs();

        File file = new File(myDir, "mapSnapshot.jpg");
        if (file.exists()){
            // Any earlier snapshot is deleted first so the new image is written to a fresh file.
            file.delete();
        }

        try {
            FileOutputStream out = new FileOutputStream(file);
            // JPEG at quality 90; a failure here is only printed, and the File is returned either
            // way.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
            out.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return file;
    }

    public void initDialogs(){
        // The not-found dialog is built with only an OK label and no listener, so it just
        // dismisses.
        storesNotFoundDialog = CPADialogFactory.createDialog(getString(R.string.stores_not_found_title),
                getString(R.string.stores_not_found_message),
                getString(R.string.stores_not_found_ok),
                null,
                null,
                null, getContext());

        locationServiceDialog = CPADialogFactory.createDialog(getString(R.string.dialog_location_title),
                getString(R.string.dialog_location_location_message),
                getString(R.string.dialog_location_enable),
                getString(R.string.dialog_location_cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Opens the system location settings screen from the location dialog's
                        // enable button.
                        Intent myIntent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        getActivity().startActivity(myIntent);
                    }
                }, null
                , getContext());
    }

    /**
     * Each getter returns a fixed value and shares its name with a Store getter that
     * fillUpDetialsPage reads.
     */
    class StoreStub {

        public Double getDistance() {
            return 1.13;
        }

        public String getName() {
            return "SAMPLE PLAZA";
        }

        public String getStreet() {
            return "1 Sample Plaza #100";
        }

        public String getCity() {
            return "Sampletown";
        }

        public String getState() {
            return "NJ";
        }

        public String getZip() {
            return "00000";
        }

        public String getPhone() {
            return "555-555-0100";
        }
    }

}
