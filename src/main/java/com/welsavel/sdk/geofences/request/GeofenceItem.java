/*
 * Gson fills the four stored fields from one array element, and calculateDistanceFromLocation then
 * adds the distance that SimpleGeofence copies and sorts by.
 */
package com.welsavel.sdk.geofences.request;

import android.location.Location;

/**
 * One geofence of a {@link FetchGeofencesResponse}: {"id", "latitude", "longitude", "radius"
 * (meters)}, and its distance in meters from the device once calculated.
 */
public class GeofenceItem
{
    private String id;
    private double latitude;
    private double longitude;
    private float radius;
    /**
     * Transient, so Gson neither reads nor writes it; it stays 0 until a location is given.
     */
    private transient double distance;

    public String getId()
    {
        return id;
    }

    public double getLatitude()
    {
        return latitude;
    }

    public double getLongitude()
    {
        return longitude;
    }

    public float getRadius()
    {
        return radius;
    }

    public double getDistance()
    {
        return distance;
    }

    /**
     * Sets the distance from the location to the geofence's centre; without a location it stays
     * as it was.
     */
    public void calculateDistanceFromLocation(Location location)
    {
        if (location != null)
        {
            // One slot is enough, because only the distance is read and not the bearings.
            float[] results = new float[1];
            Location.distanceBetween(location.getLatitude(), location.getLongitude(), latitude, longitude, results);
            // distanceBetween writes the distance in meters into results[0]; for example, one
            // degree of latitude apart gives about 111000.
            distance = results[0];
        }
    }

    @Override
    public String toString()
    {
        return "GeofenceItem{id=" + id + ", latitude=" + latitude + ", longitude=" + longitude
                + ", radius=" + radius + ", distance=" + distance + "}";
    }
}
