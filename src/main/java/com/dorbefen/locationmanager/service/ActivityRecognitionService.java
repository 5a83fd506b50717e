/*
 * Stand-in: activity recognition is Play services' device sensing, which isn't here.
 * It answers an unknown activity.
 */
package com.dorbefen.locationmanager.service;

public class ActivityRecognitionService {
    public static final String UNKNOWN = "unknown";

    /**
     * @return the latest detected activity
     */
    public static String getLatestActivity() {
        // The only value returned; compare it with equals.
        return UNKNOWN;
    }
}
