package com.allalin.articlelibrary.ui.detail

import com.allalin.articlelibrary.data.room.models.TWXContentItem

/**
 * What a detail page asks of the screen that holds it: open a link (true when handled), show, hide
 * or toggle the toolbar and the table of contents, share an item, and allow or stop swiping.
 */
interface TWXDetailPageDelegate {
    /**
     * Returns true when the link was handled; url and item may be null.
     */
    fun onLoadURL(url: String?, item: TWXContentItem?, tocItem: Boolean): Boolean

    fun onDetailPageShowNavigationTools()

    fun onDetailPageHideNavigationTools()

    fun onDetailPageToggleNavigationTools()

    fun onDetailPageShowTOC()

    fun onDetailPageHideTOC()

    fun onDetailPageToggleTOC()

    fun onDetailPageShowShare(item: TWXContentItem?)

    fun onResetSwiping()

    fun onDisableSwiping()
}
