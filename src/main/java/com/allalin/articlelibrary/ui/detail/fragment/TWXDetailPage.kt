/*
 * Defines an abstract fragment base for one page of a detail pager that loads a content item,
 * downloads it when needed and shows a loading, progress or error state meanwhile. In
 * onCreateView, init reads the project, collection, style and item id from the arguments. It then
 * fetches the item from Room on the database helper and calls onLoad. onLoad chooses between
 * starting a download, joining one already running, or marking the page complete. Download updates
 * arrive through TWXDownloadSubscribe and drive the shimmer, the percentage bar, orientation
 * locking and the error view, all of which share the lazily built loading binding.
 */
package com.allalin.articlelibrary.ui.detail.fragment

import com.squareup.picasso.Picasso

import androidx.fragment.app.Fragment
import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.pm.ActivityInfo
import android.content.res.ColorStateList
import android.content.res.Configuration
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.RelativeLayout

import androidx.constraintlayout.widget.ConstraintLayout

import com.google.firebase.analytics.FirebaseAnalytics
import com.allalin.articlelibrary.R
import com.allalin.articlelibrary.data.callbacks.TWXCallback
import com.allalin.articlelibrary.data.download.TWXDownloadManager
import com.allalin.articlelibrary.data.download.TWXDownloadSubscribe
import com.allalin.articlelibrary.data.download.models.TWXArticleUpdate
import com.allalin.articlelibrary.data.room.RoomCallback
import com.allalin.articlelibrary.data.room.TWXDatabase
import com.allalin.articlelibrary.data.room.TWXDatabaseHelper
import com.allalin.articlelibrary.data.room.models.TWXCollection
import com.allalin.articlelibrary.data.room.models.TWXCollectionStyle
import com.allalin.articlelibrary.data.room.models.TWXContentItem
import com.allalin.articlelibrary.data.room.models.TWXItemStyle
import com.allalin.articlelibrary.data.room.models.TWXProject
import com.allalin.articlelibrary.data.userSettings.TWXCustomVars
import com.allalin.articlelibrary.databinding.LayoutLoadingCollectionBinding
import com.allalin.articlelibrary.kits.TWXActivityKit
import com.allalin.articlelibrary.kits.TWXColorKit
import com.allalin.articlelibrary.kits.TWXDebugKit
import com.allalin.articlelibrary.kits.TWXJavaScriptKit
import com.allalin.articlelibrary.kits.TWXTranslationKit
import com.allalin.articlelibrary.kits.core.TWXLogger
import com.allalin.articlelibrary.ui.TWXNavigator
import com.allalin.articlelibrary.ui.activities.base.TWXBaseCollectionActivity
import com.allalin.articlelibrary.ui.activities.collection.browse.TWXBrowseCollectionActivity
import com.allalin.articlelibrary.ui.activities.detail.TWXDetailCollectionActivity
import com.allalin.articlelibrary.ui.detail.TWXDetailPageDelegate
import com.allalin.articlelibrary.ui.detail.TWXDetailViewPager
import com.allalin.articlelibrary.ui.error.TWXErrorWithButtonView
import com.allalin.articlelibrary.util.categories.TWXString
import com.allalin.pageslibrary.models.interfaces.TWXWebViewListener
import com.allalin.pageslibrary.views.viewpager.TWXViewPager

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import java.util.Date

/**
 * Subclasses must implement onBackPressed and may override onLoad, onUnload, onCreateLoadView and
 * onCreateContentCompleteView to change how loading and completion are shown.
 */
abstract class TWXDetailPage : Fragment(), TWXDownloadSubscribe.TWXDownloaderSubscriber {

    var project: TWXProject? = null
    var collection: TWXCollection? = null
    /**
     * When this is set before onCreateView, init skips the database lookup and calls onLoad at
     * once; otherwise the Room query in init fills it.
     */
    var contentItem: TWXContentItem? = null
    /**
     * Looked up in the database only while still null, so a value assigned beforehand is kept.
     */
    var itemStyle: TWXItemStyle? = null
    /**
     * Ids taken from the arguments; when non-empty, init hands them to InitPreloadCallback so
     * those items start downloading in the background.
     */
    var preloadContentItemIds: List<String>? = null
    var firebaseAnalytics: FirebaseAnalytics? = null
    /**
     * Read from the "position" argument with a default of -1; in debug mode, -1 inside a
     * TWXDetailCollectionActivity triggers an on-screen error.
     */
    var position = 0
        private set
    var pageNumber = 0
    var detailViewPager: TWXDetailViewPager? = null
    var activityContext: Context? = null
    var loadingLayout: ConstraintLayout? = null
    var errorLayout: TWXErrorWithButtonView? = null
    var mainLayout: RelativeLayout? = null
    /**
     * Filled only during the init query, and only when activityContext is non-null at that point.
     */
    var contentItemLocalFolder: String? = null
        private set
    private var collectionStyle: TWXCollectionStyle? = null
    private lateinit var layoutLoadingCollectionBinding: LayoutLoadingCollectionBinding
    private var contentItemId: String? = null
    private var pageDelegate: TWXDetailPageDelegate? = null
    /**
     * Holds the same value as contentItemId; it is the key passed to isDownloadingArticle and
     * pauseArticle.
     */
    private var downloadTag: String? = null
    private var inflater: LayoutInflater? = null
    private var foregroundColor = 0
    /**
     * Bound to the main looper so the delayed reveal of the progress bar touches views on the UI
     * thread.
     */
    private val loadingHandler = Handler(Looper.getMainLooper())

    abstract fun onBackPressed(): Boolean

    /**
     * Registered as a field initializer so registration happens while the fragment is being
     * created, before it starts; the result is ignored, and the launcher is only passed to the
     * report-a-problem navigation.
     */
    private val launcher = registerForActivityResult(StartActivityForResult()) { _ -> }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        firebaseAnalytics = FirebaseAnalytics.getInstance(
            requireContext()
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The inflated root becomes mainLayout; the loading view and the error view are later
        // added to it as children.
        mainLayout =
            inflater.inflate(R.layout.layout_detail_page, container, false) as RelativeLayout
        activityContext = context
        this.inflater = inflater
        // init runs before the loading binding below is inflated.
        init()

        try {
            // Inflated with mainLayout as parent for layout params but not attached;
            // onCreateLoadView attaches it on first use.
            layoutLoadingCollectionBinding = LayoutLoadingCollectionBinding.inflate(layoutInflater, mainLayout, false)
        } catch (e: ClassCastException) {
        }
        return mainLayout
    }

    /**
     * Shows the loading placeholder; the progress indicator appears after a delay.
     */
    @SuppressLint("UseRequireInsteadOfGet")
    open fun onCreateLoadView() {
        // Clearing errorLayout means the next onContentItemError call builds a fresh error view
        // instead of removing one.
        errorLayout = null
        // The view is built at most once, since loadingLayout stays set afterwards; a shimmer that
        // is already running also stops a rebuild.
        if (loadingLayout == null) {
            if(layoutLoadingCollectionBinding.shimmerView.isShimmerStarted) {
                return
            }
            loadingLayout = layoutLoadingCollectionBinding.root
            val view : View = layoutLoadingCollectionBinding.root
            view.setOnClickListener { onDetailPageToggleNavigationTools() }
            // Every existing child of the page is removed, so the loading view replaces whatever
            // was shown.
            mainLayout!!.removeAllViews()
            mainLayout!!.addView(view)
            setColors()
            // The bar starts at 1 and the label at "1 %"; onContentItemProgress parses this label
            // as the current value, so the first update must exceed 1 to show.
            this.layoutLoadingCollectionBinding.progressBar.max = 100
            this.layoutLoadingCollectionBinding.progressBar.setProgress(1, true)
            this.layoutLoadingCollectionBinding.textView.text = "1 %"
            this.layoutLoadingCollectionBinding.progressBar.visibility = View.GONE
            this.layoutLoadingCollectionBinding.textView.visibility = View.GONE
            // The percentage bar and label stay hidden for 4000 ms after the loading view appears,
            // and only the shimmer shows until then. The delayed block is removed when
            // onCreateContentCompleteView runs, so the bar stays hidden after completion.
            loadingHandler.postDelayed({
                this.layoutLoadingCollectionBinding.shimmerView.stopShimmer()
                this.layoutLoadingCollectionBinding.progressBar.visibility = View.VISIBLE
                this.layoutLoadingCollectionBinding.textView.visibility = View.VISIBLE
            }, 4000)
        }
    }

    open fun onCreateContentCompleteView() {
        // Clears the pending reveal posted in onCreateLoadView; the loading view itself stays
        // attached to mainLayout.
        loadingHandler.removeCallbacksAndMessages(null)
        layoutLoadingCollectionBinding.shimmerView.stopShimmer()
        layoutLoadingCollectionBinding.shimmerView.hideShimmer()
        layoutLoadingCollectionBinding.progressBar.visibility = View.GONE
        layoutLoadingCollectionBinding.textView.visibility = View.GONE
    }

    override fun onStart() {
        // Re-read on every start so later calls use the context of the current host.
        activityContext = context
        super.onStart()
    }

    override fun onDestroy() {
        // Drops the pending delayed block and unsubscribes, so neither a timer nor a download
        // update can touch this fragment after destruction.
        loadingHandler.removeCallbacksAndMessages(null)
        TWXDownloadSubscribe.remove(this)
        super.onDestroy()

    }

    private fun init() {
        if (arguments != null) {
            // From API 33 the typed getParcelable overload is used; older releases fall back to
            // the untyped call.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                project = arguments?.getParcelable("project", TWXProject::class.java)
            } else {
                project = arguments?.getParcelable("project")
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                collection = arguments?.getParcelable("collection", TWXCollection::class.java)
            } else {
                collection = arguments?.getParcelable("collection")
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                collectionStyle = arguments?.getParcelable("style", TWXCollectionStyle::class.java)
            } else {
                collectionStyle = arguments?.getParcelable("style")
            }
            contentItemId = arguments?.getString("contentItemId")
            preloadContentItemIds = arguments?.getStringArrayList("preloadContentItemIds")
            position = arguments?.getInt("position", -1)!!
            pageNumber = arguments?.getInt("page_number", 0)!!
        }

        if (activity != null) {
            // Wraps the activity's ViewPager2 with id my_viewpager; swiping follows the style's
            // allowSwipingInDetailView, so collectionStyle must be present here.
            detailViewPager = TWXDetailViewPager(context)
            detailViewPager!!.setViewPager2((activityContext as? Activity)!!.findViewById(R.id.my_viewpager))
            detailViewPager!!.setDefaultPagingEnabled(collectionStyle!!.allowSwipingInDetailView)
        }
        downloadTag = contentItemId

        // When the host does not implement the delegate, the navigation-tool calls do nothing and
        // onLoadURL returns false.
        if (activity is TWXDetailPageDelegate) {
            pageDelegate = activity as TWXDetailPageDelegate?
        }

        if (position == -1 && activity is TWXDetailCollectionActivity) {
            // We're in a detail pager
            // Give position in arguments bundle pls
            if (TWXDebugKit.isDebugMode) {
                (activity as TWXDetailCollectionActivity?)!!.displayError("PLEASE GIVE POSITION IN ARGUMENTS")
            }
        }
        // Uses the style's text color when a style was passed, otherwise gray.
        foregroundColor = if (collectionStyle != null) {
            TWXColorKit.parseColor(collectionStyle!!.textColor)
        } else Color.GRAY
        if (contentItem == null) {
            val page = this
            // The query runs through TWXDatabaseHelper: it reads the item, stamps lastVisit with
            // the current time, writes it back, loads the item style if missing and notes the
            // download state. onResult then loads the cover and calls onLoad.
            TWXDatabaseHelper.executeTask(activityContext, object : RoomCallback<Boolean?> {
                private var isDownloading = false
                override fun executeQuery(database: TWXDatabase): Boolean {
                    contentItem = database.itemDao()!!.getById(contentItemId)
                    contentItem!!.lastVisit = Date()
                    // Re-inserting the item is what persists the new lastVisit value.
                    database.itemDao()!!.insert(contentItem!!)
                    if (itemStyle == null) {
                        itemStyle = database.itemStyleDao()!!.getById(project!!.id, contentItem!!.id)
                    }
                    if (activityContext != null) {
                        isDownloading = TWXDownloadManager.getJobManager(
                            activityContext!!
                        )!!
                            .isDownloadingArticle(
                                downloadTag!!
                            )
                        contentItemLocalFolder = contentItem!!.localFolder(activityContext!!)
                    }
                    // This result reaches onResult as isDownloaded, but onLoad checks the download
                    // state again on its own.
                    return contentItem!!.isDownloaded(activityContext!!)
                }

                override fun onResult(isDownloaded: Boolean?) {
                    // The first argument is true when the project is not in offline mode; the size
                    // is the image view's current width and height.
                    val url: String? =
                        contentItem!!.getCoverImageUrl(
                            !project!!.offlineMode,
                            layoutLoadingCollectionBinding.imageView.width,
                            layoutLoadingCollectionBinding.imageView.height
                        )
                    val options = Picasso.get()
                        .load(url)
                    // Picasso shows default_image until the cover arrives, and also when the url
                    // is null.
                    options.placeholder(R.drawable.default_image)
                    options.into(layoutLoadingCollectionBinding.imageView, null)
                    onLoad()
                    if (detailViewPager!!.isFragmentVisible(page)) {
                        // The pager selected this page before its item was loaded: the screen
                        // takes it now (title, toolbar buttons).
                        (activity as? TWXViewPager.OnNewPageListener)?.onNewPage(position, position, false)
                        // For example, contentType "Image" or "InDesign-Article" hides the
                        // navigation tools, because the match ignores case; any other type shows
                        // them.
                        if ("indesign-article".equals(contentItem?.contentType, ignoreCase = true) || "image".equals(contentItem!!.contentType, ignoreCase = true)) {
                            onDetailPageHideNavigationTools()
                        } else {
                            onDetailPageShowNavigationTools()
                        }
                    }
                }
            })
        } else {
            onLoad()
        }
        // The preload work is launched on an IO coroutine so the page's own setup does not wait
        // for it.
        if (preloadContentItemIds != null && !preloadContentItemIds!!.isEmpty()) {
            val defaultScope = CoroutineScope(Dispatchers.IO)
            defaultScope.launch {
                TWXDatabaseHelper.executeTask(
                    activityContext,
                    InitPreloadCallback(
                        this@TWXDetailPage
                    )
                )
            }
        }
    }

    /**
     * Display loading or downloading has added!
     */
    private fun onContentItemAdded() {
        // Runs for download stage 1.
        onCreateLoadView()
    }

    /**
     * Display loading done.
     */
    fun onContentItemCompleted() {
        // Releases the orientation lock taken before the download, stops listening for updates and
        // ends the loading state, in that order.
        orientationManager(false)
        TWXDownloadSubscribe.remove(this)
        onCreateContentCompleteView()
    }

    /**
     * Display loading with percentage.
     */
    private fun onContentItemProgress(update: TWXArticleUpdate) {
        // The label is the displayed value; for example, when it reads "37 %", an update of 40
        // moves the bar and label to 40, while 30 is ignored, so the shown progress never goes
        // down.
        if (update.progress > layoutLoadingCollectionBinding.textView.text.toString().replace(" %", "").toString().toInt()) {
            layoutLoadingCollectionBinding.progressBar.setProgress(update.progress, true)
            layoutLoadingCollectionBinding.textView.text = update.progress.toString() + " %"
        }
    }

    /**
     * Display loading with error.
     *
     * @param update
     */
    private fun onContentItemError(update: TWXArticleUpdate) {
        // The throwable's message is only logged; the user sees the generic could-not-open text
        // instead.
        val errorMessage = update.throwable!!.message
        TWXDownloadSubscribe.remove(this)
        if (context != null) {
            TWXLogger.error(errorMessage)
            onContentItemError(getString(R.string.error_could_not_open, "url"))
        }
    }

    /**
     * Display error with custom error message
     *
     * @param errorMessage
     */
    fun onContentItemError(errorMessage: String?) {
        // This call toggles: with an error view present it removes that view and shows nothing
        // new, so two calls in a row leave no error on screen.
        if (context != null) {
            TWXLogger.error(errorMessage)
            if (errorLayout != null) {
                mainLayout!!.removeView(errorLayout)
                errorLayout = null
            } else {
                errorLayout = TWXErrorWithButtonView(
                    activityContext,
                    titleText,
                    errorMessage,
                    activityContext!!.getString(R.string.report_a_problem_report_button_title),
                    object : TWXCallback() {
                        override fun callback() {
                            // The report button opens the report screen for this project,
                            // collection and item through the fragment's launcher.
                            TWXNavigator.navigateToReportAProblemForProject(
                                project,
                                collection,
                                contentItem, activity!!, launcher
                            )
                        }
                    })
                errorLayout!!.configureWithCollection(project, collectionStyle)
                errorLayout!!.setButtonVisibility(View.VISIBLE)
                val params = RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT
                )
                // The error view fills the page below the view with id action_overview from the
                // pdf library's resources.
                params.addRule(RelativeLayout.BELOW, com.allalin.pdflibrary.R.id.action_overview)
                mainLayout!!.addView(errorLayout, params)
            }
        }
    }

    /**
     * Gives the TOC-styled title when itemStyle has a tocStyle and the item is loaded, otherwise
     * the item's non-empty title, otherwise "".
     */
    private val titleText: String
        get() {
            return if (itemStyle != null && itemStyle!!.tocStyle != null && contentItem != null) {
                itemStyle!!.transformString(
                    TWXString.remapString(
                        itemStyle!!.tocStyle!!
                            .tocTitleText,
                        contentItem!!.textLibrary
                    ),
                    itemStyle!!.tocStyle!!.tocTitleTextTransform!!
                )
            } else if (contentItem != null && !TextUtils.isEmpty(
                    contentItem?.title
                )
            ) {
                contentItem!!.title!!
            } else ""
        }

    /**
     * With lock true, the screen is pinned to the current orientation, using the sensor variants
     * so it may still flip 180 degrees; with lock false, TWXActivityKit sets the orientation from
     * the project.
     */
    @SuppressLint("SourceLockedOrientationActivity")
    fun orientationManager(lock: Boolean) {
        if (context != null) {
            val orientation = requireContext().resources.configuration.orientation
            if (lock) {
                if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                } else {
                    activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
                }
            } else {
                if (activity != null) TWXActivityKit.setScreenOrientation(
                        requireActivity(),
                        project!!
                    )
            }
        }
    }

    fun translate(textId: Int): String {
        return TWXTranslationKit.translate(activityContext!!, textId)
    }

    open fun onLoadURL(url: String?, blocking: Boolean): Boolean {
        // Passes the current contentItem along with the URL so the delegate knows which item the
        // link came from.
        return if (pageDelegate != null) pageDelegate!!.onLoadURL(url, contentItem, blocking) else false
    }

    fun onDetailPageShowNavigationTools() {
        if (pageDelegate != null) pageDelegate!!.onDetailPageShowNavigationTools()
    }

    fun onDetailPageHideNavigationTools() {
        if (pageDelegate != null) pageDelegate!!.onDetailPageHideNavigationTools()
    }

    fun onDetailPageToggleNavigationTools() {
        if (pageDelegate != null) pageDelegate!!.onDetailPageToggleNavigationTools()
    }

    /**
     * With a style, the text color is used for the indicator, progress tint and label, the track
     * uses that color at 0.1 alpha, and the background color is used for the bar background;
     * without a style the bar is black on white.
     */
    private fun setColors() {
        if (collectionStyle != null) {
            layoutLoadingCollectionBinding.progressBar.setIndicatorColor(TWXColorKit.parseColor(collectionStyle!!.textColor))
            layoutLoadingCollectionBinding.progressBar.backgroundTintList = ColorStateList.valueOf(TWXColorKit.parseColor(collectionStyle!!.backgroundColor))
            layoutLoadingCollectionBinding.progressBar.progressTintList = ColorStateList.valueOf(TWXColorKit.parseColor(collectionStyle!!.textColor))
            if (collectionStyle!!.textColor != null) {
                layoutLoadingCollectionBinding.progressBar.trackColor =
                    TWXColorKit.parseColor(collectionStyle!!.textColor!!, 0.1)
            }
            layoutLoadingCollectionBinding.textView.setTextColor(TWXColorKit.parseColor(collectionStyle!!.textColor))
        } else {
            layoutLoadingCollectionBinding.progressBar.setIndicatorColor(Color.BLACK)
            layoutLoadingCollectionBinding.progressBar.backgroundTintList = ColorStateList.valueOf(Color.WHITE)
            layoutLoadingCollectionBinding.progressBar.progressTintList =
                TWXColorKit.setButtonColorTint(Color.BLACK, Color.BLACK, Color.BLACK)
            layoutLoadingCollectionBinding.progressBar.setTrackColor(
                TWXColorKit.parseColor(
                    Color.BLACK,
                    0.1
                )
            )
            layoutLoadingCollectionBinding.textView.setTextColor(Color.BLACK)
        }
    }

    fun onResetSwiping() {
        if (pageDelegate != null) pageDelegate!!.onResetSwiping()
    }
    /**
     * These two subscriber callbacks are left empty; all download handling goes through
     * onDownloadArticleUpdate.
     */
    override fun onDownloadOfflineComplete(downloadId: String) {}
    override fun onDownloadFailed(update: TWXArticleUpdate) {}
    /**
     * Updates for other items are ignored. Stage 1 shows loading, 2 shows progress, and 4 shows
     * progress and then completes. Stage 5 shows an error, with "Job was cancelled" when there is
     * no throwable. Stage 112 shows the generic error only when the host is a collection activity
     * and the throwable is not an invalid-app-key error. Any exception is logged.
     */
    override fun onDownloadArticleUpdate(update: TWXArticleUpdate) {
        try {
            if (activity != null && update.item.id == contentItem!!.id) {
                if (update.stage == 1) {
                    onContentItemAdded()
                } else if (update.stage == 2) {
                    onContentItemProgress(update)
                } else if (update.stage == 4) {
                    onContentItemProgress(update)
                    onContentItemCompleted()
                } else if (update.stage == 5) {
                    if (update.throwable == null) {
                        onContentItemError("Job was cancelled")
                    } else {
                        onContentItemError(update.throwable!!.message)
                    }
                } else if (update.stage == 112 && (activity is TWXBaseCollectionActivity) && update.throwable != null && !(activity as TWXBaseCollectionActivity?)!!.isInvalidAppKeyException(
                        update.throwable!!.message
                    )
                ) {
                    onContentItemError(update)
                }
            }
        } catch (e: Exception) {
            TWXLogger.error(e)
        }
    }

    /**
     * The download checks run on an IO coroutine; the view changes that follow are switched to the
     * main dispatcher.
     */
    open fun onLoad() {
        val defaultScope = CoroutineScope(Dispatchers.IO)
        defaultScope.launch {
            if (contentItem != null && activityContext != null) {
                val isDownloaded = contentItem!!.isDownloaded(activityContext!!)
                val downloadingArticle = TWXDownloadManager.getJobManager(
                    activityContext!!
                )!!.isDownloadingArticle(
                    downloadTag!!
                )
                withContext(Dispatchers.Main) {
                    // Not downloaded, not in progress and not an online article: the page shows
                    // loading and subscribes, but it only locks orientation and starts the
                    // download when it is the visible pager page.
                    if (!isDownloaded && !downloadingArticle && contentItem!!.contentType != "online-article") {
                        onCreateLoadView()
                        TWXDownloadSubscribe.subscribe(this@TWXDetailPage)
                        if (detailViewPager!!.isFragmentVisible(this@TWXDetailPage) && activityContext != null) {
                            orientationManager(true)
                            TWXDownloadManager.getJobManager(activityContext!!)!!
                                .downloadArticle(
                                    contentItem!!.id,
                                    project!!,
                                    collection!!,
                                    contentItem!!,
                                    false
                                )
                        }
                    } else if (!isDownloaded && contentItem!!.contentType != "online-article") {
                        // Here a download for this tag is already running, so the page subscribes
                        // to follow it and calls downloadArticle again.
                        TWXDownloadSubscribe.subscribe(this@TWXDetailPage)
                        onCreateLoadView()
                        TWXDownloadManager.getJobManager(activityContext!!)!!
                            .downloadArticle(
                                contentItem!!.id,
                                project!!,
                                collection!!,
                                contentItem!!,
                                false
                            )
                    } else {
                        // Items that are already downloaded, and every "online-article", go
                        // straight to the completed state.
                        onContentItemCompleted()
                    }
                }
            }
        }
    }

    /**
     * Pauses the job keyed by downloadTag, provided there is a context to reach the job manager.
     */
    open fun onUnload() {
        if (activityContext != null) {
            TWXDownloadManager.getJobManager(activityContext!!)!!
                .pauseArticle(downloadTag!!)
        }
    }

    /**
     * Bridges web view callbacks: a get request runs the custom-vars script in the given web view,
     * and a set request processes the URL for this project.
     */
    val twxWebViewListener = object : TWXWebViewListener {
        override fun onGetCustomVars(url: String, currentWebview: WebView, context: Context) {
            try {
                TWXJavaScriptKit.runGetCustomVars(
                    context,
                    Uri.parse(url),
                    currentWebview, project!!
                )
            } catch (e: Exception) {
                TWXLogger.error(e)
            }
        }

        override fun onSetCustomVars(url: String, context: Context) {
            // Starts as true, so a failure in process still leads to a full reload.
            var overrideUrl = true
            try {
                overrideUrl = TWXCustomVars.instance.process(
                    context,
                    Uri.parse(url),
                    project!!.id
                )
            } catch (e: Exception) {
                TWXLogger.error(e)
            }
            // Only the two collection activity types reload; any other context is left as it is.
            if (overrideUrl) {
                if (context is TWXBrowseCollectionActivity) {
                    context.forceFullReloadWithHUD()
                } else if (context is TWXDetailCollectionActivity) {
                    context.forceFullReloadWithHUD()
                }
            }
        }
    }
}

/**
 * Starts downloads for the page's preload ids on the database helper, one id at a time.
 */
private class InitPreloadCallback(private val page: TWXDetailPage) : RoomCallback<Void?> {
    override fun executeQuery(database: TWXDatabase): Void? {
        var contentItem = page.contentItem
        // Preload!
        if (page.preloadContentItemIds != null && !page.preloadContentItemIds!!.isEmpty()) {
            var ci: TWXContentItem? = null
            for (i in page.preloadContentItemIds!!.indices) {
                try {
                    ci = database.itemDao()!!.getById(page.preloadContentItemIds?.get(i))!!
                    // Already-downloaded items are skipped only when the page's contentItem was
                    // non-null as this query began; otherwise every id is sent to downloadArticle.
                    if (contentItem != null && ci.isDownloaded(page.activityContext!!)) {
                        continue
                    }
                    TWXDownloadManager.getJobManager(
                        page.activityContext!!
                    )!!.downloadArticle(
                        ci.id,
                        page.project!!,
                        page.collection!!,
                        ci,
                        false
                    )
                } catch (ignored: Exception) {
                }
            }
        }
        // Nothing needs to be returned, and onResult does nothing.
        return null
    }

    override fun onResult(obj: Void?) {}

}
