package com.allalin.articlelibrary.kits

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Parcelable
import android.view.MenuItem
import android.view.inputmethod.InputMethodManager

import androidx.activity.result.ActivityResultLauncher
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityOptionsCompat

import com.allalin.articlelibrary.data.room.models.TWXCollection
import com.allalin.articlelibrary.data.room.models.TWXContentItem
import com.allalin.articlelibrary.data.room.models.TWXProject
import com.allalin.articlelibrary.ui.activities.base.TWXMenuItemsClickListener

/**
 * Closes a screen with a result message for the screen that opened it: RESULT_OK and extra
 * "com.allalin.twixlreader.MESSAGE" (1 reload after a sign-in or purchase, 2 close, 3 close after
 * a paywall, 5 back to the root, 6 close and pass on, 8 go up, 9 reload the data, 11 item bought),
 * together with the "REQUEST_CODE" the screen was opened with.
 */
object TWXActivityKit {
    /**
     * Numbered after the messages 1 to 11, so they don't clash with them.
     */
    const val COLLECTION_IS_EMPTY = 12
    const val COLLECTION_IS_DISABLED = 13
    const val ERROR_MISSING_ROOT_COLLECTION = 14

    private const val MESSAGE = "com.allalin.twixlreader.MESSAGE"

    fun finishWithMessage(message: Int, activity: Activity) {
        finish(activity, result(activity).putExtra(MESSAGE, message))
    }

    fun finishWithMessage(message: Int, activity: Activity?, collection: TWXCollection?, item: TWXContentItem?) {
        // A null activity makes this do nothing.
        if (activity != null) {
            // The casts to Parcelable? pick the Parcelable overload of putExtra. A null collection
            // or item goes in as null.
            finish(activity, result(activity).putExtra(MESSAGE, message).putExtra("collection", collection as Parcelable?).putExtra("contentItem", item as Parcelable?))
        }
    }

    fun finishWithMessage(message: Int, activity: Activity?, collectionOrContentItemId: String?) {
        if (activity != null) {
            finish(activity, result(activity).putExtra(MESSAGE, message).putExtra("com.allalin.twixlreader.COLLECTION_ID", collectionOrContentItemId))
        }
    }

    /**
     * The menu of a screen without menu items of its own: the up button closes it with message 2.
     */
    fun onOptionsItemSelected(activity: Activity, launcher: ActivityResultLauncher<Intent>, listener: TWXMenuItemsClickListener, item: MenuItem,
                              project: TWXProject?, collection: TWXCollection?, contentItem: TWXContentItem?): Boolean {
        // Any other item is left to the caller by returning false.
        if (item.itemId != android.R.id.home) return false
        finishWithMessage(2, activity)
        return true
    }

    /**
     * Message 8: each screen on the way up closes and passes on one level less.
     */
    fun finishWithNavigateUp(activity: Activity, levels: Int) {
        // E.g. with levels 3, the screen receiving this passes on 2, and the next one passes on 1.
        finish(activity, result(activity).putExtra(MESSAGE, 8).putExtra("com.allalin.twixlreader.MESSAGE_NUMBERS_OF_BACK", levels))
    }

    fun finishWithError(message: String?, activity: Activity) {
        // Unlike the messages, this carries no MESSAGE extra, only "error" and REQUEST_CODE.
        finish(activity, result(activity).putExtra("error", message))
    }

    fun configureTransitions(activity: Activity): ActivityOptionsCompat? =
        ActivityOptionsCompat.makeCustomAnimation(activity, android.R.anim.fade_in, android.R.anim.fade_out)

    fun showKeyboard(activity: AppCompatActivity) {
        // Without a focused view there is nothing to type into, so no keyboard is shown.
        val view = activity.currentFocus ?: return
        (activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
    }

    fun hideNavigationTools(activity: AppCompatActivity) {
        activity.supportActionBar?.hide()
    }

    /**
     * Locks the screen to the project's "portrait" or "landscape"; any other value turns freely.
     */
    fun setScreenOrientation(activity: Activity, project: TWXProject) {
        activity.requestedOrientation = when {
            // The SENSOR_ variants still let the device turn between the two portrait, or the two
            // landscape, directions.
            project.supportedOrientations.equals("portrait", ignoreCase = true) -> ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
            project.supportedOrientations.equals("landscape", ignoreCase = true) -> ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
            else -> ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR
        }
    }

    private fun result(activity: Activity): Intent =
        Intent().putExtra("REQUEST_CODE", activity.intent.getIntExtra("REQUEST_CODE", 0))

    private fun finish(activity: Activity, data: Intent) {
        // The result must be set before finish, or the opener doesn't receive it.
        activity.setResult(Activity.RESULT_OK, data)
        activity.finish()
    }
}
