/*
 * Checks the library screen: the project gets library styles, a paid issue-3 collection and a root
 * item linking to it. The library opened through the navigator must then list only the free Issue
 * 2, and tapping that cell must start the browse screen for its collection.
 */
package com.allalin.articlelibrary.ui.activities.collection.library;

import static com.allalin.articlelibrary.ui.activities.collection.CollectionScreens.cellWithText;
import static com.allalin.articlelibrary.ui.activities.collection.CollectionScreens.nextStarted;
import static com.allalin.articlelibrary.ui.activities.collection.CollectionScreens.open;
import static com.allalin.articlelibrary.ui.activities.collection.CollectionScreens.openRoot;
import static com.allalin.articlelibrary.ui.activities.collection.CollectionScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Intent;

import com.allalin.articlelibrary.data.room.models.TWXCollection;
import com.allalin.articlelibrary.ui.TWXNavigator;
import com.allalin.articlelibrary.ui.activities.collection.CollectionScreens;
import com.allalin.articlelibrary.ui.activities.collection.browse.TWXBrowseCollectionActivity;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class TWXLibraryActivityTest {
    @Rule
    public final CollectionScreens.StandIn standIn = new CollectionScreens.StandIn();

    /**
     * The library (a tp-library:// link) shows the project's free collections, each by the item
     * that links to it, in the project's library styles; a paid collection is left out, and a tap
     * opens the collection.
     */
    @Test
    public void libraryShowsTheFreeCollectionsInTheLibraryStyles() throws Exception {
        CollectionScreens.addIssue(standIn.server);
        CollectionScreens.editProject(standIn.server, project -> {
            project.getAsJsonObject("project").addProperty("libraryCollectionStyleId", "grid");
            project.getAsJsonObject("project").addProperty("libraryCellStyleId", "cell");
            // Issue 3 is made paid, and the link item below gives it a cell in the root, so the
            // library would list it by that item if it ignored isFree.
            CollectionScreens.collection(project, "issue-3", "Issue 3").addProperty("isFree", false);
            JsonObject link = CollectionScreens.item(project, "issue-3-link", "root", "collection-link", "Issue 3");
            link.addProperty("targetCollectionId", "issue-3");
        });
        TWXBrowseCollectionActivity root = openRoot("Issue 3");
        TWXNavigator.INSTANCE.navigateToLibrary(null, root.getProject(), root, root.getLauncher());
        TWXLibraryActivity library = open(TWXLibraryActivity.class, nextStarted(root, 10));
        assertNotNull("the free collection is not listed", waitFor(() -> cellWithText(library, "Issue 2"), 100));
        // No wait here: Issue 2 is already listed, so the list has loaded, and a missing Issue 3
        // means it was filtered out.
        assertNull("a paid collection is listed", cellWithText(library, "Issue 3"));
        // Sample article is one of the root's own items, so it must not appear among the
        // collections.
        assertNull("the root's items are listed", cellWithText(library, "Sample article"));

        cellWithText(library, "Issue 2").performClick();
        Intent opened = nextStarted(library, 50);
        assertEquals(TWXBrowseCollectionActivity.class.getName(), opened.getComponent().getClassName());
        // The started intent carries the chosen collection as its collection extra; the id issue-2
        // ties it to the tapped cell.
        assertEquals("issue-2", opened.getParcelableExtra("collection", TWXCollection.class).getId());
    }
}
