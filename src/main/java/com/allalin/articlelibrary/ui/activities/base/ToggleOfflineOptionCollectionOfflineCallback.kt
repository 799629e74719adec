/*
 * Reads the disk space stored for a collection and decides how to leave offline mode. executeQuery
 * asks the collections DAO for the size. onResult shows an OK/Cancel dialog whose confirmation
 * goes to OfflineDeleteConfirmedCallback with the same activity, collection, item, project and
 * callback. A size of zero or null skips the dialog and calls renewCollectionOffline(false)
 * directly.
 */
package com.allalin.articlelibrary.ui.activities.base

import com.allalin.articlelibrary.R
import com.allalin.articlelibrary.data.callbacks.TWXCallbackWithResult
import com.allalin.articlelibrary.data.room.RoomCallback
import com.allalin.articlelibrary.data.room.TWXDatabase
import com.allalin.articlelibrary.data.room.models.TWXCollection
import com.allalin.articlelibrary.data.room.models.TWXContentItem
import com.allalin.articlelibrary.data.room.models.TWXProject
import com.allalin.articlelibrary.ui.TWXAlerter

class ToggleOfflineOptionCollectionOfflineCallback(
        private val project: TWXProject,
        private val collection: TWXCollection,
        private val activity: TWXBaseCollectionActivity,
        private val contentItem: TWXContentItem,
        private val callback: TWXCallbackWithResult<Boolean>?
) : RoomCallback<Any?> {

    override fun executeQuery(database: TWXDatabase): Long? {
        return database.collectionsDao()!!.getCollectionSize(project.id, collection.id)
    }

    override fun onResult(obj: Any?) {
        val diskUsage = (obj as Long?)

        // Both 0L and null count as nothing to delete, so no confirmation is asked.
        if (diskUsage != 0L && diskUsage != null) {
            val message: String = activity.resources.getString(R.string.offline_dialog_delete_text)
            val thisContext = activity.context!!

            // The dialog title is empty; the message and both button labels come from string
            // resources.
            TWXAlerter.showOkCancel(
                    "",
                    message,
                    thisContext,
                    activity.resources.getString(R.string.offline_button_delete),
                    activity.resources.getString(R.string.cancel),
                    OfflineDeleteConfirmedCallback(activity, collection, contentItem, project, callback)
            )
        } else {
            activity.renewCollectionOffline(false)
        }
    }
}
