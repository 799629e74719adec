/*
 * Sets a menu item's download icon from a boolean result: true shows the queued-cloud icon and
 * marks the activity as showing the on-demand icon, while false or null shows the download icon.
 */
package com.allalin.articlelibrary.ui.activities.base

import android.view.MenuItem
import com.allalin.articlelibrary.R
import com.allalin.articlelibrary.data.callbacks.TWXCallbackWithResult

class OnOptionsItemSelectedCallback(
        private val menuItem: MenuItem,
        private val activity: TWXBaseCollectionActivity) : TWXCallbackWithResult<Boolean> {
    override fun callback(result: Boolean?) {
        if (result == true) {
            menuItem.setIcon(R.drawable.ic_cloud_queue)
            activity.isIconDownloadOnDemand = true
        } else {
            menuItem.setIcon(R.drawable.ic_cloud_download)!!
        }
    }
}
