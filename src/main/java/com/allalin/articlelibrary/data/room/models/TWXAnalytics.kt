package com.allalin.articlelibrary.data.room.models

/**
 * An analytics event waiting to be sent; sessionId tags the batch it is sent in (table analytics).
 */
open class TWXAnalytics {
    // 0 until stored: the insert lets SQLite assign the id
    var id: Int = 0
    var json: String? = null
    var event: String? = null
    /**
     * Null while the event waits; set when it joins a batch, cleared again after a failed send.
     */
    var sessionId: String? = null
}

/**
 * The same queue for one analytics provider (table analytics_data).
 */
class TWXAnalyticsData : TWXAnalytics() {
    var provider: String? = null
}
