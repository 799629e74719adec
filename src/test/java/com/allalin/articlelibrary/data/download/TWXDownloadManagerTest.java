/*
 * Robolectric tests that drive the app's single download job manager through article, pause and
 * stop, resource, search-database and offline-collection downloads. Each test checks the results
 * on disk and in the database against the files PlatformStandIn serves. start() launches a fresh
 * server and points the allalin.environment property at it. It then resets the static jobManager
 * field by reflection, subscribes a listener that records updates and offline completions, and
 * inserts the project and its collection. Database work goes through background(), waits through
 * waitFor(), which also drains the main looper. stall() and release() hold a served file back
 * behind a named pipe, so a download can be caught mid-way.
 */
package com.allalin.articlelibrary.data.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.allalin.articlelibrary.PlatformStandIn;
import com.allalin.articlelibrary.data.download.models.IProjectResourcesDownloadListener;
import com.allalin.articlelibrary.data.download.models.TWXArticleUpdate;
import com.allalin.articlelibrary.data.room.TWXDatabase;
import com.allalin.articlelibrary.data.room.TWXDatabaseHelper;
import com.allalin.articlelibrary.data.room.models.TWXCollection;
import com.allalin.articlelibrary.data.room.models.TWXContentItem;
import com.allalin.articlelibrary.data.room.models.TWXProject;
import com.allalin.articlelibrary.kits.TWXFileKit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

/**
 * The downloads as the screens start them, against the stand-in platform server.
 */
@RunWith(RobolectricTestRunner.class)
public class TWXDownloadManagerTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Written by download threads and read by the test thread, hence copy-on-write lists. updates
     * keeps every update in arrival order, which reached() and settle() depend on.
     */
    private final List<TWXArticleUpdate> updates = new CopyOnWriteArrayList<>();
    private final List<String> offlineCompleted = new CopyOnWriteArrayList<>();
    /**
     * Failed downloads are not recorded, so a failure shows up only as a timeout in waitFor().
     */
    private final TWXDownloadSubscribe.TWXDownloaderSubscriber subscriber = new TWXDownloadSubscribe.TWXDownloaderSubscriber() {
        @Override
        public void onDownloadArticleUpdate(TWXArticleUpdate update) {
            updates.add(update);
        }

        @Override
        public void onDownloadFailed(TWXArticleUpdate update) {
        }

        @Override
        public void onDownloadOfflineComplete(String downloadId) {
            offlineCompleted.add(downloadId);
        }
    };
    private PlatformStandIn standIn;
    private IJobManager manager;
    private final TWXProject project = new TWXProject("YOUR_PROJECT_ID");
    // Not the sample project's "root": a platform answer an earlier test left running may still store that one.
    private final TWXCollection root = new TWXCollection("shelf");

    @Before
    public void start() throws Exception {
        standIn = PlatformStandIn.start();
        // Set before the job manager is created, so the app's requests go to the server just
        // started; stop() clears it.
        System.setProperty("allalin.environment", standIn.url);
        // The app keeps one job manager; each test has an application of its own.
        Field jobManager = TWXDownloadManager.class.getDeclaredField("jobManager");
        jobManager.setAccessible(true);
        // Nulling the static field keeps the following getJobManager call from handing back the
        // previous test's manager.
        jobManager.set(null, null);
        manager = TWXDownloadManager.INSTANCE.getJobManager(context);
        TWXDownloadSubscribe.INSTANCE.subscribe(subscriber);
        // The collection must carry the project's id before both rows are inserted.
        root.setProjectId(project.getId());
        background(db -> {
            db.projectsDao().insert(project);
            db.collectionsDao().insert(root);
            return null;
        });
    }

    @After
    public void stop() {
        TWXDownloadSubscribe.INSTANCE.remove(subscriber);
        standIn.stop();
        TWXDatabaseHelper.INSTANCE.closeDatabase();
        System.clearProperty("allalin.environment");
    }

    private interface Query<T> {
        T run(TWXDatabase db) throws Exception;
    }

    /** Database and item paths may not be used on the main thread. */
    private <T> T background(Query<T> query) throws Exception {
        // getDatabase is called inside the task too, so opening the database also happens off the
        // main thread.
        Callable<T> task = () -> query.run(TWXDatabaseHelper.INSTANCE.getDatabase(context));
        // get() blocks until the query finishes, so later steps see its writes. An exception from
        // the query comes back wrapped in an ExecutionException.
        return Executors.newSingleThreadExecutor().submit(task).get();
    }

    private void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Twenty-second limit. The assertion fails the test on the first check that finds the
        // deadline passed.
        long end = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Robolectric runs main-looper work only when idled, so anything posted to the main
            // thread runs here. The short sleep gives worker threads time.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    private boolean reached(String tag, int stage) {
        // True once any recorded update for that tag has that stage. The tests wait for 4 as a
        // download's end and for 2 as one under way.
        return updates.stream().anyMatch(u -> u.getTag().equals(tag) && u.getStage() == stage);
    }

    private TWXContentItem item(String id, String type) throws Exception {
        // Every item is a free item of the test collection, at version 1 and size 100, titled with
        // its id. The offline test inserts items again after changing them.
        TWXContentItem item = new TWXContentItem(id);
        item.setProjectId(project.getId());
        item.setCollectionId(root.getId());
        item.setContentType(type);
        item.setContentVersion(1);
        item.setContentSize(100);
        item.setTextLibrary(Collections.singletonMap("title", id));
        background(db -> {
            db.itemDao().insert(item);
            return null;
        });
        return item;
    }

    /** Downloads run one after another: once one asked for now is done, those before it are too. */
    private void settle() throws Exception {
        // The tag includes the update count, so each call gets a new tag and an earlier settle's
        // stage 4 can't end the wait. With 12 updates so far, for example, the tag is settle-12.
        String tag = "settle-" + updates.size();
        manager.downloadArticle(tag, project, root, item("movie-1", "movie"), false);
        waitFor(() -> reached(tag, 4));
    }

    private boolean downloaded(String id) throws Exception {
        // isDownloaded takes the context, so it is asked on the background thread along with the
        // lookup.
        return background(db -> db.itemDao().getById(id).isDownloaded(context));
    }

    /** The stand-in answers for the item only once the test writes its bytes into a pipe. */
    private byte[] stall(String file) throws Exception {
        // The file the server reads for the item. It is replaced by a pipe of the same name.
        Path path = standIn.folder.resolve("YOUR_PROJECT_ID/items/" + file);
        byte[] bytes = Files.readAllBytes(path);
        Files.delete(path);
        // mkfifo makes a named pipe. Opening it for reading blocks until a writer opens it, so the
        // server's answer stalls until release() writes the saved bytes. Exit code 0 is required,
        // so the test needs mkfifo on the host.
        assertEquals(0, new ProcessBuilder("mkfifo", path.toString()).start().waitFor());
        return bytes;
    }

    private void release(String file, byte[] bytes) {
        // Writes on a thread of its own because writing to the pipe blocks until the server reads.
        // As a daemon, the thread can't keep the JVM alive if nothing ever reads.
        Thread writer = new Thread(() -> {
            try {
                Files.write(standIn.folder.resolve("YOUR_PROJECT_ID/items/" + file), bytes);
            } catch (Exception ignored) {
            }
        });
        writer.setDaemon(true);
        writer.start();
    }

    /**
     * Downloads an article, checks the update sequence and the unpacked files, then asks again
     * with a marker file placed in the folder.
     */
    @Test
    public void downloadsAnArticleZipWhereTheReaderLooksAndTakesItFromDiskTheNextTime() throws Exception {
        TWXContentItem article = item("article-1", "article");
        manager.downloadArticle("article-1", project, root, article, false);
        waitFor(() -> reached("article-1", 4));

        List<Integer> stages = new CopyOnWriteArrayList<>();
        // Stages in arrival order. The first must be 1, everything between first and last must be
        // 2, and more than three updates means at least two 2s. The last must be 4, at progress
        // 100.
        updates.forEach(u -> stages.add(u.getStage()));
        assertEquals(1, (int) stages.get(0));
        assertTrue(stages.subList(1, stages.size() - 1).stream().allMatch(stage -> stage == 2));
        assertTrue(stages.size() > 3);
        assertEquals(4, (int) stages.get(stages.size() - 1));
        assertEquals(100, updates.get(updates.size() - 1).getProgress());
        // localPath is the folder the reader uses. Each served file must appear there byte for
        // byte under the same relative path.
        String folder = background(db -> db.itemDao().getById("article-1").localPath(context));
        Path served = standIn.folder.resolve("YOUR_PROJECT_ID/items/article-1");
        for (String file : new String[]{"publication.xml", "pages/p1_full.pdf"}) {
            assertArrayEquals(Files.readAllBytes(served.resolve(file)), Files.readAllBytes(new File(folder, file).toPath()));
        }

        // Asked again, the job completes from disk and leaves the files alone.
        File mark = new File(folder, "mark");
        // createNewFile must succeed, which proves the folder exists and had no mark yet. The mark
        // still existing afterwards shows the second job rewrote nothing.
        assertTrue(mark.createNewFile());
        manager.downloadArticle("again", project, root, article, false);
        // The second job isn't waited for by its own tag. settle() waits for a later job, after
        // which "again" must already have reached 4.
        settle();
        assertTrue(reached("again", 4));
        assertTrue(mark.exists());
    }

    /**
     * pdf-1 is held mid-download by the pipe while two more jobs queue behind it. stopArticles
     * must end the running job and the queued ones.
     */
    @Test
    public void stoppingAProjectsDownloadsStopsEachOneAndMarksNoneDownloaded() throws Exception {
        byte[] pdf = stall("pdf-1.pdf");
        TWXContentItem stalled = item("pdf-1", "pdf");
        manager.downloadArticle("pdf-1", project, root, stalled, false);
        // Stage 2 means the job has begun and is now blocked on the pipe.
        waitFor(() -> reached("pdf-1", 2));
        manager.downloadArticle("article-1", project, root, item("article-1", "article"), false);
        manager.downloadArticle("image-1", project, root, item("image-1", "image"), false);

        manager.stopArticles(project);
        // The pipe is released only after stopping, so the stalled request can end and the queue
        // can reach settle's job.
        release("pdf-1.pdf", pdf);
        settle();

        // Neither still running nor complete on disk, for the running job and both queued ones
        // alike.
        for (String id : new String[]{"pdf-1", "article-1", "image-1"}) {
            assertFalse(id, manager.isDownloadingArticle(id));
            assertFalse(id, downloaded(id));
        }
    }

    @Test
    public void aPausedDownloadAskedForAgainEndsWithTheWholeFile() throws Exception {
        byte[] pdf = stall("pdf-1.pdf");
        TWXContentItem item = item("pdf-1", "pdf");
        manager.downloadArticle("pdf-1", project, root, item, false);
        waitFor(() -> reached("pdf-1", 2));
        // isDownloadingArticle must report false right after the pause, before the pipe is
        // released.
        manager.pauseArticle("pdf-1");
        assertFalse(manager.isDownloadingArticle("pdf-1"));
        release("pdf-1.pdf", pdf);
        settle();
        // Releasing the pipe after the pause must not complete the file.
        assertFalse(downloaded("pdf-1"));

        // Bytes left over from the paused answer don't end up in the file.
        Path served = standIn.folder.resolve("YOUR_PROJECT_ID/items/pdf-1.pdf");
        // The pipe is replaced by an ordinary file again, so the next request is answered at once.
        Files.delete(served);
        Files.write(served, pdf);
        String temp = background(db -> item.localTempPath(context));
        // Half the file (500 bytes of a 1000-byte file, say) is written to the temp path. zipPath
        // must still end with exactly the served bytes, whether the job resumes or starts over.
        Files.write(new File(temp).toPath(), Arrays.copyOf(pdf, pdf.length / 2));
        manager.downloadArticle("pdf-1", project, root, item, false);
        waitFor(() -> reached("pdf-1", 4));
        String path = background(db -> item.zipPath(context));
        assertArrayEquals(pdf, Files.readAllBytes(new File(path).toPath()));
    }

    /**
     * Downloads the project's resources twice with one listener. It then runs the search-database
     * job twice.
     */
    @Test
    public void resourcesAndTheSearchDatabaseArriveOnceAndThenNothingChanges() throws Exception {
        List<String> heard = new CopyOnWriteArrayList<>();
        IProjectResourcesDownloadListener listener = new IProjectResourcesDownloadListener() {
            @Override
            public void onNothingChanged() {
                heard.add("nothing changed");
            }

            @Override
            public void onError(int errorCode, Throwable error) {
                heard.add("error " + errorCode);
            }

            @Override
            public void onProgress(int percentage) {
                heard.add(String.valueOf(percentage));
            }
        };
        // The first run must end on 100 and the second on nothing changed. The wait also stops on
        // any error, so a failure shows as the wrong last message rather than as a timeout.
        for (int run = 0; run < 2; run++) {
            heard.clear();
            manager.addResourceJob(project.getId(), listener);
            waitFor(() -> heard.contains("100") || heard.contains("nothing changed") || heard.stream().anyMatch(h -> h.startsWith("error")));
            assertEquals(run == 0 ? "100" : "nothing changed", heard.get(heard.size() - 1));
        }
        // The served background image must have been copied into the app's background images
        // folder.
        assertArrayEquals(Files.readAllBytes(standIn.folder.resolve("YOUR_PROJECT_ID/resources/images/background.png")),
                Files.readAllBytes(new File(TWXFileKit.backgroundImagesPath(context), "background.png").toPath()));

        List<String> searchDatabase = new CopyOnWriteArrayList<>();
        // Each run's callback adds one entry, so run n waits for the n-th entry. runs is a copy
        // because the lambda needs an effectively final value.
        for (int run = 1; run <= 2; run++) {
            manager.addSearchDatabaseJob(project.getId(), () -> searchDatabase.add("current"));
            int runs = run;
            waitFor(() -> searchDatabase.size() == runs);
        }
        // After both runs, the project's search database must be usable.
        assertTrue(TWXDatabaseHelper.INSTANCE.canSearch(context, project));
    }

    /**
     * Offline download of the collection: sizes are asked for first, then the download runs. The
     * test then checks which items arrived, how later stops behave, and when the offline flag
     * holds.
     */
    @Test
    public void offlineDownloadFetchesTheReadableArticlesAndMarksTheCollectionOffline() throws Exception {
        TWXContentItem article = item("article-1", "article");
        String cover = standIn.url + "reader/3/files/YOUR_PROJECT_ID/images/cover.png";
        article.setImageLibrary(Collections.singletonMap("cover", cover));
        item("pdf-1", "pdf");
        item("movie-1", "movie");
        TWXContentItem paid = item("paid-1", "pdf");
        // Changed after item() stored it, so it is inserted again below, together with the
        // article's new cover.
        paid.setFree(false);
        paid.setProductIdentifier("com.example.reader.paid1");
        background(db -> {
            db.itemDao().insert(paid, article);
            return null;
        });
        TWXCollection[] collections = {root};

        List<Object> info = new CopyOnWriteArrayList<>();
        // Both calls return the collection's id. The size information arrives later through the
        // callback.
        assertEquals("shelf", manager.canOfflineDownload(project, collections, info::add));
        waitFor(() -> !info.isEmpty());
        // Four sizes for the four items stored so far. The paid item is counted here even though
        // it is not downloaded later.
        assertEquals(4, ((com.allalin.articlelibrary.data.download.models.TWXOfflineInfo) info.get(0)).getFileSizes().size());

        assertEquals("shelf", manager.startDownloadingCollections(project, collections));
        waitFor(() -> offlineCompleted.contains("shelf"));
        assertTrue(downloaded("article-1"));
        assertTrue(downloaded("pdf-1"));
        assertTrue(downloaded("movie-1"));
        // The paid item, not free and with a product identifier, is left out of the download.
        assertFalse(downloaded("paid-1"));
        // Stage 6 on this tag shows the cover image was fetched as part of the offline run.
        assertTrue(reached("offline_shelf_" + cover, 6));
        assertTrue(background(db -> db.collectionsDao().getById("shelf").isOffline()));
        // The offline run must be over before the checks that follow.
        waitFor(() -> !manager.isDownloadingProject("shelf"));
        // Stopping another offline download leaves the next ones running.
        manager.stopDownloadingCollections(project, new TWXCollection[]{new TWXCollection("other")});
        manager.downloadArticle("after-stop", project, root, item("image-1", "image"), true);
        waitFor(() -> reached("after-stop", 4));

        background(db -> {
            // With the never-downloaded paid item removed, the collection's items are all on disk,
            // so it reports as offline.
            db.itemDao().delete("paid-1");
            return null;
        });
        List<Object> offline = new CopyOnWriteArrayList<>();
        manager.isOfflineDownloaded(project, collections, offline::add);
        waitFor(() -> !offline.isEmpty());
        assertEquals(true, offline.get(0));

        // Once an article's files are gone, the collection is no longer offline.
        background(db -> {
            // Removing pdf-1's folder leaves the collection incomplete on disk.
            TWXFileKit.deleteRecursive(db.itemDao().getById("pdf-1").localFolder(context));
            return null;
        });
        TWXContentItem link = new TWXContentItem("link");
        // A link item pointing at shelf. Resetting for it must check the target collection, hand
        // back the same list and clear the offline flag.
        link.setTargetCollectionId("shelf");
        List<List<TWXContentItem>> reset = new CopyOnWriteArrayList<>();
        manager.resetCollectionOfflineValues(project, Arrays.asList(link), reset::add);
        waitFor(() -> !reset.isEmpty());
        assertEquals(Arrays.asList(link), reset.get(0));
        assertFalse(background(db -> db.collectionsDao().getById("shelf").isOffline()));
    }
}
