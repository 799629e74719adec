/*
 * Opens a reader project and routes it to its first screen, or shows loading, error and
 * offline-download screens until it can. onCreate either unpacks a preview publication or calls
 * startProject, which reads the project from the Room database. From there it either opens the
 * project at once, or shows the timed loading view and calls the application endpoint before
 * loading it. onProjectLoaded runs any file migration and then checkScreenToLoad, which picks the
 * entitlements screen, the offline-download screen, a deep link or the root collection. Project,
 * root collection, collections and the per-item download counters sit in the companion object, so
 * they are public and outlive any one activity instance.
 */
package com.allalin.articlelibrary.ui.activities

import android.app.ActivityOptions
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ProcessLifecycleOwner
import com.google.android.gms.tasks.Task
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.appupdate.AppUpdateOptions
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.UpdateAvailability
import com.allalin.articlelibrary.R
import com.allalin.articlelibrary.data.callbacks.TWXCallback
import com.allalin.articlelibrary.data.download.TWXDownloadManager
import com.allalin.articlelibrary.data.download.TWXDownloadSubscribe
import com.allalin.articlelibrary.data.download.models.IProjectResourcesDownloadListener
import com.allalin.articlelibrary.data.download.models.TWXArticleUpdate
import com.allalin.articlelibrary.data.retrofit.base.TWXRetroCallback
import com.allalin.articlelibrary.data.retrofit.base.TWXRetrofitBase
import com.allalin.articlelibrary.data.retrofit.calls.ApplicationCalls
import com.allalin.articlelibrary.data.room.RoomCallback
import com.allalin.articlelibrary.data.room.RoomExceptionListener
import com.allalin.articlelibrary.data.room.TWXDatabase
import com.allalin.articlelibrary.data.room.TWXDatabaseHelper
import com.allalin.articlelibrary.data.room.models.TWXCollection
import com.allalin.articlelibrary.data.room.models.TWXProject
import com.allalin.articlelibrary.data.userSettings.TWXPreferences
import com.allalin.articlelibrary.data.userSettings.TWXReaderSettings
import com.allalin.articlelibrary.databinding.LayoutProjectLoadingBinding
import com.allalin.articlelibrary.kits.TWXActivityKit
import com.allalin.articlelibrary.kits.TWXCacheKit
import com.allalin.articlelibrary.kits.TWXColorKit
import com.allalin.articlelibrary.kits.TWXDeviceKit
import com.allalin.articlelibrary.kits.TWXDiskUsageKit
import com.allalin.articlelibrary.kits.TWXFileKit
import com.allalin.articlelibrary.kits.TWXPixelKit
import com.allalin.articlelibrary.kits.TWXTranslationKit
import com.allalin.articlelibrary.kits.core.TWXLogger
import com.allalin.articlelibrary.kits.core.TWXTasks
import com.allalin.articlelibrary.ui.TWXAlerter
import com.allalin.articlelibrary.ui.TWXNavigator
import com.allalin.articlelibrary.ui.TWXReaderApplication
import com.allalin.articlelibrary.ui.TWXUrlNavigator
import com.allalin.articlelibrary.ui.detail.article.util.TWXUtil
import com.allalin.articlelibrary.ui.error.TWXErrorWithButtonView
import com.allalin.articlelibrary.util.analytics.TWXNewAnalyticsService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import org.w3c.dom.Document
import org.w3c.dom.Element
import org.w3c.dom.NamedNodeMap
import org.w3c.dom.Node
import org.w3c.dom.NodeList
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.FileWriter
import java.io.InputStreamReader
import java.io.StringWriter
import java.io.Writer
import java.util.Date
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.Executor
import java.util.concurrent.Executors
import javax.xml.parsers.DocumentBuilderFactory
import javax.xml.transform.TransformerFactory
import javax.xml.transform.dom.DOMSource
import javax.xml.transform.stream.StreamResult

/**
 * Database errors arrive through onDatabaseError and become an error view. As a downloader
 * subscriber it receives offline download updates, failures and completion through the three
 * onDownload methods, but only after TWXDownloadSubscribe.subscribe has been called with it.
 */
class TWXProjectActivity : AppCompatActivity(), RoomExceptionListener, TWXDownloadSubscribe.TWXDownloaderSubscriber {
    /**
     * Set to this activity in onCreate. Many methods use context!!, so they must not run before
     * onCreate has set it.
     */
    var context: TWXProjectActivity? = null
    /**
     * Inflated only in onCreate's else branch. Every method that touches the loading views
     * therefore needs that path to have run, and the preview path never reaches them.
     */
    lateinit var layoutProjectLoadingBinding : LayoutProjectLoadingBinding
    /**
     * Receives the result of the Play in-app update flow started in checkForAppUpdates. The result
     * is only logged and the activity carries on either way.
     */
    private val activityResultLauncher = registerForActivityResult(ActivityResultContracts.StartIntentSenderForResult()) { result ->
        if (result.resultCode == RESULT_OK) {
            TWXLogger.info("UpdateCheck: Update completed successfully.")
        } else {
            TWXLogger.error("UpdateCheck: Update flow failed or canceled. Result code: ${result.resultCode}")
        }
    }
    /**
     * Runs the chained loading-stage delays of createLoadingView. createErrorView and
     * createViewPopup call removeCallbacksAndMessages(null) on it, so the remaining stages and the
     * timed error view never fire once another screen replaces the loading one.
     */
    private var handlerSequence: Handler? = null
    /**
     * Captured once in onCreate. It reads the process-wide lifecycle, not this activity's, and
     * checkScreenToLoad uses it to decide whether a deep link also opens the root collection
     * underneath.
     */
    private var isAppOnForeground: Boolean = false
    /**
     * While true, the close button stays hidden even in reviewer mode; see createLoadingView and
     * createViewPopup.
     */
    var needsEntitlementRecall: Boolean = false
    /**
     * Shared launcher for the entitlements, settings, report and collection screens started from
     * here. Each result arrives back in this block.
     */
    private val launcher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult ->
        val data: Intent? = result.data

        val extras: Bundle? = data?.extras
        // Bundle.getInt returns 0 for a missing key, so a result without REQUEST_CODE gives 0 and
        // is ignored. A result with no data or extras gives null and is also ignored.
        val requestCode: Int? = extras?.getInt("REQUEST_CODE")
        val resultCode: Int = result.resultCode

        // Only REQUEST_CODE 8 is handled. The project is reloaded on a background thread, and
        // LauncherResultCallback goes on loading on RESULT_OK, else asks for the sign-in again.
        if (requestCode != null &&  requestCode == 8) {
            TWXDatabaseHelper.executeTask(context, LauncherResultCallback(this, resultCode))
        }
    }
    /**
     * Opens the entitlements screen with the last argument false. Requires project to be loaded,
     * or project!! throws.
     */
    fun navigateToEntitlements() {
        TWXNavigator.navigateToEntitlementsForProject(project!!, rootCollection, null, false, this, launcher)
    }

    /**
     * The fields here are static. A new instance of this activity, or any other class, sees the
     * project and progress left by the previous one until they are overwritten.
     */
    companion object {
        /**
         * Stage names stored in the instance field stage as the loading view advances.
         * trackFirstTimeAppInstall reports whichever stage was current.
         */
        private const val STAGE_LOADING = "Loading"
        private const val STAGE_FINALIZING = "Finalizing"
        private const val STAGE_SHIMMER = "Shimmer"
        private const val STAGE_IMAGE = "Image"

        /**
         * Filled from the database by projectId in loadProjectFromDatabase and applicationCall;
         * null until then.
         */
        var project: TWXProject? = null
        var rootCollection: TWXCollection? = null
        /**
         * All collections of the project, filled in checkScreenToLoad's offline branch. Starting,
         * stopping and checking the offline download all pass them to the job manager.
         */
        var collections: List<TWXCollection> = mutableListOf()
        /**
         * Expected images: only the entry count is used here, compared with progressImages to tell
         * when all images are done.
         */
        var infoSizeImages: MutableMap<String,Int> = mutableMapOf()
        /**
         * Byte size of each zip keyed by item id. Its entry count is the number of zips expected,
         * and calculateSizeDownloaded reads the sizes.
         */
        var infoSizeZips: MutableMap<String,Long> = mutableMapOf()
        /**
         * Download percent 0..100 per item id. An id must already have an entry before a stage-2
         * update for it arrives, or the !! in onDownloadArticleUpdate throws and the update is
         * only logged.
         */
        val progressInfoZips: MutableMap<String,Int> = mutableMapOf()
        /**
         * Keyed by update tag, so repeated updates for the same tag count once; the stored stage
         * string itself is not read back.
         */
        private val progressImages: MutableMap<String,String> = mutableMapOf()
        private val progressArticles: MutableMap<String,String> = mutableMapOf()

        /**
         * Scales the bitmap to fit inside the box while keeping its aspect ratio, and may enlarge
         * it. Example: 1000x500 (scale 2.0) into 1080x1920: 1080/1920 = 0.5625 is not above 2.0,
         * so the height becomes 1080/2 = 540, giving 1080x540. A zero or negative target returns
         * the bitmap unchanged.
         */
        private fun resizeBitmap(bitmap: Bitmap, newWidth: Int, newHeight: Int) : Bitmap {
            var wantedWidth = newWidth
            var wantedHeight = newHeight
            var bm = bitmap

            if (wantedHeight > 0 && wantedWidth > 0) {
                val scale = bm.width.toFloat() / bm.height
                if (wantedWidth / wantedHeight.toFloat() > scale)
                    wantedWidth = (wantedHeight * scale).toInt()
                else
                    wantedHeight = (wantedWidth / scale).toInt()

                bm = Bitmap.createScaledBitmap(bm, wantedWidth, wantedHeight, true)
            }

            return bm
        }
    }
    /**
     * Main-thread handler used to hand the migration result back from the worker thread in
     * upgradeFromPreviousVersions.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Percent shown on the horizontal progress indicator, 0..100.
     */
    private var valueProgressBar = 0
    /**
     * True from setPauseConfig until setResumeConfig. Download updates are counted only while it
     * is true, and onResume restarts and onDestroy stops the download based on it.
     */
    private var hasDownloadOfflineStarted = false
    /**
     * Set by setDownloadCompleted. Together with isSearchDatabaseDownloaded it lets
     * checkGoToCollectionOffline open the collection.
     */
    private var isAllArticlesDownloaded = false
    private var areAllZipsDownloaded = false
    private var areAllImagesDownloaded = false
    private var isSearchDatabaseDownloaded = false
    /**
     * Ensures the root collection is opened at most once, whichever of the download,
     * search-database or routing paths gets there first.
     */
    private var isGoneToCollection = false
    /**
     * Holds either a byte count or a count of finished files, depending on the branch taken in
     * calculateOfflineProgress. It is compared with totalSizeToDownload to detect completion.
     */
    private var progressFiles = 0L
    private var isLoadedFromDatabase = false
    /**
     * Value of sizeDownloaded at the previous timer tick, used to detect a stalled download.
     */
    private var previousSizeDownloaded = 0L
    var sizeDownloaded = 0L
    var totalSizeToDownload = 0L
    private var timerTask: TimerTask? = null
    private var timer: Timer? = null
    /**
     * Tag returned by canOfflineDownload. Only updates whose tag starts with "offline_" plus this
     * value are counted.
     */
    var downloadTag: String? = null
    /**
     * Set by the close button and the back action. It stops the endpoint response from showing an
     * error or loading the project, and stops checkScreenToLoad from routing.
     */
    var isCloseButtonClicked = false
    /**
     * Incremented by onDownloadFailed and reset when a download starts. Any failure makes
     * setResumeConfig show the error text.
     */
    private var downloadErrorCount = 0
    /**
     * The stall check restarts the download while retryCount ≤ 5. With counts 0 through 5 that
     * allows six restarts; on the next tick after that, retryCount is 6 and the download is
     * stopped for good.
     */
    private val maxRetryCount = 5
    private var retryCount = 0
    /**
     * Picks the button of the error view shown when loading times out. The first time it is a
     * retry button; after that, in the same instance, it is a report-a-problem button.
     */
    private var isRetryClicked = false
    var projectId: String? = null
    /**
     * Last throwable seen in any download update. When set, goToCollectionOfflineIfNeeded shows
     * its message instead of opening the collection.
     */
    private var offlineDownloadThrowable: Throwable? = null
    private val prefAppInstall = "prefAppInstall"
    /**
     * Advanced by the loading sequence Image, Shimmer, Loading, Finalizing.
     */
    private var stage: String = STAGE_IMAGE


    /**
     * Returns "" when there are no extras or "appType" is missing or empty, so only the exact
     * value "preview" selects the preview path in onCreate.
     */
    private fun appTypeFromExtras(paramBundle: Bundle?): String {
        if (paramBundle == null) {
            return ""
        }
        val str = paramBundle.getString("appType")
        if (TextUtils.isEmpty(str)) {
            return ""
        }
        return str!!
    }

    /**
     * Asks the server for the project's application data. On a 200 or 304 response it rereads
     * project and root collection, fetches project resources, and then calls loadProject on the
     * main thread. Any other code, or a failure, ends in an error screen with the settings button
     * shown.
     */
    private fun applicationCall() {
        // With no project yet the token is "". Otherwise it is whatever the stored project holds,
        // which may itself be null.
        val projectToken: String? = if (project == null) "" else project!!.entitlementToken
        val showUnpublishedArticles = intent.getStringExtra("showUnpublishedArticles")

        // TWXNavigator.navigateToProject passes the link's show_unpublished value with a capital
        // first letter ("True", "False", "1"), so a boolean word counts as 1 or 0.
        if (showUnpublishedArticles != null) {
            // Example: "1" gives 1; "True" fails toIntOrNull, and toBoolean ignores case, so it
            // gives 1; "False" or any other word gives 0.
            TWXReaderSettings.setShowUnpublishedArticles(showUnpublishedArticles.toIntOrNull() ?: if (showUnpublishedArticles.toBoolean()) 1 else 0)
        }

        ApplicationCalls.application(context, projectId, projectToken, true, object : TWXRetroCallback<Void?>() {
            override fun onResponse(i: Int, response: Void?) {
                super.onResponse(i, response)
                // A response after the close button was pressed is dropped silently, whatever its
                // code. Otherwise anything but 200 or 304 shows a retry popup with the code, for
                // example "ERROR CODE:500".
                if ((i != 200 && i != 304) || isCloseButtonClicked) {
                    if (!isCloseButtonClicked) {
                        createErrorPopupView("ERROR CODE:$i")
                        layoutProjectLoadingBinding.btnSettings.visibility = View.VISIBLE
                    }
                } else {
                    // The project and root collection are read again on a database thread, so
                    // loadProject works on the rows stored after the response.
                    TWXDatabaseHelper.executeTask(context, object : RoomCallback<Any?> {
                        override fun executeQuery(database: TWXDatabase): Any? {
                            rootCollection = database.collectionsDao()!!.getRoot(projectId)
                            project = database.projectsDao()!!.getProjectById(projectId)
                            return project
                        }

                        override fun onResult(data: Any?) {
                            // The project's fonts, background images and templates are fetched
                            // before it opens; a failed fetch opens it all the same.
                            TWXDownloadManager.getJobManager(context!!)!!.addResourceJob(projectId!!, object : IProjectResourcesDownloadListener {
                                // runOnUiThread makes loadProject, which changes views and may
                                // start activities, run on the main thread.
                                override fun onNothingChanged() {
                                    runOnUiThread { loadProject() }
                                }

                                override fun onError(errorCode: Int, error: Throwable?) {
                                    onNothingChanged()
                                }
                            })
                        }
                    })
                }
            }

            // A transport or parse failure shows the settings button and, when a throwable is
            // given, the matching error view from errorMessages.
            override fun onFailure(t: Throwable?) {
                super.onFailure(t)
                layoutProjectLoadingBinding.btnSettings.visibility = View.VISIBLE
                if (t != null) {
                    errorMessages(t)
                }
            }
        })
    }

    /**
     * With isItEstimate true, the bar becomes sizeDownloaded*100/totalSizeToDownload, for example
     * 30_000_000 of 120_000_000 bytes gives 25. With false the bar keeps its value and the text
     * uses the total. totalSizeToDownload must be non-zero, or the Long division throws
     * ArithmeticException, which the caller's catch only logs.
     */
    private fun calculateOfflineProgress(isItEstimate: Boolean) {
        var sizeToShow = sizeDownloaded
        if (isItEstimate) {
            valueProgressBar = (sizeDownloaded * 100 / totalSizeToDownload).toInt()
        } else {
            sizeToShow = totalSizeToDownload
        }

        layoutProjectLoadingBinding.progressIndicatorHorizontal.progress = valueProgressBar

        // Once all zips are done but images are not, progress is counted in finished files. At 100
        // percent the total is every image plus every zip, and the collection may open. Before
        // that it is every zip plus the images finished so far. In all other cases the downloaded
        // bytes are used.
        if (areAllZipsDownloaded && !areAllImagesDownloaded) {
            if (valueProgressBar == 100) {
                progressFiles = (infoSizeImages!!.size + infoSizeZips!!.size).toLong()
                goToCollectionOfflineIfNeeded()
            } else {
                progressFiles = (infoSizeZips!!.size + progressImages.size).toLong()
            }
        } else {
            progressFiles = sizeToShow
        }
        // Completion is reached when progressFiles equals totalSizeToDownload. It calls
        // onDownloadOfflineComplete, so downloadTag must be set by then.
        if (progressFiles == totalSizeToDownload) {
            valueProgressBar = 100
            onDownloadOfflineComplete(downloadTag!!)
        }

        // The text is updated only while the readable sizes differ and the bar is below 100, so it
        // never shows a finished "X of X" here; setDownloadCompleted writes that. trimIndent
        // removes the leading newline and the indentation, leaving the message followed by line
        // breaks before the size line.
        if (!TWXDiskUsageKit.readableFileSize(progressFiles).equals(TWXDiskUsageKit.readableFileSize(totalSizeToDownload), ignoreCase = true) && valueProgressBar != 100) {
            layoutProjectLoadingBinding.downloadTextView.text =
                ("\n     " + context!!.resources.getString(R.string.download_progress_message) + "\n     \n     \n     ").trimIndent() +
                        context!!.resources.getString(R.string.download_progress_size)
                            .replace("%%PROGRESS_SIZE%%", TWXDiskUsageKit.readableFileSize(progressFiles))
                            .replace("%%SIZE_TOTAL%%", TWXDiskUsageKit.readableFileSize(totalSizeToDownload))
        }
    }


    /**
     * Removes (isTrue false) or adds one zip's share of downloaded bytes, computed as size / 100 *
     * percent with integer division first. Example: 1_050 bytes at 40 percent counts 10*40 = 400,
     * not 420. At 100 percent the full size is added. Nothing is subtracted while sizeDownloaded
     * is 0, and a null tag does nothing.
     */
    private fun calculateSizeDownloaded(isTrue: Boolean, tag: String?) {
        if (tag != null) {
            if (!isTrue && sizeDownloaded > 0) {
                sizeDownloaded -= infoSizeZips!![tag]!! / 100 * progressInfoZips[tag]!!
            } else {
                sizeDownloaded += if (progressInfoZips[tag] == 100) infoSizeZips!![tag]!! else infoSizeZips!![tag]!! / 100 * progressInfoZips[tag]!!
            }
        }
    }

    /**
     * Starts the immediate Play update flow only when an update is available and the immediate
     * type is allowed. Every other outcome is only logged.
     */
    private fun checkForAppUpdates() {
        val appUpdateManager = AppUpdateManagerFactory.create(context!!)
        val appUpdateInfoTask: Task<AppUpdateInfo> = appUpdateManager.appUpdateInfo

        appUpdateInfoTask.addOnSuccessListener { appUpdateInfo ->
            if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
                TWXLogger.info("UpdateCheck: Requesting an update. ${appUpdateInfo.availableVersionCode()}")

                appUpdateManager.startUpdateFlowForResult(
                    appUpdateInfo,
                    activityResultLauncher,
                    AppUpdateOptions.newBuilder(AppUpdateType.IMMEDIATE).build()
                )
            } else {
                TWXLogger.info("UpdateCheck: No app update available.")
            }
        }

        appUpdateInfoTask.addOnFailureListener { e ->
            TWXLogger.error("UpdateCheck: Failed to check for app updates: ${e.message}")
        }
    }

    /**
     * Opens the root collection only when both the search database and all articles are
     * downloaded, and only the first time.
     */
    fun checkGoToCollectionOffline() {
        if (this.isSearchDatabaseDownloaded && this.isAllArticlesDownloaded && !isGoneToCollection){
            goToRootCollection(false)
            isGoneToCollection = true
        }
    }

    /**
     * Runs on the Timer's thread every 10 seconds. A tick finding sizeDownloaded unchanged and
     * non-zero since the last tick stops and restarts the download. Once retryCount has passed
     * maxRetryCount, any tick stops the download through setResumeConfig. The first tick only
     * records the size, because previousSizeDownloaded starts at 0.
     */
    fun checkIfProgresHasChanged(){
        val currentSizeDownloaded = sizeDownloaded
        if (previousSizeDownloaded != 0L && currentSizeDownloaded == previousSizeDownloaded && retryCount <= maxRetryCount) {
            retryCount++
            stopDownloadingOffline()
            startOfflineDownload()
        }else if(retryCount > maxRetryCount){
            setResumeConfig()
        }

        previousSizeDownloaded = currentSizeDownloaded
    }

    /**
     * Routes the loaded project, checked in this order: closed, so nothing happens; no root
     * collection, so an error view; entitlements needed, so the sign-in screen; offline storage
     * required, so the download check; deep link, so the link navigator; otherwise the root
     * collection. Each branch returns, so only one route is taken.
     */
    private fun checkScreenToLoad() {
        if (isCloseButtonClicked) {
            return
        }
        val uuid = intent.getStringExtra("uuid")
        // A non-empty "uuid" extra marks an open from a notification and is tracked for the
        // project.
        if (null != uuid && uuid.isNotEmpty()) {
            val analyticsService = TWXNewAnalyticsService.getInstance(this)
            analyticsService?.trackNotificationOpen(project!!, uuid)
        }
        val linkUrl = intent.getStringExtra("link-url")

        if (rootCollection == null) {
            createErrorView(getString(R.string.error_could_not_open, "root collection"), false, false)
            return
        }
        // Sign-in is required only when the root collection needs entitlements, the project
        // supports them and no token is stored yet.
        if ((rootCollection!!.requiresEntitlements && project!!.supportsEntitlements() && !project!!.hasEntitlementToken())) {
            TWXNavigator.navigateToEntitlementsForProject(project!!, rootCollection, null, true, context!!, launcher)
            return
        }
        // Projects that must keep all data offline go through this branch unless the reader
        // settings skip it. The query runs on a database thread and onResult decides the screen.
        if (project!!.keepAllDataOffline && !TWXReaderSettings.skipKeepAllDataOffline()) {
            TWXDatabaseHelper.executeTask(this.context, object : RoomCallback<Any?> {
                private var isDownloading = false
                override fun executeQuery(database: TWXDatabase): Any? {
                    val cols = database.collectionsDao()!!.getByProjectId(project!!.id)
                    // collections is set only from a non-null list in which every element is a
                    // TWXCollection. Otherwise filtered stays null and the !! throws inside the
                    // database task.
                    var filtered: List<TWXCollection>? = cols?.filterIsInstance<TWXCollection>()
                    if (filtered?.size != cols?.size) {
                        filtered = null
                    }
                    collections = filtered!!
                    if (this@TWXProjectActivity.context != null) {
                        val jobManager = TWXDownloadManager.getJobManager(context!!)!!
                        // Read on the database thread and checked in onResult. While the job
                        // manager is already downloading this project, nothing more is shown here.
                        isDownloading = jobManager.isDownloadingProject(project!!.id)
                    }
                    return null
                }

                override fun onResult(data: Any?) {
                    if (isDownloading) {
                        return
                    }
                    // A root collection not marked offline gets the download popup. Otherwise the
                    // job manager checks whether the offline data is complete, and
                    // ScreenLoadCallback continues from its answer.
                    val isOffline = rootCollection?.isOffline
                    if (!isOffline!!) {
                        setDownloadConfig()
                        return
                    }
                    val jobManager = TWXDownloadManager.getJobManager(context!!)!!
                    jobManager.isOfflineDownloaded(project!!, collections.toTypedArray(), ScreenLoadCallback(this@TWXProjectActivity))
                }
            })
            return
        }
        // A link counts only when it is non-empty after trimming whitespace and control
        // characters.
        if (linkUrl != null && linkUrl.trim { it <= ' ' }.isNotEmpty()) {
            val action = intent.action
            // When the intent has an action and the process was not already in the foreground at
            // creation, the root collection is opened first. goToRootCollection finishes this
            // activity and sets isGoneToCollection.
            if (action != null && action.isNotEmpty() && !isAppOnForeground) {
                goToRootCollection(false)
            }
            TWXUrlNavigator(
                linkUrl,
                this,
                launcher,
                project!!,
                null,
                null,
                null,
                0,
                0,
                false
            ).start(
                object : TWXUrlNavigator.UrlCallback {
                    // The link was handled by the navigator, so this activity just closes.
                    override fun isUrl() {
                        finish()
                    }
                    // An unsupported link shows a notice and then opens the root collection.
                    override fun isNotUrl(notParsedUri: Uri?) {
                        TWXUrlNavigator.showUnsupportedLinkView(this@TWXProjectActivity.context, notParsedUri.toString(), object : TWXCallback() {
                            override fun callback() {
                                goToRootCollection(false)
                            }
                        })
                    }
                },
                null
            )
            return
        }
        if (project!!.keepAllDataOffline && !TWXReaderSettings.skipKeepAllDataOffline()) {
            checkGoToCollectionOffline()
            return
        }


        goToRootCollection(false)
    }

    /**
     * The button restores the loading view and runs startProject again from the intent.
     */
    fun createErrorPopupView(e: String?) {
        createViewPopup(e, resources.getString(R.string.retry_button), View.OnClickListener {
            createLoadingView()
            startProject()
        })
    }


    /**
     * Replaces the screen with an error view placed below the settings button. It stops the
     * pending loading stages first, so the timed error view cannot appear on top.
     */
    private fun createErrorView(error: String?, hasIssueButton: Boolean, isJsonString: Boolean) {
        handlerSequence?.removeCallbacksAndMessages(null)
        layoutProjectLoadingBinding.root.setBackgroundColor(Color.BLACK)
        layoutProjectLoadingBinding.imageView.visibility = View.GONE
        layoutProjectLoadingBinding.shimmerView.hideShimmer()
        layoutProjectLoadingBinding.textView.visibility = View.GONE

        // An entitlement error clears the stored token, so the next entitlement check finds no
        // token and asks for sign-in.
        if (error != null && error.contains("error with entitlement")) {
            project?.entitlementToken = ""
        }

        var errorNewLbl: String? = error
        // When the message is JSON with an "error" key, only that value is shown. Example:
        // {"error":"Not allowed"} shows "Not allowed". Other JSON, or plain text, is shown as is.
        if (isJsonString && error != null && isJSONValid(error)) {
            try {
                val jsonData = JSONObject(error)
                if (jsonData.has("error")) {
                    errorNewLbl = jsonData.getString("error")
                }
            } catch (e: JSONException) {
                // Do nothing
            }
        }

        val params = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        params.addRule(RelativeLayout.BELOW, R.id.btn_settings)
        // With the issue button, the view opens the report-a-problem screen. Without it, the
        // button restarts this activity from the same intent, with zero enter and exit animations.
        if (hasIssueButton) {
            layoutProjectLoadingBinding.root.addView(TWXErrorWithButtonView(this, TWXTranslationKit.translate(this, R.string.error_view_title), errorNewLbl, TWXTranslationKit.translate(this, R.string.report_a_problem_report_button_title), object : TWXCallback() {
                override fun callback() {
                    TWXNavigator.navigateToReportAProblemForProject(null, null, null, this@TWXProjectActivity, launcher)
                }
            }), params)
        } else {
            layoutProjectLoadingBinding.root.addView(TWXErrorWithButtonView(this, TWXTranslationKit.translate(this, R.string.error_view_title), errorNewLbl, TWXTranslationKit.translate(this, R.string.retry_button), object : TWXCallback() {
                override fun callback() {
                    finish()
                    startActivity(intent, ActivityOptions.makeCustomAnimation(this@TWXProjectActivity, 0, 0).toBundle())
                }
            }), params)
        }
        setContentView(layoutProjectLoadingBinding.root, params)
    }

    /**
     * Builds the launch screen and starts the timed stages. The image is decoded twice: the first
     * pass reads only its bounds, so inSampleSize can be chosen for the screen before the real
     * decode.
     */
    private fun createLoadingView() {
        val options = BitmapFactory.Options()

        options.inJustDecodeBounds = true
        BitmapFactory.decodeResource(this.resources, R.drawable.launch_image, options)

        if (TWXDeviceKit.isPortrait(this)) {
            options.inSampleSize = TWXPixelKit.calculateInSampleSize(options, TWXDeviceKit.getScreenWidthPortraitAsScaledPixels(this), TWXDeviceKit.getScreenHeightPortraitAsScaledPixels(this))
        } else {
            options.inSampleSize = TWXPixelKit.calculateInSampleSize(options, TWXDeviceKit.getScreenHeightPortraitAsScaledPixels(this), TWXDeviceKit.getScreenWidthPortraitAsScaledPixels(this))
        }

        options.inJustDecodeBounds = false

        layoutProjectLoadingBinding.shimmerView.hideShimmer()
        layoutProjectLoadingBinding.progressBar.visibility = View.GONE
        layoutProjectLoadingBinding.progressBar.setIndicatorColor(Color.DKGRAY)
        setSettingsButton()
        layoutProjectLoadingBinding.btnSettings.visibility = View.GONE
        setCloseButton()
        // The close button stays visible only in reviewer mode and only while no entitlement
        // recall is pending.
        if(!TWXReaderSettings.isReviewerMode() || needsEntitlementRecall) {
            layoutProjectLoadingBinding.btnClose.visibility = View.GONE
        }
        layoutProjectLoadingBinding.downloadButton.visibility = View.GONE
        layoutProjectLoadingBinding.downloadTextView.visibility = View.GONE

        setStyleColors()
        setContentView(layoutProjectLoadingBinding.root)

        val bitmap = BitmapFactory.decodeResource(this.resources, R.drawable.launch_image, options)
        if (bitmap != null) {
            displayBitmap(layoutProjectLoadingBinding.imageView, bitmap)
        }
        // Stages fire at 4 s (shimmer), 8 s (spinner and "loading") and 14 s ("finalizing"). At 24
        // s the timeout error view follows, unless sign-in is still pending, in which case the
        // chain stops at "finalizing". Each later step is posted through handlerSequence?, so
        // clearing it cancels the rest.
        handlerSequence = Handler(Looper.getMainLooper())
        handlerSequence!!.postDelayed({
            layoutProjectLoadingBinding.shimmerView.showShimmer(true)
            stage = STAGE_SHIMMER
            handlerSequence?.postDelayed({
                layoutProjectLoadingBinding.shimmerView.stopShimmer()
                layoutProjectLoadingBinding.progressBar.visibility = View.VISIBLE
                layoutProjectLoadingBinding.progressBar.isIndeterminate = true

                layoutProjectLoadingBinding.textView.text = getString(R.string.loading)
                stage = STAGE_LOADING
                handlerSequence?.postDelayed({
                    layoutProjectLoadingBinding.textView.text = getString(R.string.finalizing)
                    stage = STAGE_FINALIZING
                    if(rootCollection != null && rootCollection!!.requiresEntitlements && project!!.supportsEntitlements() && !project!!.hasEntitlementToken()){
                        return@postDelayed
                    }
                    handlerSequence?.postDelayed({
                        // An empty message, so the error view shows only its title and button.
                        createErrorView("", isRetryClicked, true)
                        isRetryClicked = true
                    }, 10_000)
                }, 6_000)
            }, 4_000)
        }, 4_000)
    }

    /**
     * Swaps the loading visuals for a message and a single action button. The horizontal progress
     * is reset to 0 and hidden; setPauseConfig shows it again.
     */
    private fun createViewPopup(divText: String?, buttonText: String?, listener: View.OnClickListener?){
        handlerSequence?.removeCallbacksAndMessages(null)
        layoutProjectLoadingBinding.shimmerView.hideShimmer()
        layoutProjectLoadingBinding.progressBar.visibility = View.GONE

        layoutProjectLoadingBinding.textView.visibility = View.GONE
        layoutProjectLoadingBinding.downloadTextView.text = divText
        layoutProjectLoadingBinding.downloadTextView.visibility = View.VISIBLE

        layoutProjectLoadingBinding.progressIndicatorHorizontal.progress = 0
        layoutProjectLoadingBinding.progressIndicatorHorizontal.visibility = View.GONE
        layoutProjectLoadingBinding.downloadButton.text = buttonText
        layoutProjectLoadingBinding.downloadButton.visibility = View.VISIBLE
        if(!TWXReaderSettings.isReviewerMode() || needsEntitlementRecall) {
            layoutProjectLoadingBinding.btnClose.visibility = View.GONE
        }

        setStyleColors()
        layoutProjectLoadingBinding.downloadButton.setOnClickListener(listener)
    }

    /**
     * Fits the bitmap to the screen size with resizeBitmap before showing it.
     */
    private fun displayBitmap(img: ImageView, bitmap: Bitmap) {
        val screenWidth: Int = TWXDeviceKit.getScreenWidth(this)
        val screenHeight: Int = TWXDeviceKit.getScreenHeight(this)

        img.setImageBitmap(resizeBitmap(bitmap, screenWidth, screenHeight))
    }

    /**
     * Requests the project's search database on an IO coroutine. The completion block sets
     * isSearchDatabaseDownloaded and retries opening the collection, which also needs all
     * articles. Nothing happens when context is null.
     */
    private fun downloadSearchDatabase() {
        if (context != null) {
            CoroutineScope(Dispatchers.IO).launch {
                TWXDownloadManager.getJobManager(context!!)!!.addSearchDatabaseJob(project!!.id) {
                    isSearchDatabaseDownloaded = true
                    checkGoToCollectionOffline()
                }
            }
        }
    }

    /**
     * Parses the message as JSON for a "code". Example: {"code":30004} yields the Integer 30004,
     * which matches one of the four listed codes and shows the contact-publisher text with the
     * support email on a new line. A code sent as the string "30004" does not match, and neither
     * does a non-JSON message; both show the raw message.
     */
    private fun errorMessages(t: Throwable) {
        TWXLogger.error(t.message)
        val s = "\n" + (if (project != null && project!!.supportEmail != null) project!!.supportEmail else "")
        var errorCode: Any? = null
        try {
            if (t.message != null) {
                if (JSONObject(t.message!!).has("code")) {
                    errorCode = JSONObject(t.message!!).get("code")
                }
            }
        } catch (e: JSONException) {
            // ignore
        }
        if (errorCode != null && (errorCode == 50001 || errorCode == 30004 || errorCode == 30009 || errorCode == 30010)) {
            createErrorView(resources.getString(R.string.error_contact_publisher) + s, true, true)
        } else {
            createErrorView(t.message, false, true)
        }
    }

    /**
     * Opens the collection only if no download throwable was recorded; otherwise it shows that
     * error with a retry button and the settings button.
     */
    private fun goToCollectionOfflineIfNeeded(){
        if(offlineDownloadThrowable == null) {
            checkGoToCollectionOffline()
        }else{
            createErrorPopupView(offlineDownloadThrowable?.message)
            layoutProjectLoadingBinding.btnSettings.visibility = View.VISIBLE
        }
    }

    /**
     * Opens the root collection screen and finishes this activity. The flag keeps a second call
     * from opening it again.
     */
    fun goToRootCollection(isBookmarks: Boolean) {
        if (!isGoneToCollection) {
            TWXNavigator.navigateToViewControllerForCollection(rootCollection, null, project!!, this, isBookmarks, isLoadedFromDatabase, 0, launcher)
            finish()
            isGoneToCollection = true
        }
    }
    private fun isAppOnForeground(): Boolean {
        // Check if the app is in the foreground or not
        val appProcessInfo = ProcessLifecycleOwner.get().lifecycle

        return appProcessInfo.currentState.isAtLeast(Lifecycle.State.RESUMED)
    }

    /**
     * True for text that parses as a JSON object or, failing that, a JSON array. False for null,
     * empty or anything else.
     */
    private fun isJSONValid(test: String?): Boolean {
        if (!TextUtils.isEmpty(test)) {
            try {
                JSONObject(test)
            } catch (e: JSONException) {
                try {
                    JSONArray(test)
                } catch (e1: JSONException) {
                    return false
                }
            }
            return true
        }
        return false
    }

    /**
     * Turns a preview publication into local article folders. It reads the XML named by
     * "preview_filename" and its JSON twin from "preview_app_path". For each article index i it
     * creates <localPath>/i/v0 with publication and thumbnails folders, copies the thumbnail, and
     * writes that index's JSON entry and an XML holding one article. Then it stores the preview
     * project through PreviewProjectCallback.
     */
    private fun loadPreviewProject() {
        val appPath: String?
        val publicationJsonFile: File
        val document: Document
        val hasScrubber: Boolean
        var name: String
        val articleCount: Int
        val localPath: String
        val articles: NodeList
        try {
            val fileName = intent.getStringExtra("preview_filename")
            appPath = intent.getStringExtra("preview_app_path")
            localPath = TWXFileKit.localPath(context!!)
            TWXPreferences.setTwixlPreviewPublication(true, context!!)
            // finish() only marks the activity to close and execution continues. A missing file
            // then fails while it is read, and the catch below logs it and finishes.
            if (!File(localPath).exists()) {
                TWXFileKit.createDirectory(localPath)
            }
            val publicationXmlFile = File(appPath + File.separator + fileName)
            if (!publicationXmlFile.exists()) {
                TWXLogger.error("There should be a publication xml file")
                finish()
            }
            // Every "xml" in the file name becomes "json", for example pub.xml becomes pub.json.
            publicationJsonFile = File(appPath + File.separator + fileName!!.replace("xml", "json"))
            if (!publicationJsonFile.exists()) {
                TWXLogger.error("There should be a publication json file")
                finish()
            }
            document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(FileInputStream(publicationXmlFile))
            val attributes: NamedNodeMap = document.childNodes.item(0).attributes
            // Only the value "yes" turns the scrubber off with false. When the attribute is
            // missing, nodeValue on null throws, the error is logged, and the scrubber defaults to
            // true.
            hasScrubber = try {
                attributes.getNamedItem("scrubber").nodeValue == "yes"
            } catch (e: Exception) {
                TWXLogger.error(e)
                true
            }
            name = ""
            try {
                // A missing name attribute leaves name as "".
                name = attributes.getNamedItem("name").nodeValue
            } catch (e: Exception) {
                TWXLogger.error(e)
            }
            articles = document.getElementsByTagName("article")
            articleCount = articles.length
            if (articleCount == 0) {
                finish()
            }
        } catch (e: Exception) {
            TWXLogger.error(e)
            finish()
            return
        }
        try {
            for (i in 0 until articleCount) {
                val node: Node = articles.item(i)
                val element = node as Element
                val articlePath = localPath + File.separator + i + File.separator + "v0"
                val publicationPath = articlePath + File.separator + "publication"
                val thumbnailsPath = articlePath + File.separator + "thumbnails"
                TWXFileKit.createDirectory(articlePath)
                TWXFileKit.createDirectory(publicationPath)
                TWXFileKit.createDirectory(thumbnailsPath)
                // Uses the text of the article's first thumb element, a path relative to the app
                // path. The file keeps only the part after the last "/", for example images/t3.png
                // is saved as t3.png.
                val thumb = element.getElementsByTagName("thumb").item(0).firstChild.nodeValue!!
                val thumbName = thumb.substring(thumb.lastIndexOf("/") + 1)
                TWXFileKit.copy(File(appPath + File.separator + thumb), File(thumbnailsPath + File.separator + thumbName))

                // The JSON file is read and parsed again for each article, and entry i of its
                // top-level array is written as that article's publication.json.
                val reader = BufferedReader(InputStreamReader(FileInputStream(publicationJsonFile)))
                val builder = StringBuilder()
                while (true) {
                    val line = reader.readLine() ?: break
                    builder.append(line)
                    builder.append("\n")
                }
                val array = JSONArray(builder.toString())
                val jsonWriter: Writer = FileWriter(articlePath + File.separator + "publication.json")
                jsonWriter.write(array.get(i).toString())
                jsonWriter.close()

                // Keep only the current article in the document
                val currentArticles = document.getElementsByTagName("article")
                val currentCount = currentArticles.length
                for (j in 0 until currentCount) {
                    val articleNode = currentArticles.item(j)
                    articleNode.parentNode.removeChild(articleNode)
                }
                document.firstChild.appendChild(node)
                val stringWriter = StringWriter()
                TransformerFactory.newInstance().newTransformer()
                    .transform(DOMSource(document), StreamResult(stringWriter))
                val xmlWriter: Writer = FileWriter(articlePath + File.separator + "publication.xml")
                xmlWriter.write(stringWriter.toString())
                xmlWriter.close()
            }
            // The preview is stored as its own project "Preview" (projectId is not set on this
            // path), which PreviewProjectCallback opens.
            TWXDatabaseHelper.executeTask(this, PreviewProjectCallback(name, articleCount, articles, hasScrubber, appPath!!, this))
            return
        } catch (e: Exception) {
            TWXLogger.error(e)
        }
        finish()
    }

    /**
     * Stamps the visit time, the unpublished-articles setting and the last received link on the
     * project, then opens it. The intent's data URI takes precedence over the "lastRecievedUrl"
     * extra. Requires project non-null.
     */
    fun loadProject() {
        project!!.lastVisit = Date()
        project!!.showUnpublished = TWXReaderSettings.includeUnpublishedArticles()
        var lastReceivedUrl = intent.getStringExtra("lastRecievedUrl")
        if (intent.data != null) {
            lastReceivedUrl = intent.data.toString()
        }
        if (lastReceivedUrl != null) {
            project!!.lastRecievedUri = lastReceivedUrl
        }
        TWXTasks.addAnalyticProvider(context!!)
        onProjectLoaded()
        trackFirstTimeAppInstall()
    }

    /**
     * Reads the stored project and root collection. A stored project that needs no offline data
     * opens straight away without a network call, unless it was opened from a notification or the
     * app is in reviewer mode. Every other case shows the loading view and calls the application
     * endpoint.
     */
    fun loadProjectFromDatabase() {
        TWXDatabaseHelper.executeTask(context, object : RoomCallback<Any?> {
            override fun executeQuery(database: TWXDatabase): Any? {
                rootCollection = database.collectionsDao()!!.getRoot(projectId)
                project = database.projectsDao()!!.getProjectById(projectId)
                return project
            }

            override fun onResult(data: Any?) {
                val uuid = intent.getStringExtra("uuid")
                // data is the project just read, so project is non-null inside this block.
                if (data != null && (uuid == null || uuid.isEmpty()) && !TWXReaderSettings.isReviewerMode()) {
                    if (project == null || !project!!.keepAllDataOffline) {
                        isLoadedFromDatabase = true
                        if (project!!.promptForAppUpdates) {
                            checkForAppUpdates()
                        }
                        // With auto logout, every open from the database drops the entitlement
                        // token and clears the web cache, so protected content asks for sign-in
                        // again.
                        if (project!!.entitlementsAutoLogout) {
                            project!!.entitlementToken = ""
                            TWXCacheKit.clearWebCache()
                        }
                        TWXTasks.addAnalyticProvider(context!!)
                        onProjectLoaded()
                        trackFirstTimeAppInstall()
                        return
                    }
                }
                createLoadingView()
                applicationCall()
            }
        })
    }

    /**
     * Stops any offline download, except in reviewer mode or before a project is loaded, then
     * finishes with message code 2. The flag keeps late callbacks from showing errors or routing.
     */
    private fun onBackDispatched() {
        if(!TWXReaderSettings.isReviewerMode() && context != null && project != null){
            stopDownloadingOffline()
        }
        TWXActivityKit.finishWithMessage(2, context!!)
        isCloseButtonClicked = true
    }

    /**
     * Starts the analytics session, then runs any file migration, and only after that chooses the
     * screen.
     */
    private fun onProjectLoaded() {
        if (project == null) {
            return
        }
        val analyticsService = TWXNewAnalyticsService.getInstance(this)
        analyticsService?.startSessionForProject(project!!)
        upgradeFromPreviousVersions(object : TWXCallback() {
            override fun callback() {
                checkScreenToLoad()
            }
        })
    }

    /**
     * The flag is set before the OK/Cancel dialog appears, so pending callbacks already stop while
     * it is shown. CloseButtonCallback handles the answer.
     */
    private fun setCloseButton(){

        layoutProjectLoadingBinding.btnClose.setOnClickListener{
            isCloseButtonClicked = true
            val postText: String = resources.getString(R.string.close_project_text)
            TWXAlerter.showOkCancel("", postText, context!!, resources.getString(R.string.ok), resources.getString(R.string.cancel), CloseButtonCallback(this))
        }
    }

    /**
     * Shows the total size as both downloaded and total and marks all articles done. It stops the
     * stall timer and tries to open the collection, which still waits for the search database.
     * Then it lifts the keep-screen-on flag and the orientation lock.
     */
    fun setDownloadCompleted() {
        valueProgressBar = 100
        layoutProjectLoadingBinding.progressIndicatorHorizontal.progress = 100
        val size = TWXDiskUsageKit.readableFileSize(totalSizeToDownload)
        val text = ("\n     " + context!!.resources.getString(R.string.download_progress_message) + "\n     \n     ").trimIndent() +
                context!!.resources.getString(R.string.download_progress_size)
                    .replace("%%PROGRESS_SIZE%%", size)
                    .replace("%%SIZE_TOTAL%%", size)

        layoutProjectLoadingBinding.downloadTextView.text = text

        isAllArticlesDownloaded = true
        stopTimer()
        checkGoToCollectionOffline()

        TWXLogger.info("Download completed")

        context!!.window?.clearFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        TWXUtil.enableScreenOrientation(this)
    }

    /**
     * Shows the download prompt. The button toggles: it starts the download and the stall timer,
     * or, once started, stops both.
     */
    fun setDownloadConfig(){
        createViewPopup(resources.getString(R.string.downloading_title),
            resources.getString(R.string.offline_button_download), View.OnClickListener {
                if(hasDownloadOfflineStarted){
                    setResumeConfig()
                    stopTimer()
                }else{
                    setPauseConfig()
                    startTimer()
                }
            })
    }

    /**
     * Starts the offline download. It subscribes for updates, then refreshes the application data,
     * and any response, whatever its status code, starts the download. It also shows progress,
     * requests the search database, resets the retry and error counts and locks screen
     * orientation.
     */
    private fun setPauseConfig(){
        TWXDownloadSubscribe.subscribe(context!!)
        ApplicationCalls.application(this, project?.id, project?.entitlementToken,false, object : TWXRetroCallback<Void?>() {
            override fun onResponse(i: Int, response: Void?) {
            startOfflineDownload()
            }

            override fun onFailure(t: Throwable?) {
                super.onFailure(t)
                layoutProjectLoadingBinding.btnSettings.visibility = View.VISIBLE
                if (t != null) {
                    errorMessages(t)
                }
            }
        })

        layoutProjectLoadingBinding.progressIndicatorHorizontal.visibility = View.VISIBLE
        layoutProjectLoadingBinding.progressIndicatorHorizontal.progress = 0
        layoutProjectLoadingBinding.progressIndicatorHorizontal.max = 100
        layoutProjectLoadingBinding.downloadTextView.text = context!!.resources.getString(R.string.download_progress_message)
        layoutProjectLoadingBinding.downloadButton.text = context!!.resources.getString(R.string.offline_button_stop)

        downloadSearchDatabase()

        hasDownloadOfflineStarted = true
        retryCount = 0
        downloadErrorCount = 0

        TWXUtil.disableScreenOrientation(this)
    }

    /**
     * Stops the download and returns the button to "download". The error text is shown when
     * retries reached maxRetryCount or any download failed, and the title otherwise.
     */
    private fun setResumeConfig(){
        layoutProjectLoadingBinding.progressIndicatorHorizontal.visibility = View.INVISIBLE
        if(retryCount >= maxRetryCount || downloadErrorCount > 0){
            layoutProjectLoadingBinding.downloadTextView.setText(R.string.error_download)
        }else{
            layoutProjectLoadingBinding.downloadTextView.text = resources.getString(R.string.downloading_title)
        }

        layoutProjectLoadingBinding.downloadButton.text =  context!!.resources.getString(R.string.offline_button_download)
        stopDownloadingOffline()
        hasDownloadOfflineStarted = false
    }

    private fun setSettingsButton(){
        layoutProjectLoadingBinding.btnSettings.setOnClickListener{
            TWXNavigator.navigateToSettingsForProject(project, null, null, context!!, launcher)
        }
    }

    /**
     * The launch-screen style "light" gives white text and icons on black buttons. Any other value
     * gives black on white.
     */
    private fun setStyleColors(){
        val color: Int = if(TWXReaderSettings.launchScreenTextStyle() == "light") Color.WHITE else Color.BLACK
        val backgroundColor: Int = if(TWXReaderSettings.launchScreenTextStyle() == "light") Color.BLACK else Color.WHITE

        layoutProjectLoadingBinding.downloadTextView.setTextColor(color)
        layoutProjectLoadingBinding.downloadButton.setTextColor(color)
        layoutProjectLoadingBinding.btnSettings.drawable?.setColorFilter(PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP))
        layoutProjectLoadingBinding.btnClose.drawable?.setColorFilter(PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP))
        layoutProjectLoadingBinding.downloadButton.backgroundTintList = TWXColorKit.setButtonColorTint(backgroundColor, backgroundColor, backgroundColor)
        layoutProjectLoadingBinding.downloadButton.iconTint = TWXColorKit.setButtonColorTint(color, color, color)
        layoutProjectLoadingBinding.downloadButton.strokeColor = TWXColorKit.setButtonColorTint(color, color, color)
        layoutProjectLoadingBinding.progressIndicatorHorizontal.indeterminateDrawable?.setColorFilter(PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP))
        layoutProjectLoadingBinding.progressIndicatorHorizontal.progressTintList = TWXColorKit.setButtonColorTint(color, color, color)
    }

    /**
     * The job manager returns the tag used to filter download updates. OfflineDownloadCallback
     * receives its result.
     */
    private fun startOfflineDownload(){
        downloadTag = TWXDownloadManager.getJobManager(context!!)!!.canOfflineDownload(project!!, collections.toTypedArray(), OfflineDownloadCallback(this))
    }

    /**
     * Reads "project-id"; a missing or empty id becomes "YOUR_PROJECT_ID". Any other id is
     * rejected with an error view unless reviewer mode is on or the test extra is true. When a
     * last received URL exists, its "env" query parameter, for example ?env=abc, picks the server
     * environment, and without that parameter the settings value is used. With no URL the
     * environment is left as it is.
     */
    private fun startProject() {
        projectId = intent.getStringExtra("project-id")
        if (projectId == null || projectId!!.isEmpty()) {
            projectId = "YOUR_PROJECT_ID"
        }
        if (projectId == null) {
            createErrorView("Project id is not given in the project", false, true)
        } else {
            if (projectId != "YOUR_PROJECT_ID" && TWXReaderSettings.isReviewerMode() == false && !intent.getBooleanExtra("SkipProjectIdNotCorrectInstrumentedTest", false)) {
                createErrorView("The project id given in data is not the correct with your project id", false, false)
            } else {

                projectId = projectId!!.trim { it <= ' ' }
                val lastReceivedUrl = intent.getStringExtra("lastRecievedUrl")

                if(lastReceivedUrl != null){
                    val parsedUrl = Uri.parse(lastReceivedUrl)
                    val env = parsedUrl.getQueryParameter("env")
                    if(env != null && env.isNotEmpty()){
                        TWXRetrofitBase.setEnvironment(env)
                    }else{
                        TWXRetrofitBase.setEnvironment(TWXReaderSettings.environment())
                    }
                }

                loadProjectFromDatabase()
            }
        }
    }

    /**
     * Checks for a stalled download every 10 seconds, starting 10 seconds from now, on the Timer's
     * own thread.
     */
    private fun startTimer(){
        timer = Timer()
        timerTask = object : TimerTask() {
            override fun run() {
                checkIfProgresHasChanged()
            }
        }

        timer!!.schedule(timerTask!!, 10000, 10000)

    }

    /**
     * Unlocks orientation and tells the job manager to stop every collection of the project.
     * Requires project and context to be set.
     */
    fun stopDownloadingOffline(){
        TWXUtil.enableScreenOrientation(this)
        TWXDownloadManager.getJobManager(context!!)!!.stopDownloadingCollections(project!!, collections.toTypedArray())
    }

    /**
     * A cancelled Timer cannot be reused, so startTimer always creates a new one.
     */
    private fun stopTimer(){
        timer?.cancel()
        timer?.purge()
    }

    /**
     * The flag is saved before tracking, so the install is reported once per app data, even if
     * tracking fails. The stage reported is the current one, for example "Image" when the project
     * opens within the first 4 seconds.
     */
    private fun trackFirstTimeAppInstall() {
        val prefs: SharedPreferences = getSharedPreferences(prefAppInstall, MODE_PRIVATE)

        if (prefs.getBoolean("my_first_time", true)) {
            // The code inside this block will be executed only the first time the app is opened
            val editor = prefs.edit()
            editor.putBoolean("my_first_time", false)
            editor.apply()

            CoroutineScope(Dispatchers.IO).launch {
                val analyticsService = TWXNewAnalyticsService.getInstance(this@TWXProjectActivity)
                analyticsService?.trackAppInstall(project!!, stage)
            }
        }
    }

    /**
     * When files must move, the loading view is shown and the move runs on a single worker thread.
     * The callback then runs on the main thread. Otherwise the callback runs at once on the
     * caller's thread.
     */
    private fun upgradeFromPreviousVersions(callback: TWXCallback) {
        if (TWXFileKit.checkIfMovesToDataAreNeeded(this)) {
            createLoadingView()
            val executor: Executor = Executors.newSingleThreadExecutor()
            executor.execute {
                run {
                    TWXFileKit.moveEverythingToData(context!!)
                    handler.post {
                        runOnUiThread {
                            callback.callback()
                        }
                    }
                }
            }
        } else {
            callback.callback()
        }
    }

    /**
     * Reads the app type, stores it and the app identifier in the reader settings, then picks
     * preview, immediate close or normal start. Back presses are routed to onBackDispatched on
     * every path.
     */
    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)

        installSplashScreen()
        isAppOnForeground = isAppOnForeground()

        bundle?.let { onRestoreInstanceState(it) }
        context = this
        val appType = appTypeFromExtras(intent.extras)

        TWXReaderSettings.setAppType(appType)

        TWXReaderSettings.setAppIdentifier(this)

        when {
            appType == "preview" -> loadPreviewProject()
            // In that viewer package the activity closes right away. layoutProjectLoadingBinding
            // is only inflated in the else branch, before startProject, whose error view uses it.
            // Preview mode never inflates it.
            application.packageName == "com.allalin.publisher.viewerapp" -> finish()
            else -> {
                layoutProjectLoadingBinding = LayoutProjectLoadingBinding.inflate(layoutInflater, null, false)
                startProject()
            }
        }

        onBackPressedDispatcher.addCallback(
            this,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    onBackDispatched()
                }
            },
        )



    }

    /**
     * Database failures show an error view with the report-a-problem button. A null exception
     * makes the !! throw.
     */
    override fun onDatabaseError(exception: Exception?) {
        createErrorView(exception!!.localizedMessage, true, false)
    }

    /**
     * Stops the stall timer and unsubscribes from download updates. A download still running is
     * stopped through setResumeConfig.
     */
    override fun onDestroy() {
        stopTimer()
        TWXDownloadSubscribe.remove(context!!)

        if(hasDownloadOfflineStarted) {
            setResumeConfig()
        }
        super.onDestroy()
    }

    /**
     * Counts download progress, but only for updates tagged with this download while it is
     * running. Any exception while counting, such as a missing map entry, is logged at debug level
     * and the update is skipped.
     */
    override fun onDownloadArticleUpdate(update: TWXArticleUpdate) {
        if (update.tag.startsWith("offline_$downloadTag") && hasDownloadOfflineStarted) {
            try {
                // Stages 4 and 5 mark an item as finished. Its old share is subtracted, its
                // percent set to 100 and the full size added. When every zip has reported,
                // areAllZipsDownloaded is set.
                if (update.stage == 4 || update.stage == 5 ){
                    calculateSizeDownloaded(false, update.item.id)
                    progressInfoZips.replace(update.item.id, 100)
                    progressArticles[update.tag] = update.stage.toString()
                    calculateSizeDownloaded(true, update.item.id)
                    if(progressArticles.size == infoSizeZips!!.size){
                        areAllZipsDownloaded = true
                    }
                    calculateOfflineProgress(true)

                } else if (update.stage == 2) { // actual download of a zip
                    // Only a higher percent is counted. Example: a 2_000_000-byte zip going from
                    // 30 to 60 percent subtracts 600_000 and adds 1_200_000, a net gain of 600_000
                    // bytes.
                    if (update.progress > progressInfoZips[update.item.id]!!) {
                        calculateSizeDownloaded(false, update.item.id)
                        progressInfoZips.replace(update.item.id, update.progress)
                        calculateSizeDownloaded(true, update.item.id)
                        calculateOfflineProgress(true)
                    }
                } else if (update.stage == 6) {
                    // Each stage-6 tag counts one finished image. When the count reaches the
                    // expected number, areAllImagesDownloaded is set.
                    progressImages[update.tag] = update.stage.toString()
                    if(progressImages.size == infoSizeImages!!.size){
                        areAllImagesDownloaded = true
                    }
                    calculateOfflineProgress(true)
                } else if (update.stage == 112){
                    // For stage 112 the download is stopped with a no-space message, but only when
                    // the reader settings report no free space left.
                    if (TWXReaderSettings.maxFreeSpace(context!!) <= 0L){
                        setResumeConfig()
                        stopTimer()
                        createErrorPopupView(resources.getString(R.string.offline_no_space))
                    }
                }
            }catch (e: Exception){
                TWXLogger.debug(e.toString())

            }
        }

        // Checked for every update, not only this download's. The throwable is kept for
        // goToCollectionOfflineIfNeeded, and the project's article jobs are stopped on an IO
        // coroutine.
        if(update.throwable != null) {
            offlineDownloadThrowable = update.throwable
            CoroutineScope(Dispatchers.IO).launch {
                TWXDownloadManager.getJobManager(context!!)!!.stopArticles(project!!)
            }
        }
    }

    /**
     * Only counted; setResumeConfig shows the error text once the download is stopped.
     */
    override fun onDownloadFailed(update: TWXArticleUpdate) {
        downloadErrorCount++
    }

    /**
     * The job manager confirms the offline data is complete before the finished state is shown.
     */
    override fun onDownloadOfflineComplete(downloadId: String) {
        val jobManager = TWXDownloadManager.getJobManager(context!!)!!

        jobManager.isOfflineDownloaded(project!!, collections.toTypedArray(), object : TWXCallback() {
            override fun callback() {
                // The job manager answers on its own thread; the views are set on the main one.
                runOnUiThread { setDownloadCompleted() }
            }
        })
    }

    /**
     * Starts the application's transition timer. If it fires before onResume stops it, the
     * background tasks run for the loaded project.
     */
    override fun onPause() {
        super.onPause()
        val app = application as TWXReaderApplication
        app.startActivityTransitionTimer(object : TWXCallback() {
            override fun callback() {
                if (project != null) {
                    TWXTasks.performEnterBackgroundTasks(this@TWXProjectActivity, project!!)
                }
            }
        })
    }

    /**
     * A download marked as started but no longer running in the job manager is resubscribed and
     * restarted. After a real return from the background, the foreground tasks run only while the
     * database is open and a project is loaded.
     */
    override fun onResume() {
        super.onResume()
        if(hasDownloadOfflineStarted) {
            if(project != null) {
                val jobManager = TWXDownloadManager.getJobManager(this.applicationContext)!!
                if (!jobManager.isDownloadingProject(project!!.id)) {
                    TWXDownloadSubscribe.subscribe(context!!)
                    startOfflineDownload()
                }
            }
        }

        val app = application as TWXReaderApplication
        if (app.isWasInBackground) {
            val db = TWXDatabaseHelper.getDatabase(this)!!
            if (db.isOpen && project != null) {
                TWXTasks.performEnterForegroundTasks(this, project!!)

            }
        }
        app.stopActivityTransitionTimer()
    }
}
