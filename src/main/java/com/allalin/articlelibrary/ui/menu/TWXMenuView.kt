/*
 * The view holds one TWXCollectionView that fills it. configureMenuView looks up the project's
 * hamburger-menu collection and that collection's style in a single database task. In onResult it
 * sets the background, sets up the empty view and fills the collection view, either from that
 * collection or, when the project has none, with no items. onSizeResize gives this view and its
 * parent container the same width. refresh does nothing while the collection view has no adapter.
 */
package com.allalin.articlelibrary.ui.menu

import android.app.Activity
import android.content.Intent
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.activity.result.ActivityResultLauncher
import com.allalin.articlelibrary.R
import com.allalin.articlelibrary.data.room.RoomCallback
import com.allalin.articlelibrary.data.room.TWXDatabase
import com.allalin.articlelibrary.data.room.TWXDatabaseHelper
import com.allalin.articlelibrary.data.room.models.TWXCollection
import com.allalin.articlelibrary.data.room.models.TWXCollectionStyle
import com.allalin.articlelibrary.data.room.models.TWXProject
import com.allalin.articlelibrary.kits.TWXColorKit
import com.allalin.articlelibrary.kits.TWXPixelKit
import com.allalin.articlelibrary.ui.collection.TWXCollectionView
import com.allalin.articlelibrary.ui.collection.base.adapter.TWXBaseCollectionAdapter
import com.allalin.pageslibrary.models.interfaces.TWXWebViewListener

/**
 * The hamburger menu: the project's menu collection, shown as item-style cells in the drawer. A
 * tapped cell goes to the screen's CollectionAdapterListener like any other item.
 */
class TWXMenuView(
    private val activity: Activity,
    launcher: ActivityResultLauncher<Intent>,
    type: String,
    private val project: TWXProject,
    private val webViewListener: TWXWebViewListener
) : FrameLayout(activity) {

    /**
     * Created once, with the type and launcher passed to the constructor; configureMenuView only
     * fills it later and can be called again on the same view.
     */
    private val collectionView = TWXCollectionView(type, activity, launcher, R.string.error_view_nothing_here, R.string.empty, R.string.reload_button)

    val adapter: TWXBaseCollectionAdapter?
        get() = collectionView.adapter

    init {
        addView(collectionView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    fun configureMenuView(activity: Activity, project: TWXProject, listener: TWXBaseCollectionAdapter.CollectionAdapterListener) {
        TWXDatabaseHelper.executeTask(activity, object : RoomCallback<Pair<TWXCollection?, TWXCollectionStyle?>> {
            override fun executeQuery(database: TWXDatabase): Pair<TWXCollection?, TWXCollectionStyle?> {
                val menu = database.collectionsDao().getHamburgerMenuCollection(project.id)
                // The style lookup needs the menu's collectionStyleId, so it runs only when a menu
                // exists. Both queries share one task, so onResult receives them together.
                return Pair(menu, menu?.let { database.collectionStyleDao().getFromCollectionStyleId(project.id, it.collectionStyleId) })
            }

            override fun onResult(result: Pair<TWXCollection?, TWXCollectionStyle?>) {
                val (menu, style) = result
                // -1 is passed to parseColor as the fallback for when there is no style or the
                // style has no background colour.
                setBackgroundColor(TWXColorKit.parseColor(style?.backgroundColor, -1))
                collectionView.setUpEmptyView(project, style)
                if (menu != null) {
                    collectionView.configureWithCollection(activity, project, menu, style, listener, webViewListener)
                } else {
                    // Even without a menu collection the view is configured, with the style
                    // (possibly null) and an empty list, so it is not left unconfigured.
                    collectionView.configureWithItems(project, style, null, emptyList(), listener, webViewListener)
                }
            }
        })
    }

    /** The menu is size dp wide, or as wide as the screen. */
    fun onSizeResize(size: Int, fullSize: Boolean) {
        // While the view has no layout params, for example before it is added to a parent, the
        // call does nothing and does not create them.
        val params = layoutParams ?: return
        params.width = if (fullSize) ViewGroup.LayoutParams.MATCH_PARENT else TWXPixelKit.scaledPixel(size, activity)
        // Assigning layoutParams again is what asks the view to lay itself out with the new width;
        // changing params.width alone does not.
        layoutParams = params
        (parent as? ViewGroup)?.let { container ->
            container.layoutParams?.let { it.width = params.width; container.layoutParams = it }
        }
    }

    fun refresh() {
        adapter?.refresh()
    }
}
