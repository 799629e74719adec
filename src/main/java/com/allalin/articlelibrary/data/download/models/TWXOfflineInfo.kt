package com.allalin.articlelibrary.data.download.models

/**
 * What an offline download of collections takes (IJobManager.canOfflineDownload): the articles
 * still to fetch (fileSizes, by item id), the bytes of those (toDownload) and of all (totalSize),
 * the free space, and the images that could not be fetched (imageSizes, by URL). throwable is
 * set when the download can't be made, for example ERROR_NOT_ENOUGH_SPACE.
 */
class TWXOfflineInfo(
        val downloadId: String,
        val elementCount: Int,
        val toDownload: Long,
        val totalSize: Long,
        val availableSpace: Long,
        val fileSizes: HashMap<String, Long>,
        val imageSizes: HashMap<String, Int>) {
    /**
     * Null when the download can be made.
     */
    var throwable: Throwable? = null
}
