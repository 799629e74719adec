package com.allalin.articlelibrary.data.download.models

import com.allalin.articlelibrary.data.room.models.TWXContentItem

/**
 * One step of a download as TWXDownloadSubscribe hands it on. stage: 1 queued, 2 downloading,
 * 4 done, 6 an image of an offline download fetched, 112 failed (throwable says why);
 * progress runs from 0 to 100.
 */
data class TWXArticleUpdate @JvmOverloads constructor(
        val tag: String,
        val item: TWXContentItem,
        var progress: Int,
        var stage: Int = 1,
        var throwable: Throwable? = null)
