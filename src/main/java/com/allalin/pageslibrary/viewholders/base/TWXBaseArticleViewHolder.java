package com.allalin.pageslibrary.viewholders.base;

import android.content.Context;
import android.view.View;

import com.allalin.pageslibrary.adapter.TWXArticleRecyclerPageAdapter;
import com.allalin.pageslibrary.models.TWXTwixlElement;

/**
 * Base of the holders of a page's elements. The adapter binds an element and passes the page life
 * cycle (pause, resume, reset, rescale, background loaded) to every attached holder.
 */
public abstract class TWXBaseArticleViewHolder<N extends View, T extends TWXTwixlElement> extends TWXBaseViewHolder<N> {
    /**
     * element and pageAdapter are null until the first onBind. getId checks for this; other
     * callers must too.
     */
    protected T element;
    protected TWXArticleRecyclerPageAdapter pageAdapter;

    public TWXBaseArticleViewHolder(Context context, N baseView) {
        super(context, baseView);
    }

    /**
     * Subclasses call this first, since they read element and pageAdapter right after.
     */
    public void onBind(T item, TWXArticleRecyclerPageAdapter adapter, boolean isScrolling) {
        this.element = item;
        this.pageAdapter = adapter;
    }

    /** The id of the bound element, by which button actions find this holder. */
    public String getId() {
        return element != null ? element.getId() : null;
    }

    /**
     * The life cycle hooks do nothing by default; each holder overrides only the ones it needs.
     */
    public void onResume() {
    }

    public void onPause() {
    }

    public void onReset(boolean force, Object argument) {
    }

    public void onDestroy() {
    }

    public void onBackgroundIsLoaded() {
    }

    public void onEndRescale() {
    }

    public void onStartRescale() {
    }

    public void onUnBind() {
    }
}
