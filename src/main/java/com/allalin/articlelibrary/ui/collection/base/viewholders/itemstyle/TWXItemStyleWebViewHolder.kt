/*
 * Adds a TWXWebView that fills the cell's ConstraintLayout to the item-style cell. A bind draws
 * the text, line and status layers with the base holder's helpers between reset and cleanup,
 * leaving out the image layers, and then loads the item's address. The url field holds the last
 * address loaded, so binding the same address again keeps the page instead of reloading it.
 */
package com.allalin.articlelibrary.ui.collection.base.viewholders.itemstyle

import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import com.allalin.articlelibrary.data.room.models.TWXCollection
import com.allalin.articlelibrary.data.room.models.TWXContentItem
import com.allalin.articlelibrary.data.room.models.TWXCustomFont
import com.allalin.articlelibrary.data.room.models.TWXItemStyle
import com.allalin.articlelibrary.data.room.models.TWXProject
import com.allalin.articlelibrary.data.room.models.style.TWXImageLayer
import com.allalin.articlelibrary.data.room.models.style.TWXLineLayer
import com.allalin.articlelibrary.data.room.models.style.TWXTextLayer
import com.allalin.articlelibrary.ui.collection.base.adapter.TWXBaseCollectionAdapter
import com.allalin.pageslibrary.models.interfaces.TWXWebViewListener
import com.allalin.pageslibrary.views.viewpager.TWXViewPager
import com.allalin.pageslibrary.views.webview.TWXWebView

/**
 * The cell of a "webviewer" item: a web view showing the item's web address in place of the image
 * layers, under the style's text and line layers.
 */
class TWXItemStyleWebViewHolder(
    context: Context,
    listener: TWXBaseCollectionAdapter.CollectionAdapterListener?,
    centerSet: ConstraintSet,
    noCenterSet: ConstraintSet,
    centerButCenterInvisible: ConstraintSet,
    callback: TWXWebView.TWXCallbackWebView,
    project: TWXProject,
    twxWebViewListener: TWXWebViewListener,
    viewPager2Listener: TWXViewPager.OnViewPager2Listener
) : TWXItemStyleViewHolder(context, listener, centerSet, noCenterSet, centerButCenterInvisible, project) {

    /**
     * One web view per holder, made with the holder and kept for its lifetime.
     */
    private val webView = TWXWebView(context, twxWebViewListener, viewPager2Listener, "AllalinContentRepository", "AllalinCustomFonts")
    private var url: String? = null

    init {
        // Views inside a ConstraintLayout need an id for constraints to refer to them.
        webView.id = View.generateViewId()
        webView.setWebViewCallback(callback)
        // Custom views are reported to the context only when it implements CustomViewListener;
        // otherwise null is passed.
        webView.setCustomViewListener(context as? TWXWebView.CustomViewListener)
        // Transparent, so the cell's own background shows wherever the page draws none.
        webView.setBackgroundColor(Color.TRANSPARENT)
        (baseView as ConstraintLayout).addView(
            webView,
            ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        )
        // The web view keeps its page, so the holder is not reused for another item.
        setIsRecyclable(false)
    }

    override fun onBindPost(
        collection: TWXCollection?,
        contentItem: TWXContentItem?,
        style: TWXItemStyle?,
        constraintSet: ConstraintSet,
        refresh: Boolean,
        textLayers: List<TWXTextLayer>?,
        imageLayers: List<TWXImageLayer>?,
        lineLayers: List<TWXLineLayer>?,
        statusLayer: List<TWXTextLayer>?,
        textLibrary: Map<String, String>?,
        customFonts: List<TWXCustomFont>?,
        reviewMode: Boolean
    ) {
        reset()
        onBindTWXTextLayers(collection, contentItem, textLayers, customFonts, refresh, textLibrary, constraintSet, reviewMode)
        onBindTWXLineLayers(lineLayers, constraintSet, refresh)
        onBindTWXTextLayers(collection, contentItem, statusLayer, customFonts, refresh, textLibrary, constraintSet, reviewMode)
        cleanup()
        // contentUrlString is preferred and contentData is the fallback; when both are null
        // nothing loads and the current page stays.
        val address = contentItem?.contentUrlString ?: contentItem?.contentData
        // For example, a first bind with address A loads A, a refresh with A again loads nothing,
        // and a bind with B loads B.
        if (address != null && address != url) {
            url = address
            webView.loadUrl(address)
        }
    }
}
