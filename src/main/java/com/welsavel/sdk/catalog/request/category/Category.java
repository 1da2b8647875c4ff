package com.welsavel.sdk.catalog.request.category;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.reflect.TypeToken;
import com.welsavel.sdk.GpEnvironment;
import com.welsavel.sdk.catalog.PreFetchManager;
import com.welsavel.sdk.catalog.request.BrowseJsonKeys;
import com.welsavel.sdk.catalog.search.GpSearch;
import com.welsavel.sdk.utility.AbsGsonTypeAdapter;
import com.welsavel.sdk.utility.GsonParserUtils;
import com.welsavel.sdk.utility.JsonTool;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * The category object for holding data about a category, more specifically this object is an <b>Explicit</b> implementation
 * of the BrowseBranch response JSON
 */
public class Category implements Parcelable, GpSearch.CategoryApi, Serializable {
    /**
     * These are the same strings as the BRANCH_ID, BRANCH_TITLE and BRANCH_QUERY keys in
     * BrowseJsonKeys. Both copies must stay aligned.
     */
    public static final String KEY_ID = "browseid";
    public static final String KEY_TITLE = "title";
    public static final String KEY_QUERY = "query";
    public static final String KEY_IMAGE_HASH = "image";
    public static final String KEY_BANNER_POSITION = "banner_position";

    /**
     * The parcelable static field to support parcelable interface
     */
    public static final Parcelable.Creator<Category> CREATOR = new Parcelable.Creator<Category>() {
        /**
         * Method used by the OS to create the Category object from the marshaled data
         *
         * @param in the data source to create the object from
         * @return the created Category
         */
        @Override
        public Category createFromParcel(final Parcel in) {
            // Order must match writeToParcel.
            return new Category(
                    in
            );
        }

        /**
         * Method used by the OS to create an array of a specific size for arrayList
         *
         * @param size the size of the array to create
         * @return the empty array in the special type
         */
        @Override
        public Category[] newArray(final int size) {
            return new Category[size];
        }
    };

    /**
     * Set once and then kept. It is passed to the prefetch manager when children are read.
     */
    private GpEnvironment environment = null;

    /**
     * The category id for the current category
     */
    private int categoryId;

    /**
     * The title of the category
     */
    private String title;

    /**
     * The query for the category, used to support search logic to the server
     */
    private String query;

    /**
     * The image URL of the category
     */
    private String imageUrl;

    /**
     * The banner position of the category
     */
    private String bannerPosition;

    /**
     * The child category list, this list is here because this particular sub class allows for
     * recursive nesting of JSON data
     */
    private List<Category> childList;

    /**
     * Stays null until it is read or parsed. getPriority then fills in 1.
     */
    private Integer priority;

    /**
     * Creates an instance of the category model
     */
    public Category() {
        // The list is never null after this constructor, so addChildren can append.
        childList = new ArrayList<Category>();
    }

    /**
     * Field order must match writeToParcel exactly: id, title, query, image, banner, children,
     * priority. The environment is not parcelled and stays null here.
     */
    protected Category(final Parcel in) {
        this.categoryId = in.readInt();
        this.title = in.readString();
        this.query = in.readString();
        this.imageUrl = in.readString();
        this.bannerPosition = in.readString();
        this.childList = in.createTypedArrayList(Category.CREATOR);
        // The value read here is never null, because writeToParcel writes getPriority(), which
        // defaults to 1.
        this.priority = in.readInt();
    }

    /**
     * First write wins. Once an environment is set, later calls are ignored, including calls with
     * null.
     */
    public void setEnvironment(GpEnvironment environment) {
        if (this.environment == null) {
            this.environment = environment;
        }
    }

    /**
     * The category id for the current category
     *
     * @return the category id
     */
    @Override
    public int getId() {
        // Returns 0 when the JSON had no id, because of the parse default.
        return categoryId;
    }

    /**
     * The title of the category
     *
     * @return the title of the category
     */
    @Override
    public String getTitle() {
        return title;
    }

    /**
     * The query for the category, used to support search logic to the server
     *
     * @return the category's query
     */
    @Override
    public String getQuery() {
        return query;
    }

    /**
     * The image URL of the category
     *
     * @return the category image URL
     */
    @Override
    public String getImageUrl() {
        return imageUrl;
    }

    /**
     * Returns the raw "banner_position" string, or null when it is absent.
     */
    @Override
    public String getBannerPosition() {
        return bannerPosition;
    }

    /**
     * The child category list, this list is here because this particular sub class allows for
     * recursive nesting of JSON data
     *
     * @return the list of categories under the category
     */
    @Override
    public List<Category> getChildList() {
        // Side effect on every call: the prefetch manager is told these children were selected.
        // Use getChildListNoSideEffects for internal reads such as serialization.
        PreFetchManager.getInstance().notifyCategoriesWasSelected(childList, environment);
        return childList;
    }

    /**
     * The child category list without notifying the prefetch manager
     *
     * @return the list of categories under the category without side effects of prefetching
     */
    @Override
    public List<Category> getChildListNoSideEffects() {
        return childList;
    }

    /**
     * Sets the category ID for the category
     *
     * @param categoryId the identifier of the category to set
     */
    void setCategoryId(final Integer categoryId) {
        // Unboxing throws NullPointerException if null is passed.
        this.categoryId = categoryId;
    }

    /**
     * Sets the category title for the category
     *
     * @param title the title to set on the category
     */
    void setTitle(final String title) {
        this.title = title;
    }

    /**
     * Sets the query for the category
     *
     * @param query the query to assign to the category
     */
    void setQuery(final String query) {
        this.query = query;
    }

    /**
     * Sets the image URL on the category
     *
     * @param imageHash the image URL to assign to the category
     */
    void setImageUrl(final String imageHash) {
        this.imageUrl = imageHash;
    }

    void setBannerPosition(final String bannerPosition) {
        this.bannerPosition = bannerPosition;
    }

    /**
     * Adds the nonnull children to the category
     *
     * @param children the categories to add to the list
     */
    void addChildren(final List<Category> children) {
        // Null or empty input is ignored. Otherwise children are appended after any existing ones.
        if (children != null && children.size() > 0) {
            this.childList.addAll(children);
        }
    }

    /**
     * The sortable priority of this category
     *
     * @return the priority
     */
    public int getPriority() {
        // Lazily sets the default of 1, so even a read mutates the object.
        if (this.priority == null) {
            this.priority = 1;
        }
        return this.priority;
    }

    /**
     * Defines the equality of the category based on the generated category hash code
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

        final Category category = (Category) obj;

        // Equality is decided only by the generated hash codes. Two different categories whose
        // hashes collide compare as equal.
        return GpSearch.generateCategoryHashCode(this) == GpSearch.generateCategoryHashCode(category);
    }

    /**
     * Overrides the hashcode method to provide a hashcode for this class
     *
     * @return the generated hashcode
     */
    @Override
    public int hashCode() {
        return GpSearch.generateCategoryHashCode(this);
    }

    /**
     * Allows the object to describe its parcelable contents
     *
     * @return bit mask of the parcelable contents
     */
    @Override
    public int describeContents() {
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
        dest.writeInt(this.categoryId);
        dest.writeString(this.title);
        dest.writeString(this.query);
        dest.writeString(this.imageUrl);
        dest.writeString(this.bannerPosition);
        dest.writeTypedList(this.childList);
        // getPriority() is used instead of the field, so null is never written. The reader uses
        // readInt and cannot accept a missing value.
        dest.writeInt(getPriority());
    }

    /**
     * Each adapter carries one environment and stamps it onto every Category it parses.
     */
    public static CategoryTypeAdapter getTypeAdapter(GpEnvironment environment) {
        return new CategoryTypeAdapter(environment);
    }

    /**
     * Gson serializer and deserializer for the category
     */
    static class CategoryTypeAdapter extends AbsGsonTypeAdapter<Category> {

        private final GpEnvironment environment;

        public CategoryTypeAdapter(GpEnvironment environment) {
            this.environment = environment;
        }

        /**
         * Deserialize the JSON object into a Category
         *
         * @param json    The Json data being deserialized
         * @param typeOfT The type of the Object to deserialize to
         * @param context The context of the Gson JSON processing logic
         * @return a deserialized object of the same type as its implementation
         * @throws JsonParseException if the JSON cannot be parsed
         */
        @Override
        public Category deserialize(
                final JsonElement json, final Type typeOfT,
                final JsonDeserializationContext context) throws JsonParseException {
            return deserializeCategory(json, typeOfT, context);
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
                final Category src, final Type typeOfSrc,
                final JsonSerializationContext context) {
            return serializeCategory(src, typeOfSrc, context);
        }

        /**
         * The special deserialization logic for a category
         *
         * @param json    The Json data being deserialized
         * @param typeOfT The type of the Object to deserialize to
         * @param context The context of the Gson JSON processing logic
         * @return a deserialized object of the same type as its implementation
         * @throws JsonParseException if the JSON cannot be parsed
         */
        public Category deserializeCategory(
                final JsonElement json,
                final Type typeOfT,
                final JsonDeserializationContext context)
                throws JsonParseException {
            final JsonObject jsonObject = json.getAsJsonObject();
            final Category category = new Category();
            // The environment is set before the children are parsed. Nested categories pass
            // through this same adapter, so they get it too.
            category.setEnvironment(this.environment);

            category.setTitle(
                    GsonParserUtils.getAsString(jsonObject, KEY_TITLE)
            );
            // A missing id becomes 0.
            category.setCategoryId(
                    GsonParserUtils.getAsInt(jsonObject, KEY_ID, 0)
            );
            category.setQuery(
                    GsonParserUtils.getAsString(jsonObject, KEY_QUERY)
            );
            category.setImageUrl(
                    GsonParserUtils.getAsString(jsonObject, KEY_IMAGE_HASH)
            );
            category.setBannerPosition(
                    GsonParserUtils.getAsString(jsonObject, KEY_BANNER_POSITION)
            );
            // Nested "branches" recurse through the context back into this adapter, with no depth
            // limit.
            category.addChildren(
                    GsonParserUtils.<List<Category>>deserialize(
                            context,
                            GsonParserUtils.getAsJsonArray(
                                    jsonObject,
                                    BrowseJsonKeys.CATEGORIES_BRANCHES
                            ),
                            Category.CHILD_LIST_TYPE

                    )
            );
            // A missing "priority" defaults to 1, matching getPriority. This uses JsonTool rather
            // than GsonParserUtils.
            category.priority = JsonTool.getInt(jsonObject, "priority", 1);
            return category;
        }

        /**
         * Converts the object to its JSON representation
         *
         * @param categoryObject the object that needs to be converted to Json.
         * @param type           The actual type (fully generics) of the src object.
         * @param context        The context of the Gson JSON processing logic
         * @return a JsonElement corresponding to the category object
         */
        public JsonElement serializeCategory(
                final Category categoryObject, final Type type,
                final JsonSerializationContext context) {
            final JsonObject jsonObject = new JsonObject();

            jsonObject.addProperty(KEY_TITLE, categoryObject.getTitle());
            jsonObject.addProperty(KEY_ID, categoryObject.getId());
            jsonObject.addProperty(KEY_QUERY, categoryObject.getQuery());
            jsonObject.addProperty(KEY_IMAGE_HASH, categoryObject.getImageUrl());
            jsonObject.addProperty(KEY_BANNER_POSITION, categoryObject.getBannerPosition());
            // Uses the no-side-effect getter so serializing does not trigger prefetching.
            jsonObject.add(
                    BrowseJsonKeys.CATEGORIES_BRANCHES,
                    GsonParserUtils.serialize(context, categoryObject.getChildListNoSideEffects(), Category.CHILD_LIST_TYPE)
            );
            // Always written, with a default of 1, so a round trip turns an unset priority into an
            // explicit 1.
            jsonObject.addProperty("priority", categoryObject.getPriority());

            return jsonObject;
        }
    }

    /**
     * The json token helper type to parse arrays
     */
    static final TypeToken<List<Category>> CHILD_LIST_TYPE = new TypeToken<List<Category>>() {
    };
}
