package com.allalin.articlelibrary.data.retrofit

import com.allalin.articlelibrary.data.retrofit.model.RegisterModel
import com.allalin.articlelibrary.data.retrofit.model.SearchModel
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.QueryMap
import retrofit2.http.Url

/**
 * The distribution platform's calls, relative to TWXRetrofitBase.getApi (".../reader/3/"). Every
 * call sends the base values (TWXRetrofitBase.getBaseValues) as query or form fields.
 */
interface TWXDistributionPlatformApi {

    /** Project data as JSON; cacheControl "no-cache" asks for it whole, not only when changed. */
    @GET("projects/{projectId}")
    fun application(@Path("projectId") projectId: String, @QueryMap values: Map<String, String?>,
                    @Header("Cache-Control") cacheControl: String?): Call<ResponseBody>

    /** JSON {"url": where the item's content is} or {"error": ...}. */
    @GET("download/{projectId}/{itemId}")
    fun uriForDownload(@Path("projectId") projectId: String, @Path("itemId") itemId: String,
                       @QueryMap values: Map<String, String?>): Call<ResponseBody>

    /** Zip of the project's fonts, background images and content templates. */
    @GET("projects/{projectId}/resources")
    fun resources(@Path("projectId") projectId: String, @QueryMap values: Map<String, String?>): Call<ResponseBody>

    /** The project's SQLite search database. */
    @GET("projects/{projectId}/search-db")
    fun downloadSearchDb(@Path("projectId") projectId: String, @QueryMap values: Map<String, String?>): Call<ResponseBody>

    /**
     * endpoint is a full address, so the search can reach a server other than the base.
     */
    @GET
    fun search(@Url endpoint: String, @Query("query") query: String, @Query("scope") scope: String): Call<SearchModel>

    /**
     * The fields of values are sent first. A key that is also given as token, app_key or
     * application_id is sent twice.
     */
    @FormUrlEncoded
    @POST("push-token")
    fun registerPushToken(@FieldMap values: Map<String, String?>, @Field("token") token: String,
                          @Field("app_key") appKey: String, @Field("application_id") applicationId: String): Call<RegisterModel>

    /**
     * The answer is result "ok" or the error, as with the push token.
     */
    @FormUrlEncoded
    @POST("projects/{projectId}/test-device")
    fun registerTestDevice(@FieldMap values: Map<String, String?>, @Path("projectId") projectId: String): Call<RegisterModel>

    /** purchases: JSON array of the purchases to register. */
    @FormUrlEncoded
    @POST("projects/{projectId}/purchases")
    fun purchase(@FieldMap values: Map<String, String?>, @Field("purchases") purchases: String,
                 @Path("projectId") projectId: String, @Field("app_key") appKey: String): Call<Void>

    /**
     * A null reporterEmail leaves that field out of the form. The answer carries only the status.
     */
    @FormUrlEncoded
    @POST("report-a-problem")
    fun reportAProblem(@FieldMap values: Map<String, String?>, @Field("to") to: String, @Field("title") title: String,
                       @Field("description") description: String, @Field("log") log: String,
                       @Field("attach_log") attachLog: String, @Field("reporter_email") reporterEmail: String?,
                       @Field("subject") subject: String): Call<Void>
}
