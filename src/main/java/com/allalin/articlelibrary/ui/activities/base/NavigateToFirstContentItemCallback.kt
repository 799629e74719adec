/*
 * Finds the content item with the lowest sort order in a collection and opens it. executeQuery
 * loads and sorts the collection's items. onResult reloads the activity's data, then hands a
 * weblink item to the activity's web-link handler and any other item to TWXNavigator.
 */
package com.allalin.articlelibrary.ui.activities.base

import android.app.Activity
import com.allalin.articlelibrary.data.room.RoomCallback
import com.allalin.articlelibrary.data.room.TWXDatabase
import com.allalin.articlelibrary.data.room.models.TWXCollection
import com.allalin.articlelibrary.data.room.models.TWXContentItem
import com.allalin.articlelibrary.data.room.models.TWXProject
import com.allalin.articlelibrary.ui.TWXNavigator

class NavigateToFirstContentItemCallback(
        private val project: TWXProject,
        private val collection: TWXCollection?,
        private val activity: TWXBaseCollectionActivity) : RoomCallback<Any?> {

    override fun executeQuery(database: TWXDatabase): TWXContentItem? {
        val contentItemsList = database.itemDao()!!.getAllFromCollectionId(project.id, collection!!.id) as ArrayList<TWXContentItem>

        // Sorting ascending by sortOrder makes the first element independent of the DAO's order;
        // compareBy places null items or null sort orders before all others.
        contentItemsList.sortWith(compareBy { it?.sortOrder })

        // An empty collection returns null.
        return contentItemsList.firstOrNull()
    }

    override fun onResult(obj: Any?) {
        (obj as TWXContentItem?)?.let { contentItem ->

            activity.reloadData(activity.launcher) { }
            if (contentItem.contentType == "weblink") {
                //follow action on weblink
                activity.navigateToWebLink(contentItem)
            } else if (collection!!.openCollectionAs.equals("detail", true) == false) {
                TWXNavigator.navigateToContentItem(
                        contentItem,
                        collection,
                        project,
                        activity.itemPageNumber,
                        (activity.context as Activity?)!!,
                        activity.launcher
                )
            }
        }
    }
}
