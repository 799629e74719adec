/*
 * Drives the downloads screen end to end: the project on the rule's server gets downloads styles
 * and a cell text that shows sizes, and one issue is downloaded from the root screen. The
 * downloads screen, opened through the navigator from the root's project and launcher, is then
 * checked for order, sizes and total, and is emptied by two confirmed removals. Each step waits on
 * visible state or files rather than fixed delays.
 */
package com.allalin.articlelibrary.ui.activities.collection.downloads;

import static com.allalin.articlelibrary.ui.activities.collection.CollectionScreens.cellWithText;
import static com.allalin.articlelibrary.ui.activities.collection.CollectionScreens.confirm;
import static com.allalin.articlelibrary.ui.activities.collection.CollectionScreens.nextStarted;
import static com.allalin.articlelibrary.ui.activities.collection.CollectionScreens.open;
import static com.allalin.articlelibrary.ui.activities.collection.CollectionScreens.openRoot;
import static com.allalin.articlelibrary.ui.activities.collection.CollectionScreens.shown;
import static com.allalin.articlelibrary.ui.activities.collection.CollectionScreens.statusIcon;
import static com.allalin.articlelibrary.ui.activities.collection.CollectionScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertFalse;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.allalin.articlelibrary.R;
import com.allalin.articlelibrary.kits.TWXFileKit;
import com.allalin.articlelibrary.ui.TWXNavigator;
import com.allalin.articlelibrary.ui.activities.collection.CollectionScreens;
import com.allalin.articlelibrary.ui.activities.collection.browse.TWXBrowseCollectionActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class TWXDownloadsActivityTest {
    @Rule
    public final CollectionScreens.StandIn standIn = new CollectionScreens.StandIn();

    /**
     * Downloads (a tp-downloads:// link) lists the items downloaded for offline reading in their
     * sort order, in the downloads styles with their sizes; removing one asks, then deletes its
     * files, and with none left the empty state shows.
     */
    @Test
    public void downloadsListTheDownloadedItemsAndRemoveThem() throws Exception {
        CollectionScreens.addIssue(standIn.server);
        CollectionScreens.editProject(standIn.server, project -> {
            // The downloads screen draws its list with these two style ids; cell-size is the item
            // style copied just below.
            project.getAsJsonObject("project").addProperty("downloadsCollectionStyleId", "grid");
            project.getAsJsonObject("project").addProperty("downloadsCellStyleId", "cell-size");
            // Copies the cell item style as cell-size and rewrites its first text line, so an item
            // titled Inside issue 2 whose files take 74 bytes reads Inside issue 2 (74 B).
            CollectionScreens.copy(project, "itemStyles", "cell", "cell-size").getAsJsonArray("textLayers").get(0).getAsJsonObject()
                    .getAsJsonArray("textLines").get(0).getAsJsonObject().addProperty("text", "{title} ({size})");
        });
        TWXBrowseCollectionActivity root = openRoot("Issue 2");
        statusIcon(root, "Issue 2", R.drawable.ic_square_and_arrow_down).performClick();
        File back = new File(TWXFileKit.localPath(root), "issue-2-back/v1/content.jpg");
        // The back image file marks the issue's download as finished; waitFor keeps polling while
        // the lambda returns null.
        waitFor(() -> back.exists() ? true : null, 300);

        TWXNavigator.INSTANCE.navigateToDownloads(null, root.getProject(), root, root.getLauncher());
        TWXDownloadsActivity downloads = open(TWXDownloadsActivity.class, nextStarted(root, 10));
        View inside = waitFor(() -> cellWithText(downloads, "Inside issue 2 (74 B)"), 100);
        View backCell = waitFor(() -> cellWithText(downloads, "Back of issue 2 (74 B)"), 100);
        assertNotNull("the downloaded items are not listed with their sizes", backCell);
        RecyclerView list = (RecyclerView) inside.getParent();
        // Adapter positions fix the sort order independently of view order: Inside is at 0 and
        // Back at 1.
        assertEquals(0, list.getChildAdapterPosition(inside));
        assertEquals(1, list.getChildAdapterPosition(backCell));
        // The subtitle is the total of the listed sizes, 74 B + 74 B = 148 B.
        assertEquals("148 B", downloads.getSupportActionBar().getSubtitle().toString());

        backCell.performLongClick();
        confirm();
        // The lambda turns the cell's absence into a non-null value, so waitFor ends once the row
        // is gone.
        assertNotNull("the removed item is still listed", waitFor(() -> cellWithText(downloads, "Back of issue 2 (74 B)") == null ? true : null, 100));
        // Confirming the removal must also delete the item's files from local storage.
        assertFalse(back.exists());
        waitFor(() -> cellWithText(downloads, "Inside issue 2 (74 B)"), 100).performLongClick();
        confirm();
        // Removing the last item must switch the list to its empty state.
        assertNotNull("no downloads show no empty state", waitFor(() -> shown(downloads, "No downloads"), 100));
    }
}
