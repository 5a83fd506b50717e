/*
 * Stand-in for Google Play services' GeofencingEvent (play-services-location), which no registry here serves.
 * Only the members that this library calls; whoever plays Play services' part builds it from the three.
 */
package com.google.android.gms.location;

import android.location.Location;

import java.util.List;

public class GeofencingEvent {
    private final int geofenceTransition;
    private final List<Geofence> triggeringGeofences;
    private final Location triggeringLocation;

    /**
     * Public in this stub; Play services' class is got through fromIntent instead.
     */
    public GeofencingEvent(int geofenceTransition, List<Geofence> triggeringGeofences, Location triggeringLocation) {
        this.geofenceTransition = geofenceTransition;
        this.triggeringGeofences = triggeringGeofences;
        this.triggeringLocation = triggeringLocation;
    }

    public int getGeofenceTransition() { return geofenceTransition; }
    public List<Geofence> getTriggeringGeofences() { return triggeringGeofences; }
    public Location getTriggeringLocation() { return triggeringLocation; }
}
