/*
 * Immutable pair of display text and a filter key value that can travel in a Parcel or through
 * Java serialization; two items are equal when both strings match.
 */
package com.welsavel.truereligion.products.search.sort;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class BaseFilterItem implements Parcelable, Serializable {

    private final String displayText;
    private final String filterKeyValue;

    public BaseFilterItem(String displayText, String keyValue) {
        this.displayText = displayText;
        this.filterKeyValue = keyValue;
    }

    public String getDisplayText() {
        return displayText;
    }

    public String getFilterKeyValue() {
        return filterKeyValue;
    }

    /**
     * Both fields must be non-null, since equals and hashCode call methods on them directly.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof BaseFilterItem &&
                displayText.equals(((BaseFilterItem) o).displayText) &&
                filterKeyValue.equals(((BaseFilterItem) o).filterKeyValue);
    }

    @Override
    public int hashCode() {
        return displayText.hashCode() + filterKeyValue.hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Write order must match the Parcel constructor, which reads the display text first and then
     * the key value.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.displayText);
        dest.writeString(this.filterKeyValue);
    }

    /**
     * Rebuilds items through the protected Parcel constructor.
     */
    public static final Creator<BaseFilterItem> CREATOR = new Creator<BaseFilterItem>() {
        @Override
        public BaseFilterItem createFromParcel(Parcel source) {
            return new BaseFilterItem(source);
        }

        @Override
        public BaseFilterItem[] newArray(int size) {
            return new BaseFilterItem[size];
        }
    };

    protected BaseFilterItem(Parcel in) {
        this.displayText = in.readString();
        this.filterKeyValue = in.readString();
    }
}
