/*
 * Turns one Google Play geofencing event into location records and app events, doing all the work
 * inside the constructor. The transition type picks a debug sound and a log header, and the
 * triggering location gets odometer, motion and battery extras. That location is posted once as a
 * TSLocation. Then each triggering geofence found in GeofenceStore is wrapped in a GeofenceEvent,
 * persisted and posted. The background task whose id is held in the fields is released through
 * stopTaskAfterDelay, one second later on the main thread, by whichever path finishes.
 */
package com.dorbefen.locationmanager.geofencing;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;
import com.dorbefen.locationmanager.adapter.BackgroundGeolocation;
import com.dorbefen.locationmanager.adapter.TSConfig;
import com.dorbefen.locationmanager.adapter.callback.TSSyncCallback;
import com.dorbefen.locationmanager.persistence.PersistenceGuard;
import com.dorbefen.locationmanager.data.LocationModel;
import com.dorbefen.locationmanager.data.database.GeofenceStore;
import com.dorbefen.locationmanager.event.GeofenceEvent;
import com.dorbefen.locationmanager.event.PersistEvent;
import com.dorbefen.locationmanager.geofence.TSGeofence;
import com.dorbefen.locationmanager.location.TSLocation;
import com.dorbefen.locationmanager.location.TSLocationManager;
import com.dorbefen.locationmanager.logger.TSLog;
import com.dorbefen.locationmanager.logger.TSMediaPlayer;
import com.dorbefen.locationmanager.service.ActivityRecognitionService;
import com.dorbefen.locationmanager.util.BackgroundTaskManager;
import com.dorbefen.tslocationmanager.Application;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Handles a geofencing event: logs it, posts the triggering location and a GeofenceEvent
 * for each triggering geofence, then stops the background task.
 */

public class GeofenceTransitionHandler {
    /**
     * Prefix for the debug message logged when the background task is stopped.
     */
    public static String logTag = Application.pHoAlGjqF("");

    /**
     * Read by the delayed runnable, so it must stay valid until the task is stopped.
     */
    private Context context;
    private int backgroundTaskId;

    /**
     * Callers only construct the object; processing runs synchronously on the calling thread.
     */
    public GeofenceTransitionHandler(Context context, GeofencingEvent event, int taskId) {
        backgroundTaskId = taskId;
        this.context = context;

        // Runs last because processGeofenceEvent and the delayed stop read both fields assigned
        // above.
        processGeofenceEvent(event);
    }

    /**
     * The Handler is bound to the main Looper, so the stop runs on the main thread whatever thread
     * calls this; delay is in milliseconds.
     */
    private void stopTaskAfterDelay(long delay) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                TSLog.logger.debug(logTag + Application.pHoAlGjqF(""));
                BackgroundTaskManager.getInstance().stopBackgroundTask(context, backgroundTaskId);
            }
        }, delay);
    }

    /**
     * Reuses the location's existing Bundle when present so earlier extras are kept, then stores
     * the result back on the location.
     */
    private void addLocationExtras(Location location) {
        Bundle locationExtras = location.getExtras();
        TSConfig config = TSConfig.getInstance(context);
        if (locationExtras == null) {
            locationExtras = new Bundle();
        }
        locationExtras.putString(Application.pHoAlGjqF(""), Application.pHoAlGjqF(""));
        locationExtras.putFloat(Application.pHoAlGjqF(""), config.getOdometer());

        // Registering a null receiver only returns the current sticky broadcast; it can be null,
        // and then the battery extras are skipped.
        Intent batteryIntent = context.registerReceiver(null, new IntentFilter(Application.pHoAlGjqF("")));

        if (batteryIntent != null) {
            // The cast makes this a float division, so 45 over 100 gives 0.45 instead of integer
            // 0; if both extras are missing the -1 defaults give 1.0.
            float batteryLevel = ((float) batteryIntent.getIntExtra(Application.pHoAlGjqF(""), -1) /
                    batteryIntent.getIntExtra(Application.pHoAlGjqF(""), -1));
            locationExtras.putFloat(Application.pHoAlGjqF(""), batteryLevel);

            int batteryStatus = batteryIntent.getIntExtra(Application.pHoAlGjqF(""), -1);
            // A missing status reads as -1, which counts as not charging.
            boolean isCharging = batteryStatus == BatteryManager.BATTERY_STATUS_CHARGING || batteryStatus == BatteryManager.BATTERY_STATUS_FULL;
            locationExtras.putBoolean(Application.pHoAlGjqF(""), isCharging);
        }

        location.setExtras(locationExtras);
    }

    private void processGeofenceEvent(GeofencingEvent event) {
        // An unmatched transition code leaves this empty and tickerAction at its initial value.
        String geofenceTransition = "";
        String tickerAction = Application.pHoAlGjqF("");

        switch (event.getGeofenceTransition()) {
            case Geofence.GEOFENCE_TRANSITION_EXIT:
                geofenceTransition = Application.pHoAlGjqF("");
                tickerAction = Application.pHoAlGjqF("");
                break;
            case Geofence.GEOFENCE_TRANSITION_DWELL:
                geofenceTransition = Application.pHoAlGjqF("");
                tickerAction = Application.pHoAlGjqF("");
                break;
            case Geofence.GEOFENCE_TRANSITION_ENTER:
                geofenceTransition = Application.pHoAlGjqF("");
                tickerAction = Application.pHoAlGjqF("");
                break;
        }

        TSMediaPlayer.getInstance().debug(context, geofenceTransition);

        StringBuilder sb = new StringBuilder();
        // One header, then one boxed row per triggering request id, logged as a single info
        // message.
        sb.append(TSLog.header(Application.pHoAlGjqF("") + tickerAction));
        for (Geofence geofence : event.getTriggeringGeofences()) {
            sb.append(TSLog.boxRow(geofence.getRequestId()));
        }
        sb.append(Application.pHoAlGjqF(""));
        TSLog.logger.info(sb.toString());


        Location location = event.getTriggeringLocation();
        // Must run before the extras are read below, which relies on this having set a non-null
        // Bundle.
        addLocationExtras(location);

        TSConfig config                       = TSConfig.getInstance(context);
        GeofenceStore store                   = GeofenceStore.getInstance(context);
        TSLocationManager locationManager     = TSLocationManager.getInstance(context);
        Bundle extras                         = location.getExtras();
        /**
         * Add current motion state & odometer
         */
        extras.putBoolean(Application.pHoAlGjqF(""), config.getIsMoving());
        extras.putFloat(Application.pHoAlGjqF(""), config.getOdometer());

        // Posted before the geofence loop, so subscribers get the location even when no geofence
        // event follows.
        EventBus.getDefault().post(new TSLocation(
                context,
                location,
                ActivityRecognitionService.getLatestActivity(),
                locationManager.getCurrentLocationProvider()
        ));

        // persistLocation always schedules the task stop itself, so this flag shows whether the
        // stop is still owed here.
        boolean persisted = false;
        for (Geofence geofence: event.getTriggeringGeofences()) {
            /**
             * If maxRecordsToPersist is zero, no geofence event is posted or persisted.
             */
            if (config.getMaxRecordsToPersist() == 0) {
                continue;
            }

            // Request ids are matched against stored geofences; an unknown id is logged and
            // skipped, with no event posted.
            TSGeofence tsGeofence = store.find(geofence.getRequestId());
            if (tsGeofence == null) {
                TSLog.logger.error(Application.pHoAlGjqF("") + geofence.getRequestId());
                continue;
            }
            // A separate TSLocation is built for each geofence, without the provider argument used
            // above.
            TSLocation tsLocation = new TSLocation(context, location, ActivityRecognitionService.getLatestActivity());
            GeofenceEvent geofenceEvent = new GeofenceEvent(event, tsGeofence, tsLocation);
            persistLocation(geofenceEvent.getLocation());
            persisted = true;
            EventBus.getDefault().post(geofenceEvent);
        }
        if (!persisted) {
            // Covers the cases where every geofence was skipped; with several persisted geofences,
            // a stop is scheduled once per persistLocation call.
            stopTaskAfterDelay(1000L);
        }
    }

    /**
     * Hands the location to a PersistEvent subscriber if one exists, otherwise writes it to the
     * location store (syncing if autoSync is enabled); the background task is stopped afterwards.
     */
    private void persistLocation(TSLocation location) {
        TSConfig config = TSConfig.getInstance(context);
        // Locations rejected by the config are dropped, but the task is still released.
        if (!config.shouldPersist(location)) {
            stopTaskAfterDelay(1000L);
            return;
        }
        if (EventBus.getDefault().hasSubscriberForEvent(PersistEvent.class)) {
            // When the guard refuses, only a warning is logged; execution falls through to the
            // final stop.
            if (PersistenceGuard.getInstance().isAllowed(context)) {
                EventBus.getDefault().post(new PersistEvent(context, location, config.getParams()));
            } else {
                TSLog.logger.warn(TSLog.warn(Application.pHoAlGjqF("")));
            }
        } else {
            // Local storage is off when either setting disables it.
            if (config.getMaxDaysToPersist() == 0 || !config.getPersist()) {
                stopTaskAfterDelay(1000L);
                return;
            }
            // A successful write returns here, so the stop is scheduled by the sync callbacks or
            // the else branch and not again at the end.
            if (BackgroundGeolocation.getLocationDAO(context).persist(location)) {
                if (config.getAutoSync()) {
                    BackgroundGeolocation.getInstance(context).sync(new TSSyncCallback() {
                        @Override
                        public void onFailure(String error) {
                            stopTaskAfterDelay(1000L);
                        }

                        @Override
                        public void onSuccess(List<LocationModel> records) {
                            stopTaskAfterDelay(1000L);
                        }
                    });
                } else {
                    stopTaskAfterDelay(1000L);
                }
                return;
            }
            // A failed write is logged and then falls through to the final stop.
            TSLog.logger.error(TSLog.error(Application.pHoAlGjqF("") + location));
        }
        stopTaskAfterDelay(1000L);
    }
}
