package com.allalin.articlelibrary.ui

import androidx.appcompat.app.AppCompatActivity

/**
 * A screen that shows a collection's content items.
 */
abstract class TWXCollectionListeningActivity : AppCompatActivity() {
    companion object {
        /** The form of a content item's id: letters, digits, dashes and underscores. */
        val ITEM_IDENTIFIER = Regex("[A-Za-z0-9_-]+")
    }
}
