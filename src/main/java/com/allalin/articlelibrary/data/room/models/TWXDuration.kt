package com.allalin.articlelibrary.data.room.models

/**
 * A subscription duration offered by a project (table durations).
 */
data class TWXDuration(
    var id: String,
    var projectId: String?,
    var title: String?,
    var summary: String?,
    var productIdentifier: String?
)
