/*
 * Checks through reflection that ConfigManager's private static resolveValue passes an Integer
 * setting through the method its setterName names: 100 comes back as 104.
 */
package com.dorbefen.locationmanager.config;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConfigManagerTest {
    @Test
    public void settingIsResolvedThroughItsPrivateSetter() throws Exception {
        Setting setting = new Setting();
        setting.type = 1;
        setting.setterName = "mapAccuracyToPriority";
        // Loading and saving settings resolve each value here; nothing outside ConfigManager reaches it.
        Method resolveValue = ConfigManager.class.getDeclaredMethod("resolveValue", Object.class, Setting.class);
        // resolveValue is private, so access must be opened before invoke.
        resolveValue.setAccessible(true);

        // The receiver is null because the method is static. The 100 is boxed to an Integer, and
        // the result is compared with a boxed 104 by equals.
        assertEquals(104, resolveValue.invoke(null, 100, setting));
    }
}
