/*
 * Handles a page link. executeQuery finds the target item, first by the URI host inside the given
 * project and collection, otherwise by itemId. It records that item's collection, or flags that
 * the link stays in the current article. onResult derives a page number from the URI, rewrites the
 * last back-history entry, and optionally tracks analytics. It then chooses between same item,
 * same collection, opening the item, or reporting not-a-URL.
 */
package com.allalin.articlelibrary.ui

import android.app.Activity
import android.net.Uri
import com.allalin.articlelibrary.data.room.RoomCallback
import com.allalin.articlelibrary.data.room.TWXDatabase
import com.allalin.articlelibrary.data.room.models.TWXCollection
import com.allalin.articlelibrary.data.room.models.TWXContentItem
import com.allalin.articlelibrary.data.room.models.TWXProject
import com.allalin.articlelibrary.util.analytics.TWXNewAnalyticsService
import com.allalin.articlelibrary.util.categories.TWXString
import android.content.Intent
import androidx.activity.result.ActivityResultLauncher

class TpPageLinkCallback(
    private val itemId: String?,
    private val project: TWXProject?,
    private val collection: TWXCollection?,
    private val uri: Uri,
    private val currentPageNumber: Int,
    private val activity: Activity?,
    private val tpCollectionCallback: TWXUrlNavigator.TpCollectionCallback?,
    private val launcher: ActivityResultLauncher<Intent>,
    private val urlCallback: TWXUrlNavigator.UrlCallback?
) : RoomCallback<TWXContentItem?> {

    /**
     * Set only when one of the primary lookups finds an item; it stays null on the fallback path.
     */
    private var myCollection: TWXCollection? = null
    private var currentContentItem: TWXContentItem? = null
    /**
     * True only on the fallback path, where onResult can reach only the same-item or not-a-URL
     * branches, because both other branches need myCollection.
     */
    private var isCurrentArticle = false

    override fun executeQuery(database: TWXDatabase): TWXContentItem? {
        // The item named by itemId, used only for analytics tracking.
        currentContentItem = database.itemDao()?.getById(itemId)
        var contentItem: TWXContentItem? = null

        if (project != null && collection != null) {
            //search for article with the project id
            contentItem = database.itemDao()?.findbyProject(project.id, uri.host, collection.id)

        } else if (itemId != null) {
            contentItem = database.itemDao()?.getById(itemId)
        }

        // Only an item from the lookups above gets its collection resolved.
        if (contentItem != null) {
            myCollection = database.collectionsDao()?.getById(contentItem.collectionId)
            return contentItem
        }

        //search for article without the project id
        contentItem = database.itemDao()?.getById(itemId)
        // Reaching here means neither primary lookup found an item.
        isCurrentArticle = true

        return contentItem
    }

    override fun onResult(o: TWXContentItem?) {
        val newContentItem = o as TWXContentItem?
        var myPageNumber = 0

        try {
            // navto links use the fragment as the page directly, for example "#3" gives 3. Other
            // schemes subtract one, so "#3" gives 2 and "#0" gives 1 through Math.abs.
            if (uri.scheme.equals("navto", ignoreCase = true)) {
                myPageNumber = when {
                    uri.fragment.isNullOrEmpty() -> {
                        0
                    }

                    else -> {
                        Math.abs(uri.fragment!!.toInt())
                    }
                }

            } else {
                myPageNumber = when{
                    !uri.fragment.isNullOrEmpty() -> {
                        Math.abs(uri.fragment!!.toInt() - 1)
                    }

                    !uri.path.isNullOrEmpty() && uri.path!!.contains("/") -> {
                        // A path containing "/" is trimmed with TWXString.trimStringByString and
                        // parsed the same way as the fragment.
                        Math.abs(TWXString.trimStringByString(uri.path!!, "/").toInt() - 1)
                    }

                    else -> {
                        0
                    }
                }
            }

            //remove last page from stack and replace with new page
            if (isCurrentArticle && TWXUrlNavigator.historyBackList[TWXUrlNavigator.historyBackList.size-1].contains(uri.scheme + "://" + newContentItem!!.name)) {
                TWXUrlNavigator.historyBackList.removeAt(TWXUrlNavigator.historyBackList.size - 1)
                TWXUrlNavigator.onSaveHistoryBack(Uri.parse(uri.scheme + "://" + newContentItem.name + "/" + currentPageNumber), newContentItem, currentPageNumber)
            }

        } catch (exception: Exception) {
            //ignored: the page number keeps its last value
        }

        // A false flag suppresses exactly one tracking call and then resets itself to true.
        if (TWXUrlNavigator.trackAnalytics) {
            project?.let { TWXNewAnalyticsService.getInstance(activity!!)?.trackPageLink(it, collection, currentContentItem, currentPageNumber, uri.toString()) }
        } else {
            TWXUrlNavigator.trackAnalytics = true
        }


        if (
            newContentItem != null
            && tpCollectionCallback != null
            && newContentItem.id == itemId
        ) {
            // Only the page changes, and finish is not called in this branch.
            tpCollectionCallback.onUrlLoadIsSameContentItem(myPageNumber)

        } else if (tpCollectionCallback != null && myCollection != null && collection!!.id.equals(myCollection!!.id)){
            // Compares against the collection passed in; the item handed over may be null.
            tpCollectionCallback.onUrlLoadIsSameCollection(newContentItem, myPageNumber)

        } else if (newContentItem != null && myCollection != null) {
            //content item and collection found
            TWXNavigator.navigateToContentItem(newContentItem, myCollection!!, project!!, myPageNumber, activity!!, launcher)
            TWXUrlNavigator.finish(urlCallback)

        } else {
            // Nothing matched, so the link is reported as not a URL without finishing the
            // callback.
            urlCallback?.isNotUrl(uri)
        }
    }
}
