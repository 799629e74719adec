/*
 * Loads the project's root collection in the query step and then opens the collection view for it
 * with no content item and page 0. After that it finishes the URL callback.
 */
package com.allalin.articlelibrary.ui

import android.app.Activity
import com.allalin.articlelibrary.data.room.RoomCallback
import com.allalin.articlelibrary.data.room.TWXDatabase
import com.allalin.articlelibrary.data.room.models.TWXCollection
import com.allalin.articlelibrary.data.room.models.TWXProject
import android.content.Intent
import androidx.activity.result.ActivityResultLauncher

class TpCollectionRootNavigation(
    private val project: TWXProject,
    private val activity: Activity?,
    private val launcher: ActivityResultLauncher<Intent>,
    private val urlCallback: TWXUrlNavigator.UrlCallback?
) : RoomCallback<TWXCollection?> {

    override fun executeQuery(database: TWXDatabase): TWXCollection? {
       // Returns null when the DAO is unavailable or no root exists.
       return database.collectionsDao()?.getRoot(project.id)
    }

    override fun onResult(o: TWXCollection?) {
        // A null collection is passed through unchanged, and the cast does not change the type.
        // activity must be non-null, or !! throws.
        TWXNavigator.navigateToViewControllerForCollection(o as TWXCollection?,null , project, activity!!, false, false,0, launcher)
        TWXUrlNavigator.finish(urlCallback)
    }
}
