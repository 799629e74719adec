/*
 * Downloads the file at "url" with OkHttp on a background thread into the cache directory, named
 * by the URL's base file name. It writes to a ".part" file first and renames that only once the
 * download is complete. Progress and the outcome are posted to the UI thread. Each download
 * carries the id it started with, and handleDownloadResult ignores a result whose id is no longer
 * current or that arrives while the screen is finishing. Success opens the PDF reader with the
 * host's project and closes this screen; failure is logged, shown, and closes the screen once
 * dismissed.
 */
package com.allalin.articlelibrary.ui.activities.pdf

import android.os.Bundle
import android.view.View
import androidx.activity.result.contract.ActivityResultContracts
import com.allalin.allalin.Allalin
import com.allalin.articlelibrary.data.callbacks.TWXCallback
import com.allalin.articlelibrary.data.room.models.TWXCollection
import com.allalin.articlelibrary.data.room.models.TWXContentItem
import com.allalin.articlelibrary.data.room.models.TWXProject
import com.allalin.articlelibrary.databinding.LayoutLoadingCollectionBinding
import com.allalin.articlelibrary.kits.TWXHttpKit
import com.allalin.articlelibrary.kits.core.TWXLogger
import com.allalin.articlelibrary.ui.TWXAlerter
import com.allalin.articlelibrary.ui.TWXNavigator
import com.allalin.articlelibrary.ui.activities.base.TWXBaseActivity
import okhttp3.Request
import java.io.File
import java.io.IOException

/**
 * Downloads a PDF from the web (extra "url"), showing its progress, and opens it in the PDF reader
 * (handleDownloadResult); a failed download is told and the screen closes.
 */
class TWXExternalPDFDownloadProgressActivity : TWXBaseActivity() {
    private lateinit var binding: LayoutLoadingCollectionBinding
    /**
     * Raised before each download starts. handleDownloadResult compares the id a download started
     * with against this value.
     */
    private var downloadId = 0

    /**
     * Given to the navigator to start the PDF reader. Its result is not used, and this screen
     * closes right after the launch.
     */
    private val launcher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { }

    @Suppress("DEPRECATION")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // These fields are read later by handleDownloadResult, which passes them on to the reader.
        project = intent.getParcelableExtra<TWXProject>("project")
        collection = intent.getParcelableExtra<TWXCollection>("collection")
        contentItem = intent.getParcelableExtra<TWXContentItem>("contentItem")
        binding = LayoutLoadingCollectionBinding.inflate(layoutInflater)
        setContentView(binding.root)
        val url = intent.getStringExtra("url")
        configureWithProject(project, true, Allalin.fileBaseName(url))
        // Progress is shown in percent, from 0 to 100.
        binding.progressBar.max = 100
        binding.progressBar.visibility = View.VISIBLE
        binding.textView.visibility = View.VISIBLE
        // Without a url nothing downloads, and the screen stays on its progress view.
        if (url != null) {
            // The first download gets id 1.
            download(url, ++downloadId)
        }
    }

    private fun download(url: String, id: Int) {
        val target = File(cacheDir, Allalin.fileBaseName(url))
        // The network call and the file writing run off the main thread, and every view update is
        // posted back with runOnUiThread.
        Thread {
            try {
                val client = TWXHttpKit.getOkHttpClient(this, true, true).build()
                // use closes the response, and with it the body stream, on every path, including a
                // thrown error.
                client.newCall(Request.Builder().url(url).build()).execute().use { response ->
                    if (!response.isSuccessful) {
                        // A non-success status is thrown so that it takes the same path as a
                        // network error.
                        throw IOException("Download of $url failed: ${response.code}")
                    }
                    val body = response.body!!
                    // contentLength is -1 when the server does not send a length. Progress is then
                    // never shown, but the download still completes.
                    val length = body.contentLength()
                    val partial = File(target.path + ".part")
                    partial.outputStream().use { out ->
                        val input = body.byteStream()
                        val buffer = ByteArray(8192)
                        var done = 0L
                        var read: Int
                        while (input.read(buffer).also { read = it } != -1) {
                            out.write(buffer, 0, read)
                            done += read
                            if (length > 0) {
                                // Computed in Long before dividing, so large files cannot
                                // overflow. For example, 500,000 bytes done of 2,000,000 gives 25.
                                val progress = (done * 100 / length).toInt()
                                // One update is posted for each buffer read, so about every 8 KiB.
                                runOnUiThread { showProgress(progress) }
                            }
                        }
                    }
                    // Only a complete download gets the final name, so a partly written file is
                    // never opened as the PDF.
                    if (!partial.renameTo(target)) {
                        throw IOException("Cannot store $target")
                    }
                }
                // Inside the Thread lambda, this still refers to the activity. The result carries
                // the id this download started with.
                runOnUiThread { handleDownloadResult(this, target.absolutePath, id) }
            } catch (e: Exception) {
                TWXLogger.error("External PDF download failed: $url", e)
                runOnUiThread {
                    // The screen closes only once the user dismisses the error.
                    TWXAlerter.showError(e.message, this, object : TWXCallback() {
                        override fun callback() {
                            finish()
                        }
                    })
                }
            }
        }.start()
    }

    private fun showProgress(progress: Int) {
        binding.progressBar.setProgress(progress, true)
        // Shown as, for example, "25 %".
        binding.textView.text = "$progress %"
    }

    /**
     * A database error is only shown, and the screen stays open.
     */
    override fun onDatabaseError(e: Exception?) {
        TWXAlerter.showError(e?.message, this)
    }

    companion object {
        /** Opens the downloaded file in the PDF reader, unless a newer download was started since. */
        @JvmStatic
        fun handleDownloadResult(activity: TWXExternalPDFDownloadProgressActivity, file: String, downloadId: Int) {
            // A stale id, or a screen that is already finishing, drops the result without opening
            // the reader.
            if (downloadId != activity.downloadId || activity.isFinishing) {
                return
            }
            val project = activity.project
            // Without a project the reader is not opened, but the screen still closes below.
            if (project != null) {
                // The downloaded file's own name is passed as the name shown for the document.
                TWXNavigator.navigateToPDFController(file, project, activity.collection, activity, activity.launcher, activity.contentItem, File(file).name, 0)
            }
            // Closes this screen whether or not the reader was started.
            activity.finish()
        }
    }
}
