/*
 * Stacks a RecyclerView run by a TWXFreeFlowLayoutManager, a TWXErrorWithButtonView and a
 * ProgressBar in one frame, and show keeps just one of them visible. Each configureWith call goes
 * through load, which builds a new CollectionAdapter, replaces the layout manager, calculator and
 * dividers in configureGrid, and runs its query with TWXDatabaseHelper.executeTask. The adapter's
 * processContentItems ends in preparingContentItemsAreDone, which sets the items, shows the grid
 * or the empty view and calls startLayout. The fields adapter, calculator and layoutPending belong
 * to the newest load.
 */
package com.allalin.articlelibrary.ui.collection

import android.app.Activity
import android.content.Intent
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar
import androidx.activity.result.ActivityResultLauncher
import androidx.annotation.StringRes
import androidx.recyclerview.widget.RecyclerView
import com.allalin.articlelibrary.data.callbacks.TWXCallback
import com.allalin.articlelibrary.data.room.RoomCallback
import com.allalin.articlelibrary.data.room.TWXDatabase
import com.allalin.articlelibrary.data.room.TWXDatabaseHelper
import com.allalin.articlelibrary.data.room.interfaces.TWXIStyle
import com.allalin.articlelibrary.data.room.models.TWXCollection
import com.allalin.articlelibrary.data.room.models.TWXCollectionStyle
import com.allalin.articlelibrary.data.room.models.TWXProject
import com.allalin.articlelibrary.data.room.models.relation.TWXContentItemWithRelation
import com.allalin.articlelibrary.kits.TWXColorKit
import com.allalin.articlelibrary.kits.TWXPixelKit
import com.allalin.articlelibrary.ui.collection.base.adapter.TWXBaseCollectionAdapter
import com.allalin.articlelibrary.ui.collection.base.calculator.TWXNewBaseCalculator
import com.allalin.articlelibrary.ui.collection.base.decoration.TWXItemDivider
import com.allalin.articlelibrary.ui.collection.library.calculator.TWXFreeCollectionsBrowseCalculator
import com.allalin.articlelibrary.ui.error.TWXErrorWithButtonView
import com.allalin.pageslibrary.layoutManager.TWXFreeFlowLayoutManager
import com.allalin.pageslibrary.models.interfaces.TWXWebViewListener

/**
 * A collection's items as item-style cells, laid out by the collection style (columns, padding,
 * spacing, scroll direction) in a free-flow grid, with a loading view and an empty view whose button
 * runs reloadCallback.
 */
class TWXCollectionView(
    private val mode: String,
    private val activity: Activity,
    private val launcher: ActivityResultLauncher<Intent>,
    @StringRes emptyTitle: Int,
    @StringRes emptyText: Int,
    @StringRes reloadButton: Int,
    reloadCallback: TWXCallback? = null
) : FrameLayout(activity) {

    /**
     * Added to the frame first, so the empty and loading views added after it are drawn on top of
     * it.
     */
    val recyclerView = RecyclerView(activity)
    private val loadingView = ProgressBar(activity)
    private val emptyView = TWXErrorWithButtonView(activity, emptyTitle, emptyText, reloadButton, reloadCallback)
    /**
     * Replaced by configureGrid on every load; startLayout asks it to place the cells.
     */
    private var calculator: TWXNewBaseCalculator? = null
    /**
     * Set by startLayout when the calculator's start did not return true, so the grid's next
     * layout pass retries even with an unchanged size.
     */
    private var layoutPending = false

    /**
     * The newest load's adapter, null before the first configure call; a finishing load compares
     * itself with it to tell whether it is stale.
     */
    var adapter: TWXBaseCollectionAdapter? = null
        private set

    init {
        addView(recyclerView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        addView(emptyView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        addView(loadingView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        // The cells are placed once the grid knows its size, and again whenever the size changes.
        recyclerView.addOnLayoutChangeListener { _, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom ->
            if (layoutPending || right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) {
                // Posted so placement runs after the current layout pass rather than inside it; a
                // first pass from 0x0 to 1080x1920, for example, counts as a size change and
                // starts it.
                recyclerView.post { startLayout() }
            }
        }
        showLoading()
    }

    fun showLoading() {
        show(loadingView)
    }

    fun setUpEmptyView(project: TWXProject?, style: TWXCollectionStyle?) {
        // load never changes the empty view's look, so callers set it here.
        emptyView.configureWithCollection(project, style)
    }

    /**
     * The library: for every free collection of the project (not the root and not the menu), the
     * first item that opens it, all in the one cell style.
     */
    fun configureWithFreeCollections(
        activity: Activity, project: TWXProject, style: TWXCollectionStyle?, cellStyle: TWXIStyle?,
        listener: TWXBaseCollectionAdapter.CollectionAdapterListener, webViewListener: TWXWebViewListener
    ) {
        // Only collections whose isFree is exactly true count, so a null flag is left out; a
        // collection with no items yields no cell, so five free collections of which one is empty
        // give four cells.
        load(project, null, style, cellStyle, listener, webViewListener) { database ->
            database.collectionsDao().getByProjectId(project.id)
                .filter { it.isFree == true && !it.isRoot && !it.isHamburgerMenu }
                .sortedBy { it.sortOrder }
                .mapNotNull { database.browseDao().getContentItemWithRelation(it.id).firstOrNull() }
        }
    }

    /** The items a collection shows in browse, each in its own cell style. */
    fun configureWithCollection(
        activity: Activity, project: TWXProject, collection: TWXCollection, style: TWXCollectionStyle?,
        listener: TWXBaseCollectionAdapter.CollectionAdapterListener, webViewListener: TWXWebViewListener
    ) {
        // With no cell style passed, configureGrid picks the per-item calculator and each cell
        // uses its item's own style.
        load(project, collection, style, null, listener, webViewListener) { database ->
            database.browseDao().getItems(collection.id)
        }
    }

    /** Given items (search results, downloads), in the one cell style when there is one, else each in its own. */
    fun configureWithItems(
        project: TWXProject, style: TWXCollectionStyle?, cellStyle: TWXIStyle?, items: List<TWXContentItemWithRelation>,
        listener: TWXBaseCollectionAdapter.CollectionAdapterListener, webViewListener: TWXWebViewListener
    ) {
        // The query ignores the database and returns the given list, but executeQuery still loads
        // the fonts.
        load(project, null, style, cellStyle, listener, webViewListener) { items }
    }

    private fun load(
        project: TWXProject, collection: TWXCollection?, style: TWXCollectionStyle?, cellStyle: TWXIStyle?,
        listener: TWXBaseCollectionAdapter.CollectionAdapterListener, webViewListener: TWXWebViewListener,
        query: (TWXDatabase) -> List<TWXContentItemWithRelation>
    ) {
        val adapter = CollectionAdapter(project, listener, webViewListener, cellStyle)
        adapter.collection = collection
        adapter.backgroundColor = TWXColorKit.parseColor(style?.backgroundColor)
        // Runs before the query starts, so this.adapter already points at the new adapter when any
        // older load delivers its result.
        configureGrid(style, adapter, cellStyle)
        TWXDatabaseHelper.executeTask(activity, object : RoomCallback<List<TWXContentItemWithRelation>> {
            override fun executeQuery(database: TWXDatabase): List<TWXContentItemWithRelation> {
                // Read in the same query step, so the fonts are on the adapter before its items
                // are.
                adapter.fonts = database.fontsDao().getAll()
                return query(database)
            }

            override fun onResult(result: List<TWXContentItemWithRelation>) {
                // The prices are looked up first; preparingContentItemsAreDone then shows the cells.
                adapter.processContentItems(ArrayList(result))
            }
        })
    }

    private fun configureGrid(style: TWXCollectionStyle?, adapter: CollectionAdapter, cellStyle: TWXIStyle?) {
        // Only "horizontal", in any letter case, scrolls sideways; a null style or direction gives
        // vertical scrolling.
        val horizontal = style?.scrollDirection.equals("horizontal", ignoreCase = true)
        val manager = TWXFreeFlowLayoutManager(
            if (horizontal) TWXFreeFlowLayoutManager.SCROLL_HORIZONTAL else TWXFreeFlowLayoutManager.SCROLL_VERTICAL, activity
        )
        manager.setSpacing(px(style?.paddingTop), px(style?.paddingBottom), px(style?.paddingLeft), px(style?.paddingRight))
        manager.setExtraRenderSpace(px(100f))
        // One shared cell style gives the library calculator, which is handed the items in
        // startLayout; without one, an anonymous calculator reads each index's style and web flag
        // from the adapter's current items.
        val calculator = if (cellStyle != null) {
            TWXFreeCollectionsBrowseCalculator(activity, cellStyle)
        } else {
            object : TWXNewBaseCalculator(activity) {
                /**
                 * getOrNull gives a null style for an index past the end or while the adapter has
                 * no items.
                 */
                override fun getItemStyle(index: Int): TWXIStyle? = adapter.contentItems?.getOrNull(index)?.let { adapter.getStyle(it) }

                /**
                 * Cells whose contentType contains "webviewer" in any case are kept on screen; a
                 * missing content type gives false.
                 */
                override fun keepOnScreen(index: Int): Boolean =
                    adapter.contentItems?.getOrNull(index)?.item?.contentType?.contains("webviewer", ignoreCase = true) == true
            }
        }
        calculator.setManager(manager)
        // At least one column: null, 0 or a negative count gives 1, while 3 stays 3.
        calculator.setNumberOfColumns(maxOf(style?.numberOfColumns ?: 1, 1))
        // Spacing along the scroll direction: a horizontal grid uses spacingHorizontal, a vertical
        // one spacingVertical; null becomes 0.
        calculator.setSpacing(px((if (horizontal) style?.spacingHorizontal else style?.spacingVertical)?.toFloat()))
        this.calculator = calculator

        // Decorations from an earlier load are removed first; otherwise every reload would stack
        // another pair of dividers.
        while (recyclerView.itemDecorationCount > 0) {
            recyclerView.removeItemDecorationAt(0)
        }
        recyclerView.addItemDecoration(TWXItemDivider(TWXItemDivider.VERTICAL_DIVIDER, px(style?.spacingHorizontal?.toFloat()), 0, false).apply { maxDifference = 2 })
        recyclerView.addItemDecoration(TWXItemDivider(TWXItemDivider.HORIZONTAL_DIVIDER, px(style?.spacingVertical?.toFloat()), 0, false).apply { maxDifference = 2 })
        recyclerView.layoutManager = manager
        // Scroll bars show only when showScrollbars is true; null leaves them off.
        recyclerView.isVerticalScrollBarEnabled = style?.showScrollbars == true
        recyclerView.isHorizontalScrollBarEnabled = style?.showScrollbars == true
        recyclerView.adapter = adapter
        this.adapter = adapter
    }

    private fun startLayout() {
        // Returns while there is no adapter or its items are still null, so nothing is placed
        // before a load delivers.
        val items = adapter?.contentItems ?: return
        (calculator as? TWXFreeCollectionsBrowseCalculator)?.items = items
        // A new layout manager learns its size only in the next layout pass.
        layoutPending = calculator?.start(items.size) != true
    }

    private fun show(view: View) {
        // The grid is hidden with INVISIBLE, not GONE, so it is still measured and laid out and
        // its size is known when items arrive; the other two views are GONE unless chosen.
        recyclerView.visibility = if (view == recyclerView) View.VISIBLE else View.INVISIBLE
        emptyView.visibility = if (view == emptyView) View.VISIBLE else View.GONE
        loadingView.visibility = if (view == loadingView) View.VISIBLE else View.GONE
    }

    /**
     * Null becomes 0 pixels; other values are scaled by TWXPixelKit.
     */
    private fun px(value: Float?): Int = if (value == null) 0 else TWXPixelKit.scaledPixel(value, activity)

    /**
     * The cells of this view: the style of a cell is the one cell style given, else the item's own;
     * web items are shown in their cells.
     */
    private inner class CollectionAdapter(
        project: TWXProject,
        listener: TWXBaseCollectionAdapter.CollectionAdapterListener,
        webViewListener: TWXWebViewListener,
        private val cellStyle: TWXIStyle?
    ) : TWXBaseCollectionAdapter(mode, project, activity, listener, webViewListener, launcher) {

        override fun allowWebContent(): Boolean = true

        // The shared cell style wins over the item's own; when neither exists the result is null.
        override fun getStyle(it: TWXContentItemWithRelation?): TWXIStyle? = cellStyle ?: it?.itemStyle?.firstOrNull()

        override fun preparingContentItemsAreDone(items: MutableList<TWXContentItemWithRelation>) {
            // An earlier load that ends after a newer one is dropped.
            if (this@TWXCollectionView.adapter !== this) return
            setItems(items)
            // Decided from contentItems after setItems, so a null or empty result shows the empty
            // view with its reload button.
            show(if (contentItems.isNullOrEmpty()) emptyView else this@TWXCollectionView.recyclerView)
            // Starts placing the cells now; if start does not succeed, layoutPending makes the
            // layout listener retry.
            startLayout()
        }
    }
}
