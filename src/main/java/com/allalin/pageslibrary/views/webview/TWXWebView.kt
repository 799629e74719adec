/*
 * Wraps a WebView so that pages and fonts stored under the app's files directory are served
 * through a WebViewAssetLoader on an https virtual host. loadUrl rewrites file: and http URLs
 * before loading, and shouldInterceptRequest searches parent folders for relative assets the
 * loader cannot find. The WebViewClient and the inner chrome client, both installed by init, pass
 * page lifecycle, errors, titles, custom-var links, new windows and fullscreen video to whichever
 * optional callbacks the host has set. Touch handling uses the timing and position of touches, the
 * zoom state and the swipe direction to decide when parent views and the host pager must stop
 * taking the gesture. init needs the repository names first, because it builds the asset loader
 * from them.
 */
package com.allalin.pageslibrary.views.webview

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.net.Uri
import android.net.http.SslError
import android.os.Build
import android.os.Message
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.webkit.ConsoleMessage
import android.webkit.DownloadListener
import android.webkit.GeolocationPermissions
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import android.widget.Toast
import androidx.webkit.WebViewAssetLoader
import com.allalin.pageslibrary.R
import com.allalin.pageslibrary.helper.TWXViewHelper
import com.allalin.pageslibrary.models.interfaces.TWXCallbackAnalyticEvent
import com.allalin.pageslibrary.models.interfaces.TWXWebViewListener
import com.allalin.pageslibrary.views.viewpager.TWXViewPager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.io.File
import java.util.ArrayList

class TWXWebView : WebView, DownloadListener {
    /**
     * Host-side callbacks fired by the WebViewClient and the chrome client. Start, finish,
     * resource-error and title calls are posted to Dispatchers.Main. SSL errors and link analytics
     * are called directly on the WebView's thread.
     */
    interface TWXCallbackWebView {
        fun onStartLoading()
        fun onFinishedLoading()
        fun onCreateWindow(view: WebView?, resultMsg: Message?): Boolean
        fun onCloseWindow()
        fun onError(message: String?)
        fun onReceivedTitle(title: String?)
        fun registerWebLinkAnalyticEvent(uri: Uri)
        fun shouldOverrideUrlLoading(view: WebView?, url: String?, isLoaded: Boolean): Boolean
    }

    /**
     * No-op base, so a host overrides only what it needs. Returning false from onCreateWindow
     * creates no new window. Returning false from shouldOverrideUrlLoading lets the WebView load
     * the URL itself.
     */
    open class TWXCallbackWebViewImpl: TWXCallbackWebView {
        override fun onStartLoading() {}
        override fun onFinishedLoading() {}
        override fun onCreateWindow(view: WebView?, resultMsg: Message?): Boolean { return false }
        override fun onCloseWindow() {}
        override fun onError(message: String?) {}
        override fun onReceivedTitle(title: String?) {}
        override fun registerWebLinkAnalyticEvent(uri: Uri) {}
        override fun shouldOverrideUrlLoading(view: WebView?, url: String?, isLoaded: Boolean): Boolean { return false }
    }

    /**
     * Receives false when a page is zoomed in past its first scale, and true when it returns to
     * that scale or scrolls to a horizontal edge while zoomed.
     */
    interface TWXCallbackScrollWebView {
        fun onScrollEnded(isEnded: Boolean)
    }

    companion object {
        /**
         * Stored in the companion object, so every TWXWebView reports to the most recently
         * registered listener, which stays referenced until it is replaced with null.
         */
        internal var callbackScrollView: TWXCallbackScrollWebView? = null
        fun setTWXCallbackScrollWebView(callbackScrollView: TWXCallbackScrollWebView?) {
            this.callbackScrollView = callbackScrollView
        }
        /**
         * These names serve as route prefixes for the asset loader (/twixlmediacontent/,
         * /twixlmediafont/) and as the first path segment of generated asset URLs.
         */
        private const val PATH_HANDLE_CONTENT = "twixlmediacontent"
        private const val PATH_HANDLE_FONT = "twixlmediafont"
    }

    /**
     * init throws unless the hosting context implements this, and geolocation prompts are
     * forwarded to it.
     */
    interface TWXGeoPermissionListener {
        fun geoPermissionListener(origin: String?, callback: GeolocationPermissions.Callback)
    }

    interface CustomViewListener {
        fun onShowCustomView(view: View?, callback: WebChromeClient.CustomViewCallback?, webView: WebView?)
        fun onHideCustomView(view: WebView?)
    }

    /**
     * Set only by the first constructor; shouldOverrideUrlLoading dereferences it with !! when a
     * page follows a custom-vars link.
     */
    var twxWebViewListener: TWXWebViewListener? = null
    private var webViewCallback: TWXCallbackWebView? = null
    private var onViewMovieAnalyticEvent: TWXCallbackAnalyticEvent? = null
    private var customViewListener: CustomViewListener? = null
    private var progressBar: View? = null
    /**
     * Folder names under filesDir that back the content and font routes; loadUrl dereferences the
     * content name with !! for any file: URL, so it must be non-null before such a load.
     */
    private var fileContentRepositoryName: String? = null
    private var fileFontRepositoryName: String? = null
    /**
     * Folder of the last loaded file relative to the content repository, with a slash at each end,
     * for example "/issue1/page3/"; findFileLocation starts its search here.
     */
    private var pathFileLocation: String? = null
    private var viewPager2Listener: TWXViewPager.OnViewPager2Listener? = null

    /**
     * When false, MOVE events are neither intercepted nor passed on to the WebView.
     */
    var isAllowScroll = true
    /**
     * Enables the debug square painted by onDraw around the last touch-down point.
     */
    private var isDrawMode = false
    private var allowInteraction: Boolean = false
    /**
     * True while the current gesture has claimed the touch stream from parent views;
     * wasRequestDissalow keeps the previous gesture's value, so a quick follow-up touch can claim
     * at once.
     */
    private var isRequestDisallow = false
    private var wasRequestDissalow = isRequestDisallow
    /**
     * Time of the last DOWN, UP or CANCEL event, in MotionEvent eventTime milliseconds; null until
     * the first touch.
     */
    private var startTime: Long? = null
    private var startX = 0F
    private var startY = 0F
    /**
     * Longest gap in ms between an UP and the next DOWN for the previous gesture's claim to carry
     * over.
     */
    var timeBetween = 500
    /**
     * How long in ms a finger must stay inside the touchArea square around its down point before
     * the gesture claims the touch stream.
     */
    var timeOverArea = 250
    /**
     * Half the side of that square, in pixels.
     */
    var touchArea = 0
    /**
     * False while zoomed in beyond the first scale; it keeps horizontal swipes away from the pager
     * and turns on edge detection in onScrollChanged.
     */
    internal var isZoomEnded = true
    /**
     * Last URL seen by shouldOverrideUrlLoading, so a repeated identical set-custom-vars link does
     * not reload the page again.
     */
    internal var previousCustomUrl: String? = null
    internal var assetLoader: WebViewAssetLoader? = null
    /**
     * One-shot listeners waiting for their page; onPageFinished fires and removes each one whose
     * url equals the finished URL exactly.
     */
    internal val pageListeners = ArrayList<WebviewListener>()

    constructor(context: Context, twxWebViewListener: TWXWebViewListener, viewPager2Listener: TWXViewPager.OnViewPager2Listener?, fileContentRepositoryName: String, fileFontRepositoryName: String) : super(context, null) {
        this.twxWebViewListener = twxWebViewListener
        this.viewPager2Listener = viewPager2Listener
        this.fileContentRepositoryName = fileContentRepositoryName
        this.fileFontRepositoryName = fileFontRepositoryName
        // 90 dp in whole pixels; for example, a density of 2.75 gives floor(247.5) = 247.
        touchArea = Math.floor((90 * context.resources.displayMetrics.density).toDouble()).toInt()
        init()
    }

    @SuppressLint("SetJavaScriptEnabled")
    constructor(context: Context, onViewMovieAnalyticEventListener: TWXCallbackAnalyticEvent, viewPager2Listener: TWXViewPager.OnViewPager2Listener?, fileContentRepositoryName: String, fileFontRepositoryName: String) : super(context, null) {
        this.viewPager2Listener = viewPager2Listener
        this.onViewMovieAnalyticEvent = onViewMovieAnalyticEventListener
        this.fileContentRepositoryName = fileContentRepositoryName
        this.fileFontRepositoryName = fileFontRepositoryName
        touchArea = Math.floor((90 * context!!.resources.displayMetrics.density).toDouble()).toInt()
        init()
    }

    constructor(context: Context, set: AttributeSet?) : super(context, set) {
        touchArea = Math.floor((90 * context.resources.displayMetrics.density).toDouble()).toInt()
        init()
    }

    abstract class WebviewListener {
        var url = ""

        abstract fun onPageLoaded()
    }

    /**
     * Calls super.loadUrl directly and skips the URL rewrite, so the listener fires only if the
     * WebView reports this exact string as finished.
     */
    fun loadUrl(url: String, listener: WebviewListener) {
        listener.url = url
        pageListeners.add(listener)
        super.loadUrl(url)
    }

    /**
     * Example with content name "content" and url ".../files/content/issue1/page3/index.html":
     * cutUrl is "/issue1/page3/index.html", headLocation "/issue1/page3/", replacedUrl
     * "index.html", and wr "twixlmediacontent/issue1/page3/". File URLs outside the repository
     * keep the plain content prefix.
     */
    override fun loadUrl(url: String) {
        var wr = PATH_HANDLE_CONTENT
        var replacedUrl = url
        if (url.contains("file:/")) {
            if (url.contains(fileContentRepositoryName!!)) {
                val countStart = url.indexOf(fileContentRepositoryName!!)
                val cutUrl = url.substring(countStart + fileContentRepositoryName!!.length, url.length)
                val headLocation = cutUrl.substring(0, cutUrl.lastIndexOf("/") + 1)
                pathFileLocation = headLocation
                replacedUrl = cutUrl.replace(headLocation, "")
                wr = PATH_HANDLE_CONTENT + pathFileLocation
            }
            replacedUrl = generateWebViewAssetLoaderUrl("https", wr, replacedUrl).toString()
        } else if (!replacedUrl.contains("https")) {
            replacedUrl = replacedUrl.replace("http", "https")
        }
        super.loadUrl(replacedUrl)
    }

    /**
     * Returns the request unchanged until a file URL has set pathFileLocation. Otherwise it
     * returns the first candidate the loader serves with data, or the last one tried.
     */
    private fun findFileLocation(request: Uri): Uri {
        var loopRound = 0
        var locationDir = pathFileLocation ?: return request
        var newUrl = request
        // Walk up the content directories until the asset loader can serve the file
        do {
            // Fix fonts
            if ((newUrl.toString().endsWith(".otf", true) || newUrl.toString().endsWith(".ttf", true)) && loopRound == 0) {
                // Only in the first round are .otf or .ttf files, matched without regard to case,
                // tried by file name alone on the font route; later rounds use the content route.
                newUrl = generateWebViewAssetLoaderUrl("https", PATH_HANDLE_FONT, request.path!!.split('/').last())
                loopRound = 1
            } else {
                // Rebuilds the request path, without its content prefix, under the current
                // locationDir.
                newUrl = generateWebViewAssetLoaderUrl("https", PATH_HANDLE_CONTENT, "$locationDir/${request.path!!.replace("/$PATH_HANDLE_CONTENT/", "")}")
            }
            val response = assetLoader?.shouldInterceptRequest(newUrl)
            // Drops the last segment: "/issue1/page3/" becomes "/issue1/page3", then "/issue1",
            // then "". The loop stops once locationDir no longer contains the first segment of
            // pathFileLocation ("issue1").
            locationDir = locationDir.substring(0, locationDir.lastIndexOf("/"))
            if (response?.data != null) {
                return newUrl
            }
        } while (Uri.parse(pathFileLocation).pathSegments.firstOrNull()?.let { locationDir.contains(it) } == true)

        return newUrl
    }

    /**
     * The host is always appassets.androidplatform.net, and the parameter named authority becomes
     * the first path segment. Uri.Builder.appendPath encodes each value as one segment, so slashes
     * inside it become %2F.
     */
    private fun generateWebViewAssetLoaderUrl(scheme: String, authority: String, path: String): Uri {
        return Uri.Builder().scheme(scheme).authority("appassets.androidplatform.net").appendPath(authority).appendPath(path).build()
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun init() {
        // Every constructor calls init, so any view whose context does not implement
        // TWXGeoPermissionListener fails at construction.
        if (context !is TWXGeoPermissionListener) {
            throw RuntimeException("Activity should implement the GeoLocationListener")
        }

        // Null names, as with the XML constructor, still let the loader be built;
        // setFileContentRepositoryName replaces it later.
        val contentFile = if(fileContentRepositoryName != null){
            File(context.filesDir, fileContentRepositoryName!!)
        }else{
            File(context.filesDir, "")
        }

        val fontFile = if(fileFontRepositoryName != null){
            File(context.filesDir, fileFontRepositoryName!!)
        }else{
            File(context.filesDir, "")
        }

        assetLoader = setAssetLoader(contentFile, fontFile)

        setWebViewClient(object : WebViewClient() {
            // Client state lives as long as the view. isOnFinished is never cleared here, so
            // onFinishedLoading is reported only for the first finished page. mLoaded becomes true
            // after the first finish and is passed to the host's shouldOverrideUrlLoading.
            var isOnFinished = false
            private var initScale = 0.0f
            private var firstRun = true
            private var mLoaded = false

            override fun onPageFinished(view: WebView, url: String) {
                mLoaded = true
                // Makes the first video element call App.sendMovieAnalytics() in the page when it
                // starts playing; this relies on a page-scope object named App.
                if (url.contains("autoplay=0")) {
                    view.loadUrl("javascript:(function() { document.getElementsByTagName('video')[0].addEventListener('playing', function () {\n  App.sendMovieAnalytics();\n}); })()")
                }

                // Decodes %2F back to "/" and reports the text after the last slash. For example,
                // "…/twixlmediacontent%2Fissue1%2F/index.html#p2" gives "index.html#p2". This line
                // needs webViewCallback to be set.
                if (url.contains("#")) {
                    val newUrl = url.replace("%2F", "/")
                    val mobileForceCMSUrl = newUrl.substring(newUrl.lastIndexOf("/") + 1, newUrl.length)
                    webViewCallback!!.registerWebLinkAnalyticEvent(Uri.parse(mobileForceCMSUrl))
                }

                super.onPageFinished(view, url)

                // Call successful loading page
                var i = pageListeners.size - 1
                while (i >= 0) {
                    val listener = pageListeners[i--]
                    if (listener.url == url) {
                        pageListeners.remove(listener)
                        listener.onPageLoaded()
                    }
                }

                CoroutineScope(Dispatchers.Main).launch {
                    if (!isOnFinished) {
                        webViewCallback?.onFinishedLoading()
                        isOnFinished = true
                    }
                }
            }

            // Only starts that come with a favicon bitmap call super and report onStartLoading;
            // other starts are ignored.
            override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
                if (favicon != null) {
                    super.onPageStarted(view, url, favicon)
                    CoroutineScope(Dispatchers.Main).launch {
                        webViewCallback?.onStartLoading()
                    }
                }
            }

            // WebView calls this for any failing resource request, not only the main page; the
            // message takes the form "description: url".
            override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
                super.onReceivedError(view, request, error)
                CoroutineScope(Dispatchers.Main).launch {
                    webViewCallback?.onError("${error.description}: ${request.url}")
                }
            }

            override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError) {
                val message: String = when (error.primaryError) {
                    SslError.SSL_NOTYETVALID -> "The certificate is not yet valid."
                    SslError.SSL_EXPIRED -> "The certificate has expired."
                    SslError.SSL_IDMISMATCH -> "The certificate Hostname mismatch."
                    SslError.SSL_UNTRUSTED -> "The certificate authority is not trusted."
                    else -> "SSL Certificate error."
                }
                // For example, SSL_EXPIRED gives "The certificate has expired. (1)". The default
                // super implementation then cancels the load.
                webViewCallback?.onError("$message (" + error.primaryError + ")")
                super.onReceivedSslError(view, handler, error)
            }

            // The first callback's oldScale becomes the baseline. With a baseline of 2.0, a
            // newScale of 2.5 reports false (zoomed), and a later 2.0 reports true.
            override fun onScaleChanged(view: WebView?, oldScale: Float, newScale: Float) {
                if (firstRun) {
                    initScale = oldScale
                    firstRun = false
                } else {
                    if (initScale < newScale) {
                        isZoomEnded = false
                        callbackScrollView?.onScrollEnded(false)
                    } else if (initScale >= newScale) {
                        isZoomEnded = true
                        callbackScrollView?.onScrollEnded(true)
                    }
                }
                super.onScaleChanged(view, oldScale, newScale)
            }

            // URLs that already name a content or font route go straight to the loader. Other URLs
            // go through processUrl first. The loader returns null for hosts it does not handle,
            // so the WebView fetches those normally.
            override fun shouldInterceptRequest(view: WebView?, request: WebResourceRequest?): WebResourceResponse? {
                var url = request!!.url

                if (!request.url.toString().contains(PATH_HANDLE_CONTENT) && !request.url.toString().contains(PATH_HANDLE_FONT)) {
                    url = processUrl(request.url)
                }
                return assetLoader?.shouldInterceptRequest(url)
            }

            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                // Set-custom-vars links go to the listener on the main thread. The page is
                // reloaded from its original URL only if the link differs from the previous one.
                // Returning true keeps the WebView from navigating.
                if (request.url.toString().contains("tp-set-custom-vars")) {
                    CoroutineScope(Dispatchers.Main).launch {
                        twxWebViewListener!!.onSetCustomVars(request.url.toString(), context)

                        if (previousCustomUrl != request.url.toString()) {
                            view.loadUrl("${view.originalUrl}")
                        }
                        previousCustomUrl = request.url.toString()
                    }
                    return true
                } else if (request.url.toString().contains("tp-get-custom-vars")) {
                    CoroutineScope(Dispatchers.Main).launch {
                        twxWebViewListener!!.onGetCustomVars(request.url.toString(), view, context)
                    }
                    return true
                } else {
                    // Strips encoded non-breaking spaces (%C2%A0), reports the link, and lets the
                    // host decide on external URLs. Asset-host URLs always load in place. With no
                    // callback set, false lets the WebView load everything.
                    previousCustomUrl = request.url.toString()
                    if (webViewCallback != null) {
                        val url = request.url.toString().replace("%C2%A0", "")
                        webViewCallback!!.registerWebLinkAnalyticEvent(Uri.parse(url))
                        return if (!url.contains("appassets.androidplatform.net")) {
                            webViewCallback!!.shouldOverrideUrlLoading(view, url, mLoaded)
                        } else {
                            false
                        }
                    }
                }
                return false
            }
        })

        // Zoom is on with hidden controls. Local files reach the page only through the loader's
        // https URLs, because file and content access are off. Multiple windows route window.open
        // to onCreateWindow.
        settings.builtInZoomControls = true
        settings.displayZoomControls = false
        settings.setSupportZoom(true)
        settings.domStorageEnabled = true
        settings.setJavaScriptCanOpenWindowsAutomatically(true)
        settings.javaScriptEnabled = true
        settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.NORMAL
        settings.loadWithOverviewMode = true
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.O) {
            settings.saveFormData = true
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            settings.allowUniversalAccessFromFileURLs = false
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            settings.allowFileAccessFromFileURLs = false
        }
        settings.allowFileAccess = false
        settings.allowContentAccess = false
        settings.useWideViewPort = true
        settings.setSupportMultipleWindows(true)
        settings.setGeolocationEnabled(true)

        settings.cacheMode = WebSettings.LOAD_DEFAULT
        // Media may start playing without a user gesture.
        settings.mediaPlaybackRequiresUserGesture = false
        settings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE

        isFocusable = true
        isFocusableInTouchMode = true
        requestFocus(View.FOCUS_DOWN)
        // Remote debugging is enabled only when the app is built debuggable.
        setWebContentsDebuggingEnabled((context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0)
        webChromeClient = TWXWebChromeClient(this)
        setDownloadListener(this)
    }

    inner class TWXWebChromeClient(private val webView: WebView) : WebChromeClient() {
        /**
         * Casts the context to Activity, so any other context throws here. Warnings are khaki,
         * errors red, and others black.
         */
        override fun onConsoleMessage(consoleMessage: ConsoleMessage): Boolean {

            // If layout has #txt_debug_info use it for console logging.
            val myActivity = context as Activity
            val consoleText = myActivity.findViewById<TextView>(R.id.txt_debug_info)
            val color = when (consoleMessage.messageLevel()) {
                ConsoleMessage.MessageLevel.WARNING -> Color.rgb(240, 230, 140)
                ConsoleMessage.MessageLevel.ERROR -> Color.RED
                else -> Color.BLACK
            }
            // Newest message is placed before the existing text
            if (consoleText != null) {
                // The new message is put before the existing text with no separator.
                if (consoleText.text != null) {
                    val builder = SpannableStringBuilder()
                    val red = SpannableString(consoleMessage.message())
                    red.setSpan(ForegroundColorSpan(color), 0, red.length, 0)
                    builder.append(red)
                    builder.append(consoleText.text)
                    consoleText.setText(builder, TextView.BufferType.SPANNABLE)
                }
                else {
                    val builder = SpannableStringBuilder()
                    val red = SpannableString(consoleMessage.message())
                    red.setSpan(ForegroundColorSpan(color), 0, red.length, 0)
                    builder.append(red)
                    consoleText.setText(builder, TextView.BufferType.SPANNABLE)
                }
            }
            // Returning true marks the message as handled; without the TextView, default console
            // logging happens.
            return consoleText != null
        }


        /**
         * Returning false means no window is created for the page's request.
         */
        override fun onCreateWindow(view: WebView, isDialog: Boolean, isUserGesture: Boolean, resultMsg: Message): Boolean {
            if (webViewCallback != null) {
                return webViewCallback!!.onCreateWindow(view, resultMsg)
            }
            return false
        }

        /**
         * The host must invoke the callback to grant or deny the prompt.
         */
        override fun onGeolocationPermissionsShowPrompt(origin: String, callback: GeolocationPermissions.Callback) {
            if (context is TWXGeoPermissionListener) {
                (context as TWXGeoPermissionListener).geoPermissionListener(origin, callback)
            }
        }

        @SuppressLint("SourceLockedOrientationActivity")
        override fun onHideCustomView() {
            super.onHideCustomView()
            if (customViewListener != null) {
                customViewListener!!.onHideCustomView(webView)
            }
        }

        override fun onReceivedTitle(view: WebView, title: String) {
            CoroutineScope(Dispatchers.Main).launch {
                webViewCallback?.onReceivedTitle(title)
            }
        }

        /**
         * Passes the fullscreen video view along with the owning web view, so the host can show it
         * and later restore the page.
         */
        override fun onShowCustomView(view: View, callback: CustomViewCallback) {
            super.onShowCustomView(view, callback)
            if (customViewListener != null) {
                customViewListener!!.onShowCustomView(view, callback, webView)
            }
        }

        /**
         * The host's progress view, if set, is shown while fullscreen video loads.
         */
        override fun getVideoLoadingProgressView(): View? {
            return if (progressBar != null) {
                progressBar
            } else super.getVideoLoadingProgressView()
        }
    }

    /**
     * True switches onTouchEvent to a simpler mode that claims every gesture and disables the
     * pager until UP.
     */
    fun setAllowInteraction(allowInteraction: Boolean) {
        this.allowInteraction = allowInteraction
    }

    fun setWebViewCallback(webViewCallback: TWXCallbackWebView?) {
        this.webViewCallback = webViewCallback
    }

    fun setCustomViewListener(customViewListener: CustomViewListener?) {
        this.customViewListener = customViewListener
    }

    fun setProgressBar(progressBar: View?) {
        this.progressBar = progressBar
    }

    /**
     * For positive coordinates this means a lies within c of b; for example, b=100 and c=90 accept
     * 10 to 190.
     */
    private fun isBetween(a: Float, b: Float, c: Float): Boolean {
        return Math.abs(a) <= Math.abs(b) + c && a >= Math.abs(b) - c
    }

    /**
     * /assets/ and /res/ serve APK assets and resources, and the two custom prefixes serve the
     * content and font folders. The Builder's default domain is appassets.androidplatform.net, and
     * by default it accepts only https, which matches generateWebViewAssetLoaderUrl.
     */
    private fun setAssetLoader(contentFile: File, fontFile: File): WebViewAssetLoader {
        val mappingRules = ArrayList<Pair<String, WebViewAssetLoader.PathHandler>>()
        mappingRules.add(Pair("/assets/", WebViewAssetLoader.AssetsPathHandler(context)))
        mappingRules.add(Pair("/res/", WebViewAssetLoader.ResourcesPathHandler(context)))
        mappingRules.add(Pair("/$PATH_HANDLE_CONTENT/", WebViewAssetLoader.InternalStoragePathHandler(context, contentFile)))
        mappingRules.add(Pair("/$PATH_HANDLE_FONT/", WebViewAssetLoader.InternalStoragePathHandler(context, fontFile)))

        val builder = WebViewAssetLoader.Builder()
        for ((first, second) in mappingRules) {
            builder.addPathHandler(first, second)
        }

        return builder.build()
    }

    /**
     * Opens the download URL in an external app. The page is blanked whether or not an app was
     * found, and a toast is shown on failure.
     */
    override fun onDownloadStart(url: String, userAgent: String, contentDisposition: String, mimetype: String, contentLength: Long) {
        try {
            val intent = Intent(Intent.ACTION_VIEW)
            val uri = Uri.parse(url)
            intent.data = uri
            context.startActivity(intent)
            unloadWebview()
        } catch (e: Exception) {
            Toast.makeText(context, R.string.error_download_not_available, Toast.LENGTH_LONG).show()
            unloadWebview()
        }
    }

    @SuppressLint("DrawAllocation")
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // Draws a square of side 2×touchArea around the down point, green while the gesture holds
        // the claim and red otherwise.
        if (isDrawMode) {
            val rectPaint = Paint()
            if (isRequestDisallow) {
                rectPaint.color = Color.argb(125, 0, 255, 0)
            } else {
                rectPaint.color = Color.argb(125, 255, 0, 0)
            }
            val rectangle = Rect(startX.toInt() - touchArea, startY.toInt() - touchArea, startX.toInt() + touchArea, startY.toInt() + touchArea)
            canvas.drawRect(rectangle, rectPaint)
        }
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        if (allowInteraction){
            return super.onInterceptTouchEvent(ev)
        }

        // Unless allowInteraction is set, moves are never intercepted while scrolling is disabled.
        if (ev.action == MotionEvent.ACTION_MOVE && !isAllowScroll) {
            return false
        }
        return super.onInterceptTouchEvent(ev)
    }

    override fun onPause() {
        // Pauses only the first audio element in the document; onResume plays it again.
        evaluateJavascript("javascript:document.querySelector('audio').pause();", null)
        super.onPause()
    }

    override fun onResume() {
        evaluateJavascript("javascript:document.querySelector('audio').play();", null)
        super.onResume()
    }

    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.onScrollChanged(l, t, oldl, oldt)
        // While zoomed, reaching the right edge (range minus width) or extent minus width tells
        // the listener paging may resume.
        if (!isZoomEnded) {
            if (l == computeHorizontalScrollRange() - width || l == computeHorizontalScrollExtent() - width) {
                callbackScrollView?.onScrollEnded(true)
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (allowInteraction) {
            // In interaction mode, DOWN claims parent views, and the pager stays disabled for
            // every event except UP.
            if (event.action == MotionEvent.ACTION_DOWN) {
                TWXViewHelper.requestDissalowViews(this, true)
            }
            if (event.action == MotionEvent.ACTION_UP) {
                viewPager2Listener?.onViewPager2Disable(false)
            } else {
                viewPager2Listener?.onViewPager2Disable(true)
            }
        } else {
            if (event.action == MotionEvent.ACTION_DOWN) {
                startX = event.x
                startY = event.y
                // A DOWN within timeBetween of the last UP claims at once if the previous gesture
                // had claimed. For example, an UP at 1000 ms and a DOWN at 1300 ms claim.
                if (startTime != null) {
                    if (event.eventTime - startTime!! < timeBetween && wasRequestDissalow) {
                        TWXViewHelper.requestDissalowViews(this, true)
                        isRequestDisallow = true
                    }
                }
                startTime = event.eventTime
            } else if (event.action == MotionEvent.ACTION_UP||event.action == MotionEvent.ACTION_CANCEL) {
                // Keeps this gesture's claim for the next DOWN, then resets it, and uses the UP
                // time to measure the gap.
                wasRequestDissalow = isRequestDisallow
                isRequestDisallow = false
                startTime = event.eventTime
            } else if (event.action == MotionEvent.ACTION_MOVE) {
                if (!isAllowScroll) {
                    return false
                }
            }

            // A hold: if the finger stays inside the square for more than timeOverArea ms, the
            // gesture claims. For example, a DOWN at 0 ms at (100,100) and a MOVE at 300 ms at
            // (150,120) with touchArea 247 claim.
            if (startTime != null) {
                if (event.eventTime - startTime!! > timeOverArea && !isRequestDisallow && isBetween(event.x, startX, touchArea.toFloat()) && isBetween(event.y, startY, touchArea.toFloat())) {
                    TWXViewHelper.requestDissalowViews(this, true)
                    isRequestDisallow = true
                }
            }

            if (event.action == MotionEvent.ACTION_MOVE) {
                // During moves, the pager is disabled on YouTube pages, on moves the helper does
                // not judge horizontal, and while zoomed; otherwise it may page.
                if (url?.contains("youtube") == true ||
                    TWXViewHelper.isScrollingHorizontally(resources.displayMetrics.density, startY, startX, event, 20) != true || !isZoomEnded) {
                    viewPager2Listener?.onViewPager2Disable(true)
                } else {
                    viewPager2Listener?.onViewPager2Disable(false)
                }
            } else if (event.action == MotionEvent.ACTION_UP) {
                viewPager2Listener?.onViewPager2Disable(false)
            }
        }
        return super.onTouchEvent(event)
    }

    /**
     * Goes through the overridden loadUrl, which leaves "about:blank" unchanged.
     */
    fun unloadWebview() {
        loadUrl("about:blank");
    }

    /**
     * Rebuilds the asset loader for the new folders. pathFileLocation from the previous content is
     * kept.
     */
    fun setFileContentRepositoryName(fileContentRepositoryName: String,fileFontRepositoryName: String) {
        this.fileContentRepositoryName = fileContentRepositoryName
        this.fileFontRepositoryName = fileFontRepositoryName
        assetLoader = setAssetLoader(File(context.filesDir, fileContentRepositoryName),File(context.filesDir, fileFontRepositoryName))
    }

    /**
     * Searches parent folders only for asset-host URLs that the loader serves without data, and
     * skips favicon.ico. Other URLs come back unchanged.
     */
    fun processUrl(requestUri: Uri): Uri {
        var newUrl = requestUri
        val response = assetLoader?.shouldInterceptRequest(newUrl)
        if (newUrl.toString().contains("appassets.androidplatform.net") && (response == null || response.data == null) && !newUrl.toString().contains("favicon.ico")) {
            newUrl = findFileLocation(newUrl)
        }
        return newUrl
    }
}
