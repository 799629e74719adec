package com.allalin.articlelibrary.util.apprater

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri

import androidx.appcompat.app.AlertDialog

import com.allalin.articlelibrary.R
import com.allalin.articlelibrary.data.userSettings.TWXReaderSettings
import com.allalin.articlelibrary.kits.core.TWXLogger

object TWXAppRater {
    /**
     * Asks the reader to rate the app and opens its page in the store when they agree.
     */
    fun showRateDialog(activity: Activity) {
        // The dialog title is the app's name; cancel only dismisses.
        AlertDialog.Builder(activity)
            .setTitle(TWXReaderSettings.appName(activity))
            .setMessage(R.string.rate_app_message)
            .setPositiveButton(R.string.rate_app_button) { _, _ ->
                try {
                    // The market: scheme opens a store app. When none is installed, the error is
                    // logged and nothing else opens.
                    activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.packageName)))
                } catch (e: ActivityNotFoundException) {
                    TWXLogger.error("No store to rate the app in", e)
                }
            }
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }
}
