/*
 * Handles a tap on an item's download icon. executeQuery resolves the collection the item links
 * to, or the item's own collection when it has no target, and caches the linked collection's items
 * in contentItems. onResult then switches that collection to on-demand download without a dialog.
 * This happens only for a non-root collection that is not offline, reached through a
 * collection-link item, with at least one content item.
 */
package com.allalin.articlelibrary.ui.activities.base

import com.allalin.articlelibrary.data.callbacks.TWXCallbackWithResult
import com.allalin.articlelibrary.data.room.RoomCallback
import com.allalin.articlelibrary.data.room.TWXDatabase
import com.allalin.articlelibrary.data.room.models.TWXCollection
import com.allalin.articlelibrary.data.room.models.TWXContentItem

class ToggleDownloadIconClickedOfflineCollectionOptionCallback(
        private val item: TWXContentItem,
        private val activity: TWXBaseCollectionActivity,
        private val callback: TWXCallbackWithResult<Boolean>
) : RoomCallback<Any> {

    /**
     * Only executeQuery fills this, and only on the targetCollectionId path; onResult reads it, so
     * both calls must run in that order on the same instance.
     */
    var contentItems: List<TWXContentItem>? = null

    override fun executeQuery(database: TWXDatabase): Any? {
        return if (item.targetCollectionId == null) {
            // Without a target, contentItems stays null, so onResult toggles nothing for this
            // item.
            database.collectionsDao()!!.getById(item.collectionId)
        } else {
            val collection = database.collectionsDao()!!.getById(item.targetCollectionId)

            collection?.let {
                contentItems = database.itemDao()?.getAllFromCollectionId(collection.projectId, collection.id)
            }

            collection
        }
    }

    override fun onResult(obj: Any?) {
        (obj as? TWXCollection)?.let { collection ->
            if (!collection.isRoot) {
                if (item.contentType.equals("collection-link", false)) {
                    contentItems?.let {
                        if (it.isNotEmpty()) {
                            if (collection.isOffline == false) {
                                TWXBaseCollectionActivity.isOnDemand = true

                                activity.toggleOfflineOptionCollectionOnlineOnDemandWithoutDialog(
                                        activity.project!!,
                                        collection,
                                        callback
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}
