/*
 * Tints a drawable with a colour; a null drawable is ignored.
 */
package com.allalin.articlelibrary.kits

import android.graphics.drawable.Drawable

import androidx.core.graphics.drawable.DrawableCompat

object TWXDrawableKit {
    fun setTintColor(drawable: Drawable?, color: Int) {
        if (drawable != null) {
            // mutate() gives this drawable its own state, so the tint does not spread to other
            // drawables loaded from the same resource.
            DrawableCompat.setTint(drawable.mutate(), color)
        }
    }
}
