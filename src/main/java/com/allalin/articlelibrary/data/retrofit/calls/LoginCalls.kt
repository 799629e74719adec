/*
 * Signs a device into a project's entitlement service over HTTP and stores the returned token on
 * the project. signIn checks reachability and then hands runSignIn to a worker thread, because
 * runSignIn makes a blocking OkHttp call. runSignIn posts app and device fields, plus every query
 * parameter of the uri, to the project's signin URL and parses the JSON body. A new token is
 * written to the project in a Room transaction before analytics run and the success callback
 * fires. Failures reach the callback through onFailure, mostly launched on the Main dispatcher.
 */
package com.allalin.articlelibrary.data.retrofit.calls

import android.content.Context
import android.net.Uri
import android.text.TextUtils

import com.allalin.articlelibrary.data.retrofit.base.TWXRetroCallback
import com.allalin.articlelibrary.data.retrofit.base.TWXRetrofitBase
import com.allalin.articlelibrary.data.room.RoomCallback
import com.allalin.articlelibrary.data.room.TWXDatabase
import com.allalin.articlelibrary.data.room.TWXDatabaseHelper
import com.allalin.articlelibrary.data.room.models.TWXCollection
import com.allalin.articlelibrary.data.room.models.TWXProject
import com.allalin.articlelibrary.data.userSettings.TWXReaderSettings
import com.allalin.articlelibrary.kits.TWXDeviceKit
import com.allalin.articlelibrary.kits.TWXHttpKit
import com.allalin.articlelibrary.kits.core.TWXLogger
import com.allalin.articlelibrary.ui.entitlements.TWXEntitlementsUtil
import com.allalin.articlelibrary.util.analytics.TWXNewAnalyticsService

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import org.json.JSONObject

import java.util.HashMap
import java.util.concurrent.Executor
import java.util.concurrent.Executors

object LoginCalls : TWXRetrofitBase() {

    @JvmStatic
    fun runSignIn(context: Context, uri: Uri, project: TWXProject, collection: TWXCollection?, callback: TWXRetroCallback<Any>) {
        try {
            // Fixed fields go in first and uri query parameters are added afterwards, so a
            // parameter with the same name, such as "do" or "udid", overwrites the fixed value;
            // parameters whose value is null are skipped.
            val postData = HashMap<String, String?>()
            postData.put("do", "signin")
            postData.put("app_id", TWXReaderSettings.appIdentifier(context))
            postData.put("udid", TWXDeviceKit.getUUID(context))
            postData.put("device_model", TWXDeviceKit.twxDeviceModel())
            postData.put("app_version", TWXReaderSettings.appVersion(context))
            val keys = uri.queryParameterNames
            for (key in keys) {
                val value = uri.getQueryParameter(key)
                if (value != null) {
                    postData.put(key, value)
                }
            }

            val url = TWXEntitlementsUtil.urlForAction(project, collection, "signin", context)
            val okHttpClient = TWXHttpKit.getOkHttpClient(context, true, true)

            val client = okHttpClient.build()
            // execute() blocks until the response arrives, which is why signIn only calls this
            // method from an executor thread.
            val response = client.newCall(TWXRetrofitBase.postRequest(context, url, postData, null)).execute()

            val code = response.code
            val body = response.body
            // The body is read as a string once here; a missing body or non-JSON text throws and
            // ends in the catch block below.
            val json = JSONObject(body!!.string())
            // A 500 response does not fail here and falls through to the token and error checks;
            // any other unsuccessful code fails with the JSON "error" text or, without one, the
            // HTTP status message.
            if (!response.isSuccessful && 500 != code) {
                if (json.has("error")) {
                    val errorMessage = json.getString("error")
                    TWXLogger.error(errorMessage!!)
                    CoroutineScope(Dispatchers.Main).launch {
                        callback.onFailure(RuntimeException(errorMessage))
                    }
                } else {
                    TWXLogger.error(response.message)
                    CoroutineScope(Dispatchers.Main).launch {
                        callback.onFailure(RuntimeException(response.message))
                    }
                }
                return
            }

            if (json.has("token") && !TextUtils.isEmpty(json.getString("token"))) {
                val token = json.getString("token")
                // A token matching the stored one (case-insensitive) skips the database write,
                // analytics and session start; the callback then runs on Main.
                if (token.equals(project.entitlementToken, ignoreCase = true)) {
                    CoroutineScope(Dispatchers.Main).launch {
                        callback.onResponse(code, body)
                    }
                    return
                }
                // The token is stored before onResult runs, so the analytics login and session
                // start below see the project already carrying the new token.
                TWXDatabaseHelper.executeTask(context, object : RoomCallback<Any> {
                    override fun executeQuery(database: TWXDatabase): Any? {
                        // Setting the token and inserting the project happen in one transaction,
                        // so the stored row and the token change together.
                        database.runInTransaction(Runnable {
                            project.entitlementToken = token
                            database.projectsDao()!!.insert(project)
                        })
                        return null
                    }

                    override fun onResult(result: Any?) {
                        TWXLogger.info("Entitlement LOGIN succeed")
                        TWXNewAnalyticsService.getInstance(context)!!
                            .trackEntitlementLogin(project)
                        TWXNewAnalyticsService.getInstance(context)!!
                            .startSessionForProject(project)
                        // This callback is not launched on the Main dispatcher and runs on
                        // whatever thread TWXDatabaseHelper calls onResult from.
                        callback.onResponse(response.code, response.body)
                    }
                })
            } else if (json.has("error") && !TextUtils.isEmpty(json.getString("error"))) {
                val errorMessage = json.getString("error")
                CoroutineScope(Dispatchers.Main).launch {
                    callback.onFailure(Throwable(errorMessage))
                }
            } else {
                CoroutineScope(Dispatchers.Main).launch {
                    callback.onFailure(Throwable("Token is missing"))
                }
            }
        } catch (e: Exception) {
            // A message that is itself JSON with an "error" key is unwrapped to that text, e.g.
            // {"error":"expired"} yields a failure with message "expired"; a null or non-JSON
            // message throws inside the inner try and e is kept.
            var error = e
            try {
                val json = JSONObject(e.message!!)
                if (json.has("error")) {
                    error = Exception(json.getString("error"))
                }
            } catch (e: Exception) {
                // the message is not JSON; keep the original exception
            }

            val message = error.message
            TWXLogger.error("Failed to sign in", message)

            CoroutineScope(Dispatchers.Main).launch {
                callback.onFailure(RuntimeException(message))
            }
        }
    }

    /**
     * When offline it fails at once on the calling thread, before any executor is made; a null
     * context throws at the !! check.
     */
    fun signIn(context: Context?, project: TWXProject, collection: TWXCollection?, uri: Uri, callback: TWXRetroCallback<Any>) {
        if (!TWXHttpKit.isReachable(context!!)) {
            TWXLogger.error("Failed to send history data, no network connection")
            callback.onFailure(Throwable("no network connection!"))
            return
        }

        // Each call creates its own single-thread executor, and runSignIn runs there so its
        // blocking request stays off the caller's thread.
        val executor: Executor = Executors.newSingleThreadExecutor()
        executor.execute { runSignIn(context, uri, project, collection, callback) }
    }
}
