/*
 * Holds the success flag of an unlike reply and makes it Parcelable for passing between Android
 * components. Its parcel form is one byte, 1 for true and 0 for false, and the parcel constructor
 * must read it back in the same position where writeToParcel writes it.
 */
package com.welsavel.sdk.moments.request;

import android.os.Parcel;
import android.os.Parcelable;

import com.welsavel.sdk.network.response.SdkAbsGsonResponse;

public class UnlikeMomentResponse extends SdkAbsGsonResponse implements Parcelable {

    public static final Creator<UnlikeMomentResponse> CREATOR = new Creator<UnlikeMomentResponse>() {
        @Override
        public UnlikeMomentResponse createFromParcel(Parcel source) {
            return new UnlikeMomentResponse(source);
        }

        @Override
        public UnlikeMomentResponse[] newArray(int size) {
            return new UnlikeMomentResponse[size];
        }
    };

    /**
     * Defaults to false after the no-arg constructor; the parcel constructor is the only place
     * here that sets it.
     */
    private boolean success;

    public UnlikeMomentResponse() {
    }

    protected UnlikeMomentResponse(Parcel in) {
        // A nonzero byte maps to true and zero maps to false.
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

        UnlikeMomentResponse that = (UnlikeMomentResponse) o;

        return success == that.success;

    }

    @Override
    public int hashCode() {
        // Matches equals, which compares only this flag, so equal instances hash alike.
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
