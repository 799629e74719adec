/*
 * Drives the collection screens under Robolectric and reads analytics back in two places. One is
 * the batches the app posted, which the rule's server keeps as files under
 * received/analytics_submit. The other is the events still queued in the Room database. sent()
 * joins the posted files, events() adds the queued rows, and count() counts one event name in
 * either string. The tests change reviewerMode by reaching the Kotlin lazy settings delegate
 * through reflection, and they act out pausing and resuming with Instrumentation calls and 2.5 s
 * sleeps meant to outlast the session timer.
 */
package com.allalin.articlelibrary.util.analytics;

import static com.allalin.articlelibrary.ui.activities.collection.CollectionScreens.idle;
import static com.allalin.articlelibrary.ui.activities.collection.CollectionScreens.openRoot;
import static com.allalin.articlelibrary.ui.activities.collection.CollectionScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;

import androidx.test.platform.app.InstrumentationRegistry;

import com.allalin.articlelibrary.ReaderScreens;
import com.allalin.articlelibrary.data.room.TWXDatabaseHelper;
import com.allalin.articlelibrary.data.room.models.TWXAnalytics;
import com.allalin.articlelibrary.data.userSettings.TWXReaderSettings;
import com.allalin.articlelibrary.ui.activities.collection.CollectionScreens;
import com.allalin.articlelibrary.ui.activities.detail.TWXDetailCollectionActivity;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;

import kotlin.Lazy;

@RunWith(RobolectricTestRunner.class)
public class TWXNewAnalyticsServiceTest {
    /**
     * The rule supplies the server whose folder collects the posted analytics batches.
     */
    @Rule
    public final CollectionScreens.StandIn standIn = new CollectionScreens.StandIn();

    /**
     * A start queues the session and the screens seen (screen views also go to Firebase); the next
     * start sends the queue to the platform. A reviewer's app records and sends nothing.
     */
    @Test
    public void eventsAreQueuedAndSentToThePlatformButNotForReviewers() throws Exception {
        File sent = standIn.server.folder.resolve("received/analytics_submit").toFile();
        // This is the live JSONObject held by the lazy delegate, so putting a key changes what the
        // app reads, with no reload.
        JSONObject settings = (JSONObject) settingsDelegate().getValue();
        settings.put("reviewerMode", true);
        // The finally block restores the flag, so the opens that follow, and later tests, record
        // normally even if an open throws.
        try {
            openRoot("Sample article");
            openRoot("Sample article");
            // Repeated idling gives any queued background work the chance to post something before
            // the absence checks.
            for (int i = 0; i < 50; i++) idle();
        } finally {
            settings.put("reviewerMode", false);
        }
        assertFalse(sent.exists());
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").isEmpty());

        // The first normal open queues the session and screen views, while screen views are logged
        // to Firebase at once.
        openRoot("Sample article");
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").stream()
                .anyMatch(log -> log.msg.startsWith("screen_view") && log.msg.contains("screen_name=Library")));
        openRoot("Sample article");
        // The supplier returns null until a posted batch contains view_collection, so this waits
        // for the second open to send the queue, polling up to 100 times.
        waitFor(() -> sent().contains("view_collection") ? true : null, 100);
        String events = sent();
        assertTrue(events, events.contains("\"event\":\"session_start\""));
        // This matches the JSON text as serialized, so the key order and the missing spaces are
        // part of the check.
        assertTrue(events, events.contains("\"collectionId\":\"root\",\"viewMode\":\"browse\""));
    }

    /**
     * Moving launcher, root, an item and back keeps one session; a screen paused for longer than the
     * application's transition timer ends it (session_end reaches the platform), and its resume
     * starts a new one.
     */
    @Test
    public void theSessionEndsInTheBackgroundAndNotBetweenScreens() throws Exception {
        Instrumentation android = InstrumentationRegistry.getInstrumentation();
        Activity root = openRoot("Sample image");
        // the item's screen is created first, so that its resume follows the root's pause at once, as on a device
        ActivityController<TWXDetailCollectionActivity> item = Robolectric.buildActivity(TWXDetailCollectionActivity.class,
                ReaderScreens.tap(root, "Sample image")).create().start().postCreate(null);
        // Pausing the root and at once resuming and pausing the item is the hand-over between
        // screens, which must not end the session.
        android.callActivityOnPause(root);
        item.resume().pause();
        android.callActivityOnResume(root);
        Thread.sleep(2500);
        for (int i = 0; i < 20; i++) idle();
        // One session_start and no session_end across the posted and queued events means the 2.5 s
        // wait spent on the resumed root did not split the session.
        assertEquals(1, count(events(), "session_start"));
        assertEquals(0, count(events(), "session_end"));

        // This time the root alone stays paused past the timer, so session_end is sent and
        // resuming starts a second session.
        android.callActivityOnPause(root);
        Thread.sleep(2500);
        android.callActivityOnResume(root);
        assertNotNull(waitFor(() -> count(sent(), "session_end") == 1 && count(events(), "session_start") == 2 ? true : null, 100));
    }

    /** Reading a PDF past the timer, and going back to the root, keeps the one session. */
    @Test
    public void readingAPdfKeepsTheSession() throws Exception {
        Instrumentation android = InstrumentationRegistry.getInstrumentation();
        Activity root = openRoot("Sample PDF");
        // reader is the next intent that follows from the tapped item's screen, and it opens the
        // PDF screen.
        Intent reader = ReaderScreens.next(ReaderScreens.start(ReaderScreens.tap(root, "Sample PDF")), 150);
        android.callActivityOnPause(root);
        Activity pdf = ReaderScreens.start(reader);
        // The PDF screen stays active through the sleep, so the time spent reading does not count
        // as background.
        Thread.sleep(2500);
        android.callActivityOnPause(pdf);
        android.callActivityOnResume(root);
        for (int i = 0; i < 20; i++) idle();
        assertEquals(1, count(events(), "session_start"));
        assertEquals(0, count(events(), "session_end"));
    }

    /** What the app sent to the platform's analytics. */
    private String sent() {
        StringBuilder events = new StringBuilder();
        // listFiles returns null while the folder does not exist yet, which is treated as no
        // batches and gives an empty string.
        File[] batches = standIn.server.folder.resolve("received/analytics_submit").toFile().listFiles();
        try {
            for (File batch : batches == null ? new File[0] : batches) events.append(Files.readString(batch.toPath()));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return events.toString();
    }

    /** The events the app sent and those still queued. */
    private String events() {
        try {
            // The Room query runs on its own executor thread and get() waits for it; a failure
            // there is rethrown unchecked.
            return sent() + Executors.newSingleThreadExecutor().submit(() -> TWXDatabaseHelper.INSTANCE.getDatabase(RuntimeEnvironment.getApplication())
                    .analytics().getAllAnalytics().stream().map(TWXAnalytics::getJson).collect(Collectors.joining())).get();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static int count(String events, String event) {
        // Splitting with limit -1 keeps trailing empty pieces, so the count is pieces minus 1 even
        // when the event ends the text: one match at the very end gives ["...", ""], which is 2
        // pieces and a count of 1.
        return events.split("\"event\":\"" + event + "\"", -1).length - 1;
    }

    private static Lazy<?> settingsDelegate() throws Exception {
        // A Kotlin `by lazy` property keeps its Lazy in a static field named with the $delegate
        // suffix; reading it gives the settings object without triggering any app setup.
        Field field = TWXReaderSettings.class.getDeclaredField("settings$delegate");
        field.setAccessible(true);
        return (Lazy<?>) field.get(null);
    }
}
