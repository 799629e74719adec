/*
 * Tests the TWXPreferences singleton with Robolectric's application context. One test registers
 * two purchases, checks which ids count as purchased, then clears them all. The other checks that
 * analytics sending starts on and stays off once turned off.
 */
package com.allalin.articlelibrary.data.userSettings;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TWXPreferencesTest {

    @Test
    public void purchasesAreKeptUntilAllAreRemoved() {
        Context context = RuntimeEnvironment.getApplication();
        TWXPreferences.INSTANCE.registerPurchase("issue.one", context);
        TWXPreferences.INSTANCE.registerPurchase("issue.two", context);

        assertTrue(TWXPreferences.INSTANCE.isRegisteredAsPurchase("issue.one", context));
        assertFalse(TWXPreferences.INSTANCE.isRegisteredAsPurchase("issue.three", context));
        // A null id is expected to read as not purchased rather than throw.
        assertFalse(TWXPreferences.INSTANCE.isRegisteredAsPurchase(null, context));

        // After removeAllPurchases, even an id registered above reads as not purchased.
        TWXPreferences.INSTANCE.removeAllPurchases(context);
        assertFalse(TWXPreferences.INSTANCE.isRegisteredAsPurchase("issue.two", context));
    }

    @Test
    public void analyticsAreSentUntilTheUserTurnsThemOff() {
        Context context = RuntimeEnvironment.getApplication();
        // Robolectric gives each test a fresh application, so this reads the default value, which
        // is expected to be true.
        assertTrue(TWXPreferences.INSTANCE.sendAnalyticsData(context));
        TWXPreferences.INSTANCE.setSendAnalyticsData(false, context);
        assertFalse(TWXPreferences.INSTANCE.sendAnalyticsData(context));
    }
}
