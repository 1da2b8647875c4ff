/*
 * Models a moment read from the moments API, with its list of linked products. MomentTypeAdapter
 * and MomemtProductTypeAdapter map it to and from JSON under the key constants below, and
 * Parcelable carries it between Android components. The environment field is kept outside both
 * JSON and parcel data. The adapters set it while parsing, and getImageUrl uses it to look up the
 * SDK instance that supplies the image URL prefix. compareTo sorts featured moments first and
 * newest first within each group.
 */
package com.welsavel.sdk.moments;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.reflect.TypeToken;
import com.welsavel.sdk.GpEnvironment;
import com.welsavel.sdk.WelsavelSdk;
import com.welsavel.sdk.network.response.SdkAbsGsonResponse;
import com.welsavel.sdk.utility.AbsGsonTypeAdapter;
import com.welsavel.sdk.utility.GsonParserUtils;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Moment extends SdkAbsGsonResponse implements Parcelable, Serializable, Comparable<Moment> {

    // MARK: JSON Keys

    public static final String MOMENT_SUPPLEMENTAL_KEY = "supplemental";
    /**
     * The JSON adapters use these strings both when reading and when writing, so changing one
     * changes the wire format in both directions.
     */
    public static final String MOMENT_IMAGE_HASH_KEY = "imageName";
    public static final String MOMENT_LOCATION_KEY = "location";
    public static final String MOMENT_DESCRIPTION_KEY = "description";
    public static final String MOMENT_DATE_KEY = "submitDate";
    public static final String MOMENT_USER_ID_KEY = "mobileUserProfileId";
    public static final String MOMENT_ID_KEY = "id";
    public static final String MOMENT_ACCEPTANCE_STATE_KEY = "acceptanceStateId";
    public static final String MOMENT_LIKES_KEY = "likes";
    public static final String MOMENT_LIKED_KEY = "liked";
    public static final String MOMENT_TITLE_KEY = "title";
    /**
     * The product keys are read inside each element of the productInfo array, and
     * PRODUCT_IMAGE_HASH_KEY is read one level deeper, inside each element of the ri_images array.
     */
    public static final String PRODUCTS_KEY = "productInfo";
    public static final String PRODUCT_ID_KEY = "grpid";
    public static final String PRODUCT_NAME_KEY = "name";
    public static final String PRODUCT_DESC_KEY = "short_descr";
    public static final String PRODUCT_IMAGES_KEY = "ri_images";
    public static final String PRODUCT_IMAGE_HASH_KEY = "img";

    // MARK: Custom Static

    private final static Gson gson = new GsonBuilder().create();
    /**
     * The anonymous TypeToken subclasses keep the full generic type, so Gson knows the element
     * types when encoding the supplemental map and the product list.
     */
    private final static TypeToken<HashMap<String, Object>> mapType = new TypeToken<HashMap<String, Object>>() {};
    private final static TypeToken<List<Product>> productListType = new TypeToken<List<Product>>() {};

    /**
     * Each call returns a new adapter bound to the given environment, and every moment that
     * adapter parses gets that environment.
     */
    public static MomentTypeAdapter getTypeAdapter(GpEnvironment environment) {
        return new MomentTypeAdapter(environment);
    }

    // MARK: Acceptance States

    public final static int ACCEPTANCE_STATE_SUBMITTED = 1;
    /**
     * The server's acceptanceStateId is stored as a plain int. A value outside 1 to 5, such as the
     * field's default 0, makes every isX check below return false.
     */
    public final static int ACCEPTANCE_STATE_FEATURED = 2;
    public final static int ACCEPTANCE_STATE_ACCEPTED = 3;
    public final static int ACCEPTANCE_STATE_REJECTED = 4;
    public final static int ACCEPTANCE_STATE_ARCHIVED = 5;

    // MARK: Public static interfaces

    /** Used when creating the Parcelable instance. */
    public final static Creator<Moment> CREATOR = new Creator<Moment>() {
        // Delegates to the Parcel constructor, which must read fields in the order writeToParcel
        // writes them.
        public Moment createFromParcel(Parcel in) {
            return new Moment(in);
        }

        public Moment[] newArray(int size) {
            return new Moment[size];
        }
    };

    // MARK: Members

    /** Needed to build image URLs; not part of the parcel or JSON data. */
    private GpEnvironment environment = null;

    private int id;
    private long userId;
    private long date;
    private int acceptanceState;
    private String title;
    private String description;
    private String location;
    /**
     * This list is public and mutable, and the copy constructor shares the same instance rather
     * than building a new one.
     */
    public List<Product> productList;
    private String imageHash;
    private int likes;
    private boolean liked;
    /**
     * Values may be any object. In a parcel they travel as a JSON string, so only what Gson can
     * encode survives.
     */
    private Map<String, Object> supplementalData;

    /**
     * Starts with an empty list and map, because addProducts and addSupplementalData append to
     * them and would fail on null.
     */
    public Moment() {
        productList = new ArrayList<>();
        supplementalData = new HashMap<>();
    }

    /**
     * Constructor for a {@link Moment} item.
     *
     * @param id {@link #setId(int)}
     * @param userId {@link #setUserId(long)}
     * @param date {@link #setDate(long)}
     * @param acceptanceState {@link #setAcceptanceState(int)}
     * @param title {@link #setTitle(String)}
     * @param description {@link #setDescription(String)}
     * @param location {@link #setLocation(String)}
     * @param products {@link #addProducts(List)}
     * @param imageHash {@link #setImageHash(String)}
     * @param likes {@link #setLikes(int)}
     * @param liked {@link #setLiked(boolean)}
     * @param supplemental {@link #addSupplementalData(Map)}
     *
     * @see #setEnvironment(GpEnvironment) constructors don't set the environment
     */
    public Moment(int id, long userId, long date, int acceptanceState, String title, String description, String location,
                  List<Product> products, String imageHash, int likes, boolean liked, Map<String, Object> supplemental) {
        // Must run first so the list and map exist before addProducts and addSupplementalData use
        // them.
        this();

        setId(id);
        setUserId(userId);
        setDate(date);
        setAcceptanceState(acceptanceState);
        setTitle(title);
        setDescription(description);
        setLocation(location);
        // Copies the elements into this moment's own list, so later changes to the caller's list
        // are not seen here.
        addProducts(products);
        setImageHash(imageHash);
        setLikes(likes);
        setLiked(liked);
        addSupplementalData(supplemental);
    }

    /**
     * Reads fields in exactly the order writeToParcel wrote them. The environment is not in the
     * parcel, so it stays null until setEnvironment is called, and getImageUrl on an unparcelled
     * moment passes null to WelsavelSdk.getInstance.
     */
    protected Moment(Parcel in) {
        id = in.readInt();
        userId = in.readLong();
        date = in.readLong();
        acceptanceState = in.readInt();
        title = in.readString();
        description = in.readString();
        location = in.readString();
        // Rebuilds each Product through Product.CREATOR, and those products also have no
        // environment.
        productList = in.createTypedArrayList(Product.CREATOR);
        imageHash = in.readString();
        likes = in.readInt();
        liked = in.readByte() != 0;

        // The map comes back from JSON as a HashMap<String, Object>, so Gson turns numbers into
        // Double. An Integer 3 written by writeToParcel reads back as 3.0, and then equals fails
        // against the original.
        String mapData = in.readString();
        Type mapT = mapType.getType();
        supplementalData = gson.fromJson(mapData, mapT);
    }

    /**
     * Copy Constructor
     * @param moment The moment to copy
     */
    public Moment(Moment moment) {
        // With a null argument, every field keeps its Java default, so productList and
        // supplementalData are null rather than empty.
        if (moment != null) {
            this.id = moment.getId();
            this.userId = moment.getUserId();
            this.date = moment.getDate();
            this.title= moment.getTitle();
            this.description = moment.getDescription();
            this.location = moment.getLocation();
            // Assigns the same list and map instances as the source, so adding a product or a
            // supplemental entry through either moment shows up in both.
            this.productList = moment.getProductList();
            this.imageHash = moment.getImageHash();
            this.likes = moment.getLikes();
            this.liked = moment.isLiked();
            this.supplementalData = moment.getSupplementalData();
            this.acceptanceState = moment.getAcceptanceState();
            this.environment = moment.environment;
        }
    }

    // MARK: Setters

    /**
     * @param acceptanceState set the acceptance state as one of {@link #ACCEPTANCE_STATE_SUBMITTED}, {@link #ACCEPTANCE_STATE_FEATURED},
     * {@link #ACCEPTANCE_STATE_ACCEPTED}, {@link #ACCEPTANCE_STATE_REJECTED} or {@link #ACCEPTANCE_STATE_ARCHIVED}
     */
    void setAcceptanceState(int acceptanceState) {
        this.acceptanceState = acceptanceState;
    }

    /**
     * @param userId the id of the user profile that submitted the moment
     */
    void setUserId(long userId) {
        this.userId = userId;
    }

    void setTitle(String title) {
        this.title = title;
    }

    /**
     * Null or empty input is ignored. Otherwise the items are appended to any already present, and
     * duplicates are kept.
     */
    void addProducts(List<Product> products) {
        if (products != null && products.size() > 0) {
            this.productList.addAll(products);
        }
    }

    /**
     * Entries are merged with putAll, so a key already present is overwritten by the new value,
     * and a null or empty map changes nothing.
     */
    void addSupplementalData(Map<String, Object> supplemental) {
        if (supplemental != null && supplemental.size() > 0) {
            this.supplementalData.putAll(supplemental);
        }
    }

    void setLiked(boolean liked) {
        this.liked = liked;
    }

    void setId(int id) {
        this.id = id;
    }

    /**
     * @param date milliseconds since epoch
     */
    void setDate(long date) {
        this.date = date;
    }

    void setDescription(String description) {
        this.description = description;
    }

    void setLikes(int likes) {
        this.likes = likes;
    }

    void setLocation(String location) {
        this.location = location;
    }

    void setImageHash(String imageHash) {
        this.imageHash = imageHash;
    }

    /**
     * When accessing any client media URL the SDK member {@link #environment} is needed.
     * An already set environment is not overridden.
     */
    public void setEnvironment(GpEnvironment environment) {
        // Only the first non-null environment is kept. Passing null while none is set leaves it
        // null, and a later different environment is ignored.
        if (this.environment == null) {
            this.environment = environment;
        }
    }

    // MARK: Getters

    public int getAcceptanceState() {
        return acceptanceState;
    }

    public long getDate() {
        return date;
    }

    public String getDescription() {
        return description;
    }

    /**
     * @return id of the Moment
     */
    public int getId() {
        return id;
    }

    /**
     * @return hash of the image, may be null or empty.
     */
    public String getImageHash() {
        return imageHash;
    }

    /**
     * Get the url that should be used to access the image if the moment has an image.
     *
     * @return remote image url or empty string
     */
    public String getImageUrl() {
        WelsavelSdk sdk = WelsavelSdk.getInstance(environment);
        return !TextUtils.isEmpty(imageHash)
                ? sdk.getConfigManager().getImageUrlPrefix() + imageHash
                : "";
    }

    public int getLikes() {
        return likes;
    }

    public String getLocation() {
        return location;
    }

    public List<Product> getProductList() {
        return productList;
    }

    public Map<String, Object> getSupplementalData() {
        return supplementalData;
    }

    public String getTitle() {
        return title;
    }

    public long getUserId() {
        return userId;
    }

    public boolean isLiked() {
        return liked;
    }

    // MARK: Convenience

    /**
     * Has the moment been accepted, will return true for
     * {@link #ACCEPTANCE_STATE_ACCEPTED} moments.
     */
    public boolean isAccepted() {
        // Like the other isX checks, this is an exact match against one constant, so exactly one
        // of them can be true, or none for an unknown state.
        return getAcceptanceState() == ACCEPTANCE_STATE_ACCEPTED;
    }

    /**
     * Has the moment been archived, will return true for
     * {@link #ACCEPTANCE_STATE_ARCHIVED} moments.
     */
    public boolean isArchived() {
        return getAcceptanceState() == ACCEPTANCE_STATE_ARCHIVED;
    }

    /**
     * Has the moment been featured, will return true for
     * {@link #ACCEPTANCE_STATE_FEATURED} moments.
     */
    public boolean isFeatured() {
        return getAcceptanceState() == ACCEPTANCE_STATE_FEATURED;
    }

    /**
     * Has the moment been rejected, will return true for
     * {@link #ACCEPTANCE_STATE_REJECTED} moments.
     */
    public boolean isRejected() {
        return getAcceptanceState() == ACCEPTANCE_STATE_REJECTED;
    }

    /**
     * Has the moment been submitted and not yet reviewed, will return true for
     * {@link #ACCEPTANCE_STATE_SUBMITTED} moments.
     */
    public boolean isSubmitted() {
        return getAcceptanceState() == ACCEPTANCE_STATE_SUBMITTED;
    }

    @Override
    public int compareTo(@NonNull Moment another) {
        // A featured moment compares as smaller than a non-featured one, whatever the dates are.
        if (isFeatured() && !another.isFeatured()) {
            return -1;
        } else if (!isFeatured() && another.isFeatured()) {
            return 1;
        }

        // Arguments are reversed to sort newest first. For this.date 100 and another.date 200,
        // Long.compare(200, 100) returns 1, so the newer moment comes first. Two featured or two
        // non-featured moments are both ordered this way.
        return Long.compare(another.getDate(), getDate());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order of writes is the parcel format, and it must stay in step with the Parcel
        // constructor.
        dest.writeInt(id);
        dest.writeLong(userId);
        dest.writeLong(date);
        dest.writeInt(acceptanceState);
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(location);
        dest.writeTypedList(productList);
        dest.writeString(imageHash);
        dest.writeInt(likes);
        dest.writeByte((byte) (liked ? 1 : 0));

        // The map is written as one JSON string, because a parcel has no direct way to hold
        // arbitrary Object values.
        String mapData = gson.toJson(supplementalData);
        dest.writeString(mapData);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The class must match exactly, so a subclass instance is never equal to a Moment. The
        // environment takes no part in equals or hashCode.
        if (o == null || getClass() != o.getClass()) return false;

        Moment that = (Moment) o;

        if (id != that.id)
            return false;
        if (userId != that.userId)
            return false;
        if (date != that.date)
            return false;
        if (acceptanceState != that.acceptanceState)
            return false;
        if (likes != that.likes)
            return false;
        if (liked != that.liked)
            return false;
        if (title != null ? !title.equals(that.title) : that.title != null)
            return false;
        if (description != null ? !description.equals(that.description) : that.description != null)
            return false;
        if (location != null ? !location.equals(that.location) : that.location != null)
            return false;
        if (productList != null ? !productList.equals(that.productList) : that.productList != null)
            return false;
        if (imageHash != null ? !imageHash.equals(that.imageHash) : that.imageHash != null)
            return false;
        return supplementalData != null ? supplementalData.equals(that.supplementalData) : that.supplementalData == null;
    }

    @Override
    public int hashCode() {
        int result = id;
        // Folds the long into an int by XOR-ing its high and low halves. For userId (1L << 32) | 5
        // this gives 5 ^ 1 = 4.
        result = 31 * result + (int) (userId ^ (userId >>> 32));
        result = 31 * result + (int) (date ^ (date >>> 32));
        result = 31 * result + acceptanceState;
        result = 31 * result + (title != null ? title.hashCode() : 0);
        result = 31 * result + (description != null ? description.hashCode() : 0);
        result = 31 * result + (location != null ? location.hashCode() : 0);
        result = 31 * result + (productList != null ? productList.hashCode() : 0);
        result = 31 * result + (imageHash != null ? imageHash.hashCode() : 0);
        result = 31 * result + likes;
        result = 31 * result + (liked ? 1 : 0);
        result = 31 * result + (supplementalData != null ? supplementalData.hashCode() : 0);
        return result;
    }

    /**
     * A product attached to a moment, parsed by MomemtProductTypeAdapter. Like Moment, it needs an
     * environment set before getImageUrl can build a URL.
     */
    public static class Product implements Parcelable, Serializable {

        // MARK: Custom Statics

        public static MomemtProductTypeAdapter getTypeAdapter(GpEnvironment environment) {
            return new MomemtProductTypeAdapter(environment);
        }

        public final static Creator<Product> CREATOR = new Creator<Product>() {
            public Product createFromParcel(Parcel in) {
                return new Product(in);
            }

            public Product[] newArray(int size) {
                return new Product[size];
            }
        };

        /** Needed to build image URLs; not part of the parcel or JSON data. */
        private GpEnvironment environment = null;

        private int id;
        private String name;
        private String desc;
        private String imageHash;

        /**
         * Leaves environment null. Only MomemtProductTypeAdapter or an explicit setEnvironment
         * call fills it.
         */
        public Product(int id, String name, String desc, String imageHash) {
            this.id = id;
            this.name = name;
            this.desc = desc;
            this.imageHash = imageHash;
        }

        /**
         * Reads in the same order as writeToParcel below. The environment is not restored.
         */
        public Product(Parcel in) {
            id = in.readInt();
            name = in.readString();
            desc = in.readString();
            imageHash = in.readString();
        }

        public String getDesc() {
            return desc;
        }

        public int getId() {
            return id;
        }

        public String getImageHash() {
            return imageHash;
        }

        /**
         * Get the url that should be used to access the image if the product has an image.
         */
        public String getImageUrl() {
            // Works like Moment.getImageUrl: the SDK instance is looked up from this product's own
            // environment, and the result is "" when there is no hash.
            WelsavelSdk sdk = WelsavelSdk.getInstance(environment);
            return !TextUtils.isEmpty(imageHash)
                    ? sdk.getConfigManager().getImageUrlPrefix() + imageHash
                    : "";
        }

        public String getName() {
            return name;
        }

        /**
         * Used by the  {@link MomemtProductTypeAdapter} to set the {@link #environment}
         * on all {@link Product} objects.
         * <p/>
         * You can use this method to manually set the environment however, it will not override a
         * currently set environment.
         */
        public void setEnvironment(GpEnvironment environment) {
            // The first non-null environment wins, as in Moment.setEnvironment.
            if (this.environment == null) {
                this.environment = environment;
            }
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The order of writes must match the Parcel constructor.
            dest.writeInt(id);
            dest.writeString(name);
            dest.writeString(desc);
            dest.writeString(imageHash);
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            Product that = (Product) o;

            if (id != that.id)
                return false;
            if (name != null ? !name.equals(that.name) : that.name != null)
                return false;
            if (desc != null ? !desc.equals(that.desc) : that.desc != null)
                return false;
            return imageHash != null ? imageHash.equals(that.imageHash) : that.imageHash == null;
        }

        @Override
        public int hashCode() {
            int result = id;
            result = 31 * result + (name != null ? name.hashCode() : 0);
            result = 31 * result + (desc != null ? desc.hashCode() : 0);
            result = 31 * result + (imageHash != null ? imageHash.hashCode() : 0);
            return result;
        }

        /**
         * Each instance is bound to one environment and stamps it on every product it parses.
         */
        public static class MomemtProductTypeAdapter extends AbsGsonTypeAdapter<Product> {

            private final GpEnvironment environment;

            public MomemtProductTypeAdapter(GpEnvironment environment) {
                this.environment = environment;
            }

            @Override
            public Product deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
                // getAsJsonObject throws IllegalStateException when the element is not a JSON
                // object.
                JsonObject jObj = json.getAsJsonObject();

                // get id
                int id = GsonParserUtils.getAsInt(jObj, Moment.PRODUCT_ID_KEY);

                // get name
                String name = GsonParserUtils.getAsString(jObj, Moment.PRODUCT_NAME_KEY);

                // get description
                String desc = GsonParserUtils.getAsString(jObj, Moment.PRODUCT_DESC_KEY);

                // get image
                String imageHash = null;
                // Only the first image's hash is kept. A missing or empty array leaves imageHash
                // null.
                JsonArray images = GsonParserUtils.getAsJsonArray(jObj, Moment.PRODUCT_IMAGES_KEY);
                if (images != null && images.size() > 0) {
                    JsonObject firstImageObj = images.get(0).getAsJsonObject();
                    imageHash = GsonParserUtils.getAsString(firstImageObj, Moment.PRODUCT_IMAGE_HASH_KEY);
                }

                // The environment is set after construction because the constructor takes no
                // environment.
                Product product = new Product(id, name, desc, imageHash);
                product.setEnvironment(environment);

                return product;
            }

            @Override
            public JsonElement serialize(Product src, Type typeOfSrc, JsonSerializationContext context) {
                JsonObject jObj = new JsonObject();

                // set id
                jObj.addProperty(Moment.PRODUCT_ID_KEY, src.getId());

                // set name
                jObj.addProperty(Moment.PRODUCT_NAME_KEY, src.getName());

                // set description
                jObj.addProperty(Moment.PRODUCT_DESC_KEY, src.getDesc());

                // set image
                JsonArray images = new JsonArray();
                    // A one-item array is always written, even with a null hash, which then
                    // appears as a JSON null inside it.
                    JsonObject singleImageObj = new JsonObject();
                    singleImageObj.addProperty(Moment.PRODUCT_IMAGE_HASH_KEY, src.getImageHash());
                    images.add(singleImageObj);
                jObj.add(Moment.PRODUCT_IMAGES_KEY, images);

                return jObj;
            }
        }
    }

    public static class MomentTypeAdapter extends AbsGsonTypeAdapter<Moment> {

        private final GpEnvironment environment;

        public MomentTypeAdapter(GpEnvironment environment) {
            this.environment = environment;
        }

        @Override
        public Moment deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
            // Expects a JSON object and throws IllegalStateException otherwise.
            JsonObject jObj = json.getAsJsonObject();
            Moment moment = new Moment();
            // Set before any fields, so the moment is bound to this adapter's environment even if
            // later parsing fails.
            moment.setEnvironment(environment);

            // get id
            moment.setId(GsonParserUtils.getAsInt(jObj, Moment.MOMENT_ID_KEY));

            // get user id
            moment.setUserId(GsonParserUtils.getAsLong(jObj, Moment.MOMENT_USER_ID_KEY));

            // get date
            moment.setDate(GsonParserUtils.getAsLong(jObj, Moment.MOMENT_DATE_KEY));

            // get acceptance state
            moment.setAcceptanceState(GsonParserUtils.getAsInt(jObj, Moment.MOMENT_ACCEPTANCE_STATE_KEY));

            // get title
            moment.setTitle(GsonParserUtils.getAsString(jObj, Moment.MOMENT_TITLE_KEY));

            // get description
            moment.setDescription(GsonParserUtils.getAsString(jObj, Moment.MOMENT_DESCRIPTION_KEY));

            // get location
            moment.setLocation(GsonParserUtils.getAsString(jObj, Moment.MOMENT_LOCATION_KEY));

            // get image hash
            moment.setImageHash(GsonParserUtils.getAsString(jObj, Moment.MOMENT_IMAGE_HASH_KEY));

            // get likes
            moment.setLikes(GsonParserUtils.getAsInt(jObj, Moment.MOMENT_LIKES_KEY, 0));

            // get liked
            moment.setLiked(GsonParserUtils.getAsBoolean(jObj, Moment.MOMENT_LIKED_KEY, false));

            // get supplemental fields
            Map<String, Object> supplemental = GsonParserUtils.getAsStringObjectHashMap(jObj, Moment.MOMENT_SUPPLEMENTAL_KEY);
            // A null or empty map from the parser leaves the moment's supplemental map empty.
            moment.addSupplementalData(supplemental);

            // get products
            JsonArray productArr = GsonParserUtils.getAsJsonArray(jObj, Moment.PRODUCTS_KEY);
            // Decodes through the context, so each item goes through whatever adapter the Gson
            // instance has registered for Product. Items get an environment only if that adapter
            // sets one.
            List<Product> products = GsonParserUtils.deserialize(context, productArr, productListType.getType());
            // A null or empty product list leaves the moment's list empty.
            moment.addProducts(products);

            return moment;
        }

        @Override
        public JsonElement serialize(Moment src, Type typeOfSrc, JsonSerializationContext context) {
            // Writes the same keys that deserialize reads. addProperty turns a null String into a
            // JSON null rather than leaving the key out.
            JsonObject jObj = new JsonObject();
            jObj.addProperty(Moment.MOMENT_ID_KEY, src.getId());
            jObj.addProperty(Moment.MOMENT_USER_ID_KEY, src.getUserId());
            jObj.addProperty(Moment.MOMENT_DATE_KEY, src.getDate());
            jObj.addProperty(Moment.MOMENT_ACCEPTANCE_STATE_KEY, src.getAcceptanceState());
            jObj.addProperty(Moment.MOMENT_TITLE_KEY, src.getTitle());
            jObj.addProperty(Moment.MOMENT_DESCRIPTION_KEY, src.getDescription());
            jObj.addProperty(Moment.MOMENT_LOCATION_KEY, src.getLocation());
            jObj.addProperty(Moment.MOMENT_IMAGE_HASH_KEY, src.getImageHash());
            jObj.addProperty(Moment.MOMENT_LIKES_KEY, src.getLikes());
            jObj.addProperty(Moment.MOMENT_LIKED_KEY, src.isLiked());

            Map<String, Object> supplemental = src.getSupplementalData();
            Type supplementalType = mapType.getType();
            // Encoded through the context with the declared map type, so any adapters registered
            // on the calling Gson apply to the values.
            JsonElement supplementalDataJson = context.serialize(supplemental, supplementalType);
            jObj.add(Moment.MOMENT_SUPPLEMENTAL_KEY, supplementalDataJson);

            List<Product> products = src.getProductList();
            Type productsType = productListType.getType();
            // Encoded through the context, so each product goes through whatever adapter is
            // registered for Product, including MomemtProductTypeAdapter if that one is
            // registered.
            JsonElement productsJson = context.serialize(products, productsType);
            jObj.add(Moment.PRODUCTS_KEY, productsJson);

            return jObj;
        }
    }
}
