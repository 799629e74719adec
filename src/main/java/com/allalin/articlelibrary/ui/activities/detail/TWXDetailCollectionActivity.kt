/*
 * Shows a collection's content items in a swiping detail pager, with one end-side drawer that
 * holds either a table-of-contents list or a hamburger menu view. onCreate builds the pager and
 * the TOC list, and picks the start item and page from saved state or the intent. reloadData then
 * reads the collection's items from the Room database on a background task and hands them to the
 * pager, or shows an empty view when none qualify. Results of activities started through launcher
 * come back to one handler, which re-reads project, collection and item before acting on the
 * message number. Pager page changes, in-page links with tp- schemes and drawer callbacks all act
 * on the same pager and drawer container; the container is emptied before the TOC list or the menu
 * view is put in.
 */
package com.allalin.articlelibrary.ui.activities.detail

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.util.ArrayMap
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.WindowInsets
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.RelativeLayout
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.allalin.articlelibrary.R
import com.allalin.articlelibrary.data.callbacks.TWXCallback
import com.allalin.articlelibrary.data.download.TWXDownloadManager
import com.allalin.articlelibrary.data.room.RoomCallback
import com.allalin.articlelibrary.data.room.TWXDatabase
import com.allalin.articlelibrary.data.room.TWXDatabaseHelper
import com.allalin.articlelibrary.data.room.models.TWXCollection
import com.allalin.articlelibrary.data.room.models.TWXContentItem
import com.allalin.articlelibrary.data.userSettings.TWXPreferences
import com.allalin.articlelibrary.data.userSettings.TWXReaderSettings
import com.allalin.articlelibrary.databinding.ActivityDetailBinding
import com.allalin.articlelibrary.kits.TWXActivityKit
import com.allalin.articlelibrary.kits.TWXColorKit
import com.allalin.articlelibrary.kits.TWXDeviceKit
import com.allalin.articlelibrary.kits.TWXPixelKit
import com.allalin.articlelibrary.kits.TWXTimerKit
import com.allalin.articlelibrary.kits.core.TWXLogger
import com.allalin.articlelibrary.ui.TWXNavigator
import com.allalin.articlelibrary.ui.TWXUrlNavigator
import com.allalin.articlelibrary.ui.activities.base.TWXBaseCollectionActivity
import com.allalin.articlelibrary.ui.collection.base.adapter.TWXBaseCollectionAdapter
import com.allalin.articlelibrary.ui.detail.TWXDetailPageDelegate
import com.allalin.articlelibrary.ui.detail.TWXDetailViewPager
import com.allalin.articlelibrary.ui.detail.fragment.TWXDetailPageArticle
import com.allalin.articlelibrary.ui.detail.toc.TWXTOCMenuAdapter
import com.allalin.articlelibrary.ui.error.TWXErrorWithButtonView
import com.allalin.articlelibrary.ui.menu.TWXMenuView
import com.allalin.articlelibrary.util.analytics.TWXNewAnalyticsService
import com.allalin.pageslibrary.views.viewpager.TWXViewPager
import com.allalin.pageslibrary.views.webview.TWXWebView
import java.util.ArrayList

/**
 * The activity is its own listener for TOC selections, detail-page requests, page events,
 * collection-adapter clicks, URL-navigator callbacks and pager page changes. It reads and replaces
 * the inherited project, collection, contentItem and style fields throughout.
 */
class TWXDetailCollectionActivity : TWXBaseCollectionActivity(),
    TWXTOCMenuAdapter.MenuItemSelectedListener, TWXDetailPageDelegate,
    TWXDetailPageArticle.PageListener, TWXBaseCollectionAdapter.CollectionAdapterListener,
    TWXUrlNavigator.TpCollectionCallback, TWXViewPager.OnNewPageListener {

    /**
     * Set to this at the start of onCreate. Many calls unwrap it with !!, so they depend on
     * onCreate having run first.
     */
    override var context: Activity? = null
    private var itemsPager: TWXDetailViewPager? = null
    private var menuTocListview: RecyclerView? = null
    /**
     * Records whether the action bar was showing when a web page entered a custom view, so that
     * onHideCustomView can restore the same toolbar state afterwards.
     */
    private var whenIsOnCustomViewWasToolbarShown = false
    /**
     * Saved in onShowCustomView and invoked in onHideCustomView. onHideCustomView unwraps it with
     * !!, so a show must come before any hide.
     */
    private var mCustomCallback: WebChromeClient.CustomViewCallback? = null
    /**
     * Saved in onShowCustomView and later passed to TWXUrlNavigator, cast to TWXWebView?.
     */
    private var mCustomWebview: WebView? = null
    /**
     * Set from a launcher result (messages 1 and 11), or from the database when the collection's
     * paid collection is free. reloadData() moves to this collection when it is set, and
     * goToCollection clears it.
     */
    var paidCollectionId: String? = null
    private var tocMenuAdapter: TWXTOCMenuAdapter? = null
    /**
     * Is 6 after openMenu has filled the drawer and 2 after onDetailPageShowTOC has.
     * onPreDrawerOpen passes it to menuItemEnableOnlyOne.
     */
    private var menuDrawerId = 6
    /**
     * The page to start at, taken from saved state or the "page_number" extra. currentPageNumber
     * falls back to it when the current pager page is not an article.
     */
    private var startupPageNumber = 0
    /**
     * The item id to start at. currentPageContentItemId falls back to it when the pager has no
     * current item.
     */
    private var startContentItemId: String? = null
    /**
     * The item the activity was started with, captured before saved state can replace contentItem.
     * onContentItemClicked compares its targetCollectionId.
     */
    private var contentItemReceived: TWXContentItem? = null
    /**
     * Non-null only while the last reload found no items. It is removed as soon as a later reload
     * returns items.
     */
    private var emptyView: TWXErrorWithButtonView? = null
    private lateinit var activityDetailBinding: ActivityDetailBinding
    private var twxMenuView: TWXMenuView? = null
    /**
     * True between onPause and the next onResume.
     */
    private var isInBackground = false
    /**
     * Callbacks queued by refresh(). They are run and removed at the end of the next
     * reloadData(launcher, ...) pass.
     */
    private val refreshCallBack = ArrayList<TWXCallback?>()
    /**
     * Handles the result of every activity started through launcher. Message 6 finishes this
     * activity at once with message 6. Any other result first re-reads project, collection, the
     * paid collection and the current item on a database task, and only then acts in onResult.
     */
    override var launcher: ActivityResultLauncher<Intent> =
        registerForActivityResult(StartActivityForResult()) { result: ActivityResult ->
            val intent = result.data
            // Null when the result has no data or no extras. A present bundle without the key
            // yields 0, which is the Bundle.getInt default.
            val requestCode: Int? = intent?.extras?.getInt("REQUEST_CODE")
            val messageNumber = getResultMessage(intent)
            if (messageNumber == 6) {
                TWXActivityKit.finishWithMessage(6, this@TWXDetailCollectionActivity)
            } else {
                // For request codes 8 and 7 the paywall flag is cleared before the database task
                // runs. It is therefore reset even when an "error" extra later stops the handling.
                if (requestCode == 8 || requestCode == 7) {
                    setPaywallActivityCalled(false)
                }

                TWXDatabaseHelper.executeTask<Any?>(
                    context,
                    object : RoomCallback<Any?> {
                        // Kept on the callback object and read only inside executeQuery.
                        var paidCollection: TWXCollection? = null
                        override fun executeQuery(database: TWXDatabase): Any? {
                            // Each row is re-read by its current id, so a deleted row turns the
                            // field to null. onResult checks collection for null before doing
                            // anything else.
                            project = database.projectsDao()!!.getProjectById(project?.id)
                            collection = database.collectionsDao()!!.getById(collection?.id)
                            // This runs only when the collection names a paid collection.
                            // paidCollectionId is set only if that collection is free; otherwise
                            // any earlier value stays.
                            if (!collection?.paidCollectionId.isNullOrEmpty()) {
                                paidCollection =
                                    database.collectionsDao()!!.getById(collection?.paidCollectionId)
                                if (paidCollection?.isFree == true) {
                                    paidCollectionId = paidCollection!!.id
                                }
                            }
                            if (contentItem != null) {
                                contentItem = database.itemDao()!!.getById(contentItem?.id)
                            }
                            return null
                        }

                        override fun onResult(data: Any?) {
                            // A collection that is no longer in the database ends the activity
                            // with message 2.
                            if (collection == null) {
                                TWXActivityKit.finishWithMessage(2, context!!)
                                return
                            }

                            setOptionActionBar(showBackButton, contentItem?.title)

                            // An "error" extra stops all further handling, so the message number
                            // is ignored. The error is shown unless isInvalidAppKeyException
                            // returns true for it.
                            var errorMsg: String? = null
                            if (intent != null) {
                                errorMsg = intent.getStringExtra("error")
                                if (errorMsg != null) {
                                    if (!isInvalidAppKeyException(errorMsg)) {
                                        displayError(errorMsg)
                                    }
                                    return
                                }
                            }

                            // Messages 1 and 11 both take the target collection id from the
                            // COLLECTION_ID extra. Message 1 then does a full reload with HUD.
                            // Message 11 only marks the current item free, which needs contentItem
                            // to be non-null.
                            if (messageNumber == 1) {
                                paidCollectionId = intent?.getStringExtra(
                                    "com.allalin.twixlreader.COLLECTION_ID"
                                )
                                forceFullReloadWithHUD()
                            } else if (messageNumber == 11) {
                                paidCollectionId = intent?.getStringExtra(
                                    "com.allalin.twixlreader.COLLECTION_ID"
                                )
                                contentItem!!.isFree = true
                            } else if (messageNumber == 3 &&
                                (requestCode == 8 || requestCode == 7)
                            ) {
                                // Message 3 from request codes 8 or 7 finishes the activity only
                                // if the project has no entitlement token, the collection is free,
                                // or the collection is not purchased. Otherwise the activity stays
                                // open.
                                if (!project!!.hasEntitlementToken() ||
                                    collection!!.isFree!! ||
                                    !collection!!.isPurchased(context)
                                ) {
                                    finish()
                                }
                            } else if (messageNumber == 3) {
                                // Message 3 from any other request code finishes the activity
                                // unconditionally.
                                finish()
                            } else if (messageNumber == 5 && !collection!!.isRoot) {
                                // Message 5 is passed up to the caller from a non-root collection.
                                // On the root collection, the next branch reloads with HUD
                                // instead.
                                TWXActivityKit.finishWithMessage(5, context!!)
                            } else if (messageNumber == 5) {
                                forceFullReloadWithHUD()
                            } else if (messageNumber == 9) {
                                reloadData()
                            } else if (messageNumber == 8) {
                                if (intent != null) {
                                    val numberOfBack = intent.getIntExtra(
                                        "com.allalin.twixlreader.MESSAGE_NUMBERS_OF_BACK", -1
                                    )
                                    // The activity navigates up only for a count above 1 outside
                                    // the root collection, and it removes one level for itself.
                                    // For example, a count of 3 navigates up 2 more levels. The
                                    // default -1, or a count of 1, does nothing.
                                    if (numberOfBack > 1 && !collection!!.isRoot) {
                                        TWXActivityKit.finishWithNavigateUp(
                                            this@TWXDetailCollectionActivity,
                                            numberOfBack - 1
                                        )
                                    }
                                } else {
                                    // Message 8 with no result intent reloads the data instead.
                                    reloadData()
                                }
                            }
                        }
                    })
            }
        }

    /**
     * The item at the pager's current position. It needs itemsPager and its pageViewer2 to be
     * built.
     */
    private val currentContentItem: TWXContentItem?
        get() = itemsPager!!.getContentItem(itemsPager!!.pageViewer2!!.currentItem)

    /**
     * Prefers the pager's current item id. Before the pager has an item it falls back to
     * startContentItemId, which keeps saved state stable during startup.
     */
    private val currentPageContentItemId: String?
        get() = if (itemsPager!!.currentContentItem != null) {
            itemsPager!!.currentContentItem!!.id
        } else {
            startContentItemId
        }

    /**
     * The page number inside the current article page. Any other page type falls back to
     * startupPageNumber.
     */
    private val currentPageNumber: Int
        get() = if (itemsPager!!.currentDetailPage is TWXDetailPageArticle) {
            (itemsPager!!.currentDetailPage as TWXDetailPageArticle).currentPageNumber
        } else {
            startupPageNumber
        }

    /**
     * Is 0 whenever the current page is not an article page.
     */
    private val pageNumberCount: Int
        get() = if (itemsPager!!.currentDetailPage is TWXDetailPageArticle) {
            (itemsPager!!.currentDetailPage as TWXDetailPageArticle).pageNumberCount
        } else {
            0
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        context = this
        // Window features have to be requested before the content view is set. Here the action bar
        // is overlaid on the content.
        supportRequestWindowFeature(AppCompatDelegate.FEATURE_SUPPORT_ACTION_BAR_OVERLAY)
        super.onCreate(savedInstanceState)

        // When base setup leaves either field null, the activity backs out and returns before
        // inflating the layout. The lateinit binding then stays unset.
        if (collection == null || project == null) {
            onBackDispatched()
            TWXLogger.error("COLLECTION  OR PROJECT WAS NULL")
            return
        }

        // The timer started here is printed once the pager and the TOC list are built.
        TWXTimerKit.startTimer()

        activityDetailBinding = ActivityDetailBinding.inflate(layoutInflater)
        setContentView(activityDetailBinding.root)

        // On API 35 and higher, the detail layout is padded at the top by the system-bar top
        // inset, and its other paddings are kept. For example, an inset of 63 px gives a top
        // padding of 63 px. The insets are returned unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            val detailLayout = findViewById<RelativeLayout>(R.id.detailRelativeLayout)
            window.decorView.setOnApplyWindowInsetsListener { v: View?, insets: WindowInsets ->
                val topInset = insets.getInsets(WindowInsets.Type.systemBars()).top
                detailLayout.setPadding(
                    detailLayout.paddingLeft,
                    topInset, detailLayout.paddingRight, detailLayout.paddingBottom
                )
                insets
            }
        }

        // Captured before the restore below, so contentItemReceived keeps the item from the launch
        // intent.
        contentItemReceived = contentItem
        if (savedInstanceState != null) {
            // The item shown when the state was saved, so the pager goes back to it.
            @Suppress("DEPRECATION")
            contentItem = savedInstanceState.getParcelable(TWX_SAVE_STATE_CONTENT_ITEM) ?: contentItem
            // A saved id wins over everything else. With no saved id, the fallback is the item's
            // id when an item exists, and null otherwise.
            startContentItemId = if (contentItem != null) {
                savedInstanceState.getString(TWX_SAVE_STATE_CONTENT_ITEM_ID, contentItem?.id)
            } else {
                savedInstanceState.getString(TWX_SAVE_STATE_CONTENT_ITEM_ID, null)
            }
            // The page number is the saved value, else the "page_number" extra, else 0.
            startupPageNumber = savedInstanceState.getInt(
                TWX_SAVE_STATE_PAGE_NUMBER, intent.getIntExtra(
                    "page_number", 0
                )
            )
        } else {
            // On a fresh start, the pager starts at the launched item, or at no particular item.
            startContentItemId = if (contentItem != null) {
                contentItem?.id
            } else {
                null
            }
            startupPageNumber = intent.getIntExtra(
                "page_number",
                0
            )
        }

        activityDetailBinding.menuDrawerLayout.addDrawerListener(this)
        // The pager is built in code rather than inflated. The fixed id lets the framework save
        // and restore the view's state.
        itemsPager = TWXDetailViewPager(context)
        itemsPager!!.newPageListener = this
        itemsPager!!.pageViewer2!!.id = R.id.my_viewpager
        itemsPager!!.pageViewer2!!.isVerticalScrollBarEnabled = false

        val itemsPagerParams = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT,
            RelativeLayout.LayoutParams.MATCH_PARENT
        )
        itemsPager!!.pageViewer2!!.layoutParams = itemsPagerParams
        // A null style leaves swiping enabled here. onStyleLoaded applies the style's setting
        // again later.
        if (style != null && !style!!.allowSwipingInDetailView) {
            itemsPager!!.pageViewer2!!.isUserInputEnabled = false
        }

        // The pager fills contentFrame. The empty view is later added to the same frame, on top of
        // it.
        activityDetailBinding.contentFrame.addView(itemsPager!!.pageViewer2)

        // The TOC list is built once and reused every time the TOC drawer opens. Only the drawer
        // container's children change.
        menuTocListview = RecyclerView(this, null)
        menuTocListview!!.layoutManager = LinearLayoutManager(
            this,
            LinearLayoutManager.VERTICAL,
            false
        )
        menuTocListview!!.itemAnimator = DefaultItemAnimator()
        tocMenuAdapter = TWXTOCMenuAdapter(this, this, project)
        tocMenuAdapter!!.updateCollection(this, project!!, collection!!)
        menuTocListview!!.adapter = tocMenuAdapter
        menuTocListview!!.setBackgroundColor(Color.WHITE)

        TWXTimerKit.printElapsed("Detail collection view startup")

        // For an offline collection whose project is still downloading, checkDownloadingState runs
        // once, 6000 ms later, on the refresh handler.
        val refreshRunnable = Runnable {
            checkDownloadingState()
        }
        if (collection != null && collection!!.isOffline && context != null) {
            if (TWXDownloadManager.getJobManager(this)!!
                    .isDownloadingProject(project!!.id)
            ) {
                refresh.postDelayed(refreshRunnable, 6000)
            }
        }

        // Checks the launched item once here. onNewPage repeats the check for every page that
        // comes up later.
        if (contentItem != null) {
            checkIfItemIsPurchase(contentItem!!)
        }
    }

    /**
     * Share needs a current item with an article URL and a project that allows social sharing. TOC
     * is added whenever collection and project exist. In hamburger mode only the menu button is
     * added. Otherwise the drawer is locked closed and a loading or reload button appears, plus
     * settings for a root collection opened as "detail".
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)
        if (currentContentItem != null) {
            if (!TextUtils.isEmpty(currentContentItem!!.articleUrl)) {
                if (project != null && project!!.allowSocialSharing) {
                    installShareButton(menu, project!!)
                }
            }
        }
        if (collection != null && project != null) {
            installTocButton(menu, collection!!, project!!)
        }
        if (project != null && project!!.useHamburgerMenu) {
            installMenuButton(menu, project)
        } else {
            activityDetailBinding.menuDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
            if (isLoadingBackground) {
                installLoadingButton(menu)
            } else if (!TWXPreferences.isTwixlPreviewPublication(context!!)) {
                installReloadButton(menu, project)
            }
            if (collection != null && collection!!.isRoot &&
                collection?.openCollectionAs.equals("detail", ignoreCase = true)
            ) {
                installSettingsButton(menu, project)
            }
        }
        return true
    }

    public override fun onResume() {
        isInBackground = false
        super.onResume()
        TWXNewAnalyticsService.getInstance(this)!!.trackCollectionIdView(
            this.collection, this.project,
            "detail", firebaseAnalytics
        )
        // Unless audio plays in the background, the project is updated now. Otherwise only
        // reloadNeeded is set, and the pager is left as it is.
        if (!TWXReaderSettings.audioPlaysInBackground()) {
            updateProject()
        } else {
            reloadNeeded = true
        }
        // Rebuilds the options menu, since the current item may have changed while paused.
        invalidateOptionsMenu()
    }

    public override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Stores the current item id, or the startup id when the pager has no item yet. The page
        // number and the parcelled item are stored only when the pager has a current item.
        if (currentPageContentItemId != null) {
            outState.putString(TWX_SAVE_STATE_CONTENT_ITEM_ID, currentPageContentItemId)
        }
        if (currentContentItem != null) {
            outState.putInt(TWX_SAVE_STATE_PAGE_NUMBER, currentPageNumber)
            outState.putParcelable(TWX_SAVE_STATE_CONTENT_ITEM, currentContentItem)
        }
    }

    /**
     * Adds a listener that moves to paidCollectionId when it is set. Other callers pass an empty
     * listener.
     */
    protected fun reloadData() {
        reloadData(launcher) {
            if (!paidCollectionId.isNullOrEmpty()) {
                goToCollection(paidCollectionId!!)
            }
        }
    }

    /**
     * Runs the base reload first. In hamburger mode it then rebuilds the menu view, with a width
     * of hamburgerMenuWidth times the density; for example, 300 at density 2.0 gives 600 px. After
     * that it reloads the pager's items, updates the TOC, and runs any queued refresh callbacks.
     */
    override fun reloadData(launcher: ActivityResultLauncher<Intent>, onClickListener: () -> Unit) {
        super.reloadData(launcher, onClickListener)
        TWXLogger.info("Reloading details page: " + collection?.id)
        if (project != null && project!!.useHamburgerMenu) {
            twxMenuView = TWXMenuView(
                this, launcher, "detail",
                project!!, twxWebviewListener
            )
            twxMenuView!!.configureMenuView(this, project!!, this)

            val detailMenuParams = RelativeLayout.LayoutParams(
                (project!!.hamburgerMenuWidth * TWXDeviceKit.getDensity(this)).toInt(),
                RelativeLayout.LayoutParams.MATCH_PARENT
            )
            val params: DrawerLayout.LayoutParams =
                activityDetailBinding.hamburgerContainer.layoutParams as DrawerLayout.LayoutParams
            params.width = (project!!.hamburgerMenuWidth * TWXDeviceKit.getDensity(this)).toInt()
            activityDetailBinding.hamburgerContainer.layoutParams = params
            activityDetailBinding.hamburgerContainer.removeAllViews()
            activityDetailBinding.hamburgerContainer.addView(twxMenuView, detailMenuParams)
        }
        invalidateOptionsMenu()

        // The item query is skipped while an offline toggle is underway or an entitlement popup is
        // launched. The TOC update and the callbacks below still run.
        if (!isToggleOfflineCollection() && !isEntitlementPopupLaunched) {
            // Captured on the main thread before the background task, and later given to the
            // pager's fragment adapter.
            val lifecycle = this.lifecycle
            TWXDatabaseHelper.executeTask<ArrayList<Map<String, String?>?>?>(
                context,
                object : RoomCallback<ArrayList<Map<String, String?>?>?> {
                    override fun executeQuery(database: TWXDatabase): ArrayList<Map<String, String?>?>? {
                        val newItems = ArrayList<Map<String, String?>?>()
                        try {
                            val tmpItems =
                                database.itemDao()!!.getAllFromCollectionId(
                                    collection?.projectId,
                                    collection?.id
                                ) as ArrayList<TWXContentItem?>
                            // Sorted by sortOrder. Items with a null sortOrder, and null items,
                            // sort first.
                            val items = tmpItems.sortedBy { it?.sortOrder }
                            for (item in items) {
                                // && binds tighter than ||. PDF items are skipped only when the
                                // first sorted item is not a PDF, while weblink and placeholder
                                // items are always skipped. For example, a list that starts with a
                                // PDF keeps all its PDF items.
                                if (items[0]?.contentType != "pdf" &&
                                    item?.contentType == "pdf" ||
                                    item?.contentType == "weblink" ||
                                    item?.contentType == "placeholder"
                                ) {
                                    // continue to skip pdf, weblink and placeholder items
                                    continue
                                }
                                // Each kept item is reduced to a map holding only its id and
                                // contentType, which is what the pager reloads from.
                                val hashMap: MutableMap<String, String?> = ArrayMap()
                                hashMap["id"] = item?.id
                                hashMap["contentType"] = item?.contentType
                                newItems.add(hashMap)
                            }
                        } catch (e: Exception) {
                        }
                        return newItems
                    }

                    override fun onResult(result: ArrayList<Map<String, String?>?>?) {
                        var newItems: ArrayList<Map<String, String?>?>? =
                            result
                        if (newItems != null) {
                            // Every element must be null or a Map. If any element fails, the whole
                            // list becomes null and the empty view is shown.
                            val failSafeArrayList = ArrayList<Any?>()
                            for (`object` in newItems!!) {
                                // if not null, check class type of object
                                if ((`object` == null) || `object` is Map<*, *>) {
                                    failSafeArrayList.add(`object`)
                                }
                            }
                            newItems = if (failSafeArrayList.size == newItems!!.size) {
                                failSafeArrayList as ArrayList<Map<String, String?>?>?
                            } else {
                                null
                            }
                        }

                        if (!newItems.isNullOrEmpty()) {
                            if (emptyView != null) {
                                activityDetailBinding.contentFrame
                                    .removeView(this@TWXDetailCollectionActivity.emptyView)
                                emptyView = null
                            }
                            if (project != null && collection != null && style != null) {
                                // The adapter is cleared before reloading. The pager then starts
                                // at startContentItemId and currentPageNumber.
                                itemsPager!!.setAdapter(null)
                                itemsPager!!.reloadData(
                                    this@TWXDetailCollectionActivity.supportFragmentManager,
                                    lifecycle, project!!, collection!!, style!!, newItems,
                                    startContentItemId, currentPageNumber
                                )
                            }
                            // Afterwards the pager jumps to contentItem, which may have changed
                            // since startup, for example through onNewPage.
                            if (contentItem != null) {
                                itemsPager!!.goToItem(contentItem!!.id, currentPageNumber, false)
                            }
                        } else {
                            // The empty view is added only once. Its button calls reloadData(),
                            // and the navigation tools are shown while it is visible.
                            if (emptyView == null) {
                                emptyView = TWXErrorWithButtonView(
                                    context,
                                    translate(R.string.error_view_nothing_here), "",
                                    translate(R.string.reload_button)
                                , object : TWXCallback() { override fun callback() { reloadData() } })

                                onDetailPageShowNavigationTools()
                                emptyView!!.configureWithCollection(project, style)

                                activityDetailBinding.contentFrame.addView(
                                    emptyView,
                                    FrameLayout.LayoutParams(
                                        RelativeLayout.LayoutParams.MATCH_PARENT,
                                        RelativeLayout.LayoutParams.MATCH_PARENT
                                    )
                                )
                            }
                        }
                    }
                })
        }
        // Gives the TOC the latest collection, which may have been re-read from the database.
        if (tocMenuAdapter != null && collection != null) {
            tocMenuAdapter!!.updateCollection(this, project!!, collection!!)
        }
        if (refreshCallBack.isNotEmpty()) {
            // Queued callbacks run from last to first, and each is removed after it runs. For
            // example, [a, b] runs b and then a, and leaves the list empty.
            var i = refreshCallBack.size - 1
            while (i >= 0) {
                refreshCallBack[i]!!.callback()
                refreshCallBack.removeAt(i)
                i--
            }
        }
    }

    private fun checkIfItemIsPurchase(item: TWXContentItem) {
        // A database task is started only for items with a non-empty targetContentItemId.
        if (item.targetContentItemId != null && item.targetContentItemId!!
                .isNotEmpty()
        ) {
            TWXDatabaseHelper.executeTask<Any?>(
                context,
                object : RoomCallback<Any?> {
                    override fun executeQuery(database: TWXDatabase): Any? {
                        return null
                    }

                    override fun onResult(data: Any?) {}
                })
        }
    }

    private fun closeMenu() {
        activityDetailBinding.menuDrawerLayout.closeDrawers()
    }

    /**
     * Records a "browse" view before leaving through the base back handling.
     */
    private fun goBack() {
        TWXNewAnalyticsService.getInstance(this)!!.trackCollectionIdView(
            collection,
            project, "browse", firebaseAnalytics
        )
        super.onBackDispatched()
    }

    private fun goToCollection(targetId: String) {
        // After the base navigation, the completion clears paidCollectionId and reloads the item.
        // It then finishes with message 2 when this collection opens as "detail", and with message
        // 3 otherwise.
        super.goToCollection(targetId, this, {
            paidCollectionId = null
            reloadContentItem(contentItem)
            if (collection!!.openCollectionAs.equals("detail", ignoreCase = true)) {
                TWXActivityKit.finishWithMessage(2, context!!)
            } else {
                TWXActivityKit.finishWithMessage(3, context!!)
            }
        })
    }

    fun forceFullReloadWithHUD() {
        forceFullReloadWithHUD(launcher)
    }

    fun launchAction(action: String) {
        // Closes the drawer before running the action.
        closeMenu()
        actionLauncher(action)
    }

    fun logoutDone() {
        // Re-reads project, collection and item after logout, then does a full reload with HUD.
        TWXDatabaseHelper.executeTask<Any?>(context, object : RoomCallback<Any?> {
            override fun executeQuery(database: TWXDatabase): Any? {
                project = database.projectsDao()!!.getProjectById(project?.id)
                collection = database.collectionsDao()!!.getById(collection?.id)
                if (contentItem != null) {
                    contentItem = database.itemDao()!!.getById(contentItem?.id)
                }
                return null
            }

            override fun onResult(data: Any?) {
                forceFullReloadWithHUD(launcher)
            }
        })
    }

    override fun menuItemSelected(menuContentItem: TWXContentItem?) {
        // A TOC choice opens the item at page 0, may open it outside this pager, and then closes
        // the drawer.
        moveToContentItem(menuContentItem, 0, true)
        onDetailPageHideTOC()
    }

    private fun moveToContentItem(
        menuContentItem: TWXContentItem?,
        pageNumber: Int,
        enableNavigateBack: Boolean
    ) {
        try {
            // For the same collection, the pager is tried first. If goToItem reports false and
            // enableNavigateBack is set, the item is opened through TWXNavigator. Items from
            // another collection are opened only when enableNavigateBack is set. A null item
            // throws, and the exception is caught and logged.
            if (collection?.id == menuContentItem!!.collectionId) {
                if (!itemsPager!!.goToItem(
                        menuContentItem.id,
                        pageNumber, false
                    ) && enableNavigateBack
                ) {
                    TWXNavigator.navigateToContentItem(
                        menuContentItem,
                        collection, project!!, pageNumber, context!!, launcher
                    )
                }
            } else if (enableNavigateBack) {
                TWXNavigator.navigateToContentItem(
                    menuContentItem,
                    collection, project!!, pageNumber, context!!, launcher
                )
            }
        } catch (ex: Exception) {
            TWXLogger.error(ex)
        }
    }

    override fun onContentItemClicked(contentItem: TWXContentItem?) {
        try {
            // Only highlightable items react to a click.
            if (contentItem!!.isHighlightable) {
                // if drawer is open, close it
                if (isDrawerOpen()) {
                    activityDetailBinding.menuDrawerLayout.closeDrawers()
                }
                if (contentItem.contentType == "weblink") {
                    onLoadURL(contentItem.contentData, contentItem, false)
                } else {
                    // Kotlin's nullable equals also matches two nulls. So when neither item has a
                    // targetCollectionId, the pager moves to its first item instead of opening a
                    // new screen.
                    if (contentItemReceived?.targetCollectionId.equals(
                            contentItem.targetCollectionId, ignoreCase = true
                        )
                    ) {
                        moveToContentItem(itemsPager!!.getContentItem(0), 0, false)
                    } else {
                        TWXNavigator.navigateToContentItem(
                            contentItem,
                            collection, project!!, 0, context!!, launcher
                        )
                    }
                }
            }
        } catch (ex: Exception) {
            TWXLogger.error(ex)
        }
    }

    override fun onContentItemDownloadIconClicked(contentItem: TWXContentItem) {}
    override fun onContentItemLongClicked(contentItem: TWXContentItem) {}

    override fun onDatabaseError(exception: Exception?) {
        // Shows the exception's message, and expects the exception to be non-null.
        displayError(exception!!.message)
    }

    override fun onDetailPageHideNavigationTools() {
        // Closing the TOC first means hiding the tools never leaves the drawer open above the
        // content.
        if (menuTocListview != null) {
            onDetailPageHideTOC()
        }
        hideNavigationTools()
    }

    override fun onDetailPageHideTOC() {
        activityDetailBinding.menuDrawerLayout.closeDrawers()
    }

    override fun onDetailPageShowNavigationTools() {
        showNavigationTools()
    }

    override fun onDetailPageShowShare(item: TWXContentItem?) {
        onDetailPageHideTOC()
        TWXNavigator.navigateToShare(project!!, collection!!, item!!, this)
    }

    override fun onDetailPageShowTOC() {
        onDetailPageShowNavigationTools()
        // Marks the drawer as TOC, so onPreDrawerOpen enables the matching menu item.
        menuDrawerId = 2
        activityDetailBinding.menuDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED)
        // The drawer is 380 scaled pixels wide, or the full width on phones. Its top margin is
        // derived from the action bar height.
        val navigationDrawerSize: Int =
            TWXPixelKit.scaledPixel(380f, context!!)

        // set listview width
        val navigationDrawerParams = RelativeLayout.LayoutParams(
            navigationDrawerSize,
            RelativeLayout.LayoutParams.MATCH_PARENT
        )

        // set toc drawer width, fullscreen on phone
        if (TWXDeviceKit.isPhone(context!!)) {
            navigationDrawerParams.width = RelativeLayout.LayoutParams.MATCH_PARENT
        }
        val tocMenuParams: DrawerLayout.LayoutParams =
            activityDetailBinding.hamburgerContainer.layoutParams as DrawerLayout.LayoutParams
        // The drawer container takes the same width as the list, which keeps DrawerLayout's child
        // width in step with its content.
        tocMenuParams.width = navigationDrawerParams.width
        TWXPixelKit.setScaledMargins(
            navigationDrawerParams,
            0f, TWXDeviceKit.getActionBarHeight(
                context!!
            ).toFloat(), 0f, 0f, context!!
        )

        // The container is emptied first, so the menu view and the TOC list are never in it
        // together.
        activityDetailBinding.hamburgerContainer.removeAllViews()
        activityDetailBinding.hamburgerContainer.addView(menuTocListview, navigationDrawerParams)

        // Opening is posted, so it runs after the new child and its width have been applied.
        activityDetailBinding.hamburgerContainer.post {
            activityDetailBinding.menuDrawerLayout.openDrawer(GravityCompat.END)
        }
    }

    override fun onDetailPageToggleNavigationTools() {
        // Without an action bar, nothing is toggled.
        if (supportActionBar != null) {
            if (supportActionBar!!.isShowing) {
                onDetailPageHideNavigationTools()
            } else {
                onDetailPageShowNavigationTools()
            }
        }
    }

    override fun onDetailPageToggleTOC() {
        // If the drawer is open with the TOC, it closes. If it is open with the menu, the TOC
        // replaces the menu and onPreDrawerOpen is called directly to switch the enabled menu
        // item. If it is closed, the TOC opens.
        if (activityDetailBinding.menuDrawerLayout.isDrawerOpen(activityDetailBinding.hamburgerContainer)) {
            if (activityDetailBinding.hamburgerContainer.getChildAt(0) == menuTocListview) {
                onDetailPageHideTOC()
            } else {
                onDetailPageShowTOC()
                onPreDrawerOpen()
            }
        } else {
            onDetailPageShowTOC()
        }
    }

    override fun onDisableSwiping() {
        // Called by detail pages to stop swiping; onResetSwiping re-applies the style setting.
        itemsPager!!.disable()
    }

    override fun onHideCustomView(view: WebView?) {
        // Restores the toolbar state recorded in onShowCustomView, then removes and hides the
        // overlay, and finally tells WebView the custom view is gone.
        if (whenIsOnCustomViewWasToolbarShown) {
            showNavigationTools()
        } else {
            hideNavigationTools()
        }
        activityDetailBinding.webviewOverlay.removeAllViews()
        activityDetailBinding.webviewOverlay.visibility = View.GONE
        mCustomCallback!!.onCustomViewHidden()
    }

    override fun onLoadURL(strURL: String?, item: TWXContentItem?, tocItem: Boolean): Boolean {
        // Characters up to and including space are trimmed, and schemes and hosts are compared
        // case-insensitively. A return of true means the URL was handled here. Branches that do
        // not match fall through to TWXUrlNavigator.
        val mURL: Uri = Uri.parse(strURL!!.trim { it <= ' ' })
        if (mURL.scheme != null && mURL.scheme.equals("tp-restore-purchases", ignoreCase = true)) {
            TWXUrlNavigator.onLoadUrlTpRestorePurchase(
                mURL,
                this,
                project,
                null,
                object : TWXUrlNavigator.FullReloadCallback {
                    override fun onFullReload() {
                        forceFullReloadWithHUD()
                    }
                },
                accountPickerLauncher
            )
            return true
        } else if (mURL.scheme != null && mURL.scheme.equals("tp-toolbar", ignoreCase = true) &&
            mURL.host != null &&
            mURL.host.equals("toggle", ignoreCase = true)
        ) {
            onDetailPageToggleNavigationTools()
            return true
        } else if (mURL.scheme != null &&
            mURL.scheme.equals("tp-toolbar", ignoreCase = true)
            && mURL.host != null && mURL.host.equals("show", ignoreCase = true)
        ) {
            onDetailPageShowNavigationTools()
            return true
        } else if (mURL.scheme != null && mURL.scheme.equals("tp-toolbar", ignoreCase = true) &&
            mURL.host != null && mURL.host.equals("hide", ignoreCase = true)
        ) {
            onDetailPageHideNavigationTools()
            return true
        } else if (mURL.scheme != null && mURL.scheme.equals("tp-toc", ignoreCase = true)) {
            onDetailPageShowTOC()
            return true
        } else if (mURL.scheme != null && mURL.scheme.equals(
                "tp-share",
                ignoreCase = true
            )
        ) {
            onDetailPageShowShare(item)
            return true
        } else if (mURL.scheme != null && mURL.scheme.equals(
                "tp-previous-article",
                ignoreCase = true
            )
        ) {
            // Each article-jump scheme records the current item and page for back history before
            // the pager moves.
            TWXUrlNavigator.onSaveHistoryBack(
                mURL,
                itemsPager!!.currentContentItem, currentPageNumber
            )
            itemsPager!!.setCurrentItem(itemsPager!!.pageViewer2!!.currentItem - 1, false)
            return true
        } else if (mURL.scheme != null &&
            mURL.scheme.equals(
                "tp-next-article",
                ignoreCase = true
            )
        ) {
            TWXUrlNavigator.onSaveHistoryBack(
                mURL,
                itemsPager!!.currentContentItem, currentPageNumber
            )
            itemsPager!!.setCurrentItem(itemsPager!!.pageViewer2!!.currentItem + 1, false)
            return true
        } else if (mURL.scheme != null &&
            mURL.scheme.equals(
                "tp-first-article",
                ignoreCase = true
            )
        ) {
            TWXUrlNavigator.onSaveHistoryBack(
                mURL,
                itemsPager!!.currentContentItem, currentPageNumber
            )
            itemsPager!!.pageViewer2!!.currentItem = 0
            return true
        } else if (mURL.scheme != null && mURL.scheme.equals(
                "tp-last-article",
                ignoreCase = true
            )
        ) {
            TWXUrlNavigator.onSaveHistoryBack(
                mURL,
                itemsPager!!.currentContentItem, currentPageNumber
            )
            // Goes to the last position, itemCount minus 1; for example, 5 items give position 4.
            // Without an adapter it goes to position 0.
            if (itemsPager!!.pageViewer2!!.adapter != null) {
                itemsPager!!.pageViewer2!!.currentItem =
                    itemsPager!!.pageViewer2!!.adapter!!.itemCount - 1
            } else {
                itemsPager!!.pageViewer2!!.currentItem = 0
            }
            // A successful share returns false after closing the TOC, unlike the other handled
            // schemes.
            return true
        } else if (item != null && TWXUrlNavigator.onLoadUrlShare(
                mURL, item.id, this, project, null
            )
        ) {
            onDetailPageHideTOC()
            return false
        } else if (mURL.host != null && mURL.scheme != null && mURL.scheme.equals("tp-collection", ignoreCase = true)) {
            // Only the hamburger-menu host is handled here. Other tp-collection hosts fall
            // through.
            if (mURL.host.equals("hamburger-menu", ignoreCase = true)) {
                toggleMenu()
                return true
            }
        }
        // Everything else goes to TWXUrlNavigator, but only once the pager has a current item.
        // Otherwise false is returned.
        if (itemsPager!!.currentContentItem != null) {
            return TWXUrlNavigator(
                strURL,
                this,
                launcher,
                project!!,
                collection,
                itemsPager!!.currentContentItem,
                mCustomWebview as TWXWebView?,
                currentPageNumber,
                pageNumberCount,
                tocItem
            )
                .start(this)
        }
        return false
    }

    override fun onNewPage(position: Int, oldPosition: Int, navigateBackEnabled: Boolean) {
        // The menu is rebuilt because the share button depends on the new item's article URL.
        invalidateOptionsMenu()
        val newContentItem = itemsPager!!.getContentItem(position)
        if (newContentItem != null) {
            // The new page becomes contentItem, and the title follows it. A null item leaves both
            // unchanged.
            contentItem = newContentItem
            configureWithProject(project, showBackButton, newContentItem.title)
            // Analytics runs only when the position changed. History is recorded only when back
            // navigation is enabled and there was an old position, meaning it is not -1.
            if (oldPosition != position) {
                TWXNewAnalyticsService.getInstance(context!!)!!.trackContentItemIdView(
                    project!!, collection, newContentItem, 1, "",
                    firebaseAnalytics
                )
            }
            if (navigateBackEnabled && oldPosition != -1) {
                TWXUrlNavigator.onSaveHistoryBack(
                    null, itemsPager!!.getContentItem(oldPosition),
                    0
                )
            }
            if (contentItem != null) {
                checkIfItemIsPurchase(contentItem!!)
            }
        }
    }

    override fun onNewSize(id: Int, show: Boolean, tag: String?) {
        // Only the "menu" tag is handled. It needs twxMenuView, which is built only in hamburger
        // mode.
        if (tag == "menu") {
            twxMenuView!!.onSizeResize(id, show)
        }
    }

    override fun onOptionsItemSelected(menuItem: MenuItem): Boolean {
        when (menuItem.itemId) {
            // Id 6 toggles the hamburger menu. Id 1 shares the current item after enabling only
            // that menu item, and needs a current item.
            6 -> {
                toggleMenu()
                return true
            }

            1 -> {
                menuItemEnableOnlyOne(1)
                TWXNavigator.navigateToShare(
                    project!!, collection!!, currentContentItem!!,
                    this
                )
                onDetailPageHideTOC()
                return true
            }

            else -> return super.onOptionsItemSelected(menuItem)
        }
    }

    override fun onPause() {
        isInBackground = true
        super.onPause()
    }

    override fun onPreDrawerClosed() {
        // Re-enables every menu item that onPreDrawerOpen narrowed down.
        menuItemEnableAlViewsAgain()
    }

    override fun onPreDrawerOpen() {
        // Shows the tools and enables only the button for the drawer's current content: 6 for the
        // menu, 2 for the TOC.
        showNavigationTools()
        menuItemEnableOnlyOne(menuDrawerId)
    }

    override fun onResetSwiping() {
        // Re-applies the style's swipe setting. A null style changes nothing.
        if (style != null) {
            if (style!!.allowSwipingInDetailView) {
                itemsPager!!.enable()
            } else {
                itemsPager!!.disable()
            }
        }
    }

    override fun onShowCustomView(
        view: View?, cb: WebChromeClient.CustomViewCallback?
        , webview: WebView?
    ) {
        // Stores the callback and the web view before any check, then records whether the toolbar
        // showed and hides it if so.
        mCustomCallback = cb
        mCustomWebview = webview

        if (supportActionBar != null) {
            whenIsOnCustomViewWasToolbarShown = supportActionBar!!.isShowing
        }
        if (supportActionBar != null && supportActionBar!!.isShowing) {
            TWXActivityKit.hideNavigationTools(this)
        }
        val videoPlayerParams = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT,
            RelativeLayout.LayoutParams.MATCH_PARENT
        )
        // Only one custom view is shown at a time. A second one is refused at once through its
        // callback.
        if (activityDetailBinding.webviewOverlay.childCount >= 1) {
            cb!!.onCustomViewHidden()
            return
        }
        activityDetailBinding.webviewOverlay.addView(view, videoPlayerParams)
        activityDetailBinding.webviewOverlay.visibility = View.VISIBLE
    }

    override fun onStyleLoaded() {
        // Applies the style's background colour, swiping and scrollbars to the pager. The data
        // reload after it runs whether or not a style exists.
        if (style != null) {
            itemsPager!!.pageViewer2!!.setBackgroundColor(
                TWXColorKit.parseColor(
                    style!!.backgroundColor
                )
            )
            if (style!!.allowSwipingInDetailView) {
                itemsPager!!.enable()
            } else {
                itemsPager!!.disable()
            }
            itemsPager!!.setDefaultPagingEnabled(style!!.allowSwipingInDetailView)
            itemsPager!!.pageViewer2!!.isHorizontalScrollBarEnabled = style!!.showScrollbars
            itemsPager!!.pageViewer2!!.isUserInputEnabled = style!!.allowSwipingInDetailView
        }
        reloadData(launcher) {}
    }

    private fun toggleMenu() {
        // Mirrors onDetailPageToggleTOC. An open drawer holding the menu view closes, an open
        // drawer with other content switches to the menu, and a closed drawer opens the menu.
        if (activityDetailBinding.menuDrawerLayout.isDrawerOpen(activityDetailBinding.hamburgerContainer)) {
            if (activityDetailBinding.hamburgerContainer.getChildAt(0) === twxMenuView) {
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
        // Does nothing unless reloadData has built the menu view in hamburger mode.
        if (twxMenuView != null) {
            onDetailPageShowNavigationTools()
            menuDrawerId = 6
            activityDetailBinding.hamburgerContainer.removeAllViews()

            val params: DrawerLayout.LayoutParams =
                activityDetailBinding.hamburgerContainer.layoutParams as DrawerLayout.LayoutParams
            params.width =
                (project!!.hamburgerMenuWidth * TWXDeviceKit.getDensity(this)).toInt()
            activityDetailBinding.hamburgerContainer.addView(twxMenuView)
            activityDetailBinding.hamburgerContainer.post {
                activityDetailBinding.menuDrawerLayout.openDrawer(GravityCompat.END)
            }
        }
    }

    override fun onUrlLoadIsSameCollection(targetContentItem: TWXContentItem?, pageNumber: Int) {
        if (targetContentItem != null) {
            // Non-PDF targets are moved to in the pager, with no fallback navigation. PDF targets
            // open through TWXNavigator. A null target opens the collection's own view at the
            // given page.
            if (targetContentItem.contentType != "pdf") {
                moveToContentItem(targetContentItem, pageNumber, false)
            } else {
                TWXNavigator.navigateToContentItem(
                    targetContentItem, collection, project!!,
                    pageNumber, this, launcher
                )
            }
        } else {
            TWXNavigator.navigateToViewControllerForCollection(
                collection, null, project!!, this, true,
                false, pageNumber, launcher
            )
        }
    }

    override fun onUrlLoadIsSameContentItem(pageNumber: Int) {
        // Keeps the current item and moves it to the requested page.
        moveToContentItem(itemsPager!!.currentContentItem, pageNumber, false)
    }

    override fun refresh(refreshCallback: TWXCallback?) {
        // The callback is queued first, so it runs when the reload that follows reaches
        // reloadData's callback loop.
        refreshCallBack.add(refreshCallback)
        fullReload(true, null)
    }

    override fun reloadRecyclerView() {
        reloadData(launcher) {}
    }

    override fun toggleDebugOption() {
        super.toggleDebugOption()
        if (twxMenuView != null) {
            if (twxMenuView!!.adapter != null) {
                twxMenuView!!.refresh()
            }
        }
        // Captures the current item and page before reloading, so the pager returns to the same
        // place.
        startupPageNumber = currentPageNumber
        startContentItemId = currentPageContentItemId
        reloadData(launcher) {}
    }

    companion object {
        /**
         * Bundle keys used by onSaveInstanceState and read back in onCreate.
         */
        private const val TWX_SAVE_STATE_PAGE_NUMBER = "pageNumber"
        private const val TWX_SAVE_STATE_CONTENT_ITEM_ID = "contentItemId"
        private const val TWX_SAVE_STATE_CONTENT_ITEM = "contentItem"
    }
}
