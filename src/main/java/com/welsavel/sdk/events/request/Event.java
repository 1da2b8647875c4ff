/*
 * Holds one event, its list of occurrences and a map of free-form extra values, and carries it
 * across Android Parcels. The no-arg constructor starts both collections empty; the full
 * constructor chains to it and then fills fields through package-private setters, so null or empty
 * collection arguments leave them empty. writeToParcel and Event(Parcel) share one fixed field
 * order, nesting each EventInstance through its CREATOR and sending the map as a Gson JSON string.
 * equals and hashCode cover all eight fields, so two events are equal only when every field,
 * including the nested list and map, matches.
 */
package com.welsavel.sdk.events.request;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.internal.LinkedTreeMap;
import com.welsavel.sdk.utility.GsonParserUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class Event implements Parcelable {
    /**
     * Shared Gson with default settings, used only to turn supplemental_data into a JSON string
     * for the parcel and back again.
     */
    private static final Gson LOCAL_GSON = new GsonBuilder().create();
    
    private String name;
    private String long_descr;
    private long event_id;
    private String short_descr;
    
    private ArrayList<EventInstance> instances;
    
    private String image_url;
    private String keywords;
    /**
     * Free-form extra values keyed by name; the no-arg constructor starts it as a Gson
     * LinkedTreeMap, which keeps insertion order.
     */
    private Map<String, Object> supplemental_data;
    
    /**
     * Starting both collections empty lets the add methods append without null checks; the Parcel
     * constructor skips this and takes its collections from the parcel.
     */
    public Event() {
        supplemental_data = new LinkedTreeMap<String, Object>();
        instances = new ArrayList<EventInstance>();
    }
    
    public Event(String name, String long_descr, long event_id,
                 String short_descr, ArrayList<EventInstance> instances,
                 String image_url, String keywords,
                 HashMap<String, Object> supplemental_data) {
        // Chaining first makes instances and supplemental_data non-null before addInstances and
        // addSupplementalData run.
        this();
        
        setName(name);
        setLongDescription(long_descr);
        setEventId(event_id);
        setShortDescription(short_descr);
        addInstances(instances);
        setImageUrl(image_url);
        setKeywords(keywords);
        addSupplementalData(supplemental_data);
    }
    
    void setEventId(long event_id) {
        this.event_id = event_id;
    }
    
    void setName(String name) {
        this.name = name;
    }
    
    /**
     * Appends rather than replaces, so a second call keeps both batches, duplicates included; null
     * or empty input is ignored, and the element objects are shared with the caller's list.
     */
    void addInstances(ArrayList<EventInstance> instances) {
        if (instances != null && !instances.isEmpty()) {
            this.instances.addAll(instances);
        }
    }
    
    /**
     * Merges through putAll: a key already present takes the new value, and null or empty input
     * changes nothing.
     */
    void addSupplementalData(Map<String, Object> supplemental_data) {
        if (supplemental_data != null && supplemental_data.size() > 0) {
            this.supplemental_data.putAll(supplemental_data);
        }
    }
    
    void setLongDescription(String long_descr) {
        this.long_descr = long_descr;
    }
    
    void setShortDescription(String short_descr) {
        this.short_descr = short_descr;
    }
    
    void setImageUrl(String image_url) {
        this.image_url = image_url;
    }
    
    void setKeywords(String keywords) {
        this.keywords = keywords;
    }
    
    public long getEventId() {
        return event_id;
    }
    
    /**
     * Returns the live list, so changes made by the caller alter this Event and its equals and
     * hashCode.
     */
    public ArrayList<EventInstance> getEventInstances() {
        return instances;
    }
    
    public String getImageUrl() {
        return image_url;
    }
    
    public String getKeywords() {
        return keywords;
    }
    
    public String getLongDescription() {
        return long_descr;
    }
    
    public String getName() {
        return name;
    }
    
    public String getShortDescription() {
        return short_descr;
    }
    
    public Map<String, Object> getSupplementalData() {
        return supplemental_data;
    }
    
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * This write order is the parcel format: Event(Parcel) must read the same fields in the same
     * order and with the same types, or later values are read from the wrong bytes.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(long_descr);
        dest.writeLong(this.event_id);
        dest.writeString(short_descr);
        dest.writeTypedList(instances);
        dest.writeString(image_url);
        dest.writeString(keywords);
        // The map is sent as one JSON string; on the reading side its values come back as whatever
        // Gson builds for GsonParserUtils.STRING_OBJECT_HASHMAP_TYPE, not as the original objects.
        dest.writeString(LOCAL_GSON.toJson(supplemental_data));
    }
    
    /**
     * Android looks up this public static field by the name CREATOR to rebuild Events, including
     * each one inside EventsResponse's typed list.
     */
    public static final Parcelable.Creator<Event> CREATOR
            = new Parcelable.Creator<Event>() {
        public Event createFromParcel(Parcel in) {
            return new Event(in);
        }
        
        public Event[] newArray(int size) {
            return new Event[size];
        }
    };
    
    /**
     * Unlike the other constructors this does not call this(), so both collections are exactly
     * what the parcel and Gson produce.
     */
    public Event(Parcel in) {
        this.name = in.readString();
        this.long_descr = in.readString();
        this.event_id = in.readLong();
        this.short_descr = in.readString();
        this.instances = in.createTypedArrayList(EventInstance.CREATOR);
        this.image_url = in.readString();
        this.keywords = in.readString();
        String json_supplemental_data = in.readString();
        this.supplemental_data = LOCAL_GSON.fromJson(json_supplemental_data,
                                                     GsonParserUtils.STRING_OBJECT_HASHMAP_TYPE);
    }
    
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        
        Event event = (Event) o;
        
        if (event_id != event.event_id) {
            return false;
        }
        if (name != null ? !name.equals(event.name) : event.name != null) {
            return false;
        }
        if (long_descr != null ? !long_descr.equals(event.long_descr) : event.long_descr != null) {
            return false;
        }
        if (short_descr != null ? !short_descr.equals(event.short_descr) : event.short_descr != null) {
            return false;
        }
        if (instances != null ? !instances.equals(event.instances) : event.instances != null) {
            return false;
        }
        if (supplemental_data != null ? !supplemental_data.equals(event.supplemental_data) : event.supplemental_data != null) {
            return false;
        }
        if (image_url != null ? !image_url.equals(event.image_url) : event.image_url != null) {
            return false;
        }
        return !(keywords != null ? !keywords.equals(event.keywords) : event.keywords != null);
    }
    
    @Override
    public int hashCode() {
        int result = name != null ? name.hashCode() : 0;
        result = 31 * result + (long_descr != null ? long_descr.hashCode() : 0);
        // Folds the 64-bit id into an int by XOR of its high and low halves; for example
        // 4294967297 becomes 4294967296 after the XOR and 0 after the cast.
        result = 31 * result + (int) (event_id ^ (event_id >>> 32));
        result = 31 * result + (short_descr != null ? short_descr.hashCode() : 0);
        result = 31 * result + (instances != null ? instances.hashCode() : 0);
        result = 31 * result + (supplemental_data != null ? supplemental_data.hashCode() : 0);
        result = 31 * result + (image_url != null ? image_url.hashCode() : 0);
        result = 31 * result + (keywords != null ? keywords.hashCode() : 0);
        return result;
    }
}
