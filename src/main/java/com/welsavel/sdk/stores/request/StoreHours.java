/*
 * Holds one day's opening and closing times as 24-hour strings, filled by Gson, by the Parcel
 * constructor, or left empty by the no-argument constructor. The Reg getters return these times in
 * 12-hour form through formatTo12Hour, passing empty values and the CLOSED marker through
 * unchanged.
 */
package com.welsavel.sdk.stores.request;

import android.os.Parcel;
import android.os.Parcelable;

import com.welsavel.sdk.WelsavelSdk;
import com.welsavel.sdk.utility.SdkUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class StoreHours implements Parcelable {
    public static final String CLOSED = "CLOSED";
    private static final String TAG = "StoreHours";

    private String open_time;
    private String close_time;
    private String day;

    /**
     * The no-argument constructor lets Gson create instances while parsing a Store's hours lists.
     */
    public StoreHours() {
    }

    protected StoreHours(Parcel in) {
        open_time = in.readString();
        close_time = in.readString();
        day = in.readString();
    }

    /**
     * Parses "HH:mm" and reformats it with an AM/PM marker in the default locale; for example,
     * "13:30" gives "01:30 PM" in an English locale. SimpleDateFormat is lenient by default, so
     * "25:00" rolls over to "01:00 AM". A string that does not parse is logged and yields an empty
     * string.
     */
    private String formatTo12Hour(String twentyFourHour) {
        String formattedTime = "";
        DateFormat formatter24h = new SimpleDateFormat("HH:mm", Locale.getDefault());
        DateFormat dateFormat12 = new SimpleDateFormat("hh:mm aa", Locale.getDefault());
        Date date = null;

        try {
            date = formatter24h.parse(twentyFourHour);
        } catch (ParseException e) {
            WelsavelSdk.getLogger().e(TAG, "Caught exception while formatting hours : " + e.getMessage(), e);
        }

        if (date != null) {
            formattedTime = dateFormat12.format(date);
        }
        return formattedTime;
    }

    public int describeContents() {
        return 0;
    }

    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (o != null && this.getClass() == o.getClass()) {
            StoreHours that = (StoreHours) o;
            return (this.open_time != null ? this.open_time.equals(that.open_time) : that.open_time == null)
                    && (this.close_time != null ? this.close_time.equals(that.close_time) : that.close_time == null)
                    && (this.day != null ? this.day.equals(that.day) : that.day == null);
        } else {
            return false;
        }
    }

    public String getCloseTime24() {
        return this.close_time;
    }

    /**
     * Null or empty is returned as is, "CLOSED" passes through, and anything else is converted, so
     * "" stays "" rather than being parsed.
     */
    public String getCloseTimeReg() {
        return SdkUtils.isNullOrEmpty(this.close_time) ? this.close_time : (this.close_time.equals("CLOSED") ? this.close_time : this.formatTo12Hour(this.close_time));
    }

    public String getDay() {
        return this.day;
    }

    public String getOpenTime24() {
        return this.open_time;
    }

    public String getOpenTimeReg() {
        return SdkUtils.isNullOrEmpty(this.open_time) ? this.open_time : (this.open_time.equals("CLOSED") ? this.open_time : this.formatTo12Hour(this.open_time));
    }

    /**
     * Uses the same three fields as equals, so equal entries hash alike.
     */
    public int hashCode() {
        int result = this.open_time != null ? this.open_time.hashCode() : 0;
        result = 31 * result + (this.close_time != null ? this.close_time.hashCode() : 0);
        result = 31 * result + (this.day != null ? this.day.hashCode() : 0);
        return result;
    }

    /**
     * Write order must match the Parcel constructor's read order: open time, close time, day.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.open_time);
        dest.writeString(this.close_time);
        dest.writeString(this.day);
    }

    public static final Creator<StoreHours> CREATOR = new Creator<StoreHours>() {
        public StoreHours createFromParcel(Parcel in) {
            return new StoreHours(in);
        }

        public StoreHours[] newArray(int size) {
            return new StoreHours[size];
        }
    };
}
