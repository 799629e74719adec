/*
 * Opens the root collection when the load answer is true; null or false instead runs the
 * activity's download setup in a coroutine on the main dispatcher.
 */
package com.allalin.articlelibrary.ui.activities

import com.allalin.articlelibrary.data.callbacks.TWXCallbackWithResult
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ScreenLoadCallback(val activity: TWXProjectActivity) : TWXCallbackWithResult<Boolean> {
	override fun callback(value: Boolean?){
		if (value != null && value){
			activity.goToRootCollection(false)
		} else {
			val scope = CoroutineScope(Dispatchers.Main)
			scope.launch {
				activity.setDownloadConfig()
			}
		}
	}
}
