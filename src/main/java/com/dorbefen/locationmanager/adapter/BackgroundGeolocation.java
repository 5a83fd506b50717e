package com.dorbefen.locationmanager.adapter;

import android.content.Context;

import com.dorbefen.locationmanager.adapter.callback.TSSyncCallback;
import com.dorbefen.locationmanager.data.database.LocationStore;

/**
 * The library's entry to its stored locations.
 */
public class BackgroundGeolocation {
    private static BackgroundGeolocation instance;

    private final Context context;

    private BackgroundGeolocation(Context context) {
        this.context = context;
    }

    /**
     * Keeps the application context, so an Activity passed here is not held. The first caller's
     * context serves every later call.
     */
    public static synchronized BackgroundGeolocation getInstance(Context context) {
        if (instance == null) {
            instance = new BackgroundGeolocation(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Static: it needs no instance and hands back LocationStore's own singleton.
     */
    public static LocationStore getLocationDAO(Context context) {
        return LocationStore.getInstance(context);
    }

    /**
     * Stand-in: uploading the stored locations to a server is no part of this library's source,
     * so a sync always fails with that reason.
     */
    public void sync(TSSyncCallback callback) {
        callback.onFailure("sync: uploading to a server is not part of this library");
    }
}
