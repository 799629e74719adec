package com.allalin.articlelibrary.data.download

import com.squareup.picasso.Picasso
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.HandlerThread
import android.os.Message
import android.util.ArrayMap
import com.allalin.articlelibrary.data.callbacks.TWXCallbackWithResult
import com.allalin.articlelibrary.data.download.jobs.TWXDownloadArticleJob
import com.allalin.articlelibrary.data.download.jobs.TWXDownloadProjectResourceJob
import com.allalin.articlelibrary.data.download.jobs.TWXSearchDBDownloadJob
import com.allalin.articlelibrary.data.download.models.IProjectResourcesDownloadListener
import com.allalin.articlelibrary.data.download.models.TWXOfflineInfo
import com.allalin.articlelibrary.data.room.TWXDatabaseHelper
import com.allalin.articlelibrary.data.room.models.TWXCollection
import com.allalin.articlelibrary.data.room.models.TWXContentItem
import com.allalin.articlelibrary.data.room.models.TWXProject
import com.allalin.articlelibrary.data.userSettings.TWXReaderSettings
import com.allalin.articlelibrary.kits.core.TWXLogger
import java.net.SocketException
import java.util.Date
import java.util.concurrent.Executors
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

object TWXDownloadManager {
    private var jobManager: IJobManager? = null

    fun getJobManager(context: Context): IJobManager? {
        // The instance is created lazily without a lock, so the first calls must come from one
        // thread to avoid creating two managers.
        if (null == jobManager) jobManager = TWXJobManager(context)

        return jobManager
    }

    class TWXJobManager(private val appcontext: Context) : IJobManager {
        var numberOfCores = 0
        internal val offlineJobs = ArrayMap<String, TWXDownloadOfflineJob>()
        private val articleJobs = ArrayMap<String, TWXDownloadArticleJob>()
        private val resourceJobListeners = ArrayList<IProjectResourcesDownloadListener>()
        private val searchJobListeners = ArrayList<IProjectResourcesDownloadListener>()
        private val downloadprojectResourceJob: TWXDownloadProjectResourceJob
        private val searchDbDownloadJob: TWXSearchDBDownloadJob
        private val handlerThread: HandlerThread
        private val handler: Handler
        private var threadPoolExecutor: ThreadPoolExecutor

        init {
            handlerThread = HandlerThread("twixl-downloader")
            numberOfCores = Runtime.getRuntime().availableProcessors()
            threadPoolExecutor = initializeThreadPool()
            handlerThread.start()
            val looper = handlerThread.looper

            downloadprojectResourceJob = TWXDownloadProjectResourceJob(appcontext,
                    object : IProjectResourcesDownloadListener {
                        override fun onNothingChanged() {
                            for (listener in synchronized(resourceJobListeners) { resourceJobListeners.toList() }) {
                                listener.onNothingChanged()
                            }
                        }

                        override fun onError(errorCode: Int, error: Throwable?) {
                            for (listener in synchronized(resourceJobListeners) { resourceJobListeners.toList() }) {
                                listener.onError(errorCode, error)
                            }
                        }

                        override fun onProgress(percentage: Int) {
                            for (listener in synchronized(resourceJobListeners) { resourceJobListeners.toList() }) {
                                listener.onProgress(percentage)
                            }
                        }
                    })
            searchDbDownloadJob = TWXSearchDBDownloadJob(appcontext,
                    object : IProjectResourcesDownloadListener {
                        override fun onNothingChanged() {
                            for (listener in synchronized(searchJobListeners) { searchJobListeners.toList() }) {
                                listener.onNothingChanged()
                            }
                        }

                        override fun onError(errorCode: Int, error: Throwable?) {
                            for (listener in synchronized(searchJobListeners) { searchJobListeners.toList() }) {
                                listener.onError(errorCode, error)
                            }
                        }

                        override fun onProgress(percentage: Int) {
                            for (listener in synchronized(searchJobListeners) { searchJobListeners.toList() }) {
                                listener.onProgress(percentage)
                            }
                        }
                    })

            handler = object : Handler(looper) {
                override fun handleMessage(msg: Message) {
                    val data = msg.data

                    when (msg.what) {
                        // Only the article tag is read from the message; for articles the project
                        // id is always null here.
                        START_ARTICLE_DOWNLOAD -> download(START_ARTICLE_DOWNLOAD, data.getString(TAG_NAME), data.getString(PROJECT_ID))
                        START_RESOURCE_DOWNLOAD -> download(START_RESOURCE_DOWNLOAD, "", data.getString(PROJECT_ID))
                        START_DATABASE_DOWNLOAD -> download(START_DATABASE_DOWNLOAD, "", data.getString(PROJECT_ID))
                    }
                }
            }

            // every 5 minutes, stop article jobs that have been paused for longer than 5 minutes
            handler.postDelayed(object : Runnable {
                override fun run() {
                    try {
                        TWXLogger.debug("Cleaning up paused download jobs")
                        if (articleJobs.size > 0) {
                            for ((key, job) in articleJobs.toList()) {
                                // A job is stopped once it has been paused for more than 300000 ms
                                // (5 minutes) as measured against the current time. Jobs paused
                                // without a recorded pause time are kept.
                                if (null != job && job.isPaused && null != job.lastPauseTime && job.lastPauseTime!!.getTime() + 300000L < Date().getTime()) stopArticle(key)
                            }
                        }
                        // The cleanup reschedules itself on the same handler thread it runs on, so
                        // the scan never overlaps itself. If anything above throws, the catch
                        // skips this line and the periodic cleanup stops for good.
                        handler.postDelayed(this, 300000L)
                    } catch (ignored: Exception) {
                    }

                }
            }, 300000L)
        }

        /**
         * stopArticle -- stops an article download specified by tag
         *
         * @param tag article tag identifier to stop downloading of
         */
        override fun stopArticle(tag: String) {
            val job = articleJobs[tag]

            if (job != null) {
                job.close()
                articleJobs.remove(tag)
            }
        }

        /**
         * stopArticles -- stops articles for given collection
         *
         * @param collection collection of articles to stop downloading due to user actions
         */
        override fun stopArticles(collection: TWXCollection) {
            for ((key, job) in articleJobs.toList()) {
                if (job?.collection?.id == collection.id) stopArticle(key)
            }
        }

        /**
         * stopArticle -- stops the article downloads of the given content item
         *
         * @param item content item to stop downloading of
         */
        override fun stopArticle(item: TWXContentItem) {
            for ((key, job) in articleJobs.toList()) {
                try {
                    if (job?.item?.id == item.id) stopArticle(key)
                } catch (ne: NullPointerException) {
                    TWXLogger.error(ne)
                }

            }
        }

        override fun stopArticles(project: TWXProject) {
            for ((key, value) in articleJobs.toList()) {
                if (null != value && value.project.id == project.id) stopArticle(key)
            }
        }

        /**
         * downloadArticle -- provides an entry point for download single article
         *
         * @param tag     tag identifier of the article job
         * @param item    selected item to download content of
         * @param isAsync flag to process download request as a async operation
         */
        override fun downloadArticle(tag: String, project: TWXProject, collection: TWXCollection, item: TWXContentItem, isAsync: Boolean) {
            // Only the first request for a tag creates a job; a repeat with the same tag reuses
            // the existing job and just triggers another run of it.
            synchronized(this) {
                if (!articleJobs.containsKey(tag)) {
                    val job = TWXDownloadArticleJob(appcontext, tag, project, collection, item, isAsync)
                    articleJobs.put(tag, job)
                }
            }

            val msg = Message()
            msg.what = START_ARTICLE_DOWNLOAD
            val extra = Bundle()
            extra.putString(TAG_NAME, tag)
            msg.data = extra

            if (!isAsync) {
                handler.sendMessage(msg)
            } else {
                // Async requests go straight to the pool and bypass the handler message built
                // above; that message is only used when isAsync is false. A request made while the
                // pool is shut down is dropped without notice.
                if (!threadPoolExecutor.isShutdown && !threadPoolExecutor.isTerminated) threadPoolExecutor.execute(DownloadTask(this, tag, project))
            }
        }

        /**
         * download -- download job handler to launch job
         *
         * @param type       job type to launch
         * @param tag        tag identifier of the article job
         * @param collection project identifier for resource and search database jobs
         */
        internal fun download(type: Int, tag: String?, collection: String?) {
            when (type) {
                START_ARTICLE_DOWNLOAD -> {
                    val job = articleJobs[tag]

                    if (job != null) {
                        try {
                            job.run()
                        } catch (ewe: SocketException) {
                            //socket exceptions are ignored
                        } catch (e: Exception) {
                            TWXLogger.error(e)
                        }

                    }
                }

                START_RESOURCE_DOWNLOAD -> if (!downloadprojectResourceJob.isRunning) {
                    // The run blocks the handler thread, and only afterwards are the listeners
                    // cleared. Listeners added during the run therefore receive its events and are
                    // then dropped, and a new run needs a new addResourceJob call.
                    downloadprojectResourceJob.run(collection!!)
                    synchronized(resourceJobListeners) { resourceJobListeners.clear() }
                }

                START_DATABASE_DOWNLOAD -> if (!searchDbDownloadJob.isRunning) {
                    // As with resources, listeners are cleared only after the blocking run
                    // finishes, so each registration covers a single run.
                    searchDbDownloadJob.run(collection!!)
                    synchronized(searchJobListeners) { searchJobListeners.clear() }
                }
            }
        }

        /**
         * initializeThreadPool -- create thread pool executor to manage threads for parallel task execution
         *
         * @return configuration of ThreadPoolExecutor
         */
        private fun initializeThreadPool(): ThreadPoolExecutor {
            // The pool uses twice the core count as both core and maximum size, and an unbounded
            // queue, so extra tasks wait in the queue instead of spawning more threads.
            return ThreadPoolExecutor(numberOfCores * 2, numberOfCores * 2, 60L, TimeUnit.SECONDS,
                    LinkedBlockingQueue())
        }

        /**
         * addResourceJob -- load resources for given project
         *
         * @param projectId project to load the resources for
         * @param listener  listener for project resource loading events
         */
        override fun addResourceJob(projectId: String, listener: IProjectResourcesDownloadListener) {
            synchronized(resourceJobListeners) { resourceJobListeners.add(listener) }

            if (!downloadprojectResourceJob.isRunning) {
                val msg = Message()
                msg.what = START_RESOURCE_DOWNLOAD
                val extra = Bundle()
                extra.putString(PROJECT_ID, projectId)
                msg.data = extra
                // The message is put at the front of the queue so the resource download is not
                // stuck behind queued article downloads. isRunning is checked here and again in
                // download, so a second request arriving while a run is active only adds its
                // listener.
                handler.sendMessageAtFrontOfQueue(msg)
            }
        }

        /**
         * addSearchDatabaseJob -- queue the download of the search database for given project
         *
         * @param projectId project to load the search database for
         * @param listener  listener for search database loading events
         */
        override fun addSearchDatabaseJob(projectId: String, listener: IProjectResourcesDownloadListener) {
            synchronized(searchJobListeners) { searchJobListeners.add(listener) }

            if (!searchDbDownloadJob.isRunning) {
                val msg = Message()
                msg.what = START_DATABASE_DOWNLOAD
                val extra = Bundle()
                extra.putString(PROJECT_ID, projectId)
                msg.data = extra
                // The message is put at the front of the queue, ahead of any pending article
                // downloads, for the same reason as the resource job.
                handler.sendMessageAtFrontOfQueue(msg)
            }
        }

        /**
         * startDownloadingCollections -- starts the offline download of the given collections
         *
         * @param project     already opened project
         * @param collections collections user tries to download
         */
        override fun startDownloadingCollections(project: TWXProject, collections: Array<TWXCollection>): String {
            // A single collection is tracked by its own id, and several collections by the project
            // id. stopDownloadingCollections and canOfflineDownload derive the same id, so all
            // three calls must be passed the same collection array.
            val downloadId = if (collections.size == 1) collections[0].id else project.id

            CoroutineScope(Dispatchers.IO).launch {
                //start only one download operation per download id
                val job = synchronized(offlineJobs) {
                    if (null == offlineJobs[downloadId]) TWXDownloadOfflineJob(appcontext).also { offlineJobs.put(downloadId, it) } else null
                }
                if (null != job) {

                    //recreate the thread pool if it has been shut down
                    if (threadPoolExecutor.isShutdown) {
                        threadPoolExecutor = initializeThreadPool()
                    }

                    job.start(downloadId, project, collections, object : TWXDownloadOfflineCallback {
                        /**
                         * error -- callback on error handling
                         *
                         * @param jobTag tag of the callback job
                         * @param message message of the triggered callback
                         */
                        override fun error(jobTag: String?, message: Int, value: Float) {
                            // Removal is posted to the handler thread, so the job stays visible to
                            // isDownloadingProject until the handler runs it.
                            handler.post { offlineJobs.remove(jobTag) }
                        }

                        /**
                         * success -- callback for success message
                         *
                         * @param jobTag tag of the callback job
                         */
                        override fun success(jobTag: String?) {
                            handler.post { offlineJobs.remove(jobTag) }
                        }

                        /**
                         * progress -- callback for information about offline download progress for particular collection/project
                         *
                         * @param count    of elements have been downloaded
                         * @param required full amount of elements for download
                         * @param jobTag   tag of the callback job
                         */
                        override fun progress(jobTag: String, count: Int, required: Int) {
                            //convert to percentage
                            val percentage = (count.toFloat() / required.toFloat()) * 100
                            // downloadDidStart is set only while the rounded percentage is still
                            // 0, for example 0 of 40 items or 1 of 200 (0.5%). If required is 0,
                            // the division gives NaN or infinity; NaN converts to 0 and sets the
                            // flag.
                            if (offlineJobs[jobTag] != null && percentage.toInt() == 0) offlineJobs[jobTag]!!.downloadDidStart = true
                        }
                    })
                }
            }

            return downloadId
        }

        override fun stopDownloadingCollections(project: TWXProject, collections: Array<TWXCollection>) {
            // Queued tasks are purged and the pool is shut down, then a fresh pool takes the async
            // article downloads asked for after this.
            threadPoolExecutor.purge()
            threadPoolExecutor.shutdown()
            threadPoolExecutor = initializeThreadPool()
            val downloadId = if (collections.size == 1) collections[0].id else project.id

            // The walk runs from the last index down to 0 so removals inside the loop do not shift
            // entries that have yet to be visited.
            for (i in offlineJobs.size - 1 downTo 0) {
                val job = offlineJobs.valueAt(i)
                if (job != null && job.downloadId == downloadId) {
                    // The entry is removed from the map before the job is told to stop, so
                    // isDownloadingProject reports false as soon as the stop begins.
                    offlineJobs.remove(downloadId)
                    job.stopCollectionDownload(downloadId)
                }
            }
        }

        /**
         * isOfflineDownloaded -- check for availability of already offline loaded collections and downloaded assets (images, html)
         *
         * @param project    to check availability for
         * @param collections to check offline state and downloaded assets for
         * @param callback   to return availability result
         */
        override fun isOfflineDownloaded(project: TWXProject, collections: Array<TWXCollection>, callback: TWXCallbackWithResult<Boolean>) {
            // A new single-thread executor is created on every call and is shut down once its task is done.
            val executor = Executors.newSingleThreadExecutor()
            executor.execute(JobManagerTask(this, collections, project, callback, 0))
            executor.shutdown()
        }

        /**
         * canOfflineDownload -- verify it's possible to download particular collection by checking the available space
         *
         * @param project     already opened project
         * @param collections collections user tries to download
         */
        override fun canOfflineDownload(project: TWXProject, collections: Array<TWXCollection>, callbackCompletion: TWXCallbackWithResult<TWXOfflineInfo>): String {
            val downloadId = if (collections.size == 1) collections[0].id else project.id
            val executor = Executors.newSingleThreadExecutor()
            executor.execute {
                val offlineState = canOfflineDownloadHelper(this, collections, project, downloadId)
                handler.post { callbackCompletion.callback(offlineState!!) }
            }
            executor.shutdown()
            return downloadId
        }

        /**
         * resetCollectionOfflineValues -- reset the offline downloaded value for collections in which files have been removed
         *
         * @param project    already opened project
         * @param collection items whose collections should be checked
         */
        override fun resetCollectionOfflineValues(project: TWXProject, collection: List<TWXContentItem?>?, callbackCompletion: TWXCallbackWithResult<List<TWXContentItem>>) {
            val executor = Executors.newSingleThreadExecutor()
            // Unlike the other checks, this callback runs on the executor thread, not the
            // handler thread.
            executor.execute(JobManagerTask(this, collection, project, callbackCompletion, 1))
            executor.shutdown()
        }

        /**
         * getDownloadStatus -- return state of offline download using id identifier
         *
         * @param id to identify particular offline loading operation for collection
         */
        override fun getDownloadStatus(id: String?): Map<String, Any?>? {
            // Progress is available only while the job is registered; once it finishes and is
            // removed, this returns null.
            return if (id != null && null != offlineJobs[id]) {
                offlineJobs[id]!!.getDownloadProgress()
            } else null
        }

        override val isResourceJobRunning: Boolean
            get() = downloadprojectResourceJob.isRunning

        override val isSearchJobRunning: Boolean
            get() = searchDbDownloadJob.isRunning

        /**
         * isDownloadingProject -- verify if project is already being downloaded using offline method
         *
         * @param id download identifier
         */
        override fun isDownloadingProject(id: String): Boolean {
            return null != offlineJobs[id]
        }

        /**
         * isDownloadingArticle -- verify if particular article is already being downloaded
         *
         * @param id article tag identifier
         */
        override fun isDownloadingArticle(id: String): Boolean {
            val job = articleJobs[id]
            // A paused job still in the map counts as not downloading.
            return null != job && !job.isPaused
        }

        /**
         * pauseArticle -- pause current running job for particular article
         *
         * @param tag article tag identifier
         */
        override fun pauseArticle(tag: String) {
            val job = articleJobs[tag]
            if (job != null) job.pause()
        }

        companion object {
            private const val START_ARTICLE_DOWNLOAD = 1
            private const val START_RESOURCE_DOWNLOAD = 2
            private const val START_DATABASE_DOWNLOAD = 3

            private const val TAG_NAME = "tag_name"
            private const val PROJECT_ID = "projectId"

            /**
             * checkOfflineDownloaded -- static routine to check availability of downloaded collection
             *
             * @param manager       jobmanager to call on context
             * @param collections    collection for which the availability should be checked
             * @param project       project the collections belong to
             */
            @JvmStatic
            fun checkOfflineDownloaded(manager: TWXJobManager, collections: Array<TWXCollection>, project: TWXProject, callback: TWXCallbackWithResult<Boolean>) {
                var available: Boolean

                try {
                    val database = TWXDatabaseHelper.getDatabase(manager.appcontext)
                    var sizeAvailable: Long = 0
                    var imagesProcessable = 0
                    for (collection in collections) {
                        val targets = database!!.itemDao()!!.getAllFromCollectionId(project.id, collection.id)!!
                        for (item in targets) {
                            // Unpublished items count only when settings allow them to be shown.
                            // If textLibrary is null, the !! throws, the catch below reports the
                            // whole check as false.
                            if (item!!.textLibrary?.containsValue("Unpublished")!! && !TWXReaderSettings.showUnpublishedArticles) continue

                            val contentSize = database!!.itemDao()!!.getContentSize(item.targetId)

                            //already downloaded?
                            if (item.isDownloaded(manager.appcontext)) {
                                continue
                            }

                            //don't add size if item doesn't contain content
                            if (item.hasContent) {
                                sizeAvailable += contentSize.toLong()     //calculate sum of missing content
                            }

                            //stop once missing content has been found
                            if (sizeAvailable != 0L) break

                            //try to fetch associated images
                            if (null != item.imageLibrary) {
                                for ((_, image) in item.imageLibrary!!) {
                                    if (null != image && image.length != 0) {
                                        try {
                                            Picasso.get().load(image).get()
                                        } catch (exception: Exception) {
                                            // Each failing image request counts. Any failure makes
                                            // the check report false, even when all content is
                                            // already on disk.
                                            imagesProcessable++
                                        }

                                    }
                                }
                            }

                            //don't process in case it triggered available value to be false
                            if (imagesProcessable != 0) break
                        }
                    }

                    // Available means no undownloaded content and no failing image request across
                    // everything scanned. An empty collection array returns true.
                    available = sizeAvailable == 0L && imagesProcessable == 0
                } catch (ex: Throwable) {
                    available = false
                }

                manager.handler.post { callback.callback(available) }
            }

            /**
             * resetOfflineValues -- reset not available downloaded offline collections values
             *
             * @param manager       jobmanager to call on context
             * @param value         items whose collections should be checked, may be null
             * @param project       project the items belong to
             */
            @JvmStatic
            fun resetOfflineValues(manager: TWXJobManager, value: List<TWXContentItem?>?, project: TWXProject, callback: TWXCallbackWithResult<List<TWXContentItem>>) {
                val offlineState = java.util.ArrayList<TWXContentItem>()

                val database = TWXDatabaseHelper.getDatabase(manager.appcontext)

                if (value != null) {
                    var available = true
                    var occupied: Long = 0
                    for (collection in value) {
                        // A null item looks up a null collection id. If that resolves, the !! on
                        // line 587 throws.
                        val resolved = database!!.collectionsDao()!!.getById(collection?.targetCollectionId)
                        if (resolved != null) {
                            available = true
                            occupied = 0
                            val targets = database!!.itemDao()!!.getAllFromCollectionId(project.id, resolved.id)!!
                            for (item in targets) {
                                //size of the content still to be downloaded
                                occupied = database!!.itemDao()!!.getContentSize(item!!.targetId)

                                //already downloaded items count as available
                                if (item.isDownloaded(manager.appcontext)) {
                                    occupied = 0
                                    continue
                                }
                                //don't count size if item doesn't contain content
                                if (!item.hasContent) occupied = 0

                                //stop once missing content has been found
                                if (occupied != 0L) break

                                //try to fetch associated images
                                if (null != item.imageLibrary) {
                                    for ((_, imgUrl) in item.imageLibrary!!) {
                                        if (null != imgUrl && imgUrl.length != 0) {
                                            try {
                                                Picasso.get().load(imgUrl).get()
                                            } catch (exception: Exception) {
                                                available = false
                                            }

                                        }
                                    }
                                }

                                //don't process in case it triggered available value to be false
                                if (!available) break
                            }

                            //in case of changed availability of collection offline set, this should be reflected in the TWXCollection property
                            if (resolved.isOffline != (occupied == 0L && available)) {
                                resolved.isOffline = occupied == 0L && available
                                //persist new offline status
                                database!!.collectionsDao()!!.insert(resolved)
                                // One entry is added per item whose collection changed, so two
                                // items from the same collection can both appear.
                                offlineState.add(collection!!)
                            }
                        }
                    }
                }

                callback.callback(offlineState)
            }

            /**
             * downloadArticleJob -- download callable for article download using tags to identify certain jobs
             *
             * @param manager make use to reference to callback mechanism
             * @param tag     tag identifier
             * @param project project access layer
             */
            @JvmStatic
            fun downloadArticleJob(manager: TWXJobManager, tag: String, project: TWXProject) {
                manager.download(START_ARTICLE_DOWNLOAD, tag, project.id)
            }

            /**
             * canOfflineDownloadHelper -- calculate state and size for download process of a certain collection
             *
             * @param manager       job manager to get reference to context
             * @param collection    collections to check for free disk space planned download
             * @param project just opened project
             */
            private fun canOfflineDownloadHelper(manager: TWXJobManager,
                                                 collection: Array<TWXCollection>,
                                                 project: TWXProject,
                                                 downloadId: String): TWXOfflineInfo? {
                var offlineState: TWXOfflineInfo? = null

                try {
                    val appContext = manager.appcontext
                    val database = TWXDatabaseHelper.getDatabase(appContext)
                    val availability = TWXReaderSettings.maxFreeSpace(appContext)
                    var required: Long = 0
                    var total: Long = 0
                    val sizeMap = HashMap<String, Long>()
                    val imageStatus = HashMap<String, Int>()
                    var elementCount = 0

                    for (collection1 in collection) {
                        //calculate current total size while discarding already downloaded versions
                        val targets = database!!.itemDao()!!.getAllFromCollectionId(project.id, collection1.id)!!
                        for (item in targets) {
                            if (item!!.textLibrary?.containsValue("Unpublished")!! && !TWXReaderSettings.showUnpublishedArticles) continue

                            //size of the content of the item
                            val contentSize = database!!.itemDao()!!.getContentSize(item.targetId)
                            // total counts every visible item, downloaded or not, while required
                            // counts only the missing content.
                            total += contentSize

                            //skip items that are already downloaded
                            if (item.isDownloaded(appContext)) continue

                            //don't add size if item doesn't contain content
                            if (item.hasContent) {
                                required += contentSize.toLong()     //calculate sum of required space
                                // sizeMap and elementCount include only items that have content
                                // and are not downloaded yet.
                                sizeMap.put(item.id, contentSize)
                                elementCount++
                            }

                            //try to fetch associated images, marking the failing ones
                            if (null != item.imageLibrary) {
                                for ((_, imgUrl) in item.imageLibrary!!) {
                                    if (null == imgUrl || imgUrl.length == 0) continue

                                    try {
                                        Picasso.get().load(imgUrl).get()
                                    } catch (exception: Exception) {
                                        // Each failing image URL is recorded with the value 100 in
                                        // imageStatus; images that load fine are not recorded.
                                        imageStatus.put(imgUrl, 100)
                                    }

                                }
                            }
                        }
                    }

                    //double check state of free space and requirement of free slot on user's device
                    offlineState = TWXOfflineInfo(
                            downloadId,
                            elementCount,
                            required,
                            total,
                            availability,
                            sizeMap,
                            imageStatus)

                    // An availability below 1 skips the space check entirely, so a zero or
                    // negative free-space reading never produces ERROR_NOT_ENOUGH_SPACE. The
                    // exception is caught below and attached to the already built info, so the
                    // caller still receives the sizes alongside the error.
                    if (1 <= availability && availability < required) {
                        throw RuntimeException("ERROR_NOT_ENOUGH_SPACE")
                    }
                } catch (ex: Throwable) {
                    // Failures after the TWXOfflineInfo is built land here with info attached; a
                    // database or settings failure earlier gets an empty info, so the error still
                    // reaches canOfflineDownload's posted callback.
                    if (null == offlineState) offlineState = TWXOfflineInfo(downloadId, 0, 0, 0, 0, HashMap(), HashMap())
                    offlineState!!.throwable = ex
                }

                return offlineState
            }
        }
    }
}
