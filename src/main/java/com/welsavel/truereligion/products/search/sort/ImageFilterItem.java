/*
 * Filter item that also carries an image URL, parcelled as a third string after the base item's
 * two.
 */
package com.welsavel.truereligion.products.search.sort;

import android.os.Parcel;

public class ImageFilterItem extends BaseFilterItem {

    private final String imageUrl;

    public ImageFilterItem(String displayText, String keyValue, String imageUrl) {
        super(displayText, keyValue);
        this.imageUrl = imageUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    /**
     * Equality needs the base fields and the URL to match, and the other object must itself be an
     * ImageFilterItem.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof ImageFilterItem && super.equals(o) &&
                imageUrl.equals(((ImageFilterItem) o).imageUrl);
    }

    @Override
    public int hashCode() {
        // Example: base hash 5 and URL hash 3 give 5 * 2 + 3 = 13.
        return super.hashCode() * 2 + imageUrl.hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.imageUrl);
    }

    /**
     * super(in) reads the two base strings first, so the URL is the third string, matching
     * writeToParcel.
     */
    protected ImageFilterItem(Parcel in) {
        super(in);
        this.imageUrl = in.readString();
    }

    public static final Creator<ImageFilterItem> CREATOR = new Creator<ImageFilterItem>() {
        @Override
        public ImageFilterItem createFromParcel(Parcel source) {
            return new ImageFilterItem(source);
        }

        @Override
        public ImageFilterItem[] newArray(int size) {
            return new ImageFilterItem[size];
        }
    };
}
