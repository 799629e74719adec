/*
 * Checks the search screen in two phases. Without the project's search database, the query viewer
 * finds the platform's hit and paid finds nothing. After the database job finishes, the same query
 * paid finds Paid issue, and clearing the query brings back the empty state.
 */
package com.allalin.articlelibrary.ui.activities.collection.search;

import static com.allalin.articlelibrary.ui.activities.collection.CollectionScreens.cellWithText;
import static com.allalin.articlelibrary.ui.activities.collection.CollectionScreens.nextStarted;
import static com.allalin.articlelibrary.ui.activities.collection.CollectionScreens.open;
import static com.allalin.articlelibrary.ui.activities.collection.CollectionScreens.openRoot;
import static com.allalin.articlelibrary.ui.activities.collection.CollectionScreens.shown;
import static com.allalin.articlelibrary.ui.activities.collection.CollectionScreens.waitFor;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.widget.EditText;

import com.allalin.articlelibrary.R;
import com.allalin.articlelibrary.data.download.TWXDownloadManager;
import com.allalin.articlelibrary.ui.TWXNavigator;
import com.allalin.articlelibrary.ui.activities.collection.CollectionScreens;
import com.allalin.articlelibrary.ui.activities.collection.browse.TWXBrowseCollectionActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class TWXSearchActivityTest {
    @Rule
    public final CollectionScreens.StandIn standIn = new CollectionScreens.StandIn();

    /**
     * Search (a tp-search:// link with its query) asks the platform while the project's search
     * database is not downloaded, and the database once it is; no hits and an empty query show the
     * empty state.
     */
    @Test
    public void searchListsTheMatchingItems() throws Exception {
        TWXBrowseCollectionActivity root = openRoot("Sample article");
        // viewer is the query the search screen starts with.
        TWXNavigator.INSTANCE.navigateToSearch("viewer", root.getProject(), root, root.getLauncher());
        TWXSearchActivity search = open(TWXSearchActivity.class, nextStarted(root, 10));
        assertNotNull("the platform's hit is not listed", waitFor(() -> cellWithText(search, "Sample web viewer"), 100));
        EditText query = search.findViewById(R.id.search_txt);
        query.setText("paid");
        assertNotNull("no hits show no empty state", waitFor(() -> shown(search, "No results"), 100));

        AtomicBoolean downloaded = new AtomicBoolean();
        // The job's callback is the only sign that the database has arrived; the flag lets waitFor
        // poll for it.
        TWXDownloadManager.INSTANCE.getJobManager(search).addSearchDatabaseJob("YOUR_PROJECT_ID", () -> downloaded.set(true));
        waitFor(() -> downloaded.get() ? true : null, 100);
        // The query is entered again after the download so the search runs again, now against the
        // database.
        query.setText("paid");
        assertNotNull("the search database's hit is not listed", waitFor(() -> cellWithText(search, "Paid issue"), 100));
        // An empty query counts as no hits, and the earlier hit must be gone from the list as
        // well.
        query.setText("");
        assertNotNull("an empty query shows no empty state", waitFor(() -> shown(search, "No results"), 100));
        assertNull(cellWithText(search, "Paid issue"));
    }
}
