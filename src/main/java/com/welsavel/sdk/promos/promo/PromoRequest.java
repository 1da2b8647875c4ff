/*
 * Builds the "retrieve_pi" request for one product. The constructor stores fixed field lists,
 * lookup settings and a location choice as named elements through addElement, and getRequestType
 * reports the type. onConfigureGson registers PromoResponse's adapter so that PromoResponseAdapter
 * parses the reply.
 */
package com.welsavel.sdk.promos.promo;

import com.google.gson.GsonBuilder;
import com.welsavel.sdk.WelsavelSdk;
import com.welsavel.sdk.config.ConfigManager;
import com.welsavel.sdk.config.CredentialData;
import com.welsavel.sdk.utility.legacy.LegacyRequestAdapter;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PromoRequest extends LegacyRequestAdapter<PromoResponse> {

    public static final String TYPE = "retrieve_pi";

    public static final String PRODUCT_ID_KEY = "grpid";
    public static final String INSTANCE_ID_KEY = "piid";
    public static final String LOOKUP_STRATEGY_KEY = "lookup_strategy";
    public static final String RI_FIELDS_KEY = "ri_fields";
    public static final String ALTERNATE_STORE_FIELDS_KEY = "store_fields";
    public static final String IMAGE_SIZE_KEY = "image_size";
    public static final String RI_IMAGE_SIZES_KEY = "ri_image_sizes";
    public static final String ZIP_CODE_KEY = "zipcode";
    public static final String MAX_DISTANCE_KEY = "max_dist";
    public static final String HIT_CONTEXT_KEY = "hit_context";

    public PromoRequest(WelsavelSdk sdk, long productId, double localRange) {
        // Delegates with a null instance id, which the main constructor turns into 0.
        this(sdk, productId, localRange, null);
    }

    public PromoRequest(WelsavelSdk sdk, long productId, double localRange, Long instanceId) {
        super(sdk, PromoResponse.class);

        // Check for nulls
        if (instanceId == null) {
            // The piid element is sent as 0, rather than left out, when no instance id is given.
            instanceId = 0L;
        }
        // Wrapping in ArrayList gives resizable lists, unlike the fixed-size ones Arrays.asList
        // returns; these list the retailer and store field names to request.
        List<Object> riFields = new ArrayList<Object>(Arrays.asList("name", "sku", "retailerproductid", "short_descr", "long_descr", "supplemental_data"));
        List<Object> storeFields = new ArrayList<Object>(Arrays.asList("store_phone", "store_hours", "store_map", "store_city", "store_state", "store_street_addr", "store_latitude", "store_longitude", "store_zipcode", "store_message", "store_name", "store_subname", "store_retailerid", "store_supplemental"));
        List<Object> riImageSizes = new ArrayList<Object>();

        addElement(PRODUCT_ID_KEY, productId);
        addElement(INSTANCE_ID_KEY, instanceId);
        addElement(LOOKUP_STRATEGY_KEY, "local");
        addElement(RI_FIELDS_KEY, riFields);
        addElement(ALTERNATE_STORE_FIELDS_KEY, storeFields);
        addElement(IMAGE_SIZE_KEY, new BigInteger("18446744071562067968"));
        addElement(RI_IMAGE_SIZES_KEY, riImageSizes);
        ConfigManager configManager = sdk.getConfigManager();
        // Sends "USEGPS" only when the SDK's ConfigManager exists and reports a location;
        // otherwise the fixed zipcode "99999" is sent.
        if (configManager != null && configManager.getLocation() != null) {
            addElement(ZIP_CODE_KEY, "USEGPS");
        } else {
            addElement(ZIP_CODE_KEY, "99999");
        }
        // The max distance is derived from localRange by CredentialData.getSearchDistance and is
        // not sent as the raw value.
        addElement(MAX_DISTANCE_KEY, CredentialData.getSearchDistance(localRange));
        addElement(HIT_CONTEXT_KEY, 0);
    }

    @Override
    public String getRequestType() {
        return TYPE;
    }

    @Override
    protected void onConfigureGson(GsonBuilder gsonBuilder) {
        // Keeps the superclass's Gson setup and adds the PromoResponse adapter on top of it.
        super.onConfigureGson(gsonBuilder);
        gsonBuilder.registerTypeAdapter(PromoResponse.class, PromoResponse.getTypeAdapter());
    }
}
