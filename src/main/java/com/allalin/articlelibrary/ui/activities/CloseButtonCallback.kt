package com.allalin.articlelibrary.ui.activities

import com.allalin.articlelibrary.data.callbacks.TWXCallbackCompletion
import com.allalin.articlelibrary.kits.TWXActivityKit
import com.allalin.articlelibrary.ui.activities.TWXProjectActivity.Companion.project

class CloseButtonCallback(val activity: TWXProjectActivity) : TWXCallbackCompletion {
	override fun complete(value: String?) {
		// Resets the flag before handling the answer, so later close taps can be handled again.
		activity.isCloseButtonClicked = false
		// Only the exact value "OK" closes the screen; null or any other answer reloads the
		// project from the database.
		if ("OK" == value) {
			activity.context?.let {
				TWXActivityKit.finishWithMessage(2, it)
				// Offline downloading is stopped only when a project is loaded.
				if (project != null) {
					activity.stopDownloadingOffline()
				}
			}
		} else {
			activity.loadProjectFromDatabase()
		}

	}
}
