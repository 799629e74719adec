/*
 * Checks that TWXCacheKit.fullCleanupCache removes both the downloaded content of a stored item
 * and files in the media cache, then reports completion through a TWXCallback. The test stores an
 * item in Room on a worker thread and creates one file under each path. It then pumps the main
 * looper until the callback fires or ten seconds pass.
 */
package com.allalin.articlelibrary.kits;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.allalin.articlelibrary.data.callbacks.TWXCallback;
import com.allalin.articlelibrary.data.room.TWXDatabaseHelper;
import com.allalin.articlelibrary.data.room.models.TWXContentItem;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
public class TWXCacheKitTest {

    /**
     * Closes the database after each test so the next test opens its own.
     */
    @After
    public void close() {
        TWXDatabaseHelper.INSTANCE.closeDatabase();
    }

    @Test
    public void cleaningUpDeletesTheMediaCacheAndDownloadedContent() throws IOException, InterruptedException {
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        TWXContentItem item = new TWXContentItem("i1");
        item.setProjectId("p1");
        // Room refuses queries on the main thread by default, so the insert runs on a separate
        // thread and join waits for it before the files are made.
        Thread insert = new Thread(() -> TWXDatabaseHelper.INSTANCE.getDatabase(activity).itemDao().insert(item));
        insert.start();
        insert.join();
        // The content file sits at localPath/itemId/v<contentVersion>/content.pdf. The path is
        // built from the stored item's own version, so cleanup can tie the folder to the item.
        File content = new File(TWXFileKit.localPath(activity) + "/i1/v" + item.getContentVersion() + "/content.pdf");
        File cached = new File(TWXFileKit.cachePath(activity), "cover.jpg");
        // mkdirs returns false when the folder already exists, so both calls must succeed, which
        // needs a fresh files folder.
        assertTrue(content.getParentFile().mkdirs() && content.createNewFile());
        assertTrue(cached.getParentFile().mkdirs() && cached.createNewFile());

        AtomicBoolean done = new AtomicBoolean();
        TWXCacheKit.INSTANCE.fullCleanupCache(activity, new TWXCallback() {
            @Override
            public void callback() {
                done.set(true);
            }
        });
        // Idles the main looper over and over so any work the cleanup posts there can run. After
        // 10 000 ms it stops, leaving done false for the assertion below to fail.
        for (long end = System.currentTimeMillis() + 10_000; !done.get() && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.get());
        assertFalse(content.exists());
        assertFalse(cached.exists());
    }
}
