package com.allalin.articlelibrary.ui.activities.collection.browse;

import static com.allalin.articlelibrary.ui.activities.collection.CollectionScreens.cellWithText;
import static com.allalin.articlelibrary.ui.activities.collection.CollectionScreens.find;
import static com.allalin.articlelibrary.ui.activities.collection.CollectionScreens.nextStarted;
import static com.allalin.articlelibrary.ui.activities.collection.CollectionScreens.open;
import static com.allalin.articlelibrary.ui.activities.collection.CollectionScreens.openRoot;
import static com.allalin.articlelibrary.ui.activities.collection.CollectionScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.allalin.articlelibrary.ReaderScreens;
import com.allalin.articlelibrary.data.room.models.TWXCollection;
import com.allalin.articlelibrary.ui.activities.base.TWXBaseCollectionActivity;
import com.allalin.articlelibrary.ui.activities.collection.CollectionScreens;
import com.allalin.articlelibrary.ui.activities.collection.downloads.TWXDownloadsActivity;
import com.allalin.articlelibrary.ui.activities.collection.library.TWXLibraryActivity;
import com.allalin.articlelibrary.ui.activities.collection.search.TWXSearchActivity;
import com.allalin.articlelibrary.ui.activities.detail.TWXDetailCollectionActivity;
import com.allalin.articlelibrary.ui.activities.dialog.TWXDialogActivity;
import com.allalin.articlelibrary.ui.activities.pdf.TWXPDFDownloadProgressActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * The fixed qualifiers give every test the same 360x640dp xhdpi screen, so the grid lays out under
 * one size in each run.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class TWXBrowseCollectionActivityTest {
    /**
     * Started before and stopped after each test, so project edits and downloaded files on the
     * server stay within one test.
     */
    @Rule
    public final CollectionScreens.StandIn standIn = new CollectionScreens.StandIn();

    /**
     * The root collection the launcher opens shows its items' titles and covers, its web viewer in
     * its cell and an embedded web collection's downloaded page in its cell; a tap opens an article
     * or image in the detail screen, a PDF through its download screen, and a paid PDF ends behind
     * the paywall.
     */
    @Test
    public void rootCollectionShowsItsItemsAndATapOpensEach() throws Exception {
        // The embedded item's page is written into the server folder before the project names it,
        // so the file exists when the app fetches it.
        Path embedded = Files.createDirectories(standIn.server.folder.resolve("YOUR_PROJECT_ID/items/embedded-1"));
        Files.writeString(embedded.resolve("index.html"), "<html><body>Embedded</body></html>");
        CollectionScreens.editProject(standIn.server, project -> CollectionScreens.item(project, "embedded-1", "root", "embedded-webviewer", "Embedded"));
        // openRoot returns only once a cell shows this title, so the following lookups find the
        // grid filled.
        TWXBrowseCollectionActivity activity = openRoot("Sample article");
        View image = cellWithText(activity, "Sample image");
        // The cell is found once, then searched again each round until its ImageView has a
        // drawable, up to 100 rounds of 100 ms of main-looper time plus a 20 ms sleep.
        assertNotNull("the cover was not loaded", waitFor(() -> find(image, ImageView.class, v -> v.getDrawable() != null), 100));
        // The web view loads the downloaded page of the embedded collection through its asset loader.
        for (String page : new String[] {"/items/web-1.html", "/embedded-1/v1/"}) {
            // Each page is waited for on its own; the last loaded URL is decoded so an encoded
            // path still matches the plain substring.
            assertNotNull("no cell shows " + page, waitFor(() -> find(activity.getWindow().getDecorView(), WebView.class,
                    v -> shadowOf(v).getLastLoadedUrl() != null && Uri.decode(shadowOf(v).getLastLoadedUrl()).contains(page)), 100));
        }

        // getNextStartedActivity removes the intent it returns, so each tap sees only the screen
        // it started itself.
        assertEquals(TWXDetailCollectionActivity.class.getName(), tap(activity, "Sample article").getComponent().getClassName());
        assertEquals(TWXDetailCollectionActivity.class.getName(), tap(activity, "Sample image").getComponent().getClassName());
        assertEquals(TWXPDFDownloadProgressActivity.class.getName(), tap(activity, "Sample PDF").getComponent().getClassName());
        Intent paid = tap(activity, "Paid issue");
        assertEquals(TWXPDFDownloadProgressActivity.class.getName(), paid.getComponent().getClassName());
        // The paid PDF's download screen is opened from its intent and, rather than showing the
        // PDF, starts the dialog screen; the -1 default tells a missing extra apart from fragment
        // id 4.
        Intent paywall = nextStarted(open(TWXPDFDownloadProgressActivity.class, paid), 50);
        assertEquals(TWXDialogActivity.class.getName(), paywall.getComponent().getClassName());
        assertEquals(4, paywall.getIntExtra("ARG_START_FRAGMENT_ID", -1));
    }

    /** A collection link opens its collection in a new browse screen. */
    @Test
    public void aCollectionLinkOpensItsCollection() throws Exception {
        CollectionScreens.addIssue(standIn.server);
        TWXBrowseCollectionActivity root = openRoot("Issue 2");
        Intent opened = tap(root, "Issue 2");
        assertEquals(TWXBrowseCollectionActivity.class.getName(), opened.getComponent().getClassName());
        // The intent carries the target collection, whose id must be the link's targetCollectionId
        // set by addIssue.
        assertEquals("issue-2", opened.getParcelableExtra("collection", TWXCollection.class).getId());
        TWXBrowseCollectionActivity issue = open(TWXBrowseCollectionActivity.class, opened);
        assertNotNull(waitFor(() -> cellWithText(issue, "Inside issue 2"), 100));
    }

    /** Pulling the grid down fetches the project again and shows the collection as the platform now has it. */
    @Test
    public void pullToRefreshShowsTheCollectionAsThePlatformNowHasIt() throws Exception {
        // Opened before the edit, so the grid first shows the old title and the revised one can
        // only come from the refresh.
        TWXBrowseCollectionActivity activity = openRoot("Sample article");
        CollectionScreens.editProject(standIn.server, project -> project.getAsJsonArray("contentItems").get(0).getAsJsonObject()
                .getAsJsonObject("text").addProperty("title", "Revised article"));
        SwipeRefreshLayout refresh = activity.activityBrowseBinding.swipeRefreshLayout;
        // A swipe is not simulated here, so the layout's private listener is read reflectively and
        // called as a pull-down would call it.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        assertNotNull("the refreshed title does not show", waitFor(() -> cellWithText(activity, "Revised article"), 100));
        // Checked after the new title shows, so the spinner must have been stopped once the
        // refresh finished.
        assertFalse(refresh.isRefreshing());
    }

    /**
     * With the project's hamburger menu, the toolbar's menu button opens the drawer with the menu
     * collection's items, and each opens its screen, again after going back from it: search, library
     * twice, downloads, share.
     */
    @Test
    public void hamburgerMenuShowsTheProjectsMenuItemsAndOpensThem() throws Exception {
        CollectionScreens.editProject(standIn.server, project -> {
            project.getAsJsonObject("project").addProperty("useHamburgerMenu", true);
            project.getAsJsonObject("project").addProperty("hamburgerMenuWidth", 280);
            // The copied root collection is flagged as the hamburger menu; its four weblinks use
            // the tp- schemes the app maps to its own screens.
            CollectionScreens.collection(project, "menu", "Menu").addProperty("isHamburgerMenu", true);
            String[][] links = {{"Search", "tp-search://"}, {"Library", "tp-library://"}, {"Downloads", "tp-downloads://"}, {"Share", "tp-share://"}};
            for (String[] link : links) {
                CollectionScreens.item(project, "menu-" + link[0], "menu", "weblink", link[0]).addProperty("contentData", link[1]);
            }
        });
        TWXBrowseCollectionActivity activity = openRoot("Sample article");
        Menu toolbar = shadowOf(activity).getOptionsMenu();
        // With the hamburger menu on, the toolbar holds a single item, and it must be the menu
        // button.
        assertEquals(1, toolbar.size());
        MenuItem menuButton = toolbar.getItem(0);
        assertEquals(TWXBaseCollectionActivity.MENU_HAMBURGER, menuButton.getItemId());

        // Parallel arrays: the title tapped in round i must start screens[i]; Library appears
        // twice to check that a screen opens again after backing out of it.
        Class<?>[] screens = {TWXSearchActivity.class, TWXLibraryActivity.class, TWXLibraryActivity.class, TWXDownloadsActivity.class};
        String[] titles = {"Search", "Library", "Library", "Downloads"};
        for (int i = 0; i < screens.length; i++) {
            activity.onOptionsItemSelected(menuButton);
            DrawerLayout drawer = activity.activityBrowseBinding.menuDrawerLayout;
            assertNotNull("the drawer did not open", waitFor(() -> {
                // Advances the drawer's settle animation by a step each round so it can reach the
                // open state at Gravity.END within 20 rounds.
                drawer.computeScroll();
                return drawer.isDrawerOpen(Gravity.END) ? true : null;
            }, 20));
            Intent opened = tap(activity, titles[i]);
            assertEquals(screens[i].getName(), opened.getComponent().getClassName());
            // The started screen is opened, backed out of, and its result code and intent are
            // handed to the browse screen by hand before the next round reopens the drawer.
            TWXBaseCollectionActivity screen = ReaderScreens.start(opened);
            screen.getOnBackPressedDispatcher().onBackPressed();
            shadowOf(activity).receiveResult(opened, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        }
        // Share comes after the loop because its intent is a chooser, checked by its action rather
        // than by a screen class.
        activity.onOptionsItemSelected(menuButton);
        assertEquals(Intent.ACTION_CHOOSER, tap(activity, "Share").getAction());
    }

    /**
     * Clicks the cell showing the title and waits up to 50 rounds for the next started intent,
     * failing with the title if none appears.
     */
    private static Intent tap(TWXBrowseCollectionActivity activity, String title) {
        cellWithText(activity, title).performClick();
        Intent opened = nextStarted(activity, 50);
        assertNotNull("tapping " + title + " opened no screen", opened);
        return opened;
    }
}
