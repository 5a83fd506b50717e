/*
 * Keeps one process-wide SQLiteOpenHelper for the location database. It creates the schema on
 * first open and migrates the schema when the stored version differs from DATABASE_VERSION.
 * getInstance and createInstance do double-checked locking on the volatile instance field.
 * onUpgrade runs each migration step from the old version onward by falling through its cases, and
 * onDowngrade runs its statements and then rebuilds through onCreate.
 */
package com.dorbefen.locationmanager.data.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.dorbefen.locationmanager.logger.TSLog;
import com.dorbefen.tslocationmanager.Application;

/**
 * Lazily created singleton SQLite helper that builds the schema and handles version upgrades and downgrades.
 */
public class LocationDatabaseHelper extends SQLiteOpenHelper {
    /**
     * SQLiteOpenHelper compares this with the stored version on open; a stored 2, for example,
     * leads to onUpgrade(db, 2, 4).
     */
    private static final int DATABASE_VERSION = 4;

    public static final String TABLE_LOCATIONS = Application.pHoAlGjqF("");
    public static final String TABLE_GEOFENCES = Application.pHoAlGjqF("");

    private static final String CREATE_TABLE_LOCATIONS = Application.pHoAlGjqF("");
    private static final String CREATE_TABLE_GEOFENCES = Application.pHoAlGjqF("");

    private static final String CREATE_INDEX_LOCATIONS = Application.pHoAlGjqF("");
    private static final String CREATE_INDEX_GEOFENCES = Application.pHoAlGjqF("");

    private static final String ADD_COLUMN_ONE = Application.pHoAlGjqF("");
    private static final String ADD_COLUMN_TWO = Application.pHoAlGjqF("");
    private static final String ADD_COLUMN_THREE = Application.pHoAlGjqF("");

    private static final String DROP_TABLE_LOCATIONS = Application.pHoAlGjqF("");
    private static final String DROP_TABLE_GEOFENCES = Application.pHoAlGjqF("");

    /**
     * Volatile so a thread that reads it outside the lock sees a fully constructed helper.
     */
    private static volatile LocationDatabaseHelper instance = null;

    private LocationDatabaseHelper(Context context) {
        super(context, Application.pHoAlGjqF(""), null, DATABASE_VERSION);
    }
    /**
     * Lock-free fast path; the lock is only taken while the field is still null.
     */
    public static LocationDatabaseHelper getInstance(Context context) {
        if (instance == null) {
            instance = createInstance(context);
        }
        return instance;
    }

    private static synchronized LocationDatabaseHelper createInstance(Context context) {
        // Re-checked under the lock so two threads that both passed the first check still create
        // just one helper.
        if (instance == null) {
            // Keeps the application context rather than whichever context the first caller passed.
            instance = new LocationDatabaseHelper(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(Application.pHoAlGjqF(""));
        db.execSQL(Application.pHoAlGjqF(""));
        TSLog.logger.debug(Application.pHoAlGjqF(""));
        TSLog.logger.debug(Application.pHoAlGjqF(""));
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Cases fall through intentionally; the schema is then rebuilt.
        switch (newVersion) {
            // Any target version other than 2 runs both statements; a target of 2 runs only the
            // second.
            default:
                db.execSQL(Application.pHoAlGjqF(""));
            case 2:
                db.execSQL(Application.pHoAlGjqF(""));
        }
        // Rebuilds the schema after the downgrade statements have run.
        onCreate(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.i(Application.pHoAlGjqF(""), Application.pHoAlGjqF("") + oldVersion + Application.pHoAlGjqF("") + newVersion);
        // Cases fall through intentionally so every later migration step runs.
        switch (oldVersion) {
            // oldVersion 1 runs every step below; oldVersion 3 runs only the last case's two
            // statements.
            case 1:
                db.execSQL(Application.pHoAlGjqF(""));
            case 2:
                // An SQLiteException here is logged, not thrown, so the case 3 steps still run;
                // failures at the other execSQL calls propagate out of onUpgrade.
                try {
                    db.execSQL(Application.pHoAlGjqF(""));
                } catch (SQLiteException e) {
                    Log.i(Application.pHoAlGjqF(""), Application.pHoAlGjqF("") + e.getMessage());
                }
            case 3:
                db.execSQL(Application.pHoAlGjqF(""));
                // Same handling as the case 2 step: logged, and the upgrade still completes.
                try {
                    db.execSQL(Application.pHoAlGjqF(""));
                } catch (SQLiteException e) {
                    Log.i(Application.pHoAlGjqF(""), Application.pHoAlGjqF("") + e.getMessage());
                }
        }
    }
}
