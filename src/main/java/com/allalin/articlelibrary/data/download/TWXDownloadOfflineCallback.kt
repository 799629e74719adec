package com.allalin.articlelibrary.data.download

/**
 * Hears how an offline download of collections (TWXDownloadOfflineJob) goes; jobTag is its
 * download id.
 */
interface TWXDownloadOfflineCallback {
    /**
     * count of required articles and images are done; required is fixed when the download starts.
     */
    fun progress(jobTag: String, count: Int, required: Int)
    fun success(jobTag: String?)
    /**
     * TWXDownloadOfflineJob passes message 112 (the failed stage) and value as the share done,
     * from 0 to 1.
     */
    fun error(jobTag: String?, message: Int, value: Float)
}
