package com.allalin.articlelibrary.ui.activities.pdf

import android.content.Intent
import com.allalin.articlelibrary.data.room.RoomCallback
import com.allalin.articlelibrary.data.room.TWXDatabase
import com.allalin.articlelibrary.kits.TWXActivityKit

/**
 * A screen opened from the PDF download screen answered (not the paywall): the project, collection
 * and item are read again; after a reload of the data (message 9) the download screen starts over,
 * any other message closes it and is passed on.
 */
class ReloadRoomCallback(private val activity: TWXPDFDownloadProgressActivity, private val data: Intent) : RoomCallback<Any?> {
    override fun executeQuery(database: TWXDatabase): Any? {
        // Each one is read again only if the screen already had it.
        activity.project = activity.project?.let { database.projectsDao()!!.getProjectById(it.id) }
        activity.collection = activity.collection?.let { database.collectionsDao()!!.getById(it.id) }
        activity.contentItem = activity.contentItem?.let { database.itemDao()!!.getById(it.id) }
        return null
    }

    override fun onResult(result: Any?) {
        // A missing message counts as 2.
        val message = data.getIntExtra("com.allalin.twixlreader.MESSAGE", 2)
        // Message 9 reloads only with both project and item. Otherwise 9 is passed on and the
        // screen closes.
        if (message == 9 && activity.project != null && activity.contentItem != null) {
            activity.reloadData()
        } else {
            TWXActivityKit.finishWithMessage(message, activity, activity.collection, activity.contentItem)
        }
    }
}
