package com.dorbefen.locationmanager.event;

import android.content.Context;

import com.dorbefen.locationmanager.location.TSLocation;

import org.json.JSONObject;

/**
 * Posted on the EventBus to hand a location to the app's own persistence, with the configured params.
 */
public class PersistEvent {
    private final Context context;
    private final TSLocation location;
    private final JSONObject params;

    /**
     * Context and params are held as given: a subscriber that changes params changes them for
     * every holder of this event.
     */
    public PersistEvent(Context context, TSLocation location, JSONObject params) {
        this.context = context;
        this.location = location;
        this.params = params;
    }

    public Context getContext() { return context; }
    public TSLocation getLocation() { return location; }
    public JSONObject getParams() { return params; }
}
