/*
 * Parses a banners reply into a map from position name to the banners for that position. The
 * adapter deserializes the banners and image_recs arrays through the Gson context, copies each
 * image's hash and type onto the banner whose id equals the image's object id, then groups banners
 * by getPosition. Parsing errors are logged and the response is returned with whatever was grouped
 * before the failure.
 */
package com.welsavel.sdk.banners.request;

import android.text.TextUtils;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.reflect.TypeToken;
import com.welsavel.sdk.WelsavelSdk;
import com.welsavel.sdk.network.response.SdkAbsGsonResponse;
import com.welsavel.sdk.utility.AbsGsonTypeAdapter;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BannersResponse extends SdkAbsGsonResponse {
	public static BannersResponseTypeAdapter getTypeAdapter() {
		return new BannersResponseTypeAdapter();
	}


    /**
     * Keys are non-empty position names; each list keeps the order in which banners appear in the
     * reply.
     */
    private Map<String, List<Banner>> bannerMap;

    public BannersResponse() {
        bannerMap = new HashMap<String, List<Banner>>();
    }


    /**
     * Package-private so the parser fills the map. An empty or null position drops the banner,
     * while a null banner with a valid position still creates an empty list under that key.
     */
    void addBanner(String bannerPosition, Banner banner) {
        if (!TextUtils.isEmpty(bannerPosition)) {
            List<Banner> bannerList = bannerMap.get(bannerPosition);
            if (bannerList == null) {
                bannerList = new ArrayList<Banner>();
            }
            if (banner != null) {
                bannerList.add(banner);
            }
            bannerMap.put(bannerPosition, bannerList);
        }
    }


    public Map<String, List<Banner>> getBannerMap() {
        return bannerMap;
    }
	
	
	static class BannersResponseTypeAdapter extends AbsGsonTypeAdapter {
        public JsonElement marshalJsonResponse(BannersResponse response, Type typeOfT, JsonSerializationContext context) {
            // NOT IMPLEMENTED
            return null;
        }

        public BannersResponse unmarshalJsonResponse(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
            JsonObject resObj = json.getAsJsonObject();

            BannersResponse response = new BannersResponse();

            try {
                ArrayList<Banner> bannerList = context.<ArrayList<Banner>> deserialize(resObj.getAsJsonArray(BannerJsonKeys.BANNERS_KEY),
                    new TypeToken<ArrayList<Banner>>() {
                    }.getType());
                ArrayList<BannerImage> imageList = context.<ArrayList<BannerImage>> deserialize(resObj.getAsJsonArray(BannerJsonKeys.IMAGES_KEY), 
                    new TypeToken<ArrayList<BannerImage>>() {
                    }.getType());
                // An absent image list is replaced with an empty one so the inner loop below runs
                // zero times.
                if (imageList == null) {
                    imageList = new ArrayList<BannerImage>();
                }

                // A null or empty banner list leaves the map empty.
                if (bannerList != null && bannerList.size() > 0) {
                    for (Banner banner : bannerList) {
                        // Every matching image is applied in order, so when several share an id
                        // the last one wins; a missing image list leaves the banners without
                        // image data.
                        for (BannerImage image : imageList) {
                            if (image.getObjectId() == banner.getId()) {
                                banner.setImageMd5Hash(image.getImageMd5Hash());
                                banner.setImageType(image.getImageType());
                            }
                        }
                        response.addBanner(banner.getPosition(), banner);
                    }
                }
            } catch (Exception e) {
                // Any exception, including a failed banner or image conversion, is logged rather
                // than thrown, so callers get a possibly partial or empty map.
                WelsavelSdk.getLogger().e("BannersResponse", "Caught while trying to un-marshal banner data: " + e.getMessage(), e);
            }
            
            return response;
        }

        @Override
        public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
            // Gson calls these raw-typed overrides; they forward to the typed methods, and the
            // cast in serialize expects a BannersResponse.
            return unmarshalJsonResponse(json, typeOfT, context);
        }

        @Override
        public JsonElement serialize(Object object, Type typeOfT, JsonSerializationContext context) {
            return marshalJsonResponse((BannersResponse) object, typeOfT, context);
        }

    }
}
