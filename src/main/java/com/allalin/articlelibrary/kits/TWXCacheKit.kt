package com.allalin.articlelibrary.kits

import android.app.Activity
import android.content.Context
import android.webkit.CookieManager
import android.webkit.WebStorage

import com.allalin.articlelibrary.data.callbacks.TWXCallback
import com.allalin.articlelibrary.data.room.RoomCallback
import com.allalin.articlelibrary.data.room.TWXDatabase
import com.allalin.articlelibrary.data.room.TWXDatabaseHelper
import com.allalin.articlelibrary.data.room.models.TWXContentItem
import com.allalin.articlelibrary.kits.core.TWXLogger

object TWXCacheKit {
    /**
     * Forgets what web content stored: cookies (a sign-in) and web storage.
     */
    fun clearWebCache() {
        // Passing null means nothing waits for the removal to finish.
        CookieManager.getInstance().removeAllCookies(null)
        WebStorage.getInstance().deleteAllData()
    }

    /**
     * Deletes the media cache and the downloaded content of every item (it is fetched again when
     * read), then calls back on the main thread.
     */
    fun fullCleanupCache(activity: Activity, callback: TWXCallback) {
        TWXDatabaseHelper.executeTask(activity, object : RoomCallback<Long> {
            override fun executeQuery(database: TWXDatabase): Long {
                // This is a one-element array so that clearDiskCacheOfItems can add to the total
                // in place. The cache is measured before it is deleted.
                val freed = longArrayOf(TWXFileKit.fileSize(TWXFileKit.cachePath(activity)))
                TWXFileKit.deleteRecursive(TWXFileKit.cachePath(activity))
                clearDiskCacheOfItems(database.itemDao()!!.getAll(), activity, freed, database)
                return freed[0]
            }

            override fun onResult(result: Long?) {
                // A null result is logged as 0 bytes.
                TWXLogger.info("Cache cleaned up: " + TWXFileKit.formattedFileSize(result ?: 0))
                callback.callback()
            }
        })
    }

    /**
     * Deletes the downloaded content of the items no other item shares, adding the freed bytes to
     * freed[0].
     */
    @JvmStatic
    fun clearDiskCacheOfItems(items: List<TWXContentItem>, context: Context, freed: LongArray, database: TWXDatabase) {
        for (item in items) {
            // Content that another item still shares is kept and not counted.
            if (item.mayBeDeleted(database)) {
                // Measured before the folder is cleared, or the freed size would read 0.
                freed[0] += TWXFileKit.fileSize(item.localFolder(context))
                item.clearDiskCache(context)
                item.updateDiskUsage(context)
                // Saved back, so the stored disk usage matches the emptied folder.
                database.itemDao()!!.insert(item)
            }
        }
    }
}
