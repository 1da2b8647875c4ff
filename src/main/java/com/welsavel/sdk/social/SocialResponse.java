/*
 * Holds the social feed entries returned by a social_feed request and carries them across Android
 * parcels. SocialRequest registers the nested type adapter with Gson. The adapter's deserialize
 * reads the feed array from the reply object and wraps it in a new SocialResponse, and its
 * serialize writes the list under a SocialFeed key. Parcel support writes and reads the list as
 * typed SocialFeed entries.
 */
package com.welsavel.sdk.social;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.reflect.TypeToken;
import com.welsavel.sdk.network.response.SdkAbsGsonResponse;
import com.welsavel.sdk.utility.AbsGsonTypeAdapter;
import com.welsavel.sdk.utility.GsonParserUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class SocialResponse extends SdkAbsGsonResponse implements Parcelable {

    public static final String SOCIAL_FEEDS_KEY = "feed";

    private static final String TAG = SocialResponse.class.getSimpleName();

    private List<SocialFeed> feeds = new ArrayList<>();

    /**
     * Gson needs this TypeToken to keep SocialFeed as the element type, which a plain List class
     * literal would lose to erasure.
     */
    private static final Type FEEDS_TYPE = new TypeToken<List<SocialFeed>>(){}.getType();

    static class SocialResponseTypeAdapter extends AbsGsonTypeAdapter {

        public JsonElement serializeFeeds( SocialResponse src, Type typeOfSrc, JsonSerializationContext context ) {

            final JsonObject si = new JsonObject();

            si.add( "SocialFeed",
                    GsonParserUtils.serialize( context, src.getFeeds(), FEEDS_TYPE ) );

            return si;
        }

        /**
         * Treats the top-level JSON as an object, takes its feed array and lets the context turn
         * each element into a SocialFeed. For example, {"feed":[{...},{...}]} yields a response
         * holding two entries.
         */
        public SocialResponse deserializeFeeds( JsonElement json, Type typeOfT, JsonDeserializationContext context ) {

            List<SocialFeed> feeds = (List<SocialFeed>) GsonParserUtils.deserialize( context,
                                                                  (JsonElement) GsonParserUtils.getAsJsonArray( json.getAsJsonObject(), SOCIAL_FEEDS_KEY ),
                                                                  FEEDS_TYPE );

            SocialResponse response = new SocialResponse();
            response.setFeeds( feeds );

            return response;
        }

        /**
         * Gson calls serialize and deserialize with untyped arguments, so these overrides cast and
         * delegate to the typed methods above.
         */
        @Override
        public JsonElement serialize( Object src, Type typeOfSrc, JsonSerializationContext context ) {

            return serializeFeeds( (SocialResponse) src, typeOfSrc, context);
        }

        @Override
        public Object deserialize( JsonElement json, Type typeOfT, JsonDeserializationContext context ) {

            return deserializeFeeds( json, typeOfT, context );
        }
    }

    public SocialResponse() { }

    /**
     * Reads the typed list that writeToParcel wrote, rebuilding each entry through
     * SocialFeed.CREATOR.
     */
    protected SocialResponse( Parcel in ) {
        this.feeds = in.createTypedArrayList( SocialFeed.CREATOR );
    }

    public static SocialResponseTypeAdapter getTypeAdapter() {

        return new SocialResponseTypeAdapter();
    }

    /**
     * Package-private, so only code in this package, such as the type adapter, replaces the list;
     * the reference is stored as given.
     */
    void setFeeds( List<SocialFeed> feeds ) {
        this.feeds = feeds;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel( Parcel out, int flags ) {
        out.writeTypedList( feeds );
    }

    public static final Creator<SocialResponse> CREATOR = new Creator<SocialResponse>() {
        public SocialResponse createFromParcel( Parcel in ) {
            return new SocialResponse( in );
        }

        public SocialResponse[] newArray( int size ) {
            return new SocialResponse[size];
        }
    };

    public List<SocialFeed> getFeeds() {
        return feeds;
    }

    /**
     * Unlike SocialFeed.equals, this requires the exact same class before comparing the feed
     * lists, and a null list equals only null.
     */
    @Override
    public boolean equals( Object o ) {
        boolean result = true;
        if ( this == o ) {
            result = true;
        } else if ( o != null && getClass() == o.getClass() ) {

            final SocialResponse that = (SocialResponse) o;

            boolean b = ( feeds != null ? feeds.equals(that.feeds) : that.feeds == null );
            if ( !b ) {
                result = false;
            }

        } else {
            result = false;
        }

        return result;
    }

    /**
     * Returns the feed list's hash, or 0 for a null list, which stays consistent with equals.
     */
    @Override
    public int hashCode() {
        int result = 0;
        result = ( feeds != null ? feeds.hashCode() : 0 );
        return result;
    }
}
