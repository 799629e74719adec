package com.allalin.articlelibrary.data.retrofit.base

import android.content.Context
import androidx.core.content.ContextCompat
import com.allalin.articlelibrary.data.retrofit.TWXDistributionPlatformApi
import com.allalin.articlelibrary.data.userSettings.TWXReaderSettings
import com.allalin.articlelibrary.kits.TWXDeviceKit
import com.allalin.articlelibrary.kits.TWXGsonKit
import com.allalin.articlelibrary.kits.TWXHttpKit
import okhttp3.Cache
import okhttp3.FormBody
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.io.File

/**
 * Base of the platform calls: the environment and its base URLs, the Retrofit services, and the
 * requests and values that every call shares.
 */
open class TWXRetrofitBase {

    /** Hands a Retrofit answer to a TWXRetroCallback: the status with the body, or the failure. */
    open class TWXCallback<T>(private val callback: TWXRetroCallback<T>) : Callback<T> {

        override fun onResponse(call: Call<T>, response: Response<T>) {
            // Retrofit gives a body only for 2xx, so an error status arrives here with null.
            callback.onResponse(response.code(), response.body())
        }

        override fun onFailure(call: Call<T>, t: Throwable) {
            callback.onFailure(t)
        }
    }

    companion object {
        private var environment: String? = null
        private val clients = HashMap<String, OkHttpClient>()

        /** The platform server's address that later calls reach; TWXReaderSettings.environment() until set. */
        fun setEnvironment(env: String?) {
            environment = env
        }

        /**
         * The trailing slash is cut so that the base never holds "//". Example: "host/" gives
         * "host/reader/3/".
         */
        private fun server(): String = (environment ?: TWXReaderSettings.environment()).trimEnd('/')

        /** The distribution platform's REST base, ending in "/"; cdn takes no other server here. */
        fun getApi(cdn: String): String = server() + "/reader/3/"

        fun getNewAnalyticsApi(): String = server() + "/analytics/"

        /** With buffered, answers are kept in an HTTP cache of the project, so unchanged data comes as a 304. */
        fun getDistributionApi(context: Context?, projectId: String, buffered: Boolean): TWXDistributionPlatformApi? =
            service(context!!, if (buffered) "platform-$projectId" else null)

        fun getSearchApi(context: Context?): TWXDistributionPlatformApi = service(context!!, null)

        fun getSearchBufferedApi(context: Context?): TWXDistributionPlatformApi = service(context!!, "platform-search")

        /**
         * Keeps two threads from building two clients for one cache path.
         */
        @Synchronized
        private fun service(context: Context, cache: String?): TWXDistributionPlatformApi {
            // One client per cache path, kept for the life of the process. A null cache is keyed
            // under the path ending in "null", so all uncached calls share one client.
            val client = clients.getOrPut(File(context.cacheDir, cache.toString()).path) {
                val builder = TWXHttpKit.getOkHttpClient(context, true, true)
                if (cache != null) {
                    // 50 × 1024 × 1024 = 52,428,800 bytes. OkHttp wants a single Cache per
                    // directory, which the map above keeps.
                    builder.cache(Cache(File(context.cacheDir, cache), 50L * 1024 * 1024))
                }
                builder.build()
            }
            // Answers come on the main thread, as Retrofit hands them on Android (not on a JVM host).
            return Retrofit.Builder().baseUrl(getApi("")).client(client).callbackExecutor(ContextCompat.getMainExecutor(context))
                .addConverterFactory(GsonConverterFactory.create(TWXGsonKit.getGson()))
                .build().create(TWXDistributionPlatformApi::class.java)
        }

        /** What every call tells the platform about the app and the device. */
        fun getBaseValues(context: Context?): HashMap<String, String?> = hashMapOf(
            "app_id" to TWXReaderSettings.appIdentifier(context!!),
            "udid" to TWXDeviceKit.getUUID(context).orEmpty(),
            "device_model" to TWXDeviceKit.twxDeviceModel(),
            "app_version" to TWXReaderSettings.appVersion(context)
        )

        fun getRequest(url: String, headers: Map<String, String>?): Request.Builder {
            val builder = Request.Builder().url(url)
            // header() replaces any earlier value of the same name.
            headers?.forEach { (name, value) -> builder.header(name, value) }
            return builder
        }

        /** A POST of json when given, else of the form fields. */
        fun postRequest(context: Context?, url: String, form: Map<String, String?>?, json: String?): Request {
            // json wins over form even when both are given. Null form values are left out, and no
            // form gives an empty form body.
            val body = json?.toRequestBody("application/json; charset=utf-8".toMediaType())
                ?: FormBody.Builder().apply { form?.forEach { (name, value) -> if (value != null) add(name, value) } }.build()
            return getRequest(url, null).post(body).build()
        }

        /** A POST of data that is already gzip-compressed. */
        fun postRequestGzip(url: String, data: ByteArray): Request =
            getRequest(url, mapOf("Content-Encoding" to "gzip"))
                .post(data.toRequestBody("application/json; charset=utf-8".toMediaType())).build()
    }
}
