/*
 * Shows a scrollable frame as a nested page view with its own page adapter. On each bind it works
 * out the scroll axes from the element's content size compared with the frame size, sets the
 * combined scale and builds a new adapter for the element's children. Once layout is done it
 * scrolls to the content's start offset. A scroll listener attached once in the constructor
 * reports the first drag to analytics and, when paging is on, snaps to a whole frame when
 * scrolling stops. Lifecycle calls go to the current adapter, if there is one.
 */
package com.allalin.pageslibrary.viewholders.scrollable;

import android.content.Context;
import android.content.Intent;

import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.allalin.pageslibrary.adapter.TWXArticleRecyclerPageAdapter;
import com.allalin.pageslibrary.layoutManager.TWXFreeFlowLayoutManager;
import com.allalin.pageslibrary.models.TWXScrollable;
import com.allalin.pageslibrary.models.TWXTwixlElement;
import com.allalin.pageslibrary.models.interfaces.OnBackgroundedLoadedListener;
import com.allalin.pageslibrary.models.interfaces.TWXCallbackAnalyticEvent;
import com.allalin.pageslibrary.models.interfaces.TWXWebViewListener;
import com.allalin.pageslibrary.viewholders.base.TWXBaseArticleViewHolder;
import com.allalin.pageslibrary.views.recyclerview.TWXPageCollectionView;
import com.allalin.pageslibrary.views.viewpager.TWXViewPager;

/**
 * A scrollable frame: the scrollable's content in a nested page view that scrolls along the axes
 * the content overflows, starts at contentX/contentY and, with paging, stops at whole frames.
 */
public final class TWXScrollableHolder extends TWXBaseArticleViewHolder<TWXPageCollectionView, TWXScrollable> {
    /**
     * The fields from here to audioPlaysInBackground are kept only so each bind can build a new
     * inner adapter with the same settings.
     */
    private final ActivityResultLauncher<Intent> launcher;
    private final TWXCallbackAnalyticEvent onAnalyticEventListener;
    private final TWXWebViewListener twxWebViewListener;
    private final TWXViewPager.OnViewPager2Listener viewPager2Listener;
    private final String fileContentRepositoryName;
    private final String fileFontRepositoryName;
    private final boolean audioPlaysInBackground;
    /**
     * Replaced on every bind; null until the first bind, which is why the lifecycle methods check
     * it.
     */
    private TWXArticleRecyclerPageAdapter adapter;
    private OnBackgroundedLoadedListener backgroundedLoadedListener;
    /**
     * Set once and not cleared in this class, so the scroll analytics event is sent at most once
     * for each holder instance.
     */
    private boolean isAnalyticEventSent;

    public TWXScrollableHolder(Context context, ActivityResultLauncher<Intent> launcher, RecyclerView.RecycledViewPool pool,
                               TWXCallbackAnalyticEvent onAnalyticEventListener, TWXWebViewListener twxWebViewListener,
                               TWXViewPager.OnViewPager2Listener viewPager2Listener, String fileContentRepositoryName,
                               String fileFontRepositoryName, boolean audioPlaysInBackground) {
        super(context, new TWXPageCollectionView(context, null, viewPager2Listener));
        this.launcher = launcher;
        this.onAnalyticEventListener = onAnalyticEventListener;
        this.twxWebViewListener = twxWebViewListener;
        this.viewPager2Listener = viewPager2Listener;
        this.fileContentRepositoryName = fileContentRepositoryName;
        this.fileFontRepositoryName = fileFontRepositoryName;
        this.audioPlaysInBackground = audioPlaysInBackground;
        // The pool is shared from outside, so views recycled in the nested list can come from or
        // go to other lists that use the same pool.
        getBaseView().setRecycledViewPool(pool);
        getBaseView().addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING && !isAnalyticEventSent) {
                    isAnalyticEventSent = true;
                    // element is read when the event fires, so the event uses the analytics name
                    // of the latest bound scrollable.
                    onAnalyticEventListener.callback("view-scrollable-content", element.getAnalyticsName());
                } else if (newState == RecyclerView.SCROLL_STATE_IDLE && element.isEnablePaging()) {
                    // Runs at rest, and also after the smooth scroll started by snapToPage ends,
                    // so the snap check runs again but finds nothing left to move.
                    snapToPage();
                }
            }
        });
    }

    @Override
    public void onBind(TWXScrollable item, TWXArticleRecyclerPageAdapter pageAdapter, boolean isScrolling) {
        super.onBind(item, pageAdapter, isScrolling);
        TWXPageCollectionView view = getBaseView();
        view.setElevation(item.getElevation(pageAdapter.getMediaHolder()));
        // The content is laid out at the page scale times the element's full-visible scale, while
        // the frame size uses the page scale alone.
        double scale = pageAdapter.getScale() * item.getFullVisibleScale();
        // Zooming turns on both axes. Otherwise an axis scrolls only if the content is larger than
        // the frame. For example, content 500 wide in a frame 300 wide, and 150 high in a frame
        // 200 high, gives SCROLL_HORIZONTAL.
        boolean horizontal = item.isEnableZooming() || item.getContentW(scale) > item.getWidth(pageAdapter.getScale());
        boolean vertical = item.isEnableZooming() || item.getContentH(scale) > item.getHeight(pageAdapter.getScale());
        view.setScrollDirection(horizontal && vertical ? TWXFreeFlowLayoutManager.SCROLL_FREE
                : horizontal ? TWXFreeFlowLayoutManager.SCROLL_HORIZONTAL
                : vertical ? TWXFreeFlowLayoutManager.SCROLL_VERTICAL : TWXFreeFlowLayoutManager.SCROLL_NONE);
        view.setHorizontalScrollBarEnabled(item.isShowScrollbars());
        view.setVerticalScrollBarEnabled(item.isShowScrollbars());
        view.setScale(scale);
        // Scrolling moves the content's frames, so content shown again starts from its origin.
        for (TWXTwixlElement content : item.getElements()) {
            content.updateDataFromOrig(0, 0);
        }
        // A new adapter is built for each bind, so the nested list always shows the children of
        // the element just bound.
        adapter = new TWXArticleRecyclerPageAdapter(getContext(), launcher, item, pageAdapter.getListener(), pageAdapter.getPageNumber(),
                onAnalyticEventListener, twxWebViewListener, viewPager2Listener, fileContentRepositoryName, fileFontRepositoryName,
                audioPlaysInBackground);
        // Set before setAdapter so the listener is already in place when the first children are
        // bound.
        adapter.setBackgroundedLoadedListener(backgroundedLoadedListener);
        view.setAdapter(adapter);
        // Posted so the scroll to the content's start offset runs after the new adapter has had
        // its layout pass.
        view.post(() -> view.scrollBy(item.getContentX(scale), item.getContentY(scale)));
    }

    /** Moves to the whole frame nearest to the scroll position. */
    private void snapToPage() {
        // The layout manager is assumed to be the TWXFreeFlowLayoutManager; the cast fails for any
        // other kind.
        TWXFreeFlowLayoutManager manager = (TWXFreeFlowLayoutManager) getBaseView().getLayoutManager();
        int width = getBaseView().getWidth();
        int height = getBaseView().getHeight();
        // The negated left and top of the first item give how far the content has been scrolled on
        // each axis.
        int x = -manager.getFirstWidthItemLeft();
        int y = -manager.getFirstHeightItemTop();
        // Rounds to the nearest multiple of the view's size. With width 400: x 650 gives 1.625,
        // rounded to 2, so dx = 800 - 650 = 150; x 500 gives 1.25, rounded to 1, so dx = -100. A
        // size of 0, before layout, moves nothing.
        int dx = width > 0 ? Math.round((float) x / width) * width - x : 0;
        int dy = height > 0 ? Math.round((float) y / height) * height - y : 0;
        // Skipping an aligned position stops the cycle in which each snap ends at rest and calls
        // for another snap.
        if (dx != 0 || dy != 0) {
            getBaseView().smoothScrollBy(dx, dy);
        }
    }

    public TWXArticleRecyclerPageAdapter getAdapter() {
        return adapter;
    }

    public void setBackgroundedLoadedListener(OnBackgroundedLoadedListener backgroundedLoadedListener) {
        this.backgroundedLoadedListener = backgroundedLoadedListener;
    }

    @Override
    public void onPause() {
        if (adapter != null) {
            adapter.onPause();
        }
    }

    @Override
    public void onResume() {
        if (adapter != null) {
            adapter.onResume();
        }
    }

    @Override
    public void onReset(boolean force, Object argument) {
        if (adapter != null) {
            adapter.onReset(force, argument);
        }
    }
}
