package com.welsavel.sdk.catalog.request.category;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.welsavel.sdk.catalog.request.BrowseJsonKeys;
import com.welsavel.sdk.catalog.search.GpSearch;
import com.welsavel.sdk.network.response.SdkAbsGsonResponse;
import com.welsavel.sdk.utility.AbsGsonTypeAdapter;
import com.welsavel.sdk.utility.GsonParserUtils;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * The response object for {@link CategoriesRequest}.
 * <br/>
 * Params ->
 * <ul>
 * <li>branches: Contains a list of Categories</li>
 * </ul>
 * <br/>
 */
public class CategoriesResponse extends SdkAbsGsonResponse implements GpSearch.BrowseResponseApi, Parcelable, Serializable {

    /**
     * The parcelable static field to support parcelable interface
     */
    public static final Parcelable.Creator<CategoriesResponse> CREATOR = new Parcelable.Creator<CategoriesResponse>() {
        /**
         * Method used by the OS to create the response object from the marshaled data
         *
         * @param in the data source to create the object from
         * @return the created response
         */
        @Override
        public CategoriesResponse createFromParcel(final Parcel in) {
            // Reads fields back in the same order writeToParcel wrote them.
            return new CategoriesResponse(in);
        }

        /**
         * Method used by the OS to create an array of a specific size for arrayList
         *
         * @param size the size of the array to create
         * @return the empty array in the special type
         */
        @Override
        public CategoriesResponse[] newArray(final int size) {
            return new CategoriesResponse[size];
        }
    };

    /**
     * The data model supports a list of {@link Category}
     */
    private List<Category> categories;

    /**
     * The constructor for the category response object
     */
    public CategoriesResponse() {
        // Starts with an empty list, so getCategories is non-null for an object made with new.
        categories = new ArrayList<Category>();
    }

    /**
     * Returns the top level categories
     *
     * @return the category list
     */
    @Override
    public List<Category> getCategories() {
        // Returns the live internal list, so callers can change the response's contents through
        // it.
        return this.categories;
    }

    /**
     * Adds the provided categories to the array
     *
     * @param categories the categories that are being set
     */
    void addCategories(final List<Category> categories) {
        // A null or empty input leaves the list unchanged. Repeated calls append and do not
        // replace, so duplicates are kept.
        if (categories != null && categories.size() > 0) {
            this.categories.addAll(categories);
        }
    }

    /**
     * Defines the equality of the response based on its category list
     *
     * @param obj the object that assess equality
     * @return true if the object is equal
     */
    @SuppressWarnings("SimplifiableIfStatement")
    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }

        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }

        final CategoriesResponse that = (CategoriesResponse) obj;

        // Two responses are equal when their category lists are equal in order. That in turn uses
        // Category.equals, which compares hash codes.
        return this.categories != null ? this.categories.equals(that.categories) : that.categories == null;
    }

    /**
     * Overrides the hashcode method to provide a hashcode for this class
     *
     * @return the generated hashcode
     */
    @Override
    public int hashCode() {
        // The hash code comes from a shared helper, not the list. It has to stay consistent with
        // equals above.
        return GpSearch.generateBrowseResponseHashCode(this);
    }

    /**
     * Allows the object to describe its parcelable contents
     *
     * @return bit mask of the parcelable contents
     */
    @Override
    public int describeContents() {
        // No file descriptors are held, so the mask is 0.
        return 0;
    }

    /**
     * Writes the object to parcelable output
     *
     * @param dest  the destination parcel
     * @param flags the contents description flags
     */
    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // Only the category list is written. Any state held by the base response is not carried
        // through the parcel.
        dest.writeTypedList(this.categories);
    }

    /**
     * Creates the object from an incoming parcel
     *
     * @param in the source parcel
     */
    protected CategoriesResponse(final Parcel in) {
        // This path skips the public constructor. The list comes from the parcel, and each
        // Category's environment is not restored.
        this.categories = in.createTypedArrayList(Category.CREATOR);
    }


    // Gson helpers to parse the response from JSON

    /**
     * Returns the type adapter that helps the {@link com.google.gson.Gson} Gson parser deserialize the JSON object to the Java object
     *
     * @return the defined typed adapter instance
     */
    public static CategoriesResponse.CategoriesResponseTypeAdapter getTypeAdapter() {
        // A new adapter is made on each call, with no shared state between them.
        return new CategoriesResponse.CategoriesResponseTypeAdapter();
    }

    /**
     * Gson serializer and deserializer for the categories response
     */
    static class CategoriesResponseTypeAdapter extends AbsGsonTypeAdapter<CategoriesResponse> {

        /**
         * Deserialize the JSON object into a CategoriesResponse object
         *
         * @param json    The Json data being deserialized
         * @param typeOfT The type of the Object to deserialize to
         * @param context The context of the Gson JSON processing logic
         * @return a deserialized object of the same type as its implementation
         * @throws com.google.gson.JsonParseException if the JSON cannot be parsed
         */
        @Override
        public CategoriesResponse deserialize(
                final JsonElement json, final Type typeOfT,
                final JsonDeserializationContext context)
                throws JsonParseException {
            return deserializeCategoriesResponse(json, typeOfT, context);
        }

        /**
         * Implementors must convert the object and return its new serialized JSON Object representation based on it Java Object data
         *
         * @param src       The object that needs to be converted to Json.
         * @param typeOfSrc The actual type (fully generics) of the src object.
         * @param context   The context of the Gson JSON processing logic
         * @return a JsonElement corresponding to the specified object.
         */
        @Override
        public JsonElement serialize(
                final CategoriesResponse src, final Type typeOfSrc,
                final JsonSerializationContext context) {
            return serializeCategoriesResponse(src, typeOfSrc, context);
        }

        /**
         * Deserializer for the object
         *
         * @param jsonElement the json element to pass
         * @param type        the type to pass to the castable responses
         * @param context     the context to deserialize
         * @return the deserialized version of the categories
         * @throws com.google.gson.JsonParseException if the JSON cannot be parsed
         */
        public CategoriesResponse deserializeCategoriesResponse(
                final JsonElement jsonElement, final Type type,
                final JsonDeserializationContext context)
                throws JsonParseException {
            // Throws if the root element is not a JSON object.
            final JsonObject jsonObject = jsonElement.getAsJsonObject();
            // The no-arg constructor gives an empty list. A missing "branches" key therefore still
            // yields an empty list, as long as the helper returns null for a missing array.
            final CategoriesResponse categories = new CategoriesResponse();

            // The "branches" array is parsed as a list of Category through the context. This
            // relies on the Category adapter being registered on the same Gson.
            categories.addCategories(
                    GsonParserUtils.<List<Category>>deserialize(
                            context,
                            GsonParserUtils.getAsJsonArray(
                                    jsonObject,
                                    BrowseJsonKeys.CATEGORIES_BRANCHES
                            ),
                            Category.CHILD_LIST_TYPE

                    )
            );

            return categories;
        }

        /**
         * Special custom serializer for the category response object
         *
         * @param categoriesResponse the response object to serialize
         * @param type               the type of the model
         * @param context            the gson serialize context
         * @return the serialized json element
         */
        public JsonElement serializeCategoriesResponse(
                final CategoriesResponse categoriesResponse, final Type type,
                final JsonSerializationContext context) {
            // Writes only "branches", the mirror of what deserialize reads.
            final JsonObject jsonObject = new JsonObject();

            jsonObject.add(
                    BrowseJsonKeys.CATEGORIES_BRANCHES,
                    GsonParserUtils.serialize(context, categoriesResponse.getCategories(), Category.CHILD_LIST_TYPE)
            );

            return jsonObject;
        }
    }
}
