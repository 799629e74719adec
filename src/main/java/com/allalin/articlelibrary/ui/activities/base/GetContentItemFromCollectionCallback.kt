/*
 * Looks up the content items whose target collection is the given collection in the given project,
 * and records the first one on the activity as its clicked content item. executeQuery produces the
 * list, and onResult receives it as an untyped object.
 */
package com.allalin.articlelibrary.ui.activities.base

import com.allalin.articlelibrary.data.room.RoomCallback
import com.allalin.articlelibrary.data.room.TWXDatabase
import com.allalin.articlelibrary.data.room.models.TWXCollection
import com.allalin.articlelibrary.data.room.models.TWXContentItem
import com.allalin.articlelibrary.data.room.models.TWXProject

class GetContentItemFromCollectionCallback(
        private val project: TWXProject,
        private val collection: TWXCollection,
        private val activity: TWXBaseCollectionActivity) : RoomCallback<Any?> {

    override fun executeQuery(database: TWXDatabase): List<TWXContentItem>? {
        return database.itemDao()?.getByTargetCollectionId(project.id, collection.id)
    }

    override fun onResult(obj: Any?) {
        val result = (obj as? List<*>)

        // A null result, an empty list or a first element that is not a TWXContentItem leaves
        // clickedContentItem unchanged.
        if (result?.isNotEmpty() == true) {
            activity.clickedContentItem = result[0] as? TWXContentItem
        }
    }
}
