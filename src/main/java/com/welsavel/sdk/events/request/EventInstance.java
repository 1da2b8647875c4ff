/*
 * Holds one dated, located occurrence of an event: place, address, coordinates kept as strings,
 * start and stop times, time zone, distance, and numeric store and instance ids. The class has no
 * setters, so apart from the empty public constructor its fields are set only by the Parcel
 * constructor, and the getters expose them unchanged. writeToParcel and EventInstance(Parcel)
 * share one fixed field order that forms the parcel format. equals and hashCode both cover all
 * seventeen fields, so two instances are equal only when every field matches.
 */
package com.welsavel.sdk.events.request;

import android.os.Parcel;
import android.os.Parcelable;

public class EventInstance implements Parcelable {
    private double distance;
    private String utc_offset;
    private String loc_city;
    private int store_id;
    /**
     * Longitude and latitude are strings here, so callers parse them before any arithmetic.
     */
    private String loc_lon;
    private String start_time;
    private String time_zone;
    private String loc_state;
    private long instance_id;
    private String stop_time;
    private String loc_zipcode;
    private String loc_name;
    private String loc_addr;
    private String loc_country;
    private String loc_lat;
    private String loc_phone;
    private String loc_subname;
    
    
    @Override
    public int describeContents() {
        return 0;
    }
    
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order and types must match EventInstance(Parcel) step for step: swapping two string
        // lines would silently swap their values, and moving a numeric line would misalign every
        // later read.
        dest.writeDouble(distance);
        dest.writeString(utc_offset);
        dest.writeString(loc_city);
        dest.writeInt(store_id);
        dest.writeString(loc_lon);
        dest.writeString(start_time);
        dest.writeString(time_zone);
        dest.writeString(loc_state);
        dest.writeLong(instance_id);
        dest.writeString(stop_time);
        dest.writeString(loc_zipcode);
        dest.writeString(loc_name);
        dest.writeString(loc_addr);
        dest.writeString(loc_country);
        dest.writeString(loc_lat);
        dest.writeString(loc_phone);
        dest.writeString(loc_subname);
    }
    
    /**
     * Android finds this field by the name CREATOR; Event passes it to createTypedArrayList to
     * rebuild its instances list.
     */
    public static final Parcelable.Creator<EventInstance> CREATOR = new Parcelable.Creator<EventInstance>() {
        
        @Override
        public EventInstance createFromParcel(Parcel source) {
            return new EventInstance(source);
        }
        
        @Override
        public EventInstance[] newArray(int size) {
            return new EventInstance[size];
        }
    };
    
    /**
     * Leaves every string null and every number zero.
     */
    public EventInstance() {
    }
    
    /**
     * Reads the seventeen fields in exactly the order writeToParcel wrote them; being protected,
     * it is reachable only within the package and from subclasses, so other code goes through
     * CREATOR.
     */
    protected EventInstance(Parcel in) {
        this.distance = in.readDouble();
        this.utc_offset = in.readString();
        this.loc_city = in.readString();
        this.store_id = in.readInt();
        this.loc_lon = in.readString();
        this.start_time = in.readString();
        this.time_zone = in.readString();
        this.loc_state = in.readString();
        this.instance_id = in.readLong();
        this.stop_time = in.readString();
        this.loc_zipcode = in.readString();
        this.loc_name = in.readString();
        this.loc_addr = in.readString();
        this.loc_country = in.readString();
        this.loc_lat = in.readString();
        this.loc_phone = in.readString();
        this.loc_subname = in.readString();
    }
    
    public String getAddress() {
        return loc_addr;
    }
    
    public String getCity() {
        return loc_city;
    }
    
    public String getCountry() {
        return loc_country;
    }
    
    public double getDistance() {
        return distance;
    }
    
    public long getInstanceId() {
        return instance_id;
    }
    
    public String getLatitude() {
        return loc_lat;
    }
    
    public String getLongitude() {
        return loc_lon;
    }
    
    /**
     * Returns the location name (loc_name), not the name of the event, which Event.getName
     * supplies.
     */
    public String getName() {
        return loc_name;
    }
    
    public String getPhone() {
        return loc_phone;
    }
    
    public String getStartTime() {
        return start_time;
    }
    
    public String getState() {
        return loc_state;
    }
    
    public String getStopTime() {
        return stop_time;
    }
    
    public int getStoreId() {
        return store_id;
    }
    
    public String getSubname() {
        return loc_subname;
    }
    
    public String getTimeZone() {
        return time_zone;
    }
    
    public String getUtcOffset() {
        return utc_offset;
    }
    
    public String getZipcode() {
        return loc_zipcode;
    }
    
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        
        EventInstance that = (EventInstance) o;
        
        // Double.compare rather than == keeps equals consistent with hashCode's doubleToLongBits:
        // NaN matches NaN, while 0.0 and -0.0 are unequal.
        if (Double.compare(that.distance, distance) != 0) {
            return false;
        }
        if (store_id != that.store_id) {
            return false;
        }
        if (instance_id != that.instance_id) {
            return false;
        }
        if (utc_offset != null ? !utc_offset.equals(that.utc_offset) : that.utc_offset != null) {
            return false;
        }
        if (loc_city != null ? !loc_city.equals(that.loc_city) : that.loc_city != null) {
            return false;
        }
        if (loc_lon != null ? !loc_lon.equals(that.loc_lon) : that.loc_lon != null) {
            return false;
        }
        if (start_time != null ? !start_time.equals(that.start_time) : that.start_time != null) {
            return false;
        }
        if (time_zone != null ? !time_zone.equals(that.time_zone) : that.time_zone != null) {
            return false;
        }
        if (loc_state != null ? !loc_state.equals(that.loc_state) : that.loc_state != null) {
            return false;
        }
        if (stop_time != null ? !stop_time.equals(that.stop_time) : that.stop_time != null) {
            return false;
        }
        if (loc_zipcode != null ? !loc_zipcode.equals(that.loc_zipcode) : that.loc_zipcode != null) {
            return false;
        }
        if (loc_name != null ? !loc_name.equals(that.loc_name) : that.loc_name != null) {
            return false;
        }
        if (loc_addr != null ? !loc_addr.equals(that.loc_addr) : that.loc_addr != null) {
            return false;
        }
        if (loc_country != null ? !loc_country.equals(that.loc_country) : that.loc_country != null) {
            return false;
        }
        if (loc_lat != null ? !loc_lat.equals(that.loc_lat) : that.loc_lat != null) {
            return false;
        }
        if (loc_phone != null ? !loc_phone.equals(that.loc_phone) : that.loc_phone != null) {
            return false;
        }
        // The last check doubles as the return value: true only if loc_subname matches too, with
        // two nulls counting as a match.
        return !(loc_subname != null ? !loc_subname.equals(that.loc_subname) : that.loc_subname != null);
    }
    
    @Override
    public int hashCode() {
        int result;
        long temp;
        // Hashes the distance by its bit pattern, then folds the high and low 32 bits with XOR;
        // for 1.0 the bits are 0x3FF0000000000000, giving 0x3FF00000 as the starting result.
        temp = Double.doubleToLongBits(distance);
        result = (int) (temp ^ (temp >>> 32));
        // Each later field multiplies the running total by 31 and adds its own hash, with 0 for
        // null; the order matters, so reordering these lines changes every hash value.
        result = 31 * result + (utc_offset != null ? utc_offset.hashCode() : 0);
        result = 31 * result + (loc_city != null ? loc_city.hashCode() : 0);
        // store_id is already an int, so it is added as is.
        result = 31 * result + store_id;
        result = 31 * result + (loc_lon != null ? loc_lon.hashCode() : 0);
        result = 31 * result + (start_time != null ? start_time.hashCode() : 0);
        result = 31 * result + (time_zone != null ? time_zone.hashCode() : 0);
        result = 31 * result + (loc_state != null ? loc_state.hashCode() : 0);
        // Same high-low XOR fold that Event uses for its id, turning the long into an int.
        result = 31 * result + (int) (instance_id ^ (instance_id >>> 32));
        result = 31 * result + (stop_time != null ? stop_time.hashCode() : 0);
        result = 31 * result + (loc_zipcode != null ? loc_zipcode.hashCode() : 0);
        result = 31 * result + (loc_name != null ? loc_name.hashCode() : 0);
        result = 31 * result + (loc_addr != null ? loc_addr.hashCode() : 0);
        result = 31 * result + (loc_country != null ? loc_country.hashCode() : 0);
        result = 31 * result + (loc_lat != null ? loc_lat.hashCode() : 0);
        result = 31 * result + (loc_phone != null ? loc_phone.hashCode() : 0);
        result = 31 * result + (loc_subname != null ? loc_subname.hashCode() : 0);
        return result;
    }
}
