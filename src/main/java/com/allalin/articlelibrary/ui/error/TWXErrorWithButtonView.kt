/*
 * Shows an error screen: a title, a description and an optional outlined refresh button, stacked
 * in a vertical layout centered in this RelativeLayout, with white text on black when first built.
 * configureWithCollection first applies light defaults, then overrides them with a collection
 * style's colors and optional background image. configureWithError sets or hides each part by its
 * text, while configureWithErrorTopMessage adds a separate description label near the top and sets
 * topMessageSet. After that flag is set, the next configureWithError call rebuilds the whole
 * content as a nested error view.
 */
package com.allalin.articlelibrary.ui.error

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.text.TextUtils
import android.view.Gravity
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import com.allalin.articlelibrary.R
import com.allalin.articlelibrary.data.callbacks.TWXCallback
import com.allalin.articlelibrary.data.room.models.TWXCollectionStyle
import com.allalin.articlelibrary.data.room.models.TWXProject
import com.allalin.articlelibrary.data.userSettings.TWXReaderSettings
import com.allalin.articlelibrary.kits.TWXBackgroundImageKit
import com.allalin.articlelibrary.kits.TWXColorKit
import com.allalin.articlelibrary.kits.TWXDeviceKit
import com.allalin.articlelibrary.kits.TWXFileKit
import com.allalin.articlelibrary.kits.TWXPixelKit
import com.allalin.articlelibrary.kits.TWXTranslationKit
import com.allalin.articlelibrary.ui.base.TWXButton
import com.allalin.articlelibrary.ui.base.TWXLabel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class TWXErrorWithButtonView : RelativeLayout {
    private val titleLabel: TWXLabel
    private var descriptionLabel: TWXLabel
    private var refreshButton: TWXButton? = null
    /**
     * Kept so that a top-message label created later in configureWithErrorTopMessage gets the
     * style's text color.
     */
    private var style: TWXCollectionStyle? = null
    /**
     * Set once configureWithErrorTopMessage has added its top label. Later top messages then reuse
     * that label, and configureWithError rebuilds the view instead of editing its labels.
     */
    private var topMessageSet = false
    constructor(context: Context?, title: String?, description: String?, refreshButtonText: String?, refresh: TWXCallback?) : super(context) {
        val mainLayout = LinearLayout(context)
        mainLayout.orientation = LinearLayout.VERTICAL
        val mainParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        mainLayout.layoutParams = mainParams
        // The params passed to addView replace mainParams, so the stack wraps its content and sits
        // in the middle of this view.
        val params = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        params.addRule(CENTER_IN_PARENT)
        addView(mainLayout, params)
        // The title size is scaled by device type: 17 × 2.0 = 34 on tablets and 17 × 1.5 = 25.5 on
        // other devices.
        val multiplier = if (TWXDeviceKit.isTablet(context!!)) 2.0f else 1.5f
        titleLabel = TWXLabel(context, title)
        titleLabel.id = R.id.my_title
        titleLabel.setTextSize(17f * multiplier)
        titleLabel.gravity = Gravity.CENTER
        TWXPixelKit.setScaledPadding(titleLabel, 0f, 20f, 0f, 10f, context)
        mainLayout.addView(titleLabel)
        descriptionLabel = TWXLabel(context, description)
        descriptionLabel.id = R.id.my_description
        descriptionLabel.gravity = Gravity.CENTER
        TWXPixelKit.setScaledPadding(descriptionLabel, 0f, 20f, 0f, 20f, context)
        mainLayout.addView(descriptionLabel)
        setBackgroundColor(Color.BLACK)
        descriptionLabel.setTextColor(Color.WHITE)
        titleLabel.setTextColor(Color.WHITE)
        // The button is built only for non-empty text. Otherwise refreshButton stays null, and the
        // methods below leave it out.
        if (!TextUtils.isEmpty(refreshButtonText)) {
            refreshButton = TWXButton(context, refreshButtonText)
            refreshButton!!.setTextColor(Color.WHITE)
            refreshButton?.text = refreshButtonText
            refreshButton?.width = ViewGroup.LayoutParams.WRAP_CONTENT
            val shape = GradientDrawable()
            shape.shape = GradientDrawable.RECTANGLE
            shape.setStroke(2, Color.WHITE)
            shape.cornerRadius = 10f
            refreshButton?.background = shape
            refreshButton?.setOnClickListener {
                // Each click launches the callback on the main dispatcher in a new scope. A null
                // refresh makes the click do nothing.
                CoroutineScope(Dispatchers.Main).launch {
                    refresh?.callback()
                }
            }
            // The wrapper RelativeLayout centers the wrap-content button horizontally inside the
            // vertical stack.
            val buttonLayout = RelativeLayout(context)
            val buttonParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
            buttonParams.addRule(CENTER_IN_PARENT)
            buttonLayout.addView(refreshButton, buttonParams)
            mainLayout.addView(buttonLayout)
        }
    }

    /**
     * Light theme: black text, the app tint color for the button text and a white background. The
     * button outline drawn in the constructor is left as it is.
     */
    private fun configureWithDefaults() {
        titleLabel.setTextColor(Color.BLACK)
        descriptionLabel.setTextColor(Color.BLACK)
        refreshButton?.setTextColor(TWXReaderSettings.appTintColor())
        this.setBackgroundColor(Color.WHITE)
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    fun configureWithCollection(project: TWXProject?, style: TWXCollectionStyle?) {
        // Defaults come first, so a null style still leaves the view in the light theme rather
        // than the constructor's dark one.
        configureWithDefaults()
        this.style = style
        if (style != null) {
            titleLabel.setTextColor(TWXColorKit.parseColor(style.textColor))
            descriptionLabel.setTextColor(TWXColorKit.parseColor(style.textColor))
            setBackgroundColor(TWXColorKit.parseColor(style.backgroundColor))
            // The outline and text color of the button follow the style only when a project is
            // given as well. Otherwise the button keeps its current outline.
            if (refreshButton != null && project != null) {
                val shape = GradientDrawable()
                shape.shape = GradientDrawable.RECTANGLE
                shape.setStroke(2, TWXColorKit.parseColor(style.textColor))
                shape.cornerRadius = 10f
                refreshButton?.background = shape
                refreshButton?.setTextColor(TWXColorKit.parseColor(style.textColor))
            }
            // The image file is looked up by name in the background-images directory and loaded at
            // screen size. It replaces the solid background color set above.
            if (style.backgroundImage != null) {
                val backgroundDirectoryPath = TWXFileKit.backgroundImagesPath(context)
                val backgroundPath = backgroundDirectoryPath + "/" + style.backgroundImage
                val screenWidth = TWXDeviceKit.getScreenWidth(context)
                val screenHeight = TWXDeviceKit.getScreenHeight(context)
                val background = TWXBackgroundImageKit.getDrawableFromPath(backgroundPath, context, "errorView", screenWidth, screenHeight)
                setBackground(background)
            }
        }
    }

    /**
     * Resolves the three string resource ids through TWXTranslationKit, then delegates to the
     * primary constructor.
     */
    constructor(context: Context?, titleString: Int, descriptionString: Int, refreshButtonString: Int, refresh: TWXCallback?)
            : this(context, TWXTranslationKit.translate(context!!, titleString), TWXTranslationKit.translate(context, descriptionString),
            TWXTranslationKit.translate(context, refreshButtonString), refresh)

    fun configureWithError(title: String, error: String, buttonErrorMessage: String) {
        // Once a top message has been shown, this call replaces every child with a new error view
        // that shows the given texts, and resets the flag.
        if (topMessageSet) {
            removeAllViews()
            // The nested view fills this one and is built with a null callback, so its button does
            // nothing when clicked. It also keeps the constructor's black-and-white colors rather
            // than the collection style.
            addView(TWXErrorWithButtonView(context, title, error, buttonErrorMessage, null), LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
            topMessageSet = false
            return
        }
        when {
            // An empty title removes the label from layout (GONE) instead of leaving a blank gap.
            title.isEmpty() -> titleLabel.visibility = GONE
            else -> {
                titleLabel.text = title
                titleLabel.visibility = VISIBLE
            }
        }
        when {
            error.isEmpty() -> descriptionLabel.visibility = GONE
            else -> {
                descriptionLabel.text = error
                descriptionLabel.visibility = VISIBLE
            }
        }
        when {
            // An empty button text hides the button. A view built without a button has none to set.
            buttonErrorMessage.isEmpty() -> refreshButton?.visibility = GONE
            else -> {
                refreshButton?.text = buttonErrorMessage
                refreshButton?.visibility = VISIBLE
            }
        }
    }

    /**
     * Hides the title and the button. The first non-empty message adds a top-anchored container
     * holding a new description label. Later calls only change that label's text.
     */
    fun configureWithErrorTopMessage(error: String) {
        titleLabel.visibility = GONE
        refreshButton?.visibility = GONE
        when {
            // An empty message hides whichever label descriptionLabel currently refers to.
            error.isEmpty() -> descriptionLabel.visibility = GONE
            else -> if (topMessageSet) {
                descriptionLabel.text = error
                descriptionLabel.visibility = VISIBLE
            } else {
                val topLayout = RelativeLayout(context)
                val params = LayoutParams(LayoutParams.MATCH_PARENT,
                        LayoutParams.MATCH_PARENT)
                topLayout.layoutParams = params
                val descParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
                descParams.addRule(ALIGN_PARENT_TOP)
                descParams.addRule(CENTER_HORIZONTAL)
                // The label sits 25 scaled pixels below the top edge and is centered horizontally.
                descParams.setMargins(0, TWXPixelKit.scaledPixel(25f, context), 0, 0)
                addView(topLayout, descParams)
                // descriptionLabel now points to the new top label. From here on,
                // configureWithError and setForegroundTextColor act on it, not on the label in the
                // centered stack.
                descriptionLabel = TWXLabel(context, error)
                descriptionLabel.visibility = VISIBLE
                descriptionLabel.id = R.id.my_description
                descriptionLabel.gravity = Gravity.CENTER
                // Without a stored style the new label keeps TWXLabel's own text color.
                style?.let { descriptionLabel.setTextColor(TWXColorKit.parseColor(style!!.textColor)) }
                topLayout.addView(descriptionLabel)
                this.topMessageSet = true
            }
        }
    }

    /**
     * Takes a View visibility constant such as VISIBLE or GONE. Nothing happens when the view was
     * built without a button.
     */
    fun setButtonVisibility(buttonVisibility: Int) {
        refreshButton?.visibility = buttonVisibility
    }

    /**
     * Colors the title and the current description label only. The button's text color and outline
     * stay unchanged.
     */
    fun setForegroundTextColor(color: Int) {
        descriptionLabel.setTextColor(color)
        titleLabel.setTextColor(color)
    }
}
