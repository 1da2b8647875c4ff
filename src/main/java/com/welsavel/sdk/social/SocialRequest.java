/*
 * Describes a social_feed request as key-value elements for LegacyRequestAdapter, with the reply
 * parsed into a SocialResponse. The shorter constructors chain down to the four-argument one. That
 * constructor always sets a count, and it adds the feed user and the provider only when they are
 * given.
 */
package com.welsavel.sdk.social;

import android.support.annotation.Nullable;

import com.google.gson.GsonBuilder;
import com.welsavel.sdk.WelsavelSdk;
import com.welsavel.sdk.utility.legacy.LegacyRequestAdapter;

public class SocialRequest extends LegacyRequestAdapter<SocialResponse> {

    public static final String COUNT_KEY        = "count";
    public static final String FEEDUSERNAME_KEY = "feedusername";
    public static final String PROVIDER_KEY     = "provider";

    public static final String PROVIDER_VAL_FB = "facebook";
    public static final String PROVIDER_VAL_TW = "twitter";

    public static final String TYPE = "social_feed";

    /**
     * Sent whenever the requested count is null, zero or negative.
     */
    static final Integer DEFAULT_COUNT = 100;

    public SocialRequest( WelsavelSdk sdk ) {
        this( sdk, null );
    }

    public SocialRequest( WelsavelSdk sdk, @Nullable Integer count ) {
        this( sdk, count, null );
    }

    public SocialRequest( WelsavelSdk sdk, @Nullable Integer count, @Nullable String feedUserName ) {
        this( sdk, count, feedUserName, null );
    }

    public SocialRequest( WelsavelSdk sdk,
                          @Nullable Integer count, @Nullable String feedUserName,
                          @Nullable String providerName ) {

        super( sdk, SocialResponse.class );

        setCount( count );
        setFeedUser( feedUserName );
        setProvider( providerName );
    }

    @Override
    public String getRequestType() {

        return TYPE;
    }

    /**
     * Registers SocialResponse's own adapter on top of the base setup, so replies are built by its
     * deserializeFeeds from the feed array.
     */
    @Override
    protected void onConfigureGson( GsonBuilder gb ) {

        super.onConfigureGson( gb );

        gb.registerTypeAdapter( SocialResponse.class, SocialResponse.getTypeAdapter() );
    }

    /**
     * For example, 25 is sent as count 25, while null, 0 or -3 are each sent as 100.
     */
    public void setCount( Integer count ) {
        if ( count != null && count > 0 ) {
            addElement( COUNT_KEY, count );
        } else {
            addElement( COUNT_KEY, DEFAULT_COUNT );
        }
    }

    /**
     * A null user name adds nothing, so no feedusername element is sent.
     */
    public void setFeedUser( String feedUserName ) {
        if ( feedUserName != null ) {
            addElement( FEEDUSERNAME_KEY, feedUserName );
        }
    }

    /**
     * Follows the same null rule as setFeedUser. PROVIDER_VAL_FB and PROVIDER_VAL_TW are the named
     * constants, but any non-null string is added as given.
     */
    public void setProvider( String providerName ) {
        if ( providerName != null ) {
            addElement( PROVIDER_KEY, providerName );
        }
    }
}
