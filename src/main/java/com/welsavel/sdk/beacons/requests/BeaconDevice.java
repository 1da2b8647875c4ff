/*
 * Holds one beacon device as the server describes it: campaign, client and device ids, major and
 * minor ids, store names, position, proximity, start and end times, a time interval and a
 * background flag. The nested Gson TypeAdapter maps it to and from JSON under the
 * BeaconJsonContract.Device keys, storing health status in the upper bits of MajorID. Parcel
 * writing and reading share one fixed field order. Each instance also records, in seconds, when
 * its encounter was last reported, which shouldReportThisDeviceEncounter checks to throttle
 * reports, and createTrackingEventBuilder turns the device plus live signal readings into a
 * tracking event.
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
import java.util.List;
import java.util.concurrent.TimeUnit;

import static com.welsavel.sdk.beacons.requests.BeaconJsonContract.Device.*;

public class BeaconDevice implements android.os.Parcelable {

    /**
     * Health codes carried in bits 10 to 15 of the wire MajorID. UNKNOWN remains only on devices
     * not built from JSON, because unpacking always yields a value from 0 to 63.
     */
    public static final int HEALTH_STATUS_UNKNOWN = -1;
    public static final int HEALTH_STATUS_NORMAL = 0;
    public static final int HEALTH_STATUS_WARNING = 1;
    public static final int HEALTH_STATUS_CRITICAL = 2;

    /**
     * The mask 0xFC00 keeps bits 10 to 15 and the shift moves them down, so bits above 15 are
     * dropped. Example: 2053 (0x805) gives 2048 after masking, then 2; a missing MajorID read as
     * -1 gives 63.
     */
    public static int unpackHealthStatus(int majorId) {
        return (majorId & 0xFC00) >>> 10; // bits 10-15 hold the health status
    }

    /**
     * Keeps the low 10 bits, range 0 to 1023. Example: 2053 gives 5; -1 gives 1023.
     */
    public static int unpackMajorId(int majorId) {
        return majorId & 0x03FF; // low 10 bits hold the major id
    }

    /**
     * Ids default to -1 on a bare instance; the JSON reader substitutes 0 for most of them when
     * the key is missing.
     */
    private int campaignId = -1;
    private int clientBeaconId = -1;
    private int deviceId = -1;
    /**
     * startTime and endTime default to 0 here, while the JSON reader uses -1 for a missing
     * StartTime and Long.MAX_VALUE for a missing EndTime.
     */
    private long endTime = 0;
    private int healthStatus = HEALTH_STATUS_UNKNOWN;
    private int majorId = -1;
    private int minorId = -1;
    /**
     * Text fields start empty rather than null; equals and hashCode compare them null-safely in
     * case a setter or Parcel brings in null.
     */
    private String position = "";
    private String storeName = "";
    private String storeSubName = "";
    private int positionId = -1;
    /**
     * Starts as UNKNOWN; parseProximity never stores null, though a Parcel carrying ordinal -1
     * restores null.
     */
    private BeaconProximity proximity = BeaconProximity.UNKNOWN;
    private long startTime = 0;
    private long storeId = -1;
    private int timeInterval = -1;
    /**
     * Stored as an int flag; enableBackground() treats only 1 as on.
     */
    private int enableBackground;
    /**
     * Seconds since the epoch of the last reported encounter, 0 until encounterWasJustReported
     * runs. It is not sent in JSON and not taken by the copy constructor, but it does survive a
     * Parcel.
     */
    private long encounterReportTime = 0;


    /**
     * Leaves every field at its default; the JSON reader starts from this and then sets each
     * field.
     */
    public BeaconDevice(){}

    /**
     * Copies every field except encounterReportTime, so the copy starts unreported and is not
     * equal to a source that has already reported. A null argument yields a device with default
     * values.
     */
    public BeaconDevice(BeaconDevice another) {
        if(another != null) {
	        this.campaignId = another.getCampaignID();
	        this.clientBeaconId = another.getClientBeaconID();
	        this.deviceId = another.getDeviceID();
	        this.healthStatus = another.getHealthStatus();
	        this.majorId = another.getMajorID();
	        this.minorId = another.getMinorID();
	        this.position = another.getPosition();
	        this.storeName = another.getStoreName();
	        this.storeSubName = another.getStoreSubName();
	        this.positionId = another.getPositionID();
	        this.proximity = another.getProximity();
	        this.startTime = another.getStartTime();
	        this.endTime = another.getEndTime();
	        this.storeId = another.getStoreID();
	        this.timeInterval = another.getTimeInterval();
	        this.enableBackground = another.getEnableBackground();
        }
    }

    /**
     * Packs the health status and the major id into a single value for the wire format.
     */
    int packHealthAndMajor() {
        // & binds tighter than |, so only the major id is masked to 10 bits and the health status
        // is shifted unmasked. Example: health 2, major 5 gives 2048 | 5 = 2053. Health -1
        // (UNKNOWN) makes the value negative, and unpacking it gives 63 and 5. Health 0 to 63 with
        // major 0 to 1023 round-trips exactly.
        int packed = (healthStatus << 10) | majorId & 0x03FF;
        return packed;
    }

    void setCampaignID(int campaignID) {
        this.campaignId = campaignID;
    }

    void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    void setProximity(BeaconProximity proximity) {
        this.proximity = proximity;
    }

    void setPosition(String position) {
        this.position = position;
    }

    /**
     * Wall-clock milliseconds truncated to whole seconds; encounter times, and the allowed gap
     * passed to shouldReportThisDeviceEncounter, are compared in this unit.
     */
    long currentTimeSeconds() {
        return TimeUnit.MILLISECONDS.toSeconds(new Date().getTime());
    }

    void setClientBeaconID(int clientBeaconID) {
        this.clientBeaconId = clientBeaconID;
    }

    void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    /**
     * Compares the text with each constant's toString, ignoring case, and stops at the first hit.
     * Text that SdkUtils.isNullOrEmpty rejects, or that matches no constant, sets UNKNOWN, so this
     * never stores null. The serializer writes toString, so the value round-trips.
     */
    void parseProximity(String prox) {
        BeaconProximity parsed = BeaconProximity.UNKNOWN;
        if (!SdkUtils.isNullOrEmpty(prox)) {
            for (BeaconProximity p : BeaconProximity.values()) {
                if (prox.equalsIgnoreCase(p.toString())) {
                    parsed = p;
                    break;
                }
            }
        }

        setProximity(parsed);
    }

    void setDeviceID(int deviceID) {
        this.deviceId = deviceID;
    }

    void setStoreSubName(String storeSubName) {
        this.storeSubName = storeSubName;
    }

    /**
     * Builds, but does not send, a tracking event from this device's fields plus the live rssi,
     * txPower and range passed in; the caller gets the builder back and can add more before
     * building.
     */
    public TrackingEvent.Builder createTrackingEventBuilder(int rssi, int txPower, double range) {
        List<String> titles = new ArrayList<String>();
        // Store_Name joins the names that pass the empty check with a slash: names Mall and East
        // give Mall/East, only Mall gives Mall, neither gives an empty string, so no stray
        // separator appears.
        final String name = getStoreName();
        final String subName = getStoreSubName();
        if(!SdkUtils.isNullOrEmpty(name)) titles.add(name);
        if(!SdkUtils.isNullOrEmpty(subName)) titles.add(subName);

        // Battery_Amount carries the health status code, and Beacon_MMID is major and minor joined
        // by a colon, for example 5:12.
        TrackingEvent.Builder builder = new TrackingEvent.Builder()
                .addEventField("Store_Name", TextUtils.join("/", titles))
                .addEventField("type", "section")
                .addEventField("Battery_Amount", Integer.toString(getHealthStatus()))
                .addBreadcrumbEntry("Beacon_MMID", getMajorID() + ":" + getMinorID())
                .addBreadcrumbEntry("sectionNames", "Beacons", "Traffic", Integer.toString(getPositionID()), getPosition())
                .addEventField("RSSI", Integer.toString(rssi))
                .addEventField("TxPower", Integer.toString(txPower));
        // Range is added only when positive, so a range of 0 or below leaves the field out.
        if (range > 0) {
            builder.addEventField("Range", Double.toString(range));
        }
        return builder;
    }

    void setMajorID(int majorID) {
        this.majorId = majorID;
    }

    void setStoreName(String storeName) {
        this.storeName = storeName;
    }

    /**
     * No file descriptors are written, so the content flags are 0.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    void setMinorID(int minorID) {
        this.minorId = minorID;
    }

    /**
     * Only exactly 1 counts; 0, 2 or any other value returns false.
     */
    public boolean enableBackground() {
        return enableBackground == 1;
    }

    /**
     * Stamps the current time in seconds. encounterReportTime is part of equals and hashCode, so
     * this changes the device's hash code, which matters while it sits in a hash-based collection.
     */
    public void encounterWasJustReported() {
        this.encounterReportTime = currentTimeSeconds();
    }

    /**
     * Compares all 17 fields, encounterReportTime included; strings are compared null-safely and
     * the proximity enum by identity.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        BeaconDevice that = (BeaconDevice) o;

        if (campaignId != that.campaignId) return false;
        if (clientBeaconId != that.clientBeaconId) return false;
        if (deviceId != that.deviceId) return false;
        if (endTime != that.endTime) return false;
        if (majorId != that.majorId) return false;
        if (minorId != that.minorId) return false;
        if (healthStatus != that.healthStatus) return false;
        if (positionId != that.positionId) return false;
        if (startTime != that.startTime) return false;
        if (storeId != that.storeId) return false;
        if (timeInterval != that.timeInterval) return false;
        if (enableBackground != that.enableBackground) return false;
        if (encounterReportTime != that.encounterReportTime) return false;
        if (position != null ? !position.equals(that.position) : that.position != null)
            return false;
        if (storeName != null ? !storeName.equals(that.storeName) : that.storeName != null)
            return false;
        if (storeSubName != null ? !storeSubName.equals(that.storeSubName) : that.storeSubName != null)
            return false;
        return proximity == that.proximity;

    }

    void setPositionID(int PositionID) {
        this.positionId = PositionID;
    }

    void setStoreID(int storeID) {
        this.storeId = storeID;
    }


    public int getCampaignID() {
        return campaignId;
    }

    public int getClientBeaconID() {
        return clientBeaconId;
    }

    public int getDeviceID() {
        return deviceId;
    }

    public int getEnableBackground() {
        return enableBackground;
    }

    public long getEncounterReportTime() {
        return encounterReportTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public int getHealthStatus() {
        return healthStatus;
    }

    public int getMajorID() {
        return majorId;
    }

    public int getMinorID() {
        return minorId;
    }

    public String getPosition() {
        return position;
    }

    public int getPositionID() {
        return positionId;
    }

    public BeaconProximity getProximity() {
        return proximity;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getStoreID() {
        return storeId;
    }

    public String getStoreName() {
        return storeName;
    }

    public String getStoreSubName() {
        return storeSubName;
    }

    public int getTimeInterval() {
        return timeInterval;
    }

    void setTimeInterval(int timeInterval) {
        this.timeInterval = timeInterval;
    }

    /**
     * Mixes the same 17 fields as equals with the usual 31 multiplier, folding each long to an int
     * by XOR of its two halves, so equal devices hash alike.
     */
    @Override
    public int hashCode() {
        int result = campaignId;
        result = 31 * result + clientBeaconId;
        result = 31 * result + deviceId;
        result = 31 * result + (int) (endTime ^ (endTime >>> 32));
        result = 31 * result + majorId;
        result = 31 * result + minorId;
        result = 31 * result + healthStatus;
        result = 31 * result + (position != null ? position.hashCode() : 0);
        result = 31 * result + (storeName != null ? storeName.hashCode() : 0);
        result = 31 * result + (storeSubName != null ? storeSubName.hashCode() : 0);
        result = 31 * result + positionId;
        result = 31 * result + (proximity != null ? proximity.hashCode() : 0);
        result = 31 * result + (int) (startTime ^ (startTime >>> 32));
        result = 31 * result + (int) (storeId ^ (storeId >>> 32));
        result = 31 * result + timeInterval;
        result = 31 * result + enableBackground;
        result = 31 * result + (int) (encounterReportTime ^ (encounterReportTime >>> 32));
        return result;
    }

    /**
     * True only when the current proximity is neither null nor UNKNOWN, the trigger is non-null,
     * and the current ordinal is at least the trigger's. The result follows the declaration order
     * of BeaconProximity, so reordering its constants changes which devices qualify. Example:
     * current ordinal 2 against trigger ordinal 1 passes; current 1 against trigger 2 fails.
     */
    public boolean isWithinProximity(final BeaconProximity triggerProximity) {
        BeaconProximity currentProximity = getProximity();
        boolean currentProx = currentProximity != null && currentProximity != BeaconProximity.UNKNOWN;
        boolean proxSet = triggerProximity != null;
        boolean proxGreaterThanTheTrigger = currentProx && proxSet && currentProximity.ordinal() >= triggerProximity.ordinal();
        return currentProx && proxSet && proxGreaterThanTheTrigger;
    }

    public void setEnableBackground(int enableBackground) {
        this.enableBackground = enableBackground;
    }

    public void setHealthStatus(int healthStatus) {
        this.healthStatus = healthStatus;
    }

    /**
     * Both times are in seconds and the test is strict. Example: reported at 1000 with a limit of
     * 60, the check fails at 1060 and passes at 1061. A device never reported has time 0, so the
     * gap is the whole epoch time and any smaller limit passes.
     */
    public boolean shouldReportThisDeviceEncounter(long timeAllowedBeforeReport) {
        long timeSinceLastReport = currentTimeSeconds() - encounterReportTime;
        boolean shouldReport = timeSinceLastReport > timeAllowedBeforeReport;
        return shouldReport;
    }

    /**
     * Parcelable factory; createFromParcel delegates to the private Parcel constructor.
     */
    public static final Parcelable.Creator<BeaconDevice> CREATOR
            = new Parcelable.Creator<BeaconDevice>() {

        public BeaconDevice createFromParcel(Parcel in) {
            return new BeaconDevice(in);
        }

        public BeaconDevice[] newArray(int size) {
            return new BeaconDevice[size];
        }
    };
    /**
     * Reads fields in exactly the order writeToParcel writes them; adding, removing or moving a
     * field on one side only misaligns every later read.
     */
    private BeaconDevice(Parcel in) {
        campaignId = in.readInt();
        clientBeaconId = in.readInt();
        deviceId = in.readInt();
        endTime = in.readLong();
        majorId = in.readInt();
        minorId = in.readInt();
        healthStatus = in.readInt();
        position = in.readString();
        storeName = in.readString();
        storeSubName = in.readString();
        positionId = in.readInt();
        // Proximity travels as its ordinal, with -1 standing for null; both sides must share the
        // same BeaconProximity constant order, and an ordinal outside the array throws
        // ArrayIndexOutOfBoundsException.
        final int ordinal = in.readInt();
        proximity = ordinal == -1 ? null : BeaconProximity.values()[ordinal];
        startTime = in.readLong();
        storeId = in.readLong();
        timeInterval = in.readInt();
        enableBackground = in.readInt();
        encounterReportTime = in.readLong();

    }
    /**
     * Writes all 17 fields, encounterReportTime included, in the order the Parcel constructor
     * reads them.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(campaignId);
        out.writeInt(clientBeaconId);
        out.writeInt(deviceId);
        out.writeLong(endTime);
        out.writeInt(majorId);
        out.writeInt(minorId);
        out.writeInt(healthStatus);
        out.writeString(position);
        out.writeString(storeName);
        out.writeString(storeSubName);
        out.writeInt(positionId);
        out.writeInt(proximity == null ? -1 : proximity.ordinal());
        out.writeLong(startTime);
        out.writeLong(storeId);
        out.writeInt(timeInterval);
        out.writeInt(enableBackground);
        out.writeLong(encounterReportTime);
    }

    /**
     * Returns a new adapter on each call; the adapter declares no fields of its own.
     */
    public static TypeAdapter getTypeAdapter() {
        return new TypeAdapter();
    }

    /**
     * Bridges Gson's untyped serialize and deserialize hooks to the typed methods below.
     */
    static class TypeAdapter extends AbsGsonTypeAdapter {

        /**
         * Writes 15 keys: encounterReportTime is left out and health status travels only inside
         * MajorID. Proximity must be non-null here, because its toString is called.
         */
        public JsonElement serializeDevice(BeaconDevice beaconDevice, Type type, JsonSerializationContext context) {

            final JsonObject json = new JsonObject();
            json.addProperty(CAMPAIGN_ID, beaconDevice.getCampaignID());
            json.addProperty(CLIENT_BEACON_ID, beaconDevice.getClientBeaconID());
            json.addProperty(STORE_NAME, beaconDevice.getStoreName());
            json.addProperty(STORE_SUBNAME, beaconDevice.getStoreSubName());
            json.addProperty(DEVICE_ID, beaconDevice.getDeviceID());
            // Writes the packed value, not the bare major id, so readers must unpack it.
            json.addProperty(MAJOR_ID, beaconDevice.packHealthAndMajor());
            json.addProperty(MINOR_ID, beaconDevice.getMinorID());
            json.addProperty(POSITION, beaconDevice.getPosition());
            json.addProperty(POSITION_ID, beaconDevice.getPositionID());
            json.addProperty(PROXIMITY, beaconDevice.getProximity().toString());
            json.addProperty(START_TIME, beaconDevice.getStartTime());
            json.addProperty(END_TIME, beaconDevice.getEndTime());
            json.addProperty(STORE_ID, beaconDevice.getStoreID());
            json.addProperty(TIME_INTERVAL, beaconDevice.getTimeInterval());
            json.addProperty(ENABLE_BACKGROUND, beaconDevice.getEnableBackground());

            return json;
        }

        /**
         * Expects a JSON object; Gson's getAsJsonObject throws IllegalStateException for any other
         * element. Missing keys fall back to the default given in each call.
         */
        public BeaconDevice deserializeDevice(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
            final JsonObject jsonObject = json.getAsJsonObject();
            final BeaconDevice device = new BeaconDevice();


            device.setCampaignID(GsonParserUtils.getAsInt(jsonObject, CAMPAIGN_ID, 0));
            device.setClientBeaconID(GsonParserUtils.getAsInt(jsonObject, CLIENT_BEACON_ID, 0));
            device.setStoreName(GsonParserUtils.getAsString(jsonObject, STORE_NAME, ""));
            device.setStoreSubName(GsonParserUtils.getAsString(jsonObject, STORE_SUBNAME, ""));
            device.setDeviceID(GsonParserUtils.getAsInt(jsonObject, DEVICE_ID, 0));
            
            // Reads the packed MajorID and splits it: 2053 becomes health 2 and major 5. When the
            // key is missing, -1 splits into health 63 and major 1023.
            int majorId = GsonParserUtils.getAsInt(jsonObject, MAJOR_ID, -1);
            device.setHealthStatus(BeaconDevice.unpackHealthStatus(majorId));
            device.setMajorID(BeaconDevice.unpackMajorId(majorId));
            device.setMinorID(GsonParserUtils.getAsInt(jsonObject, MINOR_ID));
            device.setPosition(GsonParserUtils.getAsString(jsonObject, POSITION));
            device.setPositionID(GsonParserUtils.getAsInt(jsonObject, POSITION_ID, 0));
            // Text that matches no proximity constant becomes UNKNOWN.
            device.parseProximity(GsonParserUtils.getAsString(jsonObject, PROXIMITY));
            // A missing StartTime becomes -1 and a missing EndTime becomes Long.MAX_VALUE, which
            // exceeds any real timestamp.
            device.setStartTime(GsonParserUtils.getAsLong(jsonObject, START_TIME, -1L));
            device.setEndTime(GsonParserUtils.getAsLong(jsonObject, END_TIME, Long.MAX_VALUE));
            // StoreID is read as an int and widened into the long field by setStoreID(int).
            device.setStoreID(GsonParserUtils.getAsInt(jsonObject, STORE_ID, 0));
            device.setTimeInterval(GsonParserUtils.getAsInt(jsonObject, TIME_INTERVAL, 0));
            // encounterReportTime is not read and stays 0, so a freshly parsed device counts as
            // never reported.
            device.setEnableBackground(GsonParserUtils.getAsInt(jsonObject, ENABLE_BACKGROUND, 0));

            return device;
        }

        @Override
        public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
            return deserializeDevice(json, typeOfT, context);
        }

        /**
         * Casts src to BeaconDevice; any other type raises ClassCastException.
         */
        @Override
        public JsonElement serialize(Object src, Type type, JsonSerializationContext context) {
            return serializeDevice((BeaconDevice) src, type, context);
        }
    }

}
