/*
 * Runs TWXProjectActivity, the launcher, from start to finish under Robolectric against the
 * platform server held by the standIn rule. Each test either edits the server's project JSON
 * through editProject or points the allalin.environment property at another socket. It then
 * launches the activity with a chosen intent and asserts on the next screen started, the loading
 * layout, the database and stored files. Static state is reset before each test and settings after
 * it, because those singletons outlive a single test in the process. The helpers below wrap
 * Robolectric's looper and polling so that waits end, or fail, instead of hanging.
 */
package com.allalin.articlelibrary.ui.activities;

import static com.allalin.articlelibrary.ui.activities.collection.CollectionScreens.editProject;
import static com.allalin.articlelibrary.ui.activities.collection.CollectionScreens.open;
import static com.allalin.articlelibrary.ui.activities.collection.CollectionScreens.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import androidx.appcompat.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.allalin.articlelibrary.PlatformStandIn;
import com.allalin.articlelibrary.R;
import com.allalin.articlelibrary.data.download.TWXDownloadManager;
import com.allalin.articlelibrary.data.download.TWXDownloadSubscribe;
import com.allalin.articlelibrary.data.retrofit.base.TWXRetroCallback;
import com.allalin.articlelibrary.data.retrofit.base.TWXRetrofitBase;
import com.allalin.articlelibrary.data.retrofit.calls.LoginCalls;
import com.allalin.articlelibrary.data.room.TWXDatabase;
import com.allalin.articlelibrary.data.room.TWXDatabaseHelper;
import com.allalin.articlelibrary.data.room.models.TWXCollection;
import com.allalin.articlelibrary.data.room.models.TWXCustomFont;
import com.allalin.articlelibrary.data.room.models.TWXProject;
import com.allalin.articlelibrary.data.userSettings.TWXPreferences;
import com.allalin.articlelibrary.data.userSettings.TWXReaderSettings;
import com.allalin.articlelibrary.kits.TWXActivityKit;
import com.allalin.articlelibrary.kits.TWXFileKit;
import com.allalin.articlelibrary.ui.TWXNavigator;
import com.allalin.articlelibrary.ui.activities.collection.CollectionScreens;
import com.allalin.articlelibrary.ui.activities.collection.browse.TWXBrowseCollectionActivity;
import com.allalin.articlelibrary.ui.activities.collection.library.TWXLibraryActivity;
import com.allalin.articlelibrary.ui.activities.detail.TWXDetailCollectionActivity;
import com.allalin.articlelibrary.ui.activities.dialog.TWXDialogActivity;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;
import java.util.function.Function;

/** The launcher's jobs, each run from the start against the stand-in platform server. */
@RunWith(RobolectricTestRunner.class)
public class TWXProjectActivityTest {
    /**
     * The rule holds the running server in its server field. A test may stop that server or put a
     * new one there, as the retry test does.
     */
    @Rule
    public final CollectionScreens.StandIn standIn = new CollectionScreens.StandIn();

    @Before
    public void newProcessState() throws Exception {
        // a new job manager for this test's application
        Field jobManager = TWXDownloadManager.class.getDeclaredField("jobManager");
        jobManager.setAccessible(true);
        jobManager.set(null, null);
        // and no project loaded before in this process
        TWXProjectActivity.Companion.setProject(null);
        TWXProjectActivity.Companion.setRootCollection(null);
    }

    @After
    public void resetSettings() throws Exception {
        // Undoes the settings a test may change. setEnvironment(null) drops TWXRetrofitBase's
        // environment, the unpublished-articles flag goes back to 0, and reviewerMode goes back to
        // false.
        TWXRetrofitBase.Companion.setEnvironment(null);
        TWXReaderSettings.INSTANCE.setShowUnpublishedArticles(0);
        // settings() returns the object TWXReaderSettings reads from. Writing false here undoes
        // the close-button test for every later test.
        settings().put("reviewerMode", false);
    }

    @Test
    public void launcherLoadsTheProjectWithItsFontsAndResourcesAndOpensItsRootCollection() throws Exception {
        // Adds one ttf font, font-1, to the project JSON. Its projectId matches the sample project
        // so it belongs to the loaded project.
        editProject(standIn.server, project -> project.add("fonts", JsonParser.parseString(
                "[{\"id\": \"font-1\", \"fontType\": \"ttf\", \"checksum\": \"c1\", \"projectId\": \"YOUR_PROJECT_ID\"}]")));
        // Puts the font's bytes in the server's folder under the project's resources/custom-fonts,
        // named from the id and fontType, so loading can fetch and store it.
        Path fonts = Files.createDirectories(standIn.server.folder.resolve("YOUR_PROJECT_ID/resources/custom-fonts"));
        Files.write(fonts.resolve("font-1.ttf"), new byte[] {1, 2, 3});

        // A MAIN plus LAUNCHER intent makes the launch look like a start from the home screen.
        TWXProjectActivity launcher = launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        Intent next = nextStarted(launcher);
        assertEquals(TWXBrowseCollectionActivity.class.getName(), next.getComponent().getClassName());
        TWXCollection collection = next.getParcelableExtra("collection", TWXCollection.class);
        assertEquals("root", collection.getId());
        assertTrue(collection.isRoot());
        assertEquals("YOUR_PROJECT_ID", next.getParcelableExtra("project", TWXProject.class).getId());
        // The launcher finishes itself once it has handed over to the collection screen.
        assertTrue(launcher.isFinishing());

        // The project row stored by loading carries the title served by the server.
        assertEquals("Sample publications", query(db -> db.projectsDao().getProjectById("YOUR_PROJECT_ID").getTitle()));
        TWXCustomFont font = query(db -> db.fontsDao().getById("font-1"));
        // getFontPath gives the local file for the stored font, which must exist after loading.
        assertTrue("the font was not stored", new File(font.getFontPath(launcher)).isFile());
        assertTrue("the background image was not stored", new File(TWXFileKit.backgroundImagesPath(launcher), "background.png").isFile());
    }

    @Test
    public void rootCollectionOpenedAsDetailOpensTheDetailScreen() throws Exception {
        // Setting openCollectionAs to detail on the root collection switches the screen opened
        // from browse to detail.
        editProject(standIn.server, project -> root(project).addProperty("openCollectionAs", "detail"));
        Intent next = nextStarted(launch(new Intent()));
        assertEquals(TWXDetailCollectionActivity.class.getName(), next.getComponent().getClassName());
    }

    /** A server that never answers: launch image, shimmer, "loading", "finalizing", then the error view. */
    @Test
    public void loadingStagesEndInTheErrorViewWhenTheServerNeverAnswers() throws Exception {
        // A socket that is bound but never accepts lets connections wait without any reply, so
        // loading runs through every stage.
        try (ServerSocket silent = new ServerSocket(0)) {
            System.setProperty("allalin.environment", "http://127.0.0.1:" + silent.getLocalPort() + "/");
            TWXProjectActivity launcher = launch(new Intent());
            // The launch image appears before any timed stage.
            waitFor(() -> launcher.layoutProjectLoadingBinding.imageView.getDrawable() != null);
            assertTrue(launcher.layoutProjectLoadingBinding.imageView.isShown());
            assertFalse(launcher.layoutProjectLoadingBinding.shimmerView.isShimmerVisible());
            // The clock advances in total to 4 s when the shimmer shows, 8 s for the loading text
            // and progress bar, 14 s for finalizing, and 24 s for the error view with its retry
            // button.
            later(4);
            assertTrue(launcher.layoutProjectLoadingBinding.shimmerView.isShimmerVisible());
            later(4);
            assertEquals(launcher.getString(R.string.loading), launcher.layoutProjectLoadingBinding.textView.getText().toString());
            assertTrue(launcher.layoutProjectLoadingBinding.progressBar.isShown());
            later(6);
            assertEquals(launcher.getString(R.string.finalizing), launcher.layoutProjectLoadingBinding.textView.getText().toString());
            later(10);
            assertNotNull(shown(launcher, launcher.getString(R.string.retry_button)));
            // The error view replaces the launch image.
            assertFalse(launcher.layoutProjectLoadingBinding.imageView.isShown());
        }
    }

    /** Server down, an unknown project, a refused one, a project id that isn't this app's; retry starts loading again. */
    @Test
    public void loadingFailureShowsTheErrorViewAndRetryLoadsAgain() throws Exception {
        // A project-id extra that isn't the app's own fails at once with this message, without any
        // request.
        TWXProjectActivity wrongId = launch(new Intent().putExtra("project-id", "OTHER"));
        assertNotNull(shown(wrongId, "The project id given in data is not the correct with your project id"));

        // The SkipProjectIdNotCorrectInstrumentedTest extra skips that check, so OTHER is
        // requested and the server reports it unknown.
        TWXProjectActivity unknown = launch(new Intent().putExtra("project-id", "OTHER").putExtra("SkipProjectIdNotCorrectInstrumentedTest", true));
        waitFor(() -> shown(unknown, "Unknown project OTHER") != null);
        assertNotNull(shown(unknown, unknown.getString(R.string.retry_button)));

        // a platform code for "contact the publisher": the error view's button reports a problem
        HttpServer refusing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        refusing.createContext("/", exchange -> {
            byte[] body = "{\"error\": \"Blocked\", \"code\": 50001}".getBytes();
            exchange.sendResponseHeaders(403, body.length);
            // close ends the exchange, since the body stream is not closed through
            // try-with-resources here.
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        refusing.start();
        System.setProperty("allalin.environment", "http://127.0.0.1:" + refusing.getAddress().getPort() + "/");
        TWXProjectActivity blocked = launch(new Intent());
        waitFor(() -> shown(blocked, blocked.getString(R.string.report_a_problem_report_button_title)) != null);
        // The report button opens a screen whose ARG_START_FRAGMENT_ID is expected to be 1.
        shown(blocked, blocked.getString(R.string.report_a_problem_report_button_title)).performClick();
        assertEquals(1, nextStarted(blocked).getIntExtra("ARG_START_FRAGMENT_ID", -1));
        // The refusing server is stopped and the environment points back at the rule's server.
        refusing.stop(0);
        System.setProperty("allalin.environment", standIn.server.url);

        // With the rule's server stopped, loading fails and the error view offers retry and
        // settings.
        standIn.server.stop();
        TWXProjectActivity down = launch(new Intent(Intent.ACTION_MAIN));
        waitFor(() -> shown(down, down.getString(R.string.retry_button)) != null);
        assertTrue(down.layoutProjectLoadingBinding.btnSettings.isShown());
        shown(down, down.getString(R.string.retry_button)).performClick();
        // Retry finishes this launcher and starts a new TWXProjectActivity instead of loading
        // again in place.
        waitFor(down::isFinishing);
        Intent again = shadowOf(down).getNextStartedActivity();
        assertEquals(TWXProjectActivity.class.getName(), again.getComponent().getClassName());

        // A new server replaces the stopped one in the rule's field, and the environment follows
        // its new URL.
        standIn.server = PlatformStandIn.start();
        System.setProperty("allalin.environment", standIn.server.url);
        // Launching the intent that retry produced now reaches the root collection.
        assertEquals(TWXBrowseCollectionActivity.class.getName(), nextStarted(launch(again)).getComponent().getClassName());
    }

    /** A root collection that requires sign-in opens the sign-in screen; its result lets loading go on. */
    @Test
    public void entitlementGateOpensTheSignInScreenFirst() throws Exception {
        // Marks the root collection as requiring entitlements, which puts a sign-in step before
        // the collection opens.
        editProject(standIn.server, project -> root(project).addProperty("requiresEntitlements", true));
        TWXProjectActivity launcher = launch(new Intent());
        Intent signIn = nextStarted(launcher);
        assertEquals(TWXDialogActivity.class.getName(), signIn.getComponent().getClassName());
        // The sign-in dialog opens with fragment id 2, and the launcher stays open to receive its
        // result.
        assertEquals(2, signIn.getIntExtra("ARG_START_FRAGMENT_ID", -1));
        assertFalse(launcher.isFinishing());

        TWXProject project = signIn.getParcelableExtra("project", TWXProject.class);
        boolean[] signedIn = {false};
        LoginCalls.INSTANCE.signIn(launcher, project, null, android.net.Uri.parse("tp://signin?username=alice&password=secret"), new TWXRetroCallback<Object>() {
            @Override
            public void onResponse(int responseCode, Object body) {
                signedIn[0] = true;
            }
        });
        waitFor(() -> signedIn[0]);
        // The dialog is built from the sign-in intent so that finishWithMessage copies its
        // REQUEST_CODE into the result, as TWXActivityKitTest shows.
        Activity dialog = Robolectric.buildActivity(Activity.class, signIn).create().get();
        TWXActivityKit.INSTANCE.finishWithMessage(1, dialog);
        // Delivers the dialog's result to the launcher as if the dialog had returned. Loading then
        // continues to the root collection.
        shadowOf(launcher).receiveResult(signIn, Activity.RESULT_OK, shadowOf(dialog).getResultIntent());
        assertEquals(TWXBrowseCollectionActivity.class.getName(), nextStarted(launcher).getComponent().getClassName());
    }

    /** Keep-all-data-offline: the prompt, download and stop, the progress text, then the root collection. */
    @Test
    public void keepAllDataOfflineDownloadsEverythingBeforeTheRootCollectionOpens() throws Exception {
        editProject(standIn.server, project -> {
            // Turns on keepAllDataOffline for the project, which makes the launcher ask before it
            // downloads everything.
            project.getAsJsonObject("project").addProperty("keepAllDataOffline", true);
            // its items are free, the web viewer only links, and the others have sizes
            for (JsonElement item : project.getAsJsonArray("contentItems")) {
                item.getAsJsonObject().addProperty("isFree", true);
                item.getAsJsonObject().addProperty("contentSize", 2000);
                // Only the webviewer item has no content to download, and every item reports a
                // size of 2000.
                item.getAsJsonObject().addProperty("hasContent", !"webviewer".equals(item.getAsJsonObject().get("contentType").getAsString()));
            }
        });
        TWXProjectActivity launcher = launch(new Intent());
        TextView button = launcher.layoutProjectLoadingBinding.downloadButton;
        waitFor(button::isShown);
        assertEquals(launcher.getString(R.string.offline_button_download), button.getText().toString());
        assertEquals(launcher.getString(R.string.downloading_title), launcher.layoutProjectLoadingBinding.downloadTextView.getText().toString());
        // Before the button is pressed, no screen is opened.
        assertNull(shadowOf(launcher).getNextStartedActivity());

        // The first click starts the download and shows the horizontal progress. The second stops
        // it and hides the progress again.
        button.performClick();
        assertEquals(launcher.getString(R.string.offline_button_stop), button.getText().toString());
        assertTrue(launcher.layoutProjectLoadingBinding.progressIndicatorHorizontal.isShown());
        button.performClick();
        assertEquals(launcher.getString(R.string.offline_button_download), button.getText().toString());
        assertFalse(launcher.layoutProjectLoadingBinding.progressIndicatorHorizontal.isShown());

        // A third click starts again and runs to the end, after which the root collection opens.
        button.performClick();
        assertEquals(TWXBrowseCollectionActivity.class.getName(), nextStarted(launcher).getComponent().getClassName());
        // Progress ends at 100, and the text reads as the progress message with an " of " count.
        assertEquals(100, launcher.layoutProjectLoadingBinding.progressIndicatorHorizontal.getProgress());
        String text = launcher.layoutProjectLoadingBinding.downloadTextView.getText().toString();
        assertTrue(text, text.startsWith(launcher.getString(R.string.download_progress_message)) && text.contains(" of "));
        // The stored root collection is marked offline once everything is downloaded.
        assertTrue(query(db -> db.collectionsDao().getRoot("YOUR_PROJECT_ID").isOffline()));

        // Removes the finished launcher's subscription before the next launch.
        TWXDownloadSubscribe.INSTANCE.remove(launcher);

        // once all is offline, the next start opens the root collection without asking
        assertEquals(TWXBrowseCollectionActivity.class.getName(), nextStarted(launch(new Intent())).getComponent().getClassName());
    }

    /** link-url: a supported link opens its screen; an unsupported one says so, then the root collection opens. */
    @Test
    public void linkGivenAtLaunchIsFollowed() throws Exception {
        // a first start from a project link: its show_unpublished value ("True") reaches the settings
        ComponentActivity opener = Robolectric.buildActivity(ComponentActivity.class).create().get();
        // Registers for results while the activity is only created, as the Activity Result API
        // requires before STARTED. The result itself is ignored.
        ActivityResultLauncher<Intent> openerLauncher = opener.registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> { });
        // Opens the project from a URL whose show_unpublished=true query value is expected to
        // reach the reader settings.
        TWXNavigator.INSTANCE.navigateToProject("YOUR_PROJECT_ID", "https://example.com/?show_unpublished=true", true, opener, openerLauncher);
        TWXProjectActivity linked = launch(shadowOf(opener).getNextStartedActivity());
        // Waits for the next screen so loading has finished before the settings are checked.
        nextStarted(linked);
        assertTrue(TWXReaderSettings.INSTANCE.includeUnpublishedArticles());

        TWXProjectActivity library = launch(new Intent().putExtra("link-url", "tp-library://"));
        assertEquals(TWXLibraryActivity.class.getName(), nextStarted(library).getComponent().getClassName());
        assertTrue(library.isFinishing());

        TWXProjectActivity unsupported = launch(new Intent().putExtra("link-url", "nothing://here"));
        // An unsupported link shows an alert, and no screen opens until its positive button is
        // pressed.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNull(shadowOf(unsupported).getNextStartedActivity());
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(TWXBrowseCollectionActivity.class.getName(), nextStarted(unsupported).getComponent().getClassName());

    }

    @Test
    public void previewPublicationIsStoredAndOpened() throws Exception {
        // Builds a preview app folder: a thumbs image, a publication.xml with two articles, and a
        // publication.json array with two entries.
        Path app = Files.createTempDirectory("preview");
        Files.createDirectories(app.resolve("thumbs"));
        Files.write(app.resolve("thumbs/a.png"), new byte[] {1});
        Files.writeString(app.resolve("publication.xml"), "<publication name=\"Preview title\" scrubber=\"no\">"
                + "<article><name>first</name><thumb>thumbs/a.png</thumb><title>First</title></article>"
                + "<article><name>second</name><thumb>thumbs/a.png</thumb></article></publication>");
        Files.writeString(app.resolve("publication.json"), "[{\"name\": \"first\"}, {\"name\": \"second\"}]");
        // appType preview, together with the file name and folder path, makes the launcher load
        // from that folder instead of the server.
        TWXProjectActivity launcher = launch(new Intent().putExtra("appType", "preview")
                .putExtra("preview_filename", "publication.xml").putExtra("preview_app_path", app.toString()));
        Intent next = nextStarted(launcher);
        assertEquals(TWXDetailCollectionActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("PreviewCollection", next.getParcelableExtra("collection", TWXCollection.class).getId());
        assertEquals("Preview title", next.getParcelableExtra("project", TWXProject.class).getTitle());
        // Articles are stored under localPath/<index>/v0/, so the first article sits in folder 0.
        String article = TWXFileKit.localPath(launcher) + "/0/v0/";
        // The thumbnail is copied from thumbs/ into the article's thumbnails/ folder.
        assertTrue(new File(article + "publication.xml").isFile() && new File(article + "thumbnails/a.png").isFile());
        // Each article's publication.json holds only its own entry from the array, written
        // compactly.
        assertEquals("{\"name\":\"first\"}", Files.readString(new File(article + "publication.json").toPath()));
        // each article's folder holds a publication.xml with that article alone
        String first = Files.readString(new File(article + "publication.xml").toPath());
        String second = Files.readString(new File(TWXFileKit.localPath(launcher) + "/1/v0/publication.xml").toPath());
        assertTrue(first.contains("<name>first</name>") && !first.contains("second"));
        assertTrue(second.contains("<name>second</name>") && !second.contains("first"));
        // Both articles are stored as items of a project with the id Preview.
        assertEquals(2, (long) query(database -> database.itemDao().getAllByProjectId("Preview").size()));
        // Preferences record that a preview publication is loaded.
        assertTrue(TWXPreferences.INSTANCE.isTwixlPreviewPublication(launcher));
    }

    /** Back closes the launcher; in reviewer mode its close button asks first, and cancel goes on loading. */
    @Test
    public void backPressAndReviewerCloseButtonCloseTheLauncher() throws Exception {
        // The silent socket keeps each launcher in its loading stages while its buttons are
        // checked.
        try (ServerSocket silent = new ServerSocket(0)) {
            System.setProperty("allalin.environment", "http://127.0.0.1:" + silent.getLocalPort() + "/");
            TWXProjectActivity back = launch(new Intent());
            waitFor(back.layoutProjectLoadingBinding.imageView::isShown);
            // Outside reviewer mode the close button stays hidden.
            assertFalse(back.layoutProjectLoadingBinding.btnClose.isShown());
            // Back finishes the launcher with message 2 in its result.
            back.getOnBackPressedDispatcher().onBackPressed();
            assertTrue(back.isFinishing());
            assertEquals(2, shadowOf(back).getResultIntent().getIntExtra("com.allalin.twixlreader.MESSAGE", -1));

            // Turns on reviewerMode in the settings object read at launch, so the close button
            // appears.
            settings().put("reviewerMode", true);
            TWXProjectActivity closed = launch(new Intent());
            waitFor(closed.layoutProjectLoadingBinding.btnClose::isShown);
            // Close asks first; the positive button confirms and finishes with message 2.
            closed.layoutProjectLoadingBinding.btnClose.performClick();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            waitFor(closed::isFinishing);
            assertEquals(2, shadowOf(closed).getResultIntent().getIntExtra("com.allalin.twixlreader.MESSAGE", -1));

            TWXProjectActivity cancelled = launch(new Intent());
            waitFor(cancelled.layoutProjectLoadingBinding.btnClose::isShown);
            cancelled.layoutProjectLoadingBinding.btnClose.performClick();
            // The environment moves to the working server before cancel, so loading that goes on
            // can reach the root collection.
            System.setProperty("allalin.environment", standIn.server.url);
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            assertEquals(TWXBrowseCollectionActivity.class.getName(), nextStarted(cancelled).getComponent().getClassName());
        }
    }

    /** A stored project opens at once, after asking Play for an app update (no store here: none). */
    @Test
    public void storedProjectChecksForAnAppUpdateAndOpensAtOnce() throws Exception {
        // promptForAppUpdates makes the launcher ask for an app update before opening a stored
        // project.
        editProject(standIn.server, project -> project.getAsJsonObject("project").addProperty("promptForAppUpdates", true));
        // The first launch stores the project, and the server is then stopped, so the second
        // launch can only use what was stored.
        nextStarted(launch(new Intent()));
        standIn.server.stop();
        TWXProjectActivity launcher = launch(new Intent());
        assertEquals(TWXBrowseCollectionActivity.class.getName(), nextStarted(launcher).getComponent().getClassName());
        // Play's library was asked and, with no Play Store here, answered that it can't tell
        waitFor(() -> ShadowLog.getLogs().stream().anyMatch(log -> log.msg.startsWith("UpdateCheck: Failed to check for app updates")));
    }

    /** The sample project's root collection. */
    private static JsonObject root(JsonObject project) {
        // The root collection is expected to be the first entry in the collections array.
        return project.getAsJsonArray("collections").get(0).getAsJsonObject();
    }

    /** A database query, made off the main thread as Room asks. */
    private static <T> T query(Function<TWXDatabase, T> query) throws Exception {
        // Each call runs on a new single-thread executor. get blocks until the query ends and
        // rethrows its failure wrapped in ExecutionException.
        return Executors.newSingleThreadExecutor().submit(() -> query.apply(TWXDatabaseHelper.INSTANCE.getDatabase(RuntimeEnvironment.getApplication()))).get();
    }

    /** The settings read from settings.json, which a test may change (reviewer mode). */
    private static JSONObject settings() throws Exception {
        // getSettings is private, so reflection makes it callable.
        Method settings = TWXReaderSettings.class.getDeclaredMethod("getSettings");
        settings.setAccessible(true);
        return (JSONObject) settings.invoke(TWXReaderSettings.INSTANCE);
    }

    private static TWXProjectActivity launch(Intent intent) {
        // open builds the activity for the intent through the CollectionScreens helper.
        return open(TWXProjectActivity.class, intent);
    }

    /** The next screen the activity starts, letting the app run for up to 30 seconds. */
    private static Intent nextStarted(Activity activity) {
        // A null result means no screen opened in time, and the test fails with that message.
        Intent next = CollectionScreens.nextStarted(activity, 300);
        assertNotNull("no screen was opened", next);
        return next;
    }

    private static void waitFor(BooleanSupplier condition) {
        // A true condition becomes a non-null value, which ends the wait. While the condition is
        // false, null keeps it going, and null at the end fails with "waited in vain".
        assertNotNull("waited in vain", CollectionScreens.waitFor(() -> condition.getAsBoolean() ? true : null, 300));
    }

    /** Lets the app's clock run on by the given seconds. */
    private static void later(int seconds) {
        // idleFor moves the looper's clock on and runs the tasks due in that span, without real
        // waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }
}
