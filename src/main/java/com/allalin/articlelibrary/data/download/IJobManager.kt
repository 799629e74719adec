/*
 * Declares the reader's download operations in three groups. Articles are addressed by a tag the
 * caller chooses. Resource and search-database jobs run per project and report through
 * IProjectResourcesDownloadListener. Offline downloads cover whole collections, and their answers
 * come back through TWXCallbackWithResult. The two flags report whether a resource job or a
 * search-database job is running.
 */
package com.allalin.articlelibrary.data.download

import com.allalin.articlelibrary.data.callbacks.TWXCallbackWithResult
import com.allalin.articlelibrary.data.download.models.IProjectResourcesDownloadListener
import com.allalin.articlelibrary.data.download.models.TWXOfflineInfo
import com.allalin.articlelibrary.data.room.models.TWXCollection
import com.allalin.articlelibrary.data.room.models.TWXContentItem
import com.allalin.articlelibrary.data.room.models.TWXProject

/**
 * The downloads of the reader (TWXDownloadManager.getJobManager): articles by tag, a project's
 * resources and search database, and collections for offline reading.
 */
interface IJobManager {
    val isResourceJobRunning: Boolean
    val isSearchJobRunning: Boolean

    /**
     * TWXDownloadOfflineJob calls this with tags of the form offline_<download id>_<item id> and
     * isAsync set to true. It then matches those tags in the updates from TWXDownloadSubscribe,
     * and it cancels the same tags through stopArticle(tag).
     */
    fun downloadArticle(tag: String, project: TWXProject, collection: TWXCollection, item: TWXContentItem, isAsync: Boolean)
    fun pauseArticle(tag: String)
    fun stopArticle(tag: String)
    fun stopArticle(item: TWXContentItem)
    fun stopArticles(collection: TWXCollection)
    fun stopArticles(project: TWXProject)
    fun isDownloadingArticle(id: String): Boolean

    fun addResourceJob(projectId: String, listener: IProjectResourcesDownloadListener)
    fun addSearchDatabaseJob(projectId: String, listener: IProjectResourcesDownloadListener)

    fun canOfflineDownload(project: TWXProject, collections: Array<TWXCollection>, callbackCompletion: TWXCallbackWithResult<TWXOfflineInfo>): String
    fun startDownloadingCollections(project: TWXProject, collections: Array<TWXCollection>): String
    fun stopDownloadingCollections(project: TWXProject, collections: Array<TWXCollection>)
    fun isOfflineDownloaded(project: TWXProject, collections: Array<TWXCollection>, callback: TWXCallbackWithResult<Boolean>)
    fun resetCollectionOfflineValues(project: TWXProject, collection: List<TWXContentItem?>?, callbackCompletion: TWXCallbackWithResult<List<TWXContentItem>>)
    fun getDownloadStatus(id: String?): Map<String, Any?>?
    fun isDownloadingProject(id: String): Boolean
}
