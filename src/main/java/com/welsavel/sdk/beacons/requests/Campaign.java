/*
 * Holds one beacon campaign and decides when it may fire. canSendForCampaign combines the reaction
 * cooldown from isInCooldown with the start/end window from isInActiveWindow; both are measured in
 * epoch seconds from currentTimeSeconds. campaignWasReactedTo stamps lastReactionTime, which
 * drives the cooldown, and clearTimeOfLastReaction resets it. CampaignTypeAdapter fills the fields
 * from JSON through the package setters. writeToParcel and the private Parcel constructor copy
 * every field, lastReactionTime included, in one fixed order. createTrackingEventBuilder combines
 * the campaign title with a sighted beacon and its signal readings to build a tracking event.
 */
package com.welsavel.sdk.beacons.requests;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.welsavel.sdk.beacons.BeaconProximity;
import com.welsavel.sdk.metrics.model.TrackingEvent;
import com.welsavel.sdk.utility.AbsGsonTypeAdapter;
import com.welsavel.sdk.utility.GsonParserUtils;
import com.welsavel.sdk.utility.SdkUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class Campaign implements Parcelable {
    private String message = "";
    /**
     * Cooldown length in seconds, compared with the seconds elapsed since lastReactionTime; 0
     * means that a single reaction blocks further sends until clearTimeOfLastReaction.
     */
    private int timeInterval;
    private int enableBackground;
    private String scriptType = "";
    private String scriptValue = "";
    private String title = "";
    private BeaconProximity proximity = BeaconProximity.UNKNOWN;
    /**
     * -1 is both the field default and the fallback the JSON adapter passes when ClientBeaconID is
     * read.
     */
    private int clientBeaconId = -1;
    /**
     * Window bounds in epoch seconds; a value of 0 or below leaves that side of the window open
     * (see isInActiveWindow).
     */
    private long startTime;
    private long endTime;
    private int campaignId;

    /**
     * Epoch seconds of the last reaction; 0 means none yet, which keeps isInCooldown false.
     */
    private long lastReactionTime = 0L;

    /**
     * Returns a new adapter on every call; FetchBeaconsRequest registers it so that Gson builds
     * Campaign objects through CampaignTypeAdapter.
     */
    public static CampaignTypeAdapter getTypeAdapter() {
        return new CampaignTypeAdapter();
    }

    public Campaign() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; a change on one side must be
     * mirrored on the other, or every later field shifts.
     */
    private Campaign(Parcel parcel) {
        message = parcel.readString();
        timeInterval = parcel.readInt();
        enableBackground = parcel.readInt();
        scriptType = parcel.readString();
        scriptValue = parcel.readString();
        title = parcel.readString();

        final int proxIndex = parcel.readInt();
        // -1 is the marker writeToParcel uses for a null proximity; other values are enum
        // ordinals, so reordering BeaconProximity changes what parcelled data decodes to.
        proximity = (proxIndex == -1) ? null : BeaconProximity.values()[proxIndex];
        clientBeaconId = parcel.readInt();
        startTime = parcel.readLong();
        endTime = parcel.readLong();
        campaignId = parcel.readInt();
        lastReactionTime = parcel.readLong();
    }

    /*package setter*/ void setTimeInterval(int timeInterval) {
        this.timeInterval = timeInterval;
    }

    /*package setter*/ void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    /*package setter*/ void setProximity(BeaconProximity proximity) {
        this.proximity = proximity;
    }

    /*package setter*/ void setMessage(String message) {
        this.message = message;
    }

    /*package*/ boolean isInCooldown() {
        // Despite its name, canSend holds the cooldown result: true means the campaign must not
        // fire yet. With timeInterval 60, a reaction at second 1000 and now at 1030, 30 <= 60
        // gives true; at 1061 it gives false. With no reaction recorded (0), hasReaction is false
        // and so is the result.
        final boolean canSend;
        final boolean hasReaction = (lastReactionTime != 0L);
        final long secondsSinceLastReaction = currentTimeSeconds() - lastReactionTime;
        // The else branch covers only timeInterval 0 with a positive reaction time. In that case
        // the campaign stays in cooldown until clearTimeOfLastReaction resets the stamp.
        if (timeInterval != 0 || lastReactionTime <= 0) {
            canSend = secondsSinceLastReaction <= timeInterval && hasReaction;
        } else {
            canSend = true;
        }

        return canSend;
    }

    /*package setter*/ void setEnableBackground(int enableBackground) {
        this.enableBackground = enableBackground;
    }

    /*package setter*/ void setEndTime(long endTime) {
        this.endTime = endTime;
    }
    /*package setter*/ void setScriptType(String scriptType) {
        this.scriptType = scriptType;
    }

    /*package*/ boolean isInActiveWindow() {
        // Check for an active campaign window
        final long current = currentTimeSeconds();
        // The JSON fallbacks of -1 for StartTime and Long.MAX_VALUE for EndTime always pass these
        // checks, so missing bounds leave the window open.
        boolean cmpActive = startTime <= 0 || current >= startTime;
        cmpActive = cmpActive && (endTime <= 0 || current <= endTime);
        return cmpActive;
    }

    /*package*/ long currentTimeSeconds() {
        // Truncates milliseconds to whole seconds, the unit in which every timestamp in this class
        // is compared.
        return TimeUnit.MILLISECONDS.toSeconds(new Date().getTime());
    }

    /*package setter*/ void setClientBeaconId(int clientBeaconId) {
        this.clientBeaconId = clientBeaconId;
    }

    /*package setter*/ void setScriptValue(String scriptValue) {
        this.scriptValue = scriptValue;
    }

    /**
     * Starts the cooldown. Because equals and hashCode include lastReactionTime, this also changes
     * the object's equality and hash.
     */
    public void campaignWasReactedTo() {
        lastReactionTime = currentTimeSeconds();
    }

    /**
     * True only when the campaign is outside its cooldown and inside its start/end window.
     */
    public boolean canSendForCampaign() {
        return !isInCooldown() && isInActiveWindow();
    }

    public void clearTimeOfLastReaction() {
        lastReactionTime = 0L;
    }

    /**
     * Returns null when beacon is null. Otherwise returns a builder carrying the store name, the
     * beacon's major:minor, the section breadcrumb and the signal fields.
     */
    public TrackingEvent.Builder createTrackingEventBuilder(BeaconDevice beacon, final int rssi, final int txPower,
                                                            final double range) {
        final TrackingEvent.Builder transBuilder;
        if (beacon == null) {
            transBuilder = null;
        } else {
            // Store name and sub-name are joined with '/', skipping null or empty parts: 'Main'
            // and 'Dairy' give 'Main/Dairy', only 'Main' gives 'Main', and neither gives an empty
            // string.
            final ArrayList<String> devicesSections = new ArrayList<>();
            final String devicesStoreName = beacon.getStoreName();
            final String devicesStoreSubName = beacon.getStoreSubName();
            if (!SdkUtils.isNullOrEmpty(devicesStoreName)) {
                devicesSections.add(devicesStoreName);
            }

            if (!SdkUtils.isNullOrEmpty(devicesStoreSubName)) {
                devicesSections.add(devicesStoreSubName);
            }

            // Beacon_MMID is major and minor joined by a colon, e.g. major 100 and minor 7 give
            // '100:7'. The sectionNames breadcrumb chains fixed labels, the beacon's position ID
            // and position, and this campaign's title.
            final TrackingEvent.Builder builder = new TrackingEvent.Builder()
                    .addEventField("Store_Name", TextUtils.join("/", devicesSections))
                    .addBreadcrumbEntry("Beacon_MMID", String.format("%s:%s", beacon
                            .getMajorID(), beacon.getMinorID()))
                    .addEventField("type", "section")
                    .addBreadcrumbEntry("sectionNames", "Beacons", "Campaign", Integer.toString(beacon
                                    .getPositionID()),
                            beacon.getPosition(), getTitle())
                    .addEventField("RSSI", Integer.toString(rssi));
            builder.addEventField("TxPower", Integer.toString(txPower));
            // Range is omitted unless positive, so a reading of 0 or below produces no Range
            // field.
            if (range > 0.0) {
                builder.addEventField("Range", Double.toString(range));
            }

            transBuilder = builder;
        }

        return transBuilder;
    }

    /*package setter*/ void setCampaignId(int campaignId) {
        this.campaignId = campaignId;
    }

    /*package setter*/ void setTitle(String title) {
        this.title = title;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /*package*/ void parseProximity(String fromString) {
        // Matching ignores case against each constant's toString. Null, empty or unmatched input
        // falls back to UNKNOWN, the same as the field default.
        BeaconProximity proximityVal = BeaconProximity.UNKNOWN;
        if (!SdkUtils.isNullOrEmpty(fromString)) {
            for (final BeaconProximity candidate : BeaconProximity.values()) {
                if (fromString.equalsIgnoreCase(candidate.toString())) {
                    proximityVal = candidate;
                    break;
                }
            }
        }

        setProximity(proximityVal);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Campaign campaign = (Campaign) o;

        if (timeInterval != campaign.timeInterval) return false;
        if (enableBackground != campaign.enableBackground) return false;
        if (clientBeaconId != campaign.clientBeaconId) return false;
        if (startTime != campaign.startTime) return false;
        if (endTime != campaign.endTime) return false;
        if (campaignId != campaign.campaignId) return false;
        // Including lastReactionTime means a campaign stops equalling its unreacted copy once
        // campaignWasReactedTo has run.
        if (lastReactionTime != campaign.lastReactionTime) return false;
        if (message != null ? !message.equals(campaign.message) : campaign.message != null)
            return false;
        if (scriptType != null ? !scriptType.equals(campaign.scriptType) : campaign.scriptType != null)
            return false;
        if (scriptValue != null ? !scriptValue.equals(campaign.scriptValue) : campaign.scriptValue != null)
            return false;
        if (title != null ? !title.equals(campaign.title) : campaign.title != null)
            return false;
        return proximity == campaign.proximity;

    }

    public int getCampaignId() {
        return campaignId;
    }

    public int getClientBeaconId() {
        return clientBeaconId;
    }

    public int getEnableBackground() {
        return enableBackground;
    }

    public long getEndTime() {
        return endTime;
    }

    public String getMessage() {
        return message;
    }

    public BeaconProximity getProximity() {
        return proximity;
    }

    public String getScriptType() {
        return scriptType;
    }

    public String getScriptValue() {
        return scriptValue;
    }

    public long getStartTime() {
        return startTime;
    }

    public int getTimeInterval() {
        return timeInterval;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals; each long is folded to an int by XORing its high and low
        // halves.
        int result = message != null ? message.hashCode() : 0;
        result = 31 * result + timeInterval;
        result = 31 * result + enableBackground;
        result = 31 * result + (scriptType != null ? scriptType.hashCode() : 0);
        result = 31 * result + (scriptValue != null ? scriptValue.hashCode() : 0);
        result = 31 * result + (title != null ? title.hashCode() : 0);
        result = 31 * result + (proximity != null ? proximity.hashCode() : 0);
        result = 31 * result + clientBeaconId;
        result = 31 * result + (int) (startTime ^ (startTime >>> 32));
        result = 31 * result + (int) (endTime ^ (endTime >>> 32));
        result = 31 * result + campaignId;
        result = 31 * result + (int) (lastReactionTime ^ (lastReactionTime >>> 32));
        return result;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(message);
        dest.writeInt(timeInterval);
        dest.writeInt(enableBackground);
        dest.writeString(scriptType);
        dest.writeString(scriptValue);
        dest.writeString(title);
        dest.writeInt((proximity == null) ? -1 : proximity.ordinal());
        dest.writeInt(clientBeaconId);
        dest.writeLong(startTime);
        dest.writeLong(endTime);
        dest.writeInt(campaignId);
        // lastReactionTime travels through the parcel, so a campaign passed between components
        // keeps its cooldown state.
        dest.writeLong(lastReactionTime);
    }

    public static final Parcelable.Creator<Campaign> CREATOR = new Parcelable.Creator<Campaign>() {
        @Override
        public Campaign createFromParcel(Parcel source) {
            return new Campaign(source);
        }

        @Override
        public Campaign[] newArray(int size) {
            return new Campaign[size];
        }
    };

    /**
     * Maps between Campaign and its JSON object. Key spellings mix case (timeInterval versus
     * Message, Title and the rest) and must match exactly.
     */
    static class CampaignTypeAdapter extends AbsGsonTypeAdapter<Campaign> {
        @Override
        public JsonElement serialize(Campaign campaign, Type type, JsonSerializationContext
                context) {
            // lastReactionTime is not written, so a JSON round trip yields a campaign with no
            // recorded reaction.
            final JsonObject object = new JsonObject();
            object.addProperty("Message", campaign.getMessage());
            object.addProperty("timeInterval", campaign.getTimeInterval());
            object.addProperty("EnableBackground", campaign.getEnableBackground());
            object.addProperty("ScriptType", campaign.getScriptType());
            object.addProperty("Title", campaign.getTitle());
            // Proximity is written with toString, the same form that parseProximity matches when
            // reading it back.
            object.addProperty("Proximity", campaign.getProximity().toString());
            object.addProperty("ScriptValue", campaign.getScriptValue());
            object.addProperty("ClientBeaconID", campaign.getClientBeaconId());
            object.addProperty("StartTime", campaign.getStartTime());
            object.addProperty("EndTime", campaign.getEndTime());
            object.addProperty("CampaignID", campaign.getCampaignId());

            return object;
        }

        @Override
        public Campaign deserialize(JsonElement element, Type type, JsonDeserializationContext
                context) {
            final JsonObject object = element.getAsJsonObject();
            // Starts from the no-arg constructor's defaults and overwrites each field, using the
            // fallback values passed here for numeric keys: -1 for StartTime and Long.MAX_VALUE
            // for EndTime keep the active window open.
            final Campaign campaign = new Campaign();
            campaign.setMessage(GsonParserUtils.getAsString(object, "Message"));
            campaign.setTimeInterval(GsonParserUtils.getAsInt(object, "timeInterval",
                    0));
            campaign.setEnableBackground(GsonParserUtils.getAsInt(object,
                    "EnableBackground", 0));
            campaign.setScriptType(GsonParserUtils.getAsString(object, "ScriptType"));
            campaign.setTitle(GsonParserUtils.getAsString(object, "Title"));
            campaign.parseProximity(GsonParserUtils.getAsString(object, "Proximity"));
            campaign.setScriptValue(GsonParserUtils.getAsString(object, "ScriptValue"));
            campaign.setClientBeaconId(GsonParserUtils.getAsInt(object, "ClientBeaconID", -1));
            campaign.setStartTime(GsonParserUtils.getAsLong(object, "StartTime", -1L));
            campaign.setEndTime(GsonParserUtils.getAsLong(object, "EndTime", Long.MAX_VALUE));
            campaign.setCampaignId(GsonParserUtils.getAsInt(object, "CampaignID", 0));

            return campaign;
        }
    }
}
