/*
 * Resolves a collection by name and a content item by name inside it for one project, then decides
 * where to navigate. executeQuery fills myCollection, and sometimes myContentItem, as side
 * effects. onResult reads those fields together with the returned item and takes the first
 * matching case, in this order: not a URL, same item, same collection, direct item open, and the
 * collection view. Every case except not-a-URL and the non-pdf direct open finishes the URL
 * callback.
 */
package com.allalin.articlelibrary.ui

import android.app.Activity
import android.net.Uri
import com.allalin.articlelibrary.data.room.RoomCallback
import com.allalin.articlelibrary.data.room.TWXDatabase
import com.allalin.articlelibrary.data.room.models.TWXCollection
import com.allalin.articlelibrary.data.room.models.TWXContentItem
import com.allalin.articlelibrary.data.room.models.TWXProject
import android.content.Intent
import androidx.activity.result.ActivityResultLauncher

class TpCollectionContentItemNavigation(
    private val collectionName: String,
    private val project: TWXProject,
    private val finalContentItemName: String,
    private val urlCallback: TWXUrlNavigator.UrlCallback?,
    private val uri: Uri,
    private val tpCollectionCallback: TWXUrlNavigator.TpCollectionCallback?,
    private val contentItemId: String?,
    private val finalPageNumber: Int,
    private val collection: TWXCollection?,
    private val extern: Boolean,
    private val activity: Activity?,
    private val launcher: ActivityResultLauncher<Intent>
) : RoomCallback<TWXContentItem?> {

    /**
     * Written by executeQuery and read by onResult, so the query has to run first.
     */
    private var myCollection: TWXCollection? = null
    /**
     * Set only for a collection holding a single pdf item that opens as "detail"; used by the
     * collection view fallback.
     */
    private var myContentItem: TWXContentItem? = null

    override fun executeQuery(database: TWXDatabase): TWXContentItem? {
        myCollection = database.collectionsDao()?.find(collectionName)

        //a collection that is not free is replaced by its preview collection
        if (myCollection?.isFree == false && myCollection?.previewCollectionId?.isNotEmpty() == true ){
            // The preview id is already known to be non-empty from the check above.
            myCollection = database.collectionsDao()?.getById(myCollection?.previewCollectionId ?: "")
        }

        myCollection?.let {
            // A single-item collection is special-cased. Its one pdf item is remembered when the
            // collection opens as "detail"; note that "pdf" is compared case-sensitively here.
            if (database.itemDao()!!.getCount(project.id, it.id) == 1){
                @Suppress("RedundantNullableReturnType")
                val currentCI: TWXContentItem? = database.itemDao()?.getAll(project.id, it.id)!!.get(0)
                if (currentCI?.contentType == "pdf"){
                    if (it.openCollectionAs == "detail"){
                        myContentItem = currentCI
                    }
                }
            }
            // The name match is returned whether or not myContentItem was set, and it may be null.
            return database.itemDao()?.findByCollection(project.id, it.id, finalContentItemName)
        }
        // No collection found: onResult reports not-a-URL.
        return null
    }

    override fun onResult(o: TWXContentItem?) {
        val currentContentItem: TWXContentItem? = o
        if (myCollection == null) {
            // This branch does not call finish.
            urlCallback?.isNotUrl(uri)

        } else if (
            tpCollectionCallback != null
            && currentContentItem != null
            && currentContentItem.id == contentItemId
        ){
            // An id equal to contentItemId means the requested item is already open, so only the
            // page changes.
            tpCollectionCallback.onUrlLoadIsSameContentItem(finalPageNumber)
            TWXUrlNavigator.finish(urlCallback)

        } else if (tpCollectionCallback != null && collection != null && collection.id == myCollection!!.id && !extern) {
            tpCollectionCallback.onUrlLoadIsSameCollection(currentContentItem, finalPageNumber)
            TWXUrlNavigator.finish(urlCallback)

        } else if (currentContentItem != null && currentContentItem.contentType.equals("pdf", ignoreCase = true) && myCollection?.isFree == true && (!myCollection!!.isAtomic || myCollection!!.isOffline)) {
            TWXNavigator.navigateToContentItem(currentContentItem, myCollection, project, finalPageNumber, activity!!, launcher)
            TWXUrlNavigator.finish(urlCallback)

        } else if (currentContentItem != null && myCollection?.isFree == true && (!myCollection!!.isAtomic || myCollection!!.isOffline)) {
            // Same conditions as above for non-pdf items, but finish is not called afterwards.
            TWXNavigator.navigateToContentItem(currentContentItem, myCollection, project, finalPageNumber, activity!!, launcher)

        } else {
            // The single pdf "detail" item from executeQuery takes priority over the name match.
            if (myContentItem == null) {
                myContentItem = currentContentItem
            }

            TWXNavigator.navigateToViewControllerForCollection(myCollection, myContentItem, project, activity!!, true, false, finalPageNumber, launcher)
            TWXUrlNavigator.finish(urlCallback)
        }
    }
}
