/*
 * Checks that TWXReaderSettings takes its environment and reviewer flag from the settings file,
 * and that an allalin.environment system property overrides that environment.
 */
package com.allalin.articlelibrary.data.userSettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TWXReaderSettingsTest {

    /**
     * System properties outlive a test in the same JVM, so the override set below is cleared after
     * every test.
     */
    @After
    public void clearOverride() {
        System.clearProperty("allalin.environment");
    }

    @Test
    public void environmentComesFromTheSettingsFileUnlessARunPointsItElsewhere() {
        assertEquals("http://localhost:8080/", TWXReaderSettings.INSTANCE.environment());
        assertFalse(TWXReaderSettings.INSTANCE.isReviewerMode());

        // Once the property is set, environment() is expected to return it instead of the file's
        // value.
        System.setProperty("allalin.environment", "http://127.0.0.1:4567/");
        assertEquals("http://127.0.0.1:4567/", TWXReaderSettings.INSTANCE.environment());
    }
}
