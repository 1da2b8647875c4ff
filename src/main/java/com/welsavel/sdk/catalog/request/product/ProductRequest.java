/*
 * Builds a "retrieve_pi" request for one product. It reuses BaseProductRequest's field lists and
 * adds the product group id, instance id, search radius, lookup strategy and zipcode. The public
 * constructors fill in defaults step by step: instance id 0, then all supported RI fields, then
 * all supported store fields. They end in the four-array constructor, which runs the setters in a
 * fixed order. The Gson setup registers the Product and Product.Child adapters used to parse the
 * response.
 */
package com.welsavel.sdk.catalog.request.product;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.GsonBuilder;
import com.welsavel.sdk.network.request.RiFields;
import com.welsavel.sdk.network.request.StoreFields;

import java.math.BigInteger;

@Deprecated
public class ProductRequest extends BaseProductRequest<Product> {

    static final BigInteger imageSize =
            new BigInteger("18446744071562067968");

    public ProductRequest(Context context, long productId, double radius) {
        this(context, productId, radius, 0L);
    }

    public ProductRequest(Context context, long productId, double radius,
                          long piid) {
        this(context, productId, radius, piid, RiFields.SUPPORTED_FIELDS);
    }

    public ProductRequest(Context context, long productId, double radius,
                          long piid, RiFields... riFields) {
        this(context, productId, radius, piid, riFields,
            StoreFields.SUPPORTED_FIELDS);
    }

    public ProductRequest(Context context, long productId, double radius,
                          long piid, RiFields[] riFields,
                          StoreFields... storeFields) {
        // super appends the RI and store fields before the setters below run. Of these setters,
        // only setMaximumDistance also adds a REST query parameter.
        super(context, Product.class, riFields, storeFields);

        initZipcode();
        setLookupStrategy("local");
        setProductGrpId(productId);
        setMaximumDistance(radius);
        setProductInstanceId(piid);

        addElement("hit_context", 0x00);
        // Writes image_size again; the base constructor already stored the same digit string under
        // this key.
        addElement("image_size", imageSize);
    }

    /**
     * Sends "USEGPS" only when a config manager exists and reports a location; otherwise it sends
     * "99999". getConfigManager is called twice in the check.
     */
    void initZipcode() {
        addElement("zipcode",
                (getConfigManager() != null) && (getConfigManager().getLocation() != null) ?
                        "USEGPS" : "99999");
    }

    /**
     * Negative ids are clamped, e.g. -5 becomes 0; zero and positive ids pass through unchanged.
     */
    public void setProductGrpId(long productId) {
        long id = productId;
        if (productId < 0) {
            id = 0;
        }

        addElement("grpid", id);
    }

    /**
     * A null or empty strategy is ignored, leaving any earlier value in place.
     */
    public void setLookupStrategy(String strategy) {
        if (!TextUtils.isEmpty(strategy)) {
            addElement("lookup_strategy", strategy);
        }
    }

    /**
     * Uses the same clamp as setProductGrpId, so both the default piid 0 and any negative piid
     * send 0.
     */
    public void setProductInstanceId(long piid) {
        long id = piid;
        if (piid < 0) {
            id = 0;
        }

        addElement("piid", id);
    }

    @Override
    protected void onConfigureGson(GsonBuilder gsonBuilder) {
        super.onConfigureGson(gsonBuilder);

        gsonBuilder.registerTypeAdapter(Product.class,
                Product.getTypeAdapter());
        gsonBuilder.registerTypeAdapter(Product.Child.class,
                Product.Child.getTypeAdapter());
    }

    @Override
    public String getRequestType() {
        return "retrieve_pi";
    }
}
