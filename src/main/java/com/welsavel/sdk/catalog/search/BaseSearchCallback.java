package com.welsavel.sdk.catalog.search;

import com.welsavel.sdk.WelsavelSdk;
import com.welsavel.sdk.catalog.CatalogManager;
import com.welsavel.sdk.network.BaseCallback;
import com.welsavel.sdk.network.GpNetworkResponse;
import com.welsavel.sdk.utility.SdkUtils;

import java.util.List;
import java.util.Map;

/**
 * Models the base implementation of a callback that will be used when
 * searching for products.
 */
 abstract public class BaseSearchCallback
    extends BaseCallback<GpSearch.ResponseApi>
{
    // Fields
    /**
     * The {@link WelsavelSdk} that this search request will be run from.
     */
    protected final WelsavelSdk sdk;


    // Constructors
    /**
     * Creates a callback to be used for handling the response of a product search
     * request.  This constructor will create callback tied to the global
     * {@link WelsavelSdk#getDefaultInstance()} instance.
     */
    @Deprecated
    public BaseSearchCallback()
    {
        // Ties this callback to the default SDK instance as it is at construction time.
        this(WelsavelSdk.getDefaultInstance());
    }

    /**
     * Creates a callback to be used for handling the response of a product search
     * request.  This constructor will create callback tied to the given
     * {@link WelsavelSdk}.
     *
     * @param welsavelSdk   the {@link WelsavelSdk} that this callback will be
     *                       associated with
     */
    public BaseSearchCallback(final WelsavelSdk welsavelSdk)
    {
        super();

        this.sdk = welsavelSdk;
    }


    // Public methods
    /**
     * This method takes the JSON response and constructs a {@link GpSearch.ResponseApi} out of it.
     *
     * @param response the {@link GpNetworkResponse} to process
     * @return a {@link GpSearch.ResponseApi} of the response
     */
    @Override
    public GpSearch.ResponseApi processAndSerializeResponse(GpNetworkResponse response)
    {
        super.processAndSerializeResponse(response);

        // The catalog manager comes from the SDK instance this callback was created with.
        return processAndSerializeSearchResponse(
                sdk.getCurrentSdkFeature(CatalogManager.class),
                response);
    }


    // Static methods
    /**
     * This method takes the JSON response and constructs a {@link GpSearch.ResponseApi} out of it.
     *
     * @param manager   the {@link CatalogManager} that should be used to process and serialize
     *                  the response
     * @param response  the {@link GpNetworkResponse} to process
     * @return a {@link GpSearch.ResponseApi} of the response
     */
    static public GpSearch.ResponseApi processAndSerializeSearchResponse(
            final CatalogManager manager, final GpNetworkResponse response)
    {
        // The parser is fetched on every call, so a parser swapped on the manager takes effect for
        // the next response.
        GpSearch.ResponseApi searchResponse =
            manager
                .getSearchResponseParser()
                    .parseResponse(response.getResponseObject());

        // Sorting runs after parsing and mutates the returned response in place.
        doProductSort(searchResponse, response.getHeaders());

        return searchResponse;
    }
    @Deprecated
    static public GpSearch.ResponseApi processAndSerializeSearchResponse(final GpNetworkResponse response)
    {
        CatalogManager catalogManager =
            WelsavelSdk.getDefaultInstance().getCurrentSdkFeature(CatalogManager.class);

        // Delegates to the default instance's catalog manager.
        return processAndSerializeSearchResponse(catalogManager, response);
    }
    /**
     * Sorts the products of the response by distance when a Cache-Control header
     * contains a max-age directive.
     *
     * @param response  the {@link GpSearch.ResponseApi} that should have its products sorted
     * @param headersMap    the {@link GpNetworkResponse#getHeaders()}
     */
    static public void doProductSort(
            final GpSearch.ResponseApi response, final Map<String, List<String>> headersMap)
    {
        // A null response or missing headers leave the products in server order.
        if(response != null
            && headersMap != null && !headersMap.isEmpty())
        {
            for(Map.Entry<String, List<String>> headersEntry : headersMap.entrySet())
            {
                final String headerName = headersEntry.getKey();

                // Header names are compared case-insensitively, since HTTP header names are
                // case-insensitive and a map may keep any casing.
                if(!SdkUtils.isNullOrEmpty(headerName)
                    && headerName.equalsIgnoreCase("Cache-Control"))
                {
                    List<String> headerValues = headersEntry.getValue();

                    if(headerValues != null && !headerValues.isEmpty())
                    {
                        for(String headerValue : headerValues)
                        {
                            // A plain substring test, so any value containing "max-age" matches,
                            // for example "public, max-age=60".
                            if(!SdkUtils.isNullOrEmpty(headerValue)
                                && headerValue.toLowerCase().contains("max-age"))
                            {
                                // A max-age directive was found, so sort the products once
                                // for this header.
                                response.sortProductsByDistance();

                                // Stops after the first matching value of this header; another
                                // Cache-Control key with a different casing could still trigger a
                                // second sort.
                                break;
                            }
                        }
                    }
                }
            }
        }
    }


}
