/*
 * Runs when the reader confirms removing a collection's offline content. The download is stopped
 * through the job manager before the database task is queued, then ToggleOfflineCompleteCallback
 * handles the collection, content item and project. The optional result callback is passed on to
 * it unchanged.
 */
package com.allalin.articlelibrary.ui.activities.base

import com.allalin.articlelibrary.data.callbacks.TWXCallback
import com.allalin.articlelibrary.data.callbacks.TWXCallbackWithResult
import com.allalin.articlelibrary.data.download.TWXDownloadManager
import com.allalin.articlelibrary.data.room.TWXDatabaseHelper
import com.allalin.articlelibrary.data.room.models.TWXCollection
import com.allalin.articlelibrary.data.room.models.TWXContentItem
import com.allalin.articlelibrary.data.room.models.TWXProject

/**
 * The "Delete" button of the remove-offline-content dialog: stops the collection's offline
 * download, then turns the collection back to online and frees its files.
 */
class OfflineDeleteConfirmedCallback(
        private val activity: TWXBaseCollectionActivity,
        private val collection: TWXCollection,
        private val contentItem: TWXContentItem,
        private val project: TWXProject,
        private val callback: TWXCallbackWithResult<Boolean>?) : TWXCallback() {

    override fun callback() {
        // A missing job manager skips the stop; the collection is passed as a one-element array.
        TWXDownloadManager.getJobManager(activity)?.stopDownloadingCollections(project, arrayOf(collection))
        // The toggle runs as a database task, which starts only after the download stop above.
        TWXDatabaseHelper.executeTask(activity, ToggleOfflineCompleteCallback(collection, activity, contentItem, project, callback))
    }
}
