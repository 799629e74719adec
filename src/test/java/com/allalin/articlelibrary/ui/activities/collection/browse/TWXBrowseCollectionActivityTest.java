package com.allalin.articlelibrary.ui.activities.collection.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.allalin.articlelibrary.PlatformStandIn;
import com.allalin.articlelibrary.ui.activities.TWXProjectActivity;
import com.allalin.articlelibrary.ui.activities.detail.TWXDetailCollectionActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class TWXBrowseCollectionActivityTest {
    private PlatformStandIn server;

    @Before
    public void startServer() throws Exception {
        server = PlatformStandIn.start();
        System.setProperty("allalin.environment", server.url);
    }

    @After
    public void stopServer() {
        System.clearProperty("allalin.environment");
        server.stop();
    }

    /** The root collection the launcher opens shows its items' titles, and tapping one opens it. */
    @Test
    public void rootCollectionShowsItsItemsAndATapOpensOne() throws Exception {
        TWXProjectActivity launcher = Robolectric.buildActivity(TWXProjectActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        Intent browse = null;
        for (int i = 0; i < 300 && browse == null; i++) {
            idle();
            browse = shadowOf(launcher).getNextStartedActivity();
        }
        assertNotNull("the launcher opened no screen", browse);
        TWXBrowseCollectionActivity activity = Robolectric.buildActivity(TWXBrowseCollectionActivity.class, browse).setup().get();
        View cell = null;
        for (int i = 0; i < 100 && cell == null; i++) {
            idle();
            cell = cellWithText(activity.getWindow().getDecorView(), "Sample article");
        }
        assertNotNull("no cell shows \"Sample article\"", cell);

        cell.performClick();
        Intent opened = null;
        for (int i = 0; i < 50 && opened == null; i++) {
            idle();
            opened = shadowOf(activity).getNextStartedActivity();
        }
        assertNotNull("the tap opened no screen", opened);
        assertEquals(TWXDetailCollectionActivity.class.getName(), opened.getComponent().getClassName());
    }

    private static void idle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Thread.sleep(20);
    }

    /** The grid's cell (a child of the list) that shows the text. */
    private static View cellWithText(View view, String text) {
        if (!(view instanceof ViewGroup)) return null;
        ViewGroup group = (ViewGroup) view;
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (group instanceof androidx.recyclerview.widget.RecyclerView && shows(child, text)) return child;
            View found = cellWithText(child, text);
            if (found != null) return found;
        }
        return null;
    }

    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return true;
        if (!(view instanceof ViewGroup)) return false;
        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
        }
        return false;
    }
}
