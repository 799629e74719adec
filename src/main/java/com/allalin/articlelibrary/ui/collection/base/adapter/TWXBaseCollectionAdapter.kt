/*
 * Feeds a RecyclerView of content items, choosing each cell by the item's style and content type,
 * and serves as the web callback for the web cells it builds. processContentItems gives free items
 * an empty "price" text entry and queries billing product details for the rest on an IO coroutine.
 * Prices or a "{price}" placeholder are written into each item, and then the subclass's
 * preparingContentItemsAreDone runs on the main thread. setItems swaps the list with per-position
 * notifications, and the view-type, create and bind methods pick and fill one of three cell
 * holders or an error holder. URLs from web cells and their pop-ups go through
 * onLoadOverrideWebviewUrl, which handles custom schemes, internal links and general navigation.
 */
package com.allalin.articlelibrary.ui.collection.base.adapter

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Message
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.RelativeLayout
import androidx.recyclerview.widget.RecyclerView
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.QueryProductDetailsParams.Product as m_2
import com.allalin.articlelibrary.R
import com.allalin.articlelibrary.data.callbacks.TWXCallbackWithResult
import com.allalin.articlelibrary.data.purchase.TWXPurchaseRepository
import com.allalin.articlelibrary.data.room.interfaces.TWXIStyle
import com.allalin.articlelibrary.data.room.models.TWXCollection
import com.allalin.articlelibrary.data.room.models.TWXContentItem
import com.allalin.articlelibrary.data.room.models.TWXCustomFont
import com.allalin.articlelibrary.data.room.models.TWXItemStyle
import com.allalin.articlelibrary.data.room.models.TWXProject
import com.allalin.articlelibrary.data.room.models.relation.TWXContentItemWithRelation
import com.allalin.articlelibrary.data.userSettings.TWXReaderSettings
import com.allalin.articlelibrary.kits.TWXDebugKit
import com.allalin.articlelibrary.kits.TWXDeviceKit
import com.allalin.articlelibrary.kits.TWXJavaScriptKit
import com.allalin.articlelibrary.kits.core.TWXLogger
import com.allalin.articlelibrary.ui.TWXUrlNavigator
import com.allalin.articlelibrary.ui.activities.base.TWXBaseCollectionActivity
import com.allalin.articlelibrary.ui.collection.base.viewholders.TWXErrorViewHolder
import com.allalin.articlelibrary.ui.collection.base.viewholders.itemstyle.TWXItemStyleEmbeddedBrowseViewHolder
import com.allalin.articlelibrary.ui.collection.base.viewholders.itemstyle.TWXItemStyleViewHolder
import com.allalin.articlelibrary.ui.collection.base.viewholders.itemstyle.TWXItemStyleWebViewHolder
import com.allalin.pageslibrary.models.interfaces.TWXWebViewListener
import com.allalin.pageslibrary.viewholders.base.TWXBaseViewHolder
import com.allalin.pageslibrary.views.viewpager.TWXViewPager
import com.allalin.pageslibrary.views.webview.TWXWebView
import androidx.activity.result.ActivityResultLauncher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import androidx.constraintlayout.widget.ConstraintSet

/**
 * listener can be reassigned after construction, but holders already created keep the instance
 * they were given. The web listener goes to web cells, and the launcher goes to the URL navigator.
 */
abstract class TWXBaseCollectionAdapter(
    val tag: String,
    val project: TWXProject,
    val context: Context,
    var listener: CollectionAdapterListener,
    private val twxWebViewListener: TWXWebViewListener,
    private val launcher: ActivityResultLauncher<Intent>
) : RecyclerView.Adapter<TWXBaseViewHolder<*>>(), TWXWebView.TWXCallbackWebView {

    /**
     * Passed to the URL navigator as the current collection, and it must be non-null when an
     * embedded collection cell is created.
     */
    var collection: TWXCollection? = null
    var fonts: List<TWXCustomFont>? = null
    /**
     * Null until setItems runs, in which case getItemCount reports 0. getItemViewType and
     * onBindViewHolder dereference it with !! inside try blocks, so a null list there falls into
     * their catch paths.
     */
    var contentItems: List<TWXContentItemWithRelation>? = null
    /**
     * Read only when an embedded collection cell is created, so later changes do not reach cells
     * that already exist.
     */
    var backgroundColor: Int = 0
    /**
     * Set in onAttachedToRecyclerView; WebViewCallback uses it to stop the list from intercepting
     * touches.
     */
    var recyclerView: RecyclerView? = null

    /**
     * The three constraint sets are cloned from their layouts once per adapter, and the same
     * instances are shared by every cell holder it creates.
     */
    private val centerSet = ConstraintSet().also { it.clone(context, R.layout.layout_new_cell_style_with_center) }
    private val noCenterSet = ConstraintSet().also { it.clone(context, R.layout.layout_new_cell_style_without_center) }
    private val centerButCenterInvisible = ConstraintSet().also { it.clone(context, R.layout.layout_new_cell_style_with_center_but_no_textviews_in_it) }

    companion object {

        /**
         * Each of these view types maps to one holder in onCreateViewHolder; any other value,
         * including the -1 from getItemViewType, produces an error holder.
         */
        private const val VIEW_TYPE_ITEM_STYLE_NORMAL = 4
        private const val VIEW_TYPE_ITEM_STYLE_WEBVIEWER = 5
        private const val VIEW_TYPE_ITEM_STYLE_COLLECTION_WEBVIEWER = 6
    }

    /**
     * When prices is empty, no billing query runs and preparingContentItemsAreDone is posted to
     * the main thread directly.
     */
    private fun setPrice(prices: MutableList<m_2> = ArrayList<m_2>(), items: MutableList<TWXContentItemWithRelation>) {
        if (prices.size > 0) {
            // The query runs in a fresh IO scope that is not bound to any lifecycle, and context
            // must be an Activity because of the cast.
            CoroutineScope(Dispatchers.IO).launch {
                val repository = TWXPurchaseRepository()
                repository.getPrices((context as Activity), prices, object : TWXCallbackWithResult<List<ProductDetails?>?> {
                    override fun callback(list: List<ProductDetails?>?) {
                        // A null list means no product details came back. Only items without a
                        // "price" key are touched, so items already given an empty price by
                        // processContentItems are skipped. textLibrary must be non-null here, or
                        // !! throws.
                        if (list == null) {
                            items.forEach {
                                val item = it.item!!
                                if (!item.textLibrary!!.containsKey("price")) {
                                    // In reviewer mode the "{price}" placeholder is kept;
                                    // otherwise the price is blanked.
                                    if (TWXReaderSettings.isReviewerMode()) {
                                        val oldLibrary = item.textLibrary
                                        val newLibrary = oldLibrary?.toMutableMap() ?: mutableMapOf<String, String>()
                                        newLibrary["price"] = "{price}"
                                        item.textLibrary = newLibrary
                                    } else {
                                        // No price, no content to be set.
                                        val oldLibrary = item.textLibrary
                                        val newLibrary = oldLibrary?.toMutableMap() ?: mutableMapOf<String, String>()
                                        newLibrary["price"] = ""
                                        item.textLibrary = newLibrary
                                    }
                                }
                            }
                        } else {
                            items.forEach {
                                val item = it.item!!
                                if (!item.textLibrary!!.containsKey("price")) {
                                    // Link items take their product id from their first related
                                    // collection, the same way processContentItems built the
                                    // query. Other items use their own id.
                                    var productIdentifier = item.productIdentifier
                                    if (item.contentType == "collection-link" || item.contentType == "weblink") {
                                        if (it.collections!!.isNotEmpty()) {
                                            productIdentifier = it.collections!![0].productIdentifier
                                        }
                                    }
                                    // A missing or empty id leaves the item with no "price" key at
                                    // all.
                                    if (!productIdentifier.isNullOrEmpty()) {
                                        setPriceValue(productIdentifier, list, item)
                                    }
                                }
                            }
                        }
                        // Posted whether or not details came back, so the subclass step always
                        // runs on the main thread after every item has been processed.
                        CoroutineScope(Dispatchers.Main).launch {
                            preparingContentItemsAreDone(items)
                        }
                    }
                })
            }
        } else {
            CoroutineScope(Dispatchers.Main).launch {
                preparingContentItemsAreDone(items)
            }
        }
    }

    /**
     * Finds the returned details whose productId equals the identifier. For example, if details
     * for "a" carry a formatted one-time price "€1.99", then "price" becomes "€1.99". A match
     * without a one-time offer gives "", and no match gives the "{price}" placeholder.
     */
    internal fun setPriceValue(
        productIdentifier: String?, list: List<ProductDetails?>,
        item: TWXContentItem
    ) {
        list.firstOrNull { it?.productId == productIdentifier }
            ?.let {
                val oldLibrary = item.textLibrary
                val newLibrary = oldLibrary?.toMutableMap() ?: mutableMapOf<String, String>()
                newLibrary["price"] =
                    it.oneTimePurchaseOfferDetails?.formattedPrice ?: ""
                item.textLibrary = newLibrary
                // The non-local return leaves setPriceValue, so the run block below only runs when
                // no match was found.
                return
            } ?: run {
            val oldLibrary = item.textLibrary
            val newLibrary = oldLibrary?.toMutableMap() ?: mutableMapOf<String, String>()
            newLibrary["price"] = "{price}"
            item.textLibrary = newLibrary
        }
    }

    override fun onBindViewHolder(holder: TWXBaseViewHolder<*>, position: Int) {
        try {
            val contentItemWithRelation = contentItems!![position]
            // Debug info is shown only when the context is a TWXBaseCollectionActivity that
            // reports it as on.
            val isDebugMode = (context as? TWXBaseCollectionActivity)?.isShowDebugInfo() ?: false
            val style = getStyle(contentItemWithRelation)
            when (holder) {
                is TWXItemStyleViewHolder -> {

                    // A weblink with related collections opens its first collection. Every other
                    // item opens the related collection whose id equals its targetCollectionId, or
                    // null if none matches.
                    var collectionToOpen: TWXCollection? = null

                    if (contentItemWithRelation.item?.contentType == "weblink" && contentItemWithRelation.collections?.isNotEmpty() == true) {
                        collectionToOpen = contentItemWithRelation.collections?.get(0)
                    } else {
                        collectionToOpen = contentItemWithRelation.collections?.firstOrNull { collection ->
                            collection.id == contentItemWithRelation.item!!.targetCollectionId
                        }
                    }

                    // The cast relies on getStyle returning a TWXItemStyle for this position,
                    // which getItemViewType required before choosing this holder type.
                    holder.onBind(collectionToOpen, contentItemWithRelation.item, style as TWXItemStyle, fonts, isDebugMode)
                }
            }
        } catch (ae: Exception) {
            // Any binding failure is logged and leaves the cell unbound. In debug mode, the
            // activity also displays the message.
            if (TWXDebugKit.isDebugMode()) {
                (context as? TWXBaseCollectionActivity)?.displayError(ae.message)
            }
            TWXLogger.error(ae)
        }
    }

    /**
     * When this returns false, webviewer and embedded-webviewer items fall back to the normal cell
     * type.
     */
    abstract fun allowWebContent(): Boolean

    /**
     * A null result makes setItems drop the item and makes getItemViewType return -1.
     */
    abstract fun getStyle(it: TWXContentItemWithRelation?): TWXIStyle?

    abstract fun preparingContentItemsAreDone(items: MutableList<TWXContentItemWithRelation>)

    /**
     * Returns -1 for a null item, a style that is not a TWXItemStyle, or any exception. Content
     * types are compared ignoring case, so "WebViewer" with web content allowed gives the
     * webviewer type.
     */
    override fun getItemViewType(position: Int): Int {
        try {
            val contentItemWithRelation = contentItems!![position]
            val style = getStyle(contentItemWithRelation)
            if (contentItemWithRelation.item == null) {
                return -1
            } else if (style is TWXItemStyle) {
                if (contentItemWithRelation.item!!.contentType.equals("webviewer", true) && allowWebContent()) {
                    return VIEW_TYPE_ITEM_STYLE_WEBVIEWER
                }
                if (contentItemWithRelation.item!!.contentType.equals("embedded-webviewer", true) && allowWebContent()) {
                    return VIEW_TYPE_ITEM_STYLE_COLLECTION_WEBVIEWER
                }
                return VIEW_TYPE_ITEM_STYLE_NORMAL
            }
        } catch (e: Exception) {
            return -1
        }
        return -1
    }

    /**
     * A null list returns at once, and preparingContentItemsAreDone is not called for it.
     */
    fun processContentItems(contentItems: MutableList<TWXContentItemWithRelation>?) {
        contentItems ?: run {
            return
        }

        val items = mutableListOf<m_2>()

        contentItems.forEach {
            val item = it.item!!
            // Link items with no related collections get neither a price entry nor a query.
            if (item.contentType == "collection-link" || item.contentType == "weblink") { // Collection Link, get price from collection
                if (it.collections!!.isNotEmpty()) {
                    it.collections!!.let {
                        val collection = it[0]

                        // isFree must be non-null whenever the collection has a product id, or !!
                        // throws.
                        if (collection.productIdentifier == null || collection.isFree!!) { // Is free?
                            // No price, no content to be set.
                            val oldLibrary = item.textLibrary
                            val newLibrary = oldLibrary?.toMutableMap() ?: mutableMapOf<String, String>()
                            newLibrary["price"] = ""
                            item.textLibrary = newLibrary
                        } else { // Else a price, needs to be set
                            // Each entry is queried as an "inapp" product, which fits the one-time
                            // offer price that setPriceValue reads.
                            items.add(
                                m_2.newBuilder().apply {
                                    setProductId(collection.productIdentifier!!)
                                    setProductType("inapp")
                                }.build()
                            )
                        }
                    }
                }
            } else {
                // Non-link items use their own product id and isFree flag.
                if (item.productIdentifier == null || item.isFree) { // Is free?
                    // No price, no content to be set.
                    val oldLibrary = item.textLibrary
                    val newLibrary = oldLibrary?.toMutableMap() ?: mutableMapOf<String, String>()
                    newLibrary["price"] = ""
                    item.textLibrary = newLibrary
                } else { // Else a price, needs to be set
                    items.add(
                        m_2.newBuilder().apply {
                            setProductId(item.productIdentifier!!)
                            setProductType("inapp")
                        }.build()
                    )
                }

            }
        }
        // items may be empty, in which case setPrice skips billing and completes straight away.
        setPrice(items, contentItems)
    }

    /**
     * newList is copied, so the removals below change only the adapter's list, not the caller's.
     */
    fun setItems(newList: List<TWXContentItemWithRelation>) {
        val oldCollection = contentItems
        val items = newList.toMutableList()
        contentItems = items

        // check to see if we have more old items then new on.
        if (oldCollection != null && oldCollection.size > newList.size) {
            // Trailing positions are announced as removed from last to first. For example, going
            // from 5 old items to 3 new ones notifies positions 4 and then 3.
            val start = oldCollection.size - 1
            for (i in start downTo newList.size) {
                this.notifyItemRemoved(i)
            }
        }
        // loop reversed, so we can remove items while looping.
        for (i in newList.size - 1 downTo 0) {
            // Positions beyond the old list have no old record and are reported as inserted.
            val oldRecord = if (oldCollection != null && i < oldCollection.size) oldCollection[i] else null
            val newRecord = newList[i]

            when {
                oldRecord == null -> notifyItemInserted(i)
                getStyle(newRecord) == null -> {
                    // An unstyled item is dropped from the adapter's copy. Walking backward keeps
                    // the lower indices still to be visited valid.
                    items.removeAt(i)
                    notifyItemRemoved(i)
                }
                // Items equal to the old record at the same position get no notification.
                newRecord.item!! != oldRecord.item -> notifyItemChanged(i)
            }
        }
    }

    fun refresh() {
        // Rebinds every visible cell and rechecks all view types.
        this.notifyDataSetChanged()
    }

    /**
     * These web callbacks intentionally do nothing in this adapter.
     */
    override fun onCloseWindow() {
    }

    override fun onStartLoading() {
    }

    override fun onReceivedTitle(title: String?) {
    }

    override fun onFinishedLoading() {
    }

    override fun onError(error: String?) {
    }

    /**
     * Gives the requesting web view a new WebView as a pop-up window. Only the first page start is
     * handled, and it is routed through onLoadOverrideWebviewUrl as a pop-up.
     */
    override fun onCreateWindow(view: WebView?, message: Message?): Boolean {
        val result = WebView(context);
        result.setWebViewClient(object : WebViewClient(){
            var hasLoaded = false

            override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
                if (hasLoaded) return
                hasLoaded = true
                TWXLogger.info("Loading popup view: $url")

                onLoadOverrideWebviewUrl(url, view = view, true)

                super.onPageStarted(view, url, favicon);
            }
        });
        // Below API 30, universal and file-URL access from file URLs are switched off. File and
        // content access are switched off on every version.
        if(Build.VERSION.SDK_INT < 30) result.getSettings().setAllowUniversalAccessFromFileURLs(false)
        if(Build.VERSION.SDK_INT < 30) result.getSettings().setAllowFileAccessFromFileURLs(false)
        result.getSettings().setAllowFileAccess(false)
        result.getSettings().setAllowContentAccess(false)
        // message must carry a WebViewTransport. Setting the new view on it and sending the
        // message hands the pop-up to the requesting web view, and true reports that a window was
        // created.
        val transport = message!!.obj as WebView.WebViewTransport
        transport.webView = result
        message.sendToTarget()
        return true
    }

    override fun shouldOverrideUrlLoading(view: WebView?, url: String?, showError: Boolean): Boolean {
        // The showError flag is not passed on; every URL from a web cell takes the non-pop-up
        // path.
        return onLoadOverrideWebviewUrl(url, view)
    }

    private fun onLoadOverrideWebviewUrl(url: String?, view: WebView?, isPopup: Boolean = false): Boolean {
        // Returns false for a null URL or a URL without a scheme.
        url ?: return false

        val uri = Uri.parse(url)

        uri.scheme ?: run {
            return false
        }

        try {
            // The fb and facebook schemes are opened with ACTION_VIEW in another app, and the
            // method returns false.
            if ((uri.scheme?.equals("fb", ignoreCase = true) == true || uri.scheme?.equals("facebook", ignoreCase = true) == true)) {
                val intent = Intent(
                    Intent.ACTION_VIEW,
                    uri
                );
                context.startActivity(intent);
                return false;
            }

            if (uri.scheme?.equals("tp-device-info", ignoreCase = true) == true) {
                // tp-device-info passes the device UUID, app version, app identifier and the
                // project's entitlement token to a JavaScript helper on the calling view. Both
                // view and UUID must be non-null.
                val uuid = TWXDeviceKit.getUUID(context)
                val version = TWXReaderSettings.appVersion(context)
                val identifier = TWXReaderSettings.appIdentifier(context)
                TWXJavaScriptKit.runGetDeviceInfo(uri, view!!, uuid!!, version, identifier, project.entitlementTokenValue)
                return true
            }
        } catch (e : Exception) {
            // Failures in these scheme branches, such as no activity to handle the intent, are
            // logged and processing continues below.
            TWXLogger.error(e.toString())
        }


        // Pop-ups skip this step, so an internal link opened from a pop-up goes to the navigator
        // instead.
        if (!isPopup) {
            // Check if there is an internal link is clicked.
            if (TWXUrlNavigator.isAnInternalLink(url)) {
                view!!.loadUrl(url)
                // Cookies are flushed to persistent storage as the internal page starts loading in
                // the same view.
                CookieManager.getInstance().flush()
                return true
            }
        }

        if (uri.scheme?.equals("tp-entitlements-get-token", ignoreCase = true) == true) {
            // tp-entitlements-get-token passes the project's entitlement token to JavaScript on
            // the calling view.
            TWXJavaScriptKit.runGetEntitlementToken(uri, view!!, project.entitlementTokenValue)
        } else if (uri.scheme?.equals("tp-device-info", ignoreCase = true) == true) {
            val uuid = TWXDeviceKit.getUUID(context)
            val version = TWXReaderSettings.appVersion(context)
            val identifier = TWXReaderSettings.appIdentifier(context)
            TWXJavaScriptKit.runGetDeviceInfo(uri, view!!, uuid!!, version, identifier, project.entitlementTokenValue)
        } else {
            // All other URLs go to TWXUrlNavigator with the current collection, and its start
            // result is returned. The context must be an Activity.
            return TWXUrlNavigator(
                url,
                context as Activity,
                launcher,
                project,
                collection,
                null,
                view as? TWXWebView
            ).start()
        }
        return true
    }

    override fun registerWebLinkAnalyticEvent(uri: Uri) {
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        // Kept for WebViewCallback, which needs the list to control touch interception.
        this.recyclerView = recyclerView
    }

    override fun getItemCount(): Int {
        return contentItems?.size ?: 0
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TWXBaseViewHolder<*> {

        // baseView is used only by the error holder.
        val baseView = RelativeLayout(context)
        baseView.layoutParams = RecyclerView.LayoutParams(
            RecyclerView.LayoutParams.MATCH_PARENT,
            RecyclerView.LayoutParams.MATCH_PARENT
        )

        return when (viewType) {
            VIEW_TYPE_ITEM_STYLE_NORMAL -> {
                // For a normal item style; So, just a cell view.
                TWXItemStyleViewHolder(context, listener, centerSet, noCenterSet, centerButCenterInvisible, project)
            }
            // Web cells also receive this adapter as their web callback, along with a
            // WebViewCallback for touch handling.
            VIEW_TYPE_ITEM_STYLE_WEBVIEWER -> {
                // For a item style with a webview.
                TWXItemStyleWebViewHolder(
                    context,
                    listener,
                    centerSet,
                    noCenterSet,
                    centerButCenterInvisible,
                    this,
                    project,
                    twxWebViewListener,
                    WebViewCallback()
                )
            }
            // collection must already be set when an embedded cell is created, or !! throws.
            VIEW_TYPE_ITEM_STYLE_COLLECTION_WEBVIEWER -> {
                // For a item style which shows a embedded collection.
                TWXItemStyleEmbeddedBrowseViewHolder(
                    context,
                    listener,
                    centerSet,
                    noCenterSet,
                    centerButCenterInvisible,
                    this,
                    project,
                    collection!!,
                    backgroundColor,
                    twxWebViewListener,
                    EmbeddedBrowseCallback()
                )
            }
            else -> {
                TWXErrorViewHolder(baseView, context)
            }
        }

    }

    /**
     * Returns, in list order, the non-null items whose relations include a collection with the
     * given id.
     */
    fun getContentItemsWithCollection(collectionId: String): ArrayList<TWXContentItem> {
        val array = ArrayList<TWXContentItem>()
        contentItems?.forEach {
            if (it.collections?.firstOrNull { it.id == collectionId } != null) { // if contains Collection
                if (it.item != null) {
                    array.add(it.item!!)
                }
            }
        }
        return array
    }

    override fun onViewDetachedFromWindow(holder: TWXBaseViewHolder<*>) {
        // Only TWXItemStyleViewHolder instances are unbound when their view leaves the window.
        if (holder is TWXItemStyleViewHolder) {
            holder.onUnbind()
        }

    }

    /**
     * Each cell holder receives this listener when it is created.
     */
    interface CollectionAdapterListener {
        fun reloadRecyclerView()
        fun onContentItemClicked(item: TWXContentItem?)
        fun onContentItemLongClicked(item: TWXContentItem)
        fun onContentItemDownloadIconClicked(item: TWXContentItem)
        fun onNewSize(size: Int, showBorder: Boolean, borderColor: String?)
    }

    /**
     * While a web cell is being touched, the list does not take the gesture from it.
     */
    open inner class WebViewCallback : TWXViewPager.OnViewPager2Listener {
        override fun onViewPager2Disable(disable: Boolean) {
            // Passing true stops the RecyclerView from taking touch events away from the cell;
            // passing false lets it take them again.
            recyclerView?.requestDisallowInterceptTouchEvent(disable)
        }
    }

    /**
     * The embedded collection cell gets exactly the same touch behaviour.
     */
    inner class EmbeddedBrowseCallback : WebViewCallback()

    /**
     * Update a collection in the list of content items
     *
     * @param item Content Item for which to update the collection
     * @param collection updated collection for the content item
     */
    fun updateCollectionIsOffline(item: TWXContentItem, collection: TWXCollection) {
        /**
         * Only the first matching item and its first matching collection are changed, in place. No
         * notify call is made here, so bound cells are not rebound by this method.
         */
        contentItems?.let {
            var foundItemInContentItems = it.firstOrNull {
                it.item?.id == item.id
            }
            foundItemInContentItems?.let {
                val foundCollection = it.collections?.firstOrNull { it.id == collection.id }
                foundCollection?.isOffline = collection.isOffline
            }
        }
    }
}
