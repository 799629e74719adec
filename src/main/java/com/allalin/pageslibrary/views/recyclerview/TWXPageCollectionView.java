/*
 * Shows one page's elements in a RecyclerView laid out by a TWXFreeFlowLayoutManager. The
 * manager's layout data is re-read from the adapter's elements each time an adapter is set or the
 * page is refreshed. Touches are watched twice: dispatchTouchEvent can hold the surrounding pager
 * still, and onTouchEvent feeds a tap detector. As an IPageViewHolder it is a single page, index 0
 * of a count of 1, and it passes pause, resume and reset on to its adapter.
 */
package com.allalin.pageslibrary.views.recyclerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

import com.allalin.pageslibrary.adapter.TWXArticleRecyclerPageAdapter;
import com.allalin.pageslibrary.layoutManager.TWXFreeFlowLayoutManager;
import com.allalin.pageslibrary.models.TWXPage;
import com.allalin.pageslibrary.models.interfaces.IPageViewHolder;
import com.allalin.pageslibrary.viewholders.base.TWXBaseViewHolder;
import com.allalin.pageslibrary.views.viewpager.TWXViewPager;

import java.util.List;

/**
 * One page (or a scrollable's or a state's content): a RecyclerView whose TWXFreeFlowLayoutManager
 * places every element of its TWXArticleRecyclerPageAdapter at the element's frame.
 */
public class TWXPageCollectionView extends RecyclerView implements IPageViewHolder {
    /**
     * Made in the constructor and never replaced, so the scroll direction, scale and layout data
     * all change this one instance.
     */
    private final TWXFreeFlowLayoutManager manager;
    /**
     * May be null; dispatchTouchEvent then never blocks a pager.
     */
    private final TWXViewPager.OnViewPager2Listener viewPager2Listener;
    private final GestureDetector tapDetector;

    public TWXPageCollectionView(Context context, AttributeSet attrs, TWXViewPager.OnViewPager2Listener viewPager2Listener) {
        super(context, attrs);
        this.viewPager2Listener = viewPager2Listener;
        // Starts with SCROLL_NONE; setScrollDirection can change it afterwards.
        this.manager = new TWXFreeFlowLayoutManager(TWXFreeFlowLayoutManager.SCROLL_NONE, context);
        setLayoutManager(manager);
        // A tap that no element takes is a click on the page.
        tapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Claiming the down makes onTouchEvent return true for it, so the rest of the
                // gesture still arrives when RecyclerView's own onTouchEvent refuses it, as it
                // does when the layout manager scrolls in neither direction.
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // Fires only once the double-tap timeout has passed with no second tap, and runs
                // the click listener set on this view.
                return performClick();
            }
        });
    }

    private TWXArticleRecyclerPageAdapter getPageAdapter() {
        // Every method that delegates through this needs a TWXArticleRecyclerPageAdapter already
        // set; any other adapter fails the cast.
        return (TWXArticleRecyclerPageAdapter) getAdapter();
    }

    /** The adapter's elements are the layout data: element i is laid out at adapter position i. */
    @Override
    public void setAdapter(Adapter adapter) {
        super.setAdapter(adapter);
        // Other adapter types are still set, but the manager's layout data stays as it was.
        if (adapter instanceof TWXArticleRecyclerPageAdapter) {
            manager.setLayoutData(((TWXArticleRecyclerPageAdapter) adapter).getElements());
        }
    }

    public void setScrollDirection(@TWXFreeFlowLayoutManager.ScrollDirection int scrollDirection) {
        manager.setScrollDirection(scrollDirection);
    }

    public void refreshPage(TWXPage page) {
        getPageAdapter().refreshPage(page);
        // The adapter must refresh first so that getElements returns the new page's elements; the
        // manager does not follow the adapter on its own.
        manager.setLayoutData(getPageAdapter().getElements());
    }

    /** While a content that scrolls sideways is touched, the pager around it does not swipe. */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only content that can scroll sideways competes with the pager's horizontal swipe.
        if (viewPager2Listener != null && manager.canScrollHorizontally()) {
            int action = ev.getActionMasked();
            // True for every action but the last, so DOWN and MOVE block the pager and UP or
            // CANCEL frees it again.
            viewPager2Listener.onViewPager2Disable(action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // The detector sees every event before the RecyclerView does; the results are OR-ed so
        // that either one taking the event keeps the gesture coming.
        boolean tapped = tapDetector.onTouchEvent(e);
        return super.onTouchEvent(e) || tapped;
    }

    @Override
    public TWXBaseViewHolder<?> getItemViewHolder(String id) {
        return getPageAdapter().getItemViewHolder(id);
    }

    @Override
    public boolean areTheSamePages(List<TWXPage> pages) {
        return getPageAdapter().areTheSamePages(pages);
    }

    @Override
    public void refreshPages(List<TWXPage> pages) {
        // Shows only the first page, so the list must hold at least one.
        refreshPage(pages.get(0));
    }

    @Override
    public void onPause() {
        getPageAdapter().onPause();
    }

    @Override
    public void onResume() {
        getPageAdapter().onResume();
    }

    /** Back to the top of the page, then every element resets. */
    @Override
    public void onReset(boolean force, Object argument) {
        // The scroll happens before the elements reset.
        scrollToPosition(0);
        getPageAdapter().onReset(force, argument);
    }

    @Override
    public boolean isPageVisible(int page) {
        return page == 0;
    }

    @Override
    public int getCurrentPage() {
        return 0;
    }

    @Override
    public int getPagesCount() {
        return 1;
    }

    /** A single page has no other page to show. */
    @Override
    public void showPage(int page, boolean animated) {
    }

    @Override
    public void showNextPage(boolean animated) {
    }

    @Override
    public void showPreviousPage(boolean animated) {
    }

    @Override
    public void goToBottomOfPage(boolean animated) {
        // scrollBy and smoothScrollBy are relative, so the page moves down by
        // getLastHeightItemBottom from wherever it is now.
        int distance = manager.getLastHeightItemBottom();
        if (animated) {
            smoothScrollBy(0, distance);
        } else {
            scrollBy(0, distance);
        }
    }

    @Override
    public void setScale(double scale) {
        manager.setScale(scale);
    }
}
