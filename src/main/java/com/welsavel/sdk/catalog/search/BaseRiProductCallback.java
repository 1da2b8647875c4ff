package com.welsavel.sdk.catalog.search;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.welsavel.sdk.GpEnvironment;
import com.welsavel.sdk.WelsavelSdk;
import com.welsavel.sdk.catalog.request.category.CategoriesResponse;
import com.welsavel.sdk.catalog.request.category.Category;
import com.welsavel.sdk.catalog.request.product.Product;
import com.welsavel.sdk.catalog.request.product.search.ProductSearchResponse;
import com.welsavel.sdk.network.BaseCallback;
import com.welsavel.sdk.network.GpNetworkResponse;

/**
 * Models the base implementation of a callback to be used when retrieving a single product.
 */
abstract public class BaseRiProductCallback
    extends BaseCallback<GpSearch.ProductApi>
{
    // Members
    protected Gson gson;

    // Constructors
    public BaseRiProductCallback(final GpEnvironment environment)
    {
        GsonBuilder gsonBuilder = new GsonBuilder();

        // Same adapter set as the browse callback, so a product decoded here matches one decoded
        // from a search response.
        gsonBuilder.registerTypeAdapter(Product.class, Product.getTypeAdapter());
        gsonBuilder.registerTypeAdapter(Product.Child.class, Product.Child.getTypeAdapter());
        gsonBuilder.registerTypeAdapter(ProductSearchResponse.class, ProductSearchResponse.getTypeAdapter());
        gsonBuilder.registerTypeAdapter(CategoriesResponse.class, CategoriesResponse.getTypeAdapter());
        gsonBuilder.registerTypeAdapter(Category.class, Category.getTypeAdapter(environment));

        gson = gsonBuilder.create();
    }
    @Deprecated
    public BaseRiProductCallback()
    {
        // Binds to the default SDK instance at construction time.
        this(WelsavelSdk.getDefaultInstance().getEnvironment());
    }


    // Public methods
    /**
     * This method takes the JSON response and constructs a {@link GpSearch.ProductApi} out of it.
     *
     * @param response the {@link GpNetworkResponse} to process
     * @return a {@link GpSearch.ProductApi} of the response
     */
    @Override
    public GpSearch.ProductApi processAndSerializeResponse(GpNetworkResponse response)
    {
        // Must run first so that jsonResp holds the response body before it is parsed.
        super.processAndSerializeResponse(response);

        // The whole body is decoded as a single Product; a body wrapped in another object would
        // not map onto it.
        return gson.fromJson(jsonResp, Product.class);
    }


}
