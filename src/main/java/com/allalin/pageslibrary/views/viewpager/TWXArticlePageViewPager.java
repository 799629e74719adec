/*
 * Pages an article horizontally, building on TWXViewPager's wrapped ViewPager2, whose adapter is a
 * TWXArticleViewPagerAdapter. Most IPageViewHolder calls go straight to that adapter, while the
 * current page and the navigation calls go to the ViewPager2. Each selection arrives through
 * onNewPage, which resumes the view at the new position and pauses every other view the adapter
 * holds.
 */
package com.allalin.pageslibrary.views.viewpager;

import android.content.Context;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.allalin.pageslibrary.adapter.TWXArticleViewPagerAdapter;
import com.allalin.pageslibrary.models.TWXPage;
import com.allalin.pageslibrary.models.interfaces.IPageViewHolder;
import com.allalin.pageslibrary.viewholders.base.TWXBaseViewHolder;
import com.allalin.pageslibrary.views.recyclerview.TWXPageCollectionView;

import java.util.List;

/**
 * The pages of an article side by side in a horizontal pager, one TWXPageCollectionView each
 * (made by the TWXArticleViewPagerAdapter set on getPageViewer2()).
 */
public final class TWXArticlePageViewPager extends TWXViewPager implements IPageViewHolder {

    public TWXArticlePageViewPager(Context context) {
        // The orientation is fixed here and cannot be set by callers.
        super(context, ViewPager2.ORIENTATION_HORIZONTAL);
    }

    private TWXArticleViewPagerAdapter getAdapter() {
        // Null until an adapter is set on the ViewPager2; only onNewPage and setScale check for
        // that, and the other methods need the adapter in place.
        return (TWXArticleViewPagerAdapter) getPageViewer2().getAdapter();
    }

    /** The page now shown resumes (and loads its backgrounds); the others pause. */
    @Override
    public void onNewPage(int position) {
        TWXArticleViewPagerAdapter adapter = getAdapter();
        // A selection can be reported before the adapter is set.
        if (adapter == null) {
            return;
        }
        // getPagesViews maps page positions to the views the adapter holds; with views at 1, 2 and
        // 3 and position 2, view 2 resumes while 1 and 3 pause.
        for (int i = 0; i < adapter.getPagesViews().size(); i++) {
            TWXPageCollectionView view = adapter.getPagesViews().valueAt(i);
            if (adapter.getPagesViews().keyAt(i) == position) {
                view.onResume();
            } else {
                view.onPause();
            }
        }
    }

    public void setRecycledViewPool(RecyclerView.RecycledViewPool pool) {
        // Needs the adapter to be set already.
        getAdapter().setRecyclePool(pool);
    }

    @Override
    public TWXBaseViewHolder<?> getItemViewHolder(String id) {
        return getAdapter().getItemViewHolder(id);
    }

    @Override
    public boolean areTheSamePages(List<TWXPage> pages) {
        return getAdapter().areTheSamePages(pages);
    }

    @Override
    public void refreshPages(List<TWXPage> pages) {
        getAdapter().refreshPages(pages);
    }

    @Override
    public void onPause() {
        getAdapter().onPause();
    }

    @Override
    public void onResume() {
        getAdapter().onResume();
    }

    @Override
    public void onReset(boolean force, Object argument) {
        getAdapter().onReset(force, argument);
    }

    @Override
    public boolean isPageVisible(int page) {
        return page == getCurrentPage();
    }

    @Override
    public int getCurrentPage() {
        return getPageViewer2().getCurrentItem();
    }

    @Override
    public int getPagesCount() {
        return getAdapter().getItemCount();
    }

    @Override
    public void showPage(int page, boolean animated) {
        setCurrentItem(page, animated);
    }

    @Override
    public void showNextPage(boolean animated) {
        // ViewPager2 clamps the index to the adapter's range, so on the last page this stays put.
        showPage(getCurrentPage() + 1, animated);
    }

    @Override
    public void showPreviousPage(boolean animated) {
        // On the first page the index -1 is clamped to 0 by ViewPager2.
        showPage(getCurrentPage() - 1, animated);
    }

    @Override
    public void goToBottomOfPage(boolean animated) {
        // Null when the adapter holds no view for the current position; nothing scrolls then.
        TWXPageCollectionView view = getAdapter().getPagesViews().get(getCurrentPage());
        if (view != null) {
            view.goToBottomOfPage(animated);
        }
    }

    /** Before an adapter is set the scale is the adapter's own business. */
    @Override
    public void setScale(double scale) {
        if (getAdapter() != null) {
            getAdapter().setScale(scale);
        }
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        // This class is not a View itself; the params go to the ViewPager2 that hosts place in
        // their layouts.
        getPageViewer2().setLayoutParams(params);
    }
}
