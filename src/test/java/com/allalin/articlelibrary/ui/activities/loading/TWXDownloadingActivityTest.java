/*
 * These tests open the reload screen through TWXNavigator.reloadProject with the allowClose and
 * reloadData flags. They build TWXDownloadingActivity from the intent the opener started, and read
 * its answer from the result intent the screen sets before finishing. The rule supplies a server
 * for the project. A test stops that server to make the next reload fail, so each test checks a
 * success path before the failure or the close.
 */
package com.allalin.articlelibrary.ui.activities.loading;

import static com.allalin.articlelibrary.ui.activities.collection.CollectionScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.allalin.articlelibrary.R;
import com.allalin.articlelibrary.data.room.models.TWXProject;
import com.allalin.articlelibrary.ui.TWXNavigator;
import com.allalin.articlelibrary.ui.activities.collection.CollectionScreens;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The reload screen as TWXNavigator.reloadProject opens it, against the stand-in platform server. */
@RunWith(RobolectricTestRunner.class)
public class TWXDownloadingActivityTest {
    /**
     * This is the extra key under which the screen answers with its message number. Reads use -1
     * as the default, so an absent extra fails the check.
     */
    private static final String MESSAGE = "com.allalin.twixlreader.MESSAGE";
    /**
     * The rule runs a fresh server around each test. Stopping it mid-test affects only that test.
     */
    @Rule
    public final CollectionScreens.StandIn standIn = new CollectionScreens.StandIn();

    /** The project is fetched again behind a progress indicator that back doesn't close; then message 9, or the error. */
    @Test
    public void reloadsTheProjectWithProgressAndAnswers() throws Exception {
        // allowClose false and reloadData true give a screen that fetches the project and must
        // ignore Back.
        TWXDownloadingActivity reload = open(false, true);
        assertTrue(reload.findViewById(R.id.progressBar).isShown());
        // Back goes through the dispatcher, as a real press would.
        reload.getOnBackPressedDispatcher().onBackPressed();
        assertFalse(reload.isFinishing());
        // The supplier returns the screen only once it is finishing, so waitFor yields non-null
        // only when the reload has ended within its limit of 300.
        assertNotNull(waitFor(() -> reload.isFinishing() ? reload : null, 300));
        Intent result = shadowOf(reload).getResultIntent();
        assertEquals(9, result.getIntExtra(MESSAGE, -1));
        // REQUEST_CODE 14 travels in the same result intent as the message.
        assertEquals(14, result.getIntExtra("REQUEST_CODE", -1));

        // With the server stopped, the next reload cannot be served, and the result carries an
        // "error" extra instead.
        standIn.server.stop();
        TWXDownloadingActivity failed = open(false, true);
        assertNotNull(waitFor(() -> failed.isFinishing() ? failed : null, 300));
        assertTrue(shadowOf(failed).getResultIntent().hasExtra("error"));
    }

    /** Without reloading it answers 9 at once; with allowClose back closes it with message 2. */
    @Test
    public void closesAtOnceWithoutReloadAndOnBackWhenAllowed() throws Exception {
        // With reloadData false, the screen finishes during setup() without contacting the server.
        TWXDownloadingActivity noReload = open(false, false);
        assertTrue(noReload.isFinishing());
        assertEquals(9, shadowOf(noReload).getResultIntent().getIntExtra(MESSAGE, -1));

        standIn.server.stop();
        TWXDownloadingActivity closable = open(true, true);
        // With allowClose true, Back finishes the screen at once. Its answer is message 2, not the
        // reload's 9.
        closable.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(closable.isFinishing());
        assertEquals(2, shadowOf(closable).getResultIntent().getIntExtra(MESSAGE, -1));
    }

    private static TWXDownloadingActivity open(boolean allowClose, boolean reloadData) {
        // Only create() is run, because AndroidX lets registerForActivityResult be called only
        // before the lifecycle reaches STARTED.
        ComponentActivity opener = Robolectric.buildActivity(ComponentActivity.class).create().get();
        // The callback is empty because the tests read the answer from the screen's shadow, not
        // through the launcher.
        ActivityResultLauncher<Intent> launcher = opener.registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> { });
        TWXNavigator.INSTANCE.reloadProject(new TWXProject("YOUR_PROJECT_ID"), allowClose, reloadData, opener, launcher);
        // The screen is built from the intent the navigator started, and setup() runs it to
        // resume.
        return Robolectric.buildActivity(TWXDownloadingActivity.class, shadowOf(opener).getNextStartedActivity()).setup().get();
    }
}
