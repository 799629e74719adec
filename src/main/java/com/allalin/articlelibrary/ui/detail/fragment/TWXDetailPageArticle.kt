/*
 * Shows one content item's article pages inside a swipeable detail pager, first parsing the
 * article XML off the main thread and then laying out a scaled page view. Control runs through
 * onCreateContentCompleteView, which starts the parse task while article or publication is
 * missing. The task reports back through onArticleAndPublicationLoaded, which calls
 * onCreateContentCompleteView again. displayIndesignArticle then picks the page set, sizes the
 * fragment, computes a scale and builds either a single-page collection view or a multi-page pager
 * inside a refresh layout. A dimmed overlay layer can show any view on top, pausing the pages,
 * locking orientation and disabling the outer pager until closeOverlay undoes it, while lifecycle
 * calls are forwarded to whichever page view and overlay view are current.
 */
package com.allalin.articlelibrary.ui.detail.fragment

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.Insets
import android.graphics.Rect
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.allalin.articlelibrary.R
import com.allalin.articlelibrary.data.callbacks.TWXCallback
import com.allalin.articlelibrary.data.room.models.TWXCollection
import com.allalin.articlelibrary.data.room.models.TWXCollectionStyle
import com.allalin.articlelibrary.data.room.models.TWXProject
import com.allalin.articlelibrary.data.userSettings.TWXReaderSettings
import com.allalin.articlelibrary.kits.TWXDeviceKit
import com.allalin.articlelibrary.kits.TWXPixelKit
import com.allalin.articlelibrary.kits.core.TWXLogger
import com.allalin.articlelibrary.ui.TWXUrlNavigator
import com.allalin.articlelibrary.ui.detail.article.TWXPageCollectionViewController
import com.allalin.articlelibrary.ui.detail.article.model.TWXPublication
import com.allalin.articlelibrary.ui.detail.article.util.TWXPublicationUtil
import com.allalin.articlelibrary.ui.detail.article.util.TWXUtil
import com.allalin.articlelibrary.ui.detail.tasks.TWXArticleXmlProcessTask
import com.allalin.articlelibrary.util.analytics.TWXNewAnalyticsService
import com.allalin.articlelibrary.util.categories.TWXString
import com.allalin.pageslibrary.adapter.TWXArticleRecyclerPageAdapter
import com.allalin.pageslibrary.adapter.TWXArticleViewPagerAdapter
import com.allalin.pageslibrary.models.TWXArticle
import com.allalin.pageslibrary.models.TWXPage
import com.allalin.pageslibrary.models.interfaces.IPageViewHolder
import com.allalin.pageslibrary.models.interfaces.TWXCallbackAnalyticEvent
import com.allalin.pageslibrary.views.movie.TWXMoviePlayer
import com.allalin.pageslibrary.views.recyclerview.TWXPageCollectionView
import com.allalin.pageslibrary.views.viewpager.TWXArticlePageViewPager
import com.allalin.pageslibrary.views.viewpager.TWXViewPager
import com.allalin.pageslibrary.views.webview.TWXWebView
import java.io.File
import java.util.ArrayList
import kotlin.math.abs
import kotlin.math.min
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import androidx.constraintlayout.widget.ConstraintSet

/**
 * Acts as the XML task's listener for parse results, as the click listener for the page views, and
 * as the helper that setCorrectPageView passes to TWXPageCollectionViewController.
 */
class TWXDetailPageArticle : TWXDetailPage(),
    TWXArticleXmlProcessTask.TWXArticleXmlProcessTaskListener, View.OnClickListener,
    TWXPageCollectionViewController.IHelper {
    /**
     * One recycled view pool, shared by whichever page view is built and by its controller;
     * onDestroy clears it, and onConfigurationChanged also calls onDestroy before rebuilding.
     */
    private val pool = RecyclerView.RecycledViewPool()

    /**
     * Created in addDefaultViews as the container every page view is added to, and set back to
     * null by onCreateLoadView.
     */
    var refreshLayout: SwipeRefreshLayout? = null
        private set

    /**
     * Holds either the TWXPageCollectionView or the TWXArticlePageViewPager built by
     * setCorrectPageView. It is null until the first display, and onCreateLoadView and
     * onConfigurationChanged reset it to null so the next display builds a fresh view instead of
     * matching areTheSamePages.
     */
    private var pagesView: IPageViewHolder? = null
    /**
     * Full-size dimmed layer for showOverLay, created in addDefaultViews; showOverLay and
     * closeOverlay assert it is non-null, so they depend on a page view having been built.
     */
    private var overlayLayout: ConstraintLayout? = null
    /**
     * True from the moment the parse task is started until onArticleAndPublicationLoaded runs.
     * While it is set, onCreateContentCompleteView starts no second task, and neither it nor the
     * layout listener displays pages.
     */
    private var isParsingXml = false
    /**
     * The view last passed to showOverLay; the lifecycle methods check whether it is a
     * TWXMoviePlayer or a TWXWebView so they can pause or resume it along with the fragment.
     */
    private var overLayView: View? = null
    /**
     * Both start as the size measured on the first layout pass. setFragmentWidthHeight then
     * overwrites them from the screen metrics each time pages are displayed, and getScale and the
     * container params are derived from them.
     */
    override var fragmentWidth = 0
        private set
    override var fragmentHeight = 0
        private set
    /**
     * Design size of the publication, stored by setDimensions and read by getScale; both are 0.0
     * until setDimensions runs.
     */
    private var xmlHeight = 0.0
    private var xmlWidth = 0.0

    /**
     * Set by showOverLay; closeOverlay invokes it at most once and clears it after the call.
     */
    private var closeCallback: TWXCallback? = null
    /**
     * The host activity when it implements PageListener, otherwise null; onRefresh calls it.
     */
    private var listener: PageListener? = null

    /**
     * The three fields below are filled together by onArticleAndPublicationLoaded. Article and
     * publication both being non-null is what moves onCreateContentCompleteView from loading to
     * display, and setCorrectPageView builds nothing while articleFile is null.
     */
    private var articleFile: File? = null
    private var article: TWXArticle? = null
    private var publication: TWXPublication? = null

    /**
     * isFocussed marks this page as the one the pager has loaded, and isLoaded records that onLoad
     * already ran during the current resume cycle; onResume reads both to decide whether to call
     * onLoad.
     */
    private var isFocussed = false
    private var isLoaded = false
    /**
     * Built in onCreateView and fed only by onOverlayTouch, so a single tap anywhere on the
     * overlay layer closes it.
     */
    private var detector: GestureDetector? = null

    /**
     * Device orientation recorded in displayIndesignArticle; showOverLay passes it to
     * TWXUtil.disableScreenOrientation while an overlay is open.
     */
    private var isPortrait = false

    /**
     * The TWXPageCollectionViewController made for the current page view. Every use checks its
     * type first, because it is still null when lifecycle calls arrive before any page view
     * exists.
     */
    private var adapterListener: TWXArticleRecyclerPageAdapter.AdapterListener? = null

    /**
     * Passed to the controller and the adapters so page content can start activities.
     */
    private var launcher: ActivityResultLauncher<Intent>

    /**
     * Registration happens in the initializer because AndroidX only allows
     * registerForActivityResult before the fragment is created; registering later, for example in
     * onCreateView, throws.
     */
    init {
        // Results of launched activities are not handled here.
        launcher = registerForActivityResult(
            StartActivityForResult()
        ) { result: ActivityResult? -> }
    }

    /**
     * Builds the base view, then wires up the activity listener, the overlay tap detector and a
     * one-time size measurement. Any exception during that wiring is swallowed, so the base view
     * is still returned.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)
        try {
            if (getActivity() is PageListener) {
                listener = getActivity() as PageListener
            }

            detector =
                GestureDetector(activityContext, object : GestureDetector.SimpleOnGestureListener() {
                    override fun onSingleTapUp(e: MotionEvent): Boolean {
                        closeOverlay()
                        return true
                    }
                })

            // This listener gives fragmentWidth and fragmentHeight their first values. Until then
            // both are 0, and onCreateContentCompleteView will not display pages.
            if (mainLayout != null) {
                mainLayout!!.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                    override fun onLayoutChange(
                        v: View,
                        left: Int,
                        top: Int,
                        right: Int,
                        bottom: Int,
                        oldLeft: Int,
                        oldTop: Int,
                        oldRight: Int,
                        oldBottom: Int
                    ) {
                        // The listener removes itself first, so it only measures the first layout;
                        // later size changes reach the fragment through onConfigurationChanged.
                        mainLayout!!.removeOnLayoutChangeListener(this)

                        val height = bottom - top
                        val width = right - left
                        // Example: a first layout from (0,0) to (1080,1920) gives 1080 by 1920.
                        // That differs from the initial 0 by 0, so the size is stored and pages
                        // are displayed if the article is ready.
                        if (height == fragmentHeight && width == fragmentWidth) {
                            return
                        }

                        fragmentWidth = width
                        fragmentHeight = height

                        // While the parse is still running, its completion path displays the pages
                        // instead. -1 means no explicit page, so the multi-page view falls back to
                        // the argument page.
                        if (article != null && publication != null && !isParsingXml) {
                            this@TWXDetailPageArticle.displayIndesignArticle(-1)
                        }
                    }
                })
            }
        } catch (ex: Exception) {
        }

        return view
    }

    /**
     * Runs for each newly built page view and creates the overlay and refresh layers that every
     * page view needs. It first calls the base class's onCreateContentCompleteView, not this
     * class's override, and drops the references to the base error and loading layouts.
     */
    @SuppressLint("ClickableViewAccessibility")
    private fun addDefaultViews() {
        super.onCreateContentCompleteView()

        errorLayout = null
        loadingLayout = null

        overlayLayout = ConstraintLayout(activityContext!!)
        // Maximum elevation makes the overlay draw, and receive touches, above the refresh layout,
        // even though it is added to mainLayout first.
        overlayLayout!!.setElevation(Float.Companion.MAX_VALUE)
        // onOverlayTouch always returns true, so no touch on the visible overlay falls through to
        // the pages beneath.
        overlayLayout!!.setOnTouchListener(View.OnTouchListener { v: View?, event: MotionEvent? ->
            this.onOverlayTouch(
                event!!
            )
        })
        // Black at alpha 175 of 255, about 69 percent opacity; showOverLay replaces it with the
        // caller's color each time.
        overlayLayout!!.setBackgroundColor(Color.argb(175, 0, 0, 0))
        overlayLayout!!.setVisibility(View.GONE)
        mainLayout!!.addView(overlayLayout, RelativeLayout.LayoutParams(-1, -1))

        refreshLayout = SwipeRefreshLayout(activityContext!!, null)
        // Starts disabled, so onRefresh only runs after some caller enables the gesture through
        // the public refreshLayout getter.
        refreshLayout!!.setEnabled(false)
        refreshLayout!!.setOnRefreshListener(SwipeRefreshLayout.OnRefreshListener { this.onRefresh() })
        mainLayout!!.addView(refreshLayout, RelativeLayout.LayoutParams(-1, -1))
    }

    /**
     * Asks the activity to refresh and stops the spinner in the callback. The null check covers
     * the case where onCreateLoadView dropped the layout while the refresh was running.
     */
    private fun onRefresh() {
        listener!!.refresh(object : TWXCallback() {
            override fun callback() {
                if (refreshLayout != null) {
                    refreshLayout!!.isRefreshing = false
                }
            }
        })
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun onOverlayTouch(event: MotionEvent): Boolean {
        detector!!.onTouchEvent(event)
        return true
    }

    /**
     * A tap on a page view toggles the navigation tools, except while the overlay is showing,
     * where taps belong to the overlay.
     */
    override fun onClick(view: View) {
        if (overlayLayout != null && overlayLayout!!.getVisibility() == View.VISIBLE) {
            return
        }

        onDetailPageToggleNavigationTools()
    }

    override fun onLoadURL(url: String?): Boolean {
        val uriUrl: Uri = Uri.parse(url!!.trim())

        if (uriUrl.getScheme() != null && uriUrl.getScheme().equals("tp-pagelink", ignoreCase = true)) {
            val host = uriUrl.getHost()
            if (host == article!!.getName()) {
                var pageNumber = 0
                try {
                    if (uriUrl.getPath() != null && uriUrl.getPath()!!.contains("/")) {
                        pageNumber =
                            abs(
                                TWXString.trimStringByString(uriUrl.getPath()!!, "/")
                                    .toInt() - 1
                            )
                    }
                } catch (ex: Exception) {
                }
                scrollToPage(pageNumber)
                return true
            }
        }

        return super.onLoadURL(url, false)
    }

    @SuppressLint("UseRequireInsteadOfGet")
    fun scrollToPage(pageNumber: Int) {
        if (pagesView != null) {
            pagesView!!.showPage(pageNumber, true)
            return
        }

        if (getArguments() != null) {
            getArguments()!!.remove(TWX_INITIAL_PAGE_NUMBER)
            getArguments()!!.putInt(TWX_INITIAL_PAGE_NUMBER, pageNumber)
        }
    }

    /**
     * Runs when this page becomes the current one in the detail pager. It marks the page loaded,
     * resumes the page view, hides the navigation tools, reports any exception the controller
     * holds, and resumes a movie or web overlay.
     */
    override fun onLoad() {
        super.onLoad()
        this.isFocussed = true
        this.isLoaded = true

        if (pagesView != null) {
            pagesView!!.onResume()
        }

        this.changeToCorrectNavigation()

        // The exception kept on the controller is handed back to the controller's own
        // onArticlePageException on every load, so it is reported each time the page comes back
        // into view.
        if (adapterListener is TWXPageCollectionViewController && (adapterListener as TWXPageCollectionViewController?)!!.articleException != null) {
            (adapterListener as TWXPageCollectionViewController?)!!.onArticlePageException(
                (adapterListener as TWXPageCollectionViewController?)!!.articleException
            )
        }

        if (overLayView is TWXMoviePlayer) {
            (overLayView as TWXMoviePlayer?)!!.resume()
        } else if (overLayView is TWXWebView) {
            (overLayView as TWXWebView?)!!.onResume()
            (overLayView as TWXWebView?)!!.resumeTimers()
        }
    }

    private fun changeToCorrectNavigation() {
        // Hides the navigation tools only when the detail pager reports this fragment as visible;
        // a fragment that is not visible leaves them as they are.
        if (detailViewPager != null && detailViewPager!!.isFragmentVisible(this)) {
            this.onDetailPageHideNavigationTools()
        }
    }

    @SuppressLint("UseRequireInsteadOfGet")
    override fun onUnload() {
        super.onUnload()
        this.isFocussed = false

        if (pagesView != null) {
            pagesView!!.onReset(false, this)
        }

        if (overLayView is TWXMoviePlayer) {
            (overLayView as TWXMoviePlayer?)!!.pause()
        } else if (overLayView is TWXWebView) {
            (overLayView as TWXWebView?)!!.onPause()
            (overLayView as TWXWebView?)!!.pauseTimers()
        }
    }

    override fun onResume() {
        super.onResume()

        // Example: the focused page goes to the background and onPause clears isLoaded, so on
        // return isFocussed is true and isLoaded is false, and onLoad runs. When onLoad already
        // ran in this cycle, isLoaded is true and the call is skipped; either way isLoaded ends up
        // false for the next cycle.
        if (isFocussed && !this.isLoaded) {
            this.onLoad()
        }

        this.isLoaded = false
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        // The current page is read before anything is torn down, because pagesView is set to null
        // below; with no view, -1 lets the arguments choose the page.
        val currentPage: Int? = pagesView?.getCurrentPage()

        super.onConfigurationChanged(newConfig)
        this.onUnload()

        mainLayout!!.removeView(overlayLayout)
        mainLayout!!.removeView(refreshLayout)

        // Calling onDestroy here destroys the controller and clears the shared pool. Setting
        // pagesView to null keeps displayIndesignArticle from returning early on areTheSamePages,
        // so it builds new layers and a new view.
        this.onDestroy()
        pagesView = null

        this.displayIndesignArticle(currentPage ?: -1)
    }

    override fun onPause() {
        super.onPause()

        // The pause work is posted to the main dispatcher, so it runs after onPause returns. The
        // web overlay is paused here only when there is no page view.
        CoroutineScope(Dispatchers.Main).launch {
            isFocussed = true

            if (pagesView != null) {
                pagesView!!.onPause()
            } else if (overLayView is TWXWebView) {
                (overLayView as TWXWebView?)!!.onPause()
                (overLayView as TWXWebView?)!!.pauseTimers()
            }
        }

        // Cleared right away, not in the posted block, so the next onResume can call onLoad again.
        this.isLoaded = false
    }

    /**
     * onConfigurationChanged also calls this directly. Destroying the controller and clearing the
     * pool discards the holders tied to the old page view.
     */
    override fun onDestroy() {
        super.onDestroy()

        if (adapterListener is TWXPageCollectionViewController) {
            (adapterListener as TWXPageCollectionViewController?)!!.onDestroy()
        }

        pool.clear()
    }

    /**
     * Stores the design size as doubles so the ratios in getScale are computed in floating point.
     */
    override fun setDimensions(width: Int, height: Int) {
        xmlWidth = width.toDouble()
        xmlHeight = height.toDouble()
    }

    /**
     * Drives the load-then-display sequence and is called again by onArticleAndPublicationLoaded.
     * While data is missing it shows the load view and starts one parse; once data is present it
     * displays the pages at the current page, provided the fragment has a size.
     */
    override fun onCreateContentCompleteView() {
        if (mainLayout != null && loadingLayout != null) {
            mainLayout!!.removeView(loadingLayout)
        }

        if (article == null || publication == null) {
            if (!isParsingXml) {
                this.onCreateLoadView()

                // Set before the task starts, so a repeat call while the task runs takes neither
                // branch.
                isParsingXml = true
                this.executeTWXArticleXmlProcessTask()
            }

            return
        }

        // Both sizes are 0 before the first layout pass; in that case the layout listener in
        // onCreateView displays the pages later.
        if (fragmentWidth > 0 && fragmentHeight > 0) {
            if (!isParsingXml) {
                // Keeps the reader on the same page when a view already exists.
                val pageNumber: Int? = pagesView?.getCurrentPage()

                if (pageNumber == null) {
                    this.displayIndesignArticle(-1)
                } else {
                    this.displayIndesignArticle(pageNumber)
                }
            }
        }
    }

    /**
     * Clears the page view and layer references before the base class builds the load view, so the
     * next display creates new layers and a new page view.
     */
    override fun onCreateLoadView() {
        refreshLayout = null
        pagesView = null
        overlayLayout = null
        super.onCreateLoadView()
    }

    /**
     * Runs call() on the IO dispatcher, and runs loadArticleAndPublication on the main thread only
     * when call() returns true. The fragment is passed to the task as its listener, whose
     * callbacks here are onArticleAndPublicationLoaded and onArticleAndPublicationError.
     * Exceptions are only printed, and without a contentItem nothing starts.
     */
    private fun executeTWXArticleXmlProcessTask() {
        if (contentItem != null) {
            val worker = TWXArticleXmlProcessTask(getActivity(), this, contentItem!!)
            CoroutineScope(Dispatchers.IO).launch {
                try {
                    val success = worker.call()

                    withContext(Dispatchers.Main) {
                        try {
                            if (success) {
                                worker.loadArticleAndPublication()
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * Stores the parsed data, clears the parsing flag and calls onCreateContentCompleteView again,
     * which now takes its display path.
     */
    override fun onArticleAndPublicationLoaded(
        article: TWXArticle?,
        publication: TWXPublication?,
        file: File?
    ) {
        this.article = article
        this.publication = publication
        this.articleFile = file

        isParsingXml = false

        this.onCreateContentCompleteView()
    }

    /**
     * Logs the error and shows its localized message through the base error path; a null error is
     * only logged.
     */
    override fun onArticleAndPublicationError(error: Exception?) {
        TWXLogger.error(error)

        if (error != null) {
            this.onContentItemError(error.localizedMessage)
        }
    }

    /**
     * Chooses the page set for the device orientation, sets the fragment size and scale, and hands
     * centered container params to setCorrectPageView. Without an activity nothing happens.
     * Without an article only the size is updated, and a page set identical to the one on screen
     * is left alone.
     */
    private fun displayIndesignArticle(currentPage: Int) {
        if (getActivity() == null) {
            return
        }

        isPortrait = TWXDeviceKit.isPortrait(activityContext!!)

        var correctPages: ArrayList<TWXPage?>? = null
        var isMixedPages = false
        if (article != null) {
            correctPages = getCorrectPages(article!!, isPortrait)
            // Example: in portrait, an article whose portrait list exists but is empty, while its
            // landscape list holds 5 pages, switches to those 5 pages and is marked as mixed.
            // getScale then uses its landscape formula; in landscape, the mixed flag also swaps
            // the fragment's width and height.
            if (correctPages!!.size <= 0) {
                correctPages = getCorrectPages(article!!, !isPortrait)
                isMixedPages = true
            }
        }

        this.setFragmentWidthHeight(isPortrait, isMixedPages)

        if (correctPages != null) {
            // Portrait scaling applies only to real portrait pages; mixed pages are always scaled
            // with the landscape formula.
            val scale = this.getScale(isPortrait && !isMixedPages)

            if (pagesView != null && pagesView!!.areTheSamePages(correctPages)) {
                return
            }

            // The first page's scaled size sets the container size for the whole set.
            val params = this.getContainerLayoutParams(
                correctPages[0]!!.getWidth(scale),
                correctPages[0]!!.getHeight(scale),
                fragmentWidth, fragmentHeight
            )
            params.addRule(RelativeLayout.CENTER_IN_PARENT)

            this.setCorrectPageView(params, correctPages, scale, currentPage)
        }
    }

    /**
     * Clamps each dimension to the fragment separately, giving min(page, fragment) per axis.
     * Example: a 1200 by 900 page in a 1080 by 1800 fragment gives 1080 by 900.
     */
    private fun getContainerLayoutParams(
        pageWidth: Int,
        pageHeight: Int,
        fragmentWidth: Int,
        fragmentHeight: Int
    ): RelativeLayout.LayoutParams {
        if (fragmentWidth < pageWidth) {
            if (fragmentHeight < pageHeight) {
                return RelativeLayout.LayoutParams(fragmentWidth, fragmentHeight)
            } else {
                return RelativeLayout.LayoutParams(fragmentWidth, pageHeight)
            }
        } else {
            if (fragmentHeight < pageHeight) {
                return RelativeLayout.LayoutParams(pageWidth, fragmentHeight)
            } else {
                return RelativeLayout.LayoutParams(pageWidth, pageHeight)
            }
        }
    }

    /**
     * Fits the design size into the fragment using the smaller of the two axis ratios, after
     * taking the XML correction off whichever design dimension serves as the height; in portrait,
     * design width and height swap roles. Example: landscape, design 1024 by 768, correction 20,
     * fragment 1024 by 748 gives min(1024/1024, 748/748) = 1.0; portrait with a 768 by 1004
     * fragment gives min(768/768, 1004/1004) = 1.0.
     */
    private fun getScale(isPortrait: Boolean): Double {
        var xmlCorrection = 0.0
        if (publication != null) {
            xmlCorrection = getXmlCorrection(publication!!).toDouble()
        }

        if (isPortrait) {
            val width = fragmentWidth / xmlHeight
            val height = fragmentHeight / (xmlWidth - xmlCorrection)

            return min(height, width)
        } else {
            val width = fragmentWidth / xmlWidth
            val height = fragmentHeight / (xmlHeight - xmlCorrection)

            return min(height, width)
        }
    }

    /**
     * Falls back to the other orientation only when the requested list is null. An empty list is
     * returned as it is, and displayIndesignArticle treats that as a mixed case; if both lists are
     * null the result is null.
     */
    private fun getCorrectPages(article: TWXArticle, isPortrait: Boolean): ArrayList<TWXPage?>? {
        if (isPortrait) {
            if (article.getPortraitPages() == null) {
                return article.getLandscapePages()
            }

            return article.getPortraitPages()
        } else {
            if (article.getLandscapePages() == null) {
                return article.getPortraitPages()
            }

            return article.getLandscapePages()
        }
    }

    /**
     * Replaces the measured size with the screen size minus the action bar height; only landscape
     * with mixed pages swaps the axes. Example: a 1920 by 1080 landscape screen with a 112 pixel
     * action bar gives 968 by 1920 for mixed pages and 1920 by 968 otherwise.
     */
    private fun setFragmentWidthHeight(isPortrait: Boolean, isMixedPages: Boolean) {
        val screenWidth = getScreenWidth(getActivity()!!)
        val screenHeight = getScreenHeight(getActivity()!!)
        val actionBarHeight = TWXDeviceKit.getActionBarHeight(activityContext!!)

        if (isMixedPages) {
            if (isPortrait) {
                fragmentWidth = screenWidth
                fragmentHeight = screenHeight - actionBarHeight
            } else {
                fragmentWidth = screenHeight - actionBarHeight
                fragmentHeight = screenWidth
            }
        } else {
            fragmentWidth = screenWidth
            fragmentHeight = screenHeight - actionBarHeight
        }
    }

    @SuppressLint("UseRequireInsteadOfGet")
    private fun getScreenWidth(activity: Activity): Int {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val windowMetrics = activity.getWindowManager().getCurrentWindowMetrics()

            val windowInsets = windowMetrics.getWindowInsets()
            val insets: Insets = windowInsets.getInsetsIgnoringVisibility(
                WindowInsets.Type.systemBars()
            )
            val insetsWidth = insets.right + insets.left

            val b: Rect = windowMetrics.getBounds()
            return b.width() - insetsWidth
        } else {
            val displayMetrics = DisplayMetrics()
            activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics)
            return displayMetrics.widthPixels
        }
    }

    @SuppressLint("UseRequireInsteadOfGet")
    private fun getScreenHeight(activity: Activity): Int {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val windowMetrics = activity.getWindowManager().getCurrentWindowMetrics()
            val windowInsets = windowMetrics.getWindowInsets()

            val insets: Insets = windowInsets.getInsetsIgnoringVisibility(
                WindowInsets.Type.systemBars()
            )
            val insetsHeight = insets.top + insets.bottom

            val b: Rect = windowMetrics.getBounds()
            return b.height() - insetsHeight
        } else {
            val displayMetrics = DisplayMetrics()
            activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics)
            return displayMetrics.heightPixels
        }
    }

    /**
     * Returns the amount getScale takes off the design height, chosen by the XML type name,
     * ignoring case: 20 or 0 for "1024x768" depending on isShowStatusBar, 0 for the four other
     * named sizes, and 48 for any other type. If isShowStatusBar throws, the failure is logged and
     * 0 is returned.
     */
    private fun getXmlCorrection(publication: TWXPublication): Int {
        val type = TWXPublicationUtil.getPublicationXmlType(
            publication.getPublicationXml()!!
        )

        // These publication sizes need no correction.
        if (type.name.equals("1024x768", ignoreCase = true)) {
            try {
                return if (publication.isShowStatusBar()) 20 else 0
            } catch (ex: Exception) {
                TWXLogger.error("Failed to get isShowStatusBar", ex)
            }
        } else if (type.name.equals("568x320", ignoreCase = true)) {
        } else if (type.name.equals("852x393", ignoreCase = true)) {
        } else if (type.name.equals("667x375", ignoreCase = true)) {
        } else if (type.name.equals("736x414", ignoreCase = true)) {
        } else {
            return 48
        }

        return 0
    }

    /**
     * Builds or updates the page view. A set of exactly one page gets a TWXPageCollectionView
     * unless one is already shown; every other case either updates an existing
     * TWXArticlePageViewPager in place or builds a new one. Building needs the activity, detail
     * pager, article file, project, collection, content item and local folder; if any of them is
     * null, nothing is built and the old view stays.
     */
    @SuppressLint("ClickableViewAccessibility")
    private fun setCorrectPageView(
        params: RelativeLayout.LayoutParams,
        pages: ArrayList<TWXPage?>?,
        scale: Double,
        currentPageNumber: Int
    ) {
        if (pages != null && pages.size == 1 && (pagesView !is TWXPageCollectionView)) {
            if (getActivity() == null || detailViewPager == null || articleFile == null || project == null || collection == null || contentItem == null || contentItemLocalFolder == null) {
                return
            }

            // Has to run before the page view is added, because it creates the refreshLayout used
            // as the container below.
            this.addDefaultViews()

            val page = pages[0]

            // Forwards the page view's requests to the outer detail pager: true disables it and
            // false enables it again.
            val view = TWXPageCollectionView(
                activityContext!!,
                null,
                TWXViewPager.OnViewPager2Listener { disable ->
                    if (disable) {
                        if (detailViewPager != null) {
                            detailViewPager!!.disable()
                        }
                    } else if (detailViewPager != null) {
                        detailViewPager!!.enable()
                    }
                })
            view.setScale(scale)

            // The controller receives this fragment in two roles, along with the shared pool, the
            // launcher and the web view listener; it is kept in adapterListener for the lifecycle
            // methods.
            adapterListener = TWXPageCollectionViewController(
                getActivity()!!, this, detailViewPager!!, pool, articleFile!!, view,
                project!!, collection!!, contentItem!!, contentItemLocalFolder!!, this, listener,
                this.twxWebViewListener, launcher
            )

            val adapter = TWXArticleRecyclerPageAdapter(
                activityContext!!,
                launcher,
                page!!,
                adapterListener as TWXPageCollectionViewController,
                TWXCallbackAnalyticEvent { eventType, value ->
                    var value = value
                    // The analytics callback maps page event types to tracking calls, reporting
                    // pageNumber + 1 as the page and turning a null value into an empty string.
                    // Buttons, image sequences, movies and sounds are tracked only for
                    // "indesign-article" items; scrollable content and slideshow slides are
                    // tracked for any item. Unknown types are ignored, and nothing is tracked when
                    // no analytics instance is available.
                    if (value == null) {
                        value = ""
                    }

                    if (eventType != null) {
                        when (eventType) {
                            "view-button" -> {
                                if (contentItem?.contentType == "indesign-article") {
                                    val instance =
                                        TWXNewAnalyticsService.getInstance(getActivity()!!)
                                            ?: return@TWXCallbackAnalyticEvent
                                    instance.trackViewButton(
                                        project!!,
                                        collection,
                                        contentItem,
                                        pageNumber + 1,
                                        value
                                    )
                                }
                            }

                            "view-image-sequence" -> {
                                if (contentItem?.contentType == "indesign-article") {
                                    val instance =
                                        TWXNewAnalyticsService.getInstance(getActivity()!!)
                                            ?: return@TWXCallbackAnalyticEvent
                                    instance.trackViewImageSequence(
                                        project!!,
                                        collection,
                                        contentItem,
                                        pageNumber + 1,
                                        value
                                    )
                                }
                            }

                            "view-scrollable-content" -> {
                                val instance =
                                    TWXNewAnalyticsService.getInstance(getActivity()!!)
                                        ?: return@TWXCallbackAnalyticEvent
                                instance.trackScrollableContent(
                                    project!!,
                                    collection,
                                    contentItem,
                                    pageNumber + 1,
                                    value
                                )
                            }

                            "view-slideshow-slide" -> {
                                val instance =
                                    TWXNewAnalyticsService.getInstance(getActivity()!!)
                                        ?: return@TWXCallbackAnalyticEvent
                                instance.trackViewSlideshowSlide(
                                    project!!,
                                    collection,
                                    contentItem,
                                    pageNumber + 1,
                                    value
                                )
                            }

                            "view-movie" -> {
                                if (contentItem?.contentType == "indesign-article") {
                                    val instance =
                                        TWXNewAnalyticsService.getInstance(getActivity()!!)
                                            ?: return@TWXCallbackAnalyticEvent
                                    instance.trackViewMovie(
                                        project!!, collection, contentItem,
                                        pageNumber + 1, value
                                    )
                                }
                            }

                            "view-sound" -> {
                                if (contentItem?.contentType == "indesign-article") {
                                    val instance =
                                        TWXNewAnalyticsService.getInstance(getActivity()!!)
                                            ?: return@TWXCallbackAnalyticEvent
                                    instance.trackViewSound(
                                        project!!,
                                        collection,
                                        contentItem,
                                        pageNumber + 1,
                                        value
                                    )
                                }
                            }
                        }
                    }
                },
                this.twxWebViewListener,
                TWXViewPager.OnViewPager2Listener { disable: Boolean ->
                    if (disable) {
                        detailViewPager!!.disable()
                    } else {
                        detailViewPager!!.enable()
                    }
                },
                "AllalinContentRepository", "AllalinCustomFonts",
                TWXReaderSettings.audioPlaysInBackground()
            )

            if (page.isLongPage) {
                view.setScrollDirection(0)
            } else {
                view.setScrollDirection(3)
            }

            view.setOnClickListener(this)
            view.setRecycledViewPool(pool)
            view.setAdapter(adapter)

            pagesView = view

            // The wrapper fills the refresh layout while the page view sits centered at its
            // clamped size; forwarding the wrapper's touches lets gestures in the empty margins
            // still reach the page view.
            val parent = RelativeLayout(activityContext)
            parent.addView(pagesView as View?, params)

            parent.setOnTouchListener(View.OnTouchListener { v: View?, event: MotionEvent? ->
                view.dispatchTouchEvent(
                    event
                )
            })

            refreshLayout!!.addView(parent, RelativeLayout.LayoutParams(-1, -1))
        } else {
            // An existing pager is reused: only its layout params, scale and pages change, so no
            // new controller or layers are created.
            if (pagesView is TWXArticlePageViewPager) {
                if (pagesView != null) {
                    pagesView!!.setLayoutParams(params)
                }

                if (pagesView != null) {
                    pagesView!!.setScale(scale)
                }

                if (pagesView != null) {
                    pagesView!!.refreshPages(pages)
                }
            } else {
                if (getActivity() == null || detailViewPager == null || articleFile == null || project == null || collection == null || contentItem == null || contentItemLocalFolder == null) {
                    return
                }

                this.addDefaultViews()
                val view = TWXArticlePageViewPager(activityContext!!)

                adapterListener = TWXPageCollectionViewController(
                    getActivity()!!, this, detailViewPager!!, pool, articleFile!!, view, project!!,
                    collection!!, contentItem!!, contentItemLocalFolder!!, this, listener,
                    this.twxWebViewListener, launcher
                )

                // Follows the locale's layout direction, so in right-to-left locales the pages run
                // right to left.
                view.getPageViewer2()!!.setLayoutDirection(View.LAYOUT_DIRECTION_LOCALE)

                val adapter =
                    TWXArticleViewPagerAdapter(
                        activityContext!!,
                        launcher,
                        pages,
                        view,
                        TWXViewPager.OnViewPager2Listener { disable: Boolean ->
                            if (disable) {
                                detailViewPager!!.disable()
                            } else {
                                detailViewPager!!.enable()
                            }
                        },
                        adapterListener as TWXPageCollectionViewController,
                        TWXCallbackAnalyticEvent { eventType, value ->
                            var value = value
                            // Uses the same event-to-tracking mapping as the single-page branch.
                            if (value == null) {
                                value = ""
                            }

                            if (eventType != null) {
                                when (eventType) {
                                    "view-button" -> {
                                        if (contentItem?.contentType == "indesign-article") {
                                            val instance =
                                                TWXNewAnalyticsService.getInstance(getActivity()!!)
                                                    ?: return@TWXCallbackAnalyticEvent
                                            instance.trackViewButton(
                                                project!!,
                                                collection,
                                                contentItem,
                                                pageNumber + 1,
                                                value
                                            )
                                        }
                                    }

                                    "view-image-sequence" -> {
                                        if (contentItem?.contentType == "indesign-article") {
                                            val instance =
                                                TWXNewAnalyticsService.getInstance(getActivity()!!)
                                                    ?: return@TWXCallbackAnalyticEvent
                                            instance.trackViewImageSequence(
                                                project!!, collection, contentItem,
                                                pageNumber + 1, value
                                            )
                                        }
                                    }

                                    "view-scrollable-content" -> {
                                        val instance =
                                            TWXNewAnalyticsService.getInstance(getActivity()!!)
                                                ?: return@TWXCallbackAnalyticEvent
                                        instance.trackScrollableContent(
                                            project!!, collection, contentItem,
                                            pageNumber + 1, value
                                        )
                                    }

                                    "view-slideshow-slide" -> {
                                        val instance =
                                            TWXNewAnalyticsService.getInstance(getActivity()!!)
                                                ?: return@TWXCallbackAnalyticEvent
                                        instance.trackViewSlideshowSlide(
                                            project!!, collection,
                                            contentItem, pageNumber + 1, value
                                        )
                                    }

                                    "view-movie" -> {
                                        if (contentItem?.contentType == "indesign-article") {
                                            val instance =
                                                TWXNewAnalyticsService.getInstance(getActivity()!!)
                                                    ?: return@TWXCallbackAnalyticEvent
                                            instance.trackViewMovie(
                                                project!!,
                                                collection,
                                                contentItem,
                                                pageNumber + 1,
                                                value
                                            )
                                        }
                                    }

                                    "view-sound" -> {
                                        if (contentItem?.contentType == "indesign-article") {
                                            val instance =
                                                TWXNewAnalyticsService.getInstance(getActivity()!!)
                                                    ?: return@TWXCallbackAnalyticEvent
                                            instance.trackViewSound(
                                                project!!,
                                                collection,
                                                contentItem,
                                                pageNumber + 1,
                                                value
                                            )
                                        }
                                    }
                                }
                            }
                        },
                        this.twxWebViewListener,
                        "AllalinContentRepository",
                        "AllalinCustomFonts",
                        TWXReaderSettings.audioPlaysInBackground()
                    )
                adapter.setScale(scale)

                view.setScale(scale)
                view.getPageViewer2()!!.setAdapter(adapter)
                view.setOnClickListener(this)
                view.setRecycledViewPool(pool)
                // An oldPage of -1 means there was no previous page, so that selection is neither
                // tracked nor saved. Every later change tracks newPage + 1, and only user swipes
                // save oldPage to the back history.
                view.setNewPageListener(object : TWXViewPager.OnNewPageListener {
                    override fun onNewPage(newPage: Int, oldPage: Int, isUserSwipe: Boolean) {
                        if (oldPage != -1) {
                            val instance =
                                TWXNewAnalyticsService.getInstance(activityContext!!)
                            instance!!.trackContentItemIdView(
                                project!!, collection, contentItem, newPage + 1, "",
                                firebaseAnalytics
                            )
                        }

                        if (isUserSwipe && oldPage != -1) {
                            TWXUrlNavigator.Companion.onSaveHistoryBack(
                                null,
                                contentItem,
                                oldPage
                            )
                        }
                    }
                })

                // An explicit page from onConfigurationChanged or onCreateContentCompleteView
                // wins. Otherwise the argument page from newInstance or scrollToPage is used, and
                // getInt gives 0 when the key is absent.
                if (currentPageNumber != -1) {
                    view.getPageViewer2()!!.setCurrentItem(currentPageNumber)
                } else if (getArguments() != null) {
                    view.getPageViewer2()!!.setCurrentItem(
                        getArguments()!!.getInt(TWX_INITIAL_PAGE_NUMBER)
                    )
                }

                // pagesView holds the wrapper, while only its getPageViewer2() child is added to
                // the layout.
                pagesView = view

                val parent = RelativeLayout(activityContext)
                parent.addView(view.getPageViewer2(), params)

                refreshLayout!!.addView(parent, RelativeLayout.LayoutParams(-1, -1))
            }
        }
    }

    /**
     * Gives 0 when no page view exists, the same as an empty article.
     */
    val pageNumberCount: Int
        get() {
            if (pagesView != null) {
                return pagesView!!.getPagesCount()
            }

            return 0
        }

    /**
     * Gives 0 when no page view exists, which cannot be told apart from the first page.
     */
    val currentPageNumber: Int
        get() {
            if (pagesView != null) {
                return pagesView!!.getCurrentPage()
            }

            return 0
        }

    /**
     * Shows any view centered at the given size on the overlay, with a close button. It pauses the
     * pages, hides navigation, locks the current orientation and disables the outer pager, and
     * closeOverlay undoes all of this. overlayLayout and pagesView must already exist.
     */
    @SuppressLint("UseRequireInsteadOfGet")
    override fun showOverLay(
        view: View?,
        layoutWidth: Int,
        layoutHeight: Int,
        closeButtonGravity: Int,
        backgroundColor: Int,
        closeCallback: TWXCallback?
    ) {
        if (this.getActivity() == null) {
            return
        }

        // Removes any previous overlay content, so only one view is shown at a time.
        overlayLayout!!.removeAllViews()

        overLayView = view

        overlayLayout!!.setBackgroundColor(backgroundColor)
        this.onDetailPageHideNavigationTools()

        pagesView!!.onPause()

        TWXUtil.disableScreenOrientation(getActivity()!!, isPortrait)

        this.closeCallback = closeCallback
        if (detailViewPager != null) {
            detailViewPager!!.disable()
        }

        // The content gets the id R.id.container so the ConstraintSet below can address it; the
        // close button takes the pdflibrary id for the same reason.
        view!!.setId(R.id.container)

        val imageView = ImageView(activityContext)
        imageView.setImageResource(R.drawable.close_button)
        imageView.setId(com.allalin.pdflibrary.R.id.imageView)

        val set = ConstraintSet()
        set.constrainWidth(R.id.container, layoutWidth)
        set.constrainHeight(R.id.container, layoutHeight)

        set.centerHorizontally(R.id.container, ConstraintSet.PARENT_ID)
        set.centerVertically(R.id.container, ConstraintSet.PARENT_ID)

        // The button size and margin are 30 and 15 converted by TWXPixelKit.scaledPixel.
        val imageViewDiameter: Int = TWXPixelKit.scaledPixel(30f, activityContext!!)
        val margin: Int = TWXPixelKit.scaledPixel(15f, activityContext!!)

        set.constrainWidth(com.allalin.pdflibrary.R.id.imageView, imageViewDiameter)
        set.constrainHeight(com.allalin.pdflibrary.R.id.imageView, imageViewDiameter)

        // The side numbers are ConstraintSet's LEFT 1, RIGHT 2, TOP 3 and BOTTOM 4, and 0 is
        // PARENT_ID. Gravity 0 puts the button in the content's top-left corner, 1 puts it to the
        // left of the content at the top of the overlay, and 3 puts it at the overlay's left edge
        // just above the content. Any other value leaves the button unconstrained.
        when (closeButtonGravity) {
            0 -> {
                set.connect(com.allalin.pdflibrary.R.id.imageView, 1, view.getId(), 1)
                set.connect(com.allalin.pdflibrary.R.id.imageView, 3, view.getId(), 3)
            }

            1 -> {
                set.connect(com.allalin.pdflibrary.R.id.imageView, 2, view.getId(), 1)
                set.connect(com.allalin.pdflibrary.R.id.imageView, 3, 0, 3)
            }

            2 -> {
                set.connect(com.allalin.pdflibrary.R.id.imageView, 1, view.getId(), 1)
                set.connect(com.allalin.pdflibrary.R.id.imageView, 3, view.getId(), 3)

                // Gravity 2 anchors the button like 0 but shifts the content right and down by
                // half the diameter. Translation is applied after layout, so the button stays at
                // the unshifted corner and its center lands on the content's new corner; for
                // example, a 90 pixel button shifts the content by 45.
                set.setTranslationX(view.getId(), (imageViewDiameter / 2).toFloat())
                set.setTranslationY(view.getId(), (imageViewDiameter / 2).toFloat())
            }

            3 -> {
                set.connect(com.allalin.pdflibrary.R.id.imageView, 1, 0, 1)
                set.connect(com.allalin.pdflibrary.R.id.imageView, 4, view.getId(), 3)
            }
        }

        // Gravity 2 gets no margins, so the half-diameter overlap stays exact.
        if (closeButtonGravity != 2) {
            set.setMargin(com.allalin.pdflibrary.R.id.imageView, 2, margin)
            set.setMargin(com.allalin.pdflibrary.R.id.imageView, 1, margin)
            set.setMargin(com.allalin.pdflibrary.R.id.imageView, 3, margin)
            set.setMargin(com.allalin.pdflibrary.R.id.imageView, 4, margin)
        }

        // The set is matched to children by id during layout, so it also applies to the two views
        // added right after.
        overlayLayout!!.setConstraintSet(set)
        overlayLayout!!.setVisibility(View.VISIBLE)

        overlayLayout!!.addView(
            view,
            ConstraintLayout.LayoutParams(layoutWidth, layoutHeight)
        )
        overlayLayout!!.addView(imageView, ConstraintLayout.LayoutParams(imageViewDiameter, imageViewDiameter))

        imageView.setOnClickListener { view1: View? ->
            this.closeOverlay()
        }
    }

    /**
     * Closes a visible overlay and reports the back press as handled; otherwise it returns false.
     */
    override fun onBackPressed(): Boolean {
        if (overlayLayout != null && overlayLayout!!.getVisibility() == View.VISIBLE) {
            this.closeOverlay()

            return true
        }

        return false
    }

    /**
     * Reverses showOverLay: resets swiping, leaves fullscreen, runs the close callback once,
     * restores the orientation the project allows, hides and empties the overlay, and resumes the
     * pages.
     */
    override fun closeOverlay() {
        this.onResetSwiping()
        if (adapterListener is TWXPageCollectionViewController) {
            (adapterListener as TWXPageCollectionViewController?)!!.setFullscreen(false)
        }

        // Clearing it after the call keeps a second close, such as a back press after a tap, from
        // running it again.
        if (closeCallback != null) {
            closeCallback!!.callback()
            closeCallback = null
        }

        // "portrait" and "landscape", matched ignoring case, keep sensor rotation within that
        // orientation; any other value, or none, allows full sensor rotation.
        if (getActivity() != null) {
            if (project!!.getSupportedOrientations() != null) {
                if (project!!.getSupportedOrientations().equals("portrait", ignoreCase = true)) {
                    getActivity()!!.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT)
                } else if (project!!.getSupportedOrientations().equals("landscape", ignoreCase = true)) {
                    getActivity()!!.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE)
                } else {
                    getActivity()!!.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR)
                }
            } else {
                getActivity()!!.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR)
            }
        }

        overlayLayout!!.setVisibility(View.GONE)
        overlayLayout!!.removeAllViews()

        pagesView!!.onResume()
    }

    /**
     * The host activity implements this to reload content for pull-to-refresh; the spinner stops
     * only when the activity invokes the callback it receives.
     */
    interface PageListener : TWXWebView.CustomViewListener {
        fun refresh(callback: TWXCallback?)
    }

    companion object {
        /**
         * Argument key for the starting page; newInstance writes it and scrollToPage rewrites it.
         */
        private const val TWX_INITIAL_PAGE_NUMBER = "initialPageNumber"

        /**
         * Packs the fragment arguments, storing the page number under both this class's key and
         * "page_number". An exception while filling the bundle is swallowed, so a fragment is
         * still returned with whatever arguments were put before it.
         */
        @JvmStatic
        fun newInstance(
            position: Int, project: TWXProject?, collection: TWXCollection?,
            style: TWXCollectionStyle?, contentItemId: String?, pageNumber: Int,
            preloadContentItemIds: List<String>?
        ): TWXDetailPageArticle {
            val f = TWXDetailPageArticle()

            val args = Bundle()
            try {
                args.putParcelable("project", project)
                args.putParcelable("collection", collection)
                args.putParcelable("style", style)
                args.putString("contentItemId", contentItemId)
                args.putInt("position", position)
                args.putInt(TWX_INITIAL_PAGE_NUMBER, pageNumber)
                args.putInt("page_number", pageNumber)
                // The list is copied into an ArrayList because the bundle takes that type; a null
                // list is stored as null.
                args.putStringArrayList(
                    "preloadContentItemIds",
                    preloadContentItemIds?.let { ArrayList(it) }
                )
            } catch (_: Exception) {
            }

            f.setArguments(args)
            return f
        }
    }
}
