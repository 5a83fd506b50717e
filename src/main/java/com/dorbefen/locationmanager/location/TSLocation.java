/*
 * Wraps an Android Location with an activity name and a provider name, and turns them into the
 * JSON object that LocationStore saves. Neither constructor keeps its Context argument.
 */
package com.dorbefen.locationmanager.location;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;

import com.dorbefen.locationmanager.logger.TSLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A location with the activity detected at its time and the provider that gave it.
 */
public class TSLocation {
    private final Location location;
    private final String activity;
    private final String provider;

    /**
     * Takes the provider from the Location itself.
     */
    public TSLocation(Context context, Location location, String activity) {
        this(context, location, activity, location.getProvider());
    }

    /**
     * An explicit provider lets the stored name differ from the Location's own getProvider().
     */
    public TSLocation(Context context, Location location, String activity, String provider) {
        this.location = location;
        this.activity = activity;
        this.provider = provider;
    }

    public Location getLocation() { return location; }
    public String getActivity() { return activity; }
    public String getProvider() { return provider; }

    /**
     * The location as the store keeps it, with the extras that were added to it.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("timestamp", location.getTime());
            json.put("latitude", location.getLatitude());
            json.put("longitude", location.getLongitude());
            json.put("accuracy", location.getAccuracy());
            json.put("activity", activity);
            json.put("provider", provider);
            Bundle extras = location.getExtras();
            // A Location without extras gives JSON with no "extras" key.
            if (extras != null) {
                JSONObject extrasJson = new JSONObject();
                for (String key : extras.keySet()) {
                    // JSONObject.wrap maps a null value to JSONObject.NULL and returns null for an
                    // object it cannot convert. Putting a null value drops the key, so such extras
                    // are left out.
                    extrasJson.put(key, JSONObject.wrap(extras.get(key)));
                }
                json.put("extras", extrasJson);
            }
        } catch (JSONException e) {
            TSLog.logger.error(TSLog.error(e.getMessage()));
        }
        return json;
    }
}
