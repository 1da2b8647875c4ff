package com.welsavel.sdk.catalog.search;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.welsavel.sdk.WelsavelSdk;
import com.welsavel.sdk.catalog.GdkSearchServices;
import com.welsavel.sdk.network.GpCallbackApi;
import com.welsavel.sdk.network.GpRequest;

import java.math.BigInteger;

/**
 * This class builds the {@link com.welsavel.sdk.network.GpRequest}s that get used when retrieving
 * a single product.  The value that is passed into
 * {@link #GpRetrieveProductRequestBuilder(WelsavelSdk)} or
 * {@link #GpRetrieveProductRequestBuilder(WelsavelSdk, GdkSearchServices)} is cached, i.e. during
 * the life-time of this object, all requests built with this builder will be tied to that
 * instance of {@link WelsavelSdk} or 1st argument in
 * {@link #GpRetrieveProductRequestBuilder(WelsavelSdk, GdkSearchServices)}.  If you want to
 * build requests for multiple instances, you should create multiple instances of this class.
 *
 * @see {@link #GpRetrieveProductRequestBuilder(WelsavelSdk)}
 * @see {@link #GpRetrieveProductRequestBuilder(WelsavelSdk, GdkSearchServices)}
 */
public class GpRetrieveProductRequestBuilder<P extends GpSearch.ProductApi>
{
    // Constants
    static final protected String REQUEST_TYPE = "retrieve_pi";

    /**
     * Also the value restored after each build.
     */
    static final protected String DEFAULT_LOOKUP_STRATEGY = "local";
    /**
     * Zero is also what every build falls back to, since nothing else sets hitContext.
     */
    static final protected long DEFAULT_HIT_CONTEXT = 0;
    /**
     * Sent as a JSON array of names; setRiFields replaces the whole list rather than adding to it.
     */
    static final protected String[] DEFAULT_RI_FIELDS = {
        "name", "manufacturer", "brand", "sku", "upc", "mpn", "retailerproductid",
        "short_descr", "long_descr", "parent", "supplemental_data" };
    static final protected String[] DEFAULT_STORE_FIELDS = {
        "store_phone", "store_hours","store_map","store_city",
        "store_state","store_street_addr","store_latitude",
        "store_longitude","store_zipcode","store_message","store_name","store_subname",
        "store_retailerid", "store_url", "store_supplemental" };
    /**
     * Sent as is; a BigInteger is used because the value is outside the range of a long.
     */
    static final protected BigInteger DEFAULT_IMAGE_SIZE = new BigInteger("18446744071562067968");
    /**
     * One shared array instance; a caller that changes the default array, or the one it passed in,
     * changes every later request that uses it.
     */
    static final protected JsonArray DEFAULT_RI_IMAGE_SIZE = new JsonArray();


    // Fields
    protected long hitContext, productGrpId, instanceId;
    protected int maximumDistance;
    protected BigInteger imageSize;
    protected String zipCode, lookupStrategy;
    protected JsonArray riFields, storeFields, riImageSize;
    protected GpCallbackApi<P> callback;

    protected final WelsavelSdk gdk;
    protected final GdkSearchServices gdkSrvc;
    protected Gson gson;


    // Constructors
    /**
     * This constructor creates a {@link GdkSearchServices} that is cached, i.e. all subsequent
     * {@link com.welsavel.sdk.network.GpRequest}s that are built with this object will be tied to
     * the given {@link WelsavelSdk}.  If you want to build requests for a different instance of
     * {@link WelsavelSdk} you should create a new instance of this class.
     *
     * @param gdk   the {@link WelsavelSdk} instance that this builder will be built for
     */
    public GpRetrieveProductRequestBuilder(final WelsavelSdk gdk)
    {
        // Creates new search services for this SDK, so zip code lookups come from that instance.
        this(gdk, new GdkSearchServices(gdk));
    }
    /**
     * All subsequent {@link com.welsavel.sdk.network.GpRequest}s that are built with this object
     * will be tied to the given {@link WelsavelSdk} and {@link GdkSearchServices}.
     *
     * @param gdk       the {@link WelsavelSdk} instance that this builder will be built for
     * @param gdkSrvc   a {@link GdkSearchServices} instance
     * @see {@link #GpRetrieveProductRequestBuilder(WelsavelSdk)}
     */
    public GpRetrieveProductRequestBuilder(final WelsavelSdk gdk, final GdkSearchServices gdkSrvc)
    {
        this.gdk = gdk;
        this.gdkSrvc = gdkSrvc;

        // A plain Gson is enough here, since it only turns field-name arrays into JSON.
        gson = new Gson();

        // Must run after gdkSrvc is assigned, because the reset asks it for the zip code.
        setFieldsToDefault();
    }


    // Public methods
    /**
     * Builds the {@link GpRequest} that represents a WelsaVel retrieve product request.
     *
     * @return  a {@link GpRequest}
     */
    public GpRequest<P> build()
    {
        // The callback is captured before the reset below clears it.
        final GpRequest<P> request = new GpRequest<>(gdk, REQUEST_TYPE, callback);

        // Add all the elements that will be in this request
        request.addElement("ri_fields", riFields);
        request.addElement("ri_image_sizes", riImageSize);
        request.addElement("store_fields", storeFields);
        request.addElement("image_size", imageSize);
        request.addElement("zipcode", zipCode);
        request.addElement("lookup_strategy", lookupStrategy);
        // Primitive values are boxed before they are added as request elements.
        request.addElement("grpid", Long.valueOf(productGrpId));
        // Sent in hundredths of miles, for example a radius of 2.5 gives 250.
        request.addElement("max_dist", Integer.valueOf(maximumDistance));
        request.addElement("piid", Long.valueOf(instanceId));
        request.addElement("hit_context", Long.valueOf(hitContext));

        // Every build resets the builder, so the settings apply to one request only. The next one
        // starts from the defaults and a freshly looked-up zip code.
        this.setFieldsToDefault();

        // Done
        return request;
    }


    /**
     * Sets all the members to default values, meaning the zip code will be set to the
     * zip code determined by the search services, the lookup strategy will be "local",
     * the image size, RI fields and store fields will be the defaults, and the callback
     * will be null.
     *
     * All other members will be 0.
     */
    public void setFieldsToDefault()
    {
        // Update any properties that may have changed
        zipCode = gdkSrvc.determineZipCode();

        // Set all the member values to a default value
        lookupStrategy = DEFAULT_LOOKUP_STRATEGY;
        // Zero means that no group or instance is set.
        productGrpId = 0;
        instanceId = 0;
        hitContext = DEFAULT_HIT_CONTEXT;
        maximumDistance = 0;
        imageSize = DEFAULT_IMAGE_SIZE;
        // Goes through the setter so that the default names become a new JsonArray on each reset.
        setRiFields(DEFAULT_RI_FIELDS);
        setStoreFields(DEFAULT_STORE_FIELDS);
        riImageSize = DEFAULT_RI_IMAGE_SIZE;
        callback = null;
    }
    /**
     * Sets the radius for distance searches.
     *
     * @param radius    defines in miles how far from the current location we should search
     */
    public void setRadius(double radius)
    {
        // The cast truncates toward zero, for example 1.239 miles gives 123. Very large radii
        // saturate at Integer.MAX_VALUE.
        maximumDistance = (int)(100.0 * radius);  // Maximum distance is in hundredths of miles
    }
    /**
     * Sets the zip code for use in stores filtering.
     *
     * @param zipCode   the zip code to use as the center for the search area.
     */
    public void setZipCode(String zipCode)
    {
        this.zipCode = zipCode;
    }
    /**
     * Sets the lookup strategy to use when retrieving the product.
     *
     * @param lookupStrategy    the lookup strategy to use.  Defaults to "local".
     */
    public void setLookupStrategy(String lookupStrategy)
    {
        this.lookupStrategy = lookupStrategy;
    }
    /**
     * Sets the product group ID to retrieve.
     *
     * @param productGrpId  retrieve RI and instance information from this product group ID
     */
    public void setProductGrpId(long productGrpId)
    {
        this.productGrpId = productGrpId;
    }
    /**
     * Sets the maximum distance (i.e. radius) for which products should be returned.
     *
     * @param maximumDistance   the max distance in hundredths of miles.
     */
    public void setMaximumDistance(int maximumDistance)
    {
        // No conversion is done; the value must already be in hundredths of miles.
        this.maximumDistance = maximumDistance;
    }
    /**
     * Sets the instance ID for this retrieve.
     *
     * @param instanceId    the GDK instance ID to retrieve
     */
    public void setInstanceId(long instanceId)
    {
        this.instanceId = instanceId;
    }
    /**
     * Sets the RI fields array.  A null or empty array leaves the current value unchanged.
     * @param fields the ri fields to retrieve
     */
    public void setRiFields(String[] fields)
    {
        // A null or empty array is ignored, so the fields can never be set to an empty list.
        if (fields == null || fields.length == 0)
            return;

        // Replaces the list of fields instead of merging with it.
        riFields = gson.toJsonTree(fields).getAsJsonArray();
    }
    /**
     * Sets a JsonArray which contains the fields to retrieve for the store information.
     * A null or empty array leaves the current value unchanged.
     *
     * @param fields    an array of field names that will be returned for a store.
     *
     * @see {@link #setRiFields(String[])}
     */
    public void setStoreFields(String[] fields)
    {
        if (fields == null || fields.length == 0)
            return;

        storeFields = gson.toJsonTree(fields).getAsJsonArray();
    }
    /**
     * This method allows one to explicitly set the image sizes to get for each RI.
     * A null value leaves the current value unchanged.
     *
     * @param imageSizes    the image sizes to return for each RI
     */
    public void setRiImageSizes(JsonArray imageSizes)
    {
        // The array is stored by reference, so later changes by the caller show up in the request.
        if (imageSizes == null)
            return;

        riImageSize = imageSizes;
    }
    /**
     * Sets the {@link GpCallbackApi} that should be used for this retrieve request.
     *
     * @param callback  a callback that will be invoked with the results of this retrieve.
     */
    public void setCallback(GpCallbackApi<P> callback)
    {
        this.callback = callback;
    }


}
