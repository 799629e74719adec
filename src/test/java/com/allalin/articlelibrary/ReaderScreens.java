package com.allalin.articlelibrary;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.allalin.articlelibrary.ui.activities.TWXProjectActivity;

import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.function.Predicate;

/**
 * The screens as the app opens them, for tests that start the stand-in server first: the launcher
 * loads the project and opens the root collection; a tap on a cell opens what the app opens.
 */
public final class ReaderScreens {
    private ReaderScreens() {}

    /** The screen the launcher opens (the root collection), started. */
    public static Activity rootCollection() throws Exception {
        Activity launcher = Robolectric.buildActivity(TWXProjectActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        return start(next(launcher, 300));
    }

    /** Taps the cell of the screen's list that shows the title and answers the intent the tap starts. */
    public static Intent tap(Activity screen, String title) throws Exception {
        View cell = null;
        for (int i = 0; i < 100 && cell == null; i++) {
            idle(1);
            cell = find(screen.getWindow().getDecorView(), v -> v.getParent() instanceof RecyclerView && shows(v, title));
        }
        assertNotNull("no cell shows " + title, cell);
        cell.performClick();
        return next(screen, 100);
    }

    /** Starts the activity the intent names, as Android does, and lets it settle. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T start(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        T activity = (T) Robolectric.buildActivity(type, intent).setup().get();
        idle(10);
        return activity;
    }

    /** The next screen the activity starts, waited for. */
    public static Intent next(Activity activity, int tries) throws Exception {
        Intent intent = null;
        for (int i = 0; i < tries && intent == null; i++) {
            idle(1);
            intent = shadowOf(activity).getNextStartedActivity();
        }
        assertNotNull(activity.getClass().getSimpleName() + " opened no screen", intent);
        return intent;
    }

    /** Runs the main looper with the clock, letting background work and the stand-in answer. */
    public static void idle(int times) throws InterruptedException {
        for (int i = 0; i < times; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    /** Idles until the view tree holds a view that matches, and answers it (null if none came). */
    public static View waitFor(Activity activity, Predicate<View> match) throws InterruptedException {
        View found = null;
        for (int i = 0; i < 150 && found == null; i++) {
            idle(1);
            found = find(activity.getWindow().getDecorView(), match);
        }
        return found;
    }

    public static View find(View view, Predicate<View> match) {
        if (view.getVisibility() == View.VISIBLE && match.test(view)) return view;
        if (!(view instanceof ViewGroup)) return null;
        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), match);
            if (found != null) return found;
        }
        return null;
    }

    public static boolean shows(View view, String text) {
        return find(view, v -> v instanceof TextView && text.contentEquals(((TextView) v).getText())) != null;
    }
}
