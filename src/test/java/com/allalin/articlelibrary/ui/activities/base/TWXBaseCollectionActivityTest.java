package com.allalin.articlelibrary.ui.activities.base;

import static com.allalin.articlelibrary.ui.activities.collection.CollectionScreens.cellWithText;
import static com.allalin.articlelibrary.ui.activities.collection.CollectionScreens.confirm;
import static com.allalin.articlelibrary.ui.activities.collection.CollectionScreens.nextStarted;
import static com.allalin.articlelibrary.ui.activities.collection.CollectionScreens.open;
import static com.allalin.articlelibrary.ui.activities.collection.CollectionScreens.openRoot;
import static com.allalin.articlelibrary.ui.activities.collection.CollectionScreens.statusIcon;
import static com.allalin.articlelibrary.ui.activities.collection.CollectionScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;

import com.allalin.articlelibrary.R;
import com.allalin.articlelibrary.kits.TWXFileKit;
import com.allalin.articlelibrary.ui.activities.collection.CollectionScreens;
import com.allalin.articlelibrary.ui.activities.collection.browse.TWXBrowseCollectionActivity;
import com.allalin.articlelibrary.ui.activities.dialog.TWXDialogActivity;
import com.allalin.articlelibrary.ui.activities.loading.TWXDownloadingActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;

/** The toolbar and the offline toggles every collection screen shares, through the browse screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class TWXBaseCollectionActivityTest {
    @Rule
    public final CollectionScreens.StandIn standIn = new CollectionScreens.StandIn();
    private File downloaded;

    /** The root links to a second issue; the link's cell shows the issue's download state. */
    @Before
    public void addIssue() throws Exception {
        // The back image is the issue's second item; the offline button's test says opening the
        // issue fetches only its first item, so this file appears only when the whole collection
        // is downloaded.
        CollectionScreens.addIssue(standIn.server);
        downloaded = new File(TWXFileKit.localPath(RuntimeEnvironment.getApplication()), "issue-2-back/v1/content.jpg");
    }

    /**
     * The download icon of a collection link downloads the collection for offline reading and then
     * shows the checkmark; a long press on the offline collection asks, then removes its files, and
     * the download icon is back.
     */
    @Test
    public void downloadIconAndLongPressSwitchACollectionOfflineAndBack() throws Exception {
        TWXBrowseCollectionActivity root = openRoot("Issue 2");
        statusIcon(root, "Issue 2", R.drawable.ic_square_and_arrow_down).performClick();
        // waitFor stops at the first non-null value, so the check maps "file exists" to true and
        // "not yet" to null. 300 rounds allow up to 30 s of main-looper time.
        assertNotNull("the collection was not downloaded", waitFor(() -> downloaded.exists() ? true : null, 300));
        // statusIcon asserts on its own, after up to 100 more rounds, that the cell now shows the
        // checkmark.
        statusIcon(root, "Issue 2", R.drawable.ic_checkmark_square);

        cellWithText(root, "Issue 2").performLongClick();
        confirm();
        // This check is inverted: it stays null while the file is still there.
        assertNotNull("the offline files were not removed", waitFor(() -> downloaded.exists() ? null : true, 100));
        statusIcon(root, "Issue 2", R.drawable.ic_square_and_arrow_down);
    }

    /** In the linked collection, the toolbar's offline button asks, then downloads the collection (opening it fetched only its first item); its icon shows it queued. */
    @Test
    public void offlineButtonOfACollectionDownloadsIt() throws Exception {
        TWXBrowseCollectionActivity root = openRoot("Issue 2");
        cellWithText(root, "Issue 2").performClick();
        TWXBrowseCollectionActivity issue = open(TWXBrowseCollectionActivity.class, nextStarted(root, 50));
        // The offline button is used only once the issue's own cells show.
        waitFor(() -> cellWithText(issue, "Inside issue 2"), 100);
        Menu toolbar = shadowOf(issue).getOptionsMenu();
        issue.onOptionsItemSelected(toolbar.findItem(TWXBaseCollectionActivity.MENU_OFFLINE));
        confirm();
        assertNotNull("the collection was not downloaded", waitFor(() -> downloaded.exists() ? true : null, 300));
        // The menu is read again after the download, and its icon is identified by the drawable
        // resource it was created from.
        assertEquals(R.drawable.ic_cloud_queue, shadowOf(shadowOf(issue).getOptionsMenu().findItem(TWXBaseCollectionActivity.MENU_OFFLINE).getIcon()).getCreatedFromResId());
    }

    /** The root's toolbar reloads the project behind the progress screen and opens the settings. */
    @Test
    public void toolbarReloadsTheProjectAndOpensTheSettings() throws Exception {
        TWXBrowseCollectionActivity root = openRoot("Sample article");
        Menu toolbar = shadowOf(root).getOptionsMenu();
        root.onOptionsItemSelected(toolbar.findItem(TWXBaseCollectionActivity.MENU_RELOAD));
        Intent reload = nextStarted(root, 10);
        assertEquals(TWXDownloadingActivity.class.getName(), reload.getComponent().getClassName());
        root.onOptionsItemSelected(toolbar.findItem(TWXBaseCollectionActivity.MENU_SETTINGS));
        Intent settings = nextStarted(root, 10);
        assertEquals(TWXDialogActivity.class.getName(), settings.getComponent().getClassName());
        // The -1 default makes a missing extra fail as a mismatch instead of reading as a valid
        // id.
        assertEquals(0, settings.getIntExtra("ARG_START_FRAGMENT_ID", -1));
    }
}
