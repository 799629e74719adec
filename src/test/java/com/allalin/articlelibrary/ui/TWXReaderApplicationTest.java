/*
 * Checks what TWXReaderApplication does when it starts and how it tracks going to the background.
 * Robolectric creates the application class from the manifest and runs its startup, so the first
 * test only inspects the results: the log file, the startup line, the launch count and Sentry. The
 * second test starts the activity transition timer and expects it to flag the app as in the
 * background and call back after about two seconds, with stop clearing the flag.
 */
package com.allalin.articlelibrary.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.allalin.articlelibrary.data.callbacks.TWXCallback;
import com.allalin.articlelibrary.kits.TWXDeviceKit;
import com.allalin.articlelibrary.kits.core.TWXLogger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import io.sentry.Sentry;

@RunWith(RobolectricTestRunner.class)
public class TWXReaderApplicationTest {

    @Test
    public void theStartRunsTheStartupTasks() {
        // The cast holds only because Robolectric instantiates the manifest's application class
        // for each test.
        TWXReaderApplication app = (TWXReaderApplication) RuntimeEnvironment.getApplication();
        assertTrue(new File(app.getFilesDir(), "twixl-reader.log").exists());
        assertTrue(TWXLogger.getLogText().contains("INFO  | Starting com.allalin.articlelibrary"));
        // Each test gets a fresh application, so the launch recorded at startup is the first.
        assertEquals(1, TWXDeviceKit.INSTANCE.getLaunchCount(app));
        // Sentry is expected to stay disabled in this test setup.
        assertFalse(Sentry.isEnabled());
    }

    @Test
    public void theAppCountsAsInTheBackgroundWhenNoScreenFollowsWithinTwoSeconds() throws InterruptedException {
        TWXReaderApplication app = (TWXReaderApplication) RuntimeEnvironment.getApplication();
        // Stops any timer already running so only the one started below can flip the flag.
        app.stopActivityTransitionTimer();
        CountDownLatch wentToBackground = new CountDownLatch(1);
        app.startActivityTransitionTimer(new TWXCallback() {
            @Override
            public void callback() {
                wentToBackground.countDown();
            }
        });
        // The flag is still false right after the timer starts.
        assertFalse(app.isWasInBackground());
        // Waits up to 5 seconds in real time for the callback, which leaves room for the
        // two-second timer.
        assertTrue(wentToBackground.await(5, TimeUnit.SECONDS));
        assertTrue(app.isWasInBackground());
        // Stopping the timer is expected to reset the flag to false.
        app.stopActivityTransitionTimer();
        assertFalse(app.isWasInBackground());
    }
}
