/*
 * Turns raw Bluetooth LE scan results into beacon and region events. startBeaconScanning registers
 * scanCallback with the system scanner, and Layout.parse decodes each result into a Beacon.
 * handleScanResult then filters the beacon by region uuid, looks up its device and campaign in the
 * SdkBeacons data store, and fires the events. The nested Identifier, Beacon and Region types are
 * Parcelable so they can travel in the broadcast intents. The scanning flag and the region uuid
 * are shared between the start and stop methods and the callback path.
 */
package com.welsavel.sdk.beacons;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import com.welsavel.sdk.WelsavelSdk;
import com.welsavel.sdk.beacons.model.SdkBeacon;
import com.welsavel.sdk.beacons.model.SdkBeaconIdentifier;
import com.welsavel.sdk.beacons.model.SdkBeaconRegion;
import com.welsavel.sdk.beacons.model.SdkBeaconsScanner;
import com.welsavel.sdk.beacons.requests.BeaconDevice;
import com.welsavel.sdk.beacons.requests.Campaign;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Scans with Android's Bluetooth LE API for beacons of the payload's region uuid. Advertisements
 * are read by {@link SdkBeacons#BEACON_LAYOUT_STRING}; a beacon is matched to a downloaded device by
 * major and minor. A known device's encounter goes out as a region event (at most once per the
 * device's time interval), and its campaign goes out as a beacon event when the beacon is within
 * the campaign's proximity and the campaign can send (time window, cool-down). Events go to the
 * SDK's listeners and, as a broadcast with the app's BEACON_RESULT_RECEIVE permission, to the
 * app's {@link SdkBeaconsEventReceiver}.
 */
class DefaultBeaconsScanner implements SdkBeaconsScanner {

    private final SdkBeacons sdkBeacons;
    private final WelsavelSdk sdk;
    /**
     * Parsed once when the scanner is created, so every scan result reuses the same offsets.
     */
    private final Layout layout = new Layout(SdkBeacons.BEACON_LAYOUT_STRING);
    /**
     * Volatile because isCurrentlyScanning reads it without the lock that start and stop hold.
     */
    private volatile boolean scanning;
    /**
     * Read by handleScanResult for every result. When it is empty, nothing passes the filter,
     * because a parsed identifier's uuid string is never empty.
     */
    private volatile String regionUuid = "";

    /**
     * Single and batched results both go through handleScanResult, one result at a time.
     */
    final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            handleScanResult(result);
        }

        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            for (ScanResult result : results) {
                handleScanResult(result);
            }
        }
    };

    public DefaultBeaconsScanner(SdkBeacons sdkBeacons, WelsavelSdk sdk) {
        this.sdkBeacons = sdkBeacons;
        this.sdk = sdk;
    }

    @Override
    public void updateScanningRegion(final String uuid) {
        // Null counts as no region. The new uuid applies to the next result handled, without
        // restarting the scan.
        regionUuid = uuid == null ? "" : uuid;
    }

    @Override
    public synchronized void startBeaconScanning() {
        BluetoothLeScanner leScanner = getLeScanner();
        // Starting twice does nothing. When no LE scanner is available, nothing starts and
        // scanning stays false.
        if (!scanning && leScanner != null) {
            // The region is refreshed from SdkBeacons before the scan starts, so the first results
            // are filtered against the current uuid.
            updateScanningRegion(sdkBeacons.getRegionUuid());
            leScanner.startScan(scanCallback);
            scanning = true;
            WelsavelSdk.getLogger().d("SdkBeacons", "Started scanning for beacons of region " + regionUuid);
        }
    }

    @Override
    public synchronized void stopBeaconScanning() {
        BluetoothLeScanner leScanner = getLeScanner();
        // The flag is cleared even when the scanner cannot be reached, so a stale true does not
        // block a later start.
        if (scanning && leScanner != null) {
            leScanner.stopScan(scanCallback);
        }
        scanning = false;
    }

    @Override
    public boolean isCurrentlyScanning() {
        return scanning;
    }

    private BluetoothLeScanner getLeScanner() {
        // Looked up on each call rather than kept, so start and stop see the adapter's current
        // state.
        BluetoothAdapter adapter = BluetoothUtils.getBluetoothAdapter(sdkBeacons.getContext());
        return adapter != null ? adapter.getBluetoothLeScanner() : null;
    }

    void handleScanResult(ScanResult result) {
        ScanRecord record = result != null ? result.getScanRecord() : null;
        // Results with no scan record, or whose bytes do not fit the layout, are dropped here.
        Beacon beacon = record != null ? layout.parse(record.getBytes(), result) : null;
        if (beacon == null || !regionUuid.equalsIgnoreCase(beacon.getSdkBeaconId1().toUuidString())) {
            return;
        }

        // Identifier 2 goes through BeaconDevice.unpackMajorId before the lookup, while identifier
        // 3 is used as read. A beacon with no matching device raises no event at all.
        BeaconDevice device = sdkBeacons.getDataStore().getBeaconDeviceByMajorMinor(
                BeaconDevice.unpackMajorId(beacon.getSdkBeaconId2().toInt()), beacon.getSdkBeaconId3().toInt());
        if (device == null) {
            return;
        }

        if (device.shouldReportThisDeviceEncounter(device.getTimeInterval())) {
            device.encounterWasJustReported();
            // The region's unique id is the configured uuid string, and its first identifier is
            // the beacon's own uuid bytes.
            Region region = new Region(regionUuid, beacon.getSdkBeaconId1());
            // The event carries just this one beacon, wrapped in an ArrayList because the listener
            // and the intent extra both take one.
            ArrayList<SdkBeacon> beacons = new ArrayList<SdkBeacon>(Collections.singletonList(beacon));
            sdkBeacons.notifyRegionEvent(beacons, region);
            send(new Intent(SdkBeaconsEventReceiver.ACTION_REGION_EVENT)
                    .putParcelableArrayListExtra(SdkBeaconsEventReceiver.EXTRA_BEACONS, beacons)
                    .putExtra(SdkBeaconsEventReceiver.EXTRA_REGION, region));
        }

        // Checked whether or not the region event fired above, so a device still inside its time
        // interval can trigger its campaign.
        Campaign campaign = sdkBeacons.getDataStore().getCampaignById(device.getCampaignID());
        BeaconProximity proximity = BeaconProximity.getProximityFromDistance(beacon.getDistance());
        // canSendForCampaign is asked only after the proximity test passes, and
        // campaignWasReactedTo is called only when all three checks hold.
        if (campaign != null && isWithin(proximity, campaign.getProximity()) && campaign.canSendForCampaign()) {
            campaign.campaignWasReactedTo();
            sdkBeacons.notifyBeaconEvent(device, campaign);
            send(new Intent(SdkBeaconsEventReceiver.ACTION_BEACON_EVENT)
                    .putExtra(SdkBeaconsEventReceiver.EXTRA_BEACON_DEVICE, device)
                    .putExtra(SdkBeaconsEventReceiver.EXTRA_CAMPAIGN, campaign));
        }
    }

    /**
     * The measured proximity is at least as close as the campaign's (IMMEDIATE, NEAR, FAR); an
     * unknown one on either side never matches.
     */
    static boolean isWithin(BeaconProximity measured, BeaconProximity campaignProximity) {
        // For example, NEAR measured against a FAR campaign matches, while FAR against NEAR does
        // not. A null campaign proximity never matches either.
        return measured != BeaconProximity.UNKNOWN && campaignProximity != null
                && campaignProximity != BeaconProximity.UNKNOWN
                && measured.ordinal() <= campaignProximity.ordinal();
    }

    private void send(Intent event) {
        Context context = sdkBeacons.getContext();
        String packageName = context.getPackageName();
        // Limiting the intent to the app's own package keeps it from reaching receivers in other
        // apps.
        event.setPackage(packageName);
        // Receivers must also hold this app-specific permission to get the event.
        context.sendBroadcast(event, packageName + ".permission.BEACON_RESULT_RECEIVE");
    }

    /**
     * A beacon layout such as "m:0-3=4c000215,i:4-19,i:20-21,i:22-23,p:24-24": byte ranges of the
     * manufacturer data (company id first) for the matching prefix (m), the identifiers (i) and the
     * calibrated power at one metre (p).
     */
    static final class Layout {
        /**
         * Offset of the matching prefix within the manufacturer data.
         */
        private int matchStart;
        private byte[] match = new byte[0];
        private final List<int[]> identifiers = new ArrayList<int[]>();
        /**
         * Stays -1 when there is no p term; parse then reports a power of 0.
         */
        private int powerOffset = -1;
        /**
         * Highest end offset of any term. parse only accepts manufacturer data longer than this,
         * so every range can be read without running past the data.
         */
        private int lastOffset;

        Layout(String layout) {
            // Each term has the form kind:start-end, plus =hex for the match term. For example,
            // "i:4-19" adds the inclusive range 4 to 19, a 16-byte identifier. Unknown kinds are
            // skipped but still raise lastOffset.
            for (String term : layout.split(",")) {
                String[] kindAndRest = term.trim().split(":");
                String[] rangeAndValue = kindAndRest[1].split("=");
                String[] range = rangeAndValue[0].split("-");
                int start = Integer.parseInt(range[0]);
                int end = Integer.parseInt(range[1]);
                lastOffset = Math.max(lastOffset, end);
                if ("m".equals(kindAndRest[0])) {
                    matchStart = start;
                    match = hexBytes(rangeAndValue[1]);
                } else if ("i".equals(kindAndRest[0])) {
                    identifiers.add(new int[]{start, end});
                } else if ("p".equals(kindAndRest[0])) {
                    // Only the start byte holds the power; the end offset counts only toward
                    // lastOffset.
                    powerOffset = start;
                }
            }
        }

        private static byte[] hexBytes(String hex) {
            // Two hex digits per byte; for example, "0a1b" gives {0x0a, 0x1b}.
            byte[] bytes = new byte[hex.length() / 2];
            for (int i = 0; i < bytes.length; i++) {
                bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
            }
            return bytes;
        }

        /**
         * Reads the first manufacturer-specific AD structure (type 0xFF) of the raw advertisement
         * that carries the layout's prefix; null when there is none.
         */
        Beacon parse(byte[] advertisement, ScanResult result) {
            int i = 0;
            // Walks the AD structures. Each is a length byte followed by that many bytes, the
            // first being the type. A zero length marks padding and ends the walk.
            while (advertisement != null && i + 1 < advertisement.length && advertisement[i] != 0) {
                int length = advertisement[i] & 0xFF;
                // A structure whose declared length runs past the buffer is skipped rather than
                // read.
                if ((advertisement[i + 1] & 0xFF) == 0xFF && i + 1 + length <= advertisement.length) {
                    // Drops the length and type bytes, so layout offsets count from the first byte
                    // after the type.
                    byte[] data = Arrays.copyOfRange(advertisement, i + 2, i + 1 + length);
                    if (data.length > lastOffset && Arrays.equals(match,
                            Arrays.copyOfRange(data, matchStart, matchStart + match.length))) {
                        List<SdkBeaconIdentifier> ids = new ArrayList<SdkBeaconIdentifier>();
                        for (int[] range : identifiers) {
                            // Ranges are inclusive at both ends, hence end + 1 as the exclusive
                            // bound of copyOfRange.
                            ids.add(new Identifier(Arrays.copyOfRange(data, range[0], range[1] + 1)));
                        }
                        // The power byte is signed, so a byte of 0xC4 reads as -60.
                        int txPower = powerOffset >= 0 ? data[powerOffset] : 0;
                        String address = result.getDevice() != null ? result.getDevice().getAddress() : null;
                        // The manufacturer is read little-endian from bytes 0 and 1, and the type
                        // code big-endian from bytes 2 and 3. For example, bytes 12 34 56 78 give
                        // 0x3412 and 0x5678.
                        return new Beacon(ids, txPower, result.getRssi(), address,
                                (data[0] & 0xFF) | (data[1] & 0xFF) << 8, (data[2] & 0xFF) << 8 | (data[3] & 0xFF));
                    }
                }
                // Skips the length byte and its structure to reach the next one.
                i += length + 1;
            }
            return null;
        }
    }

    /** One identifier of a beacon, as the bytes it was sent in. */
    public static final class Identifier implements SdkBeaconIdentifier, Parcelable {
        private final byte[] bytes;

        Identifier(byte[] bytes) {
            this.bytes = bytes;
        }

        @Override
        public int getByteCount() {
            return bytes.length;
        }

        @Override
        public String toHexString() {
            StringBuilder sb = new StringBuilder("0x");
            for (byte b : bytes) {
                sb.append(String.format(Locale.US, "%02x", b & 0xFF));
            }
            return sb.toString();
        }

        /** 8-4-4-4-12 form for a 16-byte identifier, else the hex string. */
        @Override
        public String toUuidString() {
            // Only a 16-byte id uses these digits: its 32 hex digits are split at positions 8, 12,
            // 16 and 20.
            String hex = toHexString().substring(2);
            if (bytes.length != 16) {
                return toHexString();
            }
            return hex.substring(0, 8) + "-" + hex.substring(8, 12) + "-" + hex.substring(12, 16) + "-"
                    + hex.substring(16, 20) + "-" + hex.substring(20);
        }

        /** The bytes as an unsigned big-endian number (identifiers of up to 4 bytes). */
        @Override
        public int toInt() {
            int value = 0;
            for (byte b : bytes) {
                // For example, bytes 01 02 give 1 * 256 + 2 = 258.
                value = value << 8 | (b & 0xFF);
            }
            return value;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // CREATOR reads back exactly this array with createByteArray.
            dest.writeByteArray(bytes);
        }

        public static final Creator<Identifier> CREATOR = new Creator<Identifier>() {
            @Override
            public Identifier createFromParcel(Parcel source) {
                return new Identifier(source.createByteArray());
            }

            @Override
            public Identifier[] newArray(int size) {
                return new Identifier[size];
            }
        };
    }

    /** A beacon read from one advertisement. */
    public static final class Beacon implements SdkBeacon {
        private final List<SdkBeaconIdentifier> identifiers;
        private final int txPower;
        private final int rssi;
        private final String address;
        private final int manufacturer;
        private final int typeCode;

        Beacon(List<SdkBeaconIdentifier> identifiers, int txPower, int rssi, String address, int manufacturer,
               int typeCode) {
            this.identifiers = identifiers;
            this.txPower = txPower;
            this.rssi = rssi;
            this.address = address;
            this.manufacturer = manufacturer;
            this.typeCode = typeCode;
        }

        @Override
        public int getTxPower() {
            return txPower;
        }

        @Override
        public int getRssi() {
            return rssi;
        }

        @Override
        public String getBluetoothName() {
            // No name is read from the advertisement, so this is always null.
            return null;
        }

        @Override
        public String getBluetoothAddress() {
            return address;
        }

        @Override
        public SdkBeaconIdentifier getSdkBeaconIdentifier(int identifierId) {
            // An index past the parsed identifiers gives null instead of throwing.
            return identifierId < identifiers.size() ? identifiers.get(identifierId) : null;
        }

        @Override
        public SdkBeaconIdentifier getSdkBeaconId1() {
            return getSdkBeaconIdentifier(0);
        }

        @Override
        public SdkBeaconIdentifier getSdkBeaconId2() {
            return getSdkBeaconIdentifier(1);
        }

        @Override
        public SdkBeaconIdentifier getSdkBeaconId3() {
            return getSdkBeaconIdentifier(2);
        }

        @Override
        public List<SdkBeaconIdentifier> getSdkBeaconIdentifiers() {
            return identifiers;
        }

        @Override
        public List<Long> getDataFields() {
            // No data fields are parsed, so this is always empty; the service uuid below is
            // likewise always -1.
            return Collections.emptyList();
        }

        @Override
        public int getServiceUuid() {
            return -1;
        }

        @Override
        public int getManufacturer() {
            return manufacturer;
        }

        @Override
        public int getBeaconTypeCode() {
            return typeCode;
        }

        /**
         * Metres, from the log-distance path-loss model with exponent 2: the power at one metre
         * over the received power; -1 without a calibrated power.
         */
        @Override
        public double getDistance() {
            // For example, a power of -60 and an rssi of -80 give 10^(20/20) = 10 metres. Equal
            // values give 1 metre, and a signal stronger than the calibrated one gives less than
            // 1.
            return txPower == 0 ? -1 : Math.pow(10, (txPower - rssi) / 20.0);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The count goes first so CREATOR knows how many identifiers to read. The cast
            // requires every identifier to be an Identifier.
            dest.writeInt(identifiers.size());
            for (SdkBeaconIdentifier identifier : identifiers) {
                dest.writeParcelable((Identifier) identifier, flags);
            }
            dest.writeInt(txPower);
            dest.writeInt(rssi);
            dest.writeString(address);
            dest.writeInt(manufacturer);
            dest.writeInt(typeCode);
        }

        public static final Creator<Beacon> CREATOR = new Creator<Beacon>() {
            @Override
            public Beacon createFromParcel(Parcel source) {
                List<SdkBeaconIdentifier> ids = new ArrayList<SdkBeaconIdentifier>();
                for (int n = source.readInt(); n > 0; n--) {
                    ids.add((Identifier) source.readParcelable(Identifier.class.getClassLoader()));
                }
                // Java evaluates arguments left to right, so these reads follow the write order:
                // power, rssi, address, manufacturer, type code.
                return new Beacon(ids, source.readInt(), source.readInt(), source.readString(), source.readInt(),
                        source.readInt());
            }

            @Override
            public Beacon[] newArray(int size) {
                return new Beacon[size];
            }
        };
    }

    /** The scanning region: every beacon of one uuid. */
    public static final class Region implements SdkBeaconRegion {
        private final String uniqueId;
        private final Identifier id1;

        Region(String uniqueId, SdkBeaconIdentifier id1) {
            this.uniqueId = uniqueId;
            // The cast requires an Identifier, which the scanner always passes from a parsed
            // beacon.
            this.id1 = (Identifier) id1;
        }

        @Override
        public String getUniqueId() {
            return uniqueId;
        }

        @Override
        public SdkBeaconIdentifier getSdkBeaconId1() {
            return id1;
        }

        @Override
        public SdkBeaconIdentifier getSdkBeaconId2() {
            return null;
        }

        @Override
        public SdkBeaconIdentifier getSdkBeaconId3() {
            return null;
        }

        @Override
        public SdkBeaconIdentifier getSdkBeaconIdentifier(int identifierId) {
            // Only the first identifier is set; any other index gives null.
            return identifierId == 0 ? id1 : null;
        }

        @Override
        public boolean matchesSdkBeacon(SdkBeacon beacon) {
            // Matches on the uuid string ignoring case, whatever the beacon's other identifiers
            // are.
            return beacon != null && beacon.getSdkBeaconId1() != null
                    && id1.toUuidString().equalsIgnoreCase(beacon.getSdkBeaconId1().toUuidString());
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(uniqueId);
            // CREATOR reads the unique id and the identifier back in this same order.
            dest.writeParcelable(id1, flags);
        }

        public static final Creator<Region> CREATOR = new Creator<Region>() {
            @Override
            public Region createFromParcel(Parcel source) {
                return new Region(source.readString(),
                        (Identifier) source.readParcelable(Identifier.class.getClassLoader()));
            }

            @Override
            public Region[] newArray(int size) {
                return new Region[size];
            }
        };
    }
}
