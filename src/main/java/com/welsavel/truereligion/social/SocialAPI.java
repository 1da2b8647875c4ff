/*
 * Constants for social-screen analytics sections and the feed-fetch action, used unqualified by
 * every class implementing this interface.
 */
package com.welsavel.truereligion.social;

public interface SocialAPI {

    String TRACK_SOCIAL_VISIT = "Social";
    String TRACK_SOCIAL_LINK_SELECTED = "Feed Link Selected";
    String TRACK_SOCIAL_ITEM_SELECTED = "Feed Item Selected";

    // Actions
    String REQUEST_FETCH_FEEDS = "REQUEST_FETCH_FEEDS";

}
