/*
 * Owns a ViewPager2 built with the given orientation, and is not a View itself. The page-change
 * callback registered in the constructor remembers whether the user dragged, swaps the old page
 * for the new one, and then runs the onNewPage hook and the OnNewPageListener, in that order.
 * Input switching and setCurrentItem act on whichever pager is held at the time, so they follow
 * one given through setViewPager2.
 */
package com.allalin.pageslibrary.views.viewpager;

import android.content.Context;
import android.view.View;

import androidx.viewpager2.widget.ViewPager2;

/**
 * Wraps a ViewPager2 (the view that hosts add to their layouts) and reports page changes to
 * onNewPage and the OnNewPageListener.
 */
public class TWXViewPager {
    /**
     * Kept as passed in; setViewPager2 does not apply it to the new pager.
     */
    private final int orientation;
    private ViewPager2 pageViewer2;
    private OnNewPageListener newPageListener;
    private View.OnClickListener onClickListener;
    /**
     * Changed only inside onPageSelected.
     */
    private int currentPage = -1;
    /**
     * Set by a drag and cleared after every selection, so a selection made by setCurrentItem
     * reports false.
     */
    private boolean isUserSwipe;

    public TWXViewPager(Context context, int orientation) {
        this.orientation = orientation;
        this.pageViewer2 = new ViewPager2(context);
        this.pageViewer2.setOrientation(orientation);
        // Only the pager made here reports its pages; one given through setViewPager2 is only used.
        this.pageViewer2.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrollStateChanged(int state) {
                if (state == ViewPager2.SCROLL_STATE_DRAGGING) {
                    isUserSwipe = true;
                }
            }

            @Override
            public void onPageSelected(int position) {
                // Taken before the overwrite so that the listener gets both the old and the new
                // page.
                int oldPage = currentPage;
                currentPage = position;
                // Subclasses react before the outside listener is told.
                onNewPage(position);
                if (newPageListener != null) {
                    newPageListener.onNewPage(position, oldPage, isUserSwipe);
                }
                isUserSwipe = false;
            }
        });
    }

    public ViewPager2 getPageViewer2() {
        return pageViewer2;
    }

    public void setViewPager2(ViewPager2 pageViewer2) {
        // Later calls to enable, disable and setCurrentItem act on this pager.
        this.pageViewer2 = pageViewer2;
    }

    public int getOrientation() {
        return orientation;
    }

    /** Called with the new position each time a page is selected. */
    public void onNewPage(int position) {
    }

    public void disable() {
        pageViewer2.setUserInputEnabled(false);
    }

    public void enable() {
        pageViewer2.setUserInputEnabled(true);
    }

    public void setPagingEnabled(boolean enabled) {
        pageViewer2.setUserInputEnabled(enabled);
    }

    public void setCurrentItem(int item, boolean animated) {
        pageViewer2.setCurrentItem(item, animated);
    }

    public OnNewPageListener getNewPageListener() {
        return newPageListener;
    }

    public void setNewPageListener(OnNewPageListener newPageListener) {
        this.newPageListener = newPageListener;
    }

    public View.OnClickListener getOnClickListener() {
        return onClickListener;
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public interface OnViewPager2Listener {
        /**
         * True blocks user swiping and false allows it again; TWXPageCollectionView sends true
         * while a gesture lasts.
         */
        void onViewPager2Disable(boolean disable);
    }

    public interface OnNewPageListener {
        /** oldPage is -1 for the first page shown. */
        void onNewPage(int newPage, int oldPage, boolean isUserSwipe);
    }
}
