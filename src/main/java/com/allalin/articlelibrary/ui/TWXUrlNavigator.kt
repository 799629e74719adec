/*
 * Routes one link tapped in the reader to the handler that acts on it: a custom tp-* command, a
 * web or file address, or a mail, phone or WhatsApp link. A navigator instance holds the link and
 * the reading context. start tries the companion's handlers in a fixed order, stops at the first
 * one that claims the link, and reports the outcome through UrlCallback; jumps inside the current
 * screen go through TpCollectionCallback instead. Handlers that need the database hand a Runnable
 * to TWXDatabaseHelper.executeTask. A process-wide history stack and two flags, all kept in the
 * companion, let tp-history-back replay earlier links without pushing them again.
 */
package com.allalin.articlelibrary.ui

import androidx.activity.result.ActivityResultLauncher
import androidx.core.app.NotificationManagerCompat

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.text.TextUtils

import com.allalin.articlelibrary.R
import com.allalin.articlelibrary.data.callbacks.TWXCallback
import com.allalin.articlelibrary.data.purchase.TWXRestorePurchaseRepo
import com.allalin.articlelibrary.data.retrofit.base.TWXRetroCallback
import com.allalin.articlelibrary.data.retrofit.calls.RegisterCalls
import com.allalin.articlelibrary.data.retrofit.model.RegisterModel
import com.allalin.articlelibrary.data.room.TWXDatabase
import com.allalin.articlelibrary.data.room.TWXDatabaseHelper
import com.allalin.articlelibrary.data.room.models.TWXCollection
import com.allalin.articlelibrary.data.room.models.TWXContentItem
import com.allalin.articlelibrary.data.room.models.TWXProject
import com.allalin.articlelibrary.data.userSettings.TWXCustomVars
import com.allalin.articlelibrary.data.userSettings.TWXReaderSettings
import com.allalin.articlelibrary.kits.TWXActivityKit
import com.allalin.articlelibrary.kits.TWXCacheKit
import com.allalin.articlelibrary.kits.TWXCrashKit
import com.allalin.articlelibrary.kits.TWXDeviceKit
import com.allalin.articlelibrary.kits.TWXJavaScriptKit
import com.allalin.articlelibrary.kits.TWXTranslationKit
import com.allalin.articlelibrary.kits.core.TWXLogger
import com.allalin.articlelibrary.ui.activities.collection.browse.TWXBrowseCollectionActivity
import com.allalin.articlelibrary.ui.activities.detail.TWXDetailCollectionActivity
import com.allalin.articlelibrary.util.analytics.TWXNewAnalyticsService
import com.allalin.articlelibrary.util.apprater.TWXAppRater
import com.allalin.articlelibrary.util.categories.TWXString
import com.allalin.pageslibrary.models.interfaces.IPageViewHolder
import com.allalin.pageslibrary.views.webview.TWXWebView

import java.lang.ref.WeakReference
import kotlin.jvm.internal.Ref
import java.util.Locale

/**
 * Carries one link plus the screen context it came from: the project, an optional collection and
 * item, the page shown and the last page index. start asserts the launcher non-null whenever the
 * activity is still alive, so any caller that can reach start with a live activity must pass one.
 * When extern is true, a tp-collection link can open a collection that reports itself disabled;
 * the nested navigators created for collection tiles set it.
 */
class TWXUrlNavigator(
    url: String,
    activity: Activity?,
    private val launcher: ActivityResultLauncher<Intent>?,
    private val project: TWXProject,
    private val collection: TWXCollection?,
    private val contentItem: TWXContentItem? = null,
    private val webView: TWXWebView? = null,
    private val currentPageNumber: Int = 0,
    private val lastPageNumber: Int = 0,
    private var extern: Boolean = false
) {

    /**
     * Parsed once in init; every handler reads this same Uri, so the link cannot change between
     * checks.
     */
    private val uri: Uri
    /**
     * Id of the current item, or null when there is no item or its id is blank. The share,
     * collection and page-link handlers use it to recognise links to the item already on screen.
     */
    private var itemId: String?
    private val activity: WeakReference<Activity>

    init {
        val correctedUrl = if (url.startsWith("www.")) "https://$url" else url
        this.uri = Uri.parse(correctedUrl)
        this.itemId = contentItem?.let {
            // The trim drops spaces and control characters (every char up to ' '), so an id made
            // only of spaces becomes null rather than an id no lookup could find.
            if (it.id.trim { c -> c <= ' ' } != "") it.id else null
        }
        // Held weakly so that a pending navigator does not keep a finished screen alive. start
        // checks get() before dispatching, and the default failure callback checks it again.
        this.activity = WeakReference<Activity>(activity)
    }

    /**
     * Outcome of dispatch. isUrl is called through finish when a handler has acted on the link;
     * isNotUrl is called with the link when start found no handler.
     */
    interface UrlCallback {
        fun isUrl()
        fun isNotUrl(uri: Uri?)
    }

    /**
     * Lets the screen already showing the content take the jump itself instead of opening a new
     * screen. Page numbers passed here are zero-based: history entries, fragments minus one, and
     * currentPageNumber plus or minus one all land on this index.
     */
    interface TpCollectionCallback {
        fun onUrlLoadIsSameCollection(item: TWXContentItem?, pageNumber: Int)
        fun onUrlLoadIsSameContentItem(pageNumber: Int)
    }

    /**
     * Asked to rebuild the screen after a purchase restore whose message type requests a reload.
     * It is also handed on unchanged when history-back replays a link.
     */
    interface FullReloadCallback {
        fun onFullReload()
    }

    /**
     * Convenience entry. It builds a UrlCallback whose success does nothing and whose failure
     * shows the unsupported-link error, then returns whatever the full start returns.
     */
    fun start(
        callback: TpCollectionCallback? = null,
        tpFullReloadCallback: FullReloadCallback? = null,
    ): Boolean = start(
        object : UrlCallback {
            override fun isUrl() = Unit
            override fun isNotUrl(uri: Uri?) {
                // The activity is looked up again because the weak reference may have been cleared
                // while the handlers ran.
                if (this@TWXUrlNavigator.activity.get() != null) showUnsupportedLinkView(
                    this@TWXUrlNavigator.activity.get(),
                    uri.toString()
                )
            }
        },
        callback,
        tpFullReloadCallback
    )

    fun start(
        callback: UrlCallback?,
        collectionCallback: TpCollectionCallback?,
        tpFullReloadCallback: FullReloadCallback? = null
    ): Boolean {
        // Set by the first handler that claims the link; the else-if chain guarantees that no
        // later handler in this block runs after that.
        var handled = false
        // Nothing in this block runs once the activity is gone. Order decides which handler wins:
        // a mailto or tel link is taken before the collection and web handlers see it, and an http
        // link with a collection is taken by onLoadUrlOnLoadUri before the page-link handler.
        // launcher is asserted here for the sign-in handler and is smart-cast to non-null for the
        // rest.
        this.activity.get()?.let { activity ->
            // Sign-in
            if (onLoadUrlSignIn(
                    uri,
                    project,
                    collection,
                    activity,
                    callback,
                    launcher!!
                )
            ) handled = true
            // Set custom vars
            else if (onLoadUrlSetCustomVars(uri, activity, launcher, project, callback)) handled = true
            // Logout
            else if (onLoadUrlLogout(
                    uri,
                    activity,
                    project,
                    collection,
                    callback
                )
            ) handled = true
            // Search
            else if (onLoadUrlSearchLink(uri, activity, project, callback, launcher)) handled = true
            // Review app
            else if (onLoadUrlRateApp(uri, activity, callback)) handled = true
            // Mail to link
            else if (onLoadUrlMailLink(uri, activity, callback)) handled = true
            // Paywall / Subscriptions overview
            else if (onLoadUrlPaywall(
                    uri,
                    activity,
                    project,
                    collection,
                    callback,
                    launcher
                )
            ) handled = true
            // Telephone link
            else if (onLoadUrlTelephoneLink(uri, activity, callback)) handled = true
            // Share link
            else if (onLoadUrlShare(
                    uri,
                    itemId,
                    activity,
                    project,
                    callback
                )
            ) handled = true
            // Parent link
            else if (onLoadUrlNavigateUp(uri, activity, callback)) handled = true
            // TP Collection link
            else if (onLoadUrlNavigateTpCollection(
                    uri,
                    activity,
                    project,
                    collection,
                    itemId,
                    callback,
                    collectionCallback,
                    extern,
                    launcher
                )
            ) handled = true
            // On load external uri
            else if (onLoadUrlOnLoadUri(
                    uri,
                    project,
                    collection,
                    contentItem,
                    currentPageNumber,
                    activity,
                    launcher,
                    callback
                )
            ) handled = true
            // TP PageLink
            else if (onLoadUrlTpPageLink(
                    uri,
                    activity,
                    project,
                    collection,
                    itemId,
                    currentPageNumber,
                    callback,
                    collectionCallback,
                    launcher
                )
            ) handled = true
            // SDK: restore purchase
            else if (onLoadUrlTpRestorePurchase(
                    uri, activity, project, callback, tpFullReloadCallback, null
                )
            ) handled = true
            // Load tp downloads uri
            else if (onLoadUrlTpDownloadsUri(uri, activity, launcher, project, callback)) handled = true
            // Load tp library uri
            else if (onLoadUrlTpLibraryUri(uri, activity, launcher, project, callback)) handled = true
            // Next / previous page
            else if (onLoadPageArticle(
                    uri,
                    currentPageNumber,
                    lastPageNumber,
                    collectionCallback
                )
            ) handled = true
            // Load history back / nav to
            else if (onLoadHistoryBack(
                    uri,
                    project,
                    collection,
                    contentItem,
                    activity,
                    currentPageNumber,
                    lastPageNumber,
                    callback,
                    collectionCallback,
                    tpFullReloadCallback,
                    launcher
                )
            ) handled = true
            // Device information
            else if (onLoadDeviceInfo(uri, project, activity, webView)) handled = true
        }
        if (!handled
            && !onLoadRegisterTestDevice(uri, project, activity.get())
            && activity.get()?.let { onLoadWhatsappSend(uri, it) } != true && !onLoadCrash(uri)
            && uri.scheme?.ignoreCaseEqual(TWX_SCHEME_GET_CUSTOM_VARS) != true
            && (uri.toString().contains(WHATSAPP_SHARE) != true)
        ) {
            // Failure returns before the history code, so no entry is pushed and the two static
            // flags keep whatever values the handlers left.
            callback?.isNotUrl(uri)
            return false
        }
        // History is pushed only for forward navigation: a link replayed by history-back leaves
        // isTpHistoryBack set, and a page step past either end clears saveHistory. Trace for
        // tp-history-back with an entry on the stack: the handler pops the entry and starts a
        // nested navigator, whose own start skips saving and clears the flag. The outer start then
        // calls onSaveHistoryBack with the tp-history-back link itself, which that method refuses,
        // so the stack ends one entry shorter.
        if (!isTpHistoryBack && saveHistory) {
            onSaveHistoryBack(uri, contentItem, currentPageNumber)
        }
        // Both flags live in the companion and are shared by all navigators, so they are reset
        // here for the next link.
        saveHistory = true
        isTpHistoryBack = false
        return true
    }

    companion object {

        /**
         * Both schemes open the paywall; they differ only in the first argument handed to
         * navigateToPayWall.
         */
        private const val TWX_SCHEME_TP_PAYWALL = "tp-paywall"
        private const val TWX_SCHEME_SUBSCRIPTIONS = "tp-subscriptions"
        const val TWX_SCHEME_TOC = "tp-toc"

        //navigation
        private const val TWX_SCHEME_DOWNLOADS = "tp-downloads"
        /**
         * Library and downloads links pass their host on as the argument for the screen they open.
         * Both carry a guard against reopening on history-back.
         */
        private const val TWX_SCHEME_LIBRARY = "tp-library"
        private const val TWX_SCHEME_SEARCH = "tp-search"
        private const val TWX_SCHEME_RATE_MY_APP = "tp-appstore-rating"
        const val TWX_SCHEME_TOOLBAR = "tp-toolbar"
        private const val TWX_SCHEME_STORE = "tp-store"
        /**
         * The telephone, call-to and mail prefixes are matched against the lower-cased whole link,
         * not just the scheme.
         */
        private const val TWX_STARTS_WITH_TELEPHONE_1 = "tel:"
        private const val TWX_STARTS_WITH_TELEPHONE_2 = "callto:"
        private const val TWX_STARTS_WITH_MAIL_TO = "mailto"
        private const val TWX_PAGE_NUMBER = "page_number"
        private const val TWX_SCHEME_HISTORY_BACK = "tp-history-back"
        /**
         * The host of a navigate-up link is a count handed to TWXActivityKit.finishWithNavigateUp.
         */
        const val TWX_SCHEME_NAVIGATE_UP = "tp-navigate-up"
        const val TWX_SCHEME_CLOSE = "tp-close"

        const val TWX_SCHEME_TP_COLLECTION = "tp-collection"
        const val COLLECTION_LINK = "collection-link"
        const val WEBLINK = "weblink"

        /**
         * Hosts of tp-collection links. parent goes to the parent branch of the collection
         * handler; root with no path goes to the project's root collection.
         */
        private const val TWX_HOST_ROOT = "root"
        private const val TWX_HOST_PARENT = "parent"
        /**
         * Query flags matched as substrings anywhere in a link. isAnInternalLink rejects links
         * carrying either flag, and onLoadUrlOnLoadUri strips the device-browser flag before
         * opening the device browser.
         */
        const val TWX_SCHEME_OPEN_IN_WEB_BROWSER = "tp-open-in-web-browser=1"
        const val TWX_SCHEME_OPEN_IN_DEVICE_BROWSER = "tp-open-in-device-browser=1"
        const val TWX_SCHEME_FIRST_ARTICLE = "tp-first-article"
        const val TWX_SCHEME_LAST_ARTICLE = "tp-last-article"
        /**
         * Marker appended to history entries pushed for tp-collection links. When history-back
         * pops such an entry, it finishes the activity instead of replaying the entry.
         */
        private const val TWX_NEW_PARENT = "NEW_PARENT"
        private const val TWX_SCHEME_CRASH = "tp-crash"
        const val TWX_SCHEME_DEVICE_INFO = "tp-device-info"

        private const val TWX_REGISTER_TEST_DEVICE = "tp-register-test-device"

        /**
         * Of the entitlement schemes, this class dispatches only sign-in and clear-token; the
         * others are not read here.
         */
        const val TWX_SCHEME_ENTITLEMENTS_GET_TOKEN = "tp-entitlements-get-token"
        const val TWX_SCHEME_ENTITLEMENTS_SET_TOKEN = "tp-entitlements-set-token"
        const val TWX_SCHEME_ENTITLEMENT_GET_TOKEN = "tp-entitlement-get-token"
        const val TWX_SCHEME_ENTITLEMENT_SET_TOKEN = "tp-entitlement-set-token"

        const val TWX_SCHEME_ENTITLEMENTS_SIGN_IN = "tp-entitlements-signin"
        const val TWX_SCHEME_ENTITLEMENTS_REGISTER = "tp-entitlements-register"
        const val TWX_SCHEME_ENTITLEMENTS_CLEAR_TOKEN = "tp-entitlements-clear-token"
        /**
         * Setting custom vars is handled and triggers a reload. The get scheme is only treated as
         * handled in start's fallback check.
         */
        private const val TWX_SCHEME_SET_CUSTOM_VARS = "tp-set-custom-vars"
        const val TWX_SCHEME_GET_CUSTOM_VARS = "tp-get-custom-vars"
        const val TWX_FULL_RESTORE_PURCHASES = "tp-restore-purchases"
        const val WHATSAPP_SHARE = "whatsapp://send"

        private const val TWX_FULL_GO_TO_FIRST_PAGE = "goto_first_page"
        private const val TWX_FULL_PREVIOUS_PAGE = "goto_previous_page"
        private const val TWX_FULL_NEXT_PAGE = "goto_next_page"
        private const val TWX_FULL_GO_TO_LAST_PAGE = "goto_last_page"

        /**
         * tp-pagelink and navto are routed to the same page-link handler.
         */
        const val TWX_SCHEME_TP_PAGELINK = "tp-pagelink"
        const val TWX_SCHEME_NAV_TO = "navto"
        /**
         * Page and article steps. Next and previous pages are written into history as their
         * inverse, so going back after tp-next-page replays tp-previous-page.
         */
        const val TWX_SCHEME_PREVIOUS_PAGE = "tp-previous-page"
        const val TWX_SCHEME_NEXT_PAGE = "tp-next-page"
        const val TWX_SCHEME_ARTICLE_TOP = "tp-article-top"
        const val TWX_SCHEME_ARTICLE_BOTTOM = "tp-article-bottom"
        const val TWX_SCHEME_NEXT_ARTICLE = "tp-next-article"
        const val TWX_SCHEME_PREVIOUS_ARTICLE = "tp-previous-article"
        private const val TWX_SCHEME_GO_TO_FIRST_PAGE = "tp-first-page"
        private const val TWX_SCHEME_GO_TO_LAST_PAGE = "tp-last-page"

        const val TWX_SCHEME_SHARE = "tp-share"
        /**
         * True while history-back replays a popped link, so that link is not pushed again; the
         * library and downloads guards also read it. Cleared at the end of start and of
         * onSaveHistoryBack.
         */
        private var isTpHistoryBack = false
        /**
         * Cleared by onLoadPageArticle when a step would leave the page range, so start records
         * nothing for a step that did not move. Reset to true after every successful start.
         */
        private var saveHistory = true
        /**
         * Stack of link strings, newest last. It is static, so entries pushed on one screen are
         * replayed on whichever screen runs history-back next; only cleanHistoryBack empties it.
         */
        var historyBackList = mutableListOf<String>()
        /**
         * Set to false by the history-back handler; this class never reads it or sets it back.
         */
        var trackAnalytics = true
        const val TWX_HOST_SHOW = "show"
        const val TWX_HOST_HIDE = "hide"
        const val TWX_HOST_TOGGLE = "toggle"
        const val TWX_HOST_HAMBURGER_MENU = "hamburger-menu"

        /**
         * Swaps in a new empty list rather than clearing the old one, so code still holding the
         * old list reference keeps its entries. Always returns true.
         */
        fun cleanHistoryBack(): Boolean {
            historyBackList = mutableListOf()
            return true
        }

        fun getCollectionInWeblink(
            contentItem: TWXContentItem,
            db: TWXDatabase?,
        ): TWXCollection? {
            // Stays null for any other scheme, a missing host, a null database or a lookup that
            // finds nothing.
            var collection: TWXCollection? = null
            val uri = Uri.parse(contentItem.contentData)
            if (uri.scheme.equals(TWX_SCHEME_TP_COLLECTION, ignoreCase = false)) {
                val host = uri.host?.lowercase(Locale.getDefault())
                host?.let { name ->
                    db?.collectionsDao()?.let {
                        collection = it.find(name)
                    }
                }
            } else if (uri.scheme.equals(TWX_SCHEME_TP_PAGELINK, ignoreCase = false)) {
                // For a page link, the host is an item name, and the collection returned is the
                // one that item belongs to, found by its collectionId. The DAO calls run on the
                // calling thread.
                val host = uri.host?.lowercase(Locale.getDefault())
                host?.let { name ->
                    var item: TWXContentItem? = null
                    db?.itemDao()?.let {
                        item = it.findbyName(name)
                    }
                    item?.let { tag ->
                        db?.collectionsDao()?.let {
                            collection = it.getById(tag.collectionId)
                        }
                    }
                }
            }
            return collection
        }

        fun isAnInternalLink(url: String): Boolean {
            return (!url.contains(TWX_SCHEME_OPEN_IN_DEVICE_BROWSER)
                    && !url.contains(TWX_SCHEME_OPEN_IN_WEB_BROWSER)
                    && (url.startsWith("http") || url.startsWith("www") || url.startsWith("file"))
                    && !url.endsWith(".pdf")
                    )
        }

        /**
         * Applies page commands straight to an open page view holder instead of going through
         * callbacks. Returns the holder when it acted and pushed a history entry. Returns null
         * when the link is not a page command or the step would leave the range.
         */
        fun onLoadArticlePageOrLocation(
            uri: Uri,
            holder: IPageViewHolder?,
        ): IPageViewHolder? {
            holder?.let { vHolder ->
                when {
                    (uri.scheme?.ignoreCaseEqual(TWX_SCHEME_NEXT_PAGE) ?: false || uri.toString()
                        .ignoreCaseEqual(TWX_FULL_NEXT_PAGE)) && (vHolder.currentPage + 1) <= (vHolder.getPagesCount() - 1) -> {
                        // Next applies only while currentPage + 1 is at most the last index. With
                        // 3 pages on index 2 the guard fails, no other branch matches, and the
                        // method returns null.
                        vHolder.showNextPage(false)
                    }
                    (uri.scheme?.ignoreCaseEqual(TWX_SCHEME_PREVIOUS_PAGE) ?: false || uri.toString()
                        .ignoreCaseEqual(TWX_FULL_PREVIOUS_PAGE)) && (vHolder.currentPage - 1) >= 0 -> vHolder.showPreviousPage(
                        false
                    )
                    // The goto_ forms are matched against the whole string, and such a link has no
                    // scheme, so onSaveHistoryBack below pushes nothing for them; the tp- forms do
                    // get an entry.
                    uri.scheme?.ignoreCaseEqual(TWX_SCHEME_GO_TO_FIRST_PAGE) ?: false || uri.toString()
                        .ignoreCaseEqual(TWX_FULL_GO_TO_FIRST_PAGE) -> {
                        // With one page or none, going to the first page means stepping back and
                        // resetting the holder to its start; with more pages it shows index 0.
                        if (vHolder.getPagesCount() <= 1) {
                            vHolder.showPreviousPage(false)
                            vHolder.onReset(false, null)
                        } else vHolder.showPage(0, true)
                    }
                    // The last page is index getPagesCount() - 1.
                    uri.scheme?.ignoreCaseEqual(TWX_SCHEME_GO_TO_LAST_PAGE) ?: false || uri.toString()
                        .ignoreCaseEqual(TWX_FULL_GO_TO_LAST_PAGE) -> vHolder.showPage(vHolder.getPagesCount() - 1, true)
                    // Top and bottom move within the current page rather than between pages.
                    uri.scheme?.ignoreCaseEqual(TWX_SCHEME_ARTICLE_TOP) ?: false -> vHolder.onReset(false, null)
                    uri.scheme?.ignoreCaseEqual(TWX_SCHEME_ARTICLE_BOTTOM) ?: false -> vHolder.goToBottomOfPage(false)
                    else -> return null
                }
                // Recorded without an item, using the holder's currentPage as read after the move.
                onSaveHistoryBack(uri, null, vHolder.currentPage)
                return holder
            }
            return null
        }

        // Load TP Library url's
        private fun onLoadUrlTpLibraryUri(
            uri: Uri,
            activity: Activity,
            launcher: ActivityResultLauncher<Intent>,
            project: TWXProject,
            callback: UrlCallback?
        ): Boolean {
            // A library link that history-back replays, when the last history entry is a library
            // link too, is a return from the library and does not open it again; a tapped link does.
            var isHistoryBackFromLibrary = false
            if (isTpHistoryBack && historyBackList.size > 0) {
                isHistoryBackFromLibrary = Uri.parse(historyBackList[historyBackList.size - 1]).scheme?.ignoreCaseEqual(
                    TWX_SCHEME_LIBRARY
                ) ?: false
            }
            if (uri.scheme?.ignoreCaseEqual(TWX_SCHEME_LIBRARY) == true) {
                if (!isHistoryBackFromLibrary) {
                    val host = uri.host
                    // The host, possibly null, is passed through as the library to open.
                    TWXNavigator.navigateToLibrary(host, project, activity, launcher)
                }
                // Reported as handled even when the guard skipped navigation.
                finish(callback)
                return true
            }
            return false
        }

        // Load TP Downloads url's
        private fun onLoadUrlTpDownloadsUri(
            uri: Uri,
            activity: Activity,
            launcher: ActivityResultLauncher<Intent>,
            project: TWXProject,
            callback: UrlCallback?
        ): Boolean {
            // Same return guard as the library handler, keyed on the downloads scheme.
            var isHistoryBackFromDownloads = false
            // Same pop-then-peek logic as the library guard: the entry beneath the replayed one
            // decides.
            if (isTpHistoryBack && historyBackList.size > 0) {
                isHistoryBackFromDownloads =
                    Uri.parse(historyBackList[historyBackList.size - 1]).scheme?.ignoreCaseEqual(
                        TWX_SCHEME_DOWNLOADS
                    ) ?: false
            }
            if (uri.scheme?.ignoreCaseEqual(TWX_SCHEME_DOWNLOADS) == true) {
                if (!isHistoryBackFromDownloads) {
                    val host = uri.host
                    TWXNavigator.navigateToDownloads(host, project, activity, launcher)
                }
                finish(callback)
                return true
            }
            return false
        }

        private fun onLoadCrash(
            uri: Uri
        ): Boolean {
            // Reached only from start's fallback chain. A tp-crash link deliberately triggers a
            // crash through TWXCrashKit.
            return if (uri.scheme?.ignoreCaseEqual(TWX_SCHEME_CRASH) == true) {
                TWXCrashKit.generateCrash()
                true
            } else false
        }

        private fun onLoadDeviceInfo(
            uri: Uri,
            project: TWXProject,
            activity: Activity,
            webView: TWXWebView?
        ): Boolean {
            if (uri.scheme?.ignoreCaseEqual(TWX_SCHEME_DEVICE_INFO) == true) {
                // getUUID's result is asserted non-null when it is passed to the JavaScript
                // bridge.
                val deviceId = TWXDeviceKit.getUUID(activity)
                val version = TWXReaderSettings.appVersion(activity)
                val identifier = TWXReaderSettings.appIdentifier(activity)
                // Without a web view nothing is sent, yet the link still counts as handled. The
                // answer goes back to the page through TWXJavaScriptKit, together with the
                // project's entitlement token.
                webView?.let { view ->
                    TWXJavaScriptKit.runGetDeviceInfo(
                        uri, view, deviceId!!, version, identifier, project.entitlementTokenValue
                    )
                }
                return true
            }
            return false
        }

        /**
         * Load history back / nav to
         */
        private fun onLoadHistoryBack(
            uri: Uri, project: TWXProject, collection: TWXCollection?, contentItem: TWXContentItem?,
            activity: Activity, currentPageNumber: Int, lastPageNumber: Int,
            callback: UrlCallback?, collectionCallback: TpCollectionCallback?,
            tpFullReloadCallback: FullReloadCallback?, launcher: ActivityResultLauncher<Intent>
        ): Boolean {
            if (uri.scheme?.ignoreCaseEqual(TWX_SCHEME_HISTORY_BACK) == true) {
                // Set before replaying so that the nested start skips pushing the replayed link.
                isTpHistoryBack = true
                trackAnalytics = false
                val newUri = if (historyBackList.size > 0) {
                    Uri.parse(historyBackList[historyBackList.size - 1]).also {
                        historyBackList.removeAt(historyBackList.size - 1)
                    }
                } else Uri.parse("${TWX_SCHEME_TP_COLLECTION}://${TWX_HOST_PARENT}")
                if (newUri.toString().contains(TWX_NEW_PARENT)) {
                    activity.finish()
                    return true
                } else if (newUri.scheme?.ignoreCaseEqual(TWX_PAGE_NUMBER) ?: false && collectionCallback != null) {
                    collectionCallback.onUrlLoadIsSameContentItem(newUri.host!!.toInt())
                    return true
                }
                // The replay runs in a fresh navigator with the same context but no web view and
                // extern false, and reuses this call's callbacks.
                TWXUrlNavigator(
                    newUri.toString(), activity, launcher, project, collection, contentItem, null,
                    currentPageNumber, lastPageNumber
                ).start(callback, collectionCallback, tpFullReloadCallback)
                return true
            }
            return false
        }

        /**
         * Next / previous page
         */
        private fun onLoadPageArticle(
            uri: Uri, currentPageNumber: Int, lastPageNumber: Int, collectionCallback: TpCollectionCallback?
        ): Boolean {
            // Only schemes are compared here. Next applies while currentPageNumber + 1 <=
            // lastPageNumber, so lastPageNumber is the last valid index. On page 4 with last page
            // 4, nothing is called and saveHistory is cleared, yet the link still counts as
            // handled. A null collectionCallback likewise leaves the page unchanged but handled.
            when {
                uri.scheme?.ignoreCaseEqual(TWX_SCHEME_NEXT_PAGE) ?: false || uri.scheme?.ignoreCaseEqual(
                    TWX_FULL_NEXT_PAGE
                ) ?: false || uri.scheme?.ignoreCaseEqual(
                    TWX_SCHEME_NEXT_ARTICLE
                ) ?: false -> if (currentPageNumber + 1 <= lastPageNumber) collectionCallback?.onUrlLoadIsSameContentItem(
                    currentPageNumber + 1
                ) else saveHistory = false
                uri.scheme?.ignoreCaseEqual(TWX_SCHEME_PREVIOUS_PAGE) ?: false || uri.scheme?.ignoreCaseEqual(
                    TWX_FULL_PREVIOUS_PAGE
                ) ?: false || uri.scheme?.ignoreCaseEqual(
                    TWX_SCHEME_PREVIOUS_ARTICLE
                ) ?: false -> if (currentPageNumber - 1 >= 0) collectionCallback?.onUrlLoadIsSameContentItem(
                    currentPageNumber - 1
                ) else saveHistory = false
                // First and last jump unconditionally, even when already on that page.
                uri.scheme?.ignoreCaseEqual(TWX_SCHEME_GO_TO_FIRST_PAGE) ?: false || uri.scheme?.ignoreCaseEqual(
                    TWX_FULL_GO_TO_FIRST_PAGE
                ) ?: false -> collectionCallback?.onUrlLoadIsSameContentItem(0)
                uri.scheme?.ignoreCaseEqual(TWX_SCHEME_GO_TO_LAST_PAGE) ?: false || uri.scheme?.ignoreCaseEqual(
                    TWX_FULL_GO_TO_LAST_PAGE
                ) ?: false -> collectionCallback?.onUrlLoadIsSameContentItem(lastPageNumber)
                else -> return false
            }
            return true
        }

        private fun onLoadRegisterTestDevice(
            uri: Uri,
            project: TWXProject,
            activity: Activity?
        ): Boolean {
            // Registration needs notifications enabled and reviewer mode off; otherwise an alert
            // explains which condition failed. activity is asserted non-null here.
            if (uri.scheme?.ignoreCaseEqual(TWX_REGISTER_TEST_DEVICE) == true) {
                val isNotificationEnabled = NotificationManagerCompat.from(activity!!).areNotificationsEnabled()
                if (!TWXReaderSettings.isReviewerMode() && isNotificationEnabled) {
                    val callback = registerTestDeviceCallback(activity)
                    RegisterCalls.registerTestDevice(activity, project, callback)
                } else {
                    // Message parts are joined with a leading space. With only notifications off,
                    // it reads a space followed by the not-enabled text; with both conditions, the
                    // reviewer text, a space, then the not-enabled text.
                    var message = ""
                    if (TWXReaderSettings.isReviewerMode()) message = TWXTranslationKit.translate(
                        activity, R.string.settings_unable_to_register_test_device
                    )
                    if (!isNotificationEnabled) message = """$message ${
                        TWXTranslationKit.translate(
                            activity, R.string.settings_push_notification_not_enabled
                        )
                    }"""
                    TWXAlerter.showMessage(
                        TWXTranslationKit.translate(activity, R.string.settings_register_test_device_title),
                        message, TWXTranslationKit.translate(activity, R.string.ok), activity, null
                    )
                }
                return true
            }
            return false
        }

        /**
         * onResponse shows the registered message for any response it receives; it reads neither
         * responseCode nor body.
         */
        private fun registerTestDeviceCallback(
            activity: Activity
        ): TWXRetroCallback<RegisterModel> {
            return object : TWXRetroCallback<RegisterModel>() { override fun onResponse(responseCode: Int, body: RegisterModel?) {
                TWXAlerter.showMessage(
                    TWXTranslationKit.translate(
                        activity, R.string.settings_register_test_device_title
                    ), TWXTranslationKit.translate(
                        activity, R.string.settings_registered_test_device
                    ), TWXTranslationKit.translate(
                        activity, R.string.ok
                    ), activity, null
                )
            } }
        }

        // Logout url
        private fun onLoadUrlLogout(
            uri: Uri,
            activity: Activity,
            project: TWXProject,
            collection: TWXCollection?,
            callback: UrlCallback?
        ): Boolean {
            // The web cache is cleared, the logout tracked and the session stopped at once. The
            // token is then cleared in a database task, which reports the link handled only after
            // the JavaScript logged-out interface has run.
            if (uri.scheme?.ignoreCaseEqual(TWX_SCHEME_ENTITLEMENTS_CLEAR_TOKEN) == true) {

                TWXCacheKit.clearWebCache()
                TWXLogger.info("Entitlement LOGOUT succeed")
                // getInstance is asserted non-null for both calls.
                TWXNewAnalyticsService.getInstance(activity)!!.trackEntitlementLogout(project)
                TWXNewAnalyticsService.getInstance(activity)!!.stopSessionForProject(project)

                TWXDatabaseHelper.executeTask(
                    activity,
                    logoutCallback(project, collection, activity, callback)
                )
                return true
            }
            return false
        }

        private fun onLoadWhatsappSend(uri: Uri, activity: Activity): Boolean {
            if (uri.toString().contains(WHATSAPP_SHARE)) {
                try {
                    val sendIntent = Intent()
                    sendIntent.action = Intent.ACTION_SEND
                    sendIntent.putExtra(
                        Intent.EXTRA_TEXT,
                        uri.getQueryParameter("text")
                    )
                    sendIntent.type = "text/plain"
                    sendIntent.setPackage("com.whatsapp")
                    activity.startActivity(sendIntent)
                    return true
                } catch (ex: Exception) {
                    return false
                }
            } else {
                return false
            }
        }

        private fun logoutCallback(
            project: TWXProject, collection: TWXCollection?, activity: Activity, callback: UrlCallback?,
        ): Runnable {
            // Built as a Runnable for TWXDatabaseHelper.executeTask, so the database write runs
            // inside that task.
            val runnable = Runnable {
                // The token is cleared and saved, as the entitlements screen's sign-out does
                project.entitlementToken = ""
                // insert writes the project back with its cleared token.
                TWXDatabaseHelper.getDatabase(activity)!!.projectsDao().insert(project)
                // finish(callback) runs from the JavaScript interface's completion callback, so
                // isUrl comes after the page has been told about the logout.
                TWXJavaScriptKit.runUserLoggedOutInterface(project.getName(), collection?.name,
                    callback = {
                        finish(callback)
                    })
            }
            return runnable
        }

        private fun onLoadUrlNavigateTpCollection(
            uri: Uri,
            activity: Activity,
            project: TWXProject,
            collection: TWXCollection?,
            itemId: String?,
            callback: UrlCallback?,
            collectionCallback: TpCollectionCallback?,
            extern: Boolean,
            launcher: ActivityResultLauncher<Intent>
        ): Boolean {
            if (uri.scheme?.ignoreCaseEqual(TWX_SCHEME_TP_COLLECTION) == true) {
                val host = uri.host
                var path: String? = null
                if (uri.path != null && uri.path!!.isNotEmpty()) {
                    path = uri.path!!.lowercase(Locale.getDefault()).replaceFirst("/", "")
                    if (path.contains("/")) path = path.split("/")[0]
                }
                // Without a host the link is not claimed, and later handlers get their turn.
                if (host == null) return false
                // Parent tag
                if (host.equals(TWX_HOST_PARENT, ignoreCase = true)) {

                    TWXActivityKit.finishWithMessage(2, activity)

                    finish(callback)
                    // Root collection / parent
                } else if (host.equals(TWX_HOST_ROOT, ignoreCase = true) && path == null) {

                    // If page needs to navigate to root
                    if (collection == null) {
                        // Get root when page does not have a collection
                        TWXDatabaseHelper.executeTask(
                            activity,
                            TpCollectionRootNavigation(project, activity, launcher, callback)
                        )
                    } else if (collection.isRoot) {
                        // Don't move more, page already in root collection ( dont reload root! )
                    } else {
                        // Finish, parent navigates to root
                        TWXActivityKit.finishWithMessage(5, activity)
                        // Run callback
                        finish(callback)
                    }

                    // Any other page
                } else {
                    // Reached for any other host, and also for root when a path is present; in
                    // that case it is looked up as a collection named root.
                    val path2 = uri.path
                    if (path2 == null || uri.host == null) return false
                    var collectionName: String? = uri.host
                    collectionName = collectionName!!.lowercase(Locale.getDefault())
                    var start: Int
                    // Page index is the fragment minus one if present, else the second path
                    // segment minus one. A missing or non-numeric value throws into the catch and
                    // gives index 0.
                    try {
                        if (uri.fragment != null && !TextUtils.isEmpty(uri.fragment)) {
                            start = uri.fragment!!.toInt() - 1
                        } else if (uri.path != null) {
                            if (uri.path!!.contains("/")) {
                                start =
                                    TWXString.trimStringByString(uri.path!!, "/").split("/")[1].toInt() - 1
                            } else {
                                start = 0
                            }
                        } else start = 0
                    } catch (ex: Exception) {
                        start = 0
                    }
                    // Lookup and navigation continue in a database task. The link is reported
                    // handled now, and the task calls finish itself on most paths.
                    TWXDatabaseHelper.executeTask(
                        activity, navigateTpCollectionCallback(
                            collectionName, project, path, callback, uri,
                            collectionCallback, itemId, start, collection, extern, activity, launcher
                        )
                    )
                }
                return true
            } else if (uri.scheme == TWX_SCHEME_STORE) {
                val host = uri.host
                if (host != null && host == TWX_HOST_SHOW) {
                    // IF PAGE HASN'T COLLECTION then launch root
                    if (collection == null) {
                        TWXDatabaseHelper.executeTask(
                            activity,
                            TpCollectionRootNavigationFallback(project, activity, launcher, callback)
                        )
                        // IF PAGE HAS COLLECTION then check if it is a root collection!!
                    } else if (collection.isRoot) {
                        // don`t reload
                    } else {
                        TWXActivityKit.finishWithMessage(5, activity)
                        // Run callback
                        finish(callback)
                    }
                } else return false
                return true
            }
            return false
        }

        private fun navigateTpCollectionCallback(
            collectionName: String, project: TWXProject, path: String?, callback: UrlCallback?, uri: Uri,
            collectionCallback: TpCollectionCallback?, itemId: String?, start: Int, collection: TWXCollection?,
            extern: Boolean, activity: Activity, launcher: ActivityResultLauncher<Intent>,
        ): Runnable {
            // The outer collection is copied to current because the lookup callback's parameter
            // named collection shadows it inside the object.
            val current = collection
            return Runnable {
                TWXCollectionHelper.getCollectionByNameWithContentItems(
                    collectionName,
                    project,
                    object : TWXCollectionCallback {
                        override fun onLoadCollection(collection: TWXCollection?) {
                            // If the collection is not found, the unsupported-link error is shown.
                            // If it is disabled and extern is false, the screen finishes with
                            // COLLECTION_IS_DISABLED. Otherwise a path opens that item, a matching
                            // itemId jumps in place, and with neither, the first browse tile or
                            // else the first collection tile is opened.
                            if (collection != null) {
                                // extern lets links that follow collection tiles bypass the
                                // enabled check.
                                if (collection.isEnabled() || extern) {
                                    // A path means the link named an item;
                                    // TpCollectionContentItemNavigation receives it with the
                                    // computed start index in its own database task.
                                    if (path != null) {
                                        // The item named in the path, at the link's page
                                        TWXDatabaseHelper.executeTask(activity, TpCollectionContentItemNavigation(
                                            collectionName, project, path, callback, uri, collectionCallback, itemId, start, current, extern, activity, launcher))
                                    } else if (itemId != null && collection.id == itemId) {
                                        // An itemId equal to the collection's id means the link
                                        // names what is already shown, so only the page moves, to
                                        // start.
                                        collectionCallback?.onUrlLoadIsSameContentItem(start)
                                        // Try to navigate to a displayable item
                                    } else {
                                        when {
                                            collection.firstBrowseTile != null -> {
                                                val item = collection.firstBrowseTile
                                                // The tile's link is wrapped in double quotes before
                                                // it is passed, and the tile itself is handed on
                                                // cast to TWXContentItem.
                                                TWXNavigator.navigateToReadCollection(
                                                    uri.toString(), '"'.toString() + item!!.getLink() + '"',
                                                    project, collection, item as TWXContentItem?, null, true, false,
                                                    activity, launcher, false
                                                )
                                            }
                                            collection.firstCollectionTile != null -> {
                                                // Follows the first collection tile by dispatching a
                                                // new tp-collection link for its target. extern is
                                                // true, so a disabled target still opens, and no
                                                // collectionCallback is given.
                                                TWXUrlNavigator(
                                                    "$TWX_SCHEME_TP_COLLECTION://${collection.firstCollectionTile!!.targetCollectionId}",
                                                    activity, launcher, project, collection, collection.firstCollectionTile,
                                                    null, 0, 0, true
                                                ).start(callback, null)
                                            }
                                            else -> {
                                                // No tiles for us to tap
                                                // Finish activity and prevent issues
                                                TWXActivityKit.finishWithMessage(
                                                    TWXActivityKit.COLLECTION_IS_EMPTY, activity
                                                )
                                                // An empty collection finishes with
                                                // COLLECTION_IS_EMPTY and still reports the link
                                                // handled.
                                                finish(callback)
                                            }
                                        }
                                    }
                                    // Link to collection, but it is disabled
                                } else {
                                    TWXActivityKit.finishWithMessage(TWXActivityKit.COLLECTION_IS_DISABLED, activity)
                                    finish(callback)
                                }
                                // Link to collection, but collection not in db
                            } else {
                                showUnsupportedLinkView(activity, uri.toString())
                            }
                        }
                    })
            }
        }

        private fun navigateTpCollectionStoreCallback(
            project: TWXProject, activity: Activity, launcher: ActivityResultLauncher<Intent>, callback: UrlCallback?,
        ): Runnable {
            // Loads the project's root collection without its content items and opens it;
            // finish(callback) runs whether or not one was found.
            return Runnable {
                TWXCollectionHelper.getRootCollectionByProjectId(
                    project.id, object : TWXCollectionCallback {
                        override fun onLoadCollection(collection: TWXCollection?) {
                            if (collection != null) {
                                TWXNavigator.navigateToCollection(
                                    collection, project, true,
                                    null, activity, launcher
                                )
                                // No root collection: finish with an error
                            } else {
                                TWXActivityKit.finishWithMessage(
                                    TWXActivityKit.ERROR_MISSING_ROOT_COLLECTION,
                                    activity
                                )
                            }
                            // Run callback
                            finish(callback)
                        }
                    })
            }
        }

        private fun navigateTpCollectionRootCallback(
            project: TWXProject, activity: Activity, launcher: ActivityResultLauncher<Intent>, callback: UrlCallback?,
        ): Runnable {
            // Same as the store variant, but loads the root together with its content items.
            return Runnable {
                TWXCollectionHelper.getRootCollectionByProjectIdWithContentItems(
                    project.id, object : TWXCollectionCallback {
                        override fun onLoadCollection(collection: TWXCollection?) {
                            // Navigate to root
                            if (collection != null) {
                                TWXNavigator.navigateToCollection(
                                    collection, project, true,
                                    null, activity, launcher
                                )
                                // No root collection: finish with an error
                            } else {
                                TWXActivityKit.finishWithMessage(
                                    TWXActivityKit.ERROR_MISSING_ROOT_COLLECTION, activity
                                )
                            }
                            // Run callback
                            finish(callback)
                        }
                    })
            }
        }

        private fun onLoadUrlNavigateUp(uri: Uri, activity: Activity, callback: UrlCallback?): Boolean {
            if (uri.scheme?.ignoreCaseEqual(TWX_SCHEME_NAVIGATE_UP) == true && uri.host != null) {
                try {
                    uri.host!!.toInt().let { range ->
                        if (range > 0) TWXActivityKit.finishWithNavigateUp(activity, range)
                    }
                    finish(callback)
                } catch (ex: Exception) {
                    return false
                }
                return true
            }
            return false
        }

        private fun onLoadUrlSetCustomVars(
            uri: Uri,
            activity: Activity,
            launcher: ActivityResultLauncher<Intent>,
            project: TWXProject,
            callback: UrlCallback?
        ): Boolean {
            if (uri.scheme?.ignoreCaseEqual(TWX_SCHEME_SET_CUSTOM_VARS) == true) {
                // Values are processed for this project first. Only the browse and detail
                // collection screens then rebuild themselves; other screens just report handled.
                TWXCustomVars.instance.process(activity, uri, project.id)

                if (activity is TWXBrowseCollectionActivity) {
                    activity.forceFullReloadWithHUD(launcher)
                } else if (activity is TWXDetailCollectionActivity) {
                    activity.forceFullReloadWithHUD(launcher)
                }
                finish(callback)
                return true
            }
            return false
        }

        private fun onLoadUrlRateApp(uri: Uri, activity: Activity, callback: UrlCallback?): Boolean {
            if (uri.scheme?.ignoreCaseEqual(TWX_SCHEME_RATE_MY_APP) == true) {
                // Shows the rating dialog and reports handled, with no further checks.
                TWXAppRater.showRateDialog(activity)
                finish(callback)
                return true
            }
            return false
        }

        fun onLoadUrlMailLink(uri: Uri, activity: Activity?, callback: UrlCallback?): Boolean {
            // Public so other screens can test a link directly. The prefix check runs on the
            // lower-cased whole link, so MAILTO: links match too, and activity is asserted
            // non-null.
            if (uri.scheme != null && uri.toString().lowercase(
                    Locale.getDefault()
                ).startsWith(TWX_STARTS_WITH_MAIL_TO)
            ) {
                TWXNavigator.navigateToEmailSheet(uri, activity!!)
                finish(callback)
                return true
            }
            return false
        }

        private fun showUnsupportedLinkView(activity: Activity?, url: String) {
            // The message is the translated error text, a colon and a space, then the raw link.
            val message = TWXTranslationKit
                .translate(activity!!, R.string.error_unsupported_url) + ":" + " " + url
            TWXAlerter.showError(message, activity)
        }

        fun showUnsupportedLinkView(activity: Activity?, url: String, callback: TWXCallback?) {
            val message = TWXTranslationKit
                .translate(activity!!, R.string.error_unsupported_url) + ":" + " " + url
            // Same message as the private overload, but the alert is given the TWXCallback.
            TWXAlerter.showError(message, activity, callback)
        }

        fun onLoadUrlTelephoneLink(uri: Uri, activity: Activity?, callback: UrlCallback?): Boolean {
            // tel: and callto: links are checked in turn; both pass the whole link, in its
            // original case, to navigateToCall.
            if (uri.scheme != null && uri.toString().lowercase(Locale.getDefault()).startsWith(TWX_STARTS_WITH_TELEPHONE_1)) {
                TWXNavigator.navigateToCall(activity!!, uri.toString())
                finish(callback)
                return true
            }
            if (uri.scheme != null && uri.toString().lowercase(Locale.getDefault()).startsWith(TWX_STARTS_WITH_TELEPHONE_2)) {
                TWXNavigator.navigateToCall(activity!!, uri.toString())
                finish(callback)
                return true
            }
            return false
        }

        // Search
        private fun onLoadUrlSearchLink(uri: Uri, activity: Activity, project: TWXProject, callback: UrlCallback?, launcher: ActivityResultLauncher<Intent>): Boolean {
            if (uri.scheme?.ignoreCaseEqual(TWX_SCHEME_SEARCH) == true) {
                // The query is null for a link with no host and is passed on as is.
                val query = uri.host
                TWXNavigator.navigateToSearch(query, project, activity, launcher)
                finish(callback)
                return true
            }
            return false
        }

        // Paywall
        private fun onLoadUrlPaywall(
            uri: Uri,
            activity: Activity,
            project: TWXProject,
            collection: TWXCollection?,
            callback: UrlCallback?,
            launcher: ActivityResultLauncher<Intent>
        ): Boolean {
            // Both scheme checks ignore case and need a scheme to be present; neither passes an
            // item to the paywall.
            if (uri.scheme != null && uri.scheme!!.ignoreCaseEqual(TWX_SCHEME_TP_PAYWALL)) {
                TWXNavigator.navigateToPayWall(
                    0, project, collection, null, true, activity, launcher
                )
                finish(callback)
                return true
            } else if (uri.scheme != null &&
                uri.scheme!!.ignoreCaseEqual(TWX_SCHEME_SUBSCRIPTIONS)
            ) {
                TWXNavigator.navigateToPayWall(
                    13, project, collection, null, true, activity, launcher
                )
                finish(callback)
                return true
            }
            return false
        }

        fun onLoadUrlShare(uri: Uri, itemId: String?, activity: Activity?, project: TWXProject?, callback: UrlCallback?): Boolean {
            // Public entry for sharing. With an item id, the work goes to
            // ShareContentItemCallback; otherwise a plain-text share is built in a database task.
            if (uri.scheme?.ignoreCaseEqual(TWX_SCHEME_SHARE) == true) {
                // Set from the database task below
                var shareIntent: Intent? = null

                // The current item is shared with its cover and texts; without one, the project title
                if (itemId != null) TWXDatabaseHelper.executeTask(activity, ShareContentItemCallback(itemId, Ref.ObjectRef(), project, activity, callback)) else
                TWXDatabaseHelper.executeTask(
                    activity,
                    Runnable {
                        // In this branch itemId is null, so item is null and the shared text is
                        // the project title.
                        val item = itemId?.let {
                            TWXDatabase.getInstance(activity!!)?.itemDao()?.getById(it)
                        }
                        shareIntent = Intent(Intent.ACTION_SEND).apply {
                            type = "text/plain"
                            putExtra(Intent.EXTRA_TEXT, item?.name ?: project?.getTitle())
                        }
                        // The chooser title is the translated share label; activity is asserted
                        // non-null inside the task.
                        activity!!.startActivity(
                            Intent.createChooser(
                                shareIntent,
                                TWXTranslationKit.translate(
                                    activity,
                                    R.string.menu_share
                                )
                            )
                        )
                        // isUrl is reported only after the chooser has been started.
                        finish(callback)
                    }
                )
                return true
            }
            return false
        }

        private fun onLoadUrlTpPageLink(
            uri: Uri,
            activity: Activity,
            project: TWXProject,
            collection: TWXCollection?,
            itemId: String?,
            currentPageNumber: Int,
            callback: UrlCallback?,
            collectionCallback: TpCollectionCallback?,
            launcher: ActivityResultLauncher<Intent>
        ): Boolean {
            // tp-pagelink and navto share this path. The lookup runs in TpPageLinkCallback on a
            // database task, so the outcome is reported from there, not here.
            if (uri.scheme?.ignoreCaseEqual(TWX_SCHEME_TP_PAGELINK) == true ||
                uri.scheme?.ignoreCaseEqual(TWX_SCHEME_NAV_TO) == true
            ) {
                TWXDatabaseHelper.executeTask(
                    activity,
                    TpPageLinkCallback(
                        itemId, project, collection, uri, currentPageNumber,
                        activity, collectionCallback, launcher, callback
                    )
                )
                return true
            }
            return false
        }

        private fun pageLinkCallback(
            itemId: String?,
            project: TWXProject,
            collection: TWXCollection?,
            uri: Uri,
            currentPageNumber: Int,
            activity: Activity,
            collectionCallback: TpCollectionCallback?,
            launcher: ActivityResultLauncher<Intent>,
            callback: UrlCallback?,
        ): Runnable {
            return Runnable {

                // When itemId has the item-identifier form and the link is a content-item link,
                // the host is looked up as an item id; otherwise the current item is looked up by
                // itemId.
                var item = itemId?.let {
                    val isItemId = TWXCollectionListeningActivity.ITEM_IDENTIFIER
                        .matches(it) && TWXCollectionHelper.isContentItemLink(
                        uri, project,
                        collection, activity
                    )
                    if (isItemId) {
                        TWXDatabase.getInstance(
                            activity
                        )?.itemDao()?.getById(uri.host!!)
                    } else {
                        val dao =
                            TWXDatabase.getInstance(activity)?.itemDao()
                        dao?.getById(it)
                    }
                }

                // Link to the current item
                if (item != null && itemId == uri.host) {
                    // A link whose host equals the current item's id stays on this item at
                    // currentPageNumber.
                    collectionCallback?.onUrlLoadIsSameContentItem(currentPageNumber)
                    // IN SAME COLLECTION CHECK || NULL (means weblink)
                } else if (item == null || collection != null && collection.id == item.collectionId && collection.isRoot
                ) {
                    // If collection callback != null, then call item immediately
                    if (collectionCallback != null && collection != null) {
                        // In the same root collection, with a screen that can jump, the host is
                        // resolved inside that collection and the item is opened at page 0 without
                        // a new screen.
                        item = TWXDatabaseHelper.getItemById(activity, uri.host!!, collection)

                        if (item != null) {
                            collectionCallback.onUrlLoadIsSameCollection(item, 0)
                            TWXLogger.info("YES")
                        } else if (item == null && collection.supportsFullReaders() == false) {
                            TWXLogger.info("NO")
                            TWXNavigator.navigateToReadCollection(
                                uri.toString(), uri.host, project, collection, item,
                                null, true, false, activity, launcher, false
                            )
                        } else {
                            showUnsupportedLinkView(activity, uri.toString())
                        }
                    } else {
                        TWXNavigator.navigateToReadCollection(
                            uri.toString(), uri.host, project, collection, item,
                            null, true, false, activity, launcher, false
                        )
                    }
                    // Load different collection
                } else if (item != null) {
                    // Otherwise the item's own collection is loaded, and a disabled or missing
                    // collection shows the unsupported-link error.
                    TWXCollectionHelper.getCollectionById(
                        item.collectionId,
                        object : TWXCollectionCallback {
                            override fun onLoadCollection(collection: TWXCollection?) {

                                if (collection != null) {
                                    if (collection != null && collection.isEnabled())
                                    {
                                        if (collectionCallback != null) {
                                            // Call item immediately
                                            collectionCallback.onUrlLoadIsSameCollection(item!!, 0)
                                        } else if (item!!.isBrowseTile() || collection.supportsFullReaders() == false) {
                                            TWXNavigator.navigateToReadCollection(
                                                uri.toString(), item!!.getLink(), project, collection,
                                                item, null, true, false, activity, launcher, false
                                            )
                                        } else {
                                            TWXNavigator.navigateToReadCollection(
                                                uri.toString(), uri.host, project, collection, item,
                                                null, true, false, activity, launcher, false
                                            )
                                        }
                                    }
                                    // Collection not enabled
                                    else {
                                        showUnsupportedLinkView(activity, uri.toString())
                                    }
                                    // Item has no collection
                                } else {
                                    showUnsupportedLinkView(activity, uri.toString())
                                }
                            }
                        })
                    // Missing item in url
                } else {
                    TWXLogger.info("showingUnsupportedLinkView with $uri")
                    showUnsupportedLinkView(activity, uri.toString())
                }
                finish(callback)
            }
        }

        /**
         * Save history back
         */
        fun onSaveHistoryBack(uri: Uri?, contentItem: TWXContentItem?, currentPageNumber: Int) {
            // Only forward navigation is recorded; during a replay nothing is pushed, and the flag
            // is cleared below.
            if (!isTpHistoryBack) {
                var link: String? = null
                try {
                    if (uri != null && !TextUtils.isEmpty(uri.scheme) && uri.scheme?.ignoreCaseEqual(
                            TWX_SCHEME_HISTORY_BACK
                        ) != true
                    ) {
                        if (uri.scheme?.ignoreCaseEqual(TWX_SCHEME_NEXT_PAGE) == true
                            || uri.scheme?.ignoreCaseEqual(TWX_FULL_NEXT_PAGE) == true
                        ) link =
                            TWX_SCHEME_PREVIOUS_PAGE + "://" else if (uri.scheme?.ignoreCaseEqual(
                                TWX_SCHEME_PREVIOUS_PAGE
                            ) == true
                            || uri.scheme?.ignoreCaseEqual(TWX_FULL_PREVIOUS_PAGE) == true
                        ) link =
                            TWX_SCHEME_NEXT_PAGE + "://" else if ((uri.scheme?.ignoreCaseEqual(
                                TWX_SCHEME_GO_TO_LAST_PAGE
                            ) == true
                                    || uri.scheme?.ignoreCaseEqual(TWX_FULL_GO_TO_LAST_PAGE) == true)
                            || (uri.scheme?.ignoreCaseEqual(TWX_SCHEME_GO_TO_FIRST_PAGE) == true
                                    || uri.scheme?.ignoreCaseEqual(TWX_FULL_GO_TO_FIRST_PAGE) == true)
                        ) link = "$TWX_PAGE_NUMBER://$currentPageNumber" else if (contentItem != null &&
                            (uri.scheme?.ignoreCaseEqual(TWX_SCHEME_NEXT_ARTICLE) == true ||
                                    uri.scheme?.ignoreCaseEqual(TWX_SCHEME_PREVIOUS_ARTICLE) == true)
                        ) {
                            link = TWX_SCHEME_TP_PAGELINK + "://" + contentItem.name + "/" + (currentPageNumber + 1)
                        } else if (uri.scheme?.ignoreCaseEqual(TWX_SCHEME_TP_PAGELINK) == true
                            || uri.scheme?.ignoreCaseEqual(TWX_SCHEME_TP_COLLECTION) == true
                        ) {
                            if (contentItem != null) {
                                // Compare the linked page with the current item
                                if (!uri.host!!.split("/".toRegex())
                                        .toTypedArray()[0].ignoreCaseEqual(contentItem.name)
                                ) {
                                    if (!uri.host!!.split("/".toRegex())
                                            .toTypedArray()[0].ignoreCaseEqual(contentItem.id)
                                    ) {
                                        link = TWX_SCHEME_TP_PAGELINK + "://" + contentItem.name + "/" + (currentPageNumber + 1)
                                    } else {
                                        link =
                                            TWX_PAGE_NUMBER + "://" + currentPageNumber
                                    }
                                } else {
                                    link =
                                        TWX_PAGE_NUMBER + "://" + currentPageNumber
                                }
                                if (uri.scheme?.ignoreCaseEqual(TWX_SCHEME_TP_COLLECTION) == true) {
                                    link = link + "" + TWX_NEW_PARENT
                                }
                            }
                        } else {
                            link = uri.toString()
                        }
                    } else if (uri == null && contentItem != null) {
                        // With a null link and an item, the current item and its one-based page
                        // are recorded.
                        link = TWX_SCHEME_TP_PAGELINK + "://" + contentItem.name + "/" + (currentPageNumber + 1)
                    }
                } catch (ex2: NullPointerException) {
                }
                // A NullPointerException in the mapping, such as from a link without a host,
                // leaves link null, so nothing is pushed.
                if (link != null) {
                    historyBackList.add(link)
                }
            }
            // Cleared on every call, including a replay, so the next link is recorded normally.
            isTpHistoryBack = false
        }

        fun onLoadUrlOnLoadUri(
            url: String?,
            project: TWXProject,
            collection: TWXCollection?,
            contentItem: TWXContentItem?,
            currentPageNumber: Int,
            activity: Activity,
            launcher: ActivityResultLauncher<Intent>,
            callback: UrlCallback?
        ): Boolean {
            // Public string form; it parses the string and delegates to the Uri overload.
            return onLoadUrlOnLoadUri(
                Uri.parse(url), project, collection, contentItem, currentPageNumber, activity, launcher, callback
            )
        }

        private fun onLoadUrlOnLoadUri(
            uri: Uri,
            project: TWXProject,
            collection: TWXCollection?,
            contentItem: TWXContentItem?,
            currentPageNumber: Int,
            activity: Activity,
            launcher: ActivityResultLauncher<Intent>,
            callback: UrlCallback?
        ): Boolean {

            // Only web and file links with a collection are claimed; without a collection such a
            // link falls through to the later handlers.
            if (collection != null &&
                (uri.scheme?.ignoreCaseEqual("http") == true
                        || uri.scheme?.ignoreCaseEqual("https") == true
                        || uri.scheme?.ignoreCaseEqual("file") == true)
            ) {

                // SEND ANALYTICS
                if (contentItem != null) {
                    // Analytics receives the one-based page number.
                    val service = TWXNewAnalyticsService.getInstance(activity)
                    service?.trackWebLinkLink(project, collection, contentItem, currentPageNumber + 1, uri.toString())
                }

                // .pdf is checked on the whole string, so a query or fragment after .pdf keeps the
                // link from being treated as a PDF. Local files open in the PDF controller at page
                // 0 from their path; remote ones have spaces encoded, so .../my file.pdf becomes
                // .../my%20file.pdf.
                if (uri.toString().endsWith(".pdf")) {
                    if (uri.scheme?.ignoreCaseEqual("file") == true) {
                        val path = uri.path
                        TWXNavigator.navigateToPDFController(
                            path, project, collection, activity, launcher, contentItem, project.getTitle(), 0
                        )
                    } else {
                        val urlPdf = uri.toString().replace(" ", "%20")
                        TWXNavigator.navigateToExternalPdfController(
                            project, urlPdf, collection, contentItem, activity
                        )
                    }
                } else if (uri.toString().contains(TWX_SCHEME_OPEN_IN_DEVICE_BROWSER)) {
                    // Links that open in the device browser
                    val cleanedURL = uri.toString().replace("?$TWX_SCHEME_OPEN_IN_DEVICE_BROWSER", "").replace("&$TWX_SCHEME_OPEN_IN_DEVICE_BROWSER", "")
                    TWXNavigator.navigateToBrowser(cleanedURL, activity)
                } else {
                    // Everything else, including links carrying the web-browser flag, opens in the
                    // in-app browser with the current page passed along.
                    TWXNavigator.navigateToInternalBrowser(
                        uri.toString(), project, collection, contentItem, currentPageNumber, activity
                    )
                }
                finish(callback)
                return true
            }
            return false
        }

        private fun onLoadUrlSignIn(
            uri: Uri,
            project: TWXProject,
            collection: TWXCollection?,
            activity: Activity,
            callback: UrlCallback?,
            launcher: ActivityResultLauncher<Intent>
        ): Boolean {
            if (uri.scheme?.ignoreCaseEqual(TWX_SCHEME_ENTITLEMENTS_SIGN_IN) == true) {
                // SIGN IN
                if (project.supportsEntitlements()) {
                    // The link is reported handled even when the project has no entitlements and
                    // nothing opens.
                    TWXNavigator.navigateToEntitlementsForProject(
                        project, collection, null, true, activity, launcher
                    )
                }
                // Run callback
                finish(callback)
                return true
            }
            return false
        }

        fun onLoadUrlTpRestorePurchase(
            uri: Uri,
            activity: Activity?,
            project: TWXProject?,
            callback: UrlCallback?,
            tpFullReloadCallback: FullReloadCallback?,
            launcher: ActivityResultLauncher<Intent>?
        ): Boolean {
            if (uri.scheme?.ignoreCaseEqual(TWX_FULL_RESTORE_PURCHASES) == true) {
                // With a launcher and no account on the device, the account picker is started and
                // the method returns before any restore, without calling finish. start passes a
                // null launcher, so from there the restore always runs directly.
                launcher?.let {
                    if (TWXDeviceKit.getAccountDevice(activity!!) == null) {
                        TWXDeviceKit.launchGoogleAccountPicker(activity, it)
                        return true
                    }
                }

                // project and activity are asserted non-null for the repository. finish runs right
                // after start(), while the result arrives later through restorePurchaseCallback.
                val projectCallback = restorePurchaseCallback(activity, project, tpFullReloadCallback)
                val repo = TWXRestorePurchaseRepo(projectCallback, project!!, activity!!)
                repo.start()
                finish(callback)
                return true
            }
            return false
        }

        fun finish(callback: UrlCallback?) {
            // Reports success through isUrl; a null callback makes this a no-op.
            if (callback != null) {
                callback.isUrl()
            }
        }

        private fun restorePurchaseCallback(
            activity: Activity?, project: TWXProject?, tpFullReloadCallback: FullReloadCallback?,
        ): TWXRestorePurchaseRepo.Callback {
            return object : TWXRestorePurchaseRepo.Callback {

                /**
                 * A non-null type shows its translated title and message with an OK button. The
                 * reload request runs from the dialog's callback, and only when type.shouldReload
                 * is true. With a null type the callback runs at once and reloads nothing, since
                 * its check needs a type.
                 */
                override fun finish(type: TWXRestorePurchaseRepo.MessageType?) {
                    val callback = object : TWXCallback() {
                        override fun callback() {
                            if (type != null && type.shouldReload) tpFullReloadCallback?.onFullReload()
                        }
                    }
                    if (type != null) {
                        TWXAlerter.showMessage(
                            TWXTranslationKit.translate(
                                activity!!,
                                type.title
                            ), TWXTranslationKit.translate(activity, type.message), TWXTranslationKit.translate(
                                activity, R.string.ok
                            ), activity, callback
                        )
                        // Show default rest message
                    } else {
                        callback.callback()
                    }
                }
            }
        }
    }
}
