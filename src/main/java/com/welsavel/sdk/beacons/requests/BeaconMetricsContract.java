/*
 * Declares an empty class with no constants, fields or methods.
 */
package com.welsavel.sdk.beacons.requests;

public class BeaconMetricsContract {
}
