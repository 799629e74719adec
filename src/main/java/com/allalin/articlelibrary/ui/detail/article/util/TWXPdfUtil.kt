/*
 * Opens a PDF from a URL, using a cached or local file when one is available and otherwise
 * downloading it first. Both handlePdf overloads run on a new IO coroutine: they parse the URL,
 * decide by validity and scheme whether it is remote, and switch to Main for every navigation and
 * UI call. For a remote URL, an existing file at the download path is opened only when no
 * TWXDownloadPdfTask is running for that URL. If no task is running and there is no file, a new
 * task downloads it and then navigates. The second overload takes its inputs from a TWXDetailPage
 * and first launches TWXDownloadingActivity.
 */
package com.allalin.articlelibrary.ui.detail.article.util

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import com.allalin.articlelibrary.R
import com.allalin.articlelibrary.data.room.models.TWXCollection
import com.allalin.articlelibrary.data.room.models.TWXContentItem
import com.allalin.articlelibrary.data.room.models.TWXProject
import com.allalin.articlelibrary.kits.TWXTranslationKit
import com.allalin.articlelibrary.ui.TWXAlerter
import com.allalin.articlelibrary.ui.TWXNavigator
import com.allalin.articlelibrary.ui.activities.loading.TWXDownloadingActivity
import com.allalin.articlelibrary.ui.detail.fragment.TWXDetailPage
import com.allalin.articlelibrary.ui.detail.tasks.TWXDownloadPdfTask
import com.allalin.pageslibrary.models.TWXTwixlElement
import com.allalin.allalin.Allalin
import java.io.File
import java.net.URI
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Holds no state; each call builds its own CoroutineScope that is not tied to any activity
 * lifecycle.
 */
object TWXPdfUtil {
    /**
     * Takes its project, collection and item directly; nulls are tolerated or forced per branch
     * below.
     */
    fun handlePdf(
        project: TWXProject?,
        collection: TWXCollection?,
        localFolder: String?,
        activity: Activity?,
        launcher: ActivityResultLauncher<Intent>,
        item: TWXContentItem?,
        url: String?,
        pageNumber: Int
    ) {
        CoroutineScope(Dispatchers.IO).launch {
            var articleContentPath: String? = null
            var articleContentFilename: String? = null
            // localFolder is forced non-null, so a null folder throws inside the coroutine.
            val fileCache = File(localFolder!!)
            // A null or malformed url makes URI.create throw; the coroutine then returns without
            // any message to the user.
            val uri = try {
                URI.create(url)
            } catch (ex: Exception) {
                ex.printStackTrace()
                return@launch
            }
            if (TWXTwixlElement.isValidWebUrl(url) && !uri.scheme.equals("file", ignoreCase = true) && !uri.scheme.equals("webresource", ignoreCase = true)) {
                val resourceFileName = Allalin.fileBaseName(url)
                val downloadedFile = TWXFileLocator.getDownloadPathForPDF(resourceFileName!!, fileCache)
                val tasksRunning = TWXDownloadPdfTask.tasksRunning(url!!)
                // An existing file is skipped while a task for the same URL is running, so control
                // falls to the else branch.
                if (downloadedFile!!.exists() && !tasksRunning) {
                    articleContentPath = downloadedFile.absolutePath
                    articleContentFilename = downloadedFile.name
                    withContext(Dispatchers.Main) {
                        TWXNavigator.navigateToPDFController(articleContentPath, project!!, collection, activity!!, launcher, item, articleContentFilename, pageNumber)
                    }
                } else {
                    withContext(Dispatchers.Main) {
                        // When a task is already running, nothing further happens here and no
                        // navigation is started.
                        if (!tasksRunning) {
                            // Collection and item are forced non-null only on this download path;
                            // the cached path accepts null for both.
                            val downloader = TWXDownloadPdfTask(activity, launcher, project!!, collection!!, item!!, url, pageNumber)
                            // call() runs on IO, and the toast and navigation wait until it
                            // returns.
                            CoroutineScope(Dispatchers.IO).launch {
                                try {
                                    downloader.call()
                                    withContext(Dispatchers.Main) {
                                        Toast.makeText(activity!!, TWXTranslationKit.translate(activity, R.string.pdf_download_started), Toast.LENGTH_SHORT).show()
                                        downloader.navigateToPdf()
                                    }
                                } catch (ex: Exception) {
                                    ex.printStackTrace()
                                    // Any exception from call() or navigation ends here, with the
                                    // url formatted into the error text.
                                    withContext(Dispatchers.Main) { TWXAlerter.showError(activity!!.getString(R.string.error_could_not_open, url), activity) }
                                }
                            }
                        }
                    }
                }
                // web pdf file
            } else {
                // remove webresources scheme from url to get local path
                val modifiedUrl = TWXFile.getWebviewUrl(url!!, fileCache)
                // The path comes from the URL rewritten against fileCache. The filename is its
                // last segment, so /folder/doc.pdf gives doc.pdf. With no segments the index is -1
                // and this throws.
                articleContentPath = Uri.parse(modifiedUrl).path
                articleContentFilename = Uri.parse(modifiedUrl).pathSegments.let { it[it.size - 1] }
                withContext(Dispatchers.Main) {
                    TWXNavigator.navigateToPDFController(articleContentPath, project!!, collection, activity!!, launcher, item, articleContentFilename, pageNumber)
                }
            }
        }
    }

    /**
     * handle pdf files and show if downloaded or show download
     */
    fun handlePdf(twxDetailPageArticleActivity: Activity, twxDetailPageArticle: TWXDetailPage, launcher: ActivityResultLauncher<Intent>, url: String?, pageNumber: Int) {
        // Launched before the URL is checked, so the downloading screen appears even when a cached
        // file opens directly.
        val intent = Intent(twxDetailPageArticle.activity, TWXDownloadingActivity::class.java)
        intent.putExtra("reloadData", false)
        intent.putExtra("REQUEST_CODE", 14)
        launcher.launch(intent, null)
        CoroutineScope(Dispatchers.IO).launch {
            var articleContentPath: String? = null
            var articleContentFilename: String? = null
            // The page's contentItemLocalFolder must be non-null here.
            val fileCache = File(twxDetailPageArticle.contentItemLocalFolder!!)
            val uri = try {
                URI.create(url)
            } catch (ex: Exception) {
                ex.printStackTrace()
                return@launch
            }
            if (TWXTwixlElement.isValidWebUrl(url) && !uri.scheme.equals("file", ignoreCase = true) && !uri.scheme.equals("webresource", ignoreCase = true)) {
                val resourceFileName = Allalin.fileBaseName(url)
                val downloadedFile = TWXFileLocator.getDownloadPathForPDF(resourceFileName!!, fileCache)
                val tasksRunning = TWXDownloadPdfTask.tasksRunning(url!!)
                if (downloadedFile!!.exists() && !tasksRunning) {
                    articleContentPath = downloadedFile.absolutePath
                    articleContentFilename = downloadedFile.name
                    withContext(Dispatchers.Main) {
                        // Project is forced non-null, while collection and contentItem pass
                        // through as they are.
                        TWXNavigator.navigateToPDFController(articleContentPath, twxDetailPageArticle.project!!, twxDetailPageArticle.collection, twxDetailPageArticleActivity, launcher, twxDetailPageArticle.contentItem, articleContentFilename, pageNumber)
                    }
                } else {
                    withContext(Dispatchers.Main) {
                        if (!tasksRunning) {
                            // Unlike the cached path, collection and contentItem must be non-null
                            // to build the task.
                            val downloader = TWXDownloadPdfTask(twxDetailPageArticleActivity, launcher, twxDetailPageArticle.project!!, twxDetailPageArticle.collection!!, twxDetailPageArticle.contentItem!!, url, pageNumber)
                            CoroutineScope(Dispatchers.IO).launch {
                                try {
                                    downloader.call()
                                    withContext(Dispatchers.Main) {
                                        // Navigation comes first, then the passed activity is
                                        // finished; this overload shows no toast, unlike the first
                                        // one.
                                        downloader.navigateToPdf()
                                        twxDetailPageArticleActivity.finish()
                                    }
                                } catch (ex: Exception) {
                                    ex.printStackTrace()
                                    // On failure only the error is shown; the passed activity is
                                    // not finished.
                                    withContext(Dispatchers.Main) { TWXAlerter.showError(twxDetailPageArticleActivity.getString(R.string.error_could_not_open, url), twxDetailPageArticleActivity) }
                                }
                            }
                        }
                    }
                }
                // web pdf file
            } else {
                // remove webresources scheme from url to get local path
                val modifiedUrl = TWXFile.getWebviewUrl(url!!, fileCache)
                // Same path and filename derivation as in the first overload, with the same
                // failure when there are no path segments.
                articleContentPath = Uri.parse(modifiedUrl).path
                articleContentFilename = Uri.parse(modifiedUrl).pathSegments.let { it[it.size - 1] }
                withContext(Dispatchers.Main) {
                    TWXNavigator.navigateToPDFController(articleContentPath, twxDetailPageArticle.project!!, twxDetailPageArticle.collection, twxDetailPageArticleActivity, launcher, twxDetailPageArticle.contentItem, articleContentFilename, pageNumber)
                }
            }
        }
    }
}
