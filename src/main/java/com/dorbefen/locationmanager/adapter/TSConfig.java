/*
 * Reads tracking settings from the app's default SharedPreferences through a lazily created
 * singleton. Each getter reads its preference on every call with a fixed default, so values
 * written elsewhere are seen at once.
 */
package com.dorbefen.locationmanager.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.dorbefen.locationmanager.location.TSLocation;
import com.dorbefen.locationmanager.logger.TSLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's tracking configuration, read from its SharedPreferences.
 */
public class TSConfig {
    private static TSConfig instance;

    /**
     * The application context's default preferences, so every caller reads the same file.
     */
    private final SharedPreferences prefs;

    private TSConfig(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Synchronized so that concurrent first calls create a single instance. It keeps the
     * application context rather than the caller's.
     */
    public static synchronized TSConfig getInstance(Context context) {
        if (instance == null) {
            instance = new TSConfig(context.getApplicationContext());
        }
        return instance;
    }

    public float getOdometer() { return prefs.getFloat("odometer", 0); }
    public boolean getIsMoving() { return prefs.getBoolean("isMoving", false); }

    /** -1: no limit */
    public int getMaxRecordsToPersist() { return prefs.getInt("maxRecordsToPersist", -1); }

    /**
     * Gives 1 when the preference is unset.
     */
    public int getMaxDaysToPersist() { return prefs.getInt("maxDaysToPersist", 1); }

    public boolean getPersist() { return prefs.getBoolean("persist", true); }
    public boolean getAutoSync() { return prefs.getBoolean("autoSync", false); }

    /**
     * Unset gives "{}" and so an empty object. Text that fails to parse is logged and also gives
     * an empty object, so callers never get null.
     */
    public JSONObject getParams() {
        String params = prefs.getString("params", "{}");
        try {
            return new JSONObject(params);
        } catch (JSONException e) {
            TSLog.logger.error(TSLog.error("params are not a JSON object: " + params));
            return new JSONObject();
        }
    }

    /**
     * Whether the location is to be persisted: persisting is on.
     */
    public boolean shouldPersist(TSLocation location) {
        // The decision rests only on the persist preference, which defaults to true; the location
        // itself is not consulted.
        return getPersist();
    }
}
