package com.welsavel.truereligion.promos;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.welsavel.sdk.network.GpCallback;
import com.welsavel.sdk.promos.PromosManager;
import com.welsavel.sdk.promos.promo.Promo;
import com.welsavel.sdk.promos.promo.search.PromoSearchResponse;
import com.welsavel.sdk.stores.request.Store;
import com.welsavel.truereligion.AppToolBarService;
import com.welsavel.truereligion.Navigator;
import com.welsavel.truereligion.R;
import com.welsavel.truereligion.utils.metrics.Metrics;

import java.util.ArrayList;
import java.util.List;

public class PromosFragment extends Fragment
{
    private ListView listView = null;
    private View mView;
    private PromosAdapter adapter = null;
    /**
     * Result of the first search. The favorite-store request appends its matches to this same list
     * before passing it to the adapter.
     */
    private List<Promo> initialRetrievedPromos = null;
    private static final String TAG = PromosFragment.class.getCanonicalName();
    private final String PROMO_QUERY = "gps_perk";
    // Promo Search parameters
    private final double PROMO_RADIUS = 99999.0;
    private final int PROMO_MAX_RESULTS = 100; // max results


    public static PromosFragment newInstance()
    {
        return new PromosFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             @Nullable Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        mView = inflater.inflate(R.layout.promos_fragment, container, false);

        mView.findViewById(R.id.coupons_empty).setVisibility(View.GONE);

        // retrieve the respective parts
        adapter = new PromosAdapter(getActivity());
        listView = (ListView) mView.findViewById(R.id.coupons_container);
        listView.setAdapter(adapter);

        AppToolBarService.setTitle("Promotions");

        //display loading
        Navigator.navigate().startLoading();
        // make api call to retrieve coupons
        PromosManager.getInstance()
                .findPromos(PROMO_QUERY, PROMO_MAX_RESULTS,
                        new GpCallback<PromoSearchResponse>(PromoSearchResponse.class)
                        {
                            @Override
                            public void onComplete(PromoSearchResponse response)
                            {
                                // stop loading
                                Navigator.navigate().stopLoading();

                                // This line logs getPromos before the null check below, printing
                                // "null" for a null promo list.
                                Log.e(TAG, String.valueOf(response.getPromos()));

                                // The empty view is made visible only for a null list. An empty
                                // list still goes to setList and shows just the "All Coupons"
                                // header.
                                if (response.getPromos() == null)
                                    mView.findViewById(R.id.coupons_empty).setVisibility(View.VISIBLE);

                                //save promos temporarily
                                initialRetrievedPromos = response.getPromos();

                                //get favorite store promos; no favorite store is used
                                Store favoriteStore = null;
                                List<Promo> favoritePromos = PromosFragment.getFavStorePromos(initialRetrievedPromos, favoriteStore);

                                // check if some promos retrieved are from favorite store
                                if (favoriteStore != null && favoritePromos != null && favoritePromos.isEmpty())
                                {
                                    //favorite store is set and promos from store were NOT found
                                    //therefore, perform another API call to retrieve them, if they exist in it's range
                                    Navigator.navigate().startLoading();
                                    // Loading was stopped above and restarted just before this
                                    // call. The second callback stops it again on success or
                                    // error.
                                    makeFavoriteStorePromoRequest(favoriteStore);
                                }
                                else //set all list anyway
                                    adapter.setList(initialRetrievedPromos);
                            }

                            @Override
                            public void onError(int responseCode, String responseMessage, Exception e)
                            {
                                String message = (responseMessage == null ? "" : responseMessage);
                                if (e == null)
                                    e = new Exception("");
                                // Null message and exception are replaced so the log format never
                                // prints "null".
                                Log.e(TAG, String.format("Error (%d): %s - %s", responseCode, message, e.getMessage()));
                                // stop loading
                                Navigator.navigate().stopLoading();

                            }
                        });

        // Track Page load
        Metrics.trackSection("Promotions");

        return mView;
    }

    /**
     * Returns the promos from the initial request.
     */
    private synchronized List<Promo> getInitialPromos()
    {
        return initialRetrievedPromos;
    }

    /**
     * Requests promos near the favorite store and appends those from that store.
     */
    private void makeFavoriteStorePromoRequest(@Nullable final Store favoriteStore)
    {
        if (favoriteStore != null && favoriteStore.getId() != null)
        {
            // make new API request for promos from favorite store
            double latitude = favoriteStore.getLatitude();
            double longitude = favoriteStore.getLongitude();
            PromosManager.getInstance()
                    .findPromos(PROMO_QUERY, PROMO_MAX_RESULTS,
                            latitude, longitude,
                            new GpCallback<PromoSearchResponse>(PromoSearchResponse.class)
                            {
                                @Override
                                public void onComplete(PromoSearchResponse response)
                                {
                                    // stop loading
                                    Navigator.navigate().stopLoading();

                                    // append the favorite store promos to the initial ones
                                    List<Promo> totalPromos = getInitialPromos();
                                    List<Promo> favoritePromoResults = getFavStorePromos(response.getPromos(), favoriteStore);

                                    if (favoritePromoResults != null && !favoritePromoResults.isEmpty())
                                    {
                                        totalPromos.addAll(favoritePromoResults);
                                    }

                                    adapter.setList(totalPromos);
                                }

                                @Override
                                public void onError(int i, String s, Exception e)
                                {
                                    // stop loading
                                    Navigator.navigate().stopLoading();
                                }
                            });
        }
    }

    /**
     * Returns the promos whose first product instance belongs to the favorite store.
     */
    private static List<Promo> getFavStorePromos(List<Promo> promosList, @Nullable Store favoriteStore)
    {
        List<Promo> favStorePromo;
        if (favoriteStore != null && favoriteStore.getId() != null)
        {
            favStorePromo = new ArrayList<Promo>();
            // Throws on a null promos list even when a store is set, since the null test covers
            // only the store.
            for (Promo promo : promosList)
            {
                // check if coupons are from favorite store
                if (!promo.getPis().isEmpty())
                {
                    Integer storeID = promo.getPis().get(0).getStoreId();
                    if (storeID.equals(favoriteStore.getId()))
                        favStorePromo.add(promo);
                }
            }
        }
        else
            favStorePromo = new ArrayList<Promo>();

        return favStorePromo;
    }
}
