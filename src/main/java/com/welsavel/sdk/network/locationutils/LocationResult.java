package com.welsavel.sdk.network.locationutils;

/**
 * The geocoding answer {@link LocationRequest} parses with Gson; its callers read none of its
 * fields, so it holds none.
 */
public class LocationResult {
}
