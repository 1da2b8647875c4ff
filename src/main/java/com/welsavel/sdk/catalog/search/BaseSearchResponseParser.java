/*
 * Turns a search response JSON object into a ProductSearchResponse. The constructor builds one
 * Gson with the catalog type adapters registered, and parseResponse reuses it for every call, so
 * nested products, child products, categories and category responses are decoded through those
 * adapters.
 */
package com.welsavel.sdk.catalog.search;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.welsavel.sdk.GpEnvironment;
import com.welsavel.sdk.catalog.request.category.CategoriesResponse;
import com.welsavel.sdk.catalog.request.category.Category;
import com.welsavel.sdk.catalog.request.product.Product;
import com.welsavel.sdk.catalog.request.product.search.ProductSearchResponse;

public class BaseSearchResponseParser
    implements GpSearch.ResponseParser<GpSearch.ResponseApi>
{
    // Members
    protected Gson gson = null;


    // Constructors
    public BaseSearchResponseParser(final GpEnvironment environment)
    {
        GsonBuilder gsonBuilder = new GsonBuilder();

        gsonBuilder.registerTypeAdapter(Product.class, Product.getTypeAdapter());
        gsonBuilder.registerTypeAdapter(Product.Child.class, Product.Child.getTypeAdapter());
        gsonBuilder.registerTypeAdapter(ProductSearchResponse.class, ProductSearchResponse.getTypeAdapter());
        gsonBuilder.registerTypeAdapter(CategoriesResponse.class, CategoriesResponse.getTypeAdapter());
        // The category adapter is the only one built from the environment, so category decoding
        // can vary by environment.
        gsonBuilder.registerTypeAdapter(Category.class, Category.getTypeAdapter(environment));

        gson = gsonBuilder.create();
    }


    // GpSearch.ResponseParser overrides
    @Override
    public GpSearch.ResponseApi parseResponse(final JsonObject responseJson)
    {
        // The concrete result is always ProductSearchResponse, even though callers see it only as
        // GpSearch.ResponseApi.
        return gson.fromJson(responseJson, ProductSearchResponse.class);
    }


}
