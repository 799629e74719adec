/*
 * Handles the offline-size check for the current project on the UI thread. When nothing is left to
 * download, it opens the root collection. Otherwise it stores the per-zip and image sizes in
 * shared companion state, sets each zip's progress to zero and starts downloading the shared
 * project's collections. The returned job tag is kept on the activity, and the screen stays on
 * with its orientation locked while the download runs.
 */
package com.allalin.articlelibrary.ui.activities

import android.view.View
import android.view.WindowManager
import com.allalin.articlelibrary.R
import com.allalin.articlelibrary.data.callbacks.TWXCallbackWithResult
import com.allalin.articlelibrary.data.download.TWXDownloadManager
import com.allalin.articlelibrary.data.download.models.TWXOfflineInfo
import com.allalin.articlelibrary.ui.activities.TWXProjectActivity.Companion.collections
import com.allalin.articlelibrary.ui.activities.TWXProjectActivity.Companion.infoSizeImages
import com.allalin.articlelibrary.ui.activities.TWXProjectActivity.Companion.infoSizeZips
import com.allalin.articlelibrary.ui.activities.TWXProjectActivity.Companion.progressInfoZips
import com.allalin.articlelibrary.ui.activities.TWXProjectActivity.Companion.project
import com.allalin.articlelibrary.ui.detail.article.util.TWXUtil

class OfflineDownloadCallback(val activity: TWXProjectActivity) :
	TWXCallbackWithResult<TWXOfflineInfo> {
	override fun callback(result: TWXOfflineInfo?) {
			activity.context!!.runOnUiThread {
				run {
					if (result != null) {
						if (result.throwable == null) {
							if (result.toDownload == 0L) {
								activity.goToRootCollection(false)
							} else {

							infoSizeZips = result.fileSizes
							infoSizeImages = result.imageSizes
							activity.totalSizeToDownload = result.totalSize
							// This is the bytes already present: for example, a total of 100 with
							// 30 left to download gives 70.
							activity.sizeDownloaded = result.totalSize - result.toDownload
							// Equal sizes mean nothing is left to fetch, so the root collection
							// opens without starting a download.
							if (activity.sizeDownloaded == activity.totalSizeToDownload) {
								activity.goToRootCollection(false)

							} else {
									// Every zip key starts at 0 progress before the download job
									// begins.
									for ((key, value) in infoSizeZips!!) {
										progressInfoZips[key] = 0
									}
									//downloading starting

									activity.context!!.window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

									activity.downloadTag =
										TWXDownloadManager.getJobManager(activity.context!!)!!
											.startDownloadingCollections(
												project!!,
												collections.toTypedArray()
											)
									TWXUtil.disableScreenOrientation(activity)

							}
						}
					} else if (result.throwable != null && result.throwable!!.message == "ERROR_NOT_ENOUGH_SPACE") {
						activity.createErrorPopupView(
							activity.resources.getString(R.string.offline_no_space)
						)
					} else if (result.throwable != null) {
						activity.createErrorPopupView(result.throwable!!.message)
						activity.layoutProjectLoadingBinding.btnSettings.visibility =
							View.VISIBLE
					}
				}
			}
		}
	}
}
