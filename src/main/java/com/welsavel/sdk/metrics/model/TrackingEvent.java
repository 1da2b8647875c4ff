/*
 * Collects key/value fields and named string lists into a Bundle through a chainable builder, then
 * turns them into a JsonObject when build() creates the event. Builder is the concrete, Parcelable
 * subclass. BuilderBase holds the Bundle and all add and conversion logic, and build() reaches the
 * TrackingEvent constructor through newInstance(). The JSON is produced once, at construction, so
 * fields added to a builder afterwards do not change events already built, and building again
 * gives a fresh snapshot.
 */
package com.welsavel.sdk.metrics.model;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.welsavel.sdk.utility.GsonParserUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TrackingEvent {

    private JsonObject eventJson;

    protected TrackingEvent(Builder builder) {
        eventJson = builder.toJsonObject();
    }

    public JsonObject getOutgoingTrackingEvent() {
        return eventJson;
    }

    public static class Builder extends BuilderBase<Builder, TrackingEvent> implements Parcelable {

        public Builder() {

        }

        protected Builder(Parcel in) {
            super(in);
        }

        @Override
        protected TrackingEvent newInstance() {
            return new TrackingEvent(this);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            writeToParcelImpl(dest, flags);
        }

        /**
         * Rebuilds a builder by reading back the single Bundle that writeToParcelImpl wrote, so
         * parceling keeps every field and list.
         */
        public static final Creator<Builder> CREATOR = new Creator<Builder>() {
            @Override
            public Builder createFromParcel(Parcel source) {
                return new Builder(source);
            }

            @Override
            public Builder[] newArray(int size) {
                return new Builder[size];
            }
        };
    }

    /* package */ abstract static class BuilderBase<T extends BuilderBase<?, ?>, C extends TrackingEvent> {
        private final Bundle extras;

        protected BuilderBase(Parcel in) {
            this.extras = in.readBundle();
        }

        protected BuilderBase() {
            this.extras = new Bundle();
        }

        protected void writeToParcelImpl(Parcel dest, int flags) {
            dest.writeBundle(extras);
        }

        /**
         * An empty or null key is ignored and a null value is stored as an empty string; a
         * repeated key overwrites the earlier value, even a list stored under that key.
         */
        public T addEventField(String key, String value) {
            if (!TextUtils.isEmpty(key)) {
                synchronized (extras) {
                    extras.putString(key, value == null ? "" : value);
                }
            }
            return (T) this;
        }

        /**
         * Returns the list stored under the key, first storing a new empty one when none exists,
         * so later adds go into the stored list.
         */
        private ArrayList<String> getBreadcrumbList(String key) {
            ArrayList<String> existingList = extras.getStringArrayList(key);
            if (existingList == null) {
                existingList = new ArrayList<>();
                extras.putStringArrayList(key, existingList);
            }
            return existingList;
        }

        /**
         * Copies the values into a new list before delegating, so the caller's array is not kept;
         * a null or empty array adds nothing, while ("sectionNames", "home", "news") appends two
         * entries.
         */
        public T addBreadcrumbEntry(String key, String... values) {
            if (values != null && values.length > 0) {
                addBreadcrumbEntry(key, new ArrayList<String>(Arrays.asList(values)));
            }
            return (T) this;
        }

        /**
         * Appends after existing entries; a null value is accepted here but dropped by
         * toStringList when the JSON is built.
         */
        public T addBreadcrumbEntry(String key, String value) {
            if (!TextUtils.isEmpty(key)) {
                synchronized (extras) {
                    getBreadcrumbList(key).add(value);
                }
            }
            return (T) this;
        }

        public T addBreadcrumbEntry(String key, ArrayList<String> values) {
            if (!TextUtils.isEmpty(key)) {
                synchronized (extras) {
                    if (values != null && values.size() > 0) {
                        getBreadcrumbList(key).addAll(values);
                    }
                }
            }
            return (T) this;
        }

        /**
         * Only String and ArrayList values are written; a list goes through
         * GsonParserUtils.listToJsonElement, and its key is left out when that returns null, so
         * type=section plus sectionNames [home, news] yields a "type" property and a
         * "sectionNames" element.
         */
        protected JsonObject toJsonObject() {
            final JsonObject jobj = new JsonObject();
            for (String key : extras.keySet()) {
                Object value = extras.get(key);
                if (value instanceof String) {
                    jobj.addProperty(key, (String) value);
                } else if (value instanceof ArrayList) {
                    final JsonElement jelem = GsonParserUtils.listToJsonElement(toStringList((ArrayList<?>) value));
                    if (jelem != null) {
                        jobj.add(key, jelem);
                    }
                }
            }
            return jobj;
        }

        private List<String> toStringList(ArrayList<?> alist) {
            final List<String> stringList = new ArrayList<>();
            if (alist != null && alist.size() > 0) {
                for (Object obj : alist) {
                    if (obj instanceof String) {
                        stringList.add((String) obj);
                    }
                }
            }
            return stringList;
        }

        protected abstract C newInstance();

        public final TrackingEvent build() {
            return newInstance();
        }
    }
}
