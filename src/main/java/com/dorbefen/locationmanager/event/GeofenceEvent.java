/*
 * Immutable carrier that pairs a geofencing event with the library's TSGeofence and TSLocation for
 * one triggered geofence. Subscribers read all three through its getters.
 */
package com.dorbefen.locationmanager.event;

import com.google.android.gms.location.GeofencingEvent;
import com.dorbefen.locationmanager.geofence.TSGeofence;
import com.dorbefen.locationmanager.location.TSLocation;

/**
 * Posted on the EventBus for each geofence that a geofencing event triggers.
 */
public class GeofenceEvent {
    /**
     * The whole event, so a subscriber can read the transition type and every triggering geofence,
     * not only this one.
     */
    private final GeofencingEvent event;
    private final TSGeofence geofence;
    private final TSLocation location;

    public GeofenceEvent(GeofencingEvent event, TSGeofence geofence, TSLocation location) {
        this.event = event;
        this.geofence = geofence;
        this.location = location;
    }

    public GeofencingEvent getEvent() { return event; }
    public TSGeofence getGeofence() { return geofence; }
    public TSLocation getLocation() { return location; }
}
