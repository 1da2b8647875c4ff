/*
 * Holds one banner parsed from a JSON reply and answers questions about it: its image URL, its
 * stop date and whether it has expired. BannerTypeAdapter reads each banner object field by field
 * with fallbacks, turns supplemental_data into a map and hands child_banners to whatever adapter
 * the Gson context has for ChildBanner. Image hash and type are not part of the banner object; the
 * response parser fills them in afterwards through the setters. The environment set during parsing
 * is what getImageUrl later uses to reach the SDK instance and its image URL prefix.
 */
package com.welsavel.sdk.banners.request;

import android.text.TextUtils;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.reflect.TypeToken;
import com.welsavel.sdk.GpEnvironment;
import com.welsavel.sdk.WelsavelSdk;
import com.welsavel.sdk.utility.AbsGsonTypeAdapter;
import com.welsavel.sdk.utility.GsonParserUtils;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

/**
 * This class represents a welsaVel banner object.
 */
public class Banner implements Serializable {
    // //////////
    // Constants
    public static final String      TAG                   = Banner.class.getCanonicalName();

    // /////////////
    // Local Fields
    private long                    id;
    private String                  label;
    private String                  position;
    private int                     bannerTypeFlag;
    private String                  scriptType;
    private String                  scriptValue;
    private Map<String, Object>     supplementalDataMap;
    private String                  stopDate;
    private String                  imageMd5Hash;                                // image metadata
    private long                    imageType;                                   // image metadata
    /**
     * Stays 0 until the adapter copies objid into it; it is separate from id, which is the value
     * response images are matched against.
     */
    private long                    objectId         = 0;                        // image metadata
    private ArrayList<ChildBanner>  childBanners;
    /**
     * Null until setEnvironment assigns it; getImageUrl passes it to WelsavelSdk.getInstance.
     */
    private GpEnvironment           environment      = null;

    // ///////////////
    // Static Methods
    /**
     * Public utility method to get the banner type string representation for the provided integer value.
     * 
     * @param bannerType
     *            The banner type identifier.
     * @return The {@code String} representation of this {@link Banner}'s type.
     */
    public static String getBannerType(Integer bannerType) {
        // A null type yields an empty string rather than a type name.
        if (bannerType == null) {
            return "";
        } else {
            // Every non-null value, 0 or otherwise, maps to "home", so getType and
            // getBannerTypeString return "home" for any banner.
            switch (bannerType) {
                case 0:
                    return "home";
                default:
                    return "home";
            }
        }
    }

    public static BannerTypeAdapter getTypeAdapter(GpEnvironment environment) {
    	return new BannerTypeAdapter(environment);
    }

    // ///////////////////
    // Getters / Setters
    public int getBannerTypeFlag() {
        return bannerTypeFlag;
    }

    /**
     * @return The {@code String} representation of this {@link Banner}'s type.
     */
    public String getBannerTypeString() {
        return getBannerType(bannerTypeFlag);
    }

    public ArrayList<ChildBanner> getChildBanners() {
        return childBanners;
    }
    
    public String getFormattedCurrentDateString() {
        return getFormattedDateString(getLocalDate());
    }
    
    public String getFormattedDateString(Date date) {
        if (date != null) {
            // A new formatter is built on each call and uses the device's default time zone,
            // whereas getStopDateObject parses in New York time.
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); // "yyyy-MM-dd HH:mm:ss"
            return df.format(date);
        } else {
            return "";
        }
    }

    public long getId() {
        return id;
    }

    public String getImageMd5Hash() {
        return imageMd5Hash;
    }

    public long getImageType() {
        return imageType;
    }

    public String getImageUrl() {
        WelsavelSdk welsaVel = WelsavelSdk.getInstance(environment);
        // The SDK instance is looked up even when the hash is empty; an empty or null hash gives
        // "" so hasImageUrl is false, otherwise the URL is the configured prefix followed directly
        // by the hash.
        return !TextUtils.isEmpty(imageMd5Hash) ? welsaVel.getConfigManager().getImageUrlPrefix() + imageMd5Hash : "";
    }

    public String getLabel() {
        return label;
    }

    public Date getLocalDate() {
        return Calendar.getInstance().getTime();
    }

    public long getLocalDateInMillis() {
        return getLocalDate().getTime();
    }

    /**
     * Integer division drops the milliseconds before the cast to int, e.g. 5999 ms becomes 5 s.
     */
    public int getLocalTimeUnixEpoch() {
        return (int) (getLocalDateInMillis() / 1000);
    }

    public long getObjectId() {
        return objectId;
    }

    public String getPosition() {
        return position;
    }

    public String getScriptType() {
        return scriptType;
    }

    public String getScriptValue() {
        return scriptValue;
    }

    public String getStopDate() {
        return stopDate;
    }

    public long getStopDateInMillis() {
        // A missing or unparseable stop date gives 0, which hasExpired treats as no expiry.
        return (getStopDateObject() != null) ? getStopDateObject().getTime() : 0l;
    }

    public Date getStopDateObject() {
        Date stopDateObject = null;
        String stopDateStr = getStopDate();
        
        if (!TextUtils.isEmpty(stopDateStr)) {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // Stop dates are read as New York wall-clock times in yyyy-MM-dd HH:mm:ss form,
            // whatever the device time zone is.
            format.setTimeZone(TimeZone.getTimeZone("America/New_York"));
            try {
                stopDateObject = format.parse(stopDateStr);
            } catch (ParseException e) {
            	// A malformed date is logged and swallowed, so callers only see null.
            	WelsavelSdk.getLogger().w(TAG, "Caught while attempting to retrieve Banner's stop date object: " + e.getMessage(), e);
            }
        }
        
        return stopDateObject;
    }
    
    public int getStopDateUnixEpoch() {
        return (int) (getStopDateInMillis() / 1000);
    }

    public Map<String, Object> getSupplementalDataMap() {
        return supplementalDataMap;
    }

    public String getType() {
        return getBannerType(bannerTypeFlag);
    }

    public boolean hasExpired() {
        long stopInMillis = getStopDateInMillis();
        // The banner counts as expired once the current time reaches the stop instant, inclusive;
        // with stopInMillis 0 it never expires.
        return stopInMillis > 0 ? (getLocalDateInMillis() >= stopInMillis) : false;
    }

    public boolean hasImageUrl() {
        return !TextUtils.isEmpty(getImageUrl());
    }

    public void setBannerTypeFlag(int bannerTypeFlag) {
        this.bannerTypeFlag = bannerTypeFlag;
    }

    public void setChildBanners(ChildBanner[] childBannersArr) {
        // Appends to the list created in the constructor rather than replacing it, so repeated
        // calls accumulate; null or empty input leaves it unchanged.
        if (childBannersArr != null && childBannersArr.length > 0) {
            childBanners.addAll(Arrays.asList(childBannersArr));
        }
    }
    
    public void setEnvironment(GpEnvironment environment) {
        // Only the first non-null assignment takes effect; passing null while unset leaves the
        // field open for a later value.
        if (this.environment == null) {
            this.environment = environment;
        }
    }
    
    public void setImageMd5Hash(String imageMd5Hash) {
        this.imageMd5Hash = imageMd5Hash;
    }

    public void setImageType(long imageType) {
        this.imageType = imageType;
    }

    public void setObjectId(long objectId) {
        this.objectId = objectId;
    }
    
    public void setScriptType(String scriptType) {
        this.scriptType = scriptType;
    }

    public void setScriptValue(String scriptValue) {
        this.scriptValue = scriptValue;
    }

    public void setStopDate(String stopDate) {
        this.stopDate = stopDate;
    }

    public void setSupplementalDataMap(Map<String, Object> supplementalDataMap) {
		this.supplementalDataMap = supplementalDataMap;
	}

	// ////////////
    // Constructor
    public Banner(long id, String label, String position, int bannerTypeFlag, Map<String, Object> supplementalDataMap,
            String scriptType, String scriptValue, String stopDate) {
        this.id = id;
        this.label = label;
        this.position = position;
        this.bannerTypeFlag = bannerTypeFlag;
        this.scriptType = scriptType;
        this.scriptValue = scriptValue;
        this.supplementalDataMap = supplementalDataMap;
        this.scriptType = scriptType;
        this.scriptValue = scriptValue;
        this.stopDate = stopDate;
        // Starts empty so setChildBanners can append to it directly.
        this.childBanners = new ArrayList<ChildBanner>();
    }

    // //////////////
    // Public Methods

    @Override
    public String toString() {
        return TAG + " " + id + " (label: " + label + "; position: " + position + "; type: " + getType() + "; scriptType: " + scriptType + "; scriptValue: "
                + scriptValue + "; supplementalDataMap: " + supplementalDataMap + "; imageMd5Hash: " + imageMd5Hash + ")";
    }
    
    // ////////////////////
    // Local Static Classes
    public static class BannerTypeAdapter extends AbsGsonTypeAdapter<Banner> {
        /**
         * Handed to every banner this adapter builds.
         */
        private final GpEnvironment environment;
        
        public BannerTypeAdapter(GpEnvironment environment) {
        	this.environment = environment;
        }
        
        @Override
        public Banner deserialize(JsonElement json, Type typeOfT, 
                                  JsonDeserializationContext context) {
            return unmarshalJsonBanner(json.getAsJsonObject(), typeOfT, context);
        }
        
        @Override
        public JsonElement serialize(Banner banner, Type typeOfT, JsonSerializationContext context) {
            // NOT IMPLEMENTED
            return null;
        }
        
        public Banner unmarshalJsonBanner(JsonObject bannerObj, Type typeOfT, JsonDeserializationContext context) {
            // Each field is read with a 0 or empty-string fallback, so a sparse object still
            // yields a Banner, for example one with an empty stop date that never expires.
            long bannerId = GsonParserUtils.getAsLong(bannerObj, BannerJsonKeys.BANNER_ID_KEY, 0L);
            long objectId = GsonParserUtils.getAsLong(bannerObj, BannerJsonKeys.BANNER_OBJECT_ID_KEY, 0L);
            String bannerLabel = GsonParserUtils.getAsString(bannerObj, BannerJsonKeys.BANNER_LABEL_KEY, "");
            String bannerPosition = GsonParserUtils.getAsString(bannerObj, BannerJsonKeys.BANNER_POSITION_KEY, "");
            int bannerType = GsonParserUtils.getAsInt(bannerObj, BannerJsonKeys.BANNER_TYPE_KEY, 0);
            String bannerScriptType = GsonParserUtils.getAsString(bannerObj, BannerJsonKeys.BANNER_SCRIPT_TYPE_KEY, "");
            String bannerScriptValue = GsonParserUtils.getAsString(bannerObj, BannerJsonKeys.BANNER_SCRIPT_VALUE_KEY, "");
            String bannerStopDate = GsonParserUtils.getAsString(bannerObj, BannerJsonKeys.BANNER_STOP_DATE_KEY, "");
            
            Map<String, Object> refinedSuppDataMap = null;
            try {
                JsonObject suppDataObj = GsonParserUtils.getAsJsonObject(bannerObj, BannerJsonKeys.BANNER_SUPPLEMENTAL_DATA_KEY);
                // The anonymous TypeToken keeps the generic HashMap<String, Object> type for the
                // context; any exception during lookup or conversion falls back to an empty map
                // after a warning.
                refinedSuppDataMap = context.<HashMap<String, Object>> deserialize(suppDataObj, new TypeToken<HashMap<String, Object>>() {
                }.getType());
            } catch (Exception e) {
                // Error unmarshalling Banner's supplemental data; creating empty data map
                refinedSuppDataMap = new HashMap<String, Object>();
                WelsavelSdk.getLogger().w(TAG, "Caught while trying to un-marshal Banner supplemental data: " + e.getMessage(), e);
            }
            
            Banner banner = new Banner(bannerId, bannerLabel, bannerPosition, bannerType, refinedSuppDataMap, bannerScriptType, bannerScriptValue, bannerStopDate);
            // Set before the banner leaves the adapter so getImageUrl can resolve the SDK; objid
            // goes to objectId, separate from banner_id.
            banner.setEnvironment(this.environment);
            banner.setObjectId(objectId);
            
            ChildBanner[] childArray = null;
            try {
                // Going through the context sends each element to the adapter the Gson instance
                // has for ChildBanner, which BannersRequest registers; only JsonParseException is
                // caught, leaving childArray null, which setChildBanners ignores.
                childArray = context.<ChildBanner[]> deserialize(bannerObj.get(BannerJsonKeys.BANNER_CHILD_BANNERS_KEY), ChildBanner[].class);
            } catch (JsonParseException e) {
            	WelsavelSdk.getLogger().w(getClass().getSimpleName(), "Caught while trying to un-marshal child banners: " + e.getMessage(), e);
            }
            banner.setChildBanners(childArray);

            return banner;
        }
    }
}
