/*
 * Carries the image metadata that a banners reply lists apart from the banners: an image hash, the
 * id of the object it belongs to and an image type. Its TypeAdapter reads one entry of image_recs,
 * and BannersResponse copies hash and type onto the banner whose id equals objectId.
 */
package com.welsavel.sdk.banners.request;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.welsavel.sdk.utility.AbsGsonTypeAdapter;
import com.welsavel.sdk.utility.GsonParserUtils;

import java.lang.reflect.Type;

/**
 * This class represents a welsaVel banner image metadata object.
 */
public class BannerImage {

    // /////////////
    // Local Fields
    private long                 imageType;
    private String               imageMd5Hash;
    private long                 objectId;

    // ////////////
    // Constructor
    public BannerImage(String imageMd5Hash, long objectId) {
        // imageType is not a constructor argument; it stays 0 until setImageType is called, as the
        // adapter does right after construction.
        this.imageMd5Hash = imageMd5Hash;
        this.objectId = objectId;
    }

    // ///////////////
    // Static Methods
    public static TypeAdapter getTypeAdapter() {
    	return new TypeAdapter();
    }

    // ///////////////////
    // Getters / Setters
    public String getImageMd5Hash() {
        return imageMd5Hash;
    }

    public long getImageType() {
        return imageType;
    }

    public long getObjectId() {
        return objectId;
    }

    public void setImageType(long imageType) {
        this.imageType = imageType;
    }

    // ////////////////////
    // Local Static Classes
    public static class TypeAdapter extends AbsGsonTypeAdapter<BannerImage> {
    	
        @Override
        public BannerImage deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
            JsonObject imageObj = json.getAsJsonObject();
            // Missing keys fall back to an empty hash and to 0 for object id and type; an object
            // id of 0 can still match a banner whose id also fell back to 0.
            String imageMd5Hash = GsonParserUtils.getAsString(imageObj, BannerJsonKeys.IMAGE_HASH_KEY, "");
            long objectId = GsonParserUtils.getAsLong(imageObj, BannerJsonKeys.OBJECT_ID_KEY, 0L);
            long imageType = GsonParserUtils.getAsLong(imageObj, BannerJsonKeys.IMAGE_TYPE_KEY, 0L);
            BannerImage image = new BannerImage(imageMd5Hash, objectId);
            image.setImageType(imageType);
            return image;
        }

        @Override
        public JsonElement serialize(BannerImage object, Type typeOfT, JsonSerializationContext context) {
            // NOT IMPLEMENTED
            return null;
        }
    }
}
