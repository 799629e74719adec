package com.allalin.articlelibrary.data.callbacks

/**
 * Tells the caller that something is done; it also serves where a result is offered and not needed.
 */
abstract class TWXCallback : TWXCallbackWithResult<Any?> {
    abstract fun callback()

    /**
     * Any result is dropped, so a subclass only implements callback().
     */
    override fun callback(result: Any?) = callback()
}
