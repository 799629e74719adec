/*
 * Handles a long press on a collection-link or weblink item by toggling offline download of the
 * collection it points to, with a dialog. executeQuery resolves that collection and stores its
 * content items in contentItems. For a collection link it uses the target id, falling back to the
 * item's own collection id; for a weblink it uses TWXUrlNavigator. onResult then removes the
 * offline copy when the collection is already offline, and otherwise turns on on-demand download
 * through a dialog.
 */
package com.allalin.articlelibrary.ui.activities.base

import com.allalin.articlelibrary.data.callbacks.TWXCallbackWithResult
import com.allalin.articlelibrary.data.room.RoomCallback
import com.allalin.articlelibrary.data.room.TWXDatabase
import com.allalin.articlelibrary.data.room.models.TWXCollection
import com.allalin.articlelibrary.data.room.models.TWXContentItem
import com.allalin.articlelibrary.ui.TWXUrlNavigator

class ToggleLongPressOfflineCollectionOptionCallback(
        private val item: TWXContentItem,
        private val activity: TWXBaseCollectionActivity,
        private val callback: TWXCallbackWithResult<Boolean>
) : RoomCallback<Any> {

    /**
     * Written by executeQuery and read by onResult; it stays null when no collection was found.
     */
    var contentItems: List<TWXContentItem>? = null

    override fun executeQuery(database: TWXDatabase): Any? {
        val collection = if (item.contentType.equals("collection-link", false)) {
            if (item.targetCollectionId == null) {
                database.collectionsDao()!!.getById(item.collectionId)
            } else {
                database.collectionsDao()!!.getById(item.targetCollectionId)
            }
        } else if (item.contentType.equals("weblink", false)) {
            TWXUrlNavigator.getCollectionInWeblink(item, database)
        } else {
            // Any other content type yields no collection, so nothing more is queried and onResult
            // does nothing.
            null
        }
        collection?.let {
            contentItems = database.itemDao()?.getAllFromCollectionId(collection.projectId, collection.id)
        }
        return collection
    }

    override fun onResult(obj: Any?) {
        (obj as? TWXCollection)?.let { collection ->
            if (!collection.isRoot) {
                contentItems?.let {
                    // Root collections and collections without content items are never toggled.
                    if (it.isNotEmpty()) {
                        // Long press: this does need a dialog.
                        if (item.contentType.equals("collection-link", false) ||
                                item.contentType.equals("weblink", false)) {
                            //toggle download of that entire linked collection
                            val collectionIsOffline = collection.isOffline

                            if (collectionIsOffline) {
                                activity.toggleOfflineOptionCollectionOffline(
                                        activity.project!!,
                                        collection,
                                        item,
                                        callback
                                )
                            } else {
                                // The shared on-demand flag is set before the dialog opens,
                                // matching the tap path in
                                // ToggleDownloadIconClickedOfflineCollectionOptionCallback.
                                TWXBaseCollectionActivity.isOnDemand = true
                                activity.toggleOfflineOptionCollectionOnlineOnDemandWithDialog(activity.project!!, collection, callback)
                            }
                        }
                    }
                }
            }
        }
    }
}
