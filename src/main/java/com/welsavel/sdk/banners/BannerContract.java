package com.welsavel.sdk.banners;

import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;

/**
 * Banner Contract, the content paths and tables for banners
 */
@Deprecated
public final class BannerContract {

    public static final String CONTENT_SCHEME = "content://";

    /**
     * True only when the caller_is_syncadapter query value is exactly "true"; an absent parameter
     * yields null, which TextUtils.equals treats as unequal.
     */
    public static boolean hasCallerIsSyncAdapterParameter(Uri contentUri) {
        return TextUtils.equals("true", contentUri.getQueryParameter("caller_is_syncadapter"));
    }

    /**
     * Appends rather than replaces, so calling it on a URI that already has the flag adds a second
     * caller_is_syncadapter parameter.
     */
    public static Uri addCallerIsSyncAdapterParameter(Uri contentUri) {
        return contentUri.buildUpon().appendQueryParameter("caller_is_syncadapter", "true").build();
    }

    public static Uri getBaseContentUri(final String contentAuthority) {
        return Uri.parse(CONTENT_SCHEME + contentAuthority);
    }

    //BANNERS PATHS
    public static final String PATH_BASE_BANNER = "banner";
    /**
     * Matches the URIs from BannerTable.buildBannerBidUri once the scheme and authority are
     * removed.
     */
    public static final String PATH_BASE_BANNER_BID = "banner/banner_id";
    public static final String PATH_BASE_BANNER_NAME = "banner/position_name";
    public static final String PATH_BASE_BANNER_OBJECT_ID = "banner/object_id";

    //BANNER ATTRIBUTES PATHS
    public static final String PATH_BASE_BANNER_ATTRIBUTE = "bannerattr";
    public static final String PATH_BASE_BANNER_ATTRIBUTE_BID = "bannerattr/banner_id";

    //CHILD BANNERS PATHS
    public static final String PATH_BASE_CHILD_BANNER = "child_banner";
    public static final String PATH_BASE_CHILD_BANNER_BID = "child_banner/banner_id";

    /**
     * Banner columns; BaseColumns adds _ID and _COUNT.
     */
    public static final class BannerTable implements BaseColumns {
        public static final String MIME_TYPE = "vnd.com.welsavel.provider.banner";

        /** identifier of the banner */
        public static final String BANNER_ID = "banner_id";

        /** last updated date for the banner */
        public static final String LAST_UPDATED = "last_updated";

        /** the position name */
        public static final String POSITION_NAME = "position_name";

        /** the object id of the banner */
        public static final String OBJECT_ID = "object_id";

        /** the banner type */
        public static final String BANNER_TYPE = "banner_type";

        /** the stop date in string format */
        public static final String STOP_DATE = "stop_date";

        /** the stop date as a timestamp */
        public static final String STOP_DATE_TIMESTAMP = "stop_date_timestamp";

        /** label field */
        public static final String LABEL = "label";

        /** the type of script for the banner */
        public static final String SCRIPT_TYPE = "script_type";

        /** the value of the script for the banner */
        public static final String SCRIPT_VALUE = "script_value";

        /** the image type of the banner */
        public static final String IMAGE_TYPE = "image_type";

        /** md5 hash of the banner image */
        public static final String IMAGE_MD5_HASH = "image_md5_hash";

        public static String getPositionName(Uri uri) {
            return uri.getPathSegments().get(2);
        }

        /**
         * Uses the same index-2 read as getPositionName. It does not check that segment 1 is
         * object_id, so any three-segment URI returns its third segment.
         */
        public static String getObjectId(Uri uri) {
            return uri.getPathSegments().get(2);
        }

        public static String getBannerId(Uri uri) {
            return uri.getPathSegments().get(2);
        }

        public static Uri buildBannerRowIdUri(final String contentAuthority, final String bannerRowId) {
            return getContentUri(contentAuthority).buildUpon().appendPath(bannerRowId).build();
        }

        public static Uri buildBannerNameUri(final String contentAuthority, final String bannerName) {
            return getContentUri(contentAuthority)
                    .buildUpon()
                    .appendPath(POSITION_NAME)
                    .appendPath(bannerName)
                    .build();
        }

        public static Uri buildBannerObjectIdUri(final String contentAuthority, final String objectId) {
            return getContentUri(contentAuthority)
                    .buildUpon()
                    .appendPath(OBJECT_ID)
                    .appendPath(objectId)
                    .build();
        }

        public static Uri buildBannerBidUri(final String contentAuthority, final String bannerId) {
            return getContentUri(contentAuthority)
                    .buildUpon()
                    .appendPath(BANNER_ID)
                    .appendPath(bannerId)
                    .build();
        }

        public static Uri getContentUri(final String contentAuthority) {
            return BannerContract.getBaseContentUri(contentAuthority).buildUpon()
                    .appendPath(PATH_BASE_BANNER)
                    .build();
        }
    }

    /**
     * Attribute rows tied to a banner by BANNER_ID, each storing one NAME and VALUE pair.
     */
    public static final class BannerAttributeTable implements BaseColumns {
        public static final String MIME_TYPE = "vnd.com.welsavel.provider.banner_attribute";

        /** the id of the banner this attribute is for */
        public static final String BANNER_ID = "banner_id";

        /** name of the attribute */
        public static final String NAME = "name";

        /** value of the attribute */
        public static final String VALUE = "value";

        public static String getBannerId(Uri uri) {
            return uri.getPathSegments().get(2);
        }

        public static Uri buildAttrRowIdUri(final String contentAuthority, final String attrRowId) {
            return getContentUri(contentAuthority).buildUpon().appendPath(attrRowId).build();
        }

        /**
         * Appends the banner_id segment and then the id, so getBannerId on the result returns
         * bannerId.
         */
        public static Uri buildAttrBannerIdUri(final String contentAuthority, final String bannerId) {
            return getContentUri(contentAuthority)
                    .buildUpon()
                    .appendPath(BANNER_ID)
                    .appendPath(bannerId)
                    .build();
        }

        public static Uri getContentUri(final String contentAuthority) {
            return BannerContract.getBaseContentUri(contentAuthority).buildUpon()
                    .appendPath(PATH_BASE_BANNER_ATTRIBUTE)
                    .build();
        }
    }

    /**
     * Child banner rows linked to a parent through BANNER_ID, each with its own script and overlay
     * columns.
     */
    public static final class ChildBannerTable implements BaseColumns {
        public static final String MIME_TYPE = "vnd.com.welsavel.provider.child_banner";

        /** identifier of the associated banner */
        public static final String BANNER_ID = "banner_id";

        /** the script type */
        public static final String SCRIPT_TYPE = "script_type";

        /** the script value */
        public static final String SCRIPT_VALUE = "script_value";

        public static final String OVERLAY_X = "overlay_x";
        public static final String OVERLAY_Y = "overlay_y";
        public static final String OVERLAY_WIDTH = "overlay_width";
        public static final String OVERLAY_HEIGHT = "overlay_height";

        public static String getBannerId(Uri uri) {
            return uri.getPathSegments().get(2);
        }

        public static Uri buildChildBannerRowIdUri(final String contentAuthority, final String attrRowId) {
            return getContentUri(contentAuthority).buildUpon().appendPath(attrRowId).build();
        }

        public static Uri buildChildBannerBidUri(final String contentAuthority, final String bannerId) {
            return getContentUri(contentAuthority)
                    .buildUpon()
                    .appendPath(BANNER_ID)
                    .appendPath(bannerId)
                    .build();
        }

        public static Uri getContentUri(final String contentAuthority) {
            return BannerContract.getBaseContentUri(contentAuthority).buildUpon()
                    .appendPath(PATH_BASE_CHILD_BANNER)
                    .build();
        }
    }
}
