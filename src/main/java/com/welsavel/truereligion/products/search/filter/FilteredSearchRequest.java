/*
 * Builds the body of a "search" request to the catalog service and turns its JSON answer into a
 * FilteredSearchResult. The constructor adds request elements one by one: the catalog and store
 * fields to return, the query, an image size, an optional zip code, distance and result limits,
 * paging values, and the sort and filter bucket under "ris_filter" when one is given. A single
 * Gson with adapters for FilteredSearchEntry and SortFilterBuckets both serializes the bucket and
 * reads the response.
 */
package com.welsavel.truereligion.products.search.filter;

import android.text.TextUtils;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.welsavel.sdk.network.request.RiFields;
import com.welsavel.sdk.utility.SdkUtils;
import com.welsavel.truereligion.Navigator;
import com.welsavel.truereligion.R;
import com.welsavel.truereligion.products.search.sort.SortFilterBuckets;
import com.welsavel.truereligion.utils.Utility;
import com.welsavel.truereligion.utils.network.NetworkRequestFacade;

import java.math.BigInteger;

public abstract class FilteredSearchRequest extends NetworkRequestFacade<FilteredSearchResult> {

    private static final String FILTER_KEY = "ris_filter";
    /**
     * Shared between building the request and reading the response, so both use the same
     * registered adapters.
     */
    private final Gson gson;

    public static final String[] STORE_FIELDS = {
            "store_city",
            "store_state",
            "store_street_addr",
            "store_street_addr2",
            "store_latitude",
            "store_longitude",
            "store_zipcode",
            "store_name",
            "store_subname",
            "store_supplemental"
    };

    public FilteredSearchRequest(final String query, final double searchRadius,
                                 final int maxResults, SortFilterBuckets sortFilterBuckets) {
        // Delegates with the fixed zip code string "99999", so requests built through this
        // constructor always include a zipcode element.
        this(query, searchRadius, maxResults, "99999", sortFilterBuckets);
    }

    public FilteredSearchRequest(final String query, final double searchRadius,
                                 final int maxResults, final String zipCode, SortFilterBuckets sortFilterBuckets) {

        super("search");

        GsonBuilder gb = new GsonBuilder();
        gb.registerTypeAdapter(FilteredSearchEntry.class, FilteredSearchEntry.getSuperTypeAdapter());
        gb.registerTypeAdapter(SortFilterBuckets.class, SortFilterBuckets.getTypeAdapter());

        gson = gb.create();

        JsonParser parser = new JsonParser();
        // The ri_fields list holds the names that Utility.getEnumNames returns for
        // RiFields.SUPPORTED_FIELDS.
        String[] values = Utility.getEnumNames(RiFields.SUPPORTED_FIELDS);

        // Serializing the string arrays and parsing the text back yields JsonArray values that
        // addElement accepts.
        JsonElement riField = parser.parse(gson.toJson(values));
        JsonElement storeField = parser.parse(gson.toJson(STORE_FIELDS));

        // for selecting which catalog fields to return
        addElement("ri_fields", riField.getAsJsonArray());

        // no specific image sizes selected
        addElement("ri_image_sizes", new JsonArray());

        // store fields to include in the response
        addElement("store_fields", storeField.getAsJsonArray());

        // what is the search query string?
        addElement("query", query);

        // requested image size
        addElement("image_size", new BigInteger("18446744071562067968"));

        // (OPTIONAL) filter by zipcode
        if(!TextUtils.isEmpty(zipCode)) {
            addElement("zipcode", zipCode);
        }

        // The radius is converted by SdkUtils.getSearchDistance before it is sent as max_dist.
        addElement("max_dist", SdkUtils.getSearchDistance(searchRadius));
        addElement("max_instances", 10);
        addElement("max_results", maxResults);
        addElement("items_per_page", 99999);
        addElement("offset", 0);
        addElement("features", 0);
        addElement("image_sizes", 0);
        if (sortFilterBuckets != null) {
            // Left out entirely when no bucket is given. Otherwise it is serialized through the
            // SortFilterBuckets adapter registered above.
            addElement(FILTER_KEY, gson.toJsonTree(sortFilterBuckets).getAsJsonObject());
        }
    }

    @Override
    public FilteredSearchResult deserializeJson(JsonElement jsonResponse) {
        FilteredSearchResult result = null;
        // A null response returns null without calling Gson.
        if(jsonResponse == null) {
            return result;
        }

        try {
            result = gson.fromJson(jsonResponse, FilteredSearchResult.class);
        }
        catch (Exception e){
            e.printStackTrace();
            Navigator.navigate().stopLoading();
            Navigator.navigate().back();
            Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.general_error), Toast.LENGTH_SHORT).show();
        }

        return result;
    }

    @Override
    public void onError(int errorCode, String errorMessage, Exception e) {
        // Only prints the exception's stack trace. The error code and message are not used here.
        if(e != null)
            e.printStackTrace();
    }
}
