/*
 * Stores geofences in a SQLite table behind a lazily created singleton, converting TSGeofence
 * objects to rows with toContentValues and back with fromCursor. Each write also stores the sine
 * and cosine of latitude and longitude, so getNearby only has to splice the centre's sines and
 * cosines and a distance cosine into raw SQL text. Every public method gets the handle from
 * getDatabase, which reopens a closed database, and locks on that handle. Write calls reset a
 * shared errors list that getErrors hands out, so it only holds messages from the latest such
 * call.
 */
package com.dorbefen.locationmanager.data.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteCantOpenDatabaseException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.dorbefen.locationmanager.geofence.TSGeofence;
import com.dorbefen.locationmanager.logger.TSLog;
import com.dorbefen.tslocationmanager.Application;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class GeofenceStore {
    /**
     * Earth's mean radius in kilometres; getNearby divides its metre radius by 1000 before
     * dividing by this.
     */
    private static long earthRadius = 6371;

    private Context context;
    private SQLiteDatabase database;
    /**
     * Shared by all calls, and handed out by getErrors as the live list, not a copy.
     */
    private List<String> errors = new ArrayList<>();

    /**
     * Volatile so the instance written inside synchronized createInstance is seen by the
     * unsynchronized first check in getInstance.
     */
    static private volatile GeofenceStore instance;

    private GeofenceStore(Context context) {
        this.context = context;
        // Opens the database eagerly; later calls reopen it through getDatabase if it has been
        // closed.
        this.getDatabase();
    }

    /**
     * The unsynchronized null check skips locking once the instance exists; createInstance checks
     * again under the class lock so two racing callers still get the same object.
     */
    public static GeofenceStore getInstance(Context context) {
        if (instance == null) {
            instance = createInstance(context);
        }
        return instance;
    }

    // Convert from Cursor -> Geofence
    private TSGeofence fromCursor(Cursor cursor) throws TSGeofence.Exception {
        // The flags are written as booleans, which SQLite stores as 1 or 0; only a stored 1 reads
        // back as true. Each value is found by column name, so the query must return these
        // columns.
        boolean notifyOnEntry = (cursor.getInt(cursor.getColumnIndex(Application.pHoAlGjqF(""))) == 1);
        boolean notifyOnExit = (cursor.getInt(cursor.getColumnIndex(Application.pHoAlGjqF(""))) == 1);
        boolean notifyOnDwell = (cursor.getInt(cursor.getColumnIndex(Application.pHoAlGjqF(""))) == 1);

        return new TSGeofence.Builder()
                .setIdentifier(cursor.getString(cursor.getColumnIndex(Application.pHoAlGjqF(""))))
                .setRadius(cursor.getFloat(cursor.getColumnIndex(Application.pHoAlGjqF(""))))
                .setLatitude(cursor.getDouble(cursor.getColumnIndex(Application.pHoAlGjqF(""))))
                .setLongitude(cursor.getDouble(cursor.getColumnIndex(Application.pHoAlGjqF(""))))
                .setNotifyOnEntry(notifyOnEntry)
                .setNotifyOnExit(notifyOnExit)
                .setNotifyOnDwell(notifyOnDwell)
                .setLoiteringDelay(cursor.getInt(cursor.getColumnIndex(Application.pHoAlGjqF(""))))
                .setExtras(cursor.getString(cursor.getColumnIndex(Application.pHoAlGjqF(""))))
                .build();
    }

    // Convert from Geofence -> ContentValues (a row in SQLite)
    private ContentValues toContentValues(TSGeofence geofence) {
        // Extras go in as JSON text, or SQL NULL when absent. Latitude and longitude are stored
        // together with their sines and cosines so distance queries need no trigonometry per row.
        ContentValues values = new ContentValues();
        JSONObject extras = geofence.getExtras();
        values.put(Application.pHoAlGjqF(""), geofence.getIdentifier());
        values.put(Application.pHoAlGjqF(""), geofence.getRadius());
        values.put(Application.pHoAlGjqF(""), geofence.getLatitude());
        values.put(Application.pHoAlGjqF(""), Math.sin(toRadians(geofence.getLatitude())));
        values.put(Application.pHoAlGjqF(""), Math.cos(toRadians(geofence.getLatitude())));
        values.put(Application.pHoAlGjqF(""), geofence.getLongitude());
        values.put(Application.pHoAlGjqF(""), Math.sin(toRadians(geofence.getLongitude())));
        values.put(Application.pHoAlGjqF(""), Math.cos(toRadians(geofence.getLongitude())));
        values.put(Application.pHoAlGjqF(""), geofence.getNotifyOnEntry());
        values.put(Application.pHoAlGjqF(""), geofence.getNotifyOnExit());
        values.put(Application.pHoAlGjqF(""), geofence.getNotifyOnDwell());
        values.put(Application.pHoAlGjqF(""), geofence.getLoiteringDelay());
        values.put(Application.pHoAlGjqF(""), (extras != null) ? extras.toString() : null);

        return values;
    }

    private static double toRadians(double degrees) {
        // Example: 90 degrees gives 90 * 3.14159... / 180 = 1.5708, whose sine is 1 and cosine
        // about 6e-17 rather than exactly 0.
        return (degrees * Math.PI) / 180.0d;
    }

    private static synchronized GeofenceStore createInstance(Context context) {
        if (instance == null) {
            // The application context is kept so the singleton does not hold a shorter-lived
            // context such as an activity.
            instance = new GeofenceStore(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Does a row exist with the given identifier?
     * @param identifier String
     * @return exists boolean
     */
    private boolean exists(String identifier) {
        // Fetches a single column for rows matching the identifier, with a row limit as the last
        // argument; only the row count is used.
        Cursor cursor = getDatabase().query(
                Application.pHoAlGjqF(""),
                new String[] { Application.pHoAlGjqF("") },
                Application.pHoAlGjqF(""),
                new String[] { identifier },
                null,
                null,
                null,
                Application.pHoAlGjqF("")
        );
        boolean exists = (cursor.getCount() > 0);
        cursor.close();
        return exists;
    }

    private void clearErrors() {
        this.errors.clear();
    }

    private SQLiteDatabase getDatabase() {
        // A handle closed elsewhere is replaced with a fresh writable one from the helper
        // singleton.
        if ((this.database == null) || !this.database.isOpen()) {
            try {
                this.database = LocationDatabaseHelper.getInstance(this.context).getWritableDatabase();
                TSLog.logger.debug(TSLog.ok(Application.pHoAlGjqF("")));
            } catch (SQLiteCantOpenDatabaseException e) {
                TSLog.logger.error(TSLog.error(Application.pHoAlGjqF("")), e);
            }
        }
        return this.database;
    }

    /**
     * Inserts all geofences within a transaction.
     * @param geofences List<TSGeofence>
     * @return count number of rows inserted.
     */
    public int insertAll(List<TSGeofence> geofences) {
        this.clearErrors();

        int count = 0;
        SQLiteDatabase db = getDatabase();
        // The transaction wraps the whole batch, so rows are committed together at the end.
        synchronized (db) {

            db.beginTransaction();

            for (TSGeofence geofence : geofences) {
                try {
                    ContentValues values = this.toContentValues(geofence);
                    String identifier = geofence.getIdentifier();
                    // An existing row with the same identifier is deleted first, so inserting
                    // replaces it instead of leaving two rows.
                    if (this.exists(identifier)) {
                        // remove clears the errors list, so failures from earlier geofences in
                        // this batch are copied and put back at the front. Example: with errors
                        // [e1, e2], a successful remove empties the list and addAll restores [e1,
                        // e2].
                        List<String> earlierErrors = new ArrayList<>(this.errors);
                        this.remove(identifier);
                        this.errors.addAll(0, earlierErrors);
                    }
                    long rowId = db.insertOrThrow(Application.pHoAlGjqF(""), null, values);

                    // Only rows that got a positive row id are counted; a geofence that throws is
                    // recorded in errors and skipped.
                    if (rowId > 0) {
                        TSLog.logger.info(TSLog.ok(identifier));
                        count++;
                    }
                } catch (SQLiteException e) {
                    this.errors.add(e.getMessage());
                    TSLog.logger.error(TSLog.error(e.getMessage()), e);
                }
            }

            // Marked successful even when some rows failed, so the rows that were inserted are
            // committed while the failures stay in errors.
            db.setTransactionSuccessful();
            db.endTransaction();
        }
        return count;
    }

    /**
     * Returns the list reset by the latest write call, not a copy.
     */
    public List<String> getErrors() {
        return this.errors;
    }

    public List<TSGeofence> getNearby(double radius, double latitude, double longitude, int limit) {
        List<TSGeofence> geofences = new ArrayList<>();
        SQLiteDatabase db = this.getDatabase();

        double sinLat = Math.sin(toRadians(latitude));
        double cosLat = Math.cos(toRadians(latitude));
        double cosLng = Math.cos(toRadians(longitude));
        double sinLng = Math.sin(toRadians(longitude));
        // Cosine of the angle a radius in metres subtends at the Earth's centre. Example: 500 m
        // gives 0.5 / 6371 = 7.848e-5 radians, whose cosine is about 0.9999999969.
        double cosDistance = Math.cos((radius / 1000) / earthRadius);
        
        // The centre's sines, cosines, the distance cosine and the limit are appended as decimal
        // text in this order.
        String sql = Application.pHoAlGjqF("")+sinLat+Application.pHoAlGjqF("");
        sql += cosLat+Application.pHoAlGjqF("");
        sql += cosLng+Application.pHoAlGjqF("");
        sql += sinLng+Application.pHoAlGjqF("")+Application.pHoAlGjqF("")+Application.pHoAlGjqF("");
        sql += cosDistance+Application.pHoAlGjqF("");
        sql += limit;

        // Only the query is done under the lock; the SQL text is built beforehand.
        synchronized (db) {
            Cursor c = null;
            try {
                c = db.rawQuery(sql, null);
                while (c.moveToNext()) {
                    try {
                        // A row that fails to convert is logged and skipped, so the list may hold
                        // fewer entries than the query returned.
                        geofences.add(fromCursor(c));
                    } catch (TSGeofence.Exception e) {
                        TSLog.logger.error(TSLog.error(e.getMessage()));
                        e.printStackTrace();
                    }
                }
            } finally {
                if(c!=null) {
                    c.close();
                }
            }
        }
        return geofences;
    }

    public boolean insert(TSGeofence geofence) {
        // remove also clears errors, but the list was already empty here, so nothing is lost.
        this.clearErrors();
        long rowId = 0;
        SQLiteDatabase db = getDatabase();
        synchronized (db) {
            try {
                ContentValues values = this.toContentValues(geofence);
                // The identifier is read back from the row values instead of the geofence.
                String identifier = values.get(Application.pHoAlGjqF("")).toString();
                if (this.exists(identifier)) {
                    this.remove(identifier);
                }
                rowId = db.insertOrThrow(Application.pHoAlGjqF(""), null, values);

                TSLog.logger.info(TSLog.ok(Application.pHoAlGjqF("")+identifier));
            } catch (SQLiteException e) {
                this.errors.add(e.getMessage());
                TSLog.logger.error(TSLog.error(e.getMessage()), e);
            }
        }
        // True only if insertOrThrow returned a positive row id; after a SQLiteException rowId is
        // still 0, so the result is false.
        return (rowId > 0);
    }

    public boolean remove(String identifier) {
        // Because this clears errors, callers that run it in the middle of their own work
        // (insertAll) must keep their own earlier messages.
        this.clearErrors();
        int rowsDeleted;
        SQLiteDatabase db = getDatabase();
        synchronized (db) {
            rowsDeleted = db.delete(
                    Application.pHoAlGjqF(""),
                    Application.pHoAlGjqF(""),
                    new String[]{identifier}
            );
            // Exactly one deleted row counts as success. Zero rows adds a not-found style message
            // and a warning; two or more rows are logged as an error, and the result is false even
            // though the rows were deleted.
            if (rowsDeleted == 1) {
                TSLog.logger.info(TSLog.ok(identifier));
            } else if (rowsDeleted == 0) {
                this.errors.add(Application.pHoAlGjqF("")+identifier+Application.pHoAlGjqF(""));
                TSLog.logger.warn(TSLog.warn(Application.pHoAlGjqF("")+identifier));
            } else {
                this.errors.add(Application.pHoAlGjqF("")+identifier+Application.pHoAlGjqF(""));
                TSLog.logger.error(TSLog.error(Application.pHoAlGjqF("")+identifier));
            }
        }
        return (rowsDeleted == 1);
    }

    public int count() {
        String sql = Application.pHoAlGjqF("");
        SQLiteDatabase db = getDatabase();
        synchronized(db) {
            Cursor c = null;
            try {
                c = db.rawQuery(sql, null);
                // The count is read from the first column of the first row.
                c.moveToFirst();
                return c.getInt(0);
            } finally {
                if(c!=null) {
                    c.close();
                }
            }
        }
    }
    public TSGeofence find(String identifier) {
        SQLiteDatabase db = getDatabase();
        synchronized (db) {
            Cursor c = null;
            try {
                // All columns for rows matching the identifier, with a row limit as the last
                // argument; only the first row is converted.
                c = db.query(Application.pHoAlGjqF(""), null, Application.pHoAlGjqF(""), new String[]{identifier}, null, null, null, Application.pHoAlGjqF(""));
                if (c.moveToFirst()) {
                    try {
                        return this.fromCursor(c);
                    } catch (TSGeofence.Exception e) {
                        TSLog.logger.error(TSLog.error(e.getMessage()));
                        e.printStackTrace();
                    }
                }
            } finally {
                if(c!=null) {
                    c.close();
                }
            }
        }
        // Reached both when no row matched and when the row could not be converted, so callers
        // cannot tell these apart.
        return null;
    }

    public List<TSGeofence> findByIdentifiers(List<String> identifiers) {
        SQLiteDatabase db = getDatabase();
        List<TSGeofence> geofences = new ArrayList<>();
        synchronized (db) {
            Cursor c = null;
            try {
                // The whole list is bound, in order, as selection arguments.
                c = db.query(Application.pHoAlGjqF(""), null, Application.pHoAlGjqF(""), identifiers.toArray(new String[0]), null, null, null, Application.pHoAlGjqF(""));
                while (c.moveToNext()) {
                    try {
                        geofences.add(this.fromCursor(c));
                    } catch (TSGeofence.Exception e) {
                        TSLog.logger.error(TSLog.error(e.getMessage()));
                        e.printStackTrace();
                        // Unlike getAll and getNearby, one bad row abandons the lookup and returns
                        // null instead of a partial list.
                        return null;
                    }
                }
            } finally {
                if(c!=null) {
                    c.close();
                }
            }
        }
        return geofences;
    }

    public boolean removeAll() {
        this.clearErrors();
        int rowsDeleted;
        SQLiteDatabase db = getDatabase();
        synchronized (db) {
            // A null where clause deletes every row in the table.
            rowsDeleted = db.delete(Application.pHoAlGjqF(""), null, null);

            if (rowsDeleted >= 0) {
                TSLog.logger.info(Application.pHoAlGjqF(""));
            } else {
                this.errors.add(Application.pHoAlGjqF(""));
                TSLog.logger.error(TSLog.error(Application.pHoAlGjqF("")));
            }
        }
        return (rowsDeleted >= 0);
    }

    public List<TSGeofence> getAll() {
        this.clearErrors();
        List<TSGeofence> geofences = new ArrayList<>();
        SQLiteDatabase db = getDatabase();
        synchronized (db) {
            Cursor c = null;
            try {
                // Reads every row with no filter, order or limit; rows that fail to convert are
                // logged and skipped.
                c = db.query(false, Application.pHoAlGjqF(""), null, null, null, null, null, null, null);
                while (c.moveToNext()) {
                    try {
                        geofences.add(this.fromCursor(c));
                    } catch (TSGeofence.Exception e) {
                        TSLog.logger.error(TSLog.error(e.getMessage()));
                        e.printStackTrace();
                    }
                }
            } finally {
                if(c!=null) {
                    c.close();
                }
            }
        }
        return geofences;
    }

    public List<String> getIdentifiers() {
        this.clearErrors();
        List<String> records = new ArrayList<>();
        String sql = Application.pHoAlGjqF("");
        SQLiteDatabase db = getDatabase();
        synchronized (db) {
            Cursor c = null;
            try {
                c = db.rawQuery(sql, null);
                while (c.moveToNext()) {
                    // Only the identifier column is read from each row, so geofences are never
                    // built here.
                    records.add(c.getString(c.getColumnIndex(Application.pHoAlGjqF(""))));
                }
            } finally {
                if(c!=null) {
                    c.close();
                }
            }
        }
        return records;
    }
}
