/*
 * Lazily created singleton holding a string-keyed map of arbitrary objects. Every access to the
 * map goes through synchronized methods, so all threads share one map. getBannerUrl casts the
 * entry under the banner key, so whatever is stored there must be a map from position to banner
 * list.
 */
package com.welsavel.truereligion.utils;

import com.welsavel.sdk.banners.request.Banner;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Process-wide cache of resources fetched once and shared by the screens, such as the banner map
 * kept under "BANNERS" (banner position to the banners for it).
 */
public class CachedResourceManager {

    private static final String KEY_BANNERS = "BANNERS";

    /**
     * Created on the first getInstance call, which is synchronized so two threads cannot create
     * two instances.
     */
    private static CachedResourceManager instance;

    private final Map<String, Object> resources = new HashMap<>();

    public static synchronized CachedResourceManager getInstance() {
        if (instance == null) {
            instance = new CachedResourceManager();
        }
        return instance;
    }

    /**
     * Null when nothing is cached under the key.
     */
    public synchronized Object getResource(String key) {
        return resources.get(key);
    }

    /**
     * Keeps the resource under the key, replacing what was there.
     */
    public synchronized void putResource(String key, Object resource) {
        resources.put(key, resource);
    }

    /**
     * The image URL of the first cached banner for the position, or null when there is none.
     */
    @SuppressWarnings("unchecked")
    public String getBannerUrl(String position) {
        // A value under the key that is not a map throws ClassCastException here.
        Map<String, List<Banner>> banners = (Map<String, List<Banner>>) getResource(KEY_BANNERS);
        if (banners != null) {
            List<Banner> bannerList = banners.get(position);
            if (bannerList != null && !bannerList.isEmpty()) {
                return bannerList.get(0).getImageUrl();
            }
        }
        return null;
    }
}
