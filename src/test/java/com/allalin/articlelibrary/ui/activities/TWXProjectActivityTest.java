package com.allalin.articlelibrary.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.allalin.articlelibrary.PlatformStandIn;
import com.allalin.articlelibrary.data.room.models.TWXCollection;
import com.allalin.articlelibrary.data.room.models.TWXProject;
import com.allalin.articlelibrary.ui.activities.collection.browse.TWXBrowseCollectionActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class TWXProjectActivityTest {
    private PlatformStandIn server;

    @Before
    public void startServer() throws Exception {
        server = PlatformStandIn.start();
        System.setProperty("allalin.environment", server.url);
    }

    @After
    public void stopServer() {
        System.clearProperty("allalin.environment");
        server.stop();
    }

    @Test
    public void launcherLoadsTheProjectAndOpensItsRootCollection() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        ActivityController<TWXProjectActivity> controller =
                Robolectric.buildActivity(TWXProjectActivity.class, launch).setup();
        Intent next = null;
        for (int i = 0; i < 300 && next == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
            next = shadowOf(controller.get()).getNextStartedActivity();
        }
        assertNotNull("the launcher opened no screen", next);
        assertEquals(TWXBrowseCollectionActivity.class.getName(), next.getComponent().getClassName());
        TWXCollection collection = next.getParcelableExtra("collection", TWXCollection.class);
        assertEquals("root", collection.getId());
        assertTrue(collection.isRoot());
        assertEquals("YOUR_PROJECT_ID", next.getParcelableExtra("project", TWXProject.class).getId());
        assertTrue(controller.get().isFinishing());
    }
}
