package com.allalin.pageslibrary.models.interfaces;

import com.allalin.pageslibrary.models.TWXPage;
import com.allalin.pageslibrary.viewholders.base.TWXBaseViewHolder;

import java.util.List;

/**
 * What the pages adapters share: finding a live element holder and passing the page life cycle on.
 */
public interface IPageViewAdapter {
    /**
     * id is the element id, as TWXBaseArticleViewHolder.getId returns it.
     */
    TWXBaseViewHolder<?> getItemViewHolder(String id);

    boolean areTheSamePages(List<TWXPage> pages);

    void refreshPages(List<TWXPage> pages);

    void onPause();

    void onResume();

    void onReset(boolean force, Object argument);
}
