package com.allalin.articlelibrary.kits

import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable

import com.allalin.articlelibrary.kits.core.TWXLogger

object TWXBackgroundImageKit {
    /**
     * Decodes a background image no larger than it needs to be to cover width x height; null when
     * the file can't be read.
     */
    fun getDrawableFromPath(path: String, context: Context, tag: String, width: Int, height: Int): Drawable? {
        val options = BitmapFactory.Options()
        // The first pass reads only the image's size and allocates no pixels, so the sample size
        // can be chosen before decoding.
        options.inJustDecodeBounds = true
        BitmapFactory.decodeFile(path, options)
        options.inSampleSize = TWXPixelKit.calculateInSampleSize(options, width, height)
        options.inJustDecodeBounds = false
        val bitmap = BitmapFactory.decodeFile(path, options)
        // A file that is missing or can't be decoded gives null here.
        if (bitmap == null) {
            TWXLogger.warn("No background image for $tag at $path")
            return null
        }
        return BitmapDrawable(context.resources, bitmap)
    }
}
