/*
 * Keeps one lock-guarded list of subscribers and delivers each push as a task posted to the main
 * looper. Subscribers are therefore told on the main thread, after the push returns.
 */
package com.allalin.articlelibrary.data.download

import android.os.Handler
import android.os.Looper
import com.allalin.articlelibrary.data.download.models.TWXArticleUpdate

/**
 * Hands the downloads' updates on to every subscriber, on the main thread, each update as it was
 * when pushed. A subscriber may remove itself while it is told.
 */
object TWXDownloadSubscribe {
    private val subscribers = ArrayList<TWXDownloaderSubscriber>()

    fun subscribe(subscriber: TWXDownloaderSubscriber) {
        synchronized(subscribers) { if (!subscribers.contains(subscriber)) subscribers.add(subscriber) }
    }

    fun remove(subscriber: TWXDownloaderSubscriber) {
        synchronized(subscribers) { subscribers.remove(subscriber) }
    }

    fun pushDownloadArticleUpdate(update: TWXArticleUpdate) {
        // The copy is taken when the update is pushed, so later changes the pusher makes to
        // progress or stage don't reach subscribers. The item inside it is shared, not copied.
        val copy = update.copy()
        tell { it.onDownloadArticleUpdate(copy) }
    }

    fun pushDownloadArticleFailed(update: TWXArticleUpdate) {
        val copy = update.copy()
        tell { it.onDownloadFailed(copy) }
    }

    fun pushDownloadOfflineComplete(downloadId: String) {
        tell { it.onDownloadOfflineComplete(downloadId) }
    }

    private fun tell(action: (TWXDownloaderSubscriber) -> Unit) {
        Handler(Looper.getMainLooper()).post {
            // The list is copied at delivery time. A subscriber that removes itself while it is
            // being told doesn't disturb this loop.
            for (subscriber in synchronized(subscribers) { ArrayList(subscribers) }) action(subscriber)
        }
    }

    interface TWXDownloaderSubscriber {
        fun onDownloadArticleUpdate(update: TWXArticleUpdate)
        fun onDownloadFailed(update: TWXArticleUpdate)
        fun onDownloadOfflineComplete(downloadId: String)
    }
}
