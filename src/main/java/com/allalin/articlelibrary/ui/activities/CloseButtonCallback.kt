package com.allalin.articlelibrary.ui.activities

import com.allalin.articlelibrary.data.callbacks.TWXCallbackCompletion
import com.allalin.articlelibrary.kits.TWXActivityKit
import com.allalin.articlelibrary.ui.activities.TWXProjectActivity.Companion.project

class CloseButtonCallback(val activity: TWXProjectActivity) : TWXCallbackCompletion {
	override fun complete(value: String?) {
		// Only the exact value "OK" closes the screen (the flag stays set, so a load that answers
		// later opens nothing); null or any other answer resets the flag, so later close taps can
		// be handled again, and reloads the project from the database.
		if ("OK" == value) {
			activity.context?.let {
				TWXActivityKit.finishWithMessage(2, it)
				// Offline downloading is stopped only when a project is loaded.
				if (project != null) {
					activity.stopDownloadingOffline()
				}
			}
		} else {
			activity.isCloseButtonClicked = false
			activity.loadProjectFromDatabase()
		}

	}
}
