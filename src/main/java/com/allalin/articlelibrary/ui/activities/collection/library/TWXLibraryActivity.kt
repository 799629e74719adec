/*
 * Shows a project's library screen: the project comes from the launching intent, the library
 * collection style and cell style are read from the Room database in a callback task, and the
 * collection view is then filled with the free collections. Swipe-to-refresh runs a full reload
 * and then repeats that style load. reloadData runs on create, on resume and from
 * reloadRecyclerView; it rebuilds the optional hamburger drawer and decides whether swipe refresh
 * stays enabled. The inherited style field and cellStyle are shared state: the download and
 * long-press toggles rebuild the collection view with whatever styles the last load stored.
 */
package com.allalin.articlelibrary.ui.activities.collection.library

import androidx.activity.result.ActivityResultLauncher
import androidx.recyclerview.widget.RecyclerView
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.RelativeLayout
import androidx.drawerlayout.widget.DrawerLayout
import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult
import com.allalin.articlelibrary.data.callbacks.TWXCallbackWithResult
import com.allalin.articlelibrary.data.room.RoomCallback
import com.allalin.articlelibrary.data.room.TWXDatabase
import com.allalin.articlelibrary.data.room.TWXDatabaseHelper
import com.allalin.articlelibrary.data.room.interfaces.TWXIStyle
import com.allalin.articlelibrary.data.room.models.TWXCollection
import com.allalin.articlelibrary.data.room.models.TWXContentItem
import com.allalin.articlelibrary.data.room.models.TWXProject
import com.allalin.articlelibrary.data.userSettings.TWXPreferences
import com.allalin.articlelibrary.databinding.ActivityBrowseBinding
import com.allalin.articlelibrary.kits.TWXActivityKit
import com.allalin.articlelibrary.kits.TWXColorKit
import com.allalin.articlelibrary.kits.TWXDeviceKit
import com.allalin.articlelibrary.kits.core.TWXLogger
import com.allalin.articlelibrary.ui.TWXAlerter
import com.allalin.articlelibrary.ui.TWXNavigator
import com.allalin.articlelibrary.ui.activities.base.TWXBaseCollectionActivity
import com.allalin.articlelibrary.ui.collection.TWXCollectionView
import com.allalin.articlelibrary.ui.collection.base.adapter.TWXBaseCollectionAdapter
import com.allalin.articlelibrary.ui.menu.TWXMenuView
import com.allalin.articlelibrary.data.callbacks.TWXCallback
import com.allalin.pageslibrary.views.webview.TWXWebView
import com.allalin.pdflibrary.R

/**
 * Registers itself as the collection adapter listener, so item taps, download-icon taps and long
 * presses arrive here. Its web view custom-view and table-of-contents callbacks are left empty.
 * Because onCreate passes this activity to addDrawerListener, the inherited type must also act as
 * a DrawerLayout drawer listener.
 */
class TWXLibraryActivity : TWXBaseCollectionActivity(), TWXBaseCollectionAdapter.CollectionAdapterListener,
    TWXWebView.CustomViewListener {

    /**
     * Assigned in onCreate before reloadData first runs, and reloadData depends on it, so the call
     * order in onCreate must keep inflation first.
     */
    lateinit var activityBrowseBinding: ActivityBrowseBinding

    /**
     * Built once in onCreate. The later !! unwraps rely on onCreate having run.
     */
    private var collectionView: TWXCollectionView? = null
    /**
     * Rebuilt by every reloadData while the project uses the hamburger menu; otherwise it stays
     * null, and openMenu then returns without opening anything.
     */
    private var twxMenuView: TWXMenuView? = null

    /**
     * Loaded together with the inherited style in displayFreeCollections. A null value after the
     * load ends the activity.
     */
    private var cellStyle: TWXIStyle? = null

    // the activity result itself is not used
    override val launcher: ActivityResultLauncher<Intent> = registerForActivityResult(StartActivityForResult()) { }

    /**
     * The project must be read before configureWithProject and displayFreeCollections, because
     * both the toolbar setup and the style queries use its ids.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // load project
        // Android 13 (TIRAMISU) API 33: is the first android version when the java version of getParcelableExtra is deprecated
        project = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            intent.getParcelableExtra("project", TWXProject::class.java)
        } else {
            @Suppress("DEPRECATION") intent.getParcelableExtra<TWXProject>("project")
        }

        // inflate layout
        activityBrowseBinding = ActivityBrowseBinding.inflate(layoutInflater)
        setContentView(activityBrowseBinding.root)

        // set swiperefresh
        activityBrowseBinding.swipeRefreshLayout.setOnRefreshListener {
            // Once the full reload calls back, the styles are queried again and the view is
            // rebuilt; that result handler also stops the refresh spinner.
            fullReload(false, object : TWXCallback() {
                override fun callback() {
                    displayFreeCollections(activityBrowseBinding.contentFrame)
                }
            })
        }

        // configureWithProject and title and back button
        configureWithProject(project, true, getString(R.string.action_library))

        collectionView = TWXCollectionView(
            "library", this, launcher, com.allalin.articlelibrary.R.string.empty,
            com.allalin.articlelibrary.R.string.empty, com.allalin.articlelibrary.R.string.reload_button,
            null
        )
        // The collection view fills the whole content frame, whose background is later painted
        // with the style's color.
        activityBrowseBinding.contentFrame.addView(collectionView, RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.MATCH_PARENT))

        activityBrowseBinding.menuDrawerLayout.addDrawerListener(this)
        reloadData(launcher) { }
        // The loading state shows until the database task below finishes and reconfigures the
        // view.
        collectionView!!.showLoading()

        // This runs after reloadData, so on the first pass the inherited style may still be null
        // and the swipe-refresh direction check in reloadData is skipped until a later reload.
        displayFreeCollections(activityBrowseBinding.contentFrame)
    }

    override fun onResume() {
        super.onResume()
        // Runs every time the screen returns to the foreground, for example after navigating back
        // from a content item, so the menu and swipe state are rebuilt each time.
        reloadData(launcher) { }
    }

    /**
     * Two lookups use the project's library style ids. If either returns nothing, the activity
     * finishes with an error instead of showing unstyled cells. Otherwise the frame background,
     * empty view and collection content are set in onResult.
     */
    fun displayFreeCollections(contentFrame: FrameLayout) {
        TWXDatabaseHelper.executeTask(this@TWXLibraryActivity, object : RoomCallback<Any?> {
            override fun executeQuery(database: TWXDatabase): Any? {
                // The safe calls mean a missing project sends null ids to the DAO instead of
                // throwing here.
                style = database.collectionStyleDao()!!.getFromCollectionStyleId(project?.id, project?.libraryCollectionStyleId)
                cellStyle = database.itemStyleDao()!!.getById(project?.id, project?.libraryCellStyleId)
                return null
            }

            override fun onResult(returnValue: Any?) {
                if (style == null || cellStyle == null) {
                    TWXActivityKit.finishWithError("No style defined!", this@TWXLibraryActivity)
                    return
                }

                // set background color
                val backgroundColorInt = TWXColorKit.parseColor(style!!.backgroundColor)
                contentFrame.setBackgroundColor(backgroundColorInt)
                collectionView!!.setUpEmptyView(project, style)
                collectionView!!.configureWithFreeCollections(
                    this@TWXLibraryActivity, project!!, style, cellStyle, this@TWXLibraryActivity, twxWebviewListener
                )

                // stop swipe refresh animation
                activityBrowseBinding.swipeRefreshLayout.setRefreshing(false)
            }
        })
    }


    /**
     * The base reload runs first, then the menu view is replaced rather than reused, so any
     * earlier instance is dropped from the container.
     */
    override fun reloadData(launcher: ActivityResultLauncher<Intent>, onClickListener: () -> Unit) {
        super.reloadData(launcher, onClickListener)

        // refresh hamburger
        if (project?.useHamburgerMenu == true) {
            activityBrowseBinding.hamburgerContainer.removeAllViews()
            twxMenuView = TWXMenuView(this, launcher, "browse", project!!, twxWebviewListener)
            // The width is the project's menu width scaled by screen density: 300 at density 2.0
            // gives 600 pixels. It is set on both the child and the container's drawer layout
            // params so they match.
            activityBrowseBinding.hamburgerContainer.addView(
                twxMenuView, RelativeLayout.LayoutParams(
                    (project!!.hamburgerMenuWidth * TWXDeviceKit.getDensity(this)).toInt(),
                    RelativeLayout.LayoutParams.MATCH_PARENT
                )
            )
            (activityBrowseBinding.hamburgerContainer.layoutParams as DrawerLayout.LayoutParams).width =
                (project!!.hamburgerMenuWidth * TWXDeviceKit.getDensity(this)).toInt()
            twxMenuView!!.configureMenuView(this, project!!, this)
        }

        // disable swipe refresh for horizontally scrolling collections
        if (style != null && style?.scrollDirection != null) {
            // The comparison ignores case, so "Horizontal" also disables refresh. Any other
            // non-null value turns refresh back on.
            activityBrowseBinding.swipeRefreshLayout.isEnabled = !style!!.scrollDirection.equals("horizontal", true)
        }

        // stop swipe refresh animation
        activityBrowseBinding.swipeRefreshLayout.isRefreshing = false
    }

    override fun onOptionsItemSelected(menuItem: MenuItem): Boolean {
        // The home case calls onBackDispatched but does not return, so it still falls through to
        // the superclass handler.
        if (menuItem.itemId == android.R.id.home) {
            onBackDispatched()
        } else if (menuItem.itemId == 6) {
            // hamburger menu button
            toggleMenu()
            return true
        }
        return super.onOptionsItemSelected(menuItem)
    }

    // MARK: menu button handling

    private fun toggleMenu() {
        // Three cases: the drawer is open showing the menu view, so it closes; it is open showing
        // other content, so the menu is reattached and onPreDrawerOpen is called; it is closed, so
        // it opens.
        if (activityBrowseBinding.menuDrawerLayout.isDrawerOpen(activityBrowseBinding.hamburgerContainer)) {
            if (activityBrowseBinding.hamburgerContainer.getChildAt(0) == twxMenuView) {
                closeMenu()
            } else {
                openMenu()
                onPreDrawerOpen()
            }
        } else {
            openMenu()
        }
    }

    private fun openMenu() {
        if (twxMenuView == null) {
            return
        }
        // The container is cleared first, so exactly one child, the menu view, ends up in it.
        activityBrowseBinding.hamburgerContainer.removeAllViews()

        // calculate the menuWidth depending on device density
        (activityBrowseBinding.hamburgerContainer.layoutParams as DrawerLayout.LayoutParams).width =
            (project!!.hamburgerMenuWidth * TWXDeviceKit.getDensity(this)).toInt()
        activityBrowseBinding.hamburgerContainer.addView(twxMenuView)

        // open the drawer once the menu view has been attached
        activityBrowseBinding.hamburgerContainer.post {
            // The drawer slides in from the end edge, which is the right side in left-to-right
            // layouts.
            activityBrowseBinding.menuDrawerLayout.openDrawer(
                Gravity.END
            )
        }
    }

    private fun closeMenu() {
        activityBrowseBinding.menuDrawerLayout.closeDrawers()
    }

    /**
     * The drawer is closed before the action string is handed to the inherited actionLauncher.
     */
    fun launchAction(action: String?) {
        closeMenu()
        actionLauncher(action)
    }

    // MARK: CollectionView CallBacks

    override fun onContentItemClicked(contentItem: TWXContentItem?) {
        if (isDrawerOpen()) {
            activityBrowseBinding.menuDrawerLayout.closeDrawers()
        }

        // Stored before the asynchronous lookup, so the inherited code can read the tapped item
        // while navigation is pending.
        clickedContentItem = contentItem

        TWXDatabaseHelper.executeTask(this, object : RoomCallback<TWXCollection> {
            override fun executeQuery(database: TWXDatabase): TWXCollection {
                // The item's collectionId selects the collection that navigation needs alongside
                // the item.
                return database.collectionsDao()!!.getById(contentItem!!.collectionId)!!
            }

            override fun onResult(collection: TWXCollection?) {
                try {
                    TWXNavigator.navigateToContentItem(
                        contentItem, collection, project!!, 0, this@TWXLibraryActivity, launcher
                    )
                } catch (e: Exception) {
                    // Navigation failures are only logged, so the library screen stays open.
                    TWXLogger.error(e)
                }
            }
        })
    }

    override fun onContentItemDownloadIconClicked(contentItem: TWXContentItem) {
        if (contentItem == null) {
            TWXAlerter.showError("Content item is null", this)
            return
        }

        clickedContentItem = contentItem
        toggleDownloadIconClickedOfflineCollectionOption(contentItem, object : TWXCallbackWithResult<Boolean?> {
            override fun callback(result: Boolean?) {
                // Only an explicit false result rebuilds the collection view; true or null leaves
                // it as it is.
                if (result != null && !result) {
                    collectionView!!
                        .configureWithFreeCollections(
                            this@TWXLibraryActivity, project!!, style, cellStyle, this@TWXLibraryActivity, twxWebviewListener
                        )
                }
            }
        })
    }

    override fun onContentItemLongClicked(contentItem: TWXContentItem) {
        if (contentItem == null) {
            TWXAlerter.showError("Content item is null", this)
            return
        }

        clickedContentItem = contentItem
        toggleLongPressOfflineCollectionOption(contentItem, object : TWXCallbackWithResult<Boolean?> {
            override fun callback(result: Boolean?) {
                // Same rule as the download toggle: only a false result triggers a rebuild with
                // the stored styles.
                if (result != null && !result) {
                    collectionView!!
                        .configureWithFreeCollections(
                            this@TWXLibraryActivity, project!!, style, cellStyle, this@TWXLibraryActivity, twxWebviewListener
                        )
                }
            }
        })
    }

    override fun onStyleLoaded() {
        // does nothing
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)

        // With no project or no hamburger menu, the drawer is locked closed. The toolbar then gets
        // a loading button or a reload button (the reload button is left out for preview
        // publications), plus a settings button at the root collection.
        if (project == null || !project!!.useHamburgerMenu) {
            activityBrowseBinding.menuDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)

            if (isLoadingBackground) {
                installLoadingButton(menu)
            } else if (!TWXPreferences.isTwixlPreviewPublication(this)) {
                installReloadButton(menu, project)
            }

            // The settings button is only installed at the root collection
            if (collection != null && collection!!.isRoot) {
                // install settings button
                installSettingsButton(menu, project)
            }
        } else {
            if (isLoadingBackground) {
                installLoadingButton(menu)
            } else {
                // With the hamburger menu enabled, the toolbar gets only the loading indicator or
                // the menu button.
                installMenuButton(menu, project)
            }
        }
        // Returning true keeps the options menu displayed.
        return true
    }

    override fun onNewSize(fromProcess: Int, fullSize: Boolean, elementIdentifier: String?) {
        // Only resize events tagged "menu" are forwarded; all other identifiers are ignored.
        if (elementIdentifier == "menu") {
            twxMenuView!!.onSizeResize(fromProcess, fullSize)
        }
    }

    override fun onDetailPageToggleTOC() {
        // does nothing
    }

    override fun onDetailPageHideTOC() {
        // does nothing
    }

    override fun onShowCustomView(view: View?, callback: WebChromeClient.CustomViewCallback?, parentLayoutView: WebView?) {
        // does nothing
    }

    override fun onHideCustomView(parentLayoutView: WebView?) {
        // does nothing
    }

    override fun onDatabaseError(e: Exception?) {
        TWXAlerter.showError(e!!.localizedMessage, this)
    }

    /**
     * This delegates to reloadData only; it does not rerun the style queries in
     * displayFreeCollections.
     */
    override fun reloadRecyclerView() {
        reloadData(launcher) { }
    }
}
