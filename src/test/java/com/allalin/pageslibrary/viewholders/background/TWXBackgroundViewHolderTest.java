/*
 * Checks that a visible page's background tile is loaded by Picasso from tile.png and reported
 * through setBackgroundedLoadedListener. It writes a small PNG, builds an adapter for one empty
 * page with a listener that marks the page visible, then advances both real time and the main
 * looper until the callback fires.
 */
package com.allalin.pageslibrary.viewholders.background;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.ImageView;

import com.allalin.pageslibrary.adapter.TWXArticleRecyclerPageAdapter;
import com.allalin.pageslibrary.adapter.TWXArticleRecyclerPageAdapterTest;
import com.allalin.pageslibrary.models.TWXPage;
import com.allalin.pageslibrary.views.recyclerview.TWXPageCollectionView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class TWXBackgroundViewHolderTest {

    @Test
    public void tileLoadsThroughPicassoAndSignalsThePage() throws Exception {
        Activity activity = TWXArticleRecyclerPageAdapterTest.host();
        // This is the file the listener's getBackgroundUrl points at; only its being a readable
        // PNG matters.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", new File(activity.getFilesDir(), "tile.png"));
        List<Object> calls = new ArrayList<>();
        // A 100 by 100 page with no elements, so only its own background holders are created.
        TWXPage page = new TWXPage("p", 0, 100, 0, 100);
        page.setNumber("1");
        TWXPageCollectionView view = new TWXPageCollectionView(activity, null, null);
        TWXArticleRecyclerPageAdapter adapter = new TWXArticleRecyclerPageAdapter(activity, TWXArticleRecyclerPageAdapterTest.launcher(),
                page, TWXArticleRecyclerPageAdapterTest.listener(activity, calls, true), (type, value) -> { },
                TWXArticleRecyclerPageAdapterTest.webViewListener(), disable -> { }, "content", "fonts", false);
        List<TWXArticleRecyclerPageAdapter> loaded = new ArrayList<>();
        adapter.setBackgroundedLoadedListener(loaded::add);
        view.setAdapter(adapter);
        activity.setContentView(view);

        // Picasso decodes on its own threads, batches for 200 ms and answers on the main thread
        for (int i = 0; i < 100 && loaded.isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // The listener must be called exactly once, with this adapter.
        assertEquals(List.of(adapter), loaded);
        assertEquals(List.of(), calls);
        // The holder at position 1 must have its ImageView given the decoded drawable.
        assertNotNull(((ImageView) view.findViewHolderForAdapterPosition(1).itemView).getDrawable());
    }
}
