/*
 * Holds one social feed entry and carries it across Android parcels; the entry has media and URL
 * string lists, a link, a publication date and a title. The Parcel constructor and writeToParcel
 * must use the same field order (media, link, urls, pubDate, title), because Parcel data is read
 * back by position. equals and hashCode both cover all five fields, so two entries with the same
 * values match whichever instance holds them.
 */
package com.welsavel.sdk.social;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class SocialFeed implements Parcelable {

    public static final String TAG = "SocialFeed";

    /**
     * Starts as an empty list, so a default-constructed entry returns a list rather than null; the
     * Parcel constructor replaces it with whatever createStringArrayList returns.
     */
    private List<String> media = new ArrayList<>();
    private String link;
    private List<String> urls  = new ArrayList<>();
    private String pubDate;
    private String title;

    public SocialFeed() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; reordering either side
     * would assign values to the wrong fields.
     */
    protected SocialFeed(Parcel in) {
        this.media = in.createStringArrayList();
        this.link = in.readString();
        this.urls = in.createStringArrayList();
        this.pubDate = in.readString();
        this.title = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel( Parcel out, int flags ) {
        out.writeStringList( this.media );
        out.writeString( this.link );
        out.writeStringList( this.urls );
        out.writeString( this.pubDate );
        out.writeString( this.title );
    }

    /**
     * Android uses CREATOR to rebuild single entries and arrays of entries from a Parcel, for
     * example when SocialResponse reads its typed list.
     */
    public static final Creator<SocialFeed> CREATOR = new Creator<SocialFeed>() {
        public SocialFeed createFromParcel( Parcel in ) {
            return new SocialFeed( in );
        }

        public SocialFeed[] newArray( int size ) {
            return new SocialFeed[size];
        }
    };

    public String getLink() {
        return link;
    }

    public List<String> getMedia() {
        return media;
    }

    public String getPubDate() {
        return pubDate;
    }

    public String getTitle() {
        return title;
    }

    public List<String> getUrls() {
        return urls;
    }

    /**
     * Compares media first, then link, then urls, pubDate and title; a null field equals only
     * null, and the nested branches stop at the first difference.
     */
    @Override
    public boolean equals( Object o ) {
        boolean result = true;
        if ( this == o ) {
            result = true;
        } else if ( !(o instanceof SocialFeed) ) {
            result = false;
        } else {

            final SocialFeed that = (SocialFeed) o;

            boolean b = ( getMedia() != null ? getMedia().equals(that.getMedia()) : that.getMedia() == null );
            if ( !b ) {
                result = false;
            } else {
                b = ( getLink() != null ? getLink().equals(that.getLink()) : that.getLink() == null );
                if ( !b ) {
                    result = false;
                } else {
                    b = ( getUrls() != null ? getUrls().equals(that.getUrls()) : that.getUrls() == null )
                            && ( getPubDate() != null ? getPubDate().equals(that.getPubDate()) : that.getPubDate() == null )
                            && ( getTitle() != null ? getTitle().equals(that.getTitle()) : that.getTitle() == null );
                    if ( !b ) {
                        result = false;
                    }
                }
            }
        }

        return result;
    }

    /**
     * Folds the five field hashes together with a multiplier of 31, counting a null field as 0, so
     * an entry whose fields are all null hashes to 0; values that are equal under equals give
     * equal hashes.
     */
    @Override
    public int hashCode() {
        int result = 0;
        result = 31 * ( getMedia() != null ? getMedia().hashCode() : 0 );
        result = 31 * ( result + ( getLink() != null ? getLink().hashCode() : 0 ) );
        result = 31 * ( result + ( getUrls() != null ? getUrls().hashCode() : 0 ) );
        result = 31 * ( result + ( getPubDate() != null ? getPubDate().hashCode() : 0 ) );
        result = result + ( getTitle() != null ? getTitle().hashCode() : 0 );
        return result;
    }
}
