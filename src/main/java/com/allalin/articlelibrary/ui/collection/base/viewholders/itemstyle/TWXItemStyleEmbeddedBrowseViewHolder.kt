/*
 * Shows one collection item as an embedded web page loaded from a locally downloaded article file,
 * with an icon and message in its place when loading fails. onBindPost stores the item, lays out
 * the error views and the text and line layers, then checks the download state on an IO coroutine.
 * If the item is downloaded, contentItemLoaded re-reads it from the database and loads its local
 * file into the web view. Otherwise download subscribes this holder to download updates and starts
 * a download if none is running, and a matching stage 4 update later runs contentItemLoaded. The
 * item field set in onBindPost is shared by both paths, so binding must come before any update or
 * load.
 */
package com.allalin.articlelibrary.ui.collection.base.viewholders.itemstyle

import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet

import com.allalin.articlelibrary.R
import com.allalin.articlelibrary.data.download.TWXDownloadManager
import com.allalin.articlelibrary.data.download.TWXDownloadSubscribe
import com.allalin.articlelibrary.data.download.models.TWXArticleUpdate
import com.allalin.articlelibrary.data.room.RoomCallback
import com.allalin.articlelibrary.data.room.TWXDatabase
import com.allalin.articlelibrary.data.room.TWXDatabaseHelper
import com.allalin.articlelibrary.data.room.models.TWXCollection
import com.allalin.articlelibrary.data.room.models.TWXContentItem
import com.allalin.articlelibrary.data.room.models.TWXCustomFont
import com.allalin.articlelibrary.data.room.models.TWXItemStyle
import com.allalin.articlelibrary.data.room.models.TWXProject
import com.allalin.articlelibrary.data.room.models.style.TWXImageLayer
import com.allalin.articlelibrary.data.room.models.style.TWXLineLayer
import com.allalin.articlelibrary.data.room.models.style.TWXTextLayer
import com.allalin.articlelibrary.kits.TWXColorKit
import com.allalin.articlelibrary.kits.TWXDrawableKit
import com.allalin.articlelibrary.ui.collection.base.adapter.TWXBaseCollectionAdapter
import com.allalin.pageslibrary.models.interfaces.TWXWebViewListener
import com.allalin.pageslibrary.views.viewpager.TWXViewPager
import com.allalin.pageslibrary.views.webview.TWXWebView

import java.io.File

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Acts both as the item style view holder and as a download subscriber, so it can react when the
 * bound item's download finishes.
 */
class TWXItemStyleEmbeddedBrowseViewHolder(
    context: Context,
    listener: TWXBaseCollectionAdapter.CollectionAdapterListener?,
    centerSet: ConstraintSet,
    noCenterSet: ConstraintSet,
    centerButCenterInvisible: ConstraintSet,
    view: TWXWebView.TWXCallbackWebView?,
    project: TWXProject,
    collection: TWXCollection,
    backgroundColor: Int,
    twxWebViewListener: TWXWebViewListener,
    viewPager2Listener: TWXViewPager.OnViewPager2Listener
) : TWXItemStyleViewHolder(
    context,
    listener,
    centerSet,
    noCenterSet,
    centerButCenterInvisible,
    project
), TWXDownloadSubscribe.TWXDownloaderSubscriber {
    /**
     * Passed to downloadArticle together with the collection.
     */
    private val project: TWXProject
    private val collection: TWXCollection
    /**
     * Fallback for choosing the error tint when the style's own background color is transparent or
     * dark.
     */
    private val backgroundColor: Int

    /**
     * Created once in init and added to fill baseView. It stays GONE until a local file passes
     * every check in onResult.
     */
    private val webView: TWXWebView
    private val errorTextView: TextView
    private val errorImageView: ImageView
    /**
     * Set on every bind. contentItemLoaded and onDownloadArticleUpdate dereference it with !!, so
     * they must only run after onBindPost.
     */
    private var item: TWXContentItem? = null

    /**
     * Reloads the item by id from the database instead of trusting the bound copy, then decides
     * between loading the page and showing an error.
     */
    private fun contentItemLoaded() {

        TWXDatabaseHelper.executeTask(context, object :
                RoomCallback<String?> {
            // Written in executeQuery and read in onResult on this same callback object, carrying
            // the validation result across to the result step.
            private var validationError: String? = null
            override fun executeQuery(database: TWXDatabase): String? {
                val contentItemDao = database.itemDao()!!
                val itemFromDB = contentItemDao.getById(item!!.id)!!
                validationError = itemFromDB.validationErrors(context)
                return itemFromDB.localURL(context)
            }

            override fun onResult(localURL: String?) {
                // Loading needs all three: no validation error, a non-null URL and an existing
                // file. Otherwise a null URL is reported first, then a validation error, then a
                // missing file. For example, with a valid item whose URL points to a deleted file,
                // the message is "File does not exist".
                if (validationError == null && localURL != null && File(localURL).exists()) {
                    webView.visibility = View.VISIBLE
                    webView.loadUrl("file://$localURL")
                } else if (localURL == null) {
                    displayError("URL was not recieved")
                } else if (validationError != null) {
                    displayError(validationError!!)
                } else {
                    displayError("File does not exist")
                }
            }
        })
    }

    /**
     * Makes both error views visible without touching the web view's visibility. The message may
     * be null, for example when a throwable has no message.
     */
    private fun displayError(message: String?) {
        errorImageView.visibility = View.VISIBLE
        errorTextView.visibility = View.VISIBLE
        errorTextView.text = message
    }

    /**
     * Subscribes before the running-job check, so updates from an article download already in
     * progress also reach this holder. A new download is only started when the job manager reports
     * none for this id.
     */
    private fun download(item: TWXContentItem) {
        TWXDownloadSubscribe.subscribe(this)
        if (!TWXDownloadManager.getJobManager(context)!!.isDownloadingArticle(item.id)) {
            TWXDownloadManager.getJobManager(context)!!.downloadArticle(item.id, project, collection, item, false)
        }
    }

    /**
     * Removing and re-adding the error views appends them as the last children of baseView, so
     * they are drawn above the web view and the other views added before them.
     */
    private fun onBindEmbeddedBrowserLayer(constraintSet: ConstraintSet, style: TWXItemStyle, centered: Boolean) {
        (baseView as ConstraintLayout).removeView(errorImageView)
        (baseView as ConstraintLayout).removeView(errorTextView)
        (baseView as ConstraintLayout).addView(errorTextView)
        (baseView as ConstraintLayout).addView(errorImageView)
        // Both start hidden in the set on every bind. displayError later shows them by setting
        // visibility on the views directly.
        constraintSet.setVisibility(errorImageView.id, ConstraintSet.GONE)
        constraintSet.setVisibility(errorTextView.id, ConstraintSet.GONE)
        // Only the non-centered layout positions the error views. When centered, they are only
        // marked GONE.
        if (!centered) {
            constraintSet.constrainWidth(errorImageView.id, ConstraintSet.MATCH_CONSTRAINT)
            constraintSet.constrainHeight(errorImageView.id, ConstraintSet.MATCH_CONSTRAINT)
            // MATCH_CONSTRAINT lets the icon shrink to fit, while these caps keep it at most
            // toPx(50.0) on each side.
            constraintSet.constrainMaxWidth(errorImageView.id, toPx(50.0))
            constraintSet.constrainMaxHeight(errorImageView.id, toPx(50.0))
            // Packed vertical chain of icon and message, anchored to the parent's top and bottom
            val ids = intArrayOf(errorImageView.id, errorTextView.id)
            // Equal weights for the two chain members.
            val biases = floatArrayOf(0.5f, 0.5f)
            constraintSet.setVerticalWeight(ids[0], biases[0])
            constraintSet.setVerticalChainStyle(ids[0], ConstraintSet.CHAIN_PACKED)
            // Each neighbor pair is linked in both directions, and the ends are tied to the
            // parent. ConstraintLayout needs this to treat the two views as one chain.
            constraintSet.connect(ids[0], ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
            constraintSet.connect(ids[1], ConstraintSet.TOP, ids[0], ConstraintSet.BOTTOM)
            constraintSet.connect(ids[0], ConstraintSet.BOTTOM, ids[1], ConstraintSet.TOP)
            constraintSet.setVerticalWeight(ids[1], biases[1])
            constraintSet.connect(ids[1], ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
            // && binds tighter than ||, so black is chosen when the style color is non-transparent
            // and light, or whenever the holder background is light. For example, a dark style
            // color on a light holder background still gives black.
            val color = toColor(style.backgroundColor, Color.TRANSPARENT)
            if (color != Color.TRANSPARENT && TWXColorKit.colorIsLight(color) || TWXColorKit.colorIsLight(backgroundColor)) {
                TWXDrawableKit.setTintColor(errorImageView.drawable, Color.BLACK)
                errorTextView.setTextColor(Color.BLACK)
            } else {
                TWXDrawableKit.setTintColor(errorImageView.drawable, Color.WHITE)
                errorTextView.setTextColor(Color.WHITE)
            }
            constraintSet.connect(errorImageView.id, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START)
            constraintSet.connect(errorImageView.id, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END)
            // Separates the message from the icon above it.
            constraintSet.setMargin(errorTextView.id, ConstraintSet.TOP, toPx(10.0))
            constraintSet.centerHorizontally(errorTextView.id, ConstraintSet.PARENT_ID)
            constraintSet.constrainWidth(errorTextView.id, ConstraintSet.WRAP_CONTENT)
            constraintSet.constrainHeight(errorTextView.id, ConstraintSet.WRAP_CONTENT)
        }
    }

    override fun onBindPost(
        collection: TWXCollection?,
        item: TWXContentItem?,
        style: TWXItemStyle?,
        constraintSet: ConstraintSet,
        centered: Boolean,
        leadingTextLayers: List<TWXTextLayer>?,
        imageLayers: List<TWXImageLayer>?,
        lineLayers: List<TWXLineLayer>?,
        followingTextLayers: List<TWXTextLayer>?,
        propertiesHashMap: Map<String, String>?,
        twxCustomFonts: List<TWXCustomFont>?,
        itemLoaded: Boolean
    ) {
        // Stored first so the async load and later download updates check against the currently
        // bound item.
        this.item = item
        reset()
        // The style must be non-null here.
        onBindEmbeddedBrowserLayer(constraintSet, style!!, centered)
        // Leading text layers, then line layers, then following text layers are applied to the
        // same constraint set in this order.
        onBindTWXTextLayers(
            collection,
            item,
            leadingTextLayers,
            twxCustomFonts,
            centered,
            propertiesHashMap,
            constraintSet,
            itemLoaded
        )
        onBindTWXLineLayers(lineLayers, constraintSet, centered)
        onBindTWXTextLayers(
            collection,
            item,
            followingTextLayers,
            twxCustomFonts,
            centered,
            propertiesHashMap,
            constraintSet,
            itemLoaded
        )
        cleanup()
        // Check the download state off the main thread, then load or download on the main thread
        CoroutineScope(Dispatchers.IO).launch {
            // Both values are computed on the IO dispatcher. A null item gives null for both and
            // reaches download(item!!), so a non-null item must be bound.
            val downloaded = item?.isDownloaded(context)
            val localURL = item?.localURL(context)
            CoroutineScope(Dispatchers.Main).launch {
                // The check needs exactly true for downloaded, so a null result also leads to a
                // download.
                if (downloaded == true && localURL != null) {
                    contentItemLoaded()
                } else {
                    download(item!!)
                }
            }
        }
    }

    override fun onDownloadOfflineComplete(downloadId: String) {}
    /**
     * Only updates for the bound item's id act. Stages not listed below are ignored, and the
     * subscription stays in place.
     */
    override fun onDownloadArticleUpdate(update: TWXArticleUpdate) {
        if (update.item.id == this.item!!.id) {
            when (update.stage) {
                // Stage 4 unsubscribes and then loads through the database check. Stage 5 only
                // unsubscribes. Stage 112 shows the throwable's message, or a generic text, before
                // unsubscribing.
                4 -> {
                    TWXDownloadSubscribe.remove(this)
                    contentItemLoaded()
                }
                5 -> TWXDownloadSubscribe.remove(this)
                112 -> {
                    if (update.throwable != null) {
                        displayError(update.throwable!!.message)
                    } else {
                        displayError("Something happened")
                    }
                    TWXDownloadSubscribe.remove(this)
                }
            }
        }
    }

    override fun onDownloadFailed(update: TWXArticleUpdate) {}

    /**
     * The context passed in must implement TWXWebView.CustomViewListener, or the cast below
     * throws.
     */
    init {
        this.project = project
        this.collection = collection
        this.backgroundColor = backgroundColor
        webView = TWXWebView(
            context!!, twxWebViewListener, viewPager2Listener,
            "AllalinContentRepository", "AllalinCustomFonts"
        )
        // The generated ids let ConstraintSet calls refer to these programmatic views.
        webView.id = View.generateViewId()
        webView.setWebViewCallback(view)
        webView.setCustomViewListener(context as TWXWebView.CustomViewListener)
        webView.setBackgroundColor(Color.TRANSPARENT)
        webView.settings.setSupportZoom(false)
        webView.visibility = View.GONE
        errorTextView = TextView(context)
        errorImageView = ImageView(context)
        errorTextView.id = View.generateViewId()
        errorImageView.id = View.generateViewId()
        errorImageView.setImageResource(R.drawable.ic_error)
        errorImageView.scaleType = ImageView.ScaleType.FIT_CENTER
        errorTextView.textSize = 10f
        errorImageView.visibility = View.GONE
        errorTextView.visibility = View.GONE
        (baseView as ConstraintLayout).addView(
            webView,
            ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        )
        // The holder is never recycled, so each instance keeps its own web view, error views and
        // download subscription.
        setIsRecyclable(false)
    }
}
