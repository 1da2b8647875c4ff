package com.welsavel.sdk.catalog.request.category;

import android.content.Context;

import com.google.gson.GsonBuilder;
import com.welsavel.sdk.WelsavelSdk;
import com.welsavel.sdk.network.request.SdkAbsIonRequest;

/**
 * The categories request, used to request the top level categories from the server.
 * It manages the Gson deserialization of the response.
 * <br/>
 * Required Params ->
 * <ul>
 * <li>type = browse</li>
 * </ul>
 */
@Deprecated
public class CategoriesRequest extends SdkAbsIonRequest<CategoriesResponse> {

    /**
     * Same value as BrowseJsonKeys.CATEGORIES_REQUEST_TYPE. Both must change together.
     */
    public static final String TYPE = "browse";

    /**
     * Constructor for the categories request which takes the context of the application
     *
     * @param context the application context to make network calls to the web
     */
    public CategoriesRequest(final Context context) {
        // Tells the base request which class the response body deserializes into.
        super(context, CategoriesResponse.class);
    }

    /**
     * Helper method that allows customization of the {@link com.google.gson.Gson} Gson parser before execution
     * (useful for things like registering custom type adapters if necessary)
     *
     * @param builder the Gson builder object that manages deserialization of the JSON to Java models
     */
    @Override
    protected void onConfigureGson(final GsonBuilder builder) {
        // Base configuration goes on first, so the adapters below are added on top of it.
        super.onConfigureGson(builder);

        // registers the custom type adapters; the Category adapter carries the default SDK environment
        builder.registerTypeAdapter(CategoriesResponse.class, CategoriesResponse.getTypeAdapter());
        // The environment is read from the default SDK instance when Gson is configured. Every
        // Category parsed by this request then carries that environment into prefetch calls.
        builder.registerTypeAdapter(Category.class,
                Category.getTypeAdapter(WelsavelSdk.getDefaultInstance().getEnvironment()));
    }

    /**
     * States what type of request the request object manages
     *
     * @return a non-null String equal to the type of the request
     */
    @Override
    public String getRequestType() {
        // Returns the "browse" type that the server uses to route the call.
        return TYPE;
    }
}
