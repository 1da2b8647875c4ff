package com.welsavel.sdk.config;

import android.location.Location;

/**
 * Wraps the various pieces of data regarding the connected provider's state (error code, message,
 * resolution flag) as well as any location to propagate up to the higher level SDK framework.
 */
public class LocationProviderEvent {

    /**
     * All types of location events. These dictate how consumers should handle these events via
     * separate callbacks.
     */
    public enum Type {
        PROVIDER_CONNECTING,
        PROVIDER_CONNECTION_FAILED,
        PROVIDER_CONNECTED,
        PROVIDER_CONNECTION_SUSPENDED,
        PROVIDER_UNAVAILABLE,
        PROVIDER_DISCONNECTED,
        LAST_KNOWN_LOCATION,
        LOCATION_CHANGED,
        FORCE_REQUESTING_LOCATION,
        REQUESTING_LOCATION,
        LOCATION_REQUEST_TIMEOUT,
        LOCATION_PERMISSION_REQUEST,
        LOCATION_PERMISSION_GRANTED,
        LOCATION_PERMISSION_DENIED
    }

    /**
     * Fields are written only through the package-private setters, so events built by the Builder
     * cannot be changed by consumers outside this package.
     */
    private Type eventType;
    /**
     * Stays 0 unless set; 0 is also ConnectionResult.SUCCESS, so only the event type tells "no
     * error" from "success".
     */
    private int errorCode;
    private Location location;
    private String errorMessage;
    private boolean resolution;

    /**
     * Construct a location event for the given type. Use the {@link Builder} to create instances
     * of this class.
     */
    private LocationProviderEvent(Type eventType) {
        this.eventType = eventType;
    }

    /**
     * Grab this event's {@link com.welsavel.sdk.config.LocationProviderEvent.Type}
     */
    public Type getEventType() {
        return this.eventType;
    }

    /**
     * Grab this current error code, if any. WARNING: by default this will be 0 if none has been set.
     * The developer should check the event type in order to properly interpret an error code of 0.
     */
    public int getErrorCode() {
        return this.errorCode;
    }

    /**
     * Set the {@link com.google.android.gms.common.ConnectionResult}'s error code on this event for
     * further processing.
     */
    void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    /**
     * Grab the current location, if any (WARNING: this will be null until set with setLocation(...))
     */
    public Location getLocation() {
        return this.location;
    }

    /**
     * Set the location on this event when calling back the consumer with the {@link com.welsavel.sdk.config.LocationProviderEvent}.
     */
    void setLocation(Location location) {
        this.location = location;
    }

    /**
     * Grab the current error message, if any (WARNING: this will be null until set with setErrorMessage(...))
     */
    public String getErrorMessage() {
        return this.errorMessage;
    }

    /**
     * Set the {@link com.google.android.gms.common.ConnectionResult}'s error message for this event
     * for further processing.
     */
    void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    /**
     * Returns true if the Google Play Services connection result contains a resolution, so that the
     * location callback consumer may attempt to start resolution manually by the user.
     */
    public boolean hasResolution() {
        return this.resolution;
    }

    /**
     * Sets the Google Play Services connection result resolution flag. This signals to higher
     * level consumers of this event in the callback stream that there is a resolution available
     * to the user.
     */
    void setResolution(boolean resolution) {
        this.resolution = resolution;
    }

    /**
     * Fields left unset keep Java defaults: errorCode 0, hasResolution false, location and
     * errorMessage null.
     */
    public static class Builder {

        private Type eventType;
        private int errorCode;
        private Location location;
        private String errorMessage;
        private boolean hasResolution;
        public Builder(Type eventType) {
            this.eventType = eventType;
        }

        public Builder location(Location location) {
            this.location = location;
            return this;
        }

        public Builder hasResolution(boolean hasResolution) {
            this.hasResolution = hasResolution;
            return this;
        }

        public Builder errorCode(int errorCode) {
            this.errorCode = errorCode;
            return this;
        }

        public Builder errorMessage(String errorMessage) {
            this.errorMessage = errorMessage;
            return this;
        }

        /**
         * Each call makes a new event from the Builder's current values, so one Builder can create
         * several events with the same data.
         */
        public LocationProviderEvent create() {
            LocationProviderEvent evt = new LocationProviderEvent(this.eventType);
            evt.setErrorCode(this.errorCode);
            evt.setErrorMessage(this.errorMessage);
            evt.setResolution(this.hasResolution);
            evt.setLocation(this.location);
            return evt;
        }
    }
}
