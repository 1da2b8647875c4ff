/*
 * Maps a measured distance onto one of four proximity buckets; each bucket carries a display
 * label, which toString returns and equalsName compares against.
 */
package com.welsavel.sdk.beacons;

public enum BeaconProximity {
    UNKNOWN("Unknown"),
    IMMEDIATE("Immediate"),
    NEAR("Near"),
    FAR("Far");

    private final String label;

    private BeaconProximity(String label) {
        this.label = label;
    }

    public static BeaconProximity getProximityFromDistance(double distance)  {
        BeaconProximity beaconProximity = BeaconProximity.UNKNOWN;

        // The ranges share their edges, but the first match wins: 0.5 gives IMMEDIATE and 3 gives
        // NEAR, while negative or NaN distances fall through and stay UNKNOWN.
        if (distance >= 0 && distance <= 0.5) {
            beaconProximity = BeaconProximity.IMMEDIATE;
        } else if (distance >= 0.5 && distance <= 3) {
            beaconProximity = BeaconProximity.NEAR;
        } else if (distance >= 3) {
            beaconProximity = BeaconProximity.FAR;
        }

        return beaconProximity;
    }

    public boolean equalsName(String otherName){
        return (otherName != null) && label.equals(otherName);
    }

    @Override
    public String toString() {
        return this.label;
    }
}
