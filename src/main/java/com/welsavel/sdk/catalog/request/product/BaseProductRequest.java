/*
 * Builds the JSON body shared by the product requests on top of SdkAbsIonRequest's element and
 * query-parameter store. The body holds three arrays keyed "ri_fields", "store_fields" and
 * "ri_image_sizes", plus a fixed "image_size" number. The narrower constructors fill the missing
 * field list with its SUPPORTED_FIELDS default, and all of them funnel into the two-argument
 * constructor, which creates the arrays before anything is appended. The field setters append
 * through the lazy array getters, so repeated calls accumulate entries; overrideStoreFields is the
 * only method that empties a list first. setMaximumDistance is the one setter here that writes
 * both a body element and a REST query parameter.
 */
package com.welsavel.sdk.catalog.request.product;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonPrimitive;
import com.welsavel.sdk.network.model.SdkResponse;
import com.welsavel.sdk.network.request.RiFields;
import com.welsavel.sdk.network.request.SdkAbsIonRequest;
import com.welsavel.sdk.network.request.StoreFields;
import com.welsavel.sdk.utility.GsonParserUtils;
import com.welsavel.sdk.utility.SdkUtils;

import java.math.BigInteger;

@Deprecated
public abstract class BaseProductRequest<R extends SdkResponse> extends SdkAbsIonRequest<R> {

    /**
     * Takes custom store fields and requests every supported RI field; the next constructor is the
     * mirror case.
     */
    protected BaseProductRequest(Context context, Class<R> clazz,
                                 StoreFields[] storeFields) {
        this(context, clazz, RiFields.SUPPORTED_FIELDS, storeFields);
    }

    protected BaseProductRequest(Context context, Class<R> clazz,
                                 RiFields[] riFields) {
        this(context, clazz, riFields, StoreFields.SUPPORTED_FIELDS);
    }

    protected BaseProductRequest(Context context, Class<R> clazz,
                                 RiFields[] riFields,
                                 StoreFields[] storeFields) {
        // Delegating first means image_size and the three empty arrays already exist, so the
        // appends below land in arrays the body already holds.
        this(context, clazz);

        setRiFields(riFields);
        setStoreFields(storeFields);
    }

    protected BaseProductRequest(Context context, Class<R> clazz) {
        super(context, clazz);

        // Called only for their side effect: each getter registers an empty array under its key,
        // so ri_fields, ri_image_sizes and store_fields are in the body even when no field is ever
        // added.
        getRiFieldsArray();
        getRiImageSizesArray();
        getStoreFieldsArray();

        // A fixed value sent as a BigInteger; ProductRequest later writes the same digit string
        // again under this key.
        addElement("image_size", new BigInteger("18446744071562067968"));
    }

    /**
     * Converts units with SdkUtils.getSearchDistance and writes the resulting int to both the body
     * and the REST query, as the same number.
     */
    public void setMaximumDistance(double units) {
        int maxDistance = SdkUtils.getSearchDistance(units);

        addElement("max_dist", maxDistance);
        addRestUrlQueryParameter("max_dist", Integer.toString(maxDistance));
    }

    /**
     * The appended string is field.toString(), so a null field throws NullPointerException here.
     */
    public void addRiField(RiFields field) {
        addCustomRiField(field.toString());
    }

    /**
     * Nothing checks for duplicates, so adding the same name twice puts it in ri_fields twice.
     * Strings that SdkUtils.isNullOrEmpty reports are dropped, but only after the array has been
     * fetched or created.
     */
    public void addCustomRiField(String field) {
        JsonArray riFields = getRiFieldsArray();
        if (!SdkUtils.isNullOrEmpty(field)) {
            riFields.add(new JsonPrimitive(field));
        }
    }

    /**
     * Appends to whatever ri_fields already holds rather than replacing it; a null or empty
     * argument changes nothing.
     */
    public void setRiFields(RiFields... riFields) {
        if ((riFields != null) && (riFields.length > 0)) {
            for (RiFields field : riFields) {
                addRiField(field);
            }
        }
    }

    public void addCustomStoreField(String field) {
        JsonArray storeFields = getStoreFieldsArray();
        if (!SdkUtils.isNullOrEmpty(field)) {
            storeFields.add(new JsonPrimitive(field));
        }
    }

    public void addStoreField(StoreFields field) {
        addCustomStoreField(field.toString());
    }

    /**
     * Follows the same append-only rule as setRiFields, applied to store_fields.
     */
    public void setStoreFields(StoreFields... storeFields) {
        if ((storeFields != null) && (storeFields.length > 0)) {
            for (StoreFields field : storeFields) {
                addStoreField(field);
            }
        }
    }

    /**
     * Unlike setStoreFields, this first passes the current store_fields array to
     * GsonParserUtils.clearJsonArray and then appends the given fields; with a null or empty
     * argument nothing is appended afterwards.
     */
    public void overrideStoreFields(StoreFields... storeFields) {
        GsonParserUtils.clearJsonArray(getStoreFieldsArray());
        setStoreFields(storeFields);
    }

    /**
     * Each call appends one [width, height] pair, e.g. addRiImageSize(320, 240) adds [320,240].
     * Sizes are neither range-checked nor deduplicated.
     */
    public void addRiImageSize(int width, int height) {
        JsonArray riImageSizes = getRiImageSizesArray();
        JsonArray imageSize = new JsonArray();
        imageSize.add(new JsonPrimitive(width));
        imageSize.add(new JsonPrimitive(height));
        riImageSizes.add(imageSize);
    }

    /**
     * Returns the array under ri_fields, creating and registering an empty one on first use.
     * Callers append to the returned array without storing it again. A non-array element under
     * this key would fail the cast with ClassCastException. The two getters below follow the same
     * pattern.
     */
    JsonArray getRiFieldsArray() {
        JsonArray riFields = (JsonArray) getElement("ri_fields");
        if (riFields == null) {
            riFields = new JsonArray();
            addElement("ri_fields", riFields);
        }
        return riFields;
    }

    JsonArray getStoreFieldsArray() {
        JsonArray storeFields = (JsonArray) getElement("store_fields");
        if (storeFields == null) {
            storeFields = new JsonArray();
            addElement("store_fields", storeFields);
        }
        return storeFields;
    }

    JsonArray getRiImageSizesArray() {
        JsonArray riImageSizes = (JsonArray) getElement("ri_image_sizes");
        if (riImageSizes == null) {
            riImageSizes = new JsonArray();
            addElement("ri_image_sizes", riImageSizes);
        }
        return riImageSizes;
    }
}
