/*
 * Holds the beacon settings SdkBeacons reads. The only constructor fixes them to an hourly refresh
 * with no custom opt-in activity or layout. The nested OptInUiConfig carries a layout id and view
 * id pair across an intent as a Parcelable.
 */
package com.welsavel.sdk.beacons;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Beacons configuration: how often the beacon payload is refreshed, and which activity and layout
 * show the opt-in prompt. A null activity class or UI config makes SdkBeacons use OptInActivity
 * with its default layout.
 */
public class SdkBeaconsConfig {

    private final int beaconRefreshRateInMinutes;
    private final String beaconOptInActivityClass;
    private final OptInUiConfig optInUiConfig;

    public SdkBeaconsConfig() {
        // Refresh the payload once an hour by default.
        this.beaconRefreshRateInMinutes = 60;
        this.beaconOptInActivityClass = null;
        this.optInUiConfig = null;
    }

    /**
     * Whole minutes; 60 with the only constructor.
     */
    public int getBeaconRefreshRateInMinutes() {
        return beaconRefreshRateInMinutes;
    }

    public String getBeaconOptInActivityClass() {
        return beaconOptInActivityClass;
    }

    public OptInUiConfig getOptInUiConfig() {
        return optInUiConfig;
    }

    /**
     * The layout OptInActivity shows and the id of the SdkUiOptIn view in it; it travels to the
     * activity as an intent extra.
     */
    public static class OptInUiConfig implements Parcelable {

        private final int optInLayoutId;
        private final int optInViewId;

        public OptInUiConfig(int optInLayoutId, int optInViewId) {
            this.optInLayoutId = optInLayoutId;
            this.optInViewId = optInViewId;
        }

        /**
         * Reads the two ids in the order writeToParcel wrote them, layout first; swapping either
         * side would exchange the two ids.
         */
        private OptInUiConfig(Parcel in) {
            this(in.readInt(), in.readInt());
        }

        public int getOptInLayoutId() {
            return optInLayoutId;
        }

        public int getOptInViewId() {
            return optInViewId;
        }

        @Override
        public int describeContents() {
            // No file descriptors are carried, only two ints.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(optInLayoutId);
            dest.writeInt(optInViewId);
        }

        /**
         * Android's Parcelable contract requires this to rebuild the object from the parcel on the
         * receiving side.
         */
        public static final Creator<OptInUiConfig> CREATOR = new Creator<OptInUiConfig>() {
            @Override
            public OptInUiConfig createFromParcel(Parcel in) {
                return new OptInUiConfig(in);
            }

            @Override
            public OptInUiConfig[] newArray(int size) {
                return new OptInUiConfig[size];
            }
        };
    }
}
