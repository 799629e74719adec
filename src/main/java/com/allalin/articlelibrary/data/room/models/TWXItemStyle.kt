/*
 * Holds one cell's style as a Room row. It reports its grid size through TWXIStyle and also keeps
 * a background colour, image, text, line and status layers, and an optional table-of-contents
 * style. Every field has a default: colSpan and rowSpan are 1.0 and rowHeight is 0.0.
 */
package com.allalin.articlelibrary.data.room.models

import com.allalin.articlelibrary.data.room.interfaces.TWXIStyle
import com.allalin.articlelibrary.data.room.models.style.TWXColor
import com.allalin.articlelibrary.data.room.models.style.TWXImageLayer
import com.allalin.articlelibrary.data.room.models.style.TWXLineLayer
import com.allalin.articlelibrary.data.room.models.style.TWXTextLayer
import com.allalin.articlelibrary.data.room.models.style.TWXTocStyle
import java.util.Locale

/**
 * The style of one cell: its size in the grid and the layers drawn in it (table item_styles).
 */
data class TWXItemStyle(
    var id: String = "",
    override var colSpan: Double = 1.0,
    var projectId: String? = null,
    override var rowSpan: Double = 1.0,
    override var rowHeight: Double = 0.0,
    var backgroundColor: TWXColor? = null,
    var imageLayers: List<TWXImageLayer>? = null,
    var textLayers: List<TWXTextLayer>? = null,
    var lineLayers: List<TWXLineLayer>? = null,
    var statusLayers: List<TWXTextLayer>? = null,
    var tocStyle: TWXTocStyle? = null
) : TWXIStyle {

    /** Applies a text transform of the style: "lowercase", "uppercase" or "titlecase". */
    fun transformString(text: String?, transform: String): String {
        // Null text becomes "", so every transform, known or not, returns a non-null string.
        val value = text ?: ""
        // Case follows the default locale, so in Turkish "i" uppercases to "İ". Titlecase splits
        // on single spaces: "a  b" keeps its empty middle word and gives "A  B". An unknown
        // transform returns the text unchanged.
        return when (transform) {
            "lowercase" -> value.lowercase(Locale.getDefault())
            "uppercase" -> value.uppercase(Locale.getDefault())
            "titlecase" -> value.split(" ").joinToString(" ") { word -> word.replaceFirstChar { it.titlecase(Locale.getDefault()) } }
            else -> value
        }
    }
}
