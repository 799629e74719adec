package com.allalin.articlelibrary.data.callbacks

/**
 * Tells the caller that something is done, with a message (null when there is none).
 */
interface TWXCallbackCompletion {
    fun complete(message: String?)
}
