package com.allalin.pageslibrary.models.interfaces;

import android.view.ViewGroup;

/**
 * A view that shows an article's pages: one page (TWXPageCollectionView) or a pager of pages
 * (TWXArticlePageViewPager). Page numbers start at 0.
 */
public interface IPageViewHolder extends IPageViewAdapter {
    boolean isPageVisible(int page);

    int getCurrentPage();

    int getPagesCount();

    /**
     * page counts from 0, the same numbering getCurrentPage returns.
     */
    void showPage(int page, boolean animated);

    void showNextPage(boolean animated);

    void showPreviousPage(boolean animated);

    void goToBottomOfPage(boolean animated);

    /**
     * Elements measure themselves in unscaled page units times this scale.
     */
    void setScale(double scale);

    void setLayoutParams(ViewGroup.LayoutParams params);
}
