/*
 * Saves each location as one row of JSON text in LocationDatabaseHelper's locations table, through
 * a lazily created singleton. The constructor opens the writable database. persist reopens it when
 * it is null or closed, then locks on the database object, so writes through this store run one at
 * a time.
 */
package com.dorbefen.locationmanager.data.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteCantOpenDatabaseException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.dorbefen.locationmanager.location.TSLocation;
import com.dorbefen.locationmanager.logger.TSLog;

/**
 * Writes locations to LocationDatabaseHelper's locations table.
 */
public class LocationStore {
    /**
     * The single column holding the location's whole JSON.
     */
    private static final String COLUMN_DATA = "data";

    private Context context;
    private SQLiteDatabase database;

    static private LocationStore instance;

    private LocationStore(Context context) {
        this.context = context;
        this.getDatabase();
    }

    /**
     * The unlocked null check skips locking once the store exists. createInstance repeats the
     * check under the class lock, so two threads racing on the first call build one store.
     */
    public static LocationStore getInstance(Context context) {
        if (instance == null) {
            instance = createInstance(context);
        }
        return instance;
    }

    private static synchronized LocationStore createInstance(Context context) {
        if (instance == null) {
            instance = new LocationStore(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * When opening throws SQLiteCantOpenDatabaseException, it is logged and the previous value,
     * null or a closed database, is returned.
     */
    private SQLiteDatabase getDatabase() {
        if ((this.database == null) || !this.database.isOpen()) {
            try {
                this.database = LocationDatabaseHelper.getInstance(this.context).getWritableDatabase();
            } catch (SQLiteCantOpenDatabaseException e) {
                TSLog.logger.error(TSLog.error("Failed to open the location database"), e);
            }
        }
        return this.database;
    }

    /**
     * Writes the location as one row, its JSON in one column.
     * @return whether a row was written
     */
    public boolean persist(TSLocation location) {
        // Stays 0 when the insert throws, so the result is false. A successful insert returns a
        // positive row id, for example 1 for the first row, giving true.
        long rowId = 0;
        SQLiteDatabase db = getDatabase();
        synchronized (db) {
            try {
                ContentValues values = new ContentValues();
                values.put(COLUMN_DATA, location.toJson().toString());
                // insertOrThrow raises SQLiteException on failure instead of returning -1, so the
                // catch below sees every failed insert.
                rowId = db.insertOrThrow(LocationDatabaseHelper.TABLE_LOCATIONS, null, values);
                TSLog.logger.info(TSLog.ok("Persisted location " + rowId));
            } catch (SQLiteException e) {
                TSLog.logger.error(TSLog.error(e.getMessage()), e);
            }
        }
        return (rowId > 0);
    }
}
