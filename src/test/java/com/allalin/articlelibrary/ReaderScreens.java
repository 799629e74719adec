package com.allalin.articlelibrary;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import com.allalin.articlelibrary.ui.activities.collection.CollectionScreens;
import com.allalin.pageslibrary.views.multistate.TWXMultistateView;
import com.allalin.pageslibrary.views.recyclerview.TWXPageCollectionView;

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
        return CollectionScreens.openRoot("Sample article");
    }

    /** Taps the cell of the screen's list that shows the title and answers the intent the tap starts. */
    public static Intent tap(Activity screen, String title) throws Exception {
        View cell = CollectionScreens.waitFor(() -> CollectionScreens.cellWithText(screen, title), 100);
        assertNotNull("no cell shows " + title, cell);
        cell.performClick();
        // Up to 100 rounds, each 100 ms of looper time plus 20 ms of real time, for the tap to
        // start a screen.
        return next(screen, 100);
    }

    /** Starts the activity the intent names, as Android does, and lets it settle. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T start(Intent intent) throws Exception {
        // A component that is missing or names a class that is not an Activity fails here, before
        // anything is built.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        T activity = (T) Robolectric.buildActivity(type, intent).setup().get();
        // Ten rounds, about a second of looper time.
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
        // Fails the test when no screen was started within the tries.
        assertNotNull(activity.getClass().getSimpleName() + " opened no screen", intent);
        return intent;
    }

    /** Runs the main looper with the clock, letting background work and the stand-in answer. */
    public static void idle(int times) throws InterruptedException {
        for (int i = 0; i < times; i++) {
            // The looper is paused in tests: this moves its clock on by 100 ms and runs what falls
            // due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    /** Idles until the view tree holds a view that matches, and answers it (null if none came). */
    public static View waitFor(Activity activity, Predicate<View> match) throws InterruptedException {
        View found = null;
        // 150 rounds: about 15 s of looper time and 3 s of real time.
        for (int i = 0; i < 150 && found == null; i++) {
            idle(1);
            found = find(activity.getWindow().getDecorView(), match);
        }
        return found;
    }

    /**
     * Depth-first, returning the first match in pre-order. A view that isn't VISIBLE is never
     * matched, but its children are still searched.
     */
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
        // The whole text must be equal; a text that only contains it does not match.
        return find(view, v -> v instanceof TextView && text.contentEquals(((TextView) v).getText())) != null;
    }

    /** A reader's swipe: direction -1 to the next item, 1 to the previous one. */
    public static void swipe(Activity screen, int direction) throws InterruptedException {
        ViewPager2 pager = screen.findViewById(R.id.my_viewpager);
        pager.beginFakeDrag();
        // Direction -1 moves the content left, bringing the next item in. 60% of the width is more
        // than half, so the drag goes past the midpoint.
        pager.fakeDragBy(direction * pager.getWidth() * 0.6f);
        pager.endFakeDrag();
        idle(30);
    }

    /** The sample article's first page, once it shows its slides. */
    public static TWXPageCollectionView firstPage(Activity screen) throws InterruptedException {
        // A width above 0 means the page has been laid out, and a multistate view inside means its
        // slides are there.
        View page = waitFor(screen, v -> v instanceof TWXPageCollectionView && v.getWidth() > 0 && find(v, c -> c instanceof TWXMultistateView) != null);
        assertNotNull("the article shows no page", page);
        return (TWXPageCollectionView) page;
    }

    /** A tap on the page at a point of its publication frame (the page is 768 wide). */
    public static void tapAt(TWXPageCollectionView page, int x, int y) throws InterruptedException {
        // E.g. a page 1080 px wide gives a scale of 1.40625, so the point (384, 100) lands 540 px
        // right and 140 px down from the page's origin.
        double scale = page.getWidth() / 768.0;
        int[] origin = new int[2];
        page.getLocationInWindow(origin);
        int px = origin[0] + (int) (x * scale);
        int py = origin[1] + (int) (y * scale);
        View button = find(page, v -> {
            int[] at = new int[2];
            v.getLocationInWindow(at);
            // The page itself is left out. In pre-order a clickable parent that covers the point
            // is found before its children.
            return v.hasOnClickListeners() && v != page && px >= at[0] && px < at[0] + v.getWidth() && py >= at[1] && py < at[1] + v.getHeight();
        });
        assertNotNull("nothing to tap at " + x + "," + y, button);
        button.performClick();
        idle(5);
    }
}
