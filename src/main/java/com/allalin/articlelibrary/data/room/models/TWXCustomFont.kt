package com.allalin.articlelibrary.data.room.models

import android.content.Context
import android.graphics.Typeface
import com.allalin.articlelibrary.kits.TWXFileKit

/**
 * A font of a project, downloaded with the project's resources into the fonts folder as
 * "<id>.<fontType>" (table costum_fonts).
 */
data class TWXCustomFont(
    var id: String,
    var fontType: String?,
    var checksum: String?,
    var projectId: String?
) {
    /**
     * For id "f1" and fontType "ttf" this is <fontsPath>/f1.ttf; a null fontType gives the suffix
     * ".null".
     */
    fun getFontPath(context: Context): String = TWXFileKit.fontsPath(context) + "/" + id + "." + fontType

    fun isDownloaded(context: Context): Boolean = TWXFileKit.fileExists(getFontPath(context))

    /**
     * Null until the file exists, so callers need a fallback typeface.
     */
    fun getTypeface(context: Context): Typeface? =
        if (isDownloaded(context)) Typeface.createFromFile(getFontPath(context)) else null
}
