package com.allalin.articlelibrary.kits

import android.content.Context

import com.allalin.articlelibrary.kits.http.TWXHttpLogger

import okhttp3.OkHttpClient

object TWXHttpKit {
    /**
     * A client for the app's requests; with logRequests, TWXHttpLogger checks the network, sets the
     * reader's User-Agent, logs each request and turns error answers into IOExceptions.
     */
    fun getOkHttpClient(context: Context, logRequests: Boolean, followRedirects: Boolean): OkHttpClient.Builder {
        // The builder is returned unbuilt, so callers can still add timeouts or interceptors
        // before build().
        val builder = OkHttpClient.Builder().followRedirects(followRedirects)
        // Without logRequests no interceptor is added, so none of the logger's checks or error
        // handling apply.
        if (logRequests) {
            builder.addInterceptor(TWXHttpLogger(context))
        }
        return builder
    }

    fun isReachable(context: Context): Boolean = TWXDeviceKit.isInternetAvailable(context)
}
