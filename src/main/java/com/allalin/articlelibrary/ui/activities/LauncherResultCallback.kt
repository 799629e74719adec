/*
 * Handles the result of a launched screen: executeQuery reloads the shared project by the
 * activity's project id, then onResult loads it on RESULT_OK, closes the screen on code 400 in
 * reviewer mode, or otherwise hides the close button and opens entitlements after a delay.
 */
package com.allalin.articlelibrary.ui.activities

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.view.View
import com.allalin.articlelibrary.data.room.RoomCallback
import com.allalin.articlelibrary.data.room.TWXDatabase
import com.allalin.articlelibrary.data.userSettings.TWXReaderSettings
import com.allalin.articlelibrary.kits.TWXActivityKit
import com.allalin.articlelibrary.ui.activities.TWXProjectActivity.Companion.project
import java.util.Timer
import java.util.TimerTask

class LauncherResultCallback(val activity: TWXProjectActivity, val resultCode: Int) :
	RoomCallback<Any?> {
	override fun executeQuery(database: TWXDatabase): Any? {
		try {
			// If the query throws, the shared project keeps its previous value, and that value is
			// what gets returned.
			project = database.projectsDao()!!.getProjectById(activity.projectId)
		} catch (e: Exception) {

		}
		return project
	}

	override fun onResult(value: Any?) {
		if (resultCode == Activity.RESULT_OK) {
			activity.loadProject()
			activity.needsEntitlementRecall = false
		} else if (resultCode == 400 && TWXReaderSettings.isReviewerMode()) {
			TWXActivityKit.finishWithMessage(2, activity.context!!)
			activity.stopDownloadingOffline()
		} else {

			val newHandler = Handler(Looper.getMainLooper())
			val newTimer = Timer()
			// The first tick comes after 500 ms, and the posted block cancels and purges the timer
			// to stop further ticks.
			newTimer.schedule(object : TimerTask() {
				override fun run() {
					newHandler.post {
						activity.layoutProjectLoadingBinding.btnClose.visibility =
							View.GONE
						activity.navigateToEntitlements()
						activity.needsEntitlementRecall = true
						newTimer.cancel()
						newTimer.purge()
					}
				}
			}, 500, 500)
		}
	}

}
