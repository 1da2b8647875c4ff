/*
 * Holds a page of moments and a success flag from a fetch, and makes both Parcelable. The parcel
 * layout is the flag byte followed by the typed Moment list; the parcel constructor reads them in
 * the order writeToParcel writes them. Moment.CREATOR rebuilds each list element.
 */
package com.welsavel.sdk.moments.request;

import android.os.Parcel;
import android.os.Parcelable;

import com.welsavel.sdk.moments.Moment;
import com.welsavel.sdk.network.response.SdkAbsGsonResponse;

import java.util.ArrayList;
import java.util.List;

public class MomentsResponse extends SdkAbsGsonResponse implements Parcelable {
    public static final Creator<MomentsResponse> CREATOR = new Creator<MomentsResponse>() {

        @Override
        public MomentsResponse createFromParcel(Parcel source) {
            return new MomentsResponse(source);
        }

        @Override
        public MomentsResponse[] newArray(int size) {
            return new MomentsResponse[size];
        }
    };


    private boolean success;
    /**
     * Non-null after the no-arg constructor; after unparcelling it is whatever
     * createTypedArrayList returns.
     */
    private List<Moment> moments;

    public MomentsResponse() {
        moments = new ArrayList<>();
    }

    protected MomentsResponse(Parcel in) {
        this.success = in.readByte() != 0;
        // Must follow the flag byte, mirroring writeToParcel.
        this.moments = in.createTypedArrayList(Moment.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        MomentsResponse that = (MomentsResponse) o;

        // Null-safe: equal when success matches and both lists are null or equal element by
        // element.
        return success == that.success && !(moments != null ? !moments.equals(that.moments) : that.moments != null);

    }

    public List<Moment> getMoments() {
        // Returns the field itself, so a caller's changes to the list show up in this response.
        return moments;
    }

    @Override
    public int hashCode() {
        int result = (success ? 1 : 0);
        // For success true and an empty ArrayList (hash 1), this gives 31 * 1 + 1 = 32; a null
        // list contributes 0.
        result = 31 * result + (moments != null ? moments.hashCode() : 0);
        return result;
    }

    public boolean wasSuccessful() {
        return success;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte(success ? (byte) 1 : (byte) 0);
        // Android's writeTypedList writes -1 for a null list, which createTypedArrayList reads
        // back as null.
        dest.writeTypedList(moments);
    }
}
