/*
 * Holds the success flag returned for a like and makes it Parcelable. It travels as a single byte,
 * 1 or 0, and the Parcel constructor must read it back in the same position where writeToParcel
 * writes it.
 */
package com.welsavel.sdk.moments.request;

import android.os.Parcel;
import android.os.Parcelable;

import com.welsavel.sdk.network.response.SdkAbsGsonResponse;

public class LikeMomentResponse extends SdkAbsGsonResponse implements Parcelable {

    public static final Creator<LikeMomentResponse> CREATOR = new Creator<LikeMomentResponse>() {
        @Override
        public LikeMomentResponse createFromParcel(Parcel source) {
            return new LikeMomentResponse(source);
        }

        @Override
        public LikeMomentResponse[] newArray(int size) {
            return new LikeMomentResponse[size];
        }
    };

    /**
     * False after the no-arg constructor; in this class only the parcel constructor assigns it.
     */
    private boolean success;

    public LikeMomentResponse() {
    }

    protected LikeMomentResponse(Parcel in) {
        // Any nonzero byte counts as true.
        this.success = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        LikeMomentResponse that = (LikeMomentResponse) o;

        return success == that.success;

    }

    @Override
    public int hashCode() {
        // Matches equals, which looks only at success, so equal objects share a hash.
        return (success ? 1 : 0);
    }

    public boolean wasSuccessful() {
        return success;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte(success ? (byte) 1 : (byte) 0);
    }
}
