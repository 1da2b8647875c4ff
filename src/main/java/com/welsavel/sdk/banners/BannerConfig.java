package com.welsavel.sdk.banners;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * Banner configuration attributes: the banner positions and the banner data refresh rate.
 */
@Deprecated
public class BannerConfig implements Parcelable {

    /**
     * A set, so duplicate position names collapse into one entry.
     */
    private Set<String> bannerPositions;
    private long refreshRate;

    public BannerConfig() {
        bannerPositions = new HashSet<>();
        // Default refresh rate is 30 minutes, which is 1,800,000 ms.
        refreshRate = TimeUnit.MINUTES.toMillis(30);
    }

    public BannerConfig(String... positions) {
        this();
        setBannerPositions(positions);
    }

    public BannerConfig(int refreshRateInMinutes, String... positions) {
        this();
        setBannerDataRefreshRate(refreshRateInMinutes);
        setBannerPositions(positions);
    }

    private BannerConfig(Parcel in) {
        this();
        // Positions are read before the refresh rate, matching the order writeToParcel writes
        // them.
        String[] positions = in.createStringArray();
        if (positions != null && positions.length > 0) {
            bannerPositions.addAll(Arrays.asList(positions));
        }
        refreshRate = in.readLong();
    }

    public static final Creator<BannerConfig> CREATOR = new Creator<BannerConfig>() {
        @Override
        public BannerConfig createFromParcel(Parcel in) {
            return new BannerConfig(in);
        }

        @Override
        public BannerConfig[] newArray(int size) {
            return new BannerConfig[size];
        }
    };

    /**
     * The banner position names of all available banners
     *
     * @return The banner position names
     */
    List<String> getBannerPositions() {
        // Returns a copy, so callers cannot change the internal set; its order is not fixed.
        return new ArrayList<>(bannerPositions);
    }

    long getRefreshRate() {
        return refreshRate;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Sets the rate at which the banner data will be refreshed.
     *
     * @param minutes The number of minutes
     */
    public void setBannerDataRefreshRate(int minutes) {
        // Zero or negative values are ignored and the current rate is kept; for example, 5 minutes
        // becomes 300,000 ms.
        if (minutes > 0) {
            refreshRate = TimeUnit.MINUTES.toMillis(minutes);
        }
    }

    /**
     * Adds the positions on which banners will be displayed.
     *
     * @param positionNames The position names for banners
     */
    public void setBannerPositions(String... positionNames) {
        // Null or empty input is ignored; the names are added to the existing positions rather
        // than replacing them.
        if (positionNames != null && positionNames.length > 0) {
            bannerPositions.addAll(Arrays.asList(positionNames));
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringArray(bannerPositions.toArray(new String[bannerPositions.size()]));
        dest.writeLong(refreshRate);
    }
}
