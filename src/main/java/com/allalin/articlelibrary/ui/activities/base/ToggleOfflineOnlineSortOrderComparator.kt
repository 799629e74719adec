/*
 * Orders content items by ascending sortOrder with compareValues, placing null items or null sort
 * orders first.
 */
package com.allalin.articlelibrary.ui.activities.base

import com.allalin.articlelibrary.data.room.models.TWXContentItem

class ToggleOfflineOnlineSortOrderComparator<T> : Comparator<TWXContentItem> {
    override fun compare(a: TWXContentItem?, b: TWXContentItem?) = compareValues(a?.sortOrder, b?.sortOrder)
}
