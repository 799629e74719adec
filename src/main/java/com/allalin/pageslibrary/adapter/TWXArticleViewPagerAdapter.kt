/*
 * Supplies a pager with one page per entry of pages. Each page is drawn by a fresh
 * TWXPageCollectionView whose inner TWXArticleRecyclerPageAdapter builds the page's content. Every
 * bound view is stored in pagesViews by position, and all later calls work through that map.
 * Pause, reset and resume reach only the view at the pager's current item, setScale reaches every
 * stored view, and refreshPages pushes new page data into stored views before rebinding. The pool
 * and the scale are read at bind time, so setRecyclePool should come before the first bind.
 */
package com.allalin.pageslibrary.adapter

import android.content.Context
import android.content.Intent
import android.util.SparseArray
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.activity.result.ActivityResultLauncher
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.allalin.pageslibrary.models.TWXPage
import com.allalin.pageslibrary.models.interfaces.IPageViewAdapter
import com.allalin.pageslibrary.models.interfaces.TWXCallbackAnalyticEvent
import com.allalin.pageslibrary.models.interfaces.TWXWebViewListener
import com.allalin.pageslibrary.viewholders.base.TWXBaseViewHolder
import com.allalin.pageslibrary.views.recyclerview.TWXPageCollectionView
import com.allalin.pageslibrary.views.viewpager.TWXArticlePageViewPager
import com.allalin.pageslibrary.views.viewpager.TWXViewPager

class TWXArticleViewPagerAdapter(private val context: Context, private val launcher:ActivityResultLauncher<Intent>,private var pages: List<TWXPage?>?, private val pager: TWXArticlePageViewPager, private val viewPager2Listener: TWXViewPager.OnViewPager2Listener?, private val listener: TWXArticleRecyclerPageAdapter.AdapterListener, private val analyticEventListener: TWXCallbackAnalyticEvent, private val twxWebViewListener: TWXWebViewListener, private val fileContentRepositoryName: String, private val fileFontRepositoryName: String, private val audioPlaysInBackground: Boolean) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), IPageViewAdapter {


    /**
     * Entries are added on bind and never removed here, so the map can still hold views for
     * positions whose holders were recycled. Lookups go by adapter position, not by holder.
     */
    val pagesViews = SparseArray<TWXPageCollectionView>()
    private var scale = 1.0
    private var pool: RecyclerView.RecycledViewPool? = null

    /**
     * Looks in the page shown at the pager's current item, and throws if pageViewer2 is null.
     */
    override fun getItemViewHolder(id: String?): TWXBaseViewHolder<*>? = getItemViewHolder(id, pager.pageViewer2!!.currentItem)
    /**
     * Gives null when nothing was bound at index or when that view's adapter is of another type.
     */
    fun getItemViewHolder(id: String?, index: Int): TWXBaseViewHolder<*>? = if (pagesViews[index] != null && pagesViews[index].adapter is TWXArticleRecyclerPageAdapter) {
        val adapter = pagesViews[index].adapter as TWXArticleRecyclerPageAdapter
        adapter.getItemViewHolder(id)
    } else {
        null
    }

    /**
     * A size mismatch or any differing element returns false; a full element-by-element match
     * returns true. A null entry in the current list throws.
     */
    override fun areTheSamePages(pages: List<TWXPage?>?): Boolean {
        // Throws when either list is null.
        if (pages!!.size != this.pages!!.size) {
            return false
        }
        for (i in pages.indices) {
            if (this.pages!![i]!! != pages[i]) {
                return false
            }
        }
        return true
    }

    override fun getItemCount(): Int = pages!!.size

    /**
     * The position must have been bound, or the null from the array fails the non-null return type
     * and throws.
     */
    fun getView(position: Int): TWXPageCollectionView {
        return pagesViews.get(position)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        // Vertical paging uses the listener passed in, which must then be non-null. Horizontal
        // paging uses a local listener that enables or disables the outer pager directly.
        val viewPagerListener: TWXViewPager.OnViewPager2Listener = if (pager.orientation == ViewPager2.ORIENTATION_VERTICAL) {
            viewPager2Listener!!
        } else {
            object : TWXViewPager.OnViewPager2Listener {
                override fun onViewPager2Disable(disabled: Boolean) {
                    if (disabled) {
                        pager.disable()
                    } else {
                        pager.enable()
                    }
                }
            }

        }

        val page = pages!![position]
        // A new collection view and inner adapter are made on every bind; the recycled holder
        // is cleared of any earlier child before the new view is added.
        val collectionView = TWXPageCollectionView(context, null, viewPagerListener)
        collectionView.setOnClickListener(pager.onClickListener)
        collectionView.adapter = TWXArticleRecyclerPageAdapter(context, launcher,page!!, listener, position, analyticEventListener, twxWebViewListener, viewPagerListener, fileContentRepositoryName, fileFontRepositoryName, audioPlaysInBackground)
        collectionView.setRecycledViewPool(pool)
        // Long pages get scroll direction 0 and all other pages get 3. What these values mean is
        // defined by TWXPageCollectionView.
        if (page.isLongPage) {
            collectionView.setScrollDirection(0)
        } else {
            collectionView.setScrollDirection(3)
        }
        collectionView.setScale(scale)
        // Replaces any earlier view at this position, so the map always tracks the latest bind.
        pagesViews.put(position, collectionView)
        collectionView.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        (holder.itemView as ViewGroup).removeAllViews()
        (holder.itemView as ViewGroup).addView(collectionView)
    }

    /**
     * Each holder is an empty full-size RelativeLayout. Its content is added only in
     * onBindViewHolder.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val layout = RelativeLayout(context)
        layout.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        return ViewHolder(layout)
    }


    /**
     * Only the entry whose key equals the current item is paused. Views at other positions are
     * left as they are.
     */
    override fun onPause() {
        for (i in 0 until pagesViews.size()) {
            val viewPager = pagesViews.valueAt(i)
            val key = pagesViews.keyAt(i)
            if (viewPager.adapter is TWXArticleRecyclerPageAdapter && key == pager.pageViewer2!!.currentItem) {
                (viewPager.adapter as TWXArticleRecyclerPageAdapter).onPause()
            }
        }
    }

    /**
     * Reset runs before startPlaying for the current page. The incoming isConfigChanged is not
     * forwarded; this adapter is passed in its place.
     */
    override fun onReset(hasOrientationChanged: Boolean, isConfigChanged: Any?) {
        for (i in 0 until pagesViews.size()) {
            val viewPager = pagesViews.valueAt(i)
            val key = pagesViews.keyAt(i)
            if (viewPager.adapter is TWXArticleRecyclerPageAdapter && key == pager.pageViewer2!!.currentItem) {
                (viewPager.adapter as TWXArticleRecyclerPageAdapter).onReset(hasOrientationChanged, this)
                (viewPager.adapter as TWXArticleRecyclerPageAdapter).startPlaying()
            }
        }
    }

    override fun onResume() {
        for (i in 0 until pagesViews.size()) {
            val viewPager = pagesViews.valueAt(i)
            val key = pagesViews.keyAt(i)
            if (viewPager.adapter is TWXArticleRecyclerPageAdapter && key == pager.pageViewer2!!.currentItem) {
                (viewPager.adapter as TWXArticleRecyclerPageAdapter).onResume()
            }
        }
    }

    /**
     * The comparison is by reference, so passing the same list instance does nothing even if its
     * contents changed. Stored views whose key is inside the new list get refreshPage before
     * notifyDataSetChanged rebinds them. A null entry in range throws, and keys beyond the new
     * size are left untouched.
     */
    override fun refreshPages(pages: List<TWXPage?>?) {
        if (pages !== this.pages) {
            this.pages = pages
            for (i in 0 until pagesViews.size()) {
                val viewPager = pagesViews.valueAt(i)
                val key = pagesViews.keyAt(i)
                if (key >= 0 && key < pages!!.size) {
                    val page = pages[key]!!
                    viewPager.refreshPage(page)
                }
            }
            notifyDataSetChanged()
        }
    }

    /**
     * Affects only binds made after this call.
     */
    fun setRecyclePool(pool: RecyclerView.RecycledViewPool?) {
        this.pool = pool
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * Stores the scale for later binds and applies it at once to every stored view, including
     * views at positions no longer on screen.
     */
    fun setScale(scale: Double) {
        this.scale = scale
        for (i in 0 until pagesViews.size()) {
            val c = pagesViews.valueAt(i)
            c.setScale(scale)
        }
    }

}
