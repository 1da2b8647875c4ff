/*
 * Copies a GeofenceItem's values into final fields when it is built, so a fence keeps the distance
 * measured at fetch time. isValid screens a fence before toGeofence builds the circular Location
 * Services fence, and compareTo lets a list of fences be sorted by that distance.
 */
package com.welsavel.sdk.geofences;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.android.gms.location.Geofence;
import com.welsavel.sdk.geofences.request.GeofenceItem;

/**
 * A fetched geofence as the feature registers and stores it. Ordered nearest first.
 */
public class SimpleGeofence implements Comparable<SimpleGeofence>
{
    private final String id;
    private final double latitude;
    private final double longitude;
    private final float radius;
    /**
     * Not transient here, so Gson stores it with the other fields when SimpleGeofenceStore saves a
     * fence; it is 0 if the item's distance was never calculated.
     */
    private final double distance;

    public SimpleGeofence(GeofenceItem item)
    {
        id = item.getId();
        latitude = item.getLatitude();
        longitude = item.getLongitude();
        radius = item.getRadius();
        distance = item.getDistance();
    }

    public String getId()
    {
        return id;
    }

    /** Distance in meters from the device when the geofence was fetched. */
    public double getDistance()
    {
        return distance;
    }

    /** An id, a radius, and a centre on the globe. */
    public boolean isValid()
    {
        // For example, radius 0, an empty id or latitude 91 all fail, and a NaN coordinate fails
        // too, since every comparison with NaN is false.
        return !TextUtils.isEmpty(id) && radius > 0
                && latitude >= -90 && latitude <= 90 && longitude >= -180 && longitude <= 180;
    }

    /** A fence that reports entering and leaving, and does not expire. */
    public Geofence toGeofence()
    {
        return new Geofence.Builder()
                .setRequestId(id)
                .setCircularRegion(latitude, longitude, radius)
                .setExpirationDuration(Geofence.NEVER_EXPIRE)
                .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER | Geofence.GEOFENCE_TRANSITION_EXIT)
                .build();
    }

    @Override
    public int compareTo(@NonNull SimpleGeofence other)
    {
        // Ascending order, so Collections.sort puts a 100 m fence before a 2000 m one.
        return Double.compare(distance, other.distance);
    }

    @Override
    public String toString()
    {
        return "SimpleGeofence{id=" + id + ", latitude=" + latitude + ", longitude=" + longitude
                + ", radius=" + radius + ", distance=" + distance + "}";
    }
}
