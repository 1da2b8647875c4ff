/*
 * Models one store as an Android Parcelable, a Java Serializable and Gson-mapped JSON, with fields
 * named after the JSON keys. A Store is filled by Gson through the String constructor, by the
 * all-fields constructor, or by the Parcel constructor, which reads back what writeToParcel wrote,
 * in the same order. calculateDistanceFromLocation stores a mileage that compareTo uses to sort
 * stores nearest-first, and that mileage also takes part in equals and hashCode. getMapImageUrl
 * resolves the SDK through the environment set by setEnvironment, which neither the copy
 * constructor nor the parcel carries over.
 */
package com.welsavel.sdk.stores.request;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.welsavel.sdk.GpEnvironment;
import com.welsavel.sdk.WelsavelSdk;
import com.welsavel.sdk.config.ConfigManager;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class Store implements Parcelable, Serializable, Comparable<Store> {
    private static final String TAG = "Store";
    /**
     * Default Gson: JSON keys equal the field names, and null fields are left out when writing.
     */
    private static final Gson LOCAL_GSON = new GsonBuilder().create();
    /**
     * An anonymous subclass keeps the generic type Map<String, Object> past erasure, so Gson can
     * parse the supplemental JSON back into a map.
     */
    static final TypeToken<Map<String, Object>> mapTypeToken = new TypeToken<Map<String, Object>>() {
    };

    private Integer store_id;
    private String store_name;
    private String store_subname;
    private String store_street_addr;
    private String store_city;
    private String store_state;
    private String store_zipcode;
    private String store_url;
    private Double store_latitude;
    private Double store_longitude;
    private String store_phone;
    private String store_hours;
    private String store_message;
    private String store_map;
    private Map<String, Object> store_supplemental;
    /**
     * Miles from the last location given to calculateDistanceFromLocation. This initializer gives
     * 0.0, but the all-fields and Parcel constructors overwrite it with whatever they receive,
     * including null.
     */
    private Double internal_distance = 0.0;

    private List<StoreHours> store_hours_list;
    private List<StoreHours> holiday_store_hours_list;

    /**
     * Environment used to look up the SDK instance in getMapImageUrl. It is not parceled, not
     * copied, and not part of equals or hashCode.
     */
    private GpEnvironment gpEnv = null;

    /**
     * Reads fields in exactly the order writeToParcel writes them; a new field must be written and
     * read at the same position, or every later field is misread. The supplemental map arrives as
     * JSON text, and Gson turns its numeric values into Double, so an Integer stored there comes
     * back as a Double.
     */
    protected Store(Parcel in) {
        store_id = (Integer) in.readValue(Integer.class.getClassLoader());
        store_name = in.readString();
        store_subname = in.readString();
        store_street_addr = in.readString();
        store_city = in.readString();
        store_state = in.readString();
        store_zipcode = in.readString();
        store_url = in.readString();
        store_latitude = (Double) in.readValue(Double.class.getClassLoader());
        store_longitude = (Double) in.readValue(Double.class.getClassLoader());
        store_phone = in.readString();
        store_hours = in.readString();
        store_message = in.readString();
        store_map = in.readString();
        String storeSup = in.readString();
        store_supplemental = LOCAL_GSON.fromJson(storeSup, mapTypeToken.getType());
        internal_distance = (Double) in.readValue(Double.class.getClassLoader());
        store_hours_list = in.createTypedArrayList(StoreHours.CREATOR);
        holiday_store_hours_list = in.createTypedArrayList(StoreHours.CREATOR);
    }

    /**
     * Shallow copy: the supplemental map and both hours lists are shared with the source, so
     * changes to them show in both objects. gpEnv is not copied.
     */
    public Store(Store store) {
        this.store_id = store.getId();
        this.store_name = store.getName();
        this.store_subname = store.getSubtitle();
        this.store_street_addr = store.getStreet();
        this.store_city = store.getCity();
        this.store_state = store.getState();
        this.store_zipcode = store.getZip();
        this.store_url = store.getUrl();
        this.store_latitude = store.getLatitude();
        this.store_longitude = store.getLongitude();
        this.store_phone = store.getPhone();
        this.store_hours = store.getHours();
        this.store_message = store.getMessage();
        this.store_map = store.getMapImageHashKey();
        this.internal_distance = store.getDistance();
        this.store_supplemental = store.getSupplementalData();
        this.store_hours_list = store.getStoreHoursList();
        this.holiday_store_hours_list = store.getHolidayStoreHoursList();
    }

    /**
     * Gson builds a temporary Store whose fields are then copied. Store has no no-argument
     * constructor, so Gson allocates it without running field initializers, and JSON without
     * internal_distance leaves the distance null instead of 0.0. Empty input makes Gson return
     * null, and the copy constructor then throws NullPointerException.
     */
    public Store(String jsonAsString) {
        this(LOCAL_GSON.fromJson(jsonAsString, Store.class));
    }

    public Store(Integer store_id, String store_name, String store_subname, String store_street_addr, String store_city, String store_state, String store_zipcode, String store_url, Double store_latitude, Double store_longitude, String store_phone, String store_hours, String store_message, String store_map, Double internal_distance, Map<String, Object> store_supplemental, List<StoreHours> store_hours_list, List<StoreHours> holiday_store_hours_list) {
        this.store_id = store_id;
        this.store_name = store_name;
        this.store_subname = store_subname;
        this.store_street_addr = store_street_addr;
        this.store_city = store_city;
        this.store_state = store_state;
        this.store_zipcode = store_zipcode;
        this.store_url = store_url;
        this.store_latitude = store_latitude;
        this.store_longitude = store_longitude;
        this.store_phone = store_phone;
        this.store_hours = store_hours;
        this.store_message = store_message;
        this.store_map = store_map;
        this.internal_distance = internal_distance;
        this.store_supplemental = store_supplemental;
        this.store_hours_list = store_hours_list;
        this.holiday_store_hours_list = holiday_store_hours_list;
    }

    /**
     * Divides by the number of meters in one statute mile; for example, 8046.7 meters gives about
     * 5.0 miles.
     */
    double metersToMiles(float meters) {
        return meters / 1609.3399658203125D;
    }

    /**
     * Package-private way to set the distance directly, without the location calculation.
     */
    void setDistance(Double distance) {
        this.internal_distance = distance;
    }

    /**
     * Calculates the store's distance from the incoming location and stores the value in miles locally.
     * If a null location is sent in or if the stores latitude or longitude is null, then no distance is calculated or set.
     * Use {@link Store#getDistance()} to retrieve this calculated distance.
     * @param incomingLocation The location to calculate the store's distance from.
     */
    public void calculateDistanceFromLocation(Location incomingLocation) {
        // Both failure branches only log, so the previously stored distance stays unchanged.
        if(incomingLocation == null) {
            WelsavelSdk.getLogger().d(TAG, "Could not calculate distance from this store's location due to invalid incoming location.");
        } else {
            Location storeLocation = getStoreLocation();
            if(storeLocation != null) {
                // Location.distanceTo returns meters as a float, which is converted here to miles
                // before being stored.
                double distance = this.metersToMiles(incomingLocation.distanceTo(storeLocation));
                this.internal_distance = distance;
            } else {
                WelsavelSdk.getLogger().d(TAG, "Could not calculate distance from this store's location due to invalid store latitude and/or longitude.");
            }
        }
    }

    /**
     * Orders nearest first by comparing distances: 1.5 against 3.0 gives a difference of -1.5 and
     * returns -1. Two different stores at the same distance compare as 0 even though equals is
     * false. Unboxing throws NullPointerException if either distance is null.
     */
    public int compareTo(@NonNull Store another) {
        double diffDistance = this.getDistance() - another.getDistance();
        return diffDistance < 0.0D ? -1 : (diffDistance > 0.0D ? 1 : 0);
    }

    /**
     * No file descriptors are written to the parcel, so no content flags are reported.
     */
    public int describeContents() {
        return 0;
    }

    /**
     * Compares all eighteen data fields with null-safe checks, including the calculated distance;
     * gpEnv is ignored.
     */
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (o != null && this.getClass() == o.getClass()) {
            Store store = (Store) o;
            return (this.store_id != null ? this.store_id.equals(store.store_id) : store.store_id == null)
                    && (this.store_name != null ? this.store_name.equals(store.store_name) : store.store_name == null)
                    && (this.store_subname != null ? this.store_subname.equals(store.store_subname) : store.store_subname == null)
                    && (this.store_street_addr != null ? this.store_street_addr.equals(store.store_street_addr) : store.store_street_addr == null)
                    && (this.store_city != null ? this.store_city.equals(store.store_city) : store.store_city == null)
                    && (this.store_state != null ? this.store_state.equals(store.store_state) : store.store_state == null)
                    && (this.store_zipcode != null ? this.store_zipcode.equals(store.store_zipcode) : store.store_zipcode == null)
                    && (this.store_url != null ? this.store_url.equals(store.store_url) : store.store_url == null)
                    && (this.store_latitude != null ? this.store_latitude.equals(store.store_latitude) : store.store_latitude == null)
                    && (this.store_longitude != null ? this.store_longitude.equals(store.store_longitude) : store.store_longitude == null)
                    && (this.store_phone != null ? this.store_phone.equals(store.store_phone) : store.store_phone == null)
                    && (this.store_hours != null ? this.store_hours.equals(store.store_hours) : store.store_hours == null)
                    && (this.store_message != null ? this.store_message.equals(store.store_message) : store.store_message == null)
                    && (this.store_map != null ? this.store_map.equals(store.store_map) : store.store_map == null)
                    && (this.store_supplemental != null ? this.store_supplemental.equals(store.store_supplemental) : store.store_supplemental == null)
                    && (this.internal_distance != null ? this.internal_distance.equals(store.internal_distance) : store.internal_distance == null)
                    && (this.store_hours_list != null ? this.store_hours_list.equals(store.store_hours_list) : store.store_hours_list == null)
                    && (this.holiday_store_hours_list != null ? this.holiday_store_hours_list.equals(store.holiday_store_hours_list) : store.holiday_store_hours_list == null);
        } else {
            return false;
        }
    }

    public String getCity() {
        return this.store_city;
    }

    /**
     * Retrieves the store's distance from the location last passed in, or 0.0 if it was never calculated.
     * You must call {@link Store#calculateDistanceFromLocation(Location)} for this to be calculated.
     * @return - the distance from the incoming location in miles.
     */
    public Double getDistance() {
        return this.internal_distance;
    }

    public List<StoreHours> getHolidayStoreHoursList() {
        return this.holiday_store_hours_list;
    }

    public String getHours() {
        return this.store_hours;
    }

    public Integer getId() {
        return this.store_id;
    }

    public Double getLatitude() {
        return this.store_latitude;
    }

    public Double getLongitude() {
        return this.store_longitude;
    }

    public String getMapImageHashKey() {
        return this.store_map;
    }

    /**
     * Resolves the SDK instance for gpEnv on every call, and gpEnv stays null until setEnvironment
     * runs. The map hash key is then appended to the configured image URL prefix.
     */
    public String getMapImageUrl() {
        ConfigManager tempConfigManager = WelsavelSdk.getInstance(gpEnv).getConfigManager();
        String imageUrlPrefix = tempConfigManager.getImageUrlPrefix();
        return imageUrlPrefix + this.store_map;
    }

    public String getMessage() {
        return this.store_message;
    }

    public String getName() {
        return this.store_name;
    }

    public String getPhone() {
        return this.store_phone;
    }

    public String getState() {
        return this.store_state;
    }

    public List<StoreHours> getStoreHoursList() {
        return this.store_hours_list;
    }

    /**
     * Builds a new Location on each call, and only when both coordinates are present; otherwise it
     * returns null, which calculateDistanceFromLocation treats as unusable. The provider string is
     * only a label on the Location.
     */
    public Location getStoreLocation() {
        Location storeLocation = null;
        if (this.store_latitude != null && this.store_longitude != null) {
            storeLocation = new Location("GeofenceItemLocation");
            storeLocation.setLatitude(this.store_latitude != null ? this.store_latitude : 0.0D);
            storeLocation.setLongitude(this.store_longitude != null ? this.store_longitude : 0.0D);
        }
        return storeLocation;
    }

    public String getStreet() {
        return this.store_street_addr;
    }

    public String getSubtitle() {
        return this.store_subname;
    }

    public Map<String, Object> getSupplementalData() {
        return this.store_supplemental;
    }

    public String getUrl() {
        return this.store_url;
    }

    public String getZip() {
        return this.store_zipcode;
    }

    /**
     * Combines the same eighteen fields as equals with the multiply-by-31 scheme, so equal stores
     * hash alike. Because the distance is included, recalculating it changes the hash; a Store
     * should not have its distance recalculated while it sits in a hash-based collection.
     */
    public int hashCode() {
        int result = this.store_id != null ? this.store_id.hashCode() : 0;
        result = 31 * result + (this.store_name != null ? this.store_name.hashCode() : 0);
        result = 31 * result + (this.store_subname != null ? this.store_subname.hashCode() : 0);
        result = 31 * result + (this.store_street_addr != null ? this.store_street_addr.hashCode() : 0);
        result = 31 * result + (this.store_city != null ? this.store_city.hashCode() : 0);
        result = 31 * result + (this.store_state != null ? this.store_state.hashCode() : 0);
        result = 31 * result + (this.store_zipcode != null ? this.store_zipcode.hashCode() : 0);
        result = 31 * result + (this.store_url != null ? this.store_url.hashCode() : 0);
        result = 31 * result + (this.store_latitude != null ? this.store_latitude.hashCode() : 0);
        result = 31 * result + (this.store_longitude != null ? this.store_longitude.hashCode() : 0);
        result = 31 * result + (this.store_phone != null ? this.store_phone.hashCode() : 0);
        result = 31 * result + (this.store_hours != null ? this.store_hours.hashCode() : 0);
        result = 31 * result + (this.store_message != null ? this.store_message.hashCode() : 0);
        result = 31 * result + (this.store_map != null ? this.store_map.hashCode() : 0);
        result = 31 * result + (this.store_supplemental != null ? this.store_supplemental.hashCode() : 0);
        result = 31 * result + (this.internal_distance != null ? this.internal_distance.hashCode() : 0);
        result = 31 * result + (this.store_hours_list != null ? this.store_hours_list.hashCode() : 0);
        result = 31 * result + (this.holiday_store_hours_list != null ? this.holiday_store_hours_list.hashCode() : 0);
        return result;
    }

    /**
     * Sets the environment only while none is held, so a later call with another environment is
     * ignored. A call with null leaves it open for the next call.
     */
    public void setEnvironment(GpEnvironment environment) {
        if (this.gpEnv == null) {
            this.gpEnv = environment;
        }
    }

    /**
     * Produces JSON with the field names as keys, the shape the String constructor reads back;
     * null fields are omitted.
     */
    public String toString() {
        return LOCAL_GSON.toJson(this);
    }

    /**
     * Boxed numbers go through writeValue so that null is preserved. The write order here must
     * match the read order of the Parcel constructor.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(this.store_id);
        dest.writeString(this.store_name);
        dest.writeString(this.store_subname);
        dest.writeString(this.store_street_addr);
        dest.writeString(this.store_city);
        dest.writeString(this.store_state);
        dest.writeString(this.store_zipcode);
        dest.writeString(this.store_url);
        dest.writeValue(this.store_latitude);
        dest.writeValue(this.store_longitude);
        dest.writeString(this.store_phone);
        dest.writeString(this.store_hours);
        dest.writeString(this.store_message);
        dest.writeString(this.store_map);
        // The map is sent as its Gson JSON text rather than as a parcel map, and is parsed back
        // with mapTypeToken.
        String storeSup = LOCAL_GSON.toJson(this.store_supplemental);
        dest.writeString(storeSup);
        dest.writeValue(this.internal_distance);
        // writeTypedList records a null list so that createTypedArrayList returns null for it on
        // the reading side.
        dest.writeTypedList(this.store_hours_list);
        dest.writeTypedList(this.holiday_store_hours_list);
    }

    /**
     * Required by the Parcelable contract: Android calls createFromParcel to rebuild a Store
     * through the Parcel constructor and newArray to allocate typed arrays.
     */
    public static final Creator<Store> CREATOR = new Creator<Store>() {
        public Store createFromParcel(Parcel in) {
            return new Store(in);
        }

        public Store[] newArray(int size) {
            return new Store[size];
        }
    };
}
