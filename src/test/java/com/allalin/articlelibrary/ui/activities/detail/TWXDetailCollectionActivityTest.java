/*
 * Exercises the detail screen that pages through a collection's items in a ViewPager2: opening on
 * a tapped item, swiping, surviving recreation, the contents drawer and the share menu item. The
 * root collection puts Sample article at 0, Sample image at 1 and Sample movie at 2. assertShowing
 * checks both the toolbar title and the pager position, so a title change without a page change,
 * or the reverse, fails.
 */
package com.allalin.articlelibrary.ui.activities.detail;

import static com.allalin.articlelibrary.ReaderScreens.idle;
import static com.allalin.articlelibrary.ReaderScreens.rootCollection;
import static com.allalin.articlelibrary.ReaderScreens.shows;
import static com.allalin.articlelibrary.ReaderScreens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager2.widget.ViewPager2;

import com.allalin.articlelibrary.R;
import com.allalin.articlelibrary.ReaderScreens;
import com.allalin.articlelibrary.ui.activities.collection.CollectionScreens;
import com.allalin.articlelibrary.ui.activities.base.TWXBaseCollectionActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class TWXDetailCollectionActivityTest {
    @Rule
    public final CollectionScreens.StandIn standIn = new CollectionScreens.StandIn();

    /** The tapped item opens among its collection's items; swipes page through them; recreation keeps the item. */
    @Test
    public void opensAtTheTappedItemSwipesAndKeepsItsPlace() throws Exception {
        ActivityController<TWXDetailCollectionActivity> screen =
                Robolectric.buildActivity(TWXDetailCollectionActivity.class, tap(rootCollection(), "Sample image")).setup();
        // Gives the pager and its pages time to load before the first check.
        idle(30);
        assertShowing(screen.get(), "Sample image", 1);
        // A negative swipe moves forward, from 1 to 2; a positive swipe moves back.
        ReaderScreens.swipe(screen.get(), -1);
        assertShowing(screen.get(), "Sample movie", 2);
        ReaderScreens.swipe(screen.get(), 1);
        assertShowing(screen.get(), "Sample image", 1);
        // The screen is left on Sample movie so that recreation has to restore position 2 instead
        // of falling back to the tapped item at 1.
        ReaderScreens.swipe(screen.get(), -1);
        screen.recreate();
        idle(30);
        assertShowing(screen.get(), "Sample movie", 2);
    }

    /** The toolbar's contents button lists the collection's items; a tap on one goes to it. */
    @Test
    public void tableOfContentsListsTheItemsAndGoesToTheChosenOne() throws Exception {
        TWXDetailCollectionActivity screen = ReaderScreens.start(tap(rootCollection(), "Sample movie"));
        idle(20);
        DrawerLayout drawer = screen.findViewById(R.id.menu_drawer_layout);
        View toc = screen.findViewById(R.id.hamburger_container);
        // Clicking the menu item through the shadow takes the same path as tapping the toolbar
        // button.
        shadowOf(screen).clickMenuItem(TWXBaseCollectionActivity.MENU_TOC);
        settle(drawer);
        assertTrue(drawer.isDrawerOpen(toc));
        assertTrue(shows(toc, "Sample web viewer"));
        // The row is the clickable view that contains the title, not its inner text view, so the
        // click reaches the row's listener.
        View row = ReaderScreens.find(toc, v -> v.hasOnClickListeners() && shows(v, "Sample article"));
        row.performClick();
        settle(drawer);
        assertShowing(screen, "Sample article", 0);
        // Choosing an entry also closes the drawer.
        assertTrue(!drawer.isDrawerOpen(toc));
    }

    /** The toolbar offers to share an item with an address; its button shares the address. */
    @Test
    public void shareButtonSharesTheItemsAddress() throws Exception {
        TWXDetailCollectionActivity screen = ReaderScreens.start(tap(rootCollection(), "Sample article"));
        idle(20);
        assertTrue(shadowOf(screen).getOptionsMenu().findItem(TWXBaseCollectionActivity.MENU_SHARE).isVisible());
        shadowOf(screen).clickMenuItem(TWXBaseCollectionActivity.MENU_SHARE);
        // The share action starts a chooser whose EXTRA_INTENT holds the ACTION_SEND intent being
        // checked.
        Intent share = ReaderScreens.next(screen, 50).getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // endsWith allows text before the address in the shared message.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("https://www.example.com/article-1"));
    }

    private static void assertShowing(TWXDetailCollectionActivity screen, String title, int position) {
        assertEquals(title, screen.getSupportActionBar().getTitle().toString());
        assertEquals(position, ((ViewPager2) screen.findViewById(R.id.my_viewpager)).getCurrentItem());
    }

    /** Runs the drawer's slide, which the host does not draw. */
    private static void settle(DrawerLayout drawer) throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            idle(1);
            // Each round first lets posted work run, then computeScroll moves the drawer one
            // settling step toward its open or closed position.
            drawer.computeScroll();
        }
    }
}
