package com.allalin.pdflibrary.models.listeners

/** Page events of the PDF viewer. */
interface PageEventListener {
    /**
     * Every gotoPage calls this, then onPageVisible with the same page.
     */
    fun onPageChanged(prevPageIndex: Int, curPageIndex: Int)

    fun onPageVisible(index: Int)
}
