/*
 * Plain mutable holders that a JSON reader fills field by field to describe a cell's look: colors,
 * insets, image, line and text layers, text lines with their own layout and style, and a
 * table-of-contents text style. The three layer types share position, relative size, padding and
 * background through the open base class, so code can handle any layer as a TWXBaseLayer. Every
 * field has a default, so a key missing from the JSON leaves null, 0 or false, or 1.0 for alpha,
 * relative size and line height multiple.
 */
package com.allalin.articlelibrary.data.room.models.style

// The cell style parts an item style stores as JSON (Gson, field name = JSON key).

class TWXColor {
    var hex: String? = null
    /**
     * Defaults to 1.0 when the JSON has no alpha key.
     */
    var alpha: Double = 1.0
    var transparent: Boolean = false
}

class TWXInsets {
    /**
     * Each side is nullable, so a side the JSON leaves out stays distinct from a side set to 0.
     */
    var top: Double? = null
    var left: Double? = null
    var bottom: Double? = null
    var right: Double? = null
}

open class TWXBaseLayer {
    var position: String? = null
    /**
     * Defaults to 1.0 when the layer's JSON does not set it.
     */
    var relativeSize: Double = 1.0
    var padding: TWXInsets? = null
    var backgroundColor: TWXColor? = null
}

class TWXImageLayer : TWXBaseLayer() {
    var image: String? = null
    var contentMode: String? = null
}

class TWXLineLayer : TWXBaseLayer() {
    var lineColor: TWXColor? = null
    var linePosition: String? = null
    var lineWidth: Double = 0.0
}

class TWXTextLayer : TWXBaseLayer() {
    /**
     * Null when the JSON has no textLines key, which is not the same as an empty list.
     */
    var textLines: List<TWXTextLine>? = null
}

class TWXTextLine {
    var text: String? = null
    var layout: Layout? = null
    var style: Style? = null

    class Layout {
        var centerVertically: Boolean = false
        var centerHorizontally: Boolean = false
        var padding: TWXInsets? = null
        var margins: TWXInsets? = null
        var numberOfLines: Int = 0
    }

    class Style {
        var font: Font? = null
        var textColor: TWXColor? = null
        var backgroundColor: TWXColor? = null
        var borderColor: TWXColor? = null
        var borderWidth: Double? = null
        /**
         * Field name is the JSON key, so these keys carry the "is" prefix as the fields do.
         */
        var isHasLeftBorder: Boolean = false
        var isHasRightBorder: Boolean = false
        var isHasTopBorder: Boolean = false
        var isHasBottomBorder: Boolean = false
        var textAlignment: String? = null
        var textTransform: String? = null
        var lineHeightMultiple: Double = 1.0
    }

    class Font {
        var id: String? = null
        var size: Int = 0
    }
}

class TWXTocStyle {
    var id: String? = null
    var tocTitleText: String? = null
    var tocTitleTextTransform: String? = null
    var tocSubtitleText: String? = null
    var tocSubtitleTextTransform: String? = null
}
