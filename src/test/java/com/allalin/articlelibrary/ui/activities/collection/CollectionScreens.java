package com.allalin.articlelibrary.ui.activities.collection;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.allalin.articlelibrary.PlatformStandIn;
import com.allalin.articlelibrary.data.download.TWXDownloadManager;
import com.allalin.articlelibrary.data.room.TWXDatabaseHelper;
import com.allalin.articlelibrary.ui.activities.TWXProjectActivity;
import com.allalin.articlelibrary.ui.activities.collection.browse.TWXBrowseCollectionActivity;
import com.allalin.articlelibrary.util.analytics.TWXNewAnalyticsService;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Supplier;

/** What the collection screens' tests share: the app started against the stand-in, waiting, finding cells, sample variants. */
public final class CollectionScreens {
    private CollectionScreens() {
    }

    /** The stand-in platform server of a test (a fresh copy of the sample content), with the app pointed at it. */
    public static final class StandIn extends ExternalResource {
        public PlatformStandIn server;

        @Override
        protected void before() throws Exception {
            // This must run before the server starts and before any screen opens, so that no
            // singleton still holds an earlier test's context.
            forgetEarlierTests();
            server = PlatformStandIn.start();
            // The URL is known only once the server has started, so the property is set after
            // start(). after() clears it again so that a later test cannot reach a stopped server.
            System.setProperty("allalin.environment", server.url);
        }

        @Override
        protected void after() {
            System.clearProperty("allalin.environment");
            server.stop();
        }
    }

    /**
     * The app's process singletons outlive a Robolectric test, and work an earlier test left running
     * would reach them with that test's context: the analytics service's timers then dispatch nothing,
     * and the database is this test's application's before anything else opens it.
     */
    private static void forgetEarlierTests() throws ReflectiveOperationException {
        Field service = TWXNewAnalyticsService.class.getDeclaredField("instance");
        service.setAccessible(true);
        // The provider is detached before the instance is dropped. Timers the old instance still
        // runs then dispatch nothing, and the next use builds an instance for this test.
        if (service.get(null) != null) ((TWXNewAnalyticsService) service.get(null)).setAnalyticsProvider(null);
        service.set(null, null);
        Field database = TWXDatabaseHelper.class.getDeclaredField("db");
        database.setAccessible(true);
        database.set(null, null);
        // The database is opened here, with this test's application, before any other code opens
        // it.
        TWXDatabaseHelper.INSTANCE.getDatabase(RuntimeEnvironment.getApplication());
    }

    /**
     * The launcher started as Android starts it, and the root browse screen it opens, once its cells
     * show. The download manager is a process singleton: a new one serves this test's application.
     */
    public static TWXBrowseCollectionActivity openRoot(String titleShown) throws ReflectiveOperationException {
        Field manager = TWXDownloadManager.class.getDeclaredField("jobManager");
        manager.setAccessible(true);
        manager.set(null, null);
        // So is the file provider's map of folders (each test has its own): it is filled again for this one.
        Field folders = FileProvider.class.getDeclaredField("sCache");
        folders.setAccessible(true);
        ((Map<?, ?>) folders.get(null)).clear();
        // The launcher is built with ACTION_MAIN as Android starts it. setup() runs it through
        // create, start and resume.
        ActivityController<TWXProjectActivity> launcher = Robolectric.buildActivity(TWXProjectActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        // Up to 300 rounds, about 30 s of looper time, for the launcher to start the root screen.
        Intent opened = nextStarted(launcher.get(), 300);
        // as Android pauses a screen that opens another
        launcher.pause();
        TWXBrowseCollectionActivity root = open(TWXBrowseCollectionActivity.class, opened);
        assertNotNull("no cell shows " + titleShown, waitFor(() -> cellWithText(root, titleShown), 100));
        return root;
    }

    /**
     * The assertion turns a missing intent into a readable failure instead of a
     * NullPointerException inside Robolectric.
     */
    public static <T extends Activity> T open(Class<T> type, Intent intent) {
        assertNotNull("no screen was opened", intent);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The next screen the activity started (waits for it). */
    public static Intent nextStarted(Activity activity, int rounds) {
        // getNextStartedActivity removes the intent it returns, so each started screen is reported
        // once and in order.
        return waitFor(() -> shadowOf(activity).getNextStartedActivity(), rounds);
    }

    /**
     * Polls until the supplier returns non-null and returns null if all rounds pass, so callers
     * must assert on the result. With 0 rounds the supplier is checked once, with no idling.
     * Example: 100 rounds is about 10 s of looper time and at least 2 s of real sleep.
     */
    public static <T> T waitFor(Supplier<T> found, int rounds) {
        T value = found.get();
        for (int i = 0; i < rounds && value == null; i++) {
            idle();
            value = found.get();
        }
        return value;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        try {
            // idleFor runs only main-looper tasks. The real sleep gives background threads, such
            // as downloads and the server, time to progress between rounds.
            Thread.sleep(20);
        } catch (InterruptedException e) {
            // The interrupt flag is restored so that the test thread still sees the interrupt.
            Thread.currentThread().interrupt();
        }
    }

    /** The grid's cell (a child of a list) of the screen that shows the text, or null. */
    public static View cellWithText(Activity activity, String text) {
        return cellWithText(activity.getWindow().getDecorView(), text);
    }

    /**
     * A match counts only as a direct child of a RecyclerView, so the whole cell is returned, not
     * its TextView. With nested lists, the outer list's cell wins. The text must equal the whole
     * shown text.
     */
    public static View cellWithText(View view, String text) {
        if (!(view instanceof ViewGroup)) return null;
        ViewGroup group = (ViewGroup) view;
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (group instanceof RecyclerView && find(child, TextView.class, t -> text.contentEquals(t.getText())) != null) return child;
            View found = cellWithText(child, text);
            if (found != null) return found;
        }
        return null;
    }

    /** A text of the screen that is shown, or null. */
    public static TextView shown(Activity activity, String text) {
        return find(activity.getWindow().getDecorView(), TextView.class, t -> t.isShown() && text.contentEquals(t.getText()));
    }

    /** The download-status icon of the cell with this title, once it shows the drawable. */
    public static ImageView statusIcon(Activity activity, String title, int drawable) {
        // The icon is recognised by a tag equal to the drawable id, not by its drawable. If the
        // cell does not show yet, find gets null and returns null, so the wait also covers the
        // cell appearing.
        ImageView icon = waitFor(() -> find(cellWithText(activity, title), ImageView.class, v -> Integer.valueOf(drawable).equals(v.getTag())), 100);
        assertNotNull("the status icon is not " + activity.getResources().getResourceEntryName(drawable), icon);
        return icon;
    }

    /** Confirms the question the screen asks. */
    public static void confirm() {
        // Only a showing AlertDialog counts, so a question that was already answered is not
        // confirmed a second time.
        AlertDialog dialog = waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()
                ? (AlertDialog) ShadowDialog.getLatestDialog() : null, 50);
        assertNotNull("nothing asked", dialog);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** The first view of the type under view (itself included) that passes the test. */
    public static <T extends View> T find(View view, Class<T> type, java.util.function.Predicate<T> test) {
        // Depth-first, checking the view itself before its children, so the outermost match is
        // returned. A null view yields null.
        if (type.isInstance(view) && test.test(type.cast(view))) return type.cast(view);
        if (!(view instanceof ViewGroup)) return null;
        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type, test);
            if (found != null) return found;
        }
        return null;
    }

    /** Changes the sample project the stand-in serves (its project.json in the server's own copy). */
    public static void editProject(PlatformStandIn server, Consumer<JsonObject> edit) throws IOException {
        // This edits the server's own copy, so only fetches made after the edit see it. Before
        // openRoot it affects the first load; after openRoot it needs a refresh.
        Path file = server.folder.resolve("YOUR_PROJECT_ID/project.json");
        JsonObject project = JsonParser.parseString(Files.readString(file)).getAsJsonObject();
        edit.accept(project);
        Files.writeString(file, project.toString());
    }

    /** A copy of the project's element with this id in the list (collections, contentItems, ...), with its id changed. */
    public static JsonObject copy(JsonObject project, String list, String id, String newId) {
        for (JsonElement element : project.getAsJsonArray(list)) {
            if (element.getAsJsonObject().get("id").getAsString().equals(id)) {
                JsonObject copy = element.getAsJsonObject().deepCopy();
                copy.addProperty("id", newId);
                copy.addProperty("name", newId);
                // The copy is appended to the list and returned as the same object, so a caller's
                // later edits land in the project that gets written.
                project.getAsJsonArray(list).add(copy);
                return copy;
            }
        }
        // A missing id fails loudly, naming the id, instead of adding nothing.
        throw new IllegalArgumentException(id);
    }

    /** A new item copied from the sample article, with its title (also in its text library). */
    public static JsonObject item(JsonObject project, String id, String collectionId, String type, String title) {
        // The deep copy keeps all of the sample article's other fields. Changing its text title
        // below leaves the sample untouched.
        JsonObject item = copy(project, "contentItems", "article-1", id);
        item.addProperty("collectionId", collectionId);
        item.addProperty("contentType", type);
        item.addProperty("title", title);
        item.getAsJsonObject("text").addProperty("title", title);
        return item;
    }

    /** A new free collection in the sample grid style. */
    public static JsonObject collection(JsonObject project, String id, String title) {
        JsonObject collection = copy(project, "collections", "root", id);
        collection.addProperty("isRoot", false);
        collection.addProperty("title", title);
        // The size is read after the copy has been added. Example: with 1 collection before, the
        // copy makes 2 and gets sortOrder 2.
        collection.addProperty("sortOrder", project.getAsJsonArray("collections").size());
        return collection;
    }

    /**
     * Adds a second issue: collection issue-2 with two images (files on the server, sizes given),
     * and a link to it in the root whose cell style also shows the download state.
     */
    public static void addIssue(PlatformStandIn server) throws IOException {
        String[][] items = {{"issue-2-image", "Inside issue 2"}, {"issue-2-back", "Back of issue 2"}};
        for (String[] item : items) {
            // Files.copy without REPLACE_EXISTING fails if the file already exists, so addIssue
            // can run only once per server copy.
            Files.copy(server.folder.resolve("YOUR_PROJECT_ID/items/image-1.png"), server.folder.resolve("YOUR_PROJECT_ID/items/" + item[0] + ".png"));
        }
        editProject(server, project -> {
            collection(project, "issue-2", "Issue 2");
            for (int i = 0; i < items.length; i++) {
                JsonObject item = item(project, items[i][0], "issue-2", "image", items[i][1]);
                item.addProperty("contentSize", 74);
                // Sort orders 1 and 2 put the inside image before the back image, which is the
                // second item the offline tests wait for.
                item.addProperty("sortOrder", i + 1);
            }
            JsonObject link = item(project, "issue-2-link", "root", "collection-link", "Issue 2");
            link.addProperty("targetCollectionId", "issue-2");
            link.addProperty("cellStyleId", "cell-status");
            // cell-status is a copy of the sample cell style. Only its first text layer gains a
            // line.
            JsonArray lines = copy(project, "itemStyles", "cell", "cell-status").getAsJsonArray("textLayers").get(0).getAsJsonObject().getAsJsonArray("textLines");
            // The new line copies the first line's settings before taking its own text.
            JsonObject status = lines.get(0).getAsJsonObject().deepCopy();
            status.addProperty("text", "{icon-download-status}");
            lines.add(status);
        });
    }
}
