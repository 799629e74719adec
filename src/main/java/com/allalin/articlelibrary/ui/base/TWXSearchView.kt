/*
 * Wraps an inflated search layout in a 50 dp high row with 10-unit scaled margins and passes its
 * text field's edits to an optional listener. Each text change swaps the icon between search
 * (empty text) and close (non-empty text), then calls the listener. Tapping the icon focuses the
 * empty field and opens the keyboard, or clears a non-empty field, which runs the same text-change
 * path again.
 */
package com.allalin.articlelibrary.ui.base

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.TypedValue
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import com.allalin.articlelibrary.R
import com.allalin.articlelibrary.kits.TWXActivityKit
import com.allalin.articlelibrary.kits.TWXColorKit
import com.allalin.articlelibrary.kits.TWXPixelKit

class TWXSearchView(context: Context) : LinearLayout(context), TextWatcher {

    /**
     * Inflated without a root, so it becomes part of this view only through the addView call at
     * the end of init, with the 50 dp params.
     */
    private val parent = inflate(context, R.layout.search_view_layout, null) as LinearLayout
    private val icon: ImageView
    private val editText: EditText
    var onTextChangedListener: OnTextChangedListener? = null

    init {
        // Converts 50 dp to pixels; at a density of 2.0 this is 100 px.
        val height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50f, resources.displayMetrics).toInt()
        val layoutParams = LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height)
        TWXPixelKit.setScaledMargins(layoutParams, 10f, 10f, 10f, 10f, context)

        icon = parent.findViewById<ImageView>(R.id.icon)
        icon.setOnClickListener{ onClickIcon() }

        editText = parent.findViewById<EditText>(R.id.search_txt)
        editText.layoutParams = LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT)
        editText.addTextChangedListener(this)

        this.setOnClickListener { onClickParent() }
        addView(parent, layoutParams)
    }

    override fun afterTextChanged(s: Editable) {

    }

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

    }

    /**
     * Runs for every edit, including setEditText and the clear from the icon, so the icon is reset
     * to match the current text each time.
     */
    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        if (s.isEmpty()) {
            icon.setImageResource(R.drawable.ic_search)
        } else {
            icon.setImageResource(R.drawable.ic_close)
        }
        onTextChangedListener?.onTextChanged(this, s)
    }

    interface OnTextChangedListener {
        fun onTextChanged(searchView: TWXSearchView, query: CharSequence)
    }

    /**
     * Tints the inflated child instead of coloring this view, and uses one color for every state.
     */
    override fun setBackgroundColor(color: Int) {
        parent.backgroundTintList = TWXColorKit.setButtonColorTint(color, color, color)
    }

    fun setForegroundColor(color: Int) {
        editText.setTextColor(color)
        icon.imageTintList = TWXColorKit.setButtonColorTint(color, color, color)
    }

    fun setEditText(text: String) {
        this.editText.setText(text)
        this.editText.setSelection(text.length)
    }

    private fun onClickParent() {
        if (editText.requestFocus()) {
            TWXActivityKit.showKeyboard(context as AppCompatActivity)
        }
    }

    private fun onClickIcon() {
        if (editText.text.isEmpty()) {
            if (editText.requestFocus()) {
                TWXActivityKit.showKeyboard(context as AppCompatActivity)
            }
        } else {
            editText.setText("")
        }
    }
}
