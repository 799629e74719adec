/*
 * Puts both parsed landscape pages into a view-pager adapter, built with the shared helpers, and
 * checks swiping through them. It checks the page count, the sequence of new-page callbacks, that
 * the long second page scrolls vertically, and that id lookup follows the current page.
 */
package com.allalin.pageslibrary.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.allalin.articlelibrary.ui.detail.handler.TWXPublicationXmlHandlerTest;
import com.allalin.pageslibrary.layoutManager.TWXFreeFlowLayoutManager;
import com.allalin.pageslibrary.viewholders.movie.TWXMovieViewHolder;
import com.allalin.pageslibrary.views.viewpager.TWXArticlePageViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TWXArticleViewPagerAdapterTest {

    @Test
    public void swipesThroughTheArticlesPages() throws Exception {
        Activity activity = TWXArticleRecyclerPageAdapterTest.host();
        TWXArticlePageViewPager pager = new TWXArticlePageViewPager(activity);
        TWXArticleViewPagerAdapter adapter = new TWXArticleViewPagerAdapter(activity, TWXArticleRecyclerPageAdapterTest.launcher(),
                new ArrayList<>(TWXPublicationXmlHandlerTest.parse().getLandscapePages()), pager, null,
                TWXArticleRecyclerPageAdapterTest.listener(activity, new ArrayList<>()), (type, value) -> { },
                TWXArticleRecyclerPageAdapterTest.webViewListener(), "content", "fonts", false);
        adapter.setScale(0.3);
        pager.getPageViewer2().setAdapter(adapter);
        List<String> pages = new ArrayList<>();
        // Records each change as "old>new".
        pager.setNewPageListener((newPage, oldPage, isUserSwipe) -> pages.add(oldPage + ">" + newPage));
        activity.setContentView(pager.getPageViewer2());
        // Idling lets the pager lay out and show its first page.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, pager.getPagesCount());
        assertTrue(pager.getItemViewHolder("m1") instanceof TWXMovieViewHolder);

        pager.showNextPage(false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, pager.getCurrentPage());
        // The first page shown reports -1 as its old page, and the swipe reports 0>1.
        assertEquals(List.of("-1>0", "0>1"), pages);
        // the second page is long: it scrolls vertically
        TWXFreeFlowLayoutManager manager = (TWXFreeFlowLayoutManager) adapter.getPagesViews().get(1).getLayoutManager();
        assertEquals(TWXFreeFlowLayoutManager.SCROLL_VERTICAL, manager.getScrollDirection());
        // m1 is on the first page, so once the second page is current the lookup finds nothing.
        assertEquals(null, pager.getItemViewHolder("m1"));
    }
}
