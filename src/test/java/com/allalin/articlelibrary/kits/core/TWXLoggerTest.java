/*
 * Checks TWXLogger's file log. After performStartupTasks, info, warn and error lines are written
 * and read back through getLogText, with a padded level column. Debug lines are left out, and
 * billing response codes are logged with a name and a level chosen from the code.
 */
package com.allalin.articlelibrary.kits.core;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.allalin.articlelibrary.kits.TWXCrashKit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class TWXLoggerTest {

    @Test
    public void infoWarnAndErrorLinesGoToTheLogFileAndReadBack() {
        Context context = RuntimeEnvironment.getApplication();
        // Runs the startup tasks before any line is written, so the log file checked at the end
        // exists.
        TWXLogger.performStartupTasks(context);
        TWXLogger.info("opened %s", "project");
        TWXLogger.warn("slow answer");
        // This line is asserted to be absent from the log.
        TWXLogger.debug("not in release builds");
        // While a report id is set, an error line is expected to begin with a line naming it. The
        // id is reset to null right after, so later lines are unaffected.
        TWXCrashKit.setMsAppCenterErrorReportId("R-7");
        TWXLogger.error("download failed");
        TWXCrashKit.setMsAppCenterErrorReportId(null);

        String log = TWXLogger.getLogText();
        // Level names are padded to five characters, so INFO and WARN carry a trailing space
        // before the bar and ERROR does not.
        assertTrue(log.contains("| INFO  | opened project"));
        assertTrue(log.contains("| WARN  | slow answer"));
        assertTrue(log.contains("| ERROR | MS App Center Report ID: R-7\ndownload failed"));
        assertFalse(log.contains("not in release builds"));
        assertTrue(new File(context.getFilesDir(), "twixl-reader.log").exists());
    }

    @Test
    public void billingCodesAreNamed() {
        TWXLogger.performStartupTasks(RuntimeEnvironment.getApplication());
        // paywallLog names the code and picks the level from it. Code 7 is asserted as INFO with
        // ITEM ALREADY OWNED, and code 1 as ERROR with USER CANCELED.
        TWXLogger.paywallLog("Purchase", 7);
        TWXLogger.paywallLog("Purchase", 1);
        String log = TWXLogger.getLogText();
        assertTrue(log.contains("INFO  | Purchase (code: 7) ITEM ALREADY OWNED"));
        assertTrue(log.contains("ERROR | Purchase (code: 1) USER CANCELED"));
    }
}
