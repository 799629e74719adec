/*
 * Wraps the base pager's ViewPager2 with a detail-page adapter and navigates it by item id.
 * reloadData builds and attaches the adapter on its first call and afterwards only swaps the item
 * list. Most other methods read that adapter, and getItemIndex, goToItem and onNewPage throw
 * through their null checks if reloadData has not run. Pages are found through the adapter's
 * getFragmentByPosition, and onNewPage uses the adapter's record of created pages to load the page
 * at the new position and unload all others.
 */
package com.allalin.articlelibrary.ui.detail;

import androidx.viewpager2.widget.ViewPager2;

import android.content.Context;
import android.util.SparseArray;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;

import com.allalin.articlelibrary.data.room.models.TWXCollection;
import com.allalin.articlelibrary.data.room.models.TWXCollectionStyle;
import com.allalin.articlelibrary.data.room.models.TWXContentItem;
import com.allalin.articlelibrary.data.room.models.TWXProject;
import com.allalin.articlelibrary.kits.core.TWXLogger;
import com.allalin.articlelibrary.ui.detail.fragment.TWXDetailPage;
import com.allalin.articlelibrary.ui.detail.fragment.TWXDetailPageArticle;
import com.allalin.pageslibrary.views.viewpager.TWXViewPager;

import kotlin.jvm.internal.Intrinsics;

import java.util.List;
import java.util.Map;

public final class TWXDetailViewPager extends TWXViewPager {
    /**
     * Set by reloadData or setAdapter; null until then.
     */
    private TWXDetailViewPagerAdapter adapter;
    /**
     * Starts true; this class only stores and exposes it.
     */
    private boolean defaultPagingEnabled;

    public TWXDetailViewPager(Context context) {
        super(context, 0);
        Intrinsics.checkNotNull(context);
        this.defaultPagingEnabled = true;
    }

    private final TWXDetailViewPagerAdapter getAdapter() {
        return this.adapter;
    }

    private final TWXDetailPage getDetailPage(int position) {
        if (this.adapter == null) {
            return null;
        }
        TWXDetailViewPagerAdapter adapter = this.adapter;
        Intrinsics.checkNotNull(adapter);
        return adapter.getFragmentByPosition(position);
    }

    /**
     * Linear scan for the first item map whose "id" equals id, compared with null-tolerant
     * equality; with items [{id=a}, {id=b}] the id "b" gives 1 and "c" gives -1.
     */
    private final int getItemIndex(String id) {
        TWXDetailViewPagerAdapter adapter = this.adapter;
        Intrinsics.checkNotNull(adapter);
        List<Map<String, String>> items = adapter.getItems();
        Intrinsics.checkNotNull(items);
        int size = items.size();
        for (int index = 0; index < size; index++) {
            TWXDetailViewPagerAdapter adapter2 = this.adapter;
            Intrinsics.checkNotNull(adapter2);
            List<Map<String, String>> items2 = adapter2.getItems();
            Intrinsics.checkNotNull(items2);
            Map<String, String> map = items2.get(index);
            Intrinsics.checkNotNull(map);
            if (Intrinsics.areEqual(id, map.get("id"))) {
                return index;
            }
        }
        return -1;
    }

    /**
     * Turns swiping off before the base class disables the pager; enable mirrors this.
     */
    @Override
    public void disable() {
        setPagingEnabled(false);
        super.disable();
    }

    @Override
    public void enable() {
        setPagingEnabled(true);
        super.enable();
    }

    public final TWXContentItem getContentItem(int index) {
        // Null when there is no adapter or no page recorded or restored for that index.
        TWXDetailPage detailPage = this.adapter == null ? null : getDetailPage(index);
        if (detailPage == null) {
            return null;
        }
        return detailPage.getContentItem();
    }

    public final TWXContentItem getCurrentContentItem() {
        ViewPager2 pageViewer2 = getPageViewer2();
        Intrinsics.checkNotNull(pageViewer2);
        return getContentItem(pageViewer2.getCurrentItem());
    }

    /**
     * Null when no adapter is set or the fragment at the current position is missing or not a
     * detail page.
     */
    public final TWXDetailPage getCurrentDetailPage() {
        if (getAdapter() == null) {
            return null;
        }
        TWXDetailViewPagerAdapter adapter = getAdapter();
        Intrinsics.checkNotNull(adapter);
        ViewPager2 pageViewer2 = getPageViewer2();
        Intrinsics.checkNotNull(pageViewer2);
        Fragment fragmentByPosition = adapter.getFragmentByPosition(pageViewer2.getCurrentItem());
        if (fragmentByPosition instanceof TWXDetailPage) {
            return (TWXDetailPage) fragmentByPosition;
        }
        return null;
    }

    public final boolean getDefaultPagingEnabled() {
        return this.defaultPagingEnabled;
    }

    public final List<Map<String, String>> getItems() {
        if (this.adapter == null) {
            return null;
        }
        TWXDetailViewPagerAdapter adapter = this.adapter;
        Intrinsics.checkNotNull(adapter);
        return adapter.getItems();
    }

    /**
     * Returns false when the id is unknown or its index is past the adapter's count; otherwise
     * switches to the item and, for article pages only, passes position on to scroll inside the
     * article. If no page is recorded for the index yet, getDetailPage yields null and no scroll
     * happens.
     */
    public final boolean goToItem(String contentItemId, int position, boolean animated) {
        Intrinsics.checkNotNullParameter(contentItemId, "contentItemId");
        int itemIndex = getItemIndex(contentItemId);
        if (itemIndex < 0) {
            return false;
        }
        if (getAdapter() == null) {
            return false;
        }
        TWXDetailViewPagerAdapter adapter = getAdapter();
        Intrinsics.checkNotNull(adapter);
        if (itemIndex >= adapter.getItemCount()) {
            return false;
        }
        setCurrentItem(itemIndex, animated);
        TWXDetailPage detailPage = getDetailPage(itemIndex);
        if (detailPage instanceof TWXDetailPageArticle) {
            ((TWXDetailPageArticle) detailPage).scrollToPage(position);
        }
        return true;
    }

    /**
     * A page counts as visible only when the position it stored equals the pager's current item.
     */
    public final boolean isFragmentVisible(TWXDetailPage detailPage) {
        Intrinsics.checkNotNullParameter(detailPage, "detailPage");
        int position = detailPage.getPosition();
        ViewPager2 pageViewer2 = getPageViewer2();
        Intrinsics.checkNotNull(pageViewer2);
        return position == pageViewer2.getCurrentItem();
    }

    /**
     * Only pages recorded by the adapter's createFragment are visited: the one whose stored
     * position equals the new position is loaded and every other recorded page is unloaded, so
     * fragments restored by the fragment manager but never recorded are not touched.
     */
    @Override
    public void onNewPage(int position) {
        TWXDetailViewPagerAdapter adapter = this.adapter;
        Intrinsics.checkNotNull(adapter);
        int size = adapter.getFragments().size();
        for (int index = 0; index < size; index++) {
            TWXDetailViewPagerAdapter adapter2 = this.adapter;
            Intrinsics.checkNotNull(adapter2);
            SparseArray<Fragment> fragments = adapter2.getFragments();
            Fragment valueAt = fragments.valueAt(index);
            if (valueAt instanceof TWXDetailPage) {
                TWXDetailPage page = (TWXDetailPage) valueAt;
                if (page.getPosition() == position) {
                    page.onLoad();
                } else {
                    page.onUnload();
                }
            }
        }
    }

    public final void reloadData(FragmentManager supportFragmentManager, Lifecycle lifecycle, TWXProject project, TWXCollection collection, TWXCollectionStyle style, List<? extends Map<String, String>> list, String startItemId, int startNumber) {
        Intrinsics.checkNotNullParameter(lifecycle, "lifecycle");
        Intrinsics.checkNotNullParameter(project, "project");
        Intrinsics.checkNotNullParameter(collection, "collection");
        Intrinsics.checkNotNullParameter(style, "style");
        try {
            // Only the first call builds and attaches an adapter, so the project, collection,
            // style and start item given then stay in force; later calls just replace the list,
            // which notifies the pager.
            if (this.adapter == null) {
                this.adapter = new TWXDetailViewPagerAdapter(supportFragmentManager, lifecycle, project, collection, style, list, startItemId, startNumber);
                ViewPager2 pageViewer2 = getPageViewer2();
                Intrinsics.checkNotNull(pageViewer2);
                pageViewer2.setAdapter(this.adapter);
            }
            TWXDetailViewPagerAdapter adapter = this.adapter;
            Intrinsics.checkNotNull(adapter);
            adapter.setItems(list);
        } catch (Exception e) {
            TWXLogger.INSTANCE.error(e);
        }
    }

    /**
     * Only replaces the field; unlike reloadData it does not attach the adapter to the ViewPager2.
     */
    public final void setAdapter(TWXDetailViewPagerAdapter adapter) {
        this.adapter = adapter;
    }

    public final void setDefaultPagingEnabled(boolean defaultPagingEnabled) {
        this.defaultPagingEnabled = defaultPagingEnabled;
    }
}
