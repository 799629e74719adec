/*
 * Computes item rectangles for a free-flow grid and hands them to a TWXFreeFlowLayoutManager.
 * Callers set the manager, column count and spacing, then call start, which runs layout on the IO
 * dispatcher and delivers the list on the main dispatcher. The renew flag blocks a second run
 * until that delivery. Layout fills bands from top to bottom: taller items stay in a current-row
 * list as obstacles, and each later item first tries the gaps to their left before being appended.
 * Subclasses supply each item's style and keep-on-screen flag, and horizontal managers get the
 * same computation with the axes flipped afterwards.
 */
package com.allalin.articlelibrary.ui.collection.base.calculator

import android.content.Context
import com.allalin.articlelibrary.data.room.interfaces.TWXIStyle
import com.allalin.articlelibrary.kits.TWXPixelKit
import com.allalin.pageslibrary.layoutManager.TWXFreeFlowLayoutManager
import com.allalin.pageslibrary.layoutManager.TWXLayoutData
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

abstract class TWXNewBaseCalculator(val context: Context) {

    private var manager: TWXFreeFlowLayoutManager? = null
    /**
     * Set by start and cleared only on the main dispatcher after setLayoutData, so a start during
     * a run returns true but schedules nothing.
     */
    private var isRenewDataHappening = false
    private var numberOfColumns = 0
    private var spacing = 0

    /**
     * Returns the first value above the threshold, else 0. The threshold is integer half spacing
     * on the first row and full spacing after. With spacing 10 on a later row and a scaled
     * rowHeight of 0, itemHeight is 10, which is not above 10, so the rowSpan value is used; if
     * that is also at most 10, the item is skipped.
     */
    private fun getRowValue(isFirst: Boolean, vararg rows: Double): Double {
        for (value in rows) {
            if (isFirst) {
                if (value > spacing / 2) return value
            } else {
                if (value > spacing) return value
            }
        }
        return 0.0
    }

    /**
     * Returns the first positive value smaller than the last argument, else the last, so a column
     * span is clamped to the usable width. With 300 usable and 100 per column, colSpan 2 gives
     * 200, colSpan 5 gives 300, and colSpan 0 also gives the full 300.
     */
    private fun getColumnValue(vararg columns: Double): Double {
        for (i in columns.indices) {
            if (columns[i] > 0 && columns[i] < columns[columns.size - 1]) return columns[i]
        }
        return columns[columns.size - 1]
    }

    private fun layout(height: Int, width: Int, itemCount: Int) {
        var nextLeft = 0.0
        var nextTop = -1.0

        val layoutData = arrayListOf<TWXLayoutData>()
        val currentRow = arrayListOf<TWXLayoutData>()

        val isHorizontal = this.manager!!.canScrollHorizontally()
        var index = 0
        var rowNr = 0
        var top = (if (isHorizontal) this.manager!!.spacingLeft else this.manager!!.spacingTop).toDouble()
        var startLeft = (if (isHorizontal) this.manager!!.spacingTop else this.manager!!.spacingLeft).toDouble()
        // Reduces to the far extent minus the trailing spacing. Width 1000 with spacingRight 20
        // gives 980, and with spacingLeft 20, four columns are 240 each.
        var maxLeft = ((if (isHorizontal) height else width) -
                startLeft -
                (if (isHorizontal) this.manager!!.spacingBottom else this.manager!!.spacingRight)) + startLeft
        val defaultColumnWidth = (maxLeft - startLeft) / this.numberOfColumns

        while (index < itemCount) {
            var row = 0.0
            var thisbottom = nextTop

            do {
                var fits = false
                var column = 0.0

                if (getItemStyle(index) != null) {
                    // Spacing is added into the item's height. A scaled rowHeight of 100 with
                    // spacing 10 gives 105 on the first row and 110 after.
                    val item = getItemStyle(index)!!

                    // row height
                    val itemHeight = if (rowNr == 0) {
                        (TWXPixelKit.scaledPixel(item.rowHeight.toFloat(), this.context) + this.spacing / 2).toDouble()
                    } else {
                        (TWXPixelKit.scaledPixel(item.rowHeight.toFloat(), this.context).toDouble() + this.spacing.toDouble())
                    }

                    // row and column size
                    val columnSpan = defaultColumnWidth * item.colSpan
                    val rowSpan = defaultColumnWidth * item.rowSpan

                    column = getColumnValue(columnSpan, maxLeft - startLeft)
                    row = getRowValue((rowNr == 0), itemHeight, rowSpan)
                }

                // move to next item if itemHeight or itemWidth == 0
                if (row == 0.0 || column == 0.0) {
                    // A skipped item gets no layout data, so positions in layoutData differ from
                    // item indices; the id string keeps the index.
                    index += 1
                    nextLeft = startLeft
                    fits = true
                } else {
                    // if the first item keeps the size of the current first item, reuse its position
                    if (index == 0 && this.manager!!.getLayoutData() != null && this.manager!!.getLayoutData()!!.isNotEmpty()) {
                        // When the first item has the same floored size as in the manager's
                        // current layout, it starts at the manager's first-item top and left
                        // instead of the origin.
                        val data = this.manager!!.getLayoutData()
                        if (Math.floor(row) == Math.floor(data!![0].height) && Math.floor(column) == Math.floor(data!![0].width)) {
                            top = this.manager!!.getFirstHeightItemTop().toDouble()
                            nextLeft = this.manager!!.getFirstWidthItemLeft().toDouble()
                        }
                    }

                    // position in currentRow where the new item is inserted
                    var insertIndex = 0

                    // currentRow stays sorted by left edge through insertIndex, so each gap lies
                    // between the previous item's right edge (or startLeft) and this item's left
                    // edge.
                    if (currentRow.size > 0) {
                        // fit current row
                        for ((i, rowItem) in currentRow.withIndex()) {
                            val right = if (i > 0) { currentRow[i - 1].getRight() } else { startLeft }
                            if (Math.floor(right + column) <= Math.floor(rowItem.left)) {
                                nextLeft = right
                                insertIndex = i
                                fits = true
                                break
                            }
                        }

                        val item = currentRow[currentRow.size - 1]
                        // If no gap fits and the item cannot follow the last one, fits stays
                        // false. Index is not advanced, and the item is retried in the next band
                        // at a lower top.
                        if (!fits && Math.floor(item.getRight() + column) <= Math.floor(maxLeft)) {
                            nextLeft = item.getRight()
                            insertIndex = currentRow.size
                            fits = true
                        }
                    } else {
                        nextLeft = startLeft
                        fits = true
                    }

                    // add data to the current row
                    if (fits) {
                        var right = nextLeft + column
                        var data: TWXLayoutData

                        if (Math.floor(right) > Math.floor(maxLeft)) {
                            data = TWXLayoutData(
                                    index.toString(),
                                    top,
                                    top + row,
                                    startLeft,
                                    startLeft + column,
                                    keepOnScreen(index))
                        } else {
                            data = TWXLayoutData(
                                    index.toString(),
                                    top,
                                    top + row,
                                    nextLeft,
                                    right,
                                    keepOnScreen(index))
                        }

                        if (Math.floor(thisbottom) == -1.0 || Math.floor(thisbottom) > Math.floor(data!!.bottom)) {
                            thisbottom = data!!.bottom
                        }

                        layoutData.add(data!!)
                        currentRow.add(insertIndex, data!!)
                        index++
                    }
                }

                // Ends the band once the line is full or all items are consumed.
                if (Math.floor(nextLeft + column) > Math.floor(maxLeft) || index >= itemCount) {
                    break
                }
            } while (fits)

            // delete all items from currentRow where bottom <= thisbottom
            // find nextTop for next row
            nextTop = -1.0

            // Removes the items whose bottom reaches thisbottom, the smallest bottom seen, and
            // moves top there. Taller items stay as obstacles, and nextTop becomes the smallest
            // bottom among them.
            for (i in currentRow.size - 1 downTo 0) {
                val data = currentRow[i]

                if (Math.floor(data.bottom) <= Math.floor(thisbottom)) {
                    top = data.bottom
                    currentRow.removeAt(i)
                } else if (Math.floor(nextTop) == -1.0 || Math.floor(nextTop) > Math.floor(data.bottom)) {
                    nextTop = data.bottom
                }
            }

            // increase row number
            rowNr++
        }

        // find the lowest bottom of the remaining items
        nextTop = 0.0
        for (rowItem in currentRow) {
            if (Math.floor(rowItem.bottom) > Math.floor(nextTop)) {
                nextTop = rowItem.bottom
            }
        }

        // Items ending at the greatest remaining bottom with rowHeight above 0 are swapped in
        // place for a copy whose bottom is raised by half the spacing. For example, an item at top
        // 0 with height 110 and spacing 10 ends at 105.
        for (i in currentRow.size - 1 downTo 0) {
            val item = currentRow[i]
            val index = layoutData.indexOf(item)
            // The layout data's id is the item's index.
            val style = this.getItemStyle(item.id.toInt())

            // replace the lowest items by a copy without the trailing half spacing
            style?.let { rowStyle ->
                if (Math.floor(item.bottom) >= Math.floor(nextTop) && rowStyle.rowHeight > 0) {
                    val newData = TWXLayoutData(
                            item.id,
                            item.top,
                            item.top + (item.height - this.spacing.toDouble() / 2),
                            item.left,
                            item.left + item.width,
                            item.isKeepOnScreen)
                    layoutData.add(index, newData)
                    layoutData.remove(item)
                }
            }
        }

        // Both branches deliver on the main dispatcher and clear the renew flag only there.
        // Horizontal data is flipped first because it was computed with swapped axes.
        if (!isHorizontal) {
            CoroutineScope(Dispatchers.Main).launch {
                this@TWXNewBaseCalculator.manager!!.setLayoutData(layoutData)
                this@TWXNewBaseCalculator.isRenewDataHappening = false
            }
        } else {
            // if isHorizontal flip x & y
            for (item in layoutData) {
                item.reverse()
            }
            CoroutineScope(Dispatchers.Main).launch {
                this@TWXNewBaseCalculator.manager!!.setLayoutData(layoutData)
                this@TWXNewBaseCalculator.isRenewDataHappening = false
            }
        }
    }

    abstract fun getItemStyle(index: Int): TWXIStyle?
    abstract fun keepOnScreen(index: Int): Boolean

    fun setManager(manager: TWXFreeFlowLayoutManager?) {
        this.manager = manager
    }

    fun setNumberOfColumns(numberOfColumns: Int) {
        this.numberOfColumns = numberOfColumns
    }

    fun setSpacing(spacing: Int) {
        this.spacing = spacing
    }

    fun start(itemCount: Int): Boolean {
        // Returns false without scheduling when there are no items, no manager, or a zero-sized
        // manager.
        if (itemCount <= 0 || this.manager == null || this.manager?.height == 0 || this.manager?.width == 0) {
            return false
        }

        if (!this.isRenewDataHappening) {
            this.isRenewDataHappening = true

            CoroutineScope(Dispatchers.IO).launch {
                this@TWXNewBaseCalculator.layout(this@TWXNewBaseCalculator.manager!!.height, this@TWXNewBaseCalculator.manager!!.width, itemCount)
            }
        }
        return true
    }
}
