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
 * Models the base implementation of a callback to be used when browsing the product catalog.
 * This callback takes a {@link GpSearch.BrowseResponseApi} as its type parameter.
 */
abstract public class BaseBrowseCallback
    extends BaseCallback<GpSearch.BrowseResponseApi>
{
    // Members
    protected Gson gson;

    // Constructors
    public BaseBrowseCallback(final GpEnvironment environment)
    {
        GsonBuilder gsonBuilder = new GsonBuilder();

        // Each adapter is tied to one exact class, so a subclass of Product or Category would fall
        // back to default reflection unless registered here too.
        gsonBuilder.registerTypeAdapter(Product.class, Product.getTypeAdapter());
        gsonBuilder.registerTypeAdapter(Product.Child.class, Product.Child.getTypeAdapter());
        gsonBuilder.registerTypeAdapter(ProductSearchResponse.class, ProductSearchResponse.getTypeAdapter());
        gsonBuilder.registerTypeAdapter(CategoriesResponse.class, CategoriesResponse.getTypeAdapter());
        // Only the Category adapter depends on the environment; this is why the constructor needs
        // a GpEnvironment.
        gsonBuilder.registerTypeAdapter(Category.class, Category.getTypeAdapter(environment));

        gson = gsonBuilder.create();
    }
    @Deprecated
    public BaseBrowseCallback()
    {
        // Binds to the default SDK instance at construction time; a different instance set later
        // is not picked up.
        this(WelsavelSdk.getDefaultInstance().getEnvironment());
    }


    // Public methods
    /**
     * This method takes the JSON response and constructs a {@link GpSearch.BrowseResponseApi} out
     * of it.
     *
     * @param response the {@link GpNetworkResponse} to process
     * @return a {@link GpSearch.BrowseResponseApi} of the response
     */
    @Override
    public GpSearch.BrowseResponseApi processAndSerializeResponse(GpNetworkResponse response)
    {
        // The superclass call must run first because it fills jsonResp, which is read on the next
        // line.
        super.processAndSerializeResponse(response);

        // CategoriesResponse must implement BrowseResponseApi for this return to compile.
        return gson.fromJson(jsonResp, CategoriesResponse.class);
    }


}
