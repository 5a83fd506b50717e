/*
 * Holds a set of settings as public static fields, fills them from a JSON object or from
 * per-setting defaults, and persists them in SharedPreferences. Each Setting in settingList
 * carries a key, a type code, a default, an optional minimum, an optional setter name and
 * readOnly/initOnly flags. loadFromJson and saveAll walk that list and pass each value through
 * parseValue and resolveValue. applyField then assigns the static field whose name equals the key,
 * and writeValue stores the value. A separate path, refreshSettings and verifySignature, compares
 * a digest built from the package name with a manifest meta-data entry and posts a
 * SettingsFailureEvent when they differ. Every method that touches preferences dereferences prefs,
 * so prefs must hold a SharedPreferences instance before any of them runs.
 */
package com.dorbefen.locationmanager.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.dorbefen.locationmanager.event.SettingsFailureEvent;
import com.dorbefen.locationmanager.logger.TSLog;
import com.dorbefen.locationmanager.verify.DigestVerifier;
import com.dorbefen.tslocationmanager.Application;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stores settings.
 * Uses reflection to parse and store values; the public static fields below are
 * looked up by the keys of the settings in {@link #settingList}.
 */
@SuppressWarnings("WeakerAccess,SameParameterValue,NonConstantFieldWithUpperCaseName")
public class ConfigManager {
    public static final boolean disabledDefault = false;
    public static final int stateOn = 1;
    public static final int stateOff = -1;
    public static final boolean enabledDefault = true;
    public static final boolean offDefault = false;
    public static final int noKey = -1;
    public static final boolean defaultOff = false;
    public static final boolean defaultOn = true;
    public static final boolean defaultInactive = false;
    public static final boolean defaultUnset = false;
    public static final int noValue = -1;
    public static final boolean defaultCleared = false;

    // Fields below are set by reflection through Setting keys; their names must stay as they are.
    public static Integer aA;
    public static String aB;
    public static String aC;
    public static Boolean aD;
    public static Integer aE;
    public static Boolean aF;
    public static Integer aG;
    public static JSONObject aH;
    public static JSONObject aI;
    public static JSONObject aJ;
    public static String aK;
    public static String aL;
    public static String aM;
    public static String aN;
    public static Integer aO;
    public static Long aP;
    public static Boolean aQ;
    public static Boolean aR;
    public static Boolean aS;
    public static Integer aT;
    public static Boolean aU;
    public static Boolean aV;
    public static Boolean aW;
    public static Boolean aX;
    public static Boolean aY;
    public static Boolean aZ;
    /**
     * These two constants are static final, so no Setting key may name them. Field.set on a static
     * final field throws IllegalAccessException, which applyField logs before leaving the field
     * unchanged.
     */
    public static final int maxAttemptsDefault = 5;
    public static final int minAttemptsDefault = 3;
    public static Boolean ac;
    public static Boolean ad;
    public static String ae;
    public static Boolean af;
    public static Float ag;
    public static Float ah;
    public static Integer ai;
    public static Float aj;
    public static Long ak;
    public static Long al;
    public static Integer am;
    public static Long an;
    public static Boolean ao;
    public static Float ap;
    public static Boolean aq;
    public static Long ar;
    public static Integer as;
    /**
     * This is the only collection-typed reflected field. readValue, parseValue and writeValue have
     * no list type code, so the object assigned here must come out of resolveValue or be set
     * directly.
     */
    public static ArrayList<Integer> at;
    public static Boolean au;
    public static Integer av;
    public static Long aw;
    public static Boolean ax;
    public static Boolean ay;
    public static Integer az;
    public static Integer ba;
    public static Boolean bb;
    public static Integer bc;
    public static String bd;
    public static String be;
    public static String bf;
    public static String bg;
    public static String bh;
    public static String bi;
    public static JSONArray bj;
    public static String bk;
    public static Boolean bl;
    public static String bm;
    public static Integer bn;
    /**
     * This is the one store behind every persisted setting. Each writer opens its own editor and
     * calls apply(), which updates the in-memory map at once and writes to disk asynchronously.
     */
    private static SharedPreferences prefs;

    public static final int zeroInt = 0;
    public static final long oneSecondMillis = 1000L;
    public static final long tenSecondMillis = 10000L;
    public static final long secondMillis = 1000L;
    public static final boolean activeDefault = true;
    public static final boolean inactiveDefault = false;
    public static final long zeroLong = 0L;
    public static final int defaultBatteryLimit = 25;
    public static final long minIntervalSeconds = 5L;
    public static final float fullAccuracy = 100.0F;
    public static final long tenSecondDelay = 10000L;
    public static final int highBatteryLimit = 75;
    public static final boolean unsetDefault = false;
    public static final int zeroValue = 0;

    public static final String primaryText = Application.decodeString("");
    public static final String secondaryText = Application.decodeString("");
    public static final String tertiaryText = Application.decodeString("");
    public static final String emptyValue = "";
    public static final String presetText = Application.decodeString("");
    public static final String fixedText = Application.decodeString("");
    public static final String emptyName = "";
    public static final String emptyLabel = "";
    public static final String storedText = Application.decodeString("");
    public static final String blankText = "";
    public static final String constantText = Application.decodeString("");
    private static final String internalText = Application.decodeString("");
    public static final String baseText = Application.decodeString("");
    public static final String blankName = "";
    public static final String blankLabel = "";
    public static final Float maxPercent = 100.0F;

    /**
     * loadFromJson, saveAll and toJson walk this registry in list order. Each Setting's key must
     * match a field declared in this class for applyField to succeed; otherwise the error is
     * logged and nothing is assigned.
     */
    public static ArrayList<Setting> settingList = new ArrayList<>();
    /**
     * loadFromJson rebuilds this list on each call. It holds every non-read-only key present in
     * the incoming JSON, including keys whose parse later threw, because the add happens before
     * parseValue.
     */
    public static ArrayList<String> changedKeys = new ArrayList<>();

    /**
     * When true, isEnabled returns false whatever aD holds.
     */
    private static boolean settingsLocked = false;
    /**
     * markRefreshPending sets this. Together with verifiedFlag and keyFromManifest, it makes
     * refreshSettings skip saveAll.
     */
    private static boolean refreshPending = false;
    private static boolean verifiedFlag = false;
    private static boolean pendingVerify = false;
    /**
     * readManifestValue sets this only when the manifest meta-data entry exists.
     */
    private static boolean keyFromManifest = false;
    /**
     * verifySignature caches the hasApplicationFlag result here. While it is true, reportFailure
     * replaces whatever title and message it is given with fixed texts.
     */
    private static boolean applicationFlagSet = false;
    /**
     * loadFromJson sets this after its loop, however many keys were actually applied.
     */
    private static boolean initialized = false;

    /**
     * Boxed constants are final too, so applyField would also fail for them.
     */
    public static final Float scaleFactor = 10.0F;
    public static final Integer intervalSeconds = 60;
    public static final Float speedFactor = 1.0F;
    public static final Integer batteryThreshold = 25;
    public static final Boolean defaultFlag = false;
    public static final Integer zeroCount = 0;
    public static final Integer timeoutMillis = 60000;
    public static final Integer lastErrorCode = 0;
    public static final String nullValue = null;
    /**
     * These three fields start with values and are not final, so a Setting can overwrite them. bp
     * and bq are handed to TSLog at the end of every loadFromJson, so 5 and 3 stay in effect until
     * a setting replaces them.
     */
    public static Boolean bo = false;
    public static Integer bp = 5;
    public static Integer bq = 3;

    private static String getSessionToken() { return aK; }

    /**
     * aL and aM must be non-null because isEmpty is called on them directly. An empty string is
     * reported as null rather than "".
     */
    private static String getPrimaryId() { return !aL.isEmpty() ? aL : null; }
    private static String getSecondaryId() { return !aM.isEmpty() ? aM : null; }

    private static boolean isSettingsLocked() { return settingsLocked; }
    /**
     * The lock overrides the flag, and aD is unboxed, so it must not be null.
     */
    private static boolean isEnabled() { return aD && !settingsLocked; }

    private static Integer getBatteryLimit() { return aE; }
    private static boolean isLocationActive() { return aF; }
    private static int getPriority() { return aG; }

    /**
     * aN is compared case-insensitively with two accepted names. Any other value is logged and
     * replaced in the field itself, so later reads of aN see the default too.
     */
    private static String getProviderName() {
        if (!aN.equalsIgnoreCase(Application.decodeString(""))
                && !aN.equalsIgnoreCase(Application.decodeString(""))) {
            TSLog.logger.warn(TSLog.warn(Application.decodeString("") + aN));
            // Default value
            aN = Application.decodeString("");
        }
        return aN;
    }

    private static Integer getDistanceFilter() { return aO; }
    private static int getRetryLimit() { return az; }
    private static boolean isAllowMock() { return ad; }

    /**
     * Delegates entirely to DigestVerifier; the result does not depend on any field here.
     */
    public static boolean checkPermission(Context context) {
        return DigestVerifier.isAllowed(context);
    }

    /**
     * On API 26 and above, bb is forced to true permanently before it is returned. Below that,
     * whatever bb holds is returned, and it must be non-null to unbox.
     */
    private static boolean supportsBackgroundLimits() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            bb = true;
        }
        return bb;
    }

    private static boolean isWifiScanEnabled() { return aR; }

    private static long getLastUpdate() { return aw; }
    private static long getLastFix() { return an; }

    private static long getStartTime() { return ak; }
    private static long getEndTime() { return al; }

    private static Integer getRefreshRate() { return am; }

    private static Integer getStatusCode() { return av; }

    private static boolean stopOnTerminate() { return aS; }
    private static boolean isNotifyEnabled() { return aU; }
    private static boolean isHeartbeatEnabled() { return aV; }
    private static boolean isRestartOnBoot() { return aW; }
    private static boolean isStationary() { return aX; }
    private static boolean isMotionActive() { return aY; }

    /**
     * Scales the base rate by the given value rounded in steps of 5.
     * Returns the base rate unchanged when auto-scale is on or the value is not positive.
     */
    private static float scaleAccuracy(float desiredAccuracy) {
        // Starts from ah. The result stays ah when the argument is zero or negative, or when
        // isAutoScale returns true.
        float accuracy = ah;
        if (!(desiredAccuracy <= 0) && !isAutoScale()) {
            float increment = 5;
            // Divides by 5 and rounds half up to a whole step count: 12 gives floor(2.4 + 0.5) =
            // 2, and 13 gives floor(2.6 + 0.5) = 3.
            accuracy = (float) Math.floor(((double) desiredAccuracy / increment) + 0.5);
            if (accuracy < 0) { accuracy = 0; }
            // Each step adds ah * ap. With ah = 10, ap = 0.5 and an argument of 12, the result is
            // 10 + 10 * 0.5 * 2 = 20.
            accuracy = ah + (ah * ap * accuracy);
        }
        return accuracy;
    }
    private static Boolean hasChanged(String key) {
        // This reflects only the most recent loadFromJson call, because that call clears the list
        // first.
        return changedKeys.contains(key);
    }

    // Setting types: 0 String, 1 Integer, 2 Float, 3 Boolean, 4 Long, 5 JSONObject, 6 JSONArray
    private static Object readValue(Setting s) {
        Object value = null;
        try {
            switch(s.type) {
                case 0:
                    // A null default is passed straight through, so a missing key yields null.
                    value = prefs.getString(s.key, (s.defaultValue != null) ? s.defaultValue.toString() : null);
                    break;
                case 1:
                    // SharedPreferences typed getters throw ClassCastException when the stored
                    // value has another type. The catch below then returns the setting's default
                    // instead.
                    value = prefs.getInt(s.key, (Integer)s.defaultValue);
                    break;
                case 4:
                    value = prefs.getLong(s.key, (Long)s.defaultValue);
                    break;
                case 2:
                    value = prefs.getFloat(s.key, (Float)s.defaultValue);
                    break;
                case 3:
                    value = prefs.getBoolean(s.key, (Boolean)s.defaultValue);
                    break;
                case 5:
                    try {
                        // JSON values are stored as text and parsed again on every read. Malformed
                        // text yields an empty object rather than failing. The default must be
                        // non-null here because toString is called on it.
                        value = new JSONObject(prefs.getString(s.key, s.defaultValue.toString()));
                    } catch (JSONException e) {
                        TSLog.logger.error(TSLog.error(Application.decodeString("") + s.key));
                        e.printStackTrace();
                        value = new JSONObject();
                    }
                    break;
                case 6:
                    try {
                        value = new JSONArray(prefs.getString(s.key, s.defaultValue.toString()));
                    } catch (JSONException e) {
                        TSLog.logger.error(TSLog.error(Application.decodeString("") + s.key));
                        e.printStackTrace();
                        value = new JSONArray();
                    }
                    break;
            }
        } catch (ClassCastException e) {
            TSLog.logger.warn(TSLog.warn(Application.decodeString("") + s.key + Application.decodeString("")));
            value = s.defaultValue;
        }
        // An unknown type code falls through the switch and returns null.
        return value;
    }

    /**
     * Find a "setterName" in #ConfigManager and invoke with the given #value
     */
    private static Object resolveValue(Object value, Setting s) {
        // A missing value is replaced by the default before any setter sees it.
        if (value == null) {
            value = s.defaultValue;
        }
        if (s.setterName == null) {
            return value;
        }
        try {
            Method setter = null;
            // Only type codes 1, 4, 2 and 0 look up a setter. For Boolean, JSONObject and
            // JSONArray settings that name a setter, setter stays null and the default is returned
            // in place of the value.
            switch (s.type) {
                case 1:
                    setter = ConfigManager.class.getDeclaredMethod(s.setterName, Integer.class);
                    break;
                case 4:
                    setter = ConfigManager.class.getDeclaredMethod(s.setterName, Long.class);
                    break;
                case 2:
                    setter = ConfigManager.class.getDeclaredMethod(s.setterName, Float.class);
                    break;
                case 0:
                    setter = ConfigManager.class.getDeclaredMethod(s.setterName, String.class);
                    break;
            }
            // Whatever the setter returns becomes the field value. A void setter makes invoke
            // return null, so a setter must return the value to be assigned.
            return (setter != null) ? setter.invoke(null, value) : s.defaultValue;
        } catch (NoSuchMethodException e) {
            TSLog.logger.error(TSLog.error(e.getMessage()));
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            TSLog.logger.error(TSLog.error(e.getMessage()));
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            TSLog.logger.error(TSLog.error(e.getMessage()));
            e.printStackTrace();
        }
        // Any reflective failure ends here. applyField then assigns this null to the field.
        return null;
    }

    private static Object parseValue(JSONObject config, Setting s) throws JSONException {
        // Throws JSONException when the key is absent; loadFromJson checks has() first.
        Object value = config.get(s.key);

        // Check for explicit JSONObject.NULL
        if (value.equals(null)) {
            return s.defaultValue;
        }
        try {
            switch(s.type) {
                // org.json getters coerce where they can, so "42" for a type 1 setting yields 42
                // and "true" for type 3 yields true. A JSONException from them propagates to
                // loadFromJson, which skips the key.
                case 3:
                    value = config.getBoolean(s.key);
                    break;
                case 1:
                    value = config.getInt(s.key);
                    break;
                case 4:
                    value = config.getLong(s.key);
                    break;
                case 2:
                    value = (float) config.getDouble(s.key);
                    break;
                default:
                    break;
            }
        } catch (NumberFormatException e) {
            TSLog.logger.warn(TSLog.warn(Application.decodeString("") + s.key + Application.decodeString("") + value + Application.decodeString("") + s.defaultValue + Application.decodeString("")));
            return s.defaultValue;
        }

        // Enforce minimum value where specified.
        if (s.minValue != null) {
            Object minValue = null;
            switch(s.type) {
                case 1:
                    if ((int) value < (int) s.minValue) { minValue = s.minValue; }
                    break;
                case 2:
                    if ((float) value < (float) s.minValue) { minValue = s.minValue; }
                    break;
                case 4:
                    if ((long) value < (long) s.minValue) { minValue = s.minValue; }
            }
            if (minValue != null) {
                TSLog.logger.warn(TSLog.warn(Application.decodeString("") + s.key + Application.decodeString("") + value + Application.decodeString("") + minValue));
                value = minValue;
            }
        }
        return value;
    }

    /**
     * Updates the field and its preference key together so both show the same timestamp.
     */
    private static void setLastSyncTime(long ts) {
        aP = ts;
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(Application.decodeString(""), aP);
        editor.apply();
    }

    public static void verifySession(Context context) {
        DigestVerifier.verify(context);
    }

    private static void setAllowMock(Boolean allowMock) {
        SharedPreferences.Editor editor = prefs.edit();
        ad = allowMock;
        editor.putBoolean(Application.decodeString(""), allowMock);
        editor.apply();
    }

    private static boolean isAutoSync() { return aZ; }

    private static Integer getDelaySeconds() { return ba; }
    private static Integer getFailureCount() { return as; }
    private static ArrayList<Integer> getAllowedTypes() { return at; }
    private static JSONArray getPendingEvents() { return bj; }
    private static long getLastHeartbeat() { return ar; }
    private static boolean isBackgroundMode() { return au; }

    private static Integer getPollCount() { return bc; }

    private static String getApiHost() { return bd; }
    private static String getApiKey() { return be; }
    private static String getSessionId() { return bf; }
    private static String getUserId() { return bg; }
    private static String getEffectiveUserId() {
        // Falls back to bg when bh is empty; bh must be non-null.
        return !bh.isEmpty() ? bh : bg;
    }
    private static String getDeviceId() { return bi; }
    private static boolean isUpgradeNeeded() { return bo; }

    private static Integer getRetryCount() { return aA; }
    /**
     * Both conditions must hold, and ay and aA must be non-null to unbox.
     */
    private static boolean hasRetries() { return ay && aA.intValue() != 0; }

    private static Integer getMaxRecords() { return aT; }

    private static boolean isCollecting() { return bl; }
    private static String getEndpointUrl() { return bk; }
    private static String getAccountName() { return bm; }
    private static Integer getAccuracyLevel() { return bn; }


    private static void setAccuracy(Float v) {
        ag = v;
        SharedPreferences.Editor editor = prefs.edit();
        editor.putFloat(Application.decodeString(""), ag);
        editor.apply();
    }

    private static void setStatusCode(Integer statusCode) {
        av = statusCode;
    }

    /**
     * The value must be the boxed class matching s.type, or the cast throws ClassCastException.
     * For type 0, putString with null removes the key. Types 5 and 6 store toString() text that
     * readValue parses back, so their value must be non-null.
     */
    private static void writeValue(Object value, Setting s, SharedPreferences.Editor editor) {
        switch(s.type) {
            case 3:
                editor.putBoolean(s.key, (Boolean)value);
                break;
            case 1:
                editor.putInt(s.key, (Integer)value);
                break;
            case 4:
                editor.putLong(s.key, (Long)value);
                break;
            case 2:
                editor.putFloat(s.key, (Float)value);
                break;
            case 0:
                editor.putString(s.key, (value != null) ? value.toString() : null);
                break;
            case 5:
            case 6:
                editor.putString(s.key, value.toString());
        }
    }

    private static void reportFailure(String title, String message) {
        if (applicationFlagSet) {
            title = Application.decodeString("");
            message = Application.decodeString("");
        }
        // The title row and message row are built with TSLog's box helpers, then sent to logcat at
        // info level and to subscribers through the default EventBus.
        StringBuffer msg = new StringBuffer();
        msg.append(TSLog.header(title));
        msg.append(TSLog.boxRow(message));
        Log.i(Application.decodeString(""), msg.toString());

        EventBus.getDefault().post(new SettingsFailureEvent(title, message));
    }

    private static void loadFromJson(JSONObject config) {
        changedKeys.clear();
        SharedPreferences.Editor editor = prefs.edit();
        Object value;
        for (int i=0;i<settingList.size();i++) {
            Setting s = settingList.get(i);
            // Absent keys keep their current field and stored values. Read-only settings can be
            // changed only through saveAll.
            if (s.readOnly || !config.has(s.key)) { continue; }
            try {
                changedKeys.add(s.key);
                value = parseValue(config, s);
                // The resolved value goes to the field; the parsed value is what gets stored.
                applyField(resolveValue(value, s), s);
                // Writes the parsed value, not the setter's output, so a setter's transformation
                // is repeated on each load rather than persisted.
                writeValue(value, s, editor);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Runs after every field is assigned, so TSLog picks up any new bp and bq values from this
        // same JSON.
        TSLog.setLogLevel(ConfigManager.getLogLevel());
        TSLog.setMaxHistory(ConfigManager.getMaxHistory());
        // One apply for the whole batch, so all keys from this JSON land in the store together.
        editor.apply();
        ConfigManager.initialized = true;
    }

    private static void setSessionActive(boolean active) {
        ac = active;
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(Application.decodeString(""), active);
        editor.apply();
    }

    public static boolean isInitialized() { return ConfigManager.initialized; }

    private static void reset() {}

    private static void setBaseRate(float value) {
        ah = value;
    }

    // Sets the static field named by the setting's key.
    private static void applyField(Object value, Setting s) {
        try {
            // getDeclaredField searches only this class. Because setAccessible is not called, only
            // the public fields can be written.
            Field f = ConfigManager.class.getDeclaredField(s.key);
            // The value's class must be assignable to the field type. Field.set throws
            // IllegalArgumentException otherwise, and that exception is not caught here.
            f.set(null, value);
        } catch (NoSuchFieldException e) {
            TSLog.logger.error(TSLog.error(Application.decodeString("") + s.key));
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            TSLog.logger.error(TSLog.error(Application.decodeString("") + s.key));
            e.printStackTrace();
        }
    }

    private static void setMode(String mode) {
        ae = mode;
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(Application.decodeString(""), ae);
        editor.apply();
    }

    private static void setServiceRunning(boolean serviceRunning) {
        af = serviceRunning;
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(Application.decodeString(""), serviceRunning);
        editor.apply();
    }

    private static Integer normalizeCode(Integer code) {
        // Each listed case returns its own value and anything else returns the input, so the
        // result always equals the argument. A null argument throws when it is unboxed for the
        // switch.
        switch(code) {
            case -2:
                return -2;
            case -1:
                return -1;
            case 0:
                return 0;
            case 1:
                return 1;
            case 2:
                return 2;
        }
        return code;
    }

    private static Integer mapAccuracyToPriority(Integer code) {
        // 100 maps to 104; 1000 and 3000 map to 105; -2, -1 and 0 map to 100; every other value,
        // such as 10, maps to 102.
        switch(code) {
            case 100:
                return 104;
            case 1000:
            case 3000:
                return 105;
            case -2:
            case -1:
            case 0:
                return 100;
        }
        return 102;
    }

    private static void saveAll() {
        SharedPreferences.Editor editor = prefs.edit();
        for (int i=0;i<settingList.size();i++) {
            Setting s = settingList.get(i);
            // initOnly settings keep any value already stored. Every other setting is overwritten
            // with its default, both in the field and in the store.
            if (prefs.contains(s.key) && s.initOnly) { continue; }
            // Defaults go through the same setter path as loaded values, so field contents match
            // what loadFromJson would produce for the same input.
            applyField(resolveValue(s.defaultValue, s), s);
            writeValue(s.defaultValue, s, editor);
        }
        editor.apply();
    }

    private static void setActiveTag(String tag) { aB = tag; }
    private static void setSettingsLocked(boolean locked) { settingsLocked = locked; }
    private static boolean checkSignature(Context context) {
        return verifySignature(context);
    }

    /**
     * Parse a String into a list of type codes; unrecognised entries are logged and skipped.
     */
    private static ArrayList<Integer> parseTypes(String input) {
        ArrayList<Integer> list = new ArrayList<>();
        // Characters matching a fixed pattern are stripped before splitting, so tokens can be
        // compared as bare names.
        String cleanedInput = input.replaceAll(Application.decodeString(""), "");
        String[] chunks = cleanedInput.split(Application.decodeString(""));
        for (String typeName : chunks) {
            int type = 0;
            boolean isValid = false;
            // Five names are matched case-insensitively to codes 0, 1, 2, 8 and 7. Duplicate names
            // each add an entry, so the list can repeat codes.
            if (typeName.equalsIgnoreCase(Application.decodeString(""))) { isValid = true; type = 0; }
            else if (typeName.equalsIgnoreCase(Application.decodeString(""))) { isValid = true; type = 1; }
            else if (typeName.equalsIgnoreCase(Application.decodeString(""))) { isValid = true; type = 2; }
            else if (typeName.equalsIgnoreCase(Application.decodeString(""))) { isValid = true; type = 8; }
            else if (typeName.equalsIgnoreCase(Application.decodeString(""))) { isValid = true; type = 7; }
            if (!isValid) {
                TSLog.logger.warn(TSLog.error(Application.decodeString("") + typeName));
                continue;
            }
            list.add(type);
        }
        return list;
    }

    private static void logSettings() {
        StringBuffer msg = new StringBuffer(4096);
        msg.append(TSLog.header(Application.decodeString("")));
        try {
            // Indents by two spaces. If toJson's output cannot be rendered, only the header and
            // trailer are logged.
            msg.append(toJson().toString(2));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        msg.append(Application.decodeString(""));
        TSLog.logger.info(msg.toString());

    }
    private static void refreshSettings(Context context) {
        // When a verification is pending, only the check runs; defaults are not written on this
        // call.
        if (pendingVerify) {
            verifySignature(context);
            return;
        }

        // Do not refreshSettings if one of the following is true:
        if (
            hasApplicationFlag(context) ||
                (refreshPending && verifiedFlag && keyFromManifest)
        ) {
            return;
        }
        // Reaching here resets every non-initOnly setting to its default.
        saveAll();
    }

    private static JSONObject toJson() {
        JSONObject json = new JSONObject();
        for (int i=0; i<settingList.size(); i++) {
            Setting s = settingList.get(i);
            // Only keys already in the store are reported, so settings that were never written are
            // omitted.
            if (!prefs.contains(s.key)) { continue; }

            Object value = readValue(s);

            if (s.type == 2) {
                // Goes through the float's string form so that 0.1f appears as 0.1 instead of the
                // widened 0.10000000149011612.
                value = Double.valueOf(value.toString());
            }
            try {
                json.put(s.key, value);
            } catch (JSONException e) {
                e.printStackTrace();
                TSLog.logger.error(TSLog.error(Application.decodeString("") + s.key + Application.decodeString("")), e);
            }
        }
        return json;
    }
    private static boolean verifySignature(Context context) {
        // Refreshed on every check, so reportFailure uses the current flag state.
        ConfigManager.applicationFlagSet = hasApplicationFlag(context);

        String appId = context.getPackageName();
        String expectedDigest = readManifestValue(context);

        // A missing manifest entry fails without computing any digest.
        if (expectedDigest == null) {
            reportFailure(Application.decodeString(""), Application.decodeString(""));
            return false;
        }

        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance(Application.decodeString(""));
        } catch (Exception e) {
            reportFailure(Application.decodeString(""), appId);
            return false;
        }

        // Set before the comparison, so a mismatch or an exception below still leaves
        // refreshPending true.
        ConfigManager.markRefreshPending();

        try {
            // The hash input is the package name followed by two fixed strings, encoded with a
            // named charset. An unsupported charset name throws and reaches the catch below.
            String password = appId + Application.decodeString("");
            String suffix = Application.decodeString("");
            String input2 = password + suffix;
            String charsetName = Application.decodeString("");
            byte[] bytes = input2.getBytes(charsetName);
            byte[] bashes = digest.digest(bytes);
            // The format embeds bashes.length * 2, for example 64 for a 32-byte digest.
            // BigInteger(1, ...) treats the bytes as a non-negative magnitude, so a leading high
            // bit never yields a negative number.
            String format = Application.decodeString("") + (bashes.length * 2) + Application.decodeString("");
            String computedDigest = String.format(format, new BigInteger(1, bashes));
            // Case-insensitive, so the manifest value may be written in either letter case.
            if (computedDigest.equalsIgnoreCase(expectedDigest)) {
                return true;
            }
        } catch (Exception e) {
            TSLog.logger.error(TSLog.error(Application.decodeString("")));
        }

        // Both a mismatch and a caught exception end in the same failure report.
        reportFailure(Application.decodeString(""), appId);
        return false;
    }

    private static Float getAccuracy() { return ag; }

    private static String readManifestValue(Context context) {
        PackageManager packageManager = context.getPackageManager();
        ApplicationInfo applicationInfo = null;
        try {
            String pkgName = context.getPackageName();
            // GET_META_DATA is needed because metaData is left null without it.
            applicationInfo = packageManager.getApplicationInfo(pkgName, PackageManager.GET_META_DATA);
        } catch (final PackageManager.NameNotFoundException e) {
            return null;
        }
        final Bundle bundle = applicationInfo.metaData;
        if (bundle == null) {
            return null;
        }
        String value = bundle.getString(Application.decodeString(""));
        if (value == null) {
            return null;
        }
        ConfigManager.keyFromManifest = true;
        return value;
    }

    private static Integer getTimeToLive() { return ai; }

    /// Checks the app's flags against an ApplicationInfo flag constant read by reflection.
    private static boolean hasApplicationFlag(Context ctx)
    {
        String pkgName = ctx.getPackageName();
        try {
            Field f;
            int flags;
            int flagMask;
            try {
                // Reads an int constant of ApplicationInfo by name. The field is static, so the
                // argument passed to getInt is ignored.
                f = ApplicationInfo.class.getDeclaredField(Application.decodeString(""));
                flags = ctx.getPackageManager().getApplicationInfo(pkgName, 0).flags;
                flagMask = f.getInt(f);
            } catch (NoSuchFieldException e) {
                TSLog.logger.error(TSLog.error(e.getMessage()));
                return false;
            } catch (IllegalAccessException e) {
                TSLog.logger.error(TSLog.error(e.getMessage()));
                return false;
            }
            // True when any bit of that constant is set in the app's flags. Every lookup failure
            // above yields false instead.
            return (flags & flagMask) != 0;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private static float getThreshold() { return aj; }

    private static int getLogLevel() { return bp; }
    private static int getMaxHistory() { return bq; }

    private static long getLastSyncTime() { return aP; }

    private static boolean isGpsEnabled() { return aQ; }
    private static boolean isForceSync() { return ax; }
    private static boolean isSessionActive() { return ac; }

    private static boolean isServiceRunning() { return af; }

    private static String getModeName() { return ae; }
    private static boolean isMode() {
        // ae must be non-null; the comparison ignores case.
        return ae.equalsIgnoreCase(Application.decodeString(""));
    }

    private static boolean isAutoScale() { return ao; }

    private static float getBaseRate() { return ah; }
    private static float getScaleRatio() { return ap; }

    private static boolean isPaused() { return aq; }

    private static String getActiveTag() { return aB; }
    private static JSONObject getJsonConfig() { return aH; }
    private static JSONObject getJsonState() { return aI; }
    private static JSONObject getJsonCache() { return aJ; }
    private static String getDeviceLabel() {
        String deviceLabel = aC;
        if (deviceLabel == null) {
            // Unlike getProviderName, the fallback is only returned, and aC stays null.
            deviceLabel = Application.decodeString("");
        }
        return deviceLabel;
    }

    /**
     * Set once a signature check gets past the digest setup.
     */
    private static void markRefreshPending() { refreshPending = true; }

}
