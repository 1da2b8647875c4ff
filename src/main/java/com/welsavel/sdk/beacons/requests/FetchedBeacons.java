/*
 * Holds the parsed beacon payload: campaign and device lists, two uuid strings, numeric flags and
 * timestamps, and an optional OptInData block. FetchedBeaconsTypeAdapter reads the lists and the
 * opt-in data from a nested 'data' object and the scalars from the top level. It hands nested
 * values to GsonParserUtils together with the deserialization context and the stored type tokens,
 * and serialize writes the same layout back. writeToParcel and the Parcel constructor copy the
 * fields in one fixed order, with the lists written as typed lists rebuilt by Campaign.CREATOR and
 * BeaconDevice.CREATOR.
 */
package com.welsavel.sdk.beacons.requests;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.reflect.TypeToken;
import com.welsavel.sdk.network.response.SdkAbsGsonResponse;
import com.welsavel.sdk.utility.AbsGsonTypeAdapter;
import com.welsavel.sdk.utility.GsonParserUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class FetchedBeacons extends SdkAbsGsonResponse implements Parcelable {
    /**
     * Type tokens keep the List element types, which a plain class literal cannot carry because of
     * erasure; both adapter directions use them.
     */
    static final TypeToken<List<Campaign>> campaignListType = new TypeToken<List<Campaign>>() {
    };
    static final TypeToken<List<BeaconDevice>> beaconDeviceListType = new TypeToken<List<BeaconDevice>>() {
    };
    /**
     * Created empty in the constructor and filled by the add methods or the Parcel constructor;
     * the getters hand out these same list objects.
     */
    private List<Campaign> campaigns;
    private List<BeaconDevice> beaconDevices;
    private String uuid;
    private String uuid2;
    private int enabled;
    /**
     * The deserializer passes -1 as the fallback for lastUpdated and 0 for enabled, update and
     * refreshInterval.
     */
    private long lastUpdated;
    private int update;
    private int refreshInterval;

    /**
     * Opt-in prompt title, message and link from the payload's optInData object; each field starts
     * as an empty string.
     */
    public static class OptInData implements Parcelable {
        String optInUrl;
        String optInMessage;
        String optInTitle;

        public static OptInDataTypeAdapter getTypeAdapter() {
            return new OptInDataTypeAdapter();
        }

        public OptInData() {
            optInUrl = "";
            optInMessage = "";
            optInTitle = "";
        }

        private OptInData(Parcel parcel) {
            optInUrl = parcel.readString();
            optInMessage = parcel.readString();
            optInTitle = parcel.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            OptInData that = (OptInData) o;

            // A field is compared only when both sides hold non-null values, so a null on either
            // side counts as a match for that field.
            if (optInMessage != null && that.optInMessage != null && !optInMessage.equals(that.optInMessage))
                return false;
            if (optInTitle != null && that.optInTitle != null && !optInTitle.equals(that.optInTitle))
                return false;
            if (optInUrl != null && that.optInUrl != null && !optInUrl.equals(that.optInUrl))
                return false;

            return true;
        }

        public String getOptInMessage() {
            return optInMessage;
        }

        public String getOptInTitle() {
            return optInTitle;
        }

        public String getOptInUrl() {
            return optInUrl;
        }

        @Override
        public int hashCode() {
            int result = optInUrl != null ? optInUrl.hashCode() : 0;
            result = 31 * result + (optInMessage != null ? optInMessage.hashCode() : 0);
            result = 31 * result + (optInTitle != null ? optInTitle.hashCode() : 0);
            return result;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Write order must match the read order in the private Parcel constructor.
            dest.writeString(optInUrl);
            dest.writeString(optInMessage);
            dest.writeString(optInTitle);
        }

        public static final Parcelable.Creator<OptInData> CREATOR = new Parcelable.Creator<OptInData>() {
            @Override
            public OptInData createFromParcel(Parcel source) {
                return new OptInData(source);
            }

            @Override
            public OptInData[] newArray(int size) {
                return new OptInData[size];
            }
        };

        /**
         * Reads and writes the keys OptInURL, OptInMessage and Title, so that serialize output
         * uses the same keys that deserialize reads.
         */
        static class OptInDataTypeAdapter extends AbsGsonTypeAdapter<OptInData> {
            @Override
            public OptInData deserialize(JsonElement element, Type type, JsonDeserializationContext context) {
                final JsonObject object = element.getAsJsonObject();
                final OptInData data = new OptInData();
                data.optInUrl = GsonParserUtils.getAsString(object, "OptInURL");
                data.optInMessage = GsonParserUtils.getAsString(object, "OptInMessage");
                data.optInTitle = GsonParserUtils.getAsString(object, "Title");

                return data;
            }

            @Override
            public JsonElement serialize(OptInData optInData, Type type, JsonSerializationContext context) {
                final JsonObject object = new JsonObject();
                object.addProperty("OptInURL", optInData.getOptInUrl());
                object.addProperty("OptInMessage", optInData.getOptInMessage());
                object.addProperty("Title", optInData.getOptInTitle());
                return object;
            }
        }
    }

    /**
     * Stays null when the payload has no 'data' object, since the deserializer sets it only inside
     * that branch.
     */
    private OptInData optInData;

    /**
     * Returns a new adapter on every call; FetchBeaconsRequest registers it for the response type.
     */
    public static FetchedBeaconsTypeAdapter getTypedAdapter() {
        return new FetchedBeaconsTypeAdapter();
    }

    public FetchedBeacons() {
        campaigns = new ArrayList<>();
        beaconDevices = new ArrayList<>();
        uuid = "";
        uuid2 = "";
    }

    private FetchedBeacons(Parcel parcel) {
        // this() runs first so that readTypedList has the empty lists to fill; the reads after it
        // mirror writeToParcel field for field.
        this();
        parcel.readTypedList(campaigns, Campaign.CREATOR);
        parcel.readTypedList(beaconDevices, BeaconDevice.CREATOR);
        uuid = parcel.readString();
        uuid2 = parcel.readString();
        enabled = parcel.readInt();
        lastUpdated = parcel.readLong();
        update = parcel.readInt();
        refreshInterval = parcel.readInt();
        // writeParcelable accepts null, and readParcelable then returns null, so a missing opt-in
        // block survives the round trip; OptInData's class loader is used to find its CREATOR.
        optInData = parcel.readParcelable(OptInData.class.getClassLoader());
    }

    /*package setter*/ void setEnabled(int enabled) {
        this.enabled = enabled;
    }

    /*package setter*/ void setLastUpdated(long lastUpdated) {
        this.lastUpdated = lastUpdated;
    }

    /*package setter*/ void setOptInData(OptInData optInData) {
        this.optInData = optInData;
    }

    /*package setter*/ void setUuid(String uuid) {
        this.uuid = uuid;
    }

    /*package setter*/ void addCampaigns(List<Campaign> campaignsList) {
        // Appends rather than replaces, so repeated calls accumulate; null or empty input leaves
        // the list unchanged.
        if (campaignsList != null && campaignsList.size() > 0) {
            campaigns.addAll(campaignsList);
        }
    }

    /*package setter*/ void setUpdate(int update) {
        this.update = update;
    }

    /*package setter*/ void addBeaconDevices(List<BeaconDevice> beaconDevices) {
        if (beaconDevices != null && beaconDevices.size() > 0) {
            this.beaconDevices.addAll(beaconDevices);
        }
    }

    /*package setter*/ void setUuid2(String uuid2) {
        this.uuid2 = uuid2;
    }

    /*package setter*/ void setRefreshInterval(int refreshInterval) {
        this.refreshInterval = refreshInterval;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        FetchedBeacons that = (FetchedBeacons) o;

        if (enabled != that.enabled) return false;
        if (lastUpdated != that.lastUpdated) return false;
        if (refreshInterval != that.refreshInterval) return false;
        if (update != that.update) return false;
        if (!beaconDevices.equals(that.beaconDevices)) return false;
        if (!campaigns.equals(that.campaigns)) return false;
        // optInData is compared only when both sides are non-null, so a payload without opt-in
        // data equals one that has it when all other fields match.
        if (optInData != null && that.optInData != null && !optInData.equals(that.optInData))
            return false;
        if (!uuid.equals(that.uuid)) return false;
        if (!uuid2.equals(that.uuid2)) return false;

        return true;
    }

    public List<BeaconDevice> getBeaconDevices() {
        return beaconDevices;
    }

    public List<Campaign> getCampaigns() {
        return campaigns;
    }

    public int getEnabled() {
        return enabled;
    }

    public long getLastUpdated() {
        return lastUpdated;
    }

    public OptInData getOptInData() {
        return optInData;
    }

    public int getRefreshInterval() {
        return refreshInterval;
    }

    public int getUpdate() {
        return update;
    }

    public String getUuid() {
        return uuid;
    }

    public String getUuid2() {
        return uuid2;
    }

    @Override
    public int hashCode() {
        // Combines the fields that equals compares, with lastUpdated folded by XOR of its halves
        // and a null optInData counted as 0.
        int result = campaigns.hashCode();
        result = 31 * result + beaconDevices.hashCode();
        result = 31 * result + uuid.hashCode();
        result = 31 * result + uuid2.hashCode();
        result = 31 * result + enabled;
        result = 31 * result + (int) (lastUpdated ^ (lastUpdated >>> 32));
        result = 31 * result + update;
        result = 31 * result + refreshInterval;
        result = 31 * result + (optInData != null ? optInData.hashCode() : 0);
        return result;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The lists go first as typed lists, each element written through its own writeToParcel;
        // changing this order breaks the Parcel constructor.
        dest.writeTypedList(campaigns);
        dest.writeTypedList(beaconDevices);
        dest.writeString(uuid);
        dest.writeString(uuid2);
        dest.writeInt(enabled);
        dest.writeLong(lastUpdated);
        dest.writeInt(update);
        dest.writeInt(refreshInterval);
        dest.writeParcelable(optInData, flags);
    }

    public static final Parcelable.Creator<FetchedBeacons> CREATOR = new Parcelable.Creator<FetchedBeacons>() {
        @Override
        public FetchedBeacons createFromParcel(Parcel source) {
            return new FetchedBeacons(source);
        }

        @Override
        public FetchedBeacons[] newArray(int size) {
            return new FetchedBeacons[size];
        }
    };

    static class FetchedBeaconsTypeAdapter extends AbsGsonTypeAdapter<FetchedBeacons> {
        @Override
        public FetchedBeacons deserialize(JsonElement element, Type type, JsonDeserializationContext context) {
            // element must be a JSON object, because Gson's getAsJsonObject throws for any other
            // kind of element.
            final JsonObject object = element.getAsJsonObject();

            FetchedBeacons beacons = new FetchedBeacons();

            // Parse device and campaign lists
            final JsonObject dataObject = GsonParserUtils.getAsJsonObject(object, "data");
            // Without a 'data' object the lists stay empty and optInData stays null, and only the
            // scalar fields below are read.
            if (dataObject != null) {
                // Each list is deserialized with the context and the stored type token;
                // FetchBeaconsRequest registers Campaign and BeaconDevice adapters on the same
                // Gson builder.
                beacons.addCampaigns((List<Campaign>) GsonParserUtils.deserialize(context,
                        GsonParserUtils.getAsJsonElement(dataObject, "campaigns"), campaignListType.getType()));
                beacons.addBeaconDevices((List<BeaconDevice>) GsonParserUtils.deserialize(context,
                        GsonParserUtils.getAsJsonElement(dataObject, "devices"), beaconDeviceListType.getType()));
                beacons.setOptInData(GsonParserUtils.deserialize(context,
                        GsonParserUtils.getAsJsonObject(dataObject, "optInData"), OptInData.class));
            }

            beacons.setUuid(GsonParserUtils.getAsString(object, "uuid"));
            // Enabled is the only capitalised top-level key, and lastUpdated falls back to -1
            // here, while a new FetchBeaconsRequest sends 0 by default.
            beacons.setEnabled(GsonParserUtils.getAsInt(object, "Enabled", 0));
            beacons.setLastUpdated(GsonParserUtils.getAsLong(object, "lastUpdated", -1L));
            beacons.setUpdate(GsonParserUtils.getAsInt(object, "update", 0));
            beacons.setUuid2(GsonParserUtils.getAsString(object, "uuid2"));
            beacons.setRefreshInterval(GsonParserUtils.getAsInt(object, "refreshInterval", 0));
            return beacons;
        }

        @Override
        public JsonElement serialize(FetchedBeacons beacons, Type type, JsonSerializationContext context) {
            final JsonObject object = new JsonObject();
            object.addProperty("uuid", beacons.getUuid());
            object.addProperty("Enabled", beacons.getEnabled());
            object.addProperty("lastUpdated", beacons.getLastUpdated());
            object.addProperty("update", beacons.getUpdate());
            object.addProperty("uuid2", beacons.getUuid2());
            object.addProperty("refreshInterval", beacons.getRefreshInterval());

            // The lists and the opt-in data are nested under 'data', mirroring where deserialize
            // looks for them.
            final JsonObject dataObject = new JsonObject();
            dataObject.add("campaigns",
                    GsonParserUtils.serialize(context, beacons.getCampaigns(), campaignListType.getType()));
            dataObject.add("devices",
                    GsonParserUtils.serialize(context, beacons.getBeaconDevices(), beaconDeviceListType.getType()));
            dataObject.add("optInData", GsonParserUtils.serialize(context, beacons.getOptInData(), OptInData.class));
            object.add("data", dataObject);

            return object;
        }
    }
}
