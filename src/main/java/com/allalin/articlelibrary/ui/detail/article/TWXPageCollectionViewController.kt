/*
 * Connects an article's paged element views to local files, media players and the host screen. The
 * adapter asks it to resolve each element's resources (background tiles, button images,
 * image-sequence frames, thumbnails, sounds, movies, web viewers) against the article file. It
 * also carries out button actions, web-view link loading, full-screen movies and double-tapped
 * slideshows. Resolved files are cached per element id, with separate caches for normal and
 * full-screen mode, and ExoPlayers are cached per element id until onDestroy releases them. onPlay
 * and onPause track which media element is playing, and onUrlReceived may swap in a new page
 * holder.
 */
package com.allalin.articlelibrary.ui.detail.article

import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.util.ArrayMap
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.appcompat.app.AlertDialog
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import androidx.recyclerview.widget.RecyclerView
import com.allalin.articlelibrary.R as ResourceIds
import com.allalin.articlelibrary.data.callbacks.TWXCallback
import com.allalin.articlelibrary.data.room.models.TWXCollection
import com.allalin.articlelibrary.data.room.models.TWXContentItem
import com.allalin.articlelibrary.data.room.models.TWXProject
import com.allalin.articlelibrary.data.userSettings.TWXReaderSettings
import com.allalin.articlelibrary.kits.TWXColorKit
import com.allalin.articlelibrary.kits.TWXDebugKit
import com.allalin.articlelibrary.kits.TWXDeviceKit
import com.allalin.articlelibrary.kits.TWXJavaScriptKit
import com.allalin.articlelibrary.kits.TWXPixelKit
import com.allalin.articlelibrary.kits.core.TWXLogger
import com.allalin.articlelibrary.ui.TWXNavigator
import com.allalin.articlelibrary.ui.TWXUrlNavigator
import com.allalin.articlelibrary.ui.activities.detail.TWXDetailCollectionActivity
import com.allalin.articlelibrary.ui.detail.TWXDetailViewPager
import com.allalin.articlelibrary.ui.detail.article.pdf.TWXPdfHandler
import com.allalin.articlelibrary.ui.detail.article.util.TWXFile
import com.allalin.articlelibrary.ui.detail.article.util.TWXFileLocator
import com.allalin.articlelibrary.ui.detail.article.util.TWXPdfUtil
import com.allalin.articlelibrary.ui.detail.article.util.TWXUtil
import com.allalin.articlelibrary.ui.detail.fragment.TWXDetailPage
import com.allalin.articlelibrary.ui.detail.fragment.TWXDetailPageArticle
import com.allalin.articlelibrary.util.analytics.TWXNewAnalyticsService
import com.allalin.pageslibrary.R
import com.allalin.pageslibrary.adapter.TWXArticleRecyclerPageAdapter
import com.allalin.pageslibrary.models.TWXAction
import com.allalin.pageslibrary.models.TWXButton
import com.allalin.pageslibrary.models.TWXImageSequence
import com.allalin.pageslibrary.models.TWXMovie
import com.allalin.pageslibrary.models.TWXMultistate
import com.allalin.pageslibrary.models.TWXPage
import com.allalin.pageslibrary.models.TWXSound
import com.allalin.pageslibrary.models.TWXState
import com.allalin.pageslibrary.models.TWXTwixlElement
import com.allalin.pageslibrary.models.TWXWebviewer
import com.allalin.pageslibrary.models.background.TWXBackgroundImage
import com.allalin.pageslibrary.models.background.TWXTumb
import com.allalin.pageslibrary.models.interfaces.IPageViewHolder
import com.allalin.pageslibrary.models.interfaces.IVideoViewHolder
import com.allalin.pageslibrary.models.interfaces.TWXWebViewListener
import com.allalin.pageslibrary.models.interfaces.TWXCallbackAnalyticEvent
import com.allalin.pageslibrary.viewholders.multistate.TWXMultistateViewHolder
import com.allalin.pageslibrary.views.movie.TWXMoviePlayer
import com.allalin.pageslibrary.views.multistate.TWXMultistateContainer
import com.allalin.pageslibrary.views.multistate.TWXMultistateView
import com.allalin.pageslibrary.views.viewpager.TWXViewPager
import com.allalin.pageslibrary.views.webview.TWXWebView
import com.allalin.pdflibrary.handler.TWXPdfIHandler
import androidx.activity.result.ActivityResultLauncher
import java.io.File
import java.lang.ref.WeakReference
import java.util.Collections
import java.util.Locale
import kotlin.math.min

/**
 * The listener for one article page. helper supplies the fragment size, overlays and a fallback
 * URL loader. launcher is passed on to PDF handling and full-screen slideshow containers, and pool
 * is shared with those containers. The Activity is stored only as a WeakReference.
 */
class TWXPageCollectionViewController(
    activity: Activity,
    private val detailPage: TWXDetailPage,
    private val detailViewPager: TWXDetailViewPager,
    private val pool: RecyclerView.RecycledViewPool,
    private val articleFile: File,
    private var pagesView: IPageViewHolder?,
    private val project: TWXProject,
    private val collection: TWXCollection,
    private val contentItem: TWXContentItem,
    private val contentItemLocalFolder: String,
    private val helper: IHelper,
    private val listener: TWXDetailPageArticle.PageListener?,
    private val twxWebViewListener: TWXWebViewListener,
    private val launcher: ActivityResultLauncher<Intent>
) :
    TWXArticleRecyclerPageAdapter.AdapterListener {

    /**
     * Holds the last exception passed to onArticlePageException, which overwrites it each time;
     * nothing in this class clears it.
     */
    var articleException: Exception? = null
        private set
    /**
     * Written together with playerThatIsPlaying in onPlay and onPause, so both describe the same
     * element.
     */
    private var elementThatIsPlaying: TWXTwixlElement? = null
    /**
     * Services the hosting page provides. onButtonClicked and onMultistateDoubleTap use them to
     * size and show overlays, and onUrlReceived uses them as the last-resort URL handler.
     */
    interface IHelper {
        val fragmentWidth: Int
        val fragmentHeight: Int
        /**
         * Called by onUrlReceived when TWXUrlNavigator cannot resolve a URL inside the article.
         * Its Boolean result is passed back as "handled".
         */
        fun onLoadURL(url: String?): Boolean
        /**
         * The movie overlay is shown at the full fragment size and the slideshow overlay at its
         * fitted size. closeButtonListener runs when the overlay is closed, and both callers use
         * it to stop playback.
         */
        fun showOverLay(view: View?, width: Int, height: Int, locationH: Int, color: Int, closeButtonListener: TWXCallback?)
        fun closeOverlay()

        /**
         * Values for the locationH argument of showOverLay; this controller passes only
         * BUTTON_LOCATION_PARENT_TOP_LEFT.
         */
        companion object {
            const val BUTTON_LOCATION_PARENT_TOP_LEFT = 0
            const val BUTTON_LOCATION_LEFT_OF_VIEW = 1
            const val BUTTON_LOCATION_IN_TOP_OF_VIEW = 2
            const val BUTTON_LOCATION_ABOVE_OF_VIEW = 3
        }
    }
    /**
     * When true, getBackgroundUrl uses a state's full image and the filesFullscreen cache.
     * setFullscreen sets it, and onMultistateDoubleTap switches it on before building a
     * full-screen slideshow.
     */
    private var fullScreen: Boolean = false

    /**
     * The player for the movie or sound currently treated as playing, compared by identity in
     * onPause.
     */
    private var playerThatIsPlaying: Player? = null
    /**
     * One lazily built ExoPlayer per element id. Entries are removed by unbindMovieHolderPlayer or
     * released all together by onDestroy.
     */
    private val players = ArrayMap<String?, ExoPlayer?>()
    /**
     * Resolved files keyed by element id for normal mode. It holds background images by state id
     * and thumbnails by thumb id.
     */
    private val files = ArrayMap<String?, File?>()
    /**
     * The same as files, but filled only while fullScreen is true, so a state's normal and full
     * images never share a cache entry.
     */
    private val filesFullscreen = ArrayMap<String?, File?>()
    /**
     * Every method reads this with get() and stops early, or skips UI work, when the Activity has
     * been collected.
     */
    private val activity: WeakReference<Activity?>


    init {
        this.activity = WeakReference<Activity?>(activity)
    }

    /**
     * Builds a file path with a query string that tells the page renderer which tile of a state
     * image to draw. The image must be non-null, since it is asserted. When the image has a parent
     * state, the file is taken from the cache for the current mode or resolved and cached on a
     * miss.
     */
    override fun getBackgroundUrl(image: TWXBackgroundImage?, currentPageScale: Double): String {
        if (image!!.parent != null) {
            val state = image.parent!!

            var imageUrl = state.url
            // Only a TWXState in full-screen mode switches to its full image; other parents keep
            // url even when fullScreen is true.
            if (state is TWXState && fullScreen) {
                imageUrl = state.full
            }
            var imageFile: File? = null
            try {
                imageFile = (if (fullScreen) filesFullscreen[state.id] else files[state.id])
            } catch (e: Exception) {
            }

            // On a cache miss the URL is resolved against the article file and stored, so later
            // calls for the same state id and mode skip the lookup.
            if (imageFile == null) {
                imageFile = TWXFileLocator.getPathForUrl(imageUrl!!, articleFile)
                try {
                    if (fullScreen) filesFullscreen.put(state.id, imageFile)
                    else files.put(state.id, imageFile)
                } catch (e: Exception) {
                }
            }

            // For example, page 3, split 512x512, x 0, y 512 and scale 1.5 give
            // "<path>?handle_by_twixl=true&page=3&splitwidth=512&splitheight=512&parentWidth=…&parentHeight=…&x=0&y=512&horizontalTimes=…&verticalTimes=…&scale=1.5".
            // The parent sizes come from the state at the current scale.
            val voPageNumber = state.number
            return imageFile!!.path + ("?handle_by_twixl=true&page=" + voPageNumber) + "&splitwidth=" + image.splitWidth + "&splitheight=" + image.splitHeight + "&parentWidth=" + state.getContentW(
                currentPageScale
            ) + "&parentHeight=" + state.getContentH(
                currentPageScale
            ) + "&x=" + image.x + "&y=" + image.y + "&horizontalTimes=" + image.horizontalTimes + "&verticalTimes=" + image.verticalTimes + "&scale=" + currentPageScale
        } else if (TWXDebugKit.isDebugMode) {
            // With no parent state and debug mode on, a placeholder image URL sized width by
            // height is returned, e.g. 200x100 gives ".../200/100/error".
            val width = image.width
            val height = image.height
            return "https://loremflickr.com/$width/$height/error"
        }
        return ""
    }

    /**
     * Resolves a button's click image against the article file. A PDF path gets the renderer
     * marker with page 0, so the image is drawn from the PDF's first page; other paths are
     * returned unchanged.
     */
    override fun getButtonClickUrl(button: TWXButton?): String {
        val file = TWXFileLocator.getPathForUrl(button!!.click, articleFile)
        var filePath = file!!.path

        // check if PDF file
        if (filePath.endsWith(".pdf")) {
            filePath += "?handle_by_twixl=true&page=0"
        }
        return filePath
    }

    /**
     * Works the same way as getButtonClickUrl, but for the button's normal image.
     */
    override fun getButtonNormalUrl(button: TWXButton?): String {
        val file = TWXFileLocator.getPathForUrl(button!!.normal, articleFile)
        var filePath = file!!.path

        // check if PDF file
        if (filePath.endsWith(".pdf")) {
            filePath += "?handle_by_twixl=true&page=0"
        }
        return filePath
    }

    /**
     * Builds a frame file name by zero-padding the index to three digits: 7 gives "007", 42 gives
     * "042", and 123 or 1000 are used as they are.
     */
    override fun getImageSequenceUrl(sequence: TWXImageSequence?, index: Int): File? {
        val prefix: String
        if (index < 10) prefix = "00$index"
        else if (index < 100) prefix = "0$index"
        else prefix = "" + index + ""

        // For example, basepath "seq/frame", index 7 and format "png" give "seq/frame_007.png",
        // which is then resolved against the article file.
        val url = sequence!!.basepath + "_" + prefix + "." + sequence.format
        return TWXFileLocator.getPathForUrl(url, articleFile)
    }

    /**
     * Returns the cached player for the element's id, or builds and caches one. If building fails,
     * for example because requireContext throws when the fragment is detached, the exception is
     * swallowed and null is returned. A null element also yields null.
     */
    override fun getMovieHolderPlayer(multiStateSlideElement: TWXTwixlElement?): Player? {
        if (multiStateSlideElement != null) {
            var player = players[multiStateSlideElement.id]
            if (player == null) {
                try {
                    player = ExoPlayer.Builder(detailPage.requireContext()).build()
                    players.put(multiStateSlideElement.id, player)
                } catch (e: Exception) {
                }
            }
            return player
        } else {
            return null
        }
    }

    override fun getPdfFile(webviewer: TWXWebviewer?): File {
        val relativeUrl = getWebviewUrl(webviewer)
        val localFilePath = relativeUrl.replace("file://", "")
        return File(localFilePath)
    }

    /**
     * Returns a new handler for this project, collection and content item on every call.
     */
    override fun getPdfHandler(): TWXPdfIHandler? {
        return TWXPdfHandler(project, collection, contentItem)
    }

    /**
     * Absolute http or https sound URLs are returned as they are; any other URL is resolved to a
     * local path string under the article file.
     */
    override fun getSoundUrlPlayer(sound: TWXSound?): String? {
        var soundUrl: String? = sound!!.url
        if (!sound.url!!.startsWith("http://") && !sound.url!!.startsWith("https://")) {
            soundUrl =
                TWXFileLocator.getPathForUrl(sound.url!!, articleFile).toString()
        }
        return soundUrl
    }

    /**
     * Derives a page thumbnail name from the page's full PDF name. For example, "p_full.pdf" on
     * page number 0 becomes "p_thumb1.jpg", because the number is made one-based. The result is
     * cached in files by thumb id. A non-page parent, or any exception, falls through to the File
     * created at the end.
     */
    override fun getTumbUrl(tumb: TWXTumb?): File? {
        try {
            if (tumb!!.parent is TWXPage) {
                var thumbFile = files[tumb.id]
                if (thumbFile == null) {
                    val page = tumb.parent as TWXPage
                    val thumbName = page.full!!.replace("_full.pdf", "_thumb" + (tumb.parent!!.number + 1) + ".jpg")
                    thumbFile = TWXFileLocator.getPathForUrl(
                        thumbName,
                        articleFile
                    )
                    files[tumb.id] = thumbFile
                }
                return thumbFile
            }
        } catch (e: Exception) {
        }
        return File("")
    }

    /**
     * Works like getSoundUrlPlayer: remote movie URLs are passed through and relative ones become
     * local paths.
     */
    override fun getVideoUrlPlayer(movie: TWXMovie?): String? {
        var movieUrl: String? = movie!!.url
        if (!movie.url!!.startsWith("http://") && !movie.url!!.startsWith("https://")) {
            movieUrl =
                TWXFileLocator.getPathForUrl(movie.url!!, articleFile).toString()
        }
        return movieUrl
    }

    /**
     * Both the URL and the web viewer are asserted non-null; the URL is resolved through TWXFile
     * against the article file.
     */
    override fun getWebviewUrl(webviewer: TWXWebviewer?): String {
        val relativeUrl = webviewer!!.url!!
        return TWXFile.getWebviewUrl(relativeUrl, articleFile)
    }

    /**
     * A page counts as visible only if the pages view reports it visible and this fragment is
     * visible in the detail pager. Without a pages view, only fragment visibility decides.
     */
    override fun isPageVisible(pageNumber: Int): Boolean {
        if (pagesView != null) {
            return pagesView!!.isPageVisible(pageNumber) && detailViewPager.isFragmentVisible(
                detailPage
            )
        }
        return detailViewPager.isFragmentVisible(detailPage)
    }

    /**
     * Always logs and stores the exception. The user sees an error only when the Activity is a
     * TWXDetailCollectionActivity, this fragment is visible and the message is non-null. A message
     * containing "no such file", in any case, shows the localized missing-file text; any other
     * message is shown as it is.
     */
    override fun onArticlePageException(exception: Exception?) {
        TWXLogger.error(exception)
        articleException = exception
        var activity = activity.get()
        if (activity != null && exception?.message != null) {
            if (activity is TWXDetailCollectionActivity && detailViewPager.isFragmentVisible(
                    detailPage
                )
            ) {
                if (exception.message!!.uppercase(Locale.getDefault()).contains("NO SUCH FILE"))
                    activity.displayError(activity.getString(ResourceIds.string.file_not_exist))
                else activity.displayError(exception.message)
            }
        }
    }

    /**
     * Dispatches a button action on actionWidget. The slideshow, movie and sound branches need a
     * pages view; when pagesView is null, those branches are skipped and the action is tested
     * against the later branches. The action is ignored if it is null or the Activity is gone.
     */
    override fun onButtonClicked(action: TWXAction?) {
        if (action == null) {
            return
        }

        var finalActivity = activity.get()
        if (finalActivity == null) {
            return
        }

        if (action.actionWidget == "slideshow" && pagesView != null) {
            // Finds the slideshow's view holder by its id. If no holder exists, the action is
            // dropped. Unknown options do nothing.
            val multistate = pagesView!!.getItemViewHolder(
                action.slideshow
            ) as TWXMultistateViewHolder?

            if (multistate == null) {
                return
            }

            when (action.option) {
                "go_to_state" -> multistate.goTo(action)
                "go_to_next_state" -> multistate.next(action)
                "go_to_previous_state" -> multistate.back(action)
                else -> {
                }
            }
        } else if (action.actionWidget == "movie" && pagesView != null) {
            // The movie id is converted with toInt and then toString to form the holder key.
            // "start" and "resume" both call resume.
            val movie = pagesView!!.getItemViewHolder(
                action.movie.toInt().toString()
            ) as IVideoViewHolder?

            if (movie == null) {
                return
            }

            when (action.option) {
                "start" -> movie.resume()
                "play" -> movie.play()
                "resume" -> movie.resume()
                "stop" -> movie.stop()
                "pause" -> movie.pause()
                else -> {
                }
            }
        } else if (action.actionWidget == "sound" && pagesView != null) {
            val soundVh = pagesView!!.getItemViewHolder(
                action.sound.toInt().toString()
            ) as IVideoViewHolder?

            if (soundVh == null) {
                return
            }

            // "playResume" toggles the sound: it pauses when the sound is playing and resumes
            // otherwise.
            when (action.option) {
                "play" -> soundVh.play()
                "resume" -> soundVh.resume()
                "stop" -> soundVh.stop()
                "pause" -> soundVh.pause()
                "playResume" -> {
                    if (soundVh.isPlaying) {
                        soundVh.pause()
                    } else {
                        soundVh.resume()
                    }
                }
                else -> {
                }
            }
        } else if (action.actionWidget == "weboverlay") {
            //create webview overlay
            val relativeUrl = action.url!!
            // The overlay URL is resolved first because both the connection check and the mp4 and
            // web tests below use the resolved form, while the PDF test uses the raw action URL.
            val url = TWXFile.getWebviewUrl(relativeUrl, articleFile)
            // Web overlay buttons are tracked with a one-based page number, currentPage + 1,
            // whereas the web link tracking further down passes currentPage unchanged.
            val serviceInstance = TWXNewAnalyticsService.getInstance(finalActivity)
            serviceInstance?.trackWebOverlayButton(
                project,
                collection,
                contentItem,
                pagesView!!.currentPage + 1,
                action.analyticsName.toString()
            )

            // URLs that start with "http" or contain "com.allalin.widget" need a network. Without
            // one, a blocking dialog is shown and nothing is opened.
            if (connectionNeededUrl(url) && !TWXUtil.hasNetworkConnection(finalActivity)) {
                showNoConnectionDialog(finalActivity)
                return
            }
            // PDFs open through TWXPdfUtil at page 0, with spaces in the raw URL encoded as %20.
            if (action.url!!.endsWith(".pdf")) {
                TWXPdfUtil.handlePdf(
                    project,
                    collection,
                    contentItemLocalFolder,
                    finalActivity,
                    launcher,
                    contentItem,
                    action.url!!.replace(" ", "%20"),
                    0
                )
            } else if (url.endsWith(".mp4")) {

                // An mp4 plays in an inflated movie player inside a helper overlay. It uses the
                // player cached under the action's id, so closing the overlay can release that
                // player through unbindMovieHolderPlayer.
                val oView =
                    finalActivity.layoutInflater.inflate(R.layout.simple_exo_player, null) as TWXMoviePlayer

                oView.setPlayerControlViews()
                oView.setPlayer(getMovieHolderPlayer(action))

                val url1 = url
                oView.loadUrl(url1, true, 0, false)
                // The player's full-screen button routes to onFullscreenClicked with this action
                // as the element.
                oView.setFullScreenListener(object : TWXMoviePlayer.FullScreenListener {
                    override fun onFullscreenClicked(player: TWXMoviePlayer) {
                        onFullscreenClicked(player, action)
                    }
                })

                oView.setFullScreenVisibility(View.GONE)
                oView.setTopBarMode(1)

                // The overlay covers the whole fragment on black. Its close callback pauses the
                // movie before unbinding the player.
                helper.showOverLay(
                    oView.rootView,
                    helper.fragmentWidth,
                    helper.fragmentHeight,
                    IHelper.BUTTON_LOCATION_PARENT_TOP_LEFT,
                    Color.BLACK, object : TWXCallback() {
                        // Closing the movie overlay stops the movie and frees its player.
                        override fun callback() {
                            oView.pause()
                            unbindMovieHolderPlayer(action)
                        }
                    }
                )
            } else if (url.startsWith("www") || url.startsWith("http") || url.startsWith("file")) {

                // if its url link we track it in our analytics!
                val service = TWXNewAnalyticsService.getInstance(finalActivity)
                // Web links opened as overlays are tracked separately from the overlay button
                // event above.
                service?.trackWebLinkLink(
                    project,
                    collection,
                    contentItem,
                    pagesView!!.currentPage,
                    url
                )


                // Builds a full-screen Dialog whose root layout fills the screen. The web view
                // inside is centered and sized to popupW by popupH, converted with
                // TWXPixelKit.scaledPixel.
                val main = RelativeLayout(finalActivity)
                val mainParams =
                    RecyclerView.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                    )
                main.layoutParams = mainParams

                val width = TWXPixelKit.scaledPixel(
                    action.popupW.toFloat(), finalActivity
                )
                val height = TWXPixelKit.scaledPixel(
                    action.popupH.toFloat(), finalActivity
                )
                val webViewParams = RelativeLayout.LayoutParams(width, height)

                webViewParams.addRule(RelativeLayout.CENTER_IN_PARENT, 1)
                // The listener lets the web view switch the detail pager's paging off and back on.
                val webview = TWXWebView(
                    finalActivity,
                    twxWebViewListener,
                    object : TWXViewPager.OnViewPager2Listener{
                        override fun onViewPager2Disable(disable: Boolean) {
                            if (disable) {
                                detailViewPager.disable()
                            } else {
                                detailViewPager.enable()
                            }
                        }
                    },
                    "AllalinContentRepository",
                    "AllalinCustomFonts"
                )
                webview.loadUrl(url)
                webview.setBackgroundColor(Color.WHITE)
                // Registering this controller routes the web view's custom views to
                // onShowCustomView and onHideCustomView, which forward them to the page listener.
                webview.setCustomViewListener(this)

                webview.layoutParams = webViewParams


                main.addView(webview)

                // Close button
                val closeButton = ImageView(finalActivity)
                closeButton.setImageResource(ResourceIds.drawable.close_button)
                closeButton.id = com.allalin.pdflibrary.R.id.imageView

                val buttonSize = TWXPixelKit.scaledPixel(30f, finalActivity)
                val buttonMargin = TWXPixelKit.scaledPixel(10f, finalActivity)

                val buttonLayoutParams = RelativeLayout.LayoutParams(
                    buttonSize, buttonSize
                )
                buttonLayoutParams.leftMargin = buttonMargin
                buttonLayoutParams.topMargin = buttonMargin

                main.addView(closeButton, buttonLayoutParams)

                val dialog = Dialog(
                    finalActivity,
                    android.R.style.Theme_Black_NoTitleBar_Fullscreen
                )
                dialog.addContentView(main, mainParams)
                dialog.show()
                // The window background combines the action's background colour with its opacity.
                // It is applied after show(), once the dialog's window exists.
                val backgroundColor = TWXColorKit.parseColor(
                    TWXColorKit.parseColor(
                        action.backgroundColor
                    ), action.backgroundOpacity
                )
                val curWindow = dialog.window
                curWindow?.setBackgroundDrawable(ColorDrawable(backgroundColor))
                // Close the dialog
                closeButton.setOnClickListener { view -> handleDialogButtonClick(dialog, view) }

                // Closing the web window dismisses the dialog. Links that are neither http nor
                // file links also dismiss it and are passed to onUrlReceived, whose result decides
                // whether the web view's loading is overridden.
                webview.setWebViewCallback(object : TWXWebView.TWXCallbackWebViewImpl() {
                    override fun onCloseWindow() {
                        dialog.dismiss()
                    }

                    // A link to the app (not to the web or a file) closes the overlay and is opened.
                    override fun shouldOverrideUrlLoading(view: WebView?, url: String?, isLoaded: Boolean): Boolean {
                        if (url == null || url.startsWith("http") || url.startsWith("file")) {
                            return false
                        }
                        dialog.dismiss()
                        return onUrlReceived(url)
                    }
                })
            } else {
                // Any other overlay URL, such as a custom scheme, is handled like a link and never
                // opens a dialog.
                onUrlReceived(url)
            }
        } else if (action.actionWidget.equals("pagelink", ignoreCase = true)) {
            onUrlReceived("tp-pagelink://" + action.article + "/" + action.page)
        } else {
            // Every other widget type treats action.url as a link resolved against the article
            // file.
            onUrlReceived(TWXFile.getWebviewUrl(action.url!!, articleFile))
        }
    }

    /**
     * Releases every cached player and empties the cache. A later getMovieHolderPlayer call builds
     * a new player.
     */
    fun onDestroy() {
        for (entry in players.entries) {
            entry.value!!.release()
        }
        players.clear()
    }

    /**
     * Stops the inline player from playing and opens the full-screen movie screen at the inline
     * player's current position. Without an inline player, the movie starts from position 0 with
     * the element's own URL. Either way, the element is cast to TWXMovie for its control,
     * poster-frame and loop flags.
     */
    override fun onFullscreenClicked(player: TWXMoviePlayer?, element: TWXTwixlElement?) {
        val activity = activity.get()
        if (activity != null) {
            val multistateMovie = element as TWXMovie?

            player?.player?.let {
                it.playWhenReady = false
            }
            if (player != null) {
                TWXNavigator.navigateToFullscreenMovie(
                    activity,
                    player.resizeMode,
                    player.videoId,
                    player.player!!.currentPosition,
                    player.url,
                    player.transitionName,
                    multistateMovie!!.isShowControls,
                    multistateMovie.isReturnToPosterFrame,
                    multistateMovie.isLoop
                )
            } else if (element != null) {
                TWXNavigator.navigateToFullscreenMovie(
                    activity,
                    0,
                    multistateMovie!!.id,
                    0,
                    getVideoUrlPlayer(multistateMovie),
                    null,
                    multistateMovie.isShowControls,
                    multistateMovie.isReturnToPosterFrame,
                    multistateMovie.isLoop
                )
            }
        }
    }

    /**
     * Passed on only when a page listener exists; otherwise the call is ignored.
     */
    override fun onHideCustomView(view: WebView?) {
        if (listener != null) {
            listener.onHideCustomView(view)
        }
    }

    /**
     * Decides how a web view handles a link, in this order: PDFs open through TWXPdfUtil and
     * return false. Facebook schemes open in an external app. tp-device-info answers the page
     * through JavaScript and returns true. Internal links in sub-frames, or in viewers set to open
     * links inline, load in the same view. Everything else goes to onUrlReceived. The url is
     * asserted non-null.
     */
    override fun onLoadOverrideWebviewUrl(
        url: String?,
        webviewer: TWXWebviewer?,
        view: WebView?,
        isForMainFrame: Boolean
    ): Boolean {
        val activity = activity.get()

        if (activity == null) {
            return false
        }

        //Detect PDF links
        if (url!!.endsWith(".pdf")) {
            TWXPdfUtil.handlePdf(
                project,
                collection,
                contentItemLocalFolder,
                activity,
                launcher,
                contentItem,
                url.replace(" ", "%20"),
                0
            )
            return false
        }

        try {
            val uri = Uri.parse(url)


            if (uri.scheme != null && (uri.scheme.equals(
                    "fb",
                    ignoreCase = true
                ) || uri.scheme.equals("facebook", ignoreCase = true))
            ) {
                val facebookIntent = Intent(Intent.ACTION_VIEW, uri)
                activity.startActivity(facebookIntent)
                return false
            } else if (uri.scheme != null && uri.scheme.equals("tp-device-info", ignoreCase = true)) {
                val uuid = TWXDeviceKit.getUUID(activity)
                val appVersion = TWXReaderSettings.appVersion(activity)
                val appIdentifier = TWXReaderSettings.appIdentifier(activity)
                // Device id, app version, app identifier and the project's entitlement token are
                // passed to TWXJavaScriptKit, and true stops the web view from loading the URI
                // itself.
                TWXJavaScriptKit.runGetDeviceInfo(
                    uri,
                    view!!,
                    uuid!!,
                    appVersion,
                    appIdentifier,
                    project.entitlementTokenValue
                )
                return true
            }
        } catch (e: Exception) {
            // Errors while parsing or handling a scheme are logged, and the URL then goes on to
            // the inline and fallback checks below.
            TWXLogger.error(e.toString())
        }

        // A sub-frame internal link always loads in place. A main-frame internal link loads in
        // place only for viewers with isOpenLinksInline. Cookies are flushed after the load is
        // started.
        if ((!isForMainFrame || (webviewer != null && webviewer.isOpenLinksInline)) && TWXUrlNavigator.isAnInternalLink(
                url
            )
        ) {
            view!!.loadUrl(url)
            CookieManager.getInstance().flush()
            return true
        }

        return onUrlReceived(url)
    }

    /**
     * Opens a double-tapped slideshow full screen when a pages view exists and the element allows
     * it. Setting fullScreen first makes background lookups use full images. The container is
     * scaled to fit the fragment: an 800x600 element in a 1600x900 fragment gives percentW 2.0 and
     * percentH 1.5, so the scale is 1.5 and the size is 1200x900.
     */
    override fun onMultistateDoubleTap(multistateView: TWXMultistateView?, element: TWXMultistate?) {
        val finalActivity = activity.get()

        if (pagesView != null) {

            if (element!!.isShowFullscreen) {
                fullScreen = true
                val container = TWXMultistateContainer(
                    finalActivity,
                    launcher,
                    TWXCallbackAnalyticEvent { _, _ -> },
                    twxWebViewListener,
                    object : TWXViewPager.OnViewPager2Listener{
                        override fun onViewPager2Disable(disable: Boolean) {
                            if (disable) {
                                detailViewPager.disable()
                            } else {
                                detailViewPager.enable()
                            }
                        }
                    },
                    "AllalinContentRepository",
                    "AllalinCustomFonts",
                    TWXReaderSettings.audioPlaysInBackground()
                )
                container.setRecycledViewPool(pool)

                container.setBackgroundColor(Color.TRANSPARENT)
                val screenW = helper.fragmentWidth
                val screenH = helper.fragmentHeight

                val percentW = screenW.toDouble() / element.width
                val percentH = screenH.toDouble() / element.height
                val scale = min(percentH, percentW)

                container.setRecycledViewPool(pool)

                // post runs the autoplay check later on the UI thread, after the synchronous
                // setMultistate and goTo calls below have configured the container.
                container.post { handleMultistateDoubleTapLambda(element, container) }

                container.setMultistate(element, this, pagesView!!.currentPage, scale)
                // The full-screen view opens on the slide the inline slideshow is showing.
                container.multistateView.goTo(multistateView!!.currentSlide)
                container.multistateView.setSwipeAllowed(element.isUserInteractionAllowed)
                container.multistateView.setTapToPlay(element.isTapPlayPause)
                // A double tap inside the full-screen slideshow closes the overlay, and the
                // overlay's close callback then stops playback.
                container.multistateView.setDoubleTapListener(object : TWXMultistateView.DoubleTapListener {
                    override fun onMultistateDoubleTap(element: TWXMultistate?, slideIndex: Int) {
                        helper.closeOverlay()
                    }
                })
                helper.showOverLay(
                    container,
                    element.getWidth(scale),
                    element.getHeight(scale),
                    IHelper.BUTTON_LOCATION_PARENT_TOP_LEFT,
                    Color.BLACK, object : TWXCallback() {
                        // Closing the full-screen slideshow stops its playback.
                        override fun callback() {
                            container.multistateView.stopPlaying()
                        }
                    }
                )
            }
        }
    }

    /**
     * Clears the playing record only when the paused player is the one recorded, compared by
     * reference; pausing any other player leaves it alone.
     */
    override fun onPause(player: Player?, multiStateSlideElement: TWXTwixlElement?) {
        if (multiStateSlideElement is TWXMovie || multiStateSlideElement is TWXSound) {
            if (playerThatIsPlaying === player) {
                playerThatIsPlaying = null
                elementThatIsPlaying = null
            }
        }
    }

    /**
     * Only movies and sounds are tracked. If nothing is recorded, this player becomes the current
     * one. If another is recorded, an autoplay element just plays and leaves the record unchanged.
     * Otherwise the recorded player is stopped from playing and this one takes its place.
     */
    override fun onPlay(player: Player?, multiStateSlideElement: TWXTwixlElement?) {
        if (multiStateSlideElement is TWXMovie || multiStateSlideElement is TWXSound) {
            if (playerThatIsPlaying == null) {
                playerThatIsPlaying = player
                elementThatIsPlaying = multiStateSlideElement
            } else {
                val isMovie = multiStateSlideElement is TWXMovie
                val needToBePlaying: Boolean

                if (isMovie) {
                    needToBePlaying = (multiStateSlideElement as TWXMovie).isAutoplay
                } else {
                    needToBePlaying = (multiStateSlideElement as TWXSound).isAuto
                }

                if (needToBePlaying) player!!.playWhenReady = true
                else {
                    playerThatIsPlaying!!.playWhenReady = false
                    playerThatIsPlaying = player
                    elementThatIsPlaying = multiStateSlideElement
                }
            }
        }
    }

    /**
     * Passed on to the page listener when one exists, with the callback and web view it needs to
     * restore the page later.
     */
    override fun onShowCustomView(view: View?, callback: WebChromeClient.CustomViewCallback?, webView: WebView?) {
        if (listener != null) {
            listener.onShowCustomView(view, callback, webView)
        }
    }

    /**
     * Choosing the mode here decides which file cache and which state image getBackgroundUrl uses
     * on its next call.
     */
    fun setFullscreen(fullScreen: Boolean) {
        this.fullScreen = fullScreen
    }

    /**
     * Releases and removes the element's player only while at least two players are cached, and
     * returns true only in that case. With a single cached player, or no player for this id, it
     * returns false and keeps the cache as it is.
     */
    override fun unbindMovieHolderPlayer(element: TWXTwixlElement?): Boolean {
        if (element != null) {
            if (players.size >= 2) {
                val player = players[element.id]
                if (player != null) {
                    player.release()
                    players.remove(element.id)
                    return true
                }
            }
        }
        return false
    }

    /**
     * URLs that start with "http", which covers https, or contain the widget package name are the
     * ones that need a network.
     */
    private fun connectionNeededUrl(url: String): Boolean {
        return (url.startsWith("http") || url.contains("com.allalin.widget"))
    }

    /**
     * Because the dialog cannot be cancelled, only its OK button closes it; the button's handler
     * adds nothing beyond the dialog's default dismissal.
     */
    private fun showNoConnectionDialog(activity: Activity) {
        val dialog = AlertDialog.Builder(activity)
            .setMessage(ResourceIds.string.error_no_network_connection)
            .setCancelable(false)
            .setPositiveButton(
                "OK"
            ) { dialog1: DialogInterface?, which: Int -> }
            .create()
        dialog.show()
    }

    /**
     * Lets TWXUrlNavigator move within the article first. If it returns a page holder, that holder
     * replaces pagesView for later actions and the URL counts as handled. Otherwise the helper
     * loads the URL and its result is returned.
     */
    private fun onUrlReceived(url: String): Boolean {
        val uri = Uri.parse(url)
        if (uri == null) {
            return false
        }

        val holder = TWXUrlNavigator.onLoadArticlePageOrLocation(uri, pagesView)
        if (holder == null) {
            return helper.onLoadURL(url)
        } else {
            this.pagesView = holder
            return true
        }
    }

    companion object {
        private fun handleMultistateDoubleTapLambda(
            element: TWXMultistate,
            container: TWXMultistateContainer
        ) {
            // Runs from the container's post callback, so autoplay starts only after the slideshow
            // has been set up and moved to the current slide.
            if (element.isAutoPlay) {
                container.multistateView.startPlaying()
            }
        }

        /**
         * Used as the close button's click listener for the web link dialog; the clicked view
         * itself is not used.
         */
        private fun handleDialogButtonClick(dialog: Dialog, view: View?) {
            dialog.dismiss()
        }
    }
}
