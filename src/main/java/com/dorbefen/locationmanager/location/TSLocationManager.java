package com.dorbefen.locationmanager.location;

import android.content.Context;
import android.location.Criteria;
import android.location.LocationManager;

/**
 * The library's view of Android's LocationManager.
 */
public class TSLocationManager {
    private static TSLocationManager instance;

    private final LocationManager locationManager;

    private TSLocationManager(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public static synchronized TSLocationManager getInstance(Context context) {
        if (instance == null) {
            instance = new TSLocationManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * @return the name of the enabled provider that Android's LocationManager would use now, or null
     */
    public String getCurrentLocationProvider() {
        // An empty Criteria sets no requirement, so any enabled provider may be named. The true
        // argument leaves out disabled providers.
        return locationManager.getBestProvider(new Criteria(), true);
    }
}
