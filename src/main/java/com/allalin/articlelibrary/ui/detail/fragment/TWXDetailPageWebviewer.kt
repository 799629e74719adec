/*
 * Shows one content item inside a web view within the detail view pager, loading either a packaged
 * local page built from a Mustache template or a remote address. When the content view is first
 * completed, it creates the web view and starts a background job. That job refreshes the item from
 * the database, renders index.html from index.json and the item's template, and picks the URL
 * before onLoad hands it to the web view on the main thread. Link taps from the web view go
 * through shouldOverrideUrlLoading and onCreateWindow into doLoadUrl, which routes special
 * schemes, PDFs, external browsers and in-app navigation. isOwnPage limits token and device data
 * to the item's own page.
 */
package com.allalin.articlelibrary.ui.detail.fragment

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Message
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.RelativeLayout
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import com.allalin.articlelibrary.R
import com.allalin.articlelibrary.data.room.TWXDatabaseHelper
import com.allalin.articlelibrary.data.room.models.TWXCollection
import com.allalin.articlelibrary.data.room.models.TWXCollectionStyle
import com.allalin.articlelibrary.data.room.models.TWXProject
import com.allalin.articlelibrary.data.userSettings.TWXReaderSettings
import com.allalin.articlelibrary.kits.TWXDeviceKit
import com.allalin.articlelibrary.kits.TWXFileKit
import com.allalin.articlelibrary.kits.TWXJavaScriptKit
import com.allalin.articlelibrary.kits.TWXPixelKit
import com.allalin.articlelibrary.kits.core.TWXLogger
import com.allalin.articlelibrary.ui.TWXAlerter
import com.allalin.articlelibrary.ui.TWXNavigator
import com.allalin.articlelibrary.ui.TWXUrlNavigator
import com.allalin.articlelibrary.ui.detail.article.util.TWXPdfUtil
import com.allalin.articlelibrary.util.analytics.TWXNewAnalyticsService
import com.allalin.pageslibrary.views.viewpager.TWXViewPager
import com.allalin.pageslibrary.views.webview.TWXWebView
import com.github.mustachejava.DefaultMustacheFactory
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONException
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.FileReader
import java.io.IOException
import java.io.OutputStreamWriter
import java.util.HashMap
import java.util.Locale

@Suppress("NAME_SHADOWING", "MemberVisibilityCanBePrivate")
class TWXDetailPageWebviewer : TWXDetailPage(), TWXWebView.TWXCallbackWebView {

    /**
     * Registered as a field initializer because activity-result launchers must be registered
     * before the fragment is created; it is shared by every navigation call below, and its result
     * callback does nothing.
     */
    private val launcher : ActivityResultLauncher<Intent> = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()) {
            }

    companion object {
        /**
         * Builds the fragment with its arguments under fixed keys; any exception while filling the
         * bundle is swallowed and leaves the fragment without arguments. The preload id list is
         * copied into an ArrayList because Bundle.putStringArrayList only accepts that type, and a
         * null list stays null.
         */
        @JvmStatic
        fun newInstance(position: Int, project: TWXProject?, collection: TWXCollection?,
                        style: TWXCollectionStyle?, contentItemId: String?, pageNumber: Int,
                        preloadContentItemIds: List<String>?): TWXDetailPageWebviewer {
            val fragment = TWXDetailPageWebviewer()
            val args = Bundle()
            try {
                args.putParcelable("project", project)
                args.putParcelable("collection", collection)
                args.putParcelable("style", style)
                args.putString("contentItemId", contentItemId)
                args.putInt("position", position)
                args.putInt("page_number", pageNumber)
                args.putStringArrayList("preloadContentItemIds", preloadContentItemIds?.let { ArrayList(it) })
                fragment.arguments = args
            } catch (ignore: Exception) {
            }
            return fragment
        }
    }

    /**
     * Created once per content view and reset to null by onCreateLoadView, so the next
     * onCreateContentCompleteView builds a fresh one.
     */
    private var webView: TWXWebView? = null
    /**
     * Address handed to the web view: the item's content URL, its contentData when that is empty,
     * or its local URL when packaged; it stays null until startLoading's background job sets it.
     */
    private var contentUrl: String? = null

    @SuppressLint("UseRequireInsteadOfGet")
    override fun onCreateContentCompleteView() {
        // Workaround for paging when using webviews in viewpager2.

        val onViewPager2loadingListener = object : TWXViewPager.OnViewPager2Listener {

            // Lets the web view switch the surrounding pager's swiping off while it handles a
            // gesture and back on afterwards; the listener is only passed in when the pager has
            // default paging enabled.
            override fun onViewPager2Disable(disable: Boolean) {
                if (disable) {
                    detailViewPager!!.disable()
                } else {
                    detailViewPager!!.enable()
                }
            }
        }

        // Guarded by webView == null so repeated calls don't create a second web view or restart
        // loading, and by activity != null because the web view needs an Activity context.
        if (webView == null && activity != null) {
            super.onCreateContentCompleteView()
            changeToCorrectNavigation()
            val activity = activity
            val twxWebViewListener = twxWebViewListener
            val viewPagerListener = if ((detailViewPager!!.defaultPagingEnabled)) (onViewPager2loadingListener) else (null)
            val handlerObjectName = "AllalinContentRepository"
            val handlerCallbackMethodName = "AllalinCustomFonts"
            val webView = TWXWebView(activity!!, twxWebViewListener, viewPagerListener, handlerObjectName, handlerCallbackMethodName)
            this.webView = webView
            webView.setWebViewCallback(this)
            // The hosting activity is cast to the custom-view listener, so it must implement
            // TWXWebView.CustomViewListener or be null.
            webView.setCustomViewListener(this.activity as TWXWebView.CustomViewListener?)
            startLoading()
        }

        // The loading layout is removed on every call, even when the web view already existed; the
        // web view itself is only added later, in onFinishedLoading.
        if (mainLayout != null && loadingLayout != null) {
            mainLayout!!.removeView(loadingLayout)
        }
    }

    /**
     * Shows the navigation tools only when the pager reports this page as the visible one, so
     * off-screen pages preloaded by the pager don't change them.
     */
    private fun changeToCorrectNavigation() {
        if (detailViewPager != null && detailViewPager!!.isFragmentVisible(this)) {
            onDetailPageShowNavigationTools()
        }
    }

    override fun onCreateLoadView() {
        webView = null
        super.onCreateLoadView()
    }

    override fun onResume() {
        super.onResume()
        webView?.onResume()
    }

    override fun onPause() {
        super.onPause()
        // When the reader setting lets audio keep playing in the background, the web view is not
        // paused, so media in the page keeps running.
        if (!TWXReaderSettings.audioPlaysInBackground()) {
            webView?.onPause()
        }
    }

    override fun onLoad() {
        super.onLoad()
        if (webView != null) {
            // If the web view already shows a URL containing the item's id, the page is not
            // reloaded; this check dereferences contentItem and so requires it to be set.
            if (webView!!.url != null && webView!!.url!!.contains(contentItem!!.id, false)) {
                changeToCorrectNavigation()
                return
            }
            if (contentUrl?.startsWith("http") != true && contentUrl?.startsWith("https") != true) {
                webView!!.loadUrl("file://" + contentUrl)
                changeToCorrectNavigation()
                return
            }
            webView!!.loadUrl(contentUrl!!)
        }
        changeToCorrectNavigation()
    }

    @SuppressLint("UseRequireInsteadOfGet")
    private fun createTemplate(context: Context?) {
        // Does nothing unless both the item's index.json and the template file named by
        // contentTemplate in the templates folder exist; otherwise no index.html is written.
        if (contentItem != null) {
            val READ_JSON = "index.json"
            val WRITE_HTML = "index.html"
            val file = contentItem!!.localFolderPath(READ_JSON, context!!)
            val dir = TWXFileKit.templatesPath(context)
            val template = contentItem!!.contentTemplate
            val readFile = File(dir + "/" + template + ".html")
            if (TWXFileKit.fileExists(file) && TWXFileKit.fileExists(readFile.toString())) {
                val writeToFile = contentItem!!.localFolderPath(WRITE_HTML, context)
                try {
                    val o = TWXFileKit.readJsonObjectFromFile(file)
                    val keys = o.keys()
                    val out = OutputStreamWriter(FileOutputStream(File(writeToFile)))
                    // Only string values from the JSON become template variables. For
                    // {"title":"A","image_urls":["u1","u2"],"count":3}, title is set to "A",
                    // cover_image_url to "u1", and count is dropped.
                    val params: MutableMap<String, Any?> = HashMap()
                    while (keys.hasNext()) {
                        val key = keys.next()
                        val obj = o[key]
                        if (obj is String) {
                            params[key] = obj
                        }
                        if (key.equals("image_urls", true)) {
                            val imageUrlArray = o.getJSONArray("image_urls")
                            if (imageUrlArray.length() > 0) {
                                val value = imageUrlArray.getString(0)
                                params["cover_image_url"] = value
                            }
                        }
                    }

                    // Added after the JSON keys and in this order, so a key in imageLibrary or
                    // textLibrary overwrites a same-named JSON value, and textLibrary wins over
                    // imageLibrary; both libraries must be non-null.
                    params["article_url"] = contentItem!!.articleUrl
                    val imageLibrary = contentItem!!.imageLibrary
                    params.putAll(imageLibrary!!)
                    val textLibrary = contentItem!!.textLibrary
                    params.putAll(textLibrary!!)

                    val compiler = DefaultMustacheFactory()
                    val compiledTemplate = compiler.compile(
                        FileReader(readFile),
                        contentItem!!.name)

                    // Mustache takes a list of scope objects; the single map becomes the only
                    // scope, so template tags like {{title}} resolve against the params keys.
                    val context : MutableList<Any> = ArrayList<Any>()
                    context.add(params)
                    compiledTemplate.execute(out, context)
                    out.flush()
                    out.close()
                } catch (e: FileNotFoundException) {
                    TWXLogger.error(e)
                } catch (e: JSONException) {
                    TWXLogger.error(e)
                } catch (e: IOException) {
                    TWXLogger.error(e)
                }
            }
        }
    }

    override fun shouldOverrideUrlLoading(view: WebView?, url: String?, forceNewWindow: Boolean): Boolean {
        // Trim leading and trailing characters up to and including the space character
        var begin = 0
        // Hand-written trim: begin moves past leading characters whose code is at most a space,
        // then end moves back past trailing ones. For " tp-x:y\n", begin stops at 1, end at 5,
        // giving "tp-x:y". A null url throws here.
        var end: Int = url!!.length - 1
        var isStart = true
        while (begin <= end) {
            val index = if ((isStart)) (begin) else (end)
            val found = url.get(index) <= ' '
            if (isStart) {
                if (!found) {
                    isStart = false
                } else {
                    begin++
                }
            } else {
                if (found) {
                    end--
                } else {
                    break
                }
            }
        }
        val sanitizedUrl = url.subSequence(begin, end + 1).toString()
        // End of trim()

        return if (Uri.parse(sanitizedUrl).scheme != null && TWXUrlNavigator.isAnInternalLink(url)) {
            if ((url.startsWith("file"))) {
                false
            } else {
                doLoadUrl(view, url, forceNewWindow)
            }
        } else {
            doLoadUrl(view, url, forceNewWindow)
        }
    }

    override fun onStartLoading() {}

    @SuppressLint("UseRequireInsteadOfGet")
    private fun doLoadUrl(view: WebView?, url: String?, forceNewWindow: Boolean): Boolean {
        val uri = Uri.parse(url)

        // Priority 1: In-app link open
        if (forceNewWindow && activity != null) {
            // With forceNewWindow the in-app navigator gets the first try; if it declines, the
            // checks below still run.
            if (TWXUrlNavigator.onLoadUrlOnLoadUri(url, project!!, collection!!, contentItem!!,
                    pageNumber, activity!!, launcher,null)) return true
        }

        // Priority 2: Special links; the token and device details go only to the item's own page
        if (uri.scheme?.equals("tp-entitlements-get-token", true) == true) {
            // The link is consumed even when the current page isn't the item's own, so a foreign
            // page gets no token and no navigation.
            if (isOwnPage(view)) TWXJavaScriptKit.runGetEntitlementToken(uri, view!!, project!!.entitlementTokenValue)
            return true
        }
        if (uri.scheme?.equals("tp-device-info", true) == true) {
            if (!isOwnPage(view)) return true
            val uuid = TWXDeviceKit.getUUID(activityContext!!)
            val appVersionId = TWXReaderSettings.appVersion(activityContext!!)
            val appIdentifier = TWXReaderSettings.appIdentifier(activityContext!!)
            // Device details are sent to the fragment's own webView rather than the view passed
            // in, and getUUID must return non-null.
            TWXJavaScriptKit.runGetDeviceInfo(uri, webView!!, uuid!!, appVersionId, appIdentifier, project!!.entitlementTokenValue)
            return true
        }
        // The lowercased URL is tested, so ".PDF" links are also handed to the PDF utility,
        // whatever their scheme.
        if (url!!.lowercase(Locale.getDefault()).endsWith(".pdf")) {
            TWXPdfUtil.handlePdf(activity!!, this, launcher, url, 0)
            return true
        }
        if (uri.scheme?.equals("tp-article-top", true) == true) {
            view!!.scrollTo(0, 0)
            return true
        }
        if (uri.scheme?.equals("tp-article-bottom", true) == true) {
            view!!.scrollTo(0, view.contentHeight)
            return true
        }

        // Priority 3: External HTTP(S) links open
        if (uri.scheme?.equals("http", true) == true || uri.scheme?.equals("https", true) == true) {
            if (uri.toString().endsWith(".pdf")) {
                TWXNavigator.navigateToExternalPdfController(project, uri.toString().replace(" ", "%20"), collection, contentItem, activityContext!!)
                return true
            } else if (uri.toString().contains("tp-open-in-device-browser=1")) {
                TWXNavigator.navigateToBrowser(uri.toString().replace("?tp-open-in-device-browser=1", "").replace("&tp-open-in-device-browser=1", ""), activityContext!!)
                return true
            } else if (uri.toString().contains("tp-open-in-web-browser=1")) {
                TWXUrlNavigator.onLoadUrlOnLoadUri(url, project!!, collection!!, contentItem!!,
                        pageNumber, activity!!, launcher,null)
                return true
            } else {
                // Returning false lets the web view open other http(s) links itself.
                return false
            }
        }

        // Priority 4: Let the detail page handle the URL
        return onLoadURL(url, forceNewWindow)
    }

    /** Whether the web view shows the item's own content, packaged or on its host, rather than a page a link led to. */
    private fun isOwnPage(view: WebView?): Boolean {
        // A page counts as the item's own when it is a file: page or shares its host with
        // contentUrl; a null current URL or null contentUrl gives false.
        val page = Uri.parse(view?.url ?: return false)
        return page.scheme == "file" || page.host != null && page.host == Uri.parse(contentUrl ?: return false).host
    }

    override fun onFinishedLoading() {
        if (webView == null) return
        // The web view fills the layout, offset from the top by the action bar height scaled
        // through the pixel kit.
        val params = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT)
        val ab_height = TWXDeviceKit.getActionBarHeight(activityContext!!).toFloat()
        TWXPixelKit.setScaledMargins(params, 0f, ab_height, 0f, 0f, activityContext!!)
        mainLayout!!.removeAllViews()
        // A view can have only one parent, so the web view is detached from any earlier container
        // before being added again; a failure there is ignored.
        if (webView!!.parent != null) {
            try {
                (webView!!.parent as ViewGroup).removeView(webView)
            } catch (ignore: Exception) {
            }
        }
        mainLayout!!.addView(webView, params)
    }

    private fun startLoading() {
        // Database access and template file writing run on the IO dispatcher; only onLoad or the
        // error callback is switched back to Main. createTemplate runs before localURL is taken,
        // so a packaged item's index.html is written before it is loaded.
        CoroutineScope(Dispatchers.IO).launch {

            val db = TWXDatabaseHelper.getDatabase(context)
            contentItem = db!!.itemDao()!!.getById(contentItem!!.id)
            createTemplate(context)

            val validationError = contentItem!!.validationErrors(activityContext!!)
            // PDF items are not shown here: they are handed to the content-item navigator, and the
            // hosting activity is finished, ending the job before contentUrl is set.
            if (contentItem!!.contentType == "pdf") {
                TWXNavigator.navigateToContentItem(contentItem, collection, project!!, 0,
                    activityContext as Activity, launcher)
                (activityContext as Activity).finish()
                return@launch
            }
            contentUrl = contentItem!!.contentUrlString
            if (contentUrl == null || contentUrl!!.length == 0) {
                contentUrl = contentItem!!.contentData
            }
            if (contentItem!!.isPackaged) {
                contentUrl = contentItem!!.localURL(activityContext)
            }
            withContext(Dispatchers.Main) {
                if (validationError == null) {
                    onLoad()
                } else {
                    onContentItemError(validationError)
                }
            }
        }
    }

    override fun registerWebLinkAnalyticEvent(uri: Uri) {
        val s = TWXNewAnalyticsService.getInstance(activityContext!!)

        // Page numbers are passed one higher than pageNumber, so page 0 is reported as 1.
        s?.trackWebLinkLink(project!!, collection, contentItem, pageNumber + 1,
            uri.toString())
    }

    override fun onError(error: String?) {
        TWXLogger.error(error)
    }

    override fun onBackPressed(): Boolean {
        if (null != webView) {
            // Unloads the page and returns false, reporting the press as not consumed so the
            // default back handling still applies.
            webView!!.unloadWebview()
        }
        return false
    }

    override fun onCloseWindow() {
        // Nothing to do
    }

    @SuppressLint("UseRequireInsteadOfGet")
    override fun onCreateWindow(view: WebView?, message: Message?): Boolean {
        var url: String? = ""
        return try {
            // Asks the web view for the href of the focused link through a Message whose data
            // holds "url"; when that is null, the hit-test result's extra is used instead. Either
            // URL goes to doLoadUrl with forceNewWindow set.
            val href = view!!.handler.obtainMessage()
            view.requestFocusNodeHref(href)
            url = href.data.getString("url")
            if (url != null) {
                doLoadUrl(webView, url, true)
            } else {
                val hr = view.hitTestResult
                url = hr.extra
                doLoadUrl(webView, url, true)
            }
            // Returns false on both paths, so the web view never creates a new window; any failure
            // is logged and shown to the user with the URL it had reached.
            false
        } catch (e: Exception) {
            val message = context!!.resources.getString(R.string.error_could_not_open, url)
            TWXLogger.error(message, e)
            TWXAlerter.showError(message, context!!)
            false
        }
    }

    override fun onReceivedTitle(title: String?) {
        // Nothing to do
    }

}
