/*
 * Stand-in for Google Play services' Geofence (play-services-location), which no registry here serves.
 * Only the members that this library calls.
 */
package com.google.android.gms.location;

public interface Geofence {
    int GEOFENCE_TRANSITION_ENTER = 1;
    int GEOFENCE_TRANSITION_EXIT = 2;
    int GEOFENCE_TRANSITION_DWELL = 4;

    String getRequestId();
}
