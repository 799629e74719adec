package com.allalin.articlelibrary.data.retrofit.base

/**
 * What a platform call reports back: the HTTP status with the parsed body, or the failure.
 * Both do nothing here; callers override the ones they need.
 */
abstract class TWXRetroCallback<T> {

    /**
     * body is null when the status is not 2xx or the call sends no body.
     */
    open fun onResponse(responseCode: Int, body: T?) {
    }

    open fun onFailure(t: Throwable?) {
    }
}
