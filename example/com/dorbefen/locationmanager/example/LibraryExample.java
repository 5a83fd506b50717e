/*
 * Runs three library calls in order under Robolectric and prints what each returns, without
 * asserting anything. First a licence check and the Toast it queues, then two geofences inserted
 * into GeofenceStore and read back, then a hand-built ENTER event given to
 * GeofenceTransitionHandler. step() wraps each call, so an exception in one is printed with its
 * library frames and the next step still runs. Steps 1 and 3 idle the main looper after their
 * call, so whatever they posted there runs before the printout.
 */
package com.dorbefen.locationmanager.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.dorbefen.locationmanager.config.ConfigManager;
import com.dorbefen.locationmanager.data.database.GeofenceStore;
import com.dorbefen.locationmanager.geofence.TSGeofence;
import com.dorbefen.locationmanager.geofencing.GeofenceTransitionHandler;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Shows the library's calls, playing the app's part (and Play services' part for the geofencing event).
 * It asserts nothing: each step prints its answer, or the exception that stopped it.
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryExample {
    /**
     * Robolectric's application context, shared by all three steps.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Lets a step body throw checked exceptions, such as TSGeofence.Exception from build(), which
     * a Runnable could not.
     */
    interface Step {
        void run() throws Exception;
    }

    @Test
    public void run() {
        step("1. licence check", () -> {
            System.out.println("ConfigManager.checkPermission: " + ConfigManager.checkPermission(context));
            // checkPermission posts its Toast to the main looper instead of showing it at once
            // (LicenceCheckTest finds no Toast before idling), so the looper must run before
            // ShadowToast is read.
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("Toast shown: " + (ShadowToast.getLatestToast() != null)
                    + ", text: [" + ShadowToast.getTextOfLatestToast() + "]");
        });
        step("2. geofence store", () -> {
            GeofenceStore store = GeofenceStore.getInstance(context);
            // Both builds pass the checks in build(): the identifiers are non-empty, "home" has no
            // extras, and "work"'s extras parse as the JSON object {"floor":3}.
            store.insert(new TSGeofence.Builder().setIdentifier("home").setRadius(200)
                    .setLatitude(45.5017).setLongitude(-73.5673).setNotifyOnEntry(true).build());
            store.insert(new TSGeofence.Builder().setIdentifier("work").setRadius(150)
                    .setLatitude(45.5088).setLongitude(-73.5540).setNotifyOnExit(true)
                    .setExtras("{\"floor\":3}").build());
            System.out.println("count(): " + store.count());
            System.out.println("getIdentifiers(): " + store.getIdentifiers());
        });
        step("3. geofence transition", () -> {
            Location location = new Location(LocationManager.GPS_PROVIDER);
            // About 14 m from home's centre (0.0001° of latitude is about 11 m, 0.0001° of
            // longitude about 8 m at this latitude), well inside its 200 m radius.
            location.setLatitude(45.5016);
            location.setLongitude(-73.5672);
            location.setAccuracy(10);
            location.setTime(System.currentTimeMillis());
            // Geofence has one abstract method, getRequestId, so a lambda can stand for a geofence
            // whose request id is "home", the identifier inserted in step 2.
            Geofence home = () -> "home";
            GeofencingEvent event = new GeofencingEvent(Geofence.GEOFENCE_TRANSITION_ENTER,
                    Collections.singletonList(home), location);
            // The handler is not kept; only its construction, and what it posts to the main looper
            // that the idle below runs, are exercised.
            new GeofenceTransitionHandler(context, event, 1);
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("GeofenceTransitionHandler: handled the ENTER transition of 'home'");
        });
    }

    /**
     * Prints the step's name and runs it. On an Exception it prints the exception and only the
     * stack frames of classes under com.dorbefen., so the trace points at library and example code
     * rather than Robolectric or JUnit. Errors are not caught and end the whole run.
     */
    private static void step(String name, Step step) {
        System.out.println("== " + name);
        try {
            step.run();
        } catch (Exception e) {
            System.out.println("stopped: " + e);
            for (StackTraceElement frame : e.getStackTrace()) {
                if (frame.getClassName().startsWith("com.dorbefen.")) {
                    System.out.println("  at " + frame);
                }
            }
        }
    }
}
