/*
 * Names the JSON keys read by the banner adapters and the response parser, grouped by the object
 * each key belongs to.
 */
package com.welsavel.sdk.banners.request;

/**
 * Constants for banner JSON keys.
 */
public final class BannerJsonKeys {

    /**
     * Top-level arrays of a banners reply: banners here and image_recs below are parsed separately
     * and then joined by id.
     */
    public static final String BANNERS_KEY                         = "banners";
    public static final String BANNER_ID_KEY                       = "banner_id";
    /**
     * The banner's own object id uses "objid" while image records use "object_id"; response
     * matching compares an image's object_id with banner_id, not with objid.
     */
    public static final String BANNER_OBJECT_ID_KEY                = "objid";
    public static final String BANNER_LABEL_KEY                    = "label";
    public static final String BANNER_POSITION_KEY                 = "position_name";
    public static final String BANNER_TYPE_KEY                     = "banner_type";
    public static final String BANNER_STOP_DATE_KEY                = "stop_date";
    public static final String BANNER_SCRIPT_TYPE_KEY              = "script_type";
    public static final String BANNER_SCRIPT_VALUE_KEY             = "script_value";
    public static final String BANNER_SUPPLEMENTAL_DATA_KEY        = "supplemental_data";
    public static final String BANNER_CHILD_BANNERS_KEY            = "child_banners";

    public static final String BANNER_ATTRIBUTES_KEY               = "attrs";
    public static final String BANNER_ATTRIBUTES_NAME_KEY          = "name";
    public static final String BANNER_ATTRIBUTES_VALUE_KEY         = "value";


    public static final String IMAGES_KEY                          = "image_recs";
    public static final String IMAGE_HASH_KEY                      = "image";
    public static final String IMAGE_TYPE_KEY                      = "image_type";
    public static final String OBJECT_ID_KEY                       = "object_id";

    /**
     * Overlay geometry of a child banner, read as doubles and used as fractions of the parent
     * view's size.
     */
    public static final String CHILD_BANNER_X_KEY                  = "x";
    public static final String CHILD_BANNER_Y_KEY                  = "y";
    public static final String CHILD_BANNER_WIDTH_KEY              = "width";
    public static final String CHILD_BANNER_HEIGHT_KEY             = "height";
}
