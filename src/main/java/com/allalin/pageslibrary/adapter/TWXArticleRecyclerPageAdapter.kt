/*
 * Turns one page's list of elements into RecyclerView items, picking a view holder kind for each
 * element's type and building it with the shared launcher, listeners, repository names and audio
 * setting. Holders are tracked only while attached to the window, and pause, resume, reset,
 * rescale and playing calls are passed on to that tracked set. Background image loads report to a
 * BackgroundLoaderChecker, which tells tracked holders their background is loaded. After the first
 * global layout, the adapter resumes its holders if the checker already saw a load. Scrollable and
 * multistate holders carry nested adapters, which the id lookup searches recursively.
 */
package com.allalin.pageslibrary.adapter

import android.content.Context
import android.content.Intent
import android.view.ViewGroup
import android.view.ViewTreeObserver
import androidx.activity.result.ActivityResultLauncher
import androidx.recyclerview.widget.RecyclerView
import com.allalin.pageslibrary.layoutManager.TWXFreeFlowLayoutManager
import com.allalin.pageslibrary.models.TWXButton
import com.allalin.pageslibrary.models.TWXImageSequence
import com.allalin.pageslibrary.models.TWXMediaHolder
import com.allalin.pageslibrary.models.TWXMovie
import com.allalin.pageslibrary.models.TWXMultistate
import com.allalin.pageslibrary.models.TWXPage
import com.allalin.pageslibrary.models.TWXScrollable
import com.allalin.pageslibrary.models.TWXSound
import com.allalin.pageslibrary.models.TWXTwixlElement
import com.allalin.pageslibrary.models.TWXWebviewer
import com.allalin.pageslibrary.models.background.TWXBackgroundImage
import com.allalin.pageslibrary.models.background.TWXTumb
import com.allalin.pageslibrary.models.interfaces.IPageViewAdapter
import com.allalin.pageslibrary.models.interfaces.OnBackgroundedLoadedListener
import com.allalin.pageslibrary.models.interfaces.TWXCallbackAnalyticEvent
import com.allalin.pageslibrary.models.interfaces.TWXWebViewListener
import com.allalin.pageslibrary.viewholders.background.TWXBackgroundViewHolder
import com.allalin.pageslibrary.viewholders.background.TWXTumbnailHolder
import com.allalin.pageslibrary.viewholders.base.TWXBaseArticleViewHolder
import com.allalin.pageslibrary.viewholders.base.TWXBaseViewHolder
import com.allalin.pageslibrary.viewholders.button.TWXButtonViewHolder
import com.allalin.pageslibrary.viewholders.error.TWXErrorViewHolder
import com.allalin.pageslibrary.viewholders.imageSequence.TWXImageSequenceViewHolder
import com.allalin.pageslibrary.viewholders.movie.TWXMovieViewHolder
import com.allalin.pageslibrary.viewholders.multistate.TWXMultistateViewHolder
import com.allalin.pageslibrary.viewholders.pdf.TWXPdfViewHolder
import com.allalin.pageslibrary.viewholders.scrollable.TWXScrollableHolder
import com.allalin.pageslibrary.viewholders.webview.TWXWebViewHolder
import com.allalin.pageslibrary.views.recyclerview.TWXPageCollectionView
import com.allalin.pageslibrary.views.viewpager.TWXViewPager
import com.squareup.picasso.Callback
import java.util.UUID

/**
 * The primary constructor reads the elements from the non-null mediaHolder at once, leaves
 * pageNumber at 0 and leaves the analytics field null until the first onCreateViewHolder.
 */
class TWXArticleRecyclerPageAdapter(private val context: Context, private val launcher: ActivityResultLauncher<Intent>,
                                    mediaHolder: TWXMediaHolder,
                                    val listener: AdapterListener,
                                    private val onAnalyticEventListener: TWXCallbackAnalyticEvent,
                                    private val twxWebViewListener: TWXWebViewListener,
                                    private val viewPager2Listener: TWXViewPager.OnViewPager2Listener,
                                    private val fileContentRepositoryName: String,
                                    private val fileFontRepositoryName: String,
                                    private val audioPlaysInBackground: Boolean)
            : RecyclerView.Adapter<TWXBaseArticleViewHolder<*, *>>(), IPageViewAdapter {

    /**
     * Property initializers run inside the delegated primary constructor before this body, so the
     * two assignments below replace their defaults rather than being overwritten by them.
     */
    constructor(context: Context, launcher: ActivityResultLauncher<Intent>,
                        mediaHolder: TWXMediaHolder,
                        listener: AdapterListener, pageNumber: Int,
                        onAnalyticEventListener: TWXCallbackAnalyticEvent,
                        twxWebViewListener: TWXWebViewListener,
                        viewPager2Listener: TWXViewPager.OnViewPager2Listener,
                        fileContentRepositoryName: String,
                        fileFontRepositoryName: String, audioPlaysInBackground: Boolean)
            : this(context, launcher, mediaHolder, listener,
            onAnalyticEventListener, twxWebViewListener, viewPager2Listener, fileContentRepositoryName,
            fileFontRepositoryName, audioPlaysInBackground) {

        eventAnalyticEventListener = onAnalyticEventListener
        this@TWXArticleRecyclerPageAdapter.pageNumber = pageNumber
    }

    /**
     * Set in onAttachedToRecyclerView; creating scrollable holders and reading scale both
     * dereference it with !!, so they throw before attachment.
     */
    private var recyclerView: RecyclerView? = null
    var pageNumber: Int = 0
        private set

    var mediaHolder: TWXMediaHolder? = mediaHolder
        private set
    /**
     * Replaced by refreshPage; item count, view types and binding all read it with !!.
     */
    private var elements: List<TWXTwixlElement>? = mediaHolder.elements
    /**
     * Holds only holders currently attached to the window (added in onViewAttachedToWindow,
     * removed on detach), so lifecycle calls never reach recycled or off-screen holders.
     */
    private val holders: MutableList<TWXBaseArticleViewHolder<*, *>> = ArrayList()
    val density: Float = context.resources.displayMetrics.density
    /**
     * A random UUID string per adapter; the checker copies it into successTag on the first
     * background load, and the layout callback compares the two, ignoring case, to learn whether
     * that load already happened.
     */
    var tag: Any? = UUID.randomUUID().toString()
    private val checker: BackgroundLoaderChecker = BackgroundLoaderChecker(this)

    private var eventAnalyticEventListener: TWXCallbackAnalyticEvent? = null

    /**
     * Runs once after the first global layout. If a background already loaded, the holders are
     * resumed; then every stored holder status is set to false so the next load callback notifies
     * those holders again.
     */
    private val recyclerViewReadyCallback: RecyclerViewReadyCallback? = object : RecyclerViewReadyCallback {
        override fun onLayoutReady() {
            val tag = tag.toString()
            if (tag.equals(checker.successTag, ignoreCase = true)) {
                this@TWXArticleRecyclerPageAdapter.onResume()
            }
            checker.setHolderStatus(false)
        }
    }

    /**
     * Aggregates the listeners the holders need; the adapter itself calls only the exception and
     * page-visibility methods.
     */
    interface AdapterListener : TWXButtonViewHolder.Listener, TWXBackgroundViewHolder.Listener, TWXMovieViewHolder.MovieViewHolderListener,
            TWXMultistateViewHolder.Listener, TWXWebViewHolder.Listener, TWXImageSequenceViewHolder.Listener, TWXTumbnailHolder.Listener, TWXPdfViewHolder.Listener {
        fun onArticlePageException(exception: Exception?)
        fun isPageVisible(pageNumber: Int): Boolean
    }

    fun getElements(): List<TWXTwixlElement>? {
        return this.elements;
    }

    override fun getItemViewHolder(id: String?): TWXBaseViewHolder<*>? {

        return getItemViewHolder(id, this)
    }

    /**
     * Depth-first search over attached holders: each holder's own id is checked first, then the
     * adapter of a scrollable holder, then each adapter of a multistate holder. Returns null for a
     * null id or when nothing matches; holders not attached are never searched.
     */
    private fun getItemViewHolder(id: String?, adapter: TWXArticleRecyclerPageAdapter): TWXBaseViewHolder<*>? {
        if (id == null) {
            return null
        }
        for (itemViewHolder in adapter.holders) {
            if (id == itemViewHolder.id) {
                return itemViewHolder
            }
            if (itemViewHolder is TWXScrollableHolder) {
                val itemAdapter: TWXArticleRecyclerPageAdapter = itemViewHolder.adapter!!
                val articleElement: TWXBaseViewHolder<*>? = itemAdapter.getItemViewHolder(id)

                if (articleElement != null) {
                    return articleElement
                }
            }

            if (itemViewHolder is TWXMultistateViewHolder) {
                val rAdapters = itemViewHolder.adapters
                for (adapter1 in rAdapters) {
                    val articleElement: TWXBaseViewHolder<*>? = adapter1!!.getItemViewHolder(id)

                    if (articleElement != null) {
                        return articleElement
                    }
                }
            }
        }

        return null
    }

    /**
     * Only the first page is compared, using equals; an empty list gives false.
     */
    override fun areTheSamePages(mediaHolders: List<TWXPage>?): Boolean {
        if (mediaHolders!!.isEmpty()) {
            return false
        }
        return mediaHolder == mediaHolders[0]
    }

    override fun getItemCount(): Int {
        return elements!!.size
    }

    /**
     * The first matching branch wins. A fullscreen movie becomes a button item; a web viewer is
     * sorted by substring of its url. A multistate with no states, or any unlisted element type,
     * yields -1, which onCreateViewHolder turns into an error holder.
     */
    override fun getItemViewType(element: Int): Int {
        val mediaHolderElement = elements!![element]
        when (mediaHolderElement) {
            is TWXTumb -> return TWX_TUMBNAIL_VIEW
            is TWXBackgroundImage -> return TWX_BACKGROUND_VIEW
            is TWXScrollable -> return TWX__SCROLLABLE_VIEW
            is TWXButton -> return TWX_BUTTON_VIEW
            is TWXMovie -> return if (!mediaHolderElement.isPlayFullscreen) {
                TWX_MOVIE_VIEW
            } else TWX_BUTTON_VIEW
            is TWXWebviewer -> {
                val url = mediaHolderElement.url

                // Uses contains, not a suffix test, and checks ".mp4" first, so "clip.mp4" gives a
                // movie view, "doc.pdf" a PDF view, and "a.pdf?v=b.mp4" a movie view.
                return if (url!!.contains(".mp4")) {
                    TWX_MOVIE_VIEW
                } else if (url.contains(".pdf")) {
                    TWX_PDF_VIEW
                } else {
                    TWX_WEBVIEW_VIEW
                }
            }
            is TWXMultistate -> if (mediaHolderElement.states.isNotEmpty()) {
                return TWX_MULTISTATE_VIEW
            }
            is TWXImageSequence -> return TWX_IMAGE_SEQUENCE_VIEW
            is TWXSound -> return TWX_SOUND_VIEW
        }

        return -1
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)

        this.recyclerView = recyclerView
        // The listener fires on the first layout pass after attachment, when item views exist and
        // can be resumed.
        recyclerView.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                recyclerViewReadyCallback?.onLayoutReady()

                // Removing itself keeps the ready callback to a single call per attachment.
                recyclerView.viewTreeObserver.removeOnGlobalLayoutListener(this)
            }

        })
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)

        // Walks backwards so removeAt never shifts an index not yet visited; every tracked holder
        // is destroyed and the list ends empty.
        for (i in holders.size - 1 downTo 0) {
            holders[i].onDestroy()
            holders.removeAt(i)
        }
    }

    override fun onBindViewHolder(holder: TWXBaseArticleViewHolder<*, *>, i: Int) {
        try {
            // The checker is wired in before onBind so load callbacks started during binding
            // already reach it.
            if (holder is TWXBackgroundViewHolder) {
                holder.setCallback(checker)
            } else if (holder is TWXMultistateViewHolder) {
                holder.setBackgroundedLoadedListener(checker)
            } else if (holder is TWXScrollableHolder) {
                val scrollableHolder: TWXScrollableHolder = holder
                scrollableHolder.setBackgroundedLoadedListener(checker)
            }

            val element = elements!![i]
            // The generic cast is not checked at runtime; a holder given an element of the wrong
            // type fails inside onBind, and the catch below sends that exception to the listener
            // instead of crashing the list.
            @Suppress("UNCHECKED_CAST")
            (holder as TWXBaseArticleViewHolder<*, TWXTwixlElement>).onBind(element, this, false)
        } catch (exception: Exception) {
            listener.onArticlePageException(exception)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TWXBaseArticleViewHolder<*, *> {

        var viewHolder: TWXBaseArticleViewHolder<*, *>

        // The secondary constructor sets this field; otherwise it is filled here from the
        // constructor argument before any holder needs it.
        if (eventAnalyticEventListener == null) {
            eventAnalyticEventListener = this.onAnalyticEventListener
        }

        try {
            when (viewType) {
                TWX_BACKGROUND_VIEW -> {
                    viewHolder = TWXBackgroundViewHolder(context)
                }
                TWX__SCROLLABLE_VIEW -> {
                    // Nested scrollables share the parent's recycled view pool; before attachment
                    // the !! throws and the catch yields an error holder carrying the message.
                    viewHolder = TWXScrollableHolder(context,
                            launcher, this.recyclerView!!.recycledViewPool,  eventAnalyticEventListener!!,
                            this.twxWebViewListener, viewPager2Listener,
                            fileContentRepositoryName, fileFontRepositoryName, audioPlaysInBackground)
                }
                TWX_TUMBNAIL_VIEW -> {
                    viewHolder = TWXTumbnailHolder(context)
                }
                TWX_BUTTON_VIEW -> {
                    viewHolder = TWXButtonViewHolder(context, eventAnalyticEventListener!!)
                }
                // Movie and sound items use the same holder class.
                TWX_MOVIE_VIEW, TWX_SOUND_VIEW -> {
                    viewHolder = TWXMovieViewHolder(context, audioPlaysInBackground, eventAnalyticEventListener!!)
                }
                TWX_WEBVIEW_VIEW -> {
                    viewHolder = TWXWebViewHolder(context, eventAnalyticEventListener!!,
                            this.twxWebViewListener, viewPager2Listener, fileContentRepositoryName, fileFontRepositoryName)
                }
                TWX_PDF_VIEW -> {
                    viewHolder = TWXPdfViewHolder(context, launcher)
                }
                TWX_MULTISTATE_VIEW -> {
                    viewHolder = TWXMultistateViewHolder(context,
                            launcher,  eventAnalyticEventListener!!,
                            this.twxWebViewListener, viewPager2Listener,
                            fileContentRepositoryName, fileFontRepositoryName, audioPlaysInBackground)
                }
                TWX_IMAGE_SEQUENCE_VIEW -> {
                    viewHolder = TWXImageSequenceViewHolder(context, this.eventAnalyticEventListener!!, viewPager2Listener)
                }
                else -> {
                    viewHolder = TWXErrorViewHolder(context)
                }
            }
        } catch (exception: Exception) {
            // Any construction failure still returns a holder, so RecyclerView never receives
            // null.
            viewHolder = TWXErrorViewHolder(context, exception.localizedMessage)
        }

        return viewHolder
    }

    /**
     * Returns null while the adapter is not attached.
     */
    fun getRecyclerView(): TWXPageCollectionView? {
        return this.recyclerView as TWXPageCollectionView?
    }

    /**
     * Only the free-flow layout manager supplies a zoom scale; any other layout manager reports
     * 1.0.
     */
    val scale: Double
        get() {
            if (this.recyclerView!!.layoutManager is TWXFreeFlowLayoutManager) {
                val layoutManager: TWXFreeFlowLayoutManager = this.recyclerView!!.layoutManager as TWXFreeFlowLayoutManager
                return layoutManager.scale
            }
            return 1.0
        }

    /**
     * Visibility is decided by the listener from this adapter's pageNumber.
     */
    fun isPageVisible(): Boolean {
        return listener.isPageVisible(pageNumber)
    }

    fun onEndRescale() {
        for (holder in holders) {
            holder.onEndRescale()
        }
    }

    override fun onPause() {
        for (holder in holders) {
            holder.onPause()
        }
    }

    /**
     * Each holder receives this adapter as its adapter argument, whatever the caller passed.
     */
    override fun onReset(force: Boolean, adapter: Any?) {
        for (holder in holders) {
            holder.onReset(force, this)
        }
    }

    /**
     * Clearing the holder statuses first means the next background load notifies every attached
     * holder again.
     */
    override fun onResume() {
        println("LIFECYCLE onResume RecyclerAdapter")
        checker.resetHolderStatus()
        for (holder in holders) {
            holder.onResume()
        }
    }

    fun onStartRescale() {
        for (holder in holders) {
            holder.onStartRescale()
        }
    }

    override fun onViewAttachedToWindow(holder: TWXBaseArticleViewHolder<*, *>) {
        super.onViewAttachedToWindow(holder)

        holders.add(holder)
    }

    /**
     * Unbinding before removal means a detached holder stops receiving lifecycle calls from this
     * adapter.
     */
    override fun onViewDetachedFromWindow(holder: TWXBaseArticleViewHolder<*, *>) {
        holder.onUnBind()

        holders.remove(holder)
    }

    /**
     * Uses identity: passing the same object does nothing, while a different but equal page still
     * rebinds every item.
     */
    fun refreshPage(mediaHolder: TWXPage?) {
        if (this.mediaHolder !== mediaHolder) {
            this.mediaHolder = mediaHolder
            elements = mediaHolder!!.elements

            notifyDataSetChanged()
        }
    }

    /**
     * Only the first page of the list is used.
     */
    override fun refreshPages(mediaHolders: List<TWXPage>?) {
        if (this.mediaHolder !== mediaHolders!![0]) {
            refreshPage(mediaHolders[0])
        }
    }

    /**
     * The listener is told of each background load, before the holders are.
     */
    fun setBackgroundedLoadedListener(listener: OnBackgroundedLoadedListener?) {
        checker.backgroundedLoadedListener = listener
    }

    /**
     * Only multistate holders are started; other holder kinds ignore this call.
     */
    fun startPlaying() {
        for (holder in holders) {
            if (holder is TWXMultistateViewHolder) {
                holder.startPlaying()
            }
        }
    }

    /**
     * Serves as both the image-load callback and a background listener. A failed load is treated
     * like a success, so holders waiting on a background proceed even when the image is missing.
     */
    class BackgroundLoaderChecker(val adapter: TWXArticleRecyclerPageAdapter) : Callback, OnBackgroundedLoadedListener {
        override fun onBackgroundLoaded(adapter: TWXArticleRecyclerPageAdapter) {

        }

        var backgroundedLoadedListener: OnBackgroundedLoadedListener? = null
        /**
         * Recorded once from the adapter's tag on the first load and never cleared, so later
         * layout callbacks keep resuming holders.
         */
        var successTag: String? = null
            private set

        override fun onError(exception: Exception) {
            onSuccess()
        }

        /**
         * Example: holders A and B are attached with no stored status; the first call notifies
         * both and stores true for each; a second call notifies neither; after
         * setHolderStatus(false) the next call notifies both again.
         */
        override fun onSuccess() {
            if (successTag == null) {
                successTag = adapter.tag.toString()
            }

            if (backgroundedLoadedListener != null) {
                backgroundedLoadedListener!!.onBackgroundLoaded(adapter)
            }

            for (holder in adapter.holders) {

                val value = holderStatus[holder]
                if (value == null || !value) {
                    holder.onBackgroundIsLoaded()
                    holderStatus[holder] = true
                }
            }
        }

        companion object {
            /**
             * Held in a companion object, so every checker of every adapter instance shares one
             * map keyed by holder object.
             */
            private var holderStatus: MutableMap<Any, Boolean?> = HashMap()
        }

        /**
         * Replaces the shared map with an empty one, dropping entries recorded for any adapter.
         */
        fun resetHolderStatus() {
            holderStatus = HashMap()
        }

        /**
         * Overwrites the values of the entries already stored and adds no keys.
         */
        fun setHolderStatus(status: Boolean?) {
            for (item in holderStatus.entries) {
                item.setValue(status)
            }
        }
    }

    interface RecyclerViewReadyCallback {
        fun onLayoutReady()
    }

    /**
     * These view type values only need to differ from each other and from -1; sound items share
     * the movie holder.
     */
    companion object {
        private const val TWX_BACKGROUND_VIEW = 2
        private const val TWX_BUTTON_VIEW = 3
        private const val TWX_IMAGE_SEQUENCE_VIEW = 8
        private const val TWX_MOVIE_VIEW = 4
        private const val TWX_MULTISTATE_VIEW = 7
        private const val TWX_PDF_VIEW = 6
        private const val TWX_SOUND_VIEW = 9
        private const val TWX_TUMBNAIL_VIEW = 0
        private const val TWX_WEBVIEW_VIEW = 5
        private const val TWX__SCROLLABLE_VIEW = 1
    }
}
