package com.allalin.articlelibrary.data.room.interfaces

/**
 * The size of one cell in a collection grid: spans count in column widths, rowHeight in points.
 */
interface TWXIStyle {
    /**
     * Doubles allow fractional spans, e.g. 0.5 for half a column.
     */
    val colSpan: Double
    val rowSpan: Double
    val rowHeight: Double
}
