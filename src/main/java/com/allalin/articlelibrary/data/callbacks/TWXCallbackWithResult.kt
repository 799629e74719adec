package com.allalin.articlelibrary.data.callbacks

/**
 * Hands a result back to the caller.
 */
interface TWXCallbackWithResult<in T> {
    /**
     * T is contravariant, so a callback taking a supertype, such as TWXCallback with Any?, serves
     * where a narrower result is handed back.
     */
    fun callback(result: T?)
}
