package com.allalin.articlelibrary.ui

import android.app.Activity
import android.net.Uri
import android.os.Handler
import android.os.Looper
import com.allalin.articlelibrary.data.room.TWXDatabase
import com.allalin.articlelibrary.data.room.TWXDatabaseHelper
import com.allalin.articlelibrary.data.room.models.TWXCollection
import com.allalin.articlelibrary.data.room.models.TWXProject

/**
 * Collection look-ups for the link handlers. They run inside a database task (off the main thread,
 * with the database open) and hand the collection to the callback on the main thread, where the
 * callers start screens.
 */
object TWXCollectionHelper {

    fun getCollectionByNameWithContentItems(name: String, project: TWXProject, callback: TWXCollectionCallback) {
        val database = database()
        // A collection of that name in another project counts as not found, giving null.
        val collection = database.collectionsDao().find(name)?.takeIf { it.projectId == project.id }
        deliver(withContentItems(database, collection), callback)
    }

    fun getRootCollectionByProjectId(projectId: String, callback: TWXCollectionCallback) {
        // Root only, without its content items.
        deliver(database().collectionsDao().getRoot(projectId), callback)
    }

    fun getRootCollectionByProjectIdWithContentItems(projectId: String, callback: TWXCollectionCallback) {
        val database = database()
        deliver(withContentItems(database, database.collectionsDao().getRoot(projectId)), callback)
    }

    fun getCollectionById(id: String?, callback: TWXCollectionCallback) {
        val database = database()
        // A null id delivers null without a query.
        deliver(withContentItems(database, id?.let { database.collectionsDao().getById(it) }), callback)
    }

    /** Whether the link's host is the id of one of the project's content items. */
    fun isContentItemLink(uri: Uri, project: TWXProject, collection: TWXCollection?, activity: Activity): Boolean {
        val host = uri.host ?: return false
        // False when the database or the item is missing, or when the item belongs to another
        // project.
        return TWXDatabase.getInstance(activity)?.itemDao()?.getById(host)?.projectId == project.id
    }

    /**
     * Called only inside database tasks; the !! throws when TWXDatabaseHelper has no database to
     * give.
     */
    private fun database(): TWXDatabase = TWXDatabaseHelper.getDatabase(null)!!

    private fun withContentItems(database: TWXDatabase, collection: TWXCollection?): TWXCollection? {
        // In the collection's order, so a link's item number counts as the reader shows them
        collection?.setContentItems(database.itemDao().getAllFromCollectionId(collection.projectId, collection.id).sortedBy { it.sortOrder })
        return collection
    }

    private fun deliver(collection: TWXCollection?, callback: TWXCollectionCallback) {
        // Posting moves the callback off the database thread, one new main-looper Handler per
        // call.
        Handler(Looper.getMainLooper()).post { callback.onLoadCollection(collection) }
    }
}
