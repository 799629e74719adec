/*
 * Counts one offline download to its end from two sides: runOfflineJob queues the articles with
 * the job manager and fetches the images itself, while article updates arrive on the main thread
 * through TWXDownloadSubscribe. Both sides report into done(), which removes each finished tag
 * from the shared pending set under its lock, so progress is required minus what is left. The
 * volatile stopped flag makes every later report a no-op and halts queuing; a failure, the last
 * tag or stopCollectionDownload sets it.
 */
package com.allalin.articlelibrary.data.download

import android.content.Context
import com.allalin.articlelibrary.data.download.models.TWXArticleUpdate
import com.allalin.articlelibrary.data.room.RoomExecutor
import com.allalin.articlelibrary.data.room.TWXDatabase
import com.allalin.articlelibrary.data.room.TWXDatabaseHelper
import com.allalin.articlelibrary.data.room.models.TWXCollection
import com.allalin.articlelibrary.data.room.models.TWXContentItem
import com.allalin.articlelibrary.data.room.models.TWXProject
import com.allalin.articlelibrary.data.userSettings.TWXReaderSettings
import com.allalin.articlelibrary.kits.core.TWXLogger
import com.squareup.picasso.Picasso

/**
 * Downloads collections for offline reading: each of their articles that is not on disk yet and
 * may be read (free or bought) through the job manager's pool, tagged
 * "offline_<download id>_<item id>", and the images of those articles (an update of stage 6 each,
 * tagged "offline_<download id>_<url>"). Once all are done the collections are marked offline and
 * the subscribers hear onDownloadOfflineComplete; a failed article ends it with an error.
 */
class TWXDownloadOfflineJob(private val context: Context) : TWXDownloadSubscribe.TWXDownloaderSubscriber {
    var downloadDidStart = false
    var downloadId: String? = null
        private set
    private lateinit var project: TWXProject
    private lateinit var collections: Array<TWXCollection>
    private lateinit var callback: TWXDownloadOfflineCallback
    private val pending = HashSet<String>()
    private var required = 0
    @Volatile private var stopped = false

    fun start(downloadId: String, project: TWXProject, collections: Array<TWXCollection>, callback: TWXDownloadOfflineCallback) {
        this.downloadId = downloadId
        this.project = project
        this.collections = collections
        this.callback = callback
        Thread(DownloadTask(this, TWXDatabaseHelper.getDatabase(context)!!, downloadId)).start()
    }

    fun stopCollectionDownload(downloadId: String) {
        // This is set first, so done() ignores any update still in flight and runOfflineJob queues
        // or fetches nothing more. Each tag still pending, article or image, is then stopped from
        // a copy taken under the lock.
        stopped = true
        TWXDownloadSubscribe.remove(this)
        val manager = TWXDownloadManager.getJobManager(context)!!
        for (tag in synchronized(pending) { ArrayList(pending) }) manager.stopArticle(tag)
    }

    fun getDownloadProgress(): Map<String, Any?> = synchronized(pending) { mapOf("count" to required - pending.size, "required" to required) }

    override fun onDownloadArticleUpdate(update: TWXArticleUpdate) {
        // Stage 4 counts the tag as done and stage 112 counts it as failed. Other stages change
        // nothing here, including the stage 6 updates this job pushes for its own images, because
        // those images call done() directly.
        if (update.stage == 4 || update.stage == 112) done(update.tag, update.stage == 112)
    }

    override fun onDownloadFailed(update: TWXArticleUpdate) {}

    override fun onDownloadOfflineComplete(downloadId: String) {}

    /**
     * Counts an article or image as done (tag null: nothing was to be done), and ends the
     * download after a failure or the last one.
     */
    private fun done(tag: String?, failed: Boolean) {
        val left = synchronized(pending) {
            // The return leaves done() itself, because synchronized is inline. Removing the tag
            // makes a repeated update, or one for another download's tag, a no-op, so each tag is
            // counted at most once.
            if (stopped || tag != null && !pending.remove(tag)) return
            stopped = failed || pending.isEmpty()
            pending.size
        }
        val id = downloadId!!
        if (stopped) TWXDownloadSubscribe.remove(this)
        if (failed) {
            // The fraction includes the failed article, because its tag was removed above. With 4
            // required and one already done, a failure leaves 2 and reports 0.5.
            callback.error(id, 112, (required - left).toFloat() / required)
            return
        }
        callback.progress(id, required - left, required)
        if (left == 0) {
            TWXDatabaseHelper.executeTask(context, RoomExecutor { database ->
                for (collection in collections) {
                    collection.isOffline = true
                    database!!.collectionsDao()!!.insert(collection)
                }
                callback.success(id)
                TWXDownloadSubscribe.pushDownloadOfflineComplete(id)
            })
        }
    }

    companion object {
        @JvmStatic
        fun runOfflineJob(job: TWXDownloadOfflineJob, database: TWXDatabase, downloadId: String) {
            val articles = LinkedHashMap<String, Pair<TWXCollection, TWXContentItem>>()
            val images = LinkedHashMap<String, TWXContentItem>()
            for (collection in job.collections) {
                for (item in database.itemDao()!!.getAllFromCollectionId(job.project.id, collection.id)!!) {
                    // Unpublished items are skipped unless the reader settings show them, and so
                    // are items already on disk or not purchased. An item without content still
                    // adds its images.
                    if (item!!.textLibrary?.containsValue("Unpublished") == true && !TWXReaderSettings.showUnpublishedArticles) continue
                    if (item.isDownloaded(job.context) || !item.isPurchased(job.context)) continue
                    if (item.hasContent) articles["offline_${downloadId}_${item.id}"] = Pair(collection, item)
                    item.imageLibrary?.values?.filter { it.isNotEmpty() }?.forEach { images[it] = item }
                }
            }
            // Every tag is pending and required is fixed before the job subscribes and before the
            // first download is queued, so no update finds its tag missing. The map keys make an
            // item in two collections, or an image used twice, count once.
            synchronized(job.pending) {
                job.pending.addAll(articles.keys)
                images.keys.forEach { job.pending.add("offline_${downloadId}_$it") }
                job.required = job.pending.size
            }
            job.callback.progress(downloadId, 0, job.required)
            TWXDownloadSubscribe.subscribe(job)
            val manager = TWXDownloadManager.getJobManager(job.context)!!
            for ((tag, target) in articles) {
                if (!job.stopped) manager.downloadArticle(tag, job.project, target.first, target.second, true)
            }
            for ((url, item) in images) {
                if (job.stopped) break
                try {
                    // This fetch is synchronous, and a failure is only logged. A missing image
                    // still counts as done and never fails the download.
                    Picasso.get().load(url).get()
                } catch (e: Exception) {
                    TWXLogger.error("Image $url not fetched", e)
                }
                val tag = "offline_${downloadId}_$url"
                TWXDownloadSubscribe.pushDownloadArticleUpdate(TWXArticleUpdate(tag, item, 100, 6))
                job.done(tag, false)
            }
            // With nothing to fetch, done(null) removes nothing, finds pending empty and reports
            // success at once.
            if (job.required == 0) job.done(null, false)
        }
    }
}
