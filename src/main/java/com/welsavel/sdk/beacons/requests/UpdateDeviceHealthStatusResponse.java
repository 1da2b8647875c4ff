/*
 * Carries a single integer success value for the device health status update response and lets it
 * travel through Android Parcels via CREATOR. Equality and hashing depend only on that value.
 */
package com.welsavel.sdk.beacons.requests;

import android.os.Parcel;
import android.os.Parcelable;

import com.welsavel.sdk.network.response.SdkAbsGsonResponse;

public class UpdateDeviceHealthStatusResponse extends SdkAbsGsonResponse implements Parcelable {

    private int success;

    public UpdateDeviceHealthStatusResponse() {
        success = 0;
    }

    protected UpdateDeviceHealthStatusResponse(Parcel in) {
        // Reads the one int that writeToParcel writes, so any field added later must be read here
        // in the same order it is written there.
        success = in.readInt();
    }

    public static final Creator<UpdateDeviceHealthStatusResponse> CREATOR = new Creator<UpdateDeviceHealthStatusResponse>() {
        @Override
        public UpdateDeviceHealthStatusResponse createFromParcel(Parcel in) {
            return new UpdateDeviceHealthStatusResponse(in);
        }

        @Override
        public UpdateDeviceHealthStatusResponse[] newArray(int size) {
            return new UpdateDeviceHealthStatusResponse[size];
        }
    };

    public int getSuccess() {
        return success;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        UpdateDeviceHealthStatusResponse that = (UpdateDeviceHealthStatusResponse) o;

        return success == that.success;
    }

    @Override
    public int hashCode() {
        // Returning success directly keeps hashCode consistent with equals, since equal objects
        // share the same success value.
        return success;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(success);
    }
}
