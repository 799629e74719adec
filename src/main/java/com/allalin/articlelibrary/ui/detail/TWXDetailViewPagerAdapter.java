/*
 * Supplies ViewPager2 with one detail page per item map, choosing the page class from the map's
 * "contentType" and giving each page its item id, neighbouring ids, a starting page number and the
 * shared project, collection and style. Every page it creates is recorded by position in a
 * SparseArray, which getFragmentByPosition reads, falling back to fragments the fragment manager
 * restored; the pager's onNewPage also walks that record. setItems swaps the list and notifies the
 * pager, and a failure while creating a page yields an empty plain Fragment instead of an
 * exception.
 */
package com.allalin.articlelibrary.ui.detail;

import android.util.SparseArray;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.allalin.articlelibrary.data.room.models.TWXCollection;
import com.allalin.articlelibrary.data.room.models.TWXCollectionStyle;
import com.allalin.articlelibrary.data.room.models.TWXProject;
import com.allalin.articlelibrary.kits.core.TWXLogger;
import com.allalin.articlelibrary.ui.detail.fragment.TWXDetailPage;
import com.allalin.articlelibrary.ui.detail.fragment.TWXDetailPageArticle;
import com.allalin.articlelibrary.ui.detail.fragment.TWXDetailPageImage;
import com.allalin.articlelibrary.ui.detail.fragment.TWXDetailPageMovie;
import com.allalin.articlelibrary.ui.detail.fragment.TWXDetailPageWebviewer;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class TWXDetailViewPagerAdapter extends FragmentStateAdapter {
    private final TWXCollection collection;
    /**
     * May be null; getItemCount and the lookups then throw through their null checks.
     */
    private List<? extends Map<String, String>> items;
    private final TWXProject project;
    private final TWXCollectionStyle style;
    /**
     * Pages created by createFragment, keyed by position; an entry is replaced when its position
     * is created again and never removed here.
     */
    private final SparseArray<Fragment> fragments;
    /**
     * Cleared after its first match so the start page number is applied once.
     */
    private String startItemId;
    private final int startNumber;
    /**
     * Only stored and exposed by this class.
     */
    private ArrayList<TWXDetailPage> views;
    private final FragmentManager fragmentManager;

    public TWXDetailViewPagerAdapter(FragmentManager supportFragmentManager, Lifecycle lifecycle, TWXProject project, TWXCollection collection, TWXCollectionStyle style, List<? extends Map<String, String>> items, String startItemId, int startNumber) {
        super(supportFragmentManager, lifecycle);
        Intrinsics.checkNotNullParameter(lifecycle, "lifecycle");
        Intrinsics.checkNotNullParameter(project, "project");
        Intrinsics.checkNotNullParameter(collection, "collection");
        Intrinsics.checkNotNullParameter(style, "style");
        Intrinsics.checkNotNull(supportFragmentManager);
        this.project = project;
        this.collection = collection;
        this.style = style;
        this.items = items;
        this.startItemId = startItemId;
        this.startNumber = startNumber;
        this.fragments = new SparseArray<>();
        this.fragmentManager = supportFragmentManager;
    }

    @Override
    public Fragment createFragment(int position) {
        Fragment fragment;
        TWXDetailPage page = null;
        try {
            List<Map<String, String>> items = getItems();
            Intrinsics.checkNotNull(items);
            String id = items.get(position).get("id");
            List<Map<String, String>> items2 = getItems();
            Intrinsics.checkNotNull(items2);
            String contentType = items2.get(position).get("contentType");
            // An item without a content type gets an empty Fragment that is not recorded.
            if (contentType == null) {
                return new Fragment();
            }
            int pageNumber = 0;
            // Only the first page created for the start item opens at startNumber; clearing
            // startItemId makes any later recreation of that page start at 0.
            if (id != null && id.equals(this.startItemId)) {
                this.startItemId = null;
                pageNumber = this.startNumber;
            }
            // Ids of the neighbouring items
            ArrayList neighbourIds = new ArrayList();
            List<Map<String, String>> items3 = getItems();
            Intrinsics.checkNotNull(items3);
            // The next item's id comes first, or the item's own id when it is the last one, then
            // the previous id if there is one: for ids [a, b, c], position 0 gives [b], 1 gives
            // [c, a] and 2 gives [c, b].
            if (items3.size() > position + 1) {
                List<Map<String, String>> items4 = getItems();
                Intrinsics.checkNotNull(items4);
                String nextId = items4.get(position + 1).get("id");
                // A missing id throws here and the outer catch returns an empty Fragment.
                Intrinsics.checkNotNull(nextId);
                neighbourIds.add(nextId);
            } else {
                List<Map<String, String>> items5 = getItems();
                Intrinsics.checkNotNull(items5);
                String currentId = items5.get(position).get("id");
                Intrinsics.checkNotNull(currentId);
                neighbourIds.add(currentId);
            }
            if (position > 0) {
                List<Map<String, String>> items6 = getItems();
                Intrinsics.checkNotNull(items6);
                String previousId = items6.get(position - 1).get("id");
                Intrinsics.checkNotNull(previousId);
                neighbourIds.add(previousId);
            }
            try {
                // Type names match case-insensitively; any type other than the three named here,
                // including unknown ones, gets a webviewer page.
                if (contentType.equalsIgnoreCase("indesign-article")) {
                    TWXDetailPageArticle.Companion companion = TWXDetailPageArticle.Companion;
                    TWXProject project = this.project;
                    TWXCollection collection = this.collection;
                    TWXCollectionStyle style = this.style;
                    fragment = companion.newInstance(position, project, collection, style, id, pageNumber, neighbourIds);
                } else if (contentType.equalsIgnoreCase("image")) {
                    TWXDetailPageImage.Companion companion2 = TWXDetailPageImage.Companion;
                    TWXProject project2 = this.project;
                    TWXCollection collection2 = this.collection;
                    TWXCollectionStyle style2 = this.style;
                    fragment = companion2.newInstance(position, project2, collection2, style2, id, pageNumber, neighbourIds);
                } else if (contentType.equalsIgnoreCase("movie")) {
                    TWXDetailPageMovie.Companion companion3 = TWXDetailPageMovie.Companion;
                    TWXProject project3 = this.project;
                    TWXCollection collection3 = this.collection;
                    TWXCollectionStyle style3 = this.style;
                    fragment = companion3.newInstance(position, project3, collection3, style3, id, pageNumber, neighbourIds);
                } else {
                    TWXDetailPageWebviewer.Companion companion4 = TWXDetailPageWebviewer.Companion;
                    TWXProject project4 = this.project;
                    TWXCollection collection4 = this.collection;
                    TWXCollectionStyle style4 = this.style;
                    fragment = companion4.newInstance(position, project4, collection4, style4, id, pageNumber, neighbourIds);
                }
            } catch (Exception e) {
                // A failing factory is logged and leads to an empty, unrecorded Fragment below.
                fragment = null;
                TWXLogger.INSTANCE.error(e);
            }
            if (fragment instanceof TWXDetailPage) {
                page = (TWXDetailPage) fragment;
            }
            if (page == null) {
                return new Fragment();
            }
            // Recording here is what lets getFragmentByPosition and the pager's onNewPage find
            // this page.
            this.fragments.put(position, page);
            return page;
        } catch (Exception e) {
            TWXLogger.INSTANCE.error(e);
            return new Fragment();
        }
    }

    public final TWXDetailPage getFragmentByPosition(int position) {
        List<Map<String, String>> items = getItems();
        Fragment fragment = null;
        // Positions outside the item list give null; the tag lookup is evaluated even when a
        // recorded page exists, since it is passed as the default.
        if (position >= 0) {
            Intrinsics.checkNotNull(items);
            if (position < items.size()) {
                // After recreation the pager reuses the pages the fragment manager restored
                // (tagged "f" + position) instead of creating them.
                fragment = this.fragments.get(position, this.fragmentManager.findFragmentByTag("f" + position));
            }
        }
        if (fragment instanceof TWXDetailPage) {
            return (TWXDetailPage) fragment;
        }
        return null;
    }

    public final SparseArray<Fragment> getFragments() {
        return this.fragments;
    }

    /**
     * Throws through the null check when no list has been set.
     */
    @Override
    public int getItemCount() {
        List<? extends Map<String, String>> list = this.items;
        Intrinsics.checkNotNull(list);
        return list.size();
    }

    /**
     * Returns the same list viewed as List<Map<String, String>>, or null.
     */
    public final List<Map<String, String>> getItems() {
        return (List) this.items;
    }

    public final ArrayList<TWXDetailPage> getViews() {
        return this.views;
    }

    /**
     * The recorded pages are not cleared here, so entries from the previous list stay keyed by
     * their positions.
     */
    public final void setItems(List<? extends Map<String, String>> list) {
        this.items = list;
        notifyDataSetChanged();
    }

    public final void setViews(ArrayList<TWXDetailPage> views) {
        this.views = views;
    }
}
