/*
 * Holds the catalog cache and precache settings that CatalogManager fills with Gson from the
 * "RequestCache" config object. The getters turn the raw values into booleans and ints, falling
 * back to false or 0 when a value is missing or malformed.
 */
package com.welsavel.sdk.catalog;

import android.text.TextUtils;

public class CatalogConfig {

    /**
     * Most settings are kept as raw strings and converted by the getters below; only items per
     * page is typed.
     */
    protected String cache_enabled;
    protected String cache_timeinterval;
    protected String max_cache_size;
    protected String precache_enabled;
    protected String max_concurrent_precache_operations;
    protected String max_precache_queue_size;
    /**
     * Null when the config omits it, and returned as is, so callers must check for null.
     */
    protected Integer precache_items_per_page;
    protected String precache_zipcode;
    protected String search_lat_lon_precision;

    public Integer getPrecacheItemsPerPage() {
        return precache_items_per_page;
    }

    public String getPrecacheZipcode() {
        return precache_zipcode;
    }

    public boolean getCacheEnabled(){
        // Only a case-insensitive "true" enables caching; null, empty, or "yes" all give false.
        return TextUtils.isEmpty(cache_enabled) ? false : "true".equalsIgnoreCase(cache_enabled);
    }

    public int getCacheTimeInterval(){
        int cache_time = 0;
        try {
            // A null or non-numeric value such as "30s" throws and leaves 0; there is no range
            // check, so "-5" returns -5.
            cache_time = Integer.parseInt(cache_timeinterval);
        } catch (Throwable t) {
            //ignore, let the default remain.
        }
        return cache_time;
    }

    public int getMaxCacheSize(){
        int size = 0;
        try {
            size = Integer.parseInt(max_cache_size);
        } catch (Throwable t) {
            //ignore, let the default remain.
        }
        return size;
    }

    public boolean getPrecacheEnabled(){
        return TextUtils.isEmpty(precache_enabled) ? false : "true".equalsIgnoreCase(precache_enabled);
    }

    public int getMaxConcurrentPrecacheOperations() {
        int size = 0;
        try {
            size = Integer.parseInt(max_concurrent_precache_operations);
        } catch (Throwable t) {
            //ignore, let the default remain.
        }
        return size;
    }

    public int getMaxPrecacheQueueSize() {
        int size = 0;
        try {
            size = Integer.parseInt(max_precache_queue_size);
        } catch (Throwable t) {
            //ignore, let the default remain.
        }
        return size;
    }

    public int getSearchLatLonPrecision() {
        int size = 0;
        try {
            size = Integer.parseInt(search_lat_lon_precision);
        } catch (Throwable t) {
            //ignore, let the default remain.
        }
        return size;
    }
}
