/*
 * Behaves like TpCollectionRootNavigation. It fetches the project's root collection, opens its
 * collection view at page 0 without a content item, then finishes the URL callback.
 */
package com.allalin.articlelibrary.ui

import android.app.Activity
import com.allalin.articlelibrary.data.room.RoomCallback
import com.allalin.articlelibrary.data.room.TWXDatabase
import com.allalin.articlelibrary.data.room.models.TWXCollection
import com.allalin.articlelibrary.data.room.models.TWXProject
import android.content.Intent
import androidx.activity.result.ActivityResultLauncher

class TpCollectionRootNavigationFallback(
    private val project: TWXProject,
    private val activity: Activity?,
    private val launcher: ActivityResultLauncher<Intent>,
    private val urlCallback: TWXUrlNavigator.UrlCallback?
) : RoomCallback<TWXCollection?> {

    override fun executeQuery(database: TWXDatabase): TWXCollection? {
        // Null when the DAO is missing or the project has no root collection.
        return database.collectionsDao()?.getRoot(project.id)
    }

    override fun onResult(`object`: TWXCollection?) {
        // A null root is forwarded as-is; the cast leaves the type unchanged. A null activity
        // makes !! throw.
        TWXNavigator.navigateToViewControllerForCollection(`object` as TWXCollection?,null , project, activity!!, false, false,0, launcher)
        TWXUrlNavigator.finish(urlCallback)
    }
}
