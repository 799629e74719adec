/*
 * Checks TWXDatabaseHelper as the app calls it. execute wraps a query in a RoomCallback for
 * executeTask and runs the main looper until onResult arrives, a Failing context records an error,
 * or 30 seconds pass. The callbacks assert that they run on the main looper. storeProject seeds
 * one project with a root and a target collection, styles, and two items whose sort order reverses
 * their insertion order; the read test checks these through the app's DAO queries. Other tests
 * cover full-text search on a separate SQLite file, error delivery to a RoomExceptionListener, and
 * opening a file written in an older schema version.
 */
package com.allalin.articlelibrary.data.room;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import androidx.room.paging.LimitOffsetDataSource;

import com.allalin.articlelibrary.data.room.models.TWXCollection;
import com.allalin.articlelibrary.data.room.models.TWXCollectionStyle;
import com.allalin.articlelibrary.data.room.models.TWXContentItem;
import com.allalin.articlelibrary.data.room.models.TWXItemStyle;
import com.allalin.articlelibrary.data.room.models.TWXProject;
import com.allalin.articlelibrary.data.room.models.relation.TWXContentItemWithRelation;
import com.allalin.articlelibrary.data.room.models.style.TWXTocStyle;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Function;

/**
 * The app's store through TWXDatabaseHelper as the app calls it: queries on a background thread,
 * results on the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public class TWXDatabaseHelperTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void close() {
        TWXDatabaseHelper.INSTANCE.closeDatabase();
    }

    /** Runs a query the way the app does and waits on the main looper for its onResult. */
    private <T> List<T> execute(Context context, Function<TWXDatabase, T> query) {
        // onResult appends here, so the list's size shows whether a result came.
        List<T> results = new ArrayList<>();
        TWXDatabaseHelper.INSTANCE.executeTask(context, new RoomCallback<T>() {
            @Override
            public T executeQuery(TWXDatabase database) {
                return query.apply(database);
            }

            @Override
            public void onResult(T result) {
                assertTrue(Looper.myLooper() == Looper.getMainLooper());
                results.add(result);
            }
        });
        long end = System.currentTimeMillis() + 30_000;
        // The wait ends on the first result, on an error reported to a Failing context, or after
        // 30 seconds. In the last two cases results comes back empty.
        while (results.isEmpty() && !(context instanceof Failing && ((Failing) context).error != null)
                && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        return results;
    }

    private TWXProject storeProject() {
        TWXProject project = new TWXProject("p1");
        project.setTitle("Magazine");
        TWXCollection root = new TWXCollection("c1");
        root.setProjectId("p1");
        root.setRoot(true);
        root.setCollectionStyleId("cs1");
        TWXCollection issue = new TWXCollection("c2");
        issue.setProjectId("p1");
        TWXCollectionStyle style = new TWXCollectionStyle("cs1");
        style.setProjectId("p1");
        TWXItemStyle cell = new TWXItemStyle();
        cell.setId("is1");
        cell.setProjectId("p1");
        TWXTocStyle toc = new TWXTocStyle();
        toc.setTocTitleText("{title}");
        cell.setTocStyle(toc);
        // The first item has sort order 2 and the second has 1, so in sort order i2 comes before
        // i1. Only i1 targets collection c2.
        TWXContentItem first = item("i1", "Cover", 2);
        first.setTargetCollectionId("c2");
        TWXContentItem second = item("i2", "Second article", 1);
        execute(context, db -> {
            db.projectsDao().insert(project);
            db.collectionsDao().insert(root, issue);
            db.collectionStyleDao().insert(style);
            db.itemStyleDao().insert(cell);
            db.itemDao().insert(first, second);
            return true;
        });
        return project;
    }

    private static TWXContentItem item(String id, String title, long sortOrder) {
        TWXContentItem item = new TWXContentItem(id);
        item.setProjectId("p1");
        item.setCollectionId("c1");
        item.setCellStyleId("is1");
        item.setTitle(title);
        item.setSortOrder(sortOrder);
        return item;
    }

    @Test
    public void storesAProjectAndReadsItBackThroughTheAppsQueries() {
        storeProject();
        // Closing after the inserts means the reads below run only after the helper opens the
        // database again.
        TWXDatabaseHelper.INSTANCE.closeDatabase();
        // All reads run in one task and return one array, so a single wait on the main looper
        // covers them. The array's index order matches the asserts below.
        Object[] read = execute(context, db -> new Object[]{
                db.projectsDao().getProjectById("p1"),
                db.collectionsDao().getRoot("p1"),
                db.itemDao().getAllFromCollectionId("p1", "c1"),
                db.collectionStyleDao().getFromCollectionStyleId("p1", "cs1"),
                db.itemStyleDao().getById("p1", "is1"),
                ((LimitOffsetDataSource<TWXContentItemWithRelation>) db.itemDao()
                        .getTocItemsDatasourceFromCollection("p1", "c1").create()).loadRange(0, 20),
                TWXDatabaseHelper.INSTANCE.getItemById(context, "second article",
                        db.collectionsDao().getById("c1")),
        }).get(0);
        assertEquals("Magazine", ((TWXProject) read[0]).getTitle());
        assertEquals("c1", ((TWXCollection) read[1]).getId());
        assertEquals(2, ((List<?>) read[2]).size());
        assertEquals("cs1", ((TWXCollectionStyle) read[3]).getId());
        assertEquals("{title}", ((TWXItemStyle) read[4]).getTocStyle().getTocTitleText());
        // The table of contents in sort order, each item with its cell style and target collection.
        List<TWXContentItemWithRelation> toc = (List<TWXContentItemWithRelation>) read[5];
        // The table of contents lists i2 (sort order 1) first. i1 is second, with cell style is1
        // and target collection c2, while i2 has no target collection.
        assertEquals("i2", toc.get(0).getItem().getId());
        assertEquals("is1", toc.get(1).getItemStyle().get(0).getId());
        assertEquals(0, toc.get(0).getCollections().size());
        assertEquals("c2", toc.get(1).getCollections().get(0).getId());
        assertEquals("i2", ((TWXContentItem) read[6]).getId());
    }

    @Test
    public void searchesTheProjectsFullTextFile() {
        TWXProject project = new TWXProject("p1");
        // canSearch is false before the search file exists.
        assertFalse(TWXDatabaseHelper.INSTANCE.canSearch(context, project));
        // The index is written at the path the helper itself reports, so canSearch and search open
        // this same file.
        File file = TWXDatabaseHelper.INSTANCE.getSearchDBPath(context, "p1");
        file.getParentFile().mkdirs();
        SQLiteDatabase index = SQLiteDatabase.openOrCreateDatabase(file, null);
        // An fts4 table whose ContentItemUUID column holds the ids that search returns.
        index.execSQL("CREATE VIRTUAL TABLE search_index USING fts4(ContentItemUUID, body)");
        index.execSQL("INSERT INTO search_index VALUES ('i1', 'Articles on modern art')");
        index.execSQL("INSERT INTO search_index VALUES ('i2', 'An artist at work')");
        index.execSQL("INSERT INTO search_index VALUES ('i3', 'Nothing to see')");
        index.close();

        assertTrue(TWXDatabaseHelper.INSTANCE.canSearch(context, project));
        List<String> found = TWXDatabaseHelper.INSTANCE.search(context, "art", project);
        // The result is sorted first, so the check does not depend on the order search returns ids
        // in.
        found.sort(null);
        assertEquals(Arrays.asList("i1", "i2"), found);
        assertEquals(0, TWXDatabaseHelper.INSTANCE.search(context, "zebra", project).size());
    }

    /** A screen that hears about failed database tasks. */
    static class Failing extends ContextWrapper implements RoomExceptionListener {
        /**
         * Set on the main looper by onDatabaseError. execute stops waiting once it is non-null.
         */
        Exception error;

        Failing(Context base) {
            super(base);
        }

        @Override
        public void onDatabaseError(Exception e) {
            assertTrue(Looper.myLooper() == Looper.getMainLooper());
            error = e;
        }
    }

    @Test
    public void aFailingQueryIsReportedToTheScreenInsteadOfItsResult() {
        Failing screen = new Failing(context);
        // The query throws inside the task, and the helper routes the exception to the context's
        // onDatabaseError instead of calling onResult.
        List<Object> results = execute(screen, db -> {
            throw new IllegalStateException("broken");
        });
        assertTrue(results.isEmpty());
        assertEquals("broken", screen.error.getMessage());
    }

    @Test
    public void anOlderDatabaseIsRebuiltInTheCurrentSchema() {
        // Writes a file at the helper's database path with a two-column projects table and user
        // version 29, before Room opens it.
        File file = new File(TWXDatabaseHelper.INSTANCE.getDatabasePath(context));
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        old.execSQL("CREATE TABLE projects (id TEXT PRIMARY KEY, title TEXT)");
        old.setVersion(29);
        old.close();

        // The inserts must succeed and read back on the rebuilt schema. The hamburger menu query
        // must answer null for a project that has none.
        storeProject();
        assertEquals("p1", execute(context, db -> db.projectsDao().getProjectById("p1").getId()).get(0));
        assertNull(execute(context, db -> db.collectionsDao().getHamburgerMenuCollection("p1")).get(0));
    }
}
