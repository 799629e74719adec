package com.allalin.pageslibrary.models.interfaces;

import com.allalin.pageslibrary.adapter.TWXArticleRecyclerPageAdapter;

/**
 * Told when a background tile of the adapter's page has loaded (or failed to).
 */
public interface OnBackgroundedLoadedListener {
    /**
     * Called once per tile, so a page with several tiles calls it several times.
     */
    void onBackgroundLoaded(TWXArticleRecyclerPageAdapter adapter);
}
