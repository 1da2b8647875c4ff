/*
 * Declares three shared string constants named as tracking labels, and no methods.
 */
package com.welsavel.truereligion.moments.add;

public interface AddMomentsAPI {
    public static final String TRACK_ADD_MOMENTS = "Add Moment";
    public static final String TRACK_MOMMENT_ADDED = "Moment Added";
    public static final String TRACK_WISHLIST_REMOVED = "Removed from Wish List";
}
