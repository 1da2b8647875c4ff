/*
 * Extends Banner with an overlay rectangle whose x, y, width and height are fractions of a parent
 * view, plus a hit test against that rectangle. Its adapter first builds a plain Banner with
 * BannerTypeAdapter, copies the constructor fields into a new ChildBanner and then reads the four
 * geometry values, each falling back to 0.0.
 */
package com.welsavel.sdk.banners.request;

import android.graphics.Rect;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.welsavel.sdk.GpEnvironment;
import com.welsavel.sdk.utility.AbsGsonTypeAdapter;
import com.welsavel.sdk.utility.GsonParserUtils;

import java.lang.reflect.Type;
import java.util.Map;

/**
 * This class represents a welsaVel child banner object.
 */
public class ChildBanner extends Banner {
	
	public static ChildBannerTypeAdapter getChildBannerTypeAdapter(GpEnvironment environment) {
		return new ChildBannerTypeAdapter(environment);
	}
	
    // /////////////
    // Local Fields
    private double x;
    /**
     * Fractions of the parent size; for example x 0.25 on a 400 px wide view puts the left edge at
     * 100 px.
     */
    private double y;
    private double width;
    private double height;

    // ///////////////////
    // Getters / Setters
    public double getHeight() {
        return height;
    }
    
    public double getWidth() {
        return width;
    }
    
    public double getX() {
        return x;
    }
    
    public double getY() {
        return y;
    }
    
    public boolean isTouchingOverlay(int parentViewWidth, int parentViewHeight, int touchX, int touchY) {
        // Rect takes right/bottom edges, so offset the relative size by the origin
        Rect overlayRect = new Rect((int)(getX() * parentViewWidth), (int)(getY() * parentViewHeight),
                (int)((getX() + getWidth()) * parentViewWidth), (int)((getY() + getHeight()) * parentViewHeight));
        // Edges are scaled by the parent size and truncated to int; with x 0.25, width 0.5 and
        // parent width 400 the rectangle spans 100 to 300, and Rect.contains counts 100 as inside
        // but 300 as outside. A zero width or height gives an empty Rect, for which contains is
        // false.
        return overlayRect.contains(touchX, touchY);
    }
    
    public void setHeight(double height) {
        this.height = height;
    }

    public void setWidth(double width) {
        this.width = width;
    }

    public void setX(double x) {
        this.x = x;
    }

    public void setY(double y) {
        this.y = y;
    }

    // ///////////////
    // Public Methods
    @Override
    public String toString() {
        return super.toString() + "\n\nChild Banner: [\"overlay_x\": " + getX() + ", \"overlay_y\": " + getY() + ", \"overlay_width\": " + getWidth()
        	+ ", \"overlay_height\": " + getHeight() + "]";
    }

    /**
     * @param id
     * @param scriptType
     * @param scriptValue
     */
    public ChildBanner(long id, String scriptType, String scriptValue) {
        // Builds a child from an id and script only: label, position and stop date are empty, type
        // is 0 and the supplemental map is null.
        this(id, "", "", 0, null, scriptType, scriptValue, "");
    }

    /**
     * @param id
     * @param label
     * @param position
     * @param bannerTypeFlag
     * @param supplementalDataMap
     * @param scriptType
     * @param scriptValue
     * @param stopDate
     */
    public ChildBanner(long id, String label, String position, int bannerTypeFlag, Map<String, Object> supplementalDataMap, String scriptType, String scriptValue, String stopDate) {
        super(id, label, position, bannerTypeFlag, supplementalDataMap, scriptType, scriptValue, stopDate);
    }

    /**
     * @param banner
     */
    protected ChildBanner(Banner banner) {
        // Copies only the eight constructor fields; object id, environment, image data and nested
        // child banners of the source are not carried over, and the new instance starts with an
        // empty child list.
        this(banner.getId(), banner.getLabel(), banner.getPosition(), banner.getBannerTypeFlag(), banner.getSupplementalDataMap(),
             banner.getScriptType(), banner.getScriptValue(), banner.getStopDate());
    }
    
    // ////////////////////
    // Local Static Classes
    public static class ChildBannerTypeAdapter extends AbsGsonTypeAdapter<ChildBanner> {
        private final BannerTypeAdapter bannerAdapter; 
        
        public ChildBannerTypeAdapter(GpEnvironment environment) {
        	this.bannerAdapter = new BannerTypeAdapter(environment);
        }
        
        @Override
        public ChildBanner deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
            JsonObject bannerObj = json.getAsJsonObject();
            // Reuses the full banner parsing for the shared fields, then converts the result
            // through the copy constructor.
            Banner banner = bannerAdapter.unmarshalJsonBanner(bannerObj, typeOfT, context);
            ChildBanner childBanner = new ChildBanner(banner);
            childBanner.setX(GsonParserUtils.getAsDouble(bannerObj, BannerJsonKeys.CHILD_BANNER_X_KEY, 0.0));
            childBanner.setY(GsonParserUtils.getAsDouble(bannerObj, BannerJsonKeys.CHILD_BANNER_Y_KEY, 0.0));
            childBanner.setWidth(GsonParserUtils.getAsDouble(bannerObj, BannerJsonKeys.CHILD_BANNER_WIDTH_KEY, 0.0));
            childBanner.setHeight(GsonParserUtils.getAsDouble(bannerObj, BannerJsonKeys.CHILD_BANNER_HEIGHT_KEY, 0.0));
            return childBanner;
        }

        @Override
        public JsonElement serialize(ChildBanner banner, Type typeOfT, JsonSerializationContext context) {
            return null;
        }
        
    }
}
