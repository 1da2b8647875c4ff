package com.welsavel.sdk.catalog.request;

/**
 * The dictionary keys for response JSON for the Browse API
 */
public final class BrowseJsonKeys {
    /**
     * The request type for the API
     */
    public static final String CATEGORIES_REQUEST_TYPE = "browse";

    /**
     * The branch field (which is the category list) in the response
     */
    public static final String CATEGORIES_BRANCHES = "branches";

    /**
     * The title of the category/branch
     */
    public static final String BRANCH_TITLE = "title";

    /**
     * The ID for the category/branch
     */
    public static final String BRANCH_ID = "browseid";

    /**
     * The branches query
     */
    public static final String BRANCH_QUERY = "query";

    /**
     * The sub branches
     */
    public static final String BRANCH_SUB_BRANCHES = "branches";

    /**
     * The branch notes
     */
    public static final String BRANCH_NOTES = "notes";


    // request keys


    /**
     * The query field name received from the caller
     */
    public static final String PRODUCTS_QUERY = "query";

    /**
     * The max instances the user will accept from the search
     */
    public static final String PRODUCTS_MAX_INSTANCE = "max_instances";

    /**
     * The distance the results will be retrieved from
     */
    public static final String PRODUCTS_MAX_DISTANCE = "max_dist";

    /**
     * The number of items to return per page
     */
    public static final String PRODUCTS_ITEMS_PER_PAGE = "items_per_page";

    /**
     * The offset of the returned items from the caller, basically the page that has been retrieved
     */
    public static final String PRODUCTS_OFFEST = "offset";

    /**
     * The fields that target what is returned to the consumer
     */
    public static final String PRODUCTS_FEATURES = "features";

    /**
     * The coordinates of the location to perform the search on
     */
    public static final String PRODUCTS_LOCATION = "location";

    /**
     * The field that lists which requested fields the caller wants back in the call
     */
    public static final String PRODUCTS_RI_FIELDS = "ri_fields";

    /**
     * The image sizes the caller would like to request from the server
     */
    public static final String PRODUCTS_REQUEST_RI_IMAGE_SIZES = "ri_image_sizes";

    /**
     * The max results to return to the caller for the search
     */
    public static final String PRODUCTS_MAX_RESULTS = "max_results";

    /**
     * The zip code to perform the search on
     */
    public static final String PRODUCTS_REQUEST_ZIPCODE = "zipcode";

    /**
     * The store fields to return with the search request
     */
    public static final String PRODUCTS_STORE_FIELDS = "store_fields";

    /**
     * The type of request being performed
     */
    public static final String PRODUCTS_REQUEST_TYPE = "search";


    // response keys

    /**
     * The price key that is embedded with the search request response
     */
    public static final String INSTANCE_PRICE = "price";

    /**
     * The store ID key that is nested in the instance request in the search
     */
    public static final String INSTANCE_STORE_ID = "store_id";

    /**
     * The start tag
     */
    public static final String INSTANCE_START = "start";

    /**
     * The stop tag
     */
    public static final String INSTANCE_STOP = "stop";

    /**
     * The bid boost tag
     */
    public static final String INSTANCE_BIDBOOST = "bidboost";

    /**
     * The distance to the store
     */
    public static final String INSTANCE_DISTANCE = "dist";

    /**
     * The id of the store tag
     */
    public static final String STORE_ID = "store_id";

    /**
     * The retailer Id of the store
     */
    public static final String STORE_RETAILER_ID = "store_retailerid";

    /**
     * The name of the store
     */
    public static final String STORE_NAME = "store_name";

    /**
     * The store's subname
     */
    public static final String STORE_SUBNAME = "store_subname";

    /**
     * The street address of the store
     */
    public static final String STORE_ADDRESS = "store_street_addr";

    /**
     * The city of the store
     */
    public static final String STORE_CITY = "store_city";

    /**
     * The state of the store
     */
    public static final String STORE_STATE = "store_state";

    /**
     * The zipcode of the store
     */
    public static final String STORE_ZIPCODE = "store_zipcode";

    /**
     * The phone number of the store
     */
    public static final String STORE_PHONE = "store_phone";

    /**
     * The message for this store
     */
    public static final String STORE_MESSAGE = "store_message";

    /**
     * The latitude of the store
     */
    public static final String STORE_LATITUDE = "store_latitude";

    /**
     * The longitude of the store
     */
    public static final String STORE_LONGITUDE = "store_longitude";

    /**
     * The store hours
     */
    public static final String STORE_HOURS = "store_hours";

    /**
     * The string URL of a map image
     */
    public static final String STORE_MAP = "store_map";

    /**
     * The key for the total number of online products received from the server
     */
    public static final String PRODUCTS_TOTAL_ONLINE = "total_online_searched";

    /**
     * The key for the total number of local products received from the server
     */
    public static final String PRODUCTS_TOTAL_LOCAL = "total_local_searched";

    /**
     * The total products key
     */
    public static final String PRODUCTS_TOTAL = "total_products";


    /**
     * The number of products actually returned for the search request
     */
    public static final String PRODUCTS_NUMBER_PRODUCTS = "num_products";

    /**
     * The products from the search
     */
    public static final String PRODUCTS_PRODUCTS = "products";


    /**
     * The ris filter array returned from the server
     */
    public static final String PRODUCTS_RIS_FILTER = "ris_filter";

    /**
     * The ris filter keys
     */
    public static final String PRODUCTS_RIS_FILTER_KEYS = "ris_filter_keys";

    /**
     * The price range filter
     */
    public static final String PRODUCTS_PRICE_RANGE_FILTER = "price";

    /**
     * The range filter
     */
    public static final String PRODUCTS_RANGE_FILTER = "range_filters";

    /**
     * The filter buckets list returned from the server to parse
     */
    public static final String PRODUCTS_FILTER_BUCKETS = "filter_buckets";

    /**
     * The store info recommendations
     */
    public static final String PRODUCTS_STOREINFO_RECS = "storeinfo_recs";

    /**
     * The stores returned from the server
     */
    public static final String PRODUCTS_STORES = "stores";

    /**
     * A list of image sizes returned from the server
     */
    public static final String PRODUCTS_IMAGE_SIZES = "image_sizes";

    /**
     * The image recommendations
     */
    public static final String PRODUCTS_IMAGE_RECS = "image_recs";

    /**
     * The text recommendations
     */
    public static final String PRODUCTS_TEXT_RECS = "text_recs";

    /**
     * The scalar recommendations
     */
    public static final String PRODUCTS_SCALAR_RECS = "scalar_recs";


    /**
     * Unscaled image id key for a product. Only the key string is defined here; the class itself
     * never reads it.
     */
    public static final String PRODUCT_IMGID_UNSCALED = "imgid_unscaled";

    /**
     * Key for extra product data sent alongside the standard fields.
     */
    public static final String PRODUCT_SUPPLEMENTAL = "supplemental_data";

    /**
     * the flags for the product
     */
    public static final String PRODUCT_FLAGS = "flags";

    /**
     * Product-level image list key. It differs from PRODUCTS_REQUEST_RI_IMAGE_SIZES, which is a
     * request key and not a response key.
     */
    public static final String PRODUCT_RI_IMAGES = "ri_images";

    /**
     * Short description key. It pairs with PRODUCT_LONG_DESCRIPTION, which is a separate key.
     */
    public static final String PRODUCT_SHORT_DESCRIPTION = "short_descr";

    /**
     * UPC key for a product.
     */
    public static final String PRODUCT_UPC = "upc";

    /**
     * Product name key. It has the same string value as INFO_NAME, so a lookup cannot tell which
     * object the "name" key came from.
     */
    public static final String PRODUCT_NAME = "name";

    /**
     * A second product name key, separate from PRODUCT_NAME.
     */
    public static final String PRODUCT_PROD_NAME = "prod_name";

    /**
     * Key for a product image URL.
     */
    public static final String PRODUCT_IMAGE_URL = "image_url";

    /**
     * The remaining product keys. Several share their string with keys elsewhere in this class:
     * "bidboost" with INSTANCE_BIDBOOST and "score" with INSTANCE_SCORE. The constant name
     * PRODUCT_GRIPD does not match its value "grpid"; the value is what goes on the wire.
     */
    public static final String PRODUCT_LONG_DESCRIPTION = "long_descr";
    public static final String PRODUCT_SKU = "sku";
    public static final String PRODUCT_BIDBOOST = "bidboost";
    public static final String PRODUCT_MANUFACTURER = "manufacturer";
    public static final String PRODUCT_BRAND = "brand";
    public static final String PRODUCT_SCORE = "score";
    public static final String PRODUCT_GRIPD = "grpid";

    /**
     * The PIS on the Product
     */
    public static final String PRODUCT_PIS = "pis";

    /**
     * The unique PIID for the product
     */
    public static final String PRODUCT_PIID = "piid";

    /**
     * manufacturer part numbers
     */
    public static final String PRODUCT_MPN = "mpn";

    /**
     * Keys for the info object. "store_id" is also the value of STORE_ID, INSTANCE_STORE_ID and
     * INFO_STORE_ID. The retailer key here is "retailer_id", while STORE_RETAILER_ID uses
     * "store_retailerid".
     */
    public static final String INFO_NAME = "name";

    public static final String INFO_STORE_ID = "store_id";
    public static final String INFO_RETAILER_ID = "retailer_id";


    /**
     * Instance score key, with the same value as PRODUCT_SCORE.
     */
    public static final String INSTANCE_SCORE = "score";

    /**
     * the retail piid of the item
     */
    public static final String INSTANCE_PIID = "piid";


    /**
     * Keys for the retrieve-PI request: lookup strategy, image size and hit context.
     */
    public static final String RETRIEVE_PI_LOOKUP_STRATEGY = "lookup_strategy";
    public static final String RETRIEVE_PI_IMAGE_SIZE = "image_size";
    public static final String RETRIEVE_PI_HIT_CONTEXT = "hit_context";

    /**
     * Keys inside an ri image entry: the image itself and its size.
     */
    public static final String RIIMAGE_IMAGE = "img";

    public static final String RIIMAGE_SIZE = "size";

    /**
     * Keys for an image object. Here the id is sent as "object_id", not "id".
     */
    public static final String IMAGE_ID = "object_id";

    public static final String IMAGE_IMAGE = "image";

    /**
     * Image type key.
     */
    public static final String IMAGE_TYPE = "image_type";
}
