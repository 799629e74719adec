/*
 * Looks up a content item by id and then its collection, and once both are found opens the share
 * screen and finishes the URL callback. executeQuery passes the collection out through the shared
 * Ref holder rather than through its return value, and onResult reads it back from there. So
 * executeQuery must complete before onResult runs.
 */
package com.allalin.articlelibrary.ui

import android.app.Activity
import com.allalin.articlelibrary.data.room.RoomCallback
import com.allalin.articlelibrary.data.room.TWXDatabase
import com.allalin.articlelibrary.data.room.models.TWXCollection
import com.allalin.articlelibrary.data.room.models.TWXContentItem
import com.allalin.articlelibrary.data.room.models.TWXProject
import kotlin.jvm.internal.Ref

class ShareContentItemCallback(
    private val itemId: String,
    private val collection: Ref.ObjectRef<TWXCollection>,
    private val project: TWXProject?,
    private val activity: Activity?,
    private val urlCallback: TWXUrlNavigator.UrlCallback?
) : RoomCallback<TWXContentItem?> {

    override fun executeQuery(database: TWXDatabase): TWXContentItem? {
        // The collection is stored only when the item exists; otherwise the holder keeps whatever
        // it already held.
        database.itemDao()?.getById(itemId)?.let {
            collection.element = database.collectionsDao()?.getById(it.collectionId)
        }

        // The item is queried a second time here, and this result is what onResult receives.
        return database.itemDao()?.getById(itemId)
    }

    override fun onResult(o: TWXContentItem?) {
        val currentContentItem: TWXContentItem? = o
        val currentCollection: TWXCollection? = collection.element
        // If either value is null nothing happens, and the URL callback is not finished.
        if (currentContentItem != null && currentCollection != null){
            // A found item whose collection is absent is treated like a missing item.
            TWXNavigator.navigateToShare(project!!, currentCollection, currentContentItem, activity!!)
            TWXUrlNavigator.finish(urlCallback)
        }
    }
}
