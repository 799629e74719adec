/*
 * These tests open the error screen through TWXNavigator.navigateToErrorView from a plain opener
 * activity, then build TWXErrorActivity from the intent the opener started. The showReport and
 * jsonError flags go straight through the navigator, and each test checks which text and which
 * button the screen then shows. With both flags on, the screen shows the JSON's error text and a
 * report button that starts TWXDialogActivity. With both off, it shows the raw string and a Back
 * button that finishes the screen.
 */
package com.allalin.articlelibrary.ui.activities.error;

import static com.allalin.articlelibrary.ui.activities.collection.CollectionScreens.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.allalin.articlelibrary.R;
import com.allalin.articlelibrary.ui.TWXNavigator;
import com.allalin.articlelibrary.ui.activities.dialog.TWXDialogActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The error screen as TWXNavigator.navigateToErrorView opens it. */
@RunWith(RobolectricTestRunner.class)
public class TWXErrorActivityTest {
    /**
     * With JSON errors allowed, only the "error" value is expected on screen; without them, this
     * whole string is expected, braces and quotes included.
     */
    private static final String ERROR = "{\"error\":\"The platform is down\"}";

    @Test
    public void showsTheErrorWithAReportAProblemButton() {
        TWXErrorActivity screen = open(ERROR, true, true);
        assertNotNull(shown(screen, screen.getString(R.string.error_view_title)));
        assertNotNull(shown(screen, "The platform is down"));
        shown(screen, screen.getString(R.string.report_a_problem_report_button_title)).performClick();
        // Idling the main looper runs any work the click queued, so the started activity can be
        // read after it.
        shadowOf(Looper.getMainLooper()).idle();
        Intent report = shadowOf(screen).getNextStartedActivity();
        assertEquals(TWXDialogActivity.class.getName(), report.getComponent().getClassName());
        // The -1 default means a missing ARG_START_FRAGMENT_ID extra fails the check instead of
        // matching by chance.
        assertEquals(1, report.getIntExtra("ARG_START_FRAGMENT_ID", -1));
    }

    /** Without JSON errors allowed the text is shown as it came; without the report button, Back closes it. */
    @Test
    public void showsTheTextAsItCameWithABackButton() {
        TWXErrorActivity screen = open(ERROR, false, false);
        assertNotNull(shown(screen, ERROR));
        shown(screen, screen.getString(R.string.back_button)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The Back click must finish the error screen itself; no other activity is expected.
        assertTrue(screen.isFinishing());
    }

    /**
     * The arguments go to the navigator in the order message, showReport, jsonError.
     */
    private static TWXErrorActivity open(String message, boolean showReport, boolean jsonError) {
        // setup() takes the opener through create to resume, so it can start activities and be
        // finished like a live screen.
        Activity opener = Robolectric.buildActivity(Activity.class).setup().get();
        TWXNavigator.INSTANCE.navigateToErrorView(opener, message, showReport, jsonError);
        // The navigator finishes the opener when it opens the error screen, and the test requires
        // that.
        assertTrue(opener.isFinishing());
        // getNextStartedActivity pops the intent the navigator built, so the screen gets exactly
        // the extras the app would pass.
        return Robolectric.buildActivity(TWXErrorActivity.class, shadowOf(opener).getNextStartedActivity()).setup().get();
    }
}
