/*
 * Downloads the PDF into a sibling ".part" file and renames it onto the target only after the
 * whole body is copied, so the target name never holds a half-written copy. navigateToPdf then
 * opens the stored file, and does nothing if call has not succeeded on this instance. The
 * companion's set is shared by all tasks and lists the urls being downloaded, so tasksRunning can
 * tell callers whether a download of that link is in progress.
 */
package com.allalin.articlelibrary.ui.detail.tasks

import android.app.Activity
import android.content.Intent
import androidx.activity.result.ActivityResultLauncher
import com.allalin.allalin.Allalin
import com.allalin.articlelibrary.data.room.models.TWXCollection
import com.allalin.articlelibrary.data.room.models.TWXContentItem
import com.allalin.articlelibrary.data.room.models.TWXProject
import com.allalin.articlelibrary.kits.TWXHttpKit
import com.allalin.articlelibrary.ui.TWXNavigator
import com.allalin.articlelibrary.ui.detail.article.util.TWXFileLocator
import okhttp3.Request
import java.io.File
import java.io.IOException
import java.util.Collections

/**
 * Downloads a PDF that an article links to into the item's folder (call, blocking, off the main
 * thread; it throws when the download fails), then opens it in the PDF reader (navigateToPdf).
 */
class TWXDownloadPdfTask(
    private val activity: Activity?,
    private val launcher: ActivityResultLauncher<Intent>,
    private val project: TWXProject,
    private val collection: TWXCollection,
    private val item: TWXContentItem,
    private val url: String,
    private val pageNumber: Int
) {
    /**
     * Set only after a successful rename. It stays null when call threw, so navigateToPdf returns
     * without navigating.
     */
    private var file: File? = null

    fun call() {
        val context = activity ?: throw IOException("No activity to download $url for")
        // Added just before the try, and the finally removes it on success and failure alike, so a
        // failed download is not reported as still running.
        running.add(url)
        try {
            val target = TWXFileLocator.getDownloadPathForPDF(Allalin.fileBaseName(url), File(item.localFolder(context)))!!
            val partial = File(target.path + ".part")
            target.parentFile?.mkdirs()
            val client = TWXHttpKit.getOkHttpClient(context, true, true).build()
            client.newCall(Request.Builder().url(url).build()).execute().use { response ->
                if (!response.isSuccessful) {
                    // A non-2xx code throws before the .part file is opened; use closes the
                    // response on both paths.
                    throw IOException("Download of $url failed: ${response.code}")
                }
                partial.outputStream().use { out -> response.body!!.byteStream().copyTo(out) }
            }
            // renameTo reports failure by returning false rather than throwing, so it is turned
            // into an IOException here and file stays null.
            if (!partial.renameTo(target)) {
                throw IOException("Cannot store $target")
            }
            file = target
        } finally {
            running.remove(url)
        }
    }

    fun navigateToPdf() {
        val downloaded = file ?: return
        val context = activity ?: return
        TWXNavigator.navigateToPDFController(downloaded.absolutePath, project, collection, context, launcher, item, downloaded.name, pageNumber)
    }

    companion object {
        private val running: MutableSet<String> = Collections.synchronizedSet(HashSet())

        fun tasksRunning(url: String): Boolean = running.contains(url)
    }
}
