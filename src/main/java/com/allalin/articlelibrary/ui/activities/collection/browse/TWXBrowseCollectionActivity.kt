/*
 * Shows one collection's items in a collection view inside a drawer layout with pull-to-refresh.
 * onCreate checks that both the project and the collection exist, builds the views and shows the
 * loading state. onStyleLoaded then calls reloadData, which rebuilds the hamburger menu and fills
 * the collection view. Pull-to-refresh and results from launched screens both go through one
 * shared callback object, which the companion's handlers serve. The toolbar buttons depend on
 * whether the project uses the hamburger menu and whether a background load is running, and item
 * taps, long presses and download icons are passed on to the base class.
 */
package com.allalin.articlelibrary.ui.activities.collection.browse

import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.widget.FrameLayout
import android.widget.RelativeLayout
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult
import androidx.drawerlayout.widget.DrawerLayout
import com.allalin.articlelibrary.R
import com.allalin.articlelibrary.data.callbacks.TWXCallback
import com.allalin.articlelibrary.data.callbacks.TWXCallbackWithResult
import com.allalin.articlelibrary.data.room.TWXDatabaseHelper
import com.allalin.articlelibrary.data.room.models.TWXContentItem
import com.allalin.articlelibrary.data.userSettings.TWXPreferences
import com.allalin.articlelibrary.databinding.ActivityBrowseBinding
import com.allalin.articlelibrary.kits.TWXColorKit
import com.allalin.articlelibrary.kits.TWXDeviceKit
import com.allalin.articlelibrary.kits.core.TWXLogger
import com.allalin.articlelibrary.ui.TWXNavigator
import com.allalin.articlelibrary.ui.activities.base.GetContentItemFromCollectionCallback
import com.allalin.articlelibrary.ui.activities.base.TWXBaseCollectionActivity
import com.allalin.articlelibrary.ui.collection.TWXCollectionView
import com.allalin.articlelibrary.ui.collection.base.adapter.TWXBaseCollectionAdapter
import com.allalin.articlelibrary.ui.menu.TWXMenuView
import com.allalin.articlelibrary.util.analytics.TWXNewAnalyticsService

/**
 * A collection's items as a grid of item-style cells (the first screen after the launcher is the
 * root collection's). Tapping a cell opens its item, pulling down reloads the project, and the
 * toolbar or the hamburger menu gives the reload, settings, offline and menu actions.
 */
class TWXBrowseCollectionActivity : TWXBaseCollectionActivity(), TWXBaseCollectionAdapter.CollectionAdapterListener {

    /**
     * Set only in onCreate, and only after the project and collection checks pass, so code that
     * can run earlier checks isInitialized first.
     */
    lateinit var activityBrowseBinding: ActivityBrowseBinding

    /**
     * Created in onCreate together with the binding, so it is non-null wherever the binding has
     * been initialized.
     */
    private var collectionView: TWXCollectionView? = null
    /**
     * Replaced on every reloadData when the project uses the hamburger menu and null otherwise,
     * which is why toggleMenu and onNewSize check it.
     */
    private var twxMenuView: TWXMenuView? = null
    /**
     * The same object is passed as the activity result callback and as the refresh listener. It
     * has to be declared before launcher, because property initializers run in order and
     * launcher's registration reads it.
     */
    private val browseCollectionCallback = BrowseCollectionCallback(this)

    /**
     * Registered as a property initializer, so registration happens while the activity is being
     * constructed, before it is started.
     */
    override val launcher: ActivityResultLauncher<Intent> = registerForActivityResult(StartActivityForResult(), browseCollectionCallback)

    companion object {
        /** Pull to refresh: the project is fetched again, then the collection is shown anew. */
        @JvmStatic
        fun handleListenerEvent(activity: TWXBrowseCollectionActivity) {
            activity.fullReload(false, null)
        }

        /** A collection bought or unlocked in the screen that answers opens; other results as in every collection screen. */
        @JvmStatic
        fun handleActivityResult(activity: TWXBrowseCollectionActivity, result: ActivityResult) {
            // The result message and the collection id both come from the returned intent, and
            // both are null-safe when no data came back.
            val message = activity.getResultMessage(result.data)
            val paidCollectionId = result.data?.getStringExtra("com.allalin.twixlreader.COLLECTION_ID")
            // Both conditions must hold: for example, message 1 with a null or empty id falls
            // through to the shared handler.
            if ((message == 1 || message == 11) && !paidCollectionId.isNullOrEmpty()) {
                // Moves to the returned collection and passes a lambda that reloads this screen
                // with its own launcher.
                activity.goToCollection(paidCollectionId, activity) { activity.reloadData(activity.launcher) {} }
            } else {
                handleFirstActivityResult(activity, result)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Local copies allow smart casts from here on.
        val project = project
        val collection = collection
        if (project == null || collection == null) {
            TWXLogger.error("COLLECTION OR PROJECT WAS NULL")
            // Returns before inflating the binding, so activityBrowseBinding stays uninitialized
            // on this path.
            onBackDispatched()
            return
        }

        activityBrowseBinding = ActivityBrowseBinding.inflate(layoutInflater)
        setContentView(activityBrowseBinding.root)
        activityBrowseBinding.swipeRefreshLayout.setOnRefreshListener(browseCollectionCallback)
        // The activity itself is registered as the drawer listener.
        activityBrowseBinding.menuDrawerLayout.addDrawerListener(this)
        configureWithProject(project, showBackButton, collection.title)

        // Its reload button reruns reloadData rather than a full project fetch.
        collectionView = TWXCollectionView(
            "browse", this, launcher, R.string.error_view_nothing_here, R.string.empty, R.string.reload_button,
            object : TWXCallback() {
                override fun callback() {
                    reloadData(launcher) {}
                }
            })
        activityBrowseBinding.contentFrame.addView(
            collectionView, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
        )
        collectionView!!.showLoading()

        // The item that leads to this collection is the one its offline button removes.
        if (!collection.isRoot) {
            TWXDatabaseHelper.executeTask(this, GetContentItemFromCollectionCallback(project, collection, this))
        }
        // Opened at one of its own items (a link to it): that item opens at once.
        val item = contentItem
        // savedInstanceState must be null so that a recreated activity does not open the item
        // again. The item must also belong to this collection and must not be a collection link; a
        // link item with the same collectionId is not opened here.
        if (savedInstanceState == null && item != null && item.collectionId == collection.id && item.contentType != "collection-link") {
            TWXNavigator.navigateToContentItem(item, collection, project, itemPageNumber, this, launcher)
        }
    }

    override fun onResume() {
        super.onResume()
        // As the detail screen does: a sign-in or sign-out in a dialog reaches the next reload
        updateProject()
        if (collection != null) {
            // Logged on every resume, with "browse" as the screen kind.
            TWXNewAnalyticsService.getInstance(this).trackCollectionIdView(collection, project, "browse", firebaseAnalytics)
        }
    }

    override fun onStyleLoaded() {
        activityBrowseBinding.contentFrame.setBackgroundColor(TWXColorKit.parseColor(style?.backgroundColor, -1))
        collectionView!!.setUpEmptyView(project, style)
        // The first real fill of the collection view happens here, once a style exists.
        reloadData(launcher) {}
    }

    /**
     * The base reload runs first, and then the guards make this a no-op if onCreate bailed out
     * early.
     */
    override fun reloadData(launcher: ActivityResultLauncher<Intent>, onClickListener: () -> Unit) {
        super.reloadData(launcher, onClickListener)
        val project = project ?: return
        val collection = collection ?: return
        if (!::activityBrowseBinding.isInitialized) return

        if (project.useHamburgerMenu) {
            // The width is in density-independent units scaled to pixels: 280 at density 2.0 gives
            // 560 px.
            val width = (project.hamburgerMenuWidth * TWXDeviceKit.getDensity(this)).toInt()
            // The old menu view is removed before a new one is added, so repeated reloads keep
            // exactly one.
            activityBrowseBinding.hamburgerContainer.removeAllViews()
            twxMenuView = TWXMenuView(this, launcher, "browse", project, twxWebviewListener)
            activityBrowseBinding.hamburgerContainer.addView(twxMenuView, RelativeLayout.LayoutParams(width, RelativeLayout.LayoutParams.MATCH_PARENT))
            (activityBrowseBinding.hamburgerContainer.layoutParams as DrawerLayout.LayoutParams).width = width
            twxMenuView!!.configureMenuView(this, project, this)
        }

        collectionView!!.configureWithCollection(this, project, collection, style, this, twxWebviewListener)

        // A horizontally scrolling collection can't be pulled down.
        activityBrowseBinding.swipeRefreshLayout.isEnabled = !style?.scrollDirection.equals("horizontal", true)
        // Stops the spinner after every reload, including one started by a pull.
        activityBrowseBinding.swipeRefreshLayout.isRefreshing = false
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)
        // With no project, only what super installed is shown.
        val project = project ?: return true
        if (!project.useHamburgerMenu) {
            // Without a hamburger menu the drawer is locked closed, so it cannot be swiped open.
            activityBrowseBinding.menuDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
            // While a background load runs, the loading button takes the place of the reload
            // button.
            if (isLoadingBackground) {
                installLoadingButton(menu)
            } else if (!TWXPreferences.isTwixlPreviewPublication(this)) {
                installReloadButton(menu, project)
            }
            val collection = collection
            // Only the root collection gets settings; any other collection gets the offline button
            // instead.
            if (collection != null && collection.isRoot) {
                installSettingsButton(menu, project)
            } else if (collection != null) {
                installOfflineButton(menu, collection)
            }
        } else if (isLoadingBackground) {
            installLoadingButton(menu)
        } else {
            installMenuButton(menu, project)
        }
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The hamburger item is handled here; every other item goes to the base class.
        if (item.itemId == MENU_HAMBURGER) {
            toggleMenu()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    private fun toggleMenu() {
        if (activityBrowseBinding.menuDrawerLayout.isDrawerOpen(activityBrowseBinding.hamburgerContainer)) {
            activityBrowseBinding.menuDrawerLayout.closeDrawers()
        } else if (twxMenuView != null) {
            // Opens only after reloadData has built a menu view. Posting defers the open until the
            // current event has been handled.
            activityBrowseBinding.hamburgerContainer.post { activityBrowseBinding.menuDrawerLayout.openDrawer(Gravity.END) }
        }
    }

    // MARK: CollectionView CallBacks

    override fun onContentItemClicked(contentItem: TWXContentItem?) {
        // Taps on non-highlightable items are ignored.
        if (contentItem == null || !contentItem.isHighlightable) return
        // An open menu is closed before the item opens.
        if (isDrawerOpen()) {
            activityBrowseBinding.menuDrawerLayout.closeDrawers()
        }
        openContentItem(contentItem)
    }

    override fun onContentItemDownloadIconClicked(contentItem: TWXContentItem) {
        // Records the item in the base field before starting the offline toggle flow.
        clickedContentItem = contentItem
        toggleDownloadIconClickedOfflineCollectionOption(contentItem, object : TWXCallbackWithResult<Boolean?> {
            override fun callback(result: Boolean?) {
            }
        })
    }

    override fun onContentItemLongClicked(contentItem: TWXContentItem) {
        clickedContentItem = contentItem
        toggleLongPressOfflineCollectionOption(contentItem, object : TWXCallbackWithResult<Boolean?> {
            override fun callback(result: Boolean?) {
            }
        })
    }

    override fun onNewSize(size: Int, showBorder: Boolean, borderColor: String?) {
        // Only resizes tagged "menu" reach the menu view, and nothing happens while no menu view
        // exists.
        if (borderColor == "menu") {
            twxMenuView?.onSizeResize(size, showBorder)
        }
    }

    override fun reloadRecyclerView() {
        // Reruns the whole reload, so the hamburger menu is rebuilt as well.
        reloadData(launcher) {}
    }

    override fun onDatabaseError(e: Exception?) {
        displayError(e?.message)
    }

    /**
     * Overload for callers without a launcher, which uses this activity's launcher.
     */
    fun forceFullReloadWithHUD() {
        forceFullReloadWithHUD(launcher)
    }
}
