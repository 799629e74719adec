package com.allalin.articlelibrary.util.analytics;

import static com.allalin.articlelibrary.ui.activities.collection.CollectionScreens.idle;
import static com.allalin.articlelibrary.ui.activities.collection.CollectionScreens.openRoot;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.allalin.articlelibrary.data.userSettings.TWXReaderSettings;
import com.allalin.articlelibrary.ui.activities.collection.CollectionScreens;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import kotlin.Lazy;

@RunWith(RobolectricTestRunner.class)
public class TWXNewAnalyticsServiceTest {
    @Rule
    public final CollectionScreens.StandIn standIn = new CollectionScreens.StandIn();

    /**
     * A start queues the session and the screens seen (screen views also go to Firebase); the next
     * start sends the queue to the platform. A reviewer's app records and sends nothing.
     */
    @Test
    public void eventsAreQueuedAndSentToThePlatformButNotForReviewers() throws Exception {
        File sent = standIn.server.folder.resolve("received/analytics_submit").toFile();
        JSONObject settings = (JSONObject) settingsDelegate().getValue();
        settings.put("reviewerMode", true);
        try {
            openRoot("Sample article");
            openRoot("Sample article");
            for (int i = 0; i < 50; i++) idle();
        } finally {
            settings.put("reviewerMode", false);
        }
        assertFalse(sent.exists());
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").isEmpty());

        openRoot("Sample article");
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").stream()
                .anyMatch(log -> log.msg.startsWith("screen_view") && log.msg.contains("screen_name=Library")));
        openRoot("Sample article");
        String events = "";
        for (int i = 0; i < 100 && !events.contains("view_collection"); i++) {
            idle();
            events = "";
            for (File batch : sent.exists() ? sent.listFiles() : new File[0]) events += new String(Files.readAllBytes(batch.toPath()));
        }
        assertTrue(events, events.contains("\"event\":\"session_start\""));
        assertTrue(events, events.contains("\"collectionId\":\"root\",\"viewMode\":\"browse\""));
    }

    private static Lazy<?> settingsDelegate() throws Exception {
        Field field = TWXReaderSettings.class.getDeclaredField("settings$delegate");
        field.setAccessible(true);
        return (Lazy<?>) field.get(null);
    }
}
