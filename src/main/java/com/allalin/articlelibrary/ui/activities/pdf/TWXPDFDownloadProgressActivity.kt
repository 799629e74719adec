/*
 * Shows a loading screen with a cover image and progress bar while one PDF content item is checked
 * for access, downloaded, and then opened in the PDF controller. onCreate subscribes to download
 * updates and reads the item, project and collection from the intent extras. It starts two Room
 * lookups, one for the title and one for the collection colours, then calls reloadData. reloadData
 * either opens the paywall, starts a download, or opens an already downloaded PDF. Progress
 * arrives through onDownloadArticleUpdate. Results from screens launched through launcher come
 * back to handleLauncherResult, which may refresh the records and run reloadData again, return a
 * collection id to the caller, or finish.
 */
package com.allalin.articlelibrary.ui.activities.pdf

import com.squareup.picasso.Picasso
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.MenuItem
import android.view.View
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import com.allalin.articlelibrary.R
import com.allalin.articlelibrary.data.callbacks.TWXCallbackWithResult
import com.allalin.articlelibrary.data.download.TWXDownloadManager
import com.allalin.articlelibrary.data.download.TWXDownloadSubscribe
import com.allalin.articlelibrary.data.download.models.TWXArticleUpdate
import com.allalin.articlelibrary.data.room.RoomCallback
import com.allalin.articlelibrary.data.room.TWXDatabase
import com.allalin.articlelibrary.data.room.TWXDatabaseHelper
import com.allalin.articlelibrary.data.room.models.TWXCollection
import com.allalin.articlelibrary.data.room.models.TWXCollectionStyle
import com.allalin.articlelibrary.data.room.models.TWXContentItem
import com.allalin.articlelibrary.data.room.models.TWXItemStyle
import com.allalin.articlelibrary.data.room.models.TWXProject
import com.allalin.articlelibrary.data.userSettings.TWXReaderSettings
import com.allalin.articlelibrary.databinding.LayoutLoadingCollectionBinding
import com.allalin.articlelibrary.kits.TWXActivityKit
import com.allalin.articlelibrary.kits.TWXColorKit
import com.allalin.articlelibrary.kits.core.TWXLogger
import com.allalin.articlelibrary.ui.TWXAlerter
import com.allalin.articlelibrary.ui.TWXNavigator
import com.allalin.articlelibrary.ui.activities.base.TWXBaseActivity
import com.allalin.articlelibrary.ui.activities.base.TWXMenuItemsClickListener
import com.allalin.articlelibrary.util.categories.TWXString
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class TWXPDFDownloadProgressActivity : TWXBaseActivity(), TWXMenuItemsClickListener,
    TWXDownloadSubscribe.TWXDownloaderSubscriber {
    private var coverThumbnail: String? = null

    /**
     * Inflated in onCreate after getTitleText is started; all later view updates go through this
     * binding.
     */
    private lateinit var layoutLoadingCollectionBinding: LayoutLoadingCollectionBinding

    /**
     * Set to true before subscribing and cleared on stage 4, 5 or 112, so onDownloadArticleUpdate
     * ignores any updates that arrive after those stages.
     */
    private var isSubscribed = false
    private var isCanceled = false
    /**
     * Filled by getTitleText's onResult and then used there to build the title.
     */
    private var itemStyle: TWXItemStyle? = null


    /**
     * Set just before navigating to the PDF controller, both in reloadData and in the stage-4
     * update, so the controller is launched at most once per activity.
     */
    var isStarted = false
    /**
     * Taken from the "page_number" extra, defaulting to 0, and passed on to the PDF controller.
     */
    var pageNumber = 0
    /**
     * Written on the IO thread in reloadData, then read on the main thread inside withContext.
     */
    var isDownloaded = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        isSubscribed = true
        // isSubscribed is already true here, so updates delivered right after subscribing are not
        // dropped by the guard in onDownloadArticleUpdate.
        TWXDownloadSubscribe.subscribe(this)

        // extras!! throws if the activity was started without extras; each getParcelable returns
        // null if its key is missing.
        intent.extras!!.apply {
            // API 33 and later use the typed getParcelable; older versions fall back to the
            // deprecated untyped overload.
            this@TWXPDFDownloadProgressActivity.contentItem = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                (getParcelable("contentItem", TWXContentItem::class.java))
            } else {
                @Suppress("DEPRECATION")
                getParcelable("contentItem")
            }
            this@TWXPDFDownloadProgressActivity.project = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                (getParcelable("project", TWXProject::class.java))
            } else {
                @Suppress("DEPRECATION")
                getParcelable("project")
            }
            this@TWXPDFDownloadProgressActivity.collection = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                (getParcelable("collection", TWXCollection::class.java))
            } else {
                @Suppress("DEPRECATION")
                getParcelable("collection")
            }
        }
        pageNumber = intent.getIntExtra("page_number", 0)

        coverThumbnail = intent.getStringExtra("cover.thumbnail")
        // The resolved title, which is the TOC title, the item title or "", is handed to
        // configureWithProject together with project.
        getTitleText(object : TWXCallbackWithResult<String?> {
            override fun callback(result: String?) {
                configureWithProject(project, true, result)
            }
        })

        layoutLoadingCollectionBinding = LayoutLoadingCollectionBinding.inflate(layoutInflater)
        val view = layoutLoadingCollectionBinding.root
        setContentView(view)

        TWXDatabaseHelper.executeTask(this, object : RoomCallback<Void?> {
            // executeQuery returns Void, so the style it loads is kept in this field of the
            // callback object for onResult to read.
            var _style: TWXCollectionStyle? = null
            override fun executeQuery(database: TWXDatabase): Void? {
                // The style is looked up only when both project and collection are set; otherwise
                // _style stays null and the black-on-white defaults below apply.
                if (project != null && collection != null) {
                    _style =
                        database.collectionStyleDao()!!
                            .getFromCollectionStyleId(project?.id, collection?.collectionStyleId)
                }
                return null
            }

            override fun onResult(result: Void?) {
                val backgroundColor = if (_style != null) TWXColorKit.parseColor(
                    _style!!.backgroundColor
                ) else Color.WHITE
                // Calls the private one-argument overload below, not the lifecycle onCreate.
                onCreate(backgroundColor)

                if (_style != null) {
                    val field: IntArray = intArrayOf(TWXColorKit.parseColor(_style!!.textColor))
                    layoutLoadingCollectionBinding.progressBar.setIndicatorColor(*field)


                    layoutLoadingCollectionBinding.progressBar
                        .setBackgroundTintList(
                            ColorStateList.valueOf(
                                TWXColorKit.parseColor(
                                    _style!!.backgroundColor
                                )
                            )
                        )
                    layoutLoadingCollectionBinding.progressBar
                        .setProgressTintList(
                            ColorStateList.valueOf(
                                TWXColorKit.parseColor(
                                    _style!!.textColor
                                )
                            )
                        )
                    // The track colour comes from the text colour passed through TWXColorKit with
                    // 0.1; textColor!! throws if the style has no text colour.
                    layoutLoadingCollectionBinding.progressBar.trackColor =
                        TWXColorKit.parseColor(_style!!.textColor!!, 0.1)

                    layoutLoadingCollectionBinding.textView
                        .setTextColor(TWXColorKit.parseColor(_style!!.textColor))
                } else {
                    layoutLoadingCollectionBinding.progressBar.setIndicatorColor(Color.BLACK)
                    layoutLoadingCollectionBinding.progressBar
                        .setBackgroundTintList(ColorStateList.valueOf(Color.WHITE))
                    layoutLoadingCollectionBinding.progressBar
                        .setProgressTintList(
                            TWXColorKit.setButtonColorTint(
                                Color.BLACK,
                                Color.BLACK,
                                Color.BLACK
                            )
                        )
                    layoutLoadingCollectionBinding.progressBar.trackColor =
                        TWXColorKit.parseColor(Color.BLACK, 0.1)

                    layoutLoadingCollectionBinding.textView.setTextColor(Color.BLACK)
                }
            }
        })

        // Runs right away, without waiting for either database task to return.
        reloadData()
    }

    /**
     * Loads the cover at the image view's current size, passing !offlineMode as the URL flag. It
     * falls back to default_image on error and paints the container and the image backdrop.
     * contentItem!! and project!! throw if either is null.
     */
    private fun onCreate(backgroundColor: Int) {
        Picasso.get().load(
            contentItem!!
                .getCoverImageUrl(
                    !project!!.offlineMode,
                    layoutLoadingCollectionBinding.imageView.width,
                    layoutLoadingCollectionBinding.imageView.height
                )
        )
            .error(R.drawable.default_image)
            .into(layoutLoadingCollectionBinding.imageView, null)

        layoutLoadingCollectionBinding.container.setBackgroundColor(backgroundColor)
        layoutLoadingCollectionBinding.imageView
            .setBackgroundColor(TWXColorKit.parseColor(getColor(com.allalin.pdflibrary.R.color.dark_gray), 0.05))
    }

    /**
     * Looks up the item style by project id and item id. With a TOC style, the title is
     * tocTitleText remapped through the item's textLibrary and then transformed. Without one, the
     * item title is used, or "" when there is no item. tocTitleTextTransform!! throws if the TOC
     * style has no transform.
     */
    private fun getTitleText(cb: TWXCallbackWithResult<String?>) {
        TWXDatabaseHelper.executeTask(this, object : RoomCallback<TWXItemStyle?> {
            override fun executeQuery(database: TWXDatabase): TWXItemStyle? {
                if (contentItem != null) {
                    return database.itemStyleDao()!!.getById(project?.id, contentItem!!.id)
                }
                return null
            }

            override fun onResult(result: TWXItemStyle?) {
                itemStyle = result
                if (itemStyle != null) {
                    val tocStyle = itemStyle!!.tocStyle
                    if (tocStyle != null && contentItem != null) {
                        var title = TWXString.remapString(tocStyle.tocTitleText, contentItem!!.textLibrary)
                        title = itemStyle!!.transformString(title, tocStyle.tocTitleTextTransform!!)
                        cb.callback(title)
                        return
                    }
                }
                if (contentItem != null) cb.callback(contentItem!!.title)
                else cb.callback("")
            }
        })
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return TWXActivityKit.onOptionsItemSelected(this, launcher, this, item, null, collection, contentItem)
    }

    /**
     * Same reload as reloadProject, plus the shared base-activity flag that requests a data
     * reload.
     */
    override fun forceFullReloadWithHUD(launcher: ActivityResultLauncher<Intent>) {
        TWXNavigator.reloadProject(project, false, true, this, launcher)
        TWXBaseActivity.setReloadData(true)
    }

    fun reloadProject() {
        TWXNavigator.reloadProject(project, false, true, this, launcher)
    }

    /**
     * Created in a property initializer, so it is registered during construction.
     * registerForActivityResult must be called before the activity reaches STARTED.
     */
    var launcher: ActivityResultLauncher<Intent> = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result: ActivityResult ->
        this.handleLauncherResult(
            this,
            result
        )
    }

    /**
     * A RESULT_OK result with REQUEST_CODE 7 is handled by its message, which defaults to 2.
     * Messages 1 and 11 refresh the records, and any other message closes with finishWithMessage.
     * Any other result returns a non-empty COLLECTION_ID to the caller, or else runs
     * ReloadRoomCallback when data is present, or else finishes with message 2.
     */
    private fun handleLauncherResult(activity: TWXPDFDownloadProgressActivity, result: ActivityResult) {
        val intent = result.data
        val requestCode =
            intent?.extras?.getInt("REQUEST_CODE")
        val resultCode = result.resultCode
        var paidCollectionId =
            intent?.extras?.getString("com.allalin.twixlreader.COLLECTION_ID")

        if (resultCode == RESULT_OK && requestCode != null && requestCode == 7) {
            val message = intent!!.getIntExtra(
                "com.allalin.twixlreader.MESSAGE",
                2
            )
            if (message == 1 || message == 11) {
                TWXDatabaseHelper.executeTask(activity, object : RoomCallback<Void?> {
                    override fun executeQuery(database: TWXDatabase): Void? {
                        // Re-reads project, collection and item from the database on the task's
                        // worker side, so onResult sees fresh records.
                        activity.project = database.projectsDao()!!
                            .getProjectById(activity.project?.id)
                        activity.collection = database.collectionsDao()!!
                            .getById(activity.collection?.id)

                        if (activity.collection?.paidCollectionId != null
                            && !activity.collection?.paidCollectionId.isNullOrEmpty()
                        ) {
                            val paidCollection = database.collectionsDao()!!
                                .getById(activity.collection?.paidCollectionId)
                            if (paidCollection != null && paidCollection
                                    .isFree == true
                            ) {
                                paidCollectionId = paidCollection.id
                            }
                        }

                        // contentItem!! throws if the activity has no item at this point.
                        activity.contentItem = database.itemDao()!!
                            .getById(activity.contentItem!!.id)
                        return null
                    }

                    override fun onResult(result: Void?) {
                        // Message 1 reloads the whole project. Message 11 marks the item and
                        // collection free in memory, so reloadData's isFree conditions no longer
                        // lead to the paywall, though the isPurchased checks still apply.
                        if (message == 1) {
                            activity.reloadProject()
                            TWXBaseActivity.setReloadData(true)
                        } else {
                            activity.contentItem!!.isFree = true
                            activity.collection!!.isFree = true
                            activity.reloadData()
                        }
                    }
                })
            } else {
                // Closes this screen first, then finishes with the received message and the
                // current collection and item.
                activity.onBackDispatched()
                TWXActivityKit.finishWithMessage(
                    message,
                    activity,
                    activity.collection,
                    activity.contentItem
                )
            }
        } else if (!paidCollectionId.isNullOrEmpty()) {
            val paidResult = Intent()
            paidResult.putExtra("com.allalin.twixlreader.COLLECTION_ID", paidCollectionId)
            activity.setResult(RESULT_OK, paidResult)
            activity.finish()
        } else if (intent != null) {
            TWXDatabaseHelper.executeTask(
                activity,
                ReloadRoomCallback(activity, intent)
            )
        } else {
            TWXActivityKit.finishWithMessage(2, activity)
        }
    }

    // Shows the paywall while the item or collection is locked; otherwise downloads or opens the PDF.
    fun reloadData() {
        // The paywall opens if any of four cases holds: the item is not purchased, the item is not
        // free outside reviewer mode, or the same two for the collection. For example, a
        // purchased, free item with no collection goes to the download branch. isFree!! throws if
        // the collection's flag is null.
        if (contentItem != null && !contentItem!!.isPurchased(this)
            || contentItem != null && !contentItem!!.isFree && !TWXReaderSettings.isReviewerMode()
            || collection != null && !collection!!.isPurchased(this)
            || collection != null && !collection!!.isFree!! && !TWXReaderSettings.isReviewerMode()
        ) {
            // Launched through launcher, so the paywall's answer comes back to
            // handleLauncherResult; the progress views are hidden while it is shown.
            TWXNavigator.navigateToPayWall(1, project, collection, contentItem, false, this, launcher)
            layoutLoadingCollectionBinding.shimmerView!!.hideShimmer()
            layoutLoadingCollectionBinding.progressBar.visibility = View.GONE
            layoutLoadingCollectionBinding.textView.visibility = View.GONE
        } else if (contentItem != null) {
            layoutLoadingCollectionBinding.shimmerView!!.startShimmer()

            // The bar starts at 1% out of 100 but stays hidden. Only the shimmer shows for the
            // first 4000 ms, after which the bar and percentage text appear.
            layoutLoadingCollectionBinding.progressBar
                .setMax(100)
            layoutLoadingCollectionBinding.progressBar
                .setProgress(1, true)
            layoutLoadingCollectionBinding.textView
                .text = 1.toString() + " %"
            layoutLoadingCollectionBinding.progressBar.visibility = View.GONE
            layoutLoadingCollectionBinding.textView.visibility = View.GONE

            Handler(Looper.getMainLooper()).postDelayed({
                layoutLoadingCollectionBinding.shimmerView!!.stopShimmer()
                layoutLoadingCollectionBinding.progressBar.visibility = View.VISIBLE
                layoutLoadingCollectionBinding.textView.visibility = View.VISIBLE
            }, 4000)

            // The download checks run on the IO dispatcher, and starting a download or navigating
            // happens back on Main. If the item is already being downloaded, nothing new starts,
            // and progress arrives through the subscription. Exceptions are only printed.
            CoroutineScope(Dispatchers.IO).launch {
                try {
                    val activity = this@TWXPDFDownloadProgressActivity
                    activity.isDownloaded = (activity.contentItem!!.isDownloaded(
                        this@TWXPDFDownloadProgressActivity
                    ))
                    val isDownloading = (TWXDownloadManager.getJobManager(activity)!!
                        .isDownloadingArticle(contentItem!!.id))
                    withContext(Dispatchers.Main) {
                        if (!activity.isDownloaded && !isDownloading) {
                            TWXDownloadManager.getJobManager(activity)!!
                                .downloadArticle(
                                    contentItem!!.id,
                                    project!!, collection!!, contentItem!!, false
                                )
                        } else if (activity.isDownloaded && !activity.isStarted) {
                            // Unlike the stage-4 path in onDownloadArticleUpdate, this path
                            // finishes the activity right after launching the controller.
                            activity.isStarted = true
                            TWXNavigator.navigateToPDFControllerForContentItem(activity.project!!, activity.collection, activity.contentItem, activity.pageNumber, activity, activity.launcher)

                            activity.finish()
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    override fun onDatabaseError(e: Exception?) {
        // e!! throws if the error arrives without an exception.
        TWXAlerter.showError(e!!.message, this)
    }

    override fun onDetailPageToggleTOC() {
    }

    override fun onDetailPageHideTOC() {
    }

    /**
     * Only updates for this activity's item are applied; contentItem!! throws if the item is null.
     */
    override fun onDownloadArticleUpdate(update: TWXArticleUpdate) {
        if (!isSubscribed || isCanceled) {
            return
        }

        if (update.item.id == contentItem!!.id) {
            layoutLoadingCollectionBinding.progressBar
                .setProgress(update.progress, true)
            layoutLoadingCollectionBinding.textView
                .text = update.progress.toString() + " %"
            // Stage 4 stops listening, opens the PDF once guarded by isStarted, and stops the
            // shimmer, but leaves this activity open.
            if (update.stage == 4) {
                isSubscribed = false
                TWXDownloadSubscribe.remove(this)
                if (!isStarted) {
                    isStarted = true
                    TWXNavigator.navigateToPDFControllerForContentItem(
                        project!!,
                        collection,
                        contentItem,
                        pageNumber,
                        this,
                        launcher
                    )
                    layoutLoadingCollectionBinding.shimmerView!!.stopShimmer()
                }
            } else if (update.stage == 112 || update.stage == 5) {
                isSubscribed = false
                TWXDownloadSubscribe.remove(this)
                try {
                    if (update.throwable != null && update.throwable!!
                            .message != null
                    ) {
                        TWXLogger.error(update.item.id + "ERROR", update.throwable)
                        finish()
                    }
                } catch (e: Exception) {
                    TWXLogger.error(e)
                }
            }
        }
    }

    override fun onDownloadFailed(update: TWXArticleUpdate) {
    }

    override fun onDownloadOfflineComplete(downloadId: String) {
    }

    override fun onDestroy() {
        // Removes the subscription so no updates reach the views after the activity is destroyed,
        // even when no end stage was ever received.
        TWXDownloadSubscribe.remove(this)
        super.onDestroy()
    }
}
