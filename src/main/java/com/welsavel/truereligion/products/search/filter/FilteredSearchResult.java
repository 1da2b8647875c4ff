/*
 * Holds one search response as a plain data object that Gson fills by matching each JSON key to
 * the field of the same name, except ris_filter_keys, which is bound to sortFilterBuckets. The
 * four transient fields are skipped by Gson's default settings, so after parsing they stay null
 * unless a caller fills them through their setters. Every count is a boxed Long, so a missing key
 * leaves null rather than zero, and callers must check before unboxing. Stores and products arrive
 * as arrays in response order. The nested classes give the record shapes for store info, product
 * instances and stores.
 */
package com.welsavel.truereligion.products.search.filter;

import com.google.gson.JsonArray;
import com.google.gson.annotations.SerializedName;
import com.welsavel.truereligion.products.search.sort.SortFilterBuckets;

import java.io.Serializable;

public class FilteredSearchResult {


    /**
     * Each element carries the address and coordinate text for one store, identified by store_id.
     */
    private SearchStoreResult[] stores;
    /**
     * Transient: with default Gson settings, this field and the next three are never read from or
     * written to JSON, so they hold only what the setters put in.
     */
    private transient JsonArray scalar_recs;
    private transient SearchStoreInfoRecsResult[] storeinfo_recs;
    private transient JsonArray image_recs;
    private transient JsonArray text_recs;
    private String location;
    /**
     * Counts of searched online and local sources; being boxed, each stays null when its key is
     * absent from the response.
     */
    private Long total_online_searched;
    private Long total_local_searched;
    private Long total_products;
    private Long num_products;
    private FilteredSearchEntry[] products;
    /**
     * The JSON key differs from the field name, so only this annotation binds it. With no setter,
     * deserialization is the only way it gets a value.
     */
    @SerializedName("ris_filter_keys")
    private SortFilterBuckets sortFilterBuckets;

    public SortFilterBuckets getSortFilterBuckets() {
        return sortFilterBuckets;
    }

    public JsonArray getImage_recs() {
        return image_recs;
    }

    public void setImage_recs(JsonArray image_recs) {
        this.image_recs = image_recs;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public Long getNum_products() {
        return num_products;
    }

    public void setNum_products(Long num_products) {
        this.num_products = num_products;
    }

    public FilteredSearchEntry[] getProducts() {
        return products;
    }

    public void setProducts(FilteredSearchEntry[] products) {
        this.products = products;
    }

    public JsonArray getScalar_recs() {
        return scalar_recs;
    }

    public void setScalar_recs(JsonArray scalar_recs) {
        this.scalar_recs = scalar_recs;
    }

    public SearchStoreInfoRecsResult[] getStoreinfo_recs() {
        return storeinfo_recs;
    }

    public void setStoreinfo_recs(SearchStoreInfoRecsResult[] storeinfo_recs) {
        this.storeinfo_recs = storeinfo_recs;
    }


    public SearchStoreResult[] getStores() {
        return stores;
    }

    public void setStores(SearchStoreResult[] stores) {
        this.stores = stores;
    }

    public JsonArray getText_recs() {
        return text_recs;
    }

    public void setText_recs(JsonArray text_recs) {
        this.text_recs = text_recs;
    }

    public Long getTotal_local_searched() {
        return total_local_searched;
    }

    public void setTotal_local_searched(Long total_local_searched) {
        this.total_local_searched = total_local_searched;
    }

    public Long getTotal_online_searched() {
        return total_online_searched;
    }

    public void setTotal_online_searched(Long total_online_searched) {
        this.total_online_searched = total_online_searched;
    }

    public Long getTotal_products() {
        return total_products;
    }

    public void setTotal_products(Long total_products) {
        this.total_products = total_products;
    }

    /**
     * Element type of storeinfo_recs. Because that field is transient, instances reach a
     * FilteredSearchResult only through setStoreinfo_recs, not through parsing.
     */
    public static class SearchStoreInfoRecsResult implements Serializable {

        private String name;
        private Long store_id;
        private Long retailer_id;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public Long getRetailer_id() {
            return retailer_id;
        }

        public void setRetailer_id(Long retailer_id) {
            this.retailer_id = retailer_id;
        }

        public Long getStore_id() {
            return store_id;
        }

        public void setStore_id(Long store_id) {
            this.store_id = store_id;
        }
    }

    /**
     * Every numeric field is a Long, so any key missing from the JSON reads back as null rather
     * than zero. start and stop are stored as given, with no check that start precedes stop.
     */
    private static class SearchProductInstance implements Serializable {

        private Long bidboost;
        private Long dist;
        private String message;
        private Long piid;
        private Long price;
        private String promo_type;
        private Long score;
        private Long start;
        private Long stop;
        private Long store_id;

        public Long getBidboost() {
            return bidboost;
        }

        public void setBidboost(Long bidboost) {
            this.bidboost = bidboost;
        }

        public Long getDist() {
            return dist;
        }

        public void setDist(Long dist) {
            this.dist = dist;
        }

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public Long getPiid() {
            return piid;
        }

        public void setPiid(Long piid) {
            this.piid = piid;
        }

        public Long getPrice() {
            return price;
        }

        public void setPrice(Long price) {
            this.price = price;
        }

        public String getPromo_type() {
            return promo_type;
        }

        public void setPromo_type(String promo_type) {
            this.promo_type = promo_type;
        }

        public Long getScore() {
            return score;
        }

        public void setScore(Long score) {
            this.score = score;
        }

        public Long getStart() {
            return start;
        }

        public void setStart(Long start) {
            this.start = start;
        }

        public Long getStop() {
            return stop;
        }

        public void setStop(Long stop) {
            this.stop = stop;
        }

        public Long getStore_id() {
            return store_id;
        }

        public void setStore_id(Long store_id) {
            this.store_id = store_id;
        }
    }

    /**
     * Latitude and longitude are kept as the text the response carries, so a caller that needs
     * numbers must parse them itself and handle null or malformed values.
     */
    private static class SearchStoreResult implements Serializable {

        private String store_city;
        private Long store_id;
        private String store_latitude;
        private String store_longitude;
        private String store_state;
        private String store_street_addr2;
        private String store_subname;
        private String store_zipcode;

        public String getStore_city() {
            return store_city;
        }

        public void setStore_city(String store_city) {
            this.store_city = store_city;
        }

        public Long getStore_id() {
            return store_id;
        }

        public void setStore_id(Long store_id) {
            this.store_id = store_id;
        }

        public String getStore_latitude() {
            return store_latitude;
        }

        public void setStore_latitude(String store_latitude) {
            this.store_latitude = store_latitude;
        }

        public String getStore_longitude() {
            return store_longitude;
        }

        public void setStore_longitude(String store_longitude) {
            this.store_longitude = store_longitude;
        }

        public String getStore_state() {
            return store_state;
        }

        public void setStore_state(String store_state) {
            this.store_state = store_state;
        }

        public String getStore_street_addr2() {
            return store_street_addr2;
        }

        public void setStore_street_addr2(String store_street_addr2) {
            this.store_street_addr2 = store_street_addr2;
        }

        public String getStore_subname() {
            return store_subname;
        }

        public void setStore_subname(String store_subname) {
            this.store_subname = store_subname;
        }

        public String getStore_zipcode() {
            return store_zipcode;
        }

        public void setStore_zipcode(String store_zipcode) {
            this.store_zipcode = store_zipcode;
        }
    }

}
