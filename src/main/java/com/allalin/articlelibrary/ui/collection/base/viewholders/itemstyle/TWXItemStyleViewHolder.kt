/*
 * Draws one content item as a card inside a ConstraintLayout, following an item style: image
 * layers first, then text layers, then line layers, then status text layers drawn with the same
 * text-layer code. Text views, icon views, image views, line views and per-layer containers are
 * kept in pools and reused through running indexes. reset() zeroes those indexes at the start of
 * each bind, and cleanup() at the end detaches whatever the bind did not reach. Layer sizes and
 * positions go into a ConstraintSet that onBind applies only when the style differs from the
 * previous bind. Each text layer gets a container with five vertical stacks, and every line is
 * sorted into one of them by per-layer flags. Images are loaded through Picasso from a task posted
 * to the image view.
 */
package com.allalin.articlelibrary.ui.collection.base.viewholders.itemstyle

import com.squareup.picasso.Picasso
import com.squareup.picasso.RequestCreator
import com.squareup.picasso.Callback
import com.squareup.picasso.MemoryPolicy
import com.squareup.picasso.NetworkPolicy
import androidx.core.view.children
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.graphics.drawable.VectorDrawable
import android.net.Uri
import android.os.Build
import android.text.Layout
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.ImageSpan
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.constraintlayout.widget.ConstraintLayout
import com.allalin.articlelibrary.R
import com.allalin.articlelibrary.data.retrofit.calls.DispatchTask
import com.allalin.articlelibrary.data.room.models.TWXCollection
import com.allalin.articlelibrary.data.room.models.TWXContentItem
import com.allalin.articlelibrary.data.room.models.TWXCustomFont
import com.allalin.articlelibrary.data.room.models.TWXItemStyle
import com.allalin.articlelibrary.data.room.models.TWXProject
import com.allalin.articlelibrary.data.room.models.style.TWXBaseLayer
import com.allalin.articlelibrary.data.room.models.style.TWXColor
import com.allalin.articlelibrary.data.room.models.style.TWXImageLayer
import com.allalin.articlelibrary.data.room.models.style.TWXInsets
import com.allalin.articlelibrary.data.room.models.style.TWXLineLayer
import com.allalin.articlelibrary.data.room.models.style.TWXTextLayer
import com.allalin.articlelibrary.data.room.models.style.TWXTextLine
import com.allalin.articlelibrary.data.userSettings.TWXReaderSettings
import com.allalin.articlelibrary.kits.TWXColorKit
import com.allalin.articlelibrary.kits.TWXPixelKit
import com.allalin.articlelibrary.kits.core.TWXLogger
import com.allalin.articlelibrary.ui.base.TWXTextView
import com.allalin.articlelibrary.ui.collection.base.adapter.TWXBaseCollectionAdapter
import com.allalin.articlelibrary.ui.collection.base.decoration.TWXBorderDrawable
import com.allalin.articlelibrary.util.categories.TWXString
import com.allalin.pageslibrary.viewholders.base.TWXBaseViewHolder
import java.util.Locale
import androidx.constraintlayout.widget.ConstraintSet

/**
 * Each text-layer container is given exactly one of the three injected constraint sets, chosen by
 * which stacks its lines filled. The project must be non-null for any image path to be looked up.
 */
open class TWXItemStyleViewHolder(
    context: Context,
    private val listener: TWXBaseCollectionAdapter.CollectionAdapterListener?,
    private val centerSet: ConstraintSet,
    private val noCenterSet: ConstraintSet,
    private val centerButCenterInvisible: ConstraintSet,
    private val project: TWXProject?
) : TWXBaseViewHolder<ConstraintLayout>(context, ConstraintLayout(context)) {

    /**
     * Running positions into the view pools. A bind step takes pool[index] if it exists, otherwise
     * creates and appends a view, then increments the index, so after a bind each index equals the
     * number of views used.
     */
    private var textIndex: Int = 0
    private var imageIndex: Int = 0
    private var iconIndex: Int = 0
    private var lineIndex: Int = 0
    private var constraintIndex: Int = 0
    /**
     * Stacks of the container being filled, set by onBindContainer for each text layer and read by
     * the placement code in onBindTextView and onBindIconView.
     */
    private var centerLayout: LinearLayout? = null
    private var centerTopLayout: LinearLayout? = null
    private var centerBottomLayout: LinearLayout? = null
    private var topLayout: LinearLayout? = null
    private var bottomLayout: LinearLayout? = null
    /**
     * True when any line of the current layer is centered vertically. It is computed in a first
     * pass before any line is placed, so lines above the center know a center is coming.
     */
    private var textLayerHasCenter = false
    /**
     * These flags record which stacks have already received a line in the current layer. Several
     * of them are sticky: once a line lands in the bottom or center-top stack, later lines follow
     * it there.
     */
    private var textLayerHadTop = false
    private var textLayerHadCenterTop = false
    private var textLayerHadCenter = false
    private var textLayerHadCenterBottom = false
    private var textLayerHadBottom = false

    /**
     * Index of the last vertically centered line in the current layer. Non-centered lines up to
     * this index still join the center stack once a centered line has been seen.
     */
    private var lastCenterIndex = 0

    /**
     * Whether the previously placed text line had a bottom margin.
     */
    private var prevHadBottom = false

    /**
     * Pools that survive across binds. Views at positions at or beyond the index reached in a bind
     * are detached by cleanup().
     */
    private val textViews = ArrayList<TWXTextView>()
    private val iconViews: ArrayList<ImageView> = ArrayList()
    private val imageViews: ArrayList<ImageView> = ArrayList()
    private val lineViews: ArrayList<View> = ArrayList()
    /**
     * One container per text layer, reused in order. cleanup() detaches unused containers but
     * keeps them in this list.
     */
    private val constriantLayouts: ArrayList<ConstraintLayout> = ArrayList()
    /**
     * Placeholder token. A line whose remapped text equals it (ignoring case) is drawn as an icon
     * view, and a line that merely contains it gets the icon appended as an image span.
     */
    private val iconDownloadStatus = "{icon-download-status}"
    /**
     * Style from the last bind, compared with equals() to decide whether layout work can be
     * skipped.
     */
    private var previousStyle: TWXItemStyle? = null
    /**
     * These let cleanup() leave the icon and image pools untouched when the last icon or image
     * bind found its picture already in place.
     */
    private var shouldCleanImageViews = true
    private var shouldCleanIconViews = true

    companion object {
        /**
         * Static entry for loading a layer image into a view: it drops the current drawable first,
         * then requests with the cache-only policy unless reviewer mode is on, in which case the
         * caches are bypassed.
         */
        @JvmStatic
        fun applyImageStyle(
            imageView: ImageView,
            holder: TWXItemStyleViewHolder,
            imagePath: String?,
            container: ConstraintLayout,
            imageStyle: TWXImageLayer
        ) {
            imageView.setImageDrawable(null)
            holder.setImageStyleConstant(
                imagePath,
                container,
                imageStyle,
                imageView,
                !TWXReaderSettings.isReviewerMode
            )
        }
    }

    /**
     * For every pool, views from the used index to the end are removed from their parents. Icon,
     * image, line and text views are also dropped from their lists. For example, with five pooled
     * text views and textIndex 3, views 4 and 3 are detached and deleted. Containers are only
     * detached, so the next bind can reuse them.
     */
    fun cleanup() {
        if (shouldCleanIconViews) {
            cleanUpView(iconViews, iconIndex, true)
        }

        if (shouldCleanImageViews) {
            cleanUpView(imageViews, imageIndex, true)
        }

        cleanUpView(lineViews, lineIndex, true)
        cleanUpView(textViews, textIndex, true)
        cleanUpView(constriantLayouts, constraintIndex, false)
    }

    /**
     * Rasterizes the vector at its intrinsic size into an ARGB_8888 bitmap, sizing the drawable's
     * bounds to the whole canvas.
     */
    fun getBitmap(vectorDrawable: VectorDrawable): Bitmap {
        val bitmap = Bitmap.createBitmap(
            vectorDrawable.intrinsicWidth,
            vectorDrawable.intrinsicHeight, Bitmap.Config.ARGB_8888
        )
        val canvas = Canvas(bitmap)
        vectorDrawable.setBounds(0, 0, canvas.width, canvas.height)
        vectorDrawable.draw(canvas)

        return bitmap
    }

    /**
     * Wires the click handlers and background, builds a fresh ConstraintSet, lets onBindPost fill
     * the views and the set, and then applies the set. It throws if contentItem is null, because
     * its text library is read with !!.
     */
    fun onBind(
        collection: TWXCollection?,
        contentItem: TWXContentItem?,
        itemStyle: TWXItemStyle,
        customFonts: List<TWXCustomFont>?,
        reviewMode: Boolean
    ) {
        // A tap forwards the item even when it is null. A long press forwards it only when it is
        // present and reports the press as handled either way.
        baseView!!.setOnClickListener { listener?.onContentItemClicked(contentItem) }
        baseView!!.setOnLongClickListener {
            if (contentItem != null) {
                listener?.onContentItemLongClicked(contentItem)
            }
            true
        }
        baseView!!.setBackgroundColor(toColor(itemStyle.backgroundColor))

        val constraintSet = ConstraintSet()

        // Equal style means a refresh. On the first bind previousStyle is null, so the layout is
        // always built once.
        val refresh = itemStyle == previousStyle
        onBindPost(
            collection,
            contentItem,
            itemStyle,
            constraintSet,
            refresh,
            itemStyle.textLayers,
            itemStyle.imageLayers,
            itemStyle.lineLayers,
            itemStyle.statusLayers, contentItem!!.textLibrary,
            customFonts, reviewMode
        )

        // On a refresh, every layout step was skipped and the set is empty. Skipping applyTo keeps
        // the constraints from the previous bind, which the equal style would reproduce anyway.
        if (!refresh) {
            constraintSet.applyTo(baseView)
        }

        previousStyle = itemStyle
    }

    /**
     * Binds layers in a fixed order: images, text layers, lines, then status text. Later children
     * draw over earlier ones in a ViewGroup, so text containers and lines sit above images and
     * status text sits on top. cleanup() runs last so it sees how many pooled views this bind
     * used.
     */
    open fun onBindPost(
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
        // Must run before any pool access. Otherwise the indexes would continue from the previous
        // bind and grow the pools on every bind.
        reset()

        val baseView = baseView!!
        // Clears picture, tag and description on image views still attached to the root, so stale
        // images are not shown before the new loads arrive.
        resetImageViews(baseView)
        onBindTWXImageLayers(
            imageLayers,
            refresh,
            collection,
            contentItem,
            constraintSet,
            reviewMode
        )
        onBindTWXTextLayers(
            collection,
            contentItem,
            textLayers,
            customFonts,
            refresh,
            textLibrary,
            constraintSet,
            reviewMode
        )
        // Lines go onto the root view itself, not into a text container.
        onBindTWXLineLayers(lineLayers, constraintSet, refresh)
        onBindTWXTextLayers(
            collection,
            contentItem,
            statusLayer,
            customFonts,
            refresh,
            textLibrary,
            constraintSet,
            reviewMode
        )

        cleanup()
    }

    /**
     * Passes each line layer to onBindLineView with the root as parent. A null list binds nothing.
     */
    fun onBindTWXLineLayers(
        lineLayers: List<TWXLineLayer>?,
        constraintSet: ConstraintSet,
        refresh: Boolean
    ) {
        if (lineLayers != null) {
            for (lineLayer: TWXLineLayer in lineLayers) {
                onBindLineView(refresh, lineLayer, baseView!!, constraintSet)
            }
        }
    }

    /**
     * For each layer it gets a container, resets the placement flags, finds the centered lines,
     * places every line, and then chooses a constraint set and stack visibility for the container.
     * Trace with lines A (plain), B (centered) and C (bottom margin only): A goes to top, B to
     * center, C to bottom. centerSet is applied and the center-top and center-bottom stacks become
     * GONE.
     */
    fun onBindTWXTextLayers(
        collection: TWXCollection?,
        contentItem: TWXContentItem?,
        textLayers: List<TWXTextLayer>?,
        customFonts: List<TWXCustomFont>?,
        refresh: Boolean,
        textLibrary: Map<String, String>?,
        constraintSet: ConstraintSet,
        reviewMode: Boolean
    ) {
        if (textLayers != null) {
            for (textLayer: TWXTextLayer in textLayers) {
                val container = onBindContainer(refresh, textLayer, constraintSet, reviewMode)

                // Flags are per layer because each layer fills its own container. Leaving them set
                // would let one layer's lines steer the next layer's placement.
                textLayerHasCenter = false
                textLayerHadTop = false
                textLayerHadCenterTop = false
                textLayerHadCenter = false
                textLayerHadCenterBottom = false
                textLayerHadBottom = false
                lastCenterIndex = 0
                prevHadBottom = false

                if (textLayer != null && textLayer.textLines != null) {
                    // First pass: only marks whether a centered line exists and where the last one
                    // is. No views are touched here.
                    for (i in textLayer.textLines!!.indices) {
                        val textLine = textLayer.textLines!![i]
                        if (textLine.layout != null && textLine.layout!!.centerVertically) {
                            textLayerHasCenter = true
                            lastCenterIndex = i
                        }
                    }

                    // Both binders run for every line. Only one of them creates a view, depending
                    // on whether the line is exactly the placeholder token, but both update the
                    // shared placement flags and index-driven pools.
                    for (index in textLayer.textLines!!.indices) {
                        val textLine = textLayer.textLines!![index]
                        onBindTextView(
                            collection,
                            textLine,
                            textLibrary,
                            customFonts,
                            index,
                            reviewMode
                        )
                        onBindIconView(
                            collection,
                            contentItem,
                            textLine,
                            textLibrary,
                            index,
                            reviewMode
                        )
                    }

                    // Any centered line selects centerSet. Lacking one, a filled center-top or
                    // center-bottom stack selects centerButCenterInvisible, and otherwise
                    // noCenterSet is used. The stacks carry the same fixed ids in every container,
                    // so one set fits all containers.
                    if (textLayerHadCenter) {
                        centerSet.applyTo(container)
                    } else if (textLayerHadCenterBottom || textLayerHadCenterTop) {
                        centerButCenterInvisible.applyTo(container)
                    } else {
                        noCenterSet.applyTo(container)
                    }

                    // Unused sub-containers are hidden with GONE so they take no space. A reused
                    // container can still hold GONE from a past bind, so used ones are set back
                    // to VISIBLE.
                    centerTopLayout!!.visibility = if (textLayerHadCenterTop) View.VISIBLE else View.GONE

                    centerBottomLayout!!.visibility = if (textLayerHadCenterBottom) View.VISIBLE else View.GONE

                    bottomLayout!!.visibility = if (textLayerHadBottom) View.VISIBLE else View.GONE

                    topLayout!!.visibility = if (textLayerHadTop) View.VISIBLE else View.GONE
                }
            }
        }
    }

    /**
     * Reports false and releases nothing; pooled views stay attached until the next bind's
     * cleanup.
     */
    fun onUnbind(): Boolean {
        return false
    }

    /**
     * Returns every pool index and placement flag to its starting value so the coming bind reuses
     * pooled views from the front.
     */
    fun reset() {
        textIndex = 0
        imageIndex = 0
        iconIndex = 0
        lineIndex = 0
        constraintIndex = 0
        textLayerHasCenter = false
        textLayerHadTop = false
        textLayerHadCenterTop = false
        textLayerHadCenter = false
        textLayerHadCenterBottom = false
        textLayerHadBottom = false
        lastCenterIndex = 0
        prevHadBottom = false
    }

    /**
     * Walks from the last element down to index so that removeAt() does not shift elements not yet
     * visited. For example, size 4 and index 2 visits 3 then 2. The cast relies on every caller
     * passing one of the ArrayList pool fields.
     */
    private fun <T : View> cleanUpView(list: List<T>, index: Int, canDelete: Boolean) {
        if (index >= list.size) {
            return
        }
        if (index > list.size - 1) {
            return
        }
        val arrayList = list as ArrayList<T>
        for (i in list.size - 1 downTo index) {
            val view: View = arrayList.get(i)
            if (view.parent != null) {
                (view.parent as ViewGroup).removeView(view)
            }

            if (canDelete) {
                arrayList.removeAt(i)
            }
        }
    }

    /**
     * Builds the review-mode outline using the given color as fill. A fully transparent fill is
     * replaced by a random color so neighbouring regions can be told apart. Marking the border as
     * inner makes setPadding ignore its widths.
     */
    private fun debugDrawable(color: Int, defaultColor: Int): Drawable {
        return if (Color.alpha(color) != 0) {
            TWXBorderDrawable(color, defaultColor, 3f, true, true, true, true).apply {
                this.isInnerBorder = true
            }
        } else {
            TWXBorderDrawable(TWXColorKit.randomColor() and 0x55FFFFFF, defaultColor, 3f, true, true, true, true).apply {
                this.isInnerBorder = true
            }
        }
    }

    /**
     * Linear search returning the first font whose id equals the given one, compared with Kotlin
     * ==. A null list yields null.
     */
    private fun getCustomFont(id: String?, customFonts: List<TWXCustomFont>?): TWXCustomFont? {
        if (customFonts == null) {
            return null
        }

        for (customFont in customFonts) {
            if (customFont.id == id) {
                return customFont
            }
        }

        return null
    }

    /**
     * Picks the checked-square icon when the collection is offline and the download arrow
     * otherwise.
     */
    @DrawableRes
    private fun getDrawable(isDownloaded: Boolean): Int {
        return if (isDownloaded) R.drawable.ic_checkmark_square else R.drawable.ic_square_and_arrow_down
    }

    /**
     * Does nothing visible without a collection. The view's tag holds the drawable id last drawn.
     * When the tag matches, the existing bitmap is kept; otherwise the vector is rasterized,
     * scaled to fontSize pixels square when a size is given, and set. The cast requires the
     * resource to be a VectorDrawable.
     */
    private fun includeDownloadIconInImageView(
        collection: TWXCollection?,
        contentItem: TWXContentItem?,
        imageView: ImageView,
        fontSize: Int?
    ) {
        if (collection != null) {
            val drawableId =
                getDrawable(collection.isOffline)
            val iconView = imageView
            if (iconView.tag != null && iconView.tag.toString().equals(drawableId.toString(), ignoreCase = true)) {
                shouldCleanIconViews = false
            } else {
                val drawable = context.resources.getDrawable(drawableId, null)
                val bitmap = getBitmap(drawable as VectorDrawable)
                val processedBitmap = fontSize?.let { Bitmap.createScaledBitmap(bitmap, it, it, true) } ?: bitmap

                imageView.setImageBitmap(processedBitmap)
            }
            iconView.tag = drawableId

            // A tap on the icon triggers the download-icon callback, while a long press behaves
            // like a long press on the whole item.
            imageView.setOnClickListener {
                if (contentItem != null) {
                    listener?.onContentItemDownloadIconClicked(contentItem)
                }
            }
            imageView.setOnLongClickListener {
                if (contentItem != null) {
                    listener?.onContentItemLongClicked(contentItem)
                }
                true
            }
        }

        shouldCleanIconViews = true
    }

    /**
     * Appends one space and covers it with an ImageSpan holding the status icon, sized to the
     * view's current line height. For example, text "Saved" becomes "Saved " with the span on
     * positions 5 to 6. Without a collection the text is left unchanged.
     */
    private fun includeDownloadIconInTextView(
        collection: TWXCollection?,
        textView: TextView,
        textLine: TWXTextLine
    ) {
        val text = textView.text.toString() + " "
        val spannable = SpannableStringBuilder(textView.text.toString() + " ")
        val imageIndex = text.length - 1

        if (collection != null) {
            val drawableId =
                getDrawable(collection.isOffline)

            val drawable = context.resources.getDrawable(drawableId, null)
            // The line height depends on the text size already set in onBindTextView, so the icon
            // matches the rendered font.
            val w = textView.lineHeight

            run { drawable.setBounds(0, 0, w, w) }

            // tint the icon with the text color
            val style = textLine.style
            run { drawable.setTint(toColor(style?.textColor, Color.BLACK)) }

            spannable.setSpan(
                ImageSpan(drawable),
                imageIndex,
                text.length,
                Spannable.SPAN_INCLUSIVE_INCLUSIVE
            )

            textView.setText(spannable, TextView.BufferType.SPANNABLE)
        }
    }

    /**
     * Pins all four sides of the view to the parent, then sizes it along one axis as a fraction of
     * the parent. The fraction comes from relativeSize, and the bias pushes the view to the named
     * edge. For example, "bottom" with relativeSize 0.3 gives a full-width view 30% of the
     * parent's height, pressed to the bottom. A null position is first stored as "" and handled
     * like "left".
     */
    private fun layoutLayer(layer: TWXBaseLayer, viewId: Int, constraintSet: ConstraintSet) {
        if (layer.position == null) layer.position = ""
        // connect start, end, top and bottom to the same sides of the parent
        constraintSet.connect(viewId, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START)
        constraintSet.connect(viewId, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END)
        constraintSet.connect(viewId, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
        constraintSet.connect(viewId, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)

        when (layer.position) {
            "bottom" -> {
                constraintSet.constrainHeight(viewId, 0)
                constraintSet.constrainPercentHeight(viewId, layer.relativeSize.toFloat())
                constraintSet.setVerticalBias(viewId, 1.0f)
            }

            "top" -> {
                constraintSet.constrainHeight(viewId, 0)
                constraintSet.constrainPercentHeight(viewId, layer.relativeSize.toFloat())
                constraintSet.setVerticalBias(viewId, 0.0f)
            }

            "right" -> {
                constraintSet.constrainWidth(viewId, 0)
                constraintSet.constrainPercentWidth(viewId, layer.relativeSize.toFloat())
                constraintSet.setHorizontalBias(viewId, 1.0f)
            }

            "left" -> {
                constraintSet.constrainWidth(viewId, 0)
                constraintSet.constrainPercentWidth(viewId, layer.relativeSize.toFloat())
                constraintSet.setHorizontalBias(viewId, 0.0f)
            }

            else -> {
                constraintSet.constrainWidth(viewId, 0)
                constraintSet.constrainPercentWidth(viewId, layer.relativeSize.toFloat())
                constraintSet.setHorizontalBias(viewId, 0.0f)
            }
        }
    }


    /**
     * Reuses the next pooled container or builds a new one with its five stacks. It points the
     * stack fields at that container, attaches it to the root, styles it, lays it out when not
     * refreshing, and advances constraintIndex.
     */
    private fun onBindContainer(
        refresh: Boolean,
        textLayer: TWXTextLayer,
        constraintSet: ConstraintSet,
        reviewMode: Boolean
    ): ConstraintLayout {
        // adds a container constraint layout that is between the text, and the view.

        val container = if (constraintIndex < constriantLayouts.size) {
            // For a reused container, the stack fields must be re-pointed at its own children.
            // Otherwise lines would be added to the stacks of the previous layer's container.
            constriantLayouts[constraintIndex].apply {
                centerTopLayout = findViewById(R.id.center_top_container)
                centerBottomLayout = findViewById(R.id.center_bottom_container)
                centerLayout = findViewById(R.id.center_container)
                topLayout = findViewById(R.id.top_container)
                bottomLayout = findViewById(R.id.bottom_container)
            }
        } else {
            // New containers get generated ids because layoutLayer constrains them by id. The
            // stacks get the fixed resource ids that the injected constraint sets refer to.
            val newCell = ConstraintLayout(context).apply {
                id = View.generateViewId()
            }

            centerTopLayout = LinearLayout(context).apply {
                id = R.id.center_top_container
                gravity = Gravity.BOTTOM
                orientation = LinearLayout.VERTICAL
            }
            centerBottomLayout = LinearLayout(context).apply {
                id = R.id.center_bottom_container
                orientation = LinearLayout.VERTICAL
            }
            centerLayout = LinearLayout(context).apply {
                id = R.id.center_container
                orientation = LinearLayout.VERTICAL
            }
            topLayout = LinearLayout(context).apply {
                id = R.id.top_container
                orientation = LinearLayout.VERTICAL
            }
            bottomLayout = LinearLayout(context).apply {
                orientation = LinearLayout.VERTICAL
                gravity = Gravity.BOTTOM
                id = R.id.bottom_container
            }

            // Children use a width of MATCH_CONSTRAINT and wrap their content vertically. Their
            // actual positions come only from the constraint set applied later in
            // onBindTWXTextLayers.
            newCell.addView(topLayout, ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.WRAP_CONTENT))

            newCell.addView(centerTopLayout, ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.WRAP_CONTENT))

            newCell.addView(centerLayout, ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.WRAP_CONTENT))

            newCell.addView(centerBottomLayout, ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.WRAP_CONTENT))
            newCell.addView(bottomLayout, ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.WRAP_CONTENT))

            constriantLayouts.add(newCell)
            newCell
        }

        // Removing first lets addView succeed for a container that is already a child. It also
        // moves the container to the end of the child order, above images added earlier in this
        // bind.
        baseView!!.removeView(container)
        baseView!!.addView(container)

        if (reviewMode) {
            topLayout!!.background = debugDrawable(Color.TRANSPARENT, Color.YELLOW)
            centerTopLayout!!.background = debugDrawable(Color.TRANSPARENT, Color.MAGENTA)
            centerLayout!!.background = debugDrawable(Color.TRANSPARENT, TWXColorKit.parseColor("#800080"))
            centerBottomLayout!!.background = debugDrawable(Color.TRANSPARENT, TWXColorKit.parseColor("#ffc3a0"))
            bottomLayout!!.background = debugDrawable(Color.TRANSPARENT, TWXColorKit.parseColor("#ffa5ff"))
            container.background = debugDrawable(toColor(textLayer.backgroundColor), TWXColorKit.parseColor("#065535"))
        } else {
            centerTopLayout!!.background = null
            centerBottomLayout!!.background = null
            centerLayout!!.background = null
            topLayout!!.background = null
            bottomLayout!!.background = null
            container.setBackgroundColor(toColor(textLayer.backgroundColor))
        }

        // Stacks are reset to no insets beyond any non-inner border, and the container gets the
        // layer padding. These and the layer's placement in the set are skipped on a refresh.
        if (!refresh) {
            setPadding(centerTopLayout!!, null)
            setPadding(centerBottomLayout!!, null)
            setPadding(centerLayout!!, null)
            setPadding(topLayout!!, null)
            setPadding(bottomLayout!!, null)
            setPadding(container, textLayer.padding)
            layoutLayer(textLayer, container.id, constraintSet)
        }

        constraintIndex++
        return container
    }

    /**
     * Handles only lines equal to the placeholder token. It takes a pooled ImageView, draws the
     * status icon, styles and aligns it, and places it in a stack with the same rules as text
     * lines. For any other line it only records whether the line is centered vertically.
     */
    private fun onBindIconView(
        collection: TWXCollection?,
        contentItem: TWXContentItem?,
        textLine: TWXTextLine,
        textLibrary: Map<String, String>?,
        index: Int,
        reviewMode: Boolean
    ): ImageView? {
        val text = textLine.text
        var imageView: ImageView? = null
        val params = LinearLayout.LayoutParams(
            ConstraintLayout.LayoutParams.WRAP_CONTENT,
            ConstraintLayout.LayoutParams.WRAP_CONTENT
        )

        if (TWXString.remapString(text, textLibrary).equals(iconDownloadStatus, ignoreCase = true)) {
            imageView = if (iconIndex < iconViews.size) {
                iconViews[iconIndex]
            } else {
                val context = context
                val imageView = ImageView(context)
                imageView.id = View.generateViewId()
                iconViews.add(imageView)
                imageView
            }

            val iconView = imageView

            // process font size
            val fontSize = textLine.style?.font?.size?.let {
                spToDp(textLine.style!!.font!!.size.toFloat())
            }

            includeDownloadIconInImageView(collection, contentItem, iconView, fontSize)

            val style = textLine.style
            if (style != null) {
                val textStyle = textLine.style!!

                // process background
                if (reviewMode) {
                    iconView.background = debugDrawable(toColor(style.backgroundColor), Color.RED)
                } else {
                    iconView.background = TWXBorderDrawable(
                        toColor(style.backgroundColor),
                        toColor(style.borderColor, Color.BLACK),
                        toPx(style.borderWidth).toFloat(),
                        style.isHasLeftBorder,
                        style.isHasRightBorder,
                        style.isHasTopBorder,
                        style.isHasBottomBorder
                    )
                }

                // tint the icon with the text color
                iconView.setColorFilter(toColor(style.textColor, Color.BLACK))
                // Style alignment maps to horizontal layout gravity in the stack. "justify" and
                // unknown values fall back to START. A layout block further down can override this
                // gravity.
                if (style.textAlignment != null) {
                    when (textStyle.textAlignment) {
                        "right" -> {
                            params.gravity = Gravity.END
                        }

                        "center" -> {
                            params.gravity = Gravity.CENTER_HORIZONTAL
                        }

                        "left" -> {
                            params.gravity = Gravity.START
                        }

                        "justify" -> {
                            params.gravity = Gravity.START
                        }

                        else -> {
                            params.gravity = Gravity.START
                        }
                    }
                } else {
                    params.gravity = Gravity.START
                }
            } else {
                // Without a style, the fallbacks overwrite whatever a previous bind left on the
                // pooled view.
                iconView.setBackgroundColor(Color.TRANSPARENT)
                iconView.textAlignment = View.TEXT_ALIGNMENT_INHERIT
                iconView.setColorFilter(Color.GRAY)
            }

            if (textLine.layout != null) {
                val layout = textLine.layout
                setPadding(iconView, layout!!.padding)
                var hasLeftMargins = false
                var hasRightMargins = false
                var hasBottomMargins = false
                var hasTopMargins = false

                // Margins that are null or NaN are skipped and leave their flag false, so they
                // play no part in the gravity and placement rules below.
                if (layout.margins != null) {
                    val margins = layout.margins
                    if (margins!!.left != null && !margins.left!!.isNaN()) {
                        params.leftMargin = toPx(margins.left)
                        hasLeftMargins = true
                    }
                    if (margins.right != null && !margins.right!!.isNaN()) {
                        params.rightMargin = toPx(margins.right)
                        hasRightMargins = true
                    }
                    if (margins.bottom != null && !margins.bottom!!.isNaN()) {
                        params.bottomMargin = toPx(margins.bottom)
                        hasBottomMargins = true
                    }
                    if (margins.top != null && !margins.top!!.isNaN()) {
                        params.topMargin = toPx(margins.top)
                        hasTopMargins = true
                    }
                }

                // Margins on both sides center the view and stretch it to the stack width, and a
                // right margin alone aligns it to the end. For example, left 8 and right 8 without
                // centerHorizontally gives MATCH_PARENT width with centered gravity.
                if (layout.centerHorizontally) {
                    params.gravity = Gravity.CENTER_HORIZONTAL
                } else {
                    if ((hasRightMargins) && (hasLeftMargins)) {
                        params.gravity = Gravity.CENTER_HORIZONTAL
                    } else if (hasRightMargins) {
                        params.gravity = Gravity.END
                    } else {
                        params.gravity = Gravity.START
                    }
                }
                if (((hasLeftMargins) && (hasRightMargins)) && !layout.centerHorizontally) {
                    params.width = ConstraintLayout.LayoutParams.MATCH_PARENT
                } else {
                    params.width = ConstraintLayout.LayoutParams.WRAP_CONTENT
                }
                // Placement follows a fixed rule. A centered line, or any line up to
                // lastCenterIndex after a center, goes to the center stack. Before the center,
                // lines go to top, or to center-top once a bottom-type line appears. After the
                // center they go to center-bottom, then to bottom. In a layer with no centered
                // line, they go to top and then bottom. Because the chosen flags are sticky,
                // placement never moves back up once it has switched.
                if (layout.centerVertically) {
                    recycleImageViewIfNeeded(iconView, centerLayout)
                    textLayerHadCenter = true
                } else {
                    if (textLayerHadCenter && (index <= lastCenterIndex)) {
                        recycleImageViewIfNeeded(iconView, centerLayout)
                        textLayerHadCenter = true
                    } else {
                        // a line only counts as bottom when it has a bottom margin, no top margin,
                        // and the previous line was not placed at the bottom
                        val isBottom = hasBottomMargins && !hasTopMargins && !prevHadBottom
                        if (textLayerHasCenter) {
                            if (textLayerHadCenter) {
                                // center exists above us
                                if (isBottom || textLayerHadBottom) {
                                    recycleImageViewIfNeeded(iconView, bottomLayout)
                                    textLayerHadBottom = true
                                } else {
                                    recycleImageViewIfNeeded(iconView, centerBottomLayout)
                                    textLayerHadCenterBottom = true
                                }
                            } else {
                                // center exists below us
                                if (isBottom || textLayerHadCenterTop) {
                                    recycleImageViewIfNeeded(iconView, centerTopLayout)
                                    textLayerHadCenterTop = true
                                } else {
                                    recycleImageViewIfNeeded(iconView, topLayout)
                                    textLayerHadTop = true
                                }
                            }

                        } else {
                            if (isBottom || textLayerHadBottom) {
                                recycleImageViewIfNeeded(iconView, bottomLayout)
                                textLayerHadBottom = true
                            } else {
                                // no center exists in this layer
                                textLayerHadTop = true
                                recycleImageViewIfNeeded(iconView, topLayout)
                            }
                        }
                    }
                }
                // This feeds the next line's isBottom test. For example, a centered line with a
                // bottom margin followed by another bottom-margin line sends the second one to
                // center-bottom rather than bottom.
                prevHadBottom = hasBottomMargins
            } else {
                setPadding(iconView, null)
            }
            iconView.layoutParams = params
            iconIndex++
        } else {
            // a vertically centered line still counts as center even when no icon is rendered
            if (textLine.layout != null) {
                if (textLine.layout!!.centerVertically) {
                    textLayerHadCenter = true
                }
            }
        }

        return imageView
    }

    /**
     * Binds an image layer that names an image. It reuses a pooled ImageView, resolves the image
     * path, and skips the rebind when the view already shows that path. It then styles and
     * positions the view unless refreshing, attaches it to the root and posts the load. It throws
     * if contentItem is null.
     */
    private fun onBindImageView(
        refresh: Boolean,
        imageLayer: TWXImageLayer,
        container: ConstraintLayout,
        collection: TWXCollection?,
        contentItem: TWXContentItem?,
        constraintSet: ConstraintSet,
        reviewMode: Boolean
    ): ImageView? {
        var imageView: ImageView? = null

        if (imageLayer.image != null) {
            imageView = if (imageIndex < imageViews.size) {
                imageViews[imageIndex]
            } else {
                val context = context
                val newView = ImageView(context)
                newView.id = View.generateViewId()
                imageViews.add(newView)
                newView
            }

            // clears and cancels any downloading image
            Picasso.get().cancelRequest(imageView)

            var imagePath: String? = null
            if (contentItem!!.hasImage(imageLayer.image) && project != null) {
                imagePath = contentItem.getImage(
                    imageLayer.image,
                    !project.offlineMode,
                    imageView.width,
                    imageView.height,
                    collection != null && collection.isFree == false && collection.previewCollectionId != null
                )
                val imageUri = Uri.parse(imagePath)

                // The cache key keeps the path up to the query and re-adds only the v parameter.
                // For example, "img/a.jpg?w=300&v=7" becomes "img/a.jpg?v=7", and
                // "img/a.jpg?w=300" becomes "img/a.jpg".
                val cleanedPath: String? =
                    if (imageUri.getQueryParameter("v") != null) {
                        val v = imagePath?.substring(0, imagePath.indexOf("?"))
                        "$v?v=${imageUri.getQueryParameter("v")}"
                    } else {
                        imagePath?.substring(0, imagePath.indexOf("?"))
                    }

                if (!(imageView.tag != null && imageView.tag.toString().equals(cleanedPath, ignoreCase = true))) {
                    shouldCleanImageViews = true

                    // tag is the cleaned image cache path.
                    imageView.tag = cleanedPath
                } else {
                    // here the image already exists, no need to re-render
                    shouldCleanImageViews = false
                    return null
                }
            }

            // Background, accessibility text, padding and layer placement are skipped on a
            // refresh. The path, tag, parent and load steps above and below still run.
            if (!refresh) {
                if (reviewMode) {
                    imageView.background = debugDrawable(toColor(imageLayer.backgroundColor), Color.BLUE)
                } else {
                    imageView.setBackgroundColor(toColor(imageLayer.backgroundColor))
                }

                if (contentItem.title != null) {
                    // The description joins the content type and title with a space, and is set
                    // only when a title exists.
                    imageView.contentDescription = "${contentItem.contentType} ${contentItem.title}"
                }

                setPadding(imageView, imageLayer.padding)
                layoutLayer(imageLayer, imageView.id, constraintSet)
            }

            (imageView.parent as? ConstraintLayout)?.removeView(imageView)
            container.addView(imageView)
            // The load is not run inline. It is posted to the view's message queue with the path,
            // root and layer, and imageIndex counts the view as used.
            imageView.post(DispatchTask(imageView, this, imagePath, container, imageLayer, 1))

            imageIndex++
        }
        return imageView
    }

    /**
     * Binds a line layer only when its width is positive. It reuses or creates a plain View, moves
     * it onto the root, and when not refreshing gives it a border drawable with a transparent
     * fill. The border is drawn only on the side named by linePosition, for example just the
     * bottom edge for "bottom", and none for a null position. The layer's padding becomes
     * constraint margins, and the view is placed like any other layer.
     */
    private fun onBindLineView(
        refresh: Boolean,
        lineLayer: TWXLineLayer,
        container: ConstraintLayout,
        constraintSet: ConstraintSet
    ): View? {
        var lineView: View? = null
        if (lineLayer.lineWidth > 0) {
            lineView = if (lineIndex < lineViews.size) {
                lineViews[lineIndex]
            } else {
                val context = context
                val newView = View(context)
                newView.id = View.generateViewId()
                lineViews.add(newView)
                newView
            }

            // Detaching first avoids adding a view that already has a parent. It also moves the
            // line to the end of the root's children, above images and text containers.
            if(lineView.parent != null) {
                (lineView.parent as ViewGroup).removeView(lineView)
            }
            container.addView(lineView)

            if (!refresh) {
                if (lineLayer.linePosition != null) {

                    lineView.background = TWXBorderDrawable(
                        Color.TRANSPARENT,
                        toColor(lineLayer.lineColor, Color.BLACK),
                        toPx(lineLayer.lineWidth).toFloat(),
                        lineLayer.linePosition == "left",
                        lineLayer.linePosition == "right",
                        lineLayer.linePosition == "top",
                        lineLayer.linePosition == "bottom"
                    )
                } else {
                    lineView.background = TWXBorderDrawable(
                        Color.TRANSPARENT,
                        toColor(lineLayer.lineColor, Color.BLACK),
                        toPx(lineLayer.lineWidth).toFloat(),
                        false,
                        false,
                        false,
                        false
                    )
                }
                // Each non-null padding side is converted with toPx and set as a margin in the
                // constraint set rather than as view padding. A null padding object leaves all
                // margins unset.
                if (lineLayer.padding != null) {
                    val padding = lineLayer.padding
                    // margins on the start, end, bottom and top sides
                    if (padding!!.left != null) {
                        constraintSet.setMargin(
                            lineView.id,
                            6,
                            toPx(padding.left)
                        )
                    }
                    if (padding.right != null) {
                        constraintSet.setMargin(
                            lineView.id,
                            7,
                            toPx(padding.right)
                        )
                    }
                    if (padding.bottom != null) {
                        constraintSet.setMargin(
                            lineView.id,
                            4,
                            toPx(padding.bottom)
                        )
                    }
                    if (padding.top != null) {
                        constraintSet.setMargin(
                            lineView.id,
                            3,
                            toPx(padding.top)
                        )
                    }
                }

                layoutLayer(lineLayer, lineView.id, constraintSet)
            }
            lineIndex++
        }

        return lineView
    }

    /**
     * All image views go directly onto the root, in list order. A null list binds nothing.
     */
    private fun onBindTWXImageLayers(
        imageLayers: List<TWXImageLayer>?,
        refresh: Boolean,
        collection: TWXCollection?,
        contentItem: TWXContentItem?,
        constraintSet: ConstraintSet,
        reviewMode: Boolean
    ) {
        if (imageLayers != null) {
            for (imageLayer: TWXImageLayer in imageLayers) {
                onBindImageView(
                    refresh,
                    imageLayer,
                    baseView!!,
                    collection,
                    contentItem,
                    constraintSet,
                    reviewMode
                )
            }
        }
    }

    /**
     * Handles every line except those equal to the placeholder token. It remaps the text through
     * the library, applies the case transform, fills a pooled TWXTextView, and applies style,
     * font, alignment and layout. It places the view in a stack, and finally appends the status
     * icon when the text contained the token.
     */
    private fun onBindTextView(
        collection: TWXCollection?,
        textLine: TWXTextLine,
        textLibrary: Map<String, String>?,
        customFonts: List<TWXCustomFont>?,
        index: Int,
        reviewMode: Boolean
    ): TextView? {
        val text = textLine.text
        var isIconVisible = false
        var textView: TextView? = null
        val params = LinearLayout.LayoutParams(
            ConstraintLayout.LayoutParams.WRAP_CONTENT,
            ConstraintLayout.LayoutParams.WRAP_CONTENT
        )

        if (!TWXString.remapString(text, textLibrary).equals(iconDownloadStatus, ignoreCase = true)) {
            // a line that is only the download status is rendered as an icon instead.
            // if the status is part of other text, it is removed and the icon is appended.
            var displayText = TWXString.remapString(text, textLibrary)
            if (displayText.contains(iconDownloadStatus, ignoreCase = true)) {
                isIconVisible = true
                displayText = displayText.replace(iconDownloadStatus, "")
            }

            // Reused views keep every property from their last bind, which is why both the styled
            // and unstyled branches below set colors, alignment, spacing and typeface explicitly.
            var lineTextView = if (textIndex < textViews.size) {
                textViews[textIndex]
            } else {
                val context = context
                val textView = TWXTextView(context)
                textView.id = View.generateViewId()
                textViews.add(textView)
                textView
            }

            textView = lineTextView

            if (textLine.style != null) {
                val textStyle = textLine.style!!
                // Transforms use the default locale, so case rules follow the device language.
                // Unknown values leave the text as it is.
                when (textStyle.textTransform) {
                    "lowercase" -> {
                        displayText = displayText.lowercase(Locale.getDefault())
                    }

                    "uppercase" -> {
                        displayText = displayText.uppercase(Locale.getDefault())
                    }

                    "titlecase" -> {
                        displayText = TWXString.toTitleCase(displayText)
                    }
                    else -> {
                    }
                }
            }

            val finalText = displayText

            // process the text.
            if (finalText.trim { it <= ' ' }.isEmpty() && !isIconVisible) {
                // An invisible single space keeps the view's line height in the stack while hiding
                // it. For example, "  " with no icon keeps its row but shows nothing.
                lineTextView.visibility = View.INVISIBLE
                lineTextView.text = " "
            } else {
                lineTextView.visibility = View.VISIBLE
                lineTextView.text = finalText
            }
            lineTextView.gravity = Gravity.TOP

            // process the text styling
            if (textLine.style != null) {
                val style = textLine.style!!

                if (reviewMode) {
                    lineTextView.background = debugDrawable(toColor(style.backgroundColor), Color.RED)
                } else {
                    lineTextView.background = TWXBorderDrawable(
                        toColor(style.backgroundColor),
                        toColor(style.borderColor, Color.BLACK),
                        toPx(style.borderWidth).toFloat(),
                        style.isHasLeftBorder,
                        style.isHasRightBorder,
                        style.isHasTopBorder,
                        style.isHasBottomBorder
                    )
                }

                lineTextView.setTextColor(toColor(style.textColor, Color.BLACK))

                if (style.font != null) {
                    val font = style.font
                    // The size is reduced by 2 and converted as sp, so it follows the user's font
                    // scale. For example, font size 16 becomes 14sp, which is 28px at a scaled
                    // density of 2.0.
                    lineTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, spToPx((font!!.size - 2).toFloat()).toFloat())

                    // A custom font with a matching id wins. Otherwise the id's substrings pick a
                    // style and a sans-serif family. For example, an id containing "light" and
                    // "italic" gives the sans-serif-light family in ITALIC. The family checks run
                    // in order, so "thin" beats "light" and so on, and the id must not be null
                    // here.
                    val customFont = getCustomFont(style.font!!.id, customFonts)
                    if (customFont != null) {
                        lineTextView.typeface = customFont.getTypeface(context)
                    } else {
                        val fontId = style.font!!.id
                        val fontStyle = when {
                            fontId!!.contains("italic") && fontId.contains("bold") -> Typeface.BOLD_ITALIC
                            fontId.contains("italic") -> Typeface.ITALIC
                            fontId.contains("bold") -> Typeface.BOLD
                            else -> Typeface.NORMAL
                        }
                        val finalTypeface = when {
                            fontId.contains("thin") -> Typeface.create("sans-serif-thin", fontStyle)
                            fontId.contains("light") -> Typeface.create("sans-serif-light", fontStyle)
                            fontId.contains("medium") -> Typeface.create("sans-serif-medium", fontStyle)
                            fontId.contains("bold") -> Typeface.create("sans-serif-bold", fontStyle)
                            fontId.contains("black") -> Typeface.create("sans-serif-black", fontStyle)
                            else -> Typeface.create("sans-serif", fontStyle)
                        }
                        lineTextView.typeface = finalTypeface
                    }
                } else {
                    lineTextView.typeface = Typeface.DEFAULT
                }

                // setup alignment
                if (style.textAlignment != null) {
                    when (style.textAlignment) {
                        "right" -> {
                            lineTextView.textAlignment = TextView.TEXT_ALIGNMENT_TEXT_END
                        }

                        "center" -> {
                            lineTextView.textAlignment = TextView.TEXT_ALIGNMENT_CENTER
                        }

                        "left" -> {
                            lineTextView.textAlignment = TextView.TEXT_ALIGNMENT_TEXT_START
                        }

                        "justify" -> {
                            // Justification needs Android Q or later. Older devices get plain
                            // start alignment.
                            lineTextView.textAlignment = TextView.TEXT_ALIGNMENT_VIEW_START
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                lineTextView.justificationMode = Layout.JUSTIFICATION_MODE_INTER_WORD
                            }
                        }

                        else -> {
                            lineTextView.textAlignment = TextView.TEXT_ALIGNMENT_TEXT_START
                        }
                    }
                } else {
                    lineTextView.textAlignment = TextView.TEXT_ALIGNMENT_TEXT_START
                }
                // The multiplier scales line spacing with no extra added amount. For example, 1.5
                // gives one and a half times the normal spacing.
                lineTextView.setLineSpacing(0f, style.lineHeightMultiple.toFloat())
            } else {
                lineTextView.setBackgroundColor(Color.TRANSPARENT)
                lineTextView.setTextColor(Color.BLACK)
                lineTextView.textAlignment = View.TEXT_ALIGNMENT_INHERIT
                lineTextView.setLineSpacing(0f, 1f)
                lineTextView.typeface = Typeface.DEFAULT
            }

            // process the text layout
            if (textLine.layout != null) {
                val layout = textLine.layout
                setPadding(lineTextView, layout!!.padding)
                var hasLeftMargins = false
                var hasRightMargins = false
                var hasBottomMargins = false
                var hasTopMargins = false

                // Unlike the icon path, the text path checks margins only for null. A NaN side
                // still sets its flag and converts to 0 pixels through toPx.
                if (layout.margins != null) {
                    val margin = layout.margins

                    if (margin!!.left != null) {
                        params.leftMargin = toPx(margin.left)
                        hasLeftMargins = true
                    }
                    if (margin.right != null) {
                        params.rightMargin = toPx(margin.right)
                        hasRightMargins = true
                    }
                    if (margin.bottom != null) {
                        params.bottomMargin = toPx(margin.bottom)
                        hasBottomMargins = true
                    }
                    if (margin.top != null) {
                        params.topMargin = toPx(margin.top)
                        hasTopMargins = true
                    }
                }

                // setup layoutparams and horizontal constraints
                if (layout.centerHorizontally) {
                    params.gravity = Gravity.CENTER_HORIZONTAL
                } else {
                    if ((hasRightMargins) && (hasLeftMargins)) {
                        params.gravity = Gravity.CENTER_HORIZONTAL
                    } else if (hasRightMargins) {
                        params.gravity = Gravity.END
                    } else {
                        params.gravity = Gravity.START
                    }
                }
                if (((hasLeftMargins) && (hasRightMargins)) && !layout.centerHorizontally) {
                    params.width = ConstraintLayout.LayoutParams.MATCH_PARENT
                } else {
                    params.width = ConstraintLayout.LayoutParams.WRAP_CONTENT
                }

                // setup vertical constraints
                if (layout.centerVertically) {
                    recycleTextViewIfNeeded(lineTextView, centerLayout)
                    textLayerHadCenter = true
                } else {
                    if (textLayerHadCenter && (index <= lastCenterIndex)) {
                        recycleTextViewIfNeeded(lineTextView, centerLayout)
                        textLayerHadCenter = true
                    } else {
                        // a line only counts as bottom when it has a bottom margin, no top margin,
                        // and the previous line was not placed at the bottom
                        val isBottom = hasBottomMargins == true && !hasTopMargins && !prevHadBottom
                        if (textLayerHasCenter) {
                            if (textLayerHadCenter) {
                                // center exists above us
                                if (isBottom || textLayerHadBottom) {
                                    recycleTextViewIfNeeded(lineTextView, bottomLayout)
                                    textLayerHadBottom = true
                                } else {
                                    recycleTextViewIfNeeded(lineTextView, centerBottomLayout)
                                    textLayerHadCenterBottom = true
                                }
                            } else {
                                // center exists below us
                                if (isBottom || textLayerHadCenterTop) {
                                    recycleTextViewIfNeeded(lineTextView, centerTopLayout)
                                    textLayerHadCenterTop = true
                                } else {
                                    recycleTextViewIfNeeded(lineTextView, topLayout)
                                    textLayerHadTop = true
                                }
                            }
                        } else {
                            if (isBottom || textLayerHadBottom) {
                                recycleTextViewIfNeeded(lineTextView, bottomLayout)
                                textLayerHadBottom = true
                            } else {
                                // no center exists in this layer
                                textLayerHadTop = true
                                recycleTextViewIfNeeded(lineTextView, topLayout)
                            }
                        }
                    }
                }
                // A line count of 0 means no limit. Any other count caps the lines, and the END
                // ellipsize set below marks the cut.
                if (layout.numberOfLines == 0) {
                    lineTextView.maxLines = Int.MAX_VALUE
                } else {
                    lineTextView.maxLines = layout.numberOfLines
                }
                prevHadBottom = hasBottomMargins
            } else {
                // Without a layout block, the view gets only the border-derived padding and no
                // line cap. It is not added to any stack here.
                setPadding(lineTextView, null)
                lineTextView.maxLines = Int.MAX_VALUE
            }

            // Without font padding the text box hugs the glyphs, so margins and stack spacing
            // decide the gaps between lines.
            lineTextView.includeFontPadding = false
            lineTextView.ellipsize = TextUtils.TruncateAt.END
            lineTextView.layoutParams = params

            textIndex++
        } else {
            if (textLine.layout != null) {
                if (textLine.layout!!.centerVertically) {
                    textLayerHadCenter = true
                }
            }
        }

        // Runs after styling, so includeDownloadIconInTextView reads the final line height and
        // text color.
        if (isIconVisible) {
            includeDownloadIconInTextView(collection, textView!!, textLine)
        }

        return textView
    }

    /**
     * Detaches the view from any current parent before adding it, because a view with a parent
     * cannot be added elsewhere. The container must already be set by onBindContainer.
     */
    private fun recycleImageViewIfNeeded(view: ImageView, container: ViewGroup?) {
        if (view.parent != null) {
            (view.parent as ViewGroup).removeView(view)
            container!!.addView(view)
        } else {
            container!!.addView(view)
        }
    }

    /**
     * Text-view counterpart of recycleImageViewIfNeeded, with the same parent handling and the
     * same requirement that onBindContainer ran first.
     */
    private fun recycleTextViewIfNeeded(view: TextView, container: ViewGroup?) {
        if (view.parent != null) {
            (view.parent as ViewGroup).removeView(view)
            container!!.addView(view)
        } else {
            container!!.addView(view)
        }
    }

    /**
     * Only direct children of the root are visited, which covers layer image views but not icons
     * inside text containers.
     */
    private fun resetImageViews(baseView: ConstraintLayout) {
        // iterates over the children of the base view
        for (child in baseView.children) {
            val view = child as View
            if (view is ImageView) {
                view.setImageDrawable(null)
                view.tag = null
                view.contentDescription = null
            }
        }
    }

    /**
     * Loads a path into the view with Picasso and returns at once for a null or empty path. With
     * fadeIn the request may use only cached data; without it, both the memory cache and the
     * network cache are bypassed. The target size is the container minus the image padding. For
     * example, a 400 by 300 container with 10 of padding on each side gives 380 by 280.
     */
    private fun setImageStyleConstant(
        path: String?,
        container: ConstraintLayout,
        imageStyle: TWXImageLayer,
        imageView: ImageView,
        fadeIn: Boolean
    ) {
        if (path == null || path.isEmpty()) {
            return
        }
        try {
            val request: RequestCreator
            if (fadeIn) {
                request = Picasso.get().load(path)
                request.networkPolicy(NetworkPolicy.OFFLINE)
            } else {
                request = Picasso.get().load(path)
                request.memoryPolicy(MemoryPolicy.NO_CACHE)
                request.networkPolicy(NetworkPolicy.NO_CACHE)
            }

            val imageWidth =
                container.width - imageView.paddingLeft - imageView.paddingRight
            val imageHeight =
                container.height - imageView.paddingTop - imageView.paddingBottom

            // do image styling here
            var matched = false
            // Content mode picks Picasso's transform and the view's scale type. "scaleAspectFill"
            // crops to fit the view, and the other modes resize within the target size and scale
            // as FIT_XY, FIT_CENTER or CENTER. Any unrecognized mode is treated like "center".
            when (imageStyle.contentMode) {
                "scaleAspectFill" -> {
                    request.centerCrop()
                    request.fit()
                    imageView.scaleType = ImageView.ScaleType.CENTER_CROP
                    matched = true
                }
                "center" -> {
                    request.centerInside()
                    request.resize(imageWidth.toInt(), imageHeight.toInt())
                    imageView.scaleType = ImageView.ScaleType.CENTER
                    matched = true
                }
                "scaleToFill" -> {
                    request.centerInside()
                    request.resize(imageWidth.toInt(), imageHeight.toInt())
                    imageView.scaleType = ImageView.ScaleType.FIT_XY
                    matched = true
                }
                "scaleAspectFit" -> {
                    request.centerInside()
                    request.resize(imageWidth.toInt(), imageHeight.toInt())
                    imageView.scaleType = ImageView.ScaleType.FIT_CENTER
                    matched = true
                }
            }
            if (!matched) {
                request.centerInside()
                request.resize(imageWidth.toInt(), imageHeight.toInt())
                imageView.scaleType = ImageView.ScaleType.CENTER
            }

            // Failures on the cache-only attempt retry once with fadeIn false. That second attempt
            // passes false again, so no further retry follows.
            if (imageWidth > 0 && imageHeight > 0) {
                request.into(imageView, object: Callback{
                    override fun onError(e: Exception) {
                        // on error, load again with fadeIn disabled
                        if (fadeIn) setImageStyleConstant(path, container, imageStyle, imageView, false)
                    }
                    override fun onSuccess() {
                    }
                })
            } else {
                request.into(imageView, object : Callback {
                    override fun onError(e: Exception) {
                        // on error, load again with fadeIn disabled
                        if (fadeIn) setImageStyleConstant(path, container, imageStyle, imageView, false)
                    }
                    override fun onSuccess() {
                    }
                })
            }
        } catch (e: Exception) {
            // Errors thrown while building or starting the request, such as Picasso rejecting the
            // target size, are logged, and the view is left without a new image.
            TWXLogger.error(e)
        }
    }

    /**
     * Total padding per side is the border width of a TWXBorderDrawable background, unless the
     * border is marked inner, plus the matching inset. Each side then goes through toPx. For
     * example, a plain background with a left inset of 8 gives toPx(8.0) on the left and 0 on the
     * other sides, since a null inset or side adds nothing.
     */
    private fun setPadding(view: View, padding: TWXInsets?) {
        var left = 0.0
        var top = 0.0
        var right = 0.0
        var bottom = 0.0

        if (view.background is TWXBorderDrawable) {
            if (!(view.background as TWXBorderDrawable).isInnerBorder) {
                left = (view.background as TWXBorderDrawable).leftBorderWidth.toDouble()
                top = (view.background as TWXBorderDrawable).topBorderWidth.toDouble()
                right = (view.background as TWXBorderDrawable).rightBorderWidth.toDouble()
                bottom = (view.background as TWXBorderDrawable).bottomBorderWidth.toDouble()
            }
        }

        if (padding != null) {
            left += padding.left ?: 0.0
            right += padding.right ?: 0.0
            top += padding.top ?: 0.0
            bottom += padding.bottom ?: 0.0
        }
        view.setPadding(
            toPx(left),
            toPx(top),
            toPx(right),
            toPx(bottom)
        )
    }

    /**
     * Scales the value by display density using the dip unit, ignoring font scale, and truncates.
     * For example, 16 at density 2.0 gives 32.
     */
    private fun spToDp(sp: Float): Int {
        val metrics = context.resources.displayMetrics
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, sp, metrics).toInt()
    }

    /**
     * Scales the value by the scaled density, so the user's font size setting applies, and
     * truncates. For example, 14 at a scaled density of 3.0 gives 42.
     */
    fun spToPx(sp: Float): Int {
        val metrics = context.resources.displayMetrics
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, metrics).toInt()
    }

    /**
     * A null color yields the default, transparent unless a default is given. A color whose hex is
     * null throws because of the !!.
     */
    fun toColor(color: TWXColor?, defaultColor: Int = Color.TRANSPARENT): Int {
        if (color == null) {
            return defaultColor
        }
        return TWXColorKit.parseColor(color.hex!!, defaultColor, color.alpha)
    }

    /**
     * Null and NaN both convert to 0 pixels. Any other value goes through TWXPixelKit with this
     * holder's context.
     */
    fun toPx(value: Double?): Int {
        return if (value == null || value.isNaN()) 0 else TWXPixelKit.scaledPixel(value.toFloat(), context)
    }


}
