/*
 * Answers the PDF viewer's callbacks for one project, collection and item, and is Parcelable, so
 * it can be written into a Parcel and rebuilt with the same three models. Pausing the viewer
 * starts the project's transition timer and resuming stops it, both through TWXBaseActivity.
 */
package com.allalin.articlelibrary.ui.detail.article.pdf

import android.app.Activity
import android.content.Intent
import android.os.Parcel
import android.os.Parcelable
import androidx.activity.result.ActivityResultLauncher
import com.allalin.articlelibrary.data.room.models.TWXCollection
import com.allalin.articlelibrary.data.room.models.TWXContentItem
import com.allalin.articlelibrary.data.room.models.TWXProject
import com.allalin.articlelibrary.ui.TWXNavigator
import com.allalin.articlelibrary.ui.TWXUrlNavigator
import com.allalin.articlelibrary.ui.activities.base.TWXBaseActivity
import com.allalin.pdflibrary.handler.TWXPdfIHandler

/**
 * The reader's side of the PDF viewer for one item: a tapped link goes through the app's link
 * handling (other items, collections, the web), the share button shares the item.
 */
class TWXPdfHandler(
    private val project: TWXProject,
    private val collection: TWXCollection?,
    private val item: TWXContentItem?
) : TWXPdfIHandler {

    override fun onLinkClicked(activity: Activity, launcher: ActivityResultLauncher<Intent>, url: String) {
        // A new TWXUrlNavigator for each tap decides where the link goes, with this item and
        // collection as its context.
        TWXUrlNavigator(url, activity, launcher, project, collection, item).start()
    }

    override fun onShare(activity: Activity) {
        // Sharing needs both collection and item; when either is null the share button does
        // nothing.
        if (collection != null && item != null) {
            TWXNavigator.navigateToShare(project, collection, item, activity)
        }
    }

    override fun onPause(activity: Activity) = TWXBaseActivity.startTransitionTimer(activity, project)

    override fun onResume(activity: Activity) = TWXBaseActivity.stopTransitionTimer(activity, project)

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Written in the order project, collection, item, and createFromParcel reads them back in
        // that same order, so the two must change together.
        dest.writeParcelable(project, flags)
        dest.writeParcelable(collection, flags)
        dest.writeParcelable(item, flags)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<TWXPdfHandler> = object : Parcelable.Creator<TWXPdfHandler> {
            override fun createFromParcel(source: Parcel): TWXPdfHandler {
                // This class's loader, so the model classes can be found when the parcels are
                // read.
                val loader = TWXPdfHandler::class.java.classLoader
                // project is never null when written, so the !! holds for parcels written by
                // writeToParcel; collection and item may come back null.
                @Suppress("DEPRECATION")
                return TWXPdfHandler(source.readParcelable(loader)!!, source.readParcelable(loader), source.readParcelable(loader))
            }

            override fun newArray(size: Int): Array<TWXPdfHandler?> = arrayOfNulls(size)
        }
    }
}
