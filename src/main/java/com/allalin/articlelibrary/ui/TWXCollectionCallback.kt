package com.allalin.articlelibrary.ui

import com.allalin.articlelibrary.data.room.models.TWXCollection

/**
 * Receives a collection looked up by TWXCollectionHelper, on the main thread; null when none was found.
 */
interface TWXCollectionCallback {
    /**
     * Called once per look-up; check for null before using the collection.
     */
    fun onLoadCollection(collection: TWXCollection?)
}
