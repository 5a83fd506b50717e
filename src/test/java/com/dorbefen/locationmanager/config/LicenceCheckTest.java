/*
 * Checks that ConfigManager.checkPermission refuses both with no key and with a key in the app's
 * manifest meta-data. In each case the Toast report appears only after the main looper is idled,
 * and in the second case its text contains the key.
 */
package com.dorbefen.locationmanager.config;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;

import com.dorbefen.tslocationmanager.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LicenceCheckTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void withoutKeyRefusesAndReportsToUser() {
        assertFalse(ConfigManager.checkPermission(context));
        // The report is posted to the main looper, not shown at once, so no Toast exists before
        // idling.
        assertNull(ShadowToast.getLatestToast());

        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(ShadowToast.getLatestToast());
    }

    @Test
    public void keyInManifestIsReadAndStillRefused() {
        Bundle metaData = new Bundle();
        // The meta-data name that the licence check reads.
        metaData.putString(Application.decodeString(""), "0123456789abcdef");
        // Robolectric's package info for the app can be changed, so setting its metaData makes the
        // key visible to later reads of the application info.
        shadowOf(context.getPackageManager())
                .getInternalMutablePackageInfo(context.getPackageName()).applicationInfo.metaData = metaData;

        assertFalse(ConfigManager.checkPermission(context));

        shadowOf(Looper.getMainLooper()).idle();
        // The report quotes the key it read, which shows the meta-data was actually read and not
        // taken as absent.
        assertTrue(ShadowToast.getTextOfLatestToast().contains("0123456789abcdef"));
    }
}
