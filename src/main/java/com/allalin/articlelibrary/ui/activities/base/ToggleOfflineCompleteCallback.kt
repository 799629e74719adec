/*
 * Takes a collection out of offline mode and frees its items' disk space. executeQuery saves the
 * collection with isOffline cleared, refreshes the triggering content item and flags the removal
 * on the activity. Then, in one transaction, it clears the disk cache and zeroes diskUsage of each
 * item that mayBeDeleted allows, saving each back. onResult reloads the activity's data and
 * reports false to the optional callback.
 */
package com.allalin.articlelibrary.ui.activities.base

import com.allalin.articlelibrary.data.callbacks.TWXCallbackWithResult
import com.allalin.articlelibrary.data.room.RoomCallback
import com.allalin.articlelibrary.data.room.TWXDatabase
import com.allalin.articlelibrary.data.room.models.TWXCollection
import com.allalin.articlelibrary.data.room.models.TWXContentItem
import com.allalin.articlelibrary.data.room.models.TWXProject

class ToggleOfflineCompleteCallback(
        private val collection: TWXCollection,
        private val activity: TWXBaseCollectionActivity,
        private val contentItem: TWXContentItem,
        private val project: TWXProject,
        private val callback: TWXCallbackWithResult<Boolean>?) : RoomCallback<Any?> {


    override fun executeQuery(database: TWXDatabase): List<TWXContentItem>? {
        // The flag is changed on the passed object itself, so callers holding this collection see
        // it as not offline too.
        collection.isOffline = false

        database.runInTransaction {
            database.collectionsDao()!!.insert(collection)
        }

        activity.reloadContentItem(contentItem)
        activity.isDownloadRemoved = true

        val contentItemsList = database.itemDao()!!.getAllFromCollectionId(project.id, collection.id)

        database.runInTransaction {
            if (contentItemsList!!.isNotEmpty()) {
                contentItemsList.forEach { contentItem ->
                    if (contentItem!!.mayBeDeleted(database)) {
                        // Without a context the cache files are kept, but diskUsage is still reset
                        // and saved.
                        activity.context?.let { contentItem.clearDiskCache(it) }
                        contentItem.diskUsage = 0
                        database.itemDao()!!.insert(contentItem)
                    }
                }
            }
        }

        return null
    }

    override fun onResult(obj: Any?) {
        activity.reloadData(activity.launcher) { }
        callback?.callback(false)
    }
}
