/*
 * Decides whether the library may run by checking a license key from the app's manifest meta-data
 * against a digest built from the package name. On the first call, or again after a failed check
 * in a non-debuggable build, isAllowed runs verifyDigest. That method reads the key with
 * getMetaDataString, picks a marker string based on which classes are on the classpath, hashes it
 * with the package name through computeDigest, and compares the formatted result with the key. The
 * static flags checked, verified and hasMetaData carry the outcome between calls, and debuggable
 * apps are always allowed. Failures are written to the log and also posted as a ReportTask on the
 * main thread.
 */
package com.dorbefen.locationmanager.verify;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.dorbefen.locationmanager.logger.TSLog;
import com.dorbefen.locationmanager.util.ReportTask;
import com.dorbefen.tslocationmanager.Application;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigInteger;

public class DigestVerifier {
    /**
     * Created lazily by getMainHandler and bound to the main looper, so tasks posted through it
     * run on the UI thread.
     */
    private static Handler mainHandler;

    public static Handler getMainHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    private static final String text1 = Application.decodeString("");
    private static final String text2 = Application.decodeString("");
    private static final String text3 = Application.decodeString("");
    private static final String text4 = Application.decodeString("");
    private static final String text5 = Application.decodeString("");
    private static final String text6 = Application.decodeString("");
    private static final String text7 = Application.decodeString("");
    private static final String text8 = Application.decodeString("");
    private static final String text9 = Application.decodeString("");
    private static final String text10 = Application.decodeString("");
    private static final String text11 = Application.decodeString("");
    private static final String text12 = Application.decodeString("");
    private static final String text13 = Application.decodeString("");
    private static final String text14 = Application.decodeString("");
    private static final String text15 = Application.decodeString("");
    private static final String text16 = Application.decodeString("");
    private static final String text17 = Application.decodeString("");
    private static final String text18 = Application.decodeString("");
    /**
     * checked means a verification has run and should not be repeated. verifyDigest sets it before
     * checking and clears it again on failure unless the app is debuggable, so a failed non-debug
     * check is retried by the next isAllowed call.
     */
    private static boolean checked = false;
    /**
     * Holds the result of the last verifyDigest run, which isAllowed reuses while checked stays
     * true.
     */
    private static boolean verified = false;
    /**
     * Set by getMetaDataString when the license key is found; nothing here sets it back to false.
     */
    private static boolean hasMetaData = false;

    /**
     * Runs the check only for its side effects; the boolean from isAllowed is dropped, so a
     * failure shows only as the logged and posted error.
     */
    public static void verify(Context context) {
        isAllowed(context);
    }

    /**
     * Writes a boxed error block to the Android log, adding one extra row only for debuggable
     * apps, then posts a ReportTask with the same title and body to the main thread.
     */
    private static void reportError(Context context, String title, String body) {
        StringBuffer sb = new StringBuffer();
        String packageName = context.getPackageName();

        sb.append(TSLog.header(title + Application.decodeString("") + packageName));
        sb.append(TSLog.boxRow(body));
        if (isDebuggable(context)) {
            sb.append(TSLog.boxRow(Application.decodeString("")));
        }
        sb.append(Application.decodeString(""));
        Log.e(Application.decodeString(""), sb.toString());

        getMainHandler().post(new ReportTask(context, title, body));
    }
    /**
     * Whether either of two marker classes is present
     *
     * @return boolean
     */
    private static boolean hasMarkerA() {
        return isClassPresent(Application.decodeString("")) ||
               isClassPresent(Application.decodeString(""));
    }
    private static boolean hasMarkerB() {
        return isClassPresent(Application.decodeString("")) ||
               isClassPresent(Application.decodeString(""));
    }
    private static boolean hasMarkerC() {
        return isClassPresent(Application.decodeString("")) ||
               isClassPresent(Application.decodeString(""));
    }
    private static boolean hasMarkerD() {
        return isClassPresent(Application.decodeString(""));
    }

    /**
     * Probes the classpath with Class.forName; a missing class gives false instead of an
     * exception.
     */
    private static boolean isClassPresent(String name) {
        try {
            Class.forName(name);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    public static boolean isAllowed(Context context) {
        boolean allowed = false;

        // Once a check has succeeded, or has run in a debuggable build, checked stays true and the
        // cached verified value is reused without hashing again.
        if (!checked) {
            verified = verifyDigest(context);
        }

        // Debuggable apps pass regardless of the check; otherwise all three flags must hold, e.g.
        // a release build with no key has checked reset to false and hasMetaData false, so this
        // returns false.
        allowed = isDebuggable(context) ? true : checked && verified && hasMetaData;
        return allowed;
    }

    private static void markChecked() { checked = true; }


    private static boolean verifyDigest(Context context) {
        // Markers are tested in the order A, C, B, D, and the first one present chooses the
        // encoded string used as the hash prefix; with none present the last alternative is used.
        String misc = Application.decodeString(hasMarkerA() ? ""
                : hasMarkerC() ? ""
                : hasMarkerB() ? ""
                : hasMarkerD() ? ""
                : "");

        String packageName = context.getPackageName();
        String license = getMetaDataString(context);
        boolean isDebuggable = isDebuggable(context);

        // Marked before any early return so a debuggable build is not rechecked on later calls
        // even when it fails; the failure paths below undo this only for non-debuggable builds.
        markChecked();

        if (license == null) {
            reportError(context, Application.decodeString(""), Application.decodeString(""));
            if (!isDebuggable) {
                checked = false;
            }
            return false;
        }

        try {
            // Hash the marker, the package name and a fixed suffix, then compare its hex form with the license
            byte[] hash = computeDigest(misc + Application.decodeString("") + packageName + Application.decodeString("") + Application.decodeString(""));

            if (hash != null) {
                // BigInteger with signum 1 reads the hash bytes as an unsigned number, and the
                // width inserted into the format is twice the byte count, e.g. 64 for a 32-byte
                // hash, giving two hex digits per byte.
                String signature = String.format(Application.decodeString("") + hash.length * 2 + Application.decodeString(""), new BigInteger(1, hash));
                // Case-insensitive, so a key written in upper or lower case matches.
                if (signature.equalsIgnoreCase(license)) {
                    return true;
                }
            }
        } catch (Exception e) {
            Log.e(Application.decodeString(""), TSLog.error(Application.decodeString("") + e.getMessage()));
        }

        // Reached when hashing threw, returned null or did not match; the error body includes the
        // key that was found.
        reportError(context, Application.decodeString(""), Application.decodeString("") + license);
        if (!isDebuggable) {
            checked = false;
        }
        return false;
    }

    /**
     * Loads a class and two of its methods by decoded names: a static method taking a String is
     * called to get an object, then an instance method taking a byte array is applied to the
     * input's bytes in a decoded charset. Any reflection failure is logged and gives null, which
     * verifyDigest treats as a mismatch.
     */
    private static byte[] computeDigest(String signature) {
        try {
            Class applicationClass   = Class.forName(Application.decodeString(""));
            Method getSignatureMethod = applicationClass.getMethod(Application.decodeString(""), String.class);
            Method getBytesMethod    = applicationClass.getMethod(Application.decodeString(""), byte[].class);

            Object obj = getSignatureMethod.invoke(applicationClass, Application.decodeString(""));
            byte[] salt = (byte[]) getBytesMethod.invoke(obj, signature.getBytes(Application.decodeString("")));
            return salt;
        } catch (ClassNotFoundException e) {
            Log.e(Application.decodeString(""), Application.decodeString("") + e.getMessage());
        } catch (NoSuchMethodException e) {
            Log.e(Application.decodeString(""), Application.decodeString("") + e.getMessage());
        } catch (IllegalAccessException e) {
            Log.e(Application.decodeString(""), Application.decodeString("") + e.getMessage());
        } catch (InvocationTargetException e) {
            Log.e(Application.decodeString(""), Application.decodeString("") + e.getMessage());
        } catch (Exception e) {
            Log.e(Application.decodeString(""), Application.decodeString("") + e.getMessage());
        }

        return null;
    }

    /**
     * Reads the license key from the application's manifest meta-data.
     *
     * @param context
     * @return String the key, or null if it is missing.
     */
    private static String getMetaDataString(Context context) {
        try {
            String packageName = context.getPackageName();
            // GET_META_DATA is required, otherwise ai.metaData is not filled in.
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            Bundle metaData = ai.metaData;

            // A manifest with no meta-data at all and one without this key both give null, which
            // verifyDigest reports as a missing license.
            if (metaData == null) { return null; }

            String key = metaData.getString(Application.decodeString(""));
            if (key == null) { return null; }
            hasMetaData = true;
            return key;

        } catch (PackageManager.NameNotFoundException e) {
            // A failed lookup of the app's own package is reported and treated as having no key.
            reportError(context, Application.decodeString(""), e.getMessage());
        }
        return null;
    }

    /**
     * Is application debuggable?
     *
     * @param context
     * @return boolean
     */
    private static boolean isDebuggable(Context context) {
        String packageName = context.getPackageName();
        boolean isDebug = false;

        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(packageName, 0);
            try {
                // Reads a static int constant of ApplicationInfo by a decoded name; for a static
                // field the object passed to getInt is ignored.
                Field field = ApplicationInfo.class.getDeclaredField(Application.decodeString(""));
                field.getInt(field);
                int flagValue = ai.flags;
                int fieldValue = field.getInt(field);

                // Tests the constant's bits in the app's flags, e.g. flags 0x6 with constant 0x2
                // gives true.
                isDebug = (0 != (flagValue & fieldValue));
            } catch (NoSuchFieldException e) {
                TSLog.logger.error(TSLog.error(e.getMessage()));
            } catch (IllegalAccessException e) {
                TSLog.logger.error(TSLog.error(e.getMessage()));
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        // Stays false whenever the package lookup or the reflective field read fails.
        return isDebug;
    }
}
