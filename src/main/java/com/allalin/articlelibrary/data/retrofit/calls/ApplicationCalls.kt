package com.allalin.articlelibrary.data.retrofit.calls

import android.content.Context
import com.allalin.articlelibrary.data.retrofit.base.TWXRetroCallback
import com.allalin.articlelibrary.data.retrofit.base.TWXRetrofitBase
import com.allalin.articlelibrary.data.room.RoomCallback
import com.allalin.articlelibrary.data.room.TWXDatabase
import com.allalin.articlelibrary.data.room.TWXDatabaseHelper
import com.allalin.articlelibrary.data.room.models.TWXCollection
import com.allalin.articlelibrary.data.room.models.TWXCollectionStyle
import com.allalin.articlelibrary.data.room.models.TWXContentItem
import com.allalin.articlelibrary.data.room.models.TWXCustomFont
import com.allalin.articlelibrary.data.room.models.TWXDuration
import com.allalin.articlelibrary.data.room.models.TWXItemStyle
import com.allalin.articlelibrary.data.room.models.TWXProject
import com.allalin.articlelibrary.kits.TWXGsonKit
import okhttp3.ResponseBody
import retrofit2.Response
import java.io.IOException
import java.util.concurrent.ConcurrentHashMap

/**
 * The project's data, item download addresses and project resources from the platform.
 */
object ApplicationCalls : TWXRetrofitBase() {

    /** The token that each project's stored data came with (a sign-in opens more of it). */
    private val storedWith = ConcurrentHashMap<String, String>()

    /** The project data as the platform sends it: the models' fields as JSON. */
    private class ProjectData(
        val project: TWXProject?,
        val collections: List<TWXCollection>?,
        val contentItems: List<TWXContentItem>?,
        val collectionStyles: List<TWXCollectionStyle>?,
        val itemStyles: List<TWXItemStyle>?,
        val fonts: List<TWXCustomFont>?,
        val durations: List<TWXDuration>?
    )

    /**
     * Fetches the project data and stores it in place of what the database held for the project,
     * then reports the status on Main: 200, or 304 when the data stored last time is current (only
     * asked when not fullDownload). A failed request reaches onFailure.
     */
    fun application(context: Context?, projectId: String?, token: String?, fullDownload: Boolean, callback: TWXRetroCallback<Void?>) {
        // The request blocks here, on the task's background thread, so storing follows the answer
        // within the same task.
        TWXDatabaseHelper.executeTask(context, object : RoomCallback<Any> {
            override fun executeQuery(database: TWXDatabase): Any {
                // Any exception, a null projectId included, becomes the result and reaches
                // onFailure on the main thread.
                return try {
                    // getBaseValues builds a new map on each call, so adding the token changes no
                    // other request.
                    val values = getBaseValues(context)
                    if (!token.isNullOrEmpty()) {
                        values["token"] = token
                    }
                    val response = getDistributionApi(context, projectId!!, true)!!
                        .application(projectId, values, if (fullDownload) "no-cache" else null).execute()
                    // The platform's 304 comes back through the HTTP cache as the last data of this
                    // request; what was stored last is current only if it came with the same token
                    if (response.raw().networkResponse?.code == 304 && storedWith[projectId] == token.orEmpty()) {
                        response.body()!!.close()
                        304
                    } else {
                        // A 304 whose stored token differs also lands here: OkHttp hands on the
                        // cached body with status 200, so it is stored again under the new token.
                        // After a restart the map is empty, so the first 304 is stored again too.
                        if (response.code() == 200) {
                            store(database, projectId, response.body()!!.string())
                            // Set only after store has succeeded. A throw skips this line.
                            storedWith[projectId] = token.orEmpty()
                        }
                        response.code()
                    }
                } catch (e: Exception) {
                    e
                }
            }

            override fun onResult(result: Any?) {
                if (result is Int) callback.onResponse(result, null) else callback.onFailure(result as Throwable)
            }
        })
    }

    /** Keeps what only this device knows: the sign-in, and the items' downloads and visits. */
    private fun store(database: TWXDatabase, projectId: String, json: String) {
        val data = TWXGsonKit.getGson().fromJson(json, ProjectData::class.java)
        // One transaction: readers never see the project half replaced, and a throw anywhere, a
        // missing project included, leaves the old data.
        database.runInTransaction {
            val project = data.project!!
            // The sign-in is kept from the stored project. It is null for a project not stored
            // before.
            project.entitlementToken = database.projectsDao()!!.getProjectById(projectId)?.entitlementToken
            // The old rows are read before the deletes below, since the new rows take values from
            // them.
            val items = database.itemDao()!!.getAllByProjectId(projectId).associateBy { it.id }
            val collections = database.collectionsDao()!!.getByProjectId(projectId)
            data.contentItems?.forEach { item ->
                val old = items[item.id]
                // Example: stored version 3 and sent 3 keeps the download; sent 4 arrives without
                // the stored address and disk usage.
                if (old != null && old.contentVersion == item.contentVersion) {
                    item.contentUrlString = old.contentUrlString
                    item.diskUsage = old.diskUsage
                }
                // The visit is kept even when the content changed.
                item.lastVisit = old?.lastVisit
            }
            // Offline stays on only for a collection that was offline before.
            data.collections?.forEach { collection -> collection.isOffline = collections.any { it.id == collection.id && it.isOffline } }
            database.itemDao()!!.deleteByProjectId(projectId)
            database.collectionsDao()!!.delete(*collections.toTypedArray())
            database.collectionStyleDao()!!.deleteAllByProjectId(projectId)
            database.itemStyleDao()!!.deleteAllByProjectId(projectId)
            database.fontsDao()!!.deleteAllByProjectId(projectId)
            database.durationDao()!!.deleteAllByProjectId(projectId)
            database.projectsDao()!!.insert(project)
            database.collectionsDao()!!.insert(*data.collections.orEmpty().toTypedArray())
            database.itemDao()!!.insert(*data.contentItems.orEmpty().toTypedArray())
            database.collectionStyleDao()!!.insert(*data.collectionStyles.orEmpty().toTypedArray())
            database.itemStyleDao()!!.insert(*data.itemStyles.orEmpty().toTypedArray())
            database.fontsDao()!!.insert(*data.fonts.orEmpty().toTypedArray())
            database.durationDao()!!.insert(*data.durations.orEmpty().toTypedArray())
        }
    }

    /** Blocking: JSON {"url": ...} of where the item's content is, or {"error": ...}. */
    @Throws(IOException::class)
    fun uriForDownload(context: Context?, projectId: String?, itemId: String, baseValues: Map<String, String?>): Response<ResponseBody> =
        getDistributionApi(context, projectId!!, false)!!.uriForDownload(projectId, itemId, baseValues).execute()

    /** Blocking: zip of the project's fonts, background images and content templates (304 when unchanged). */
    @Throws(IOException::class)
    fun resources(context: Context?, projectId: String?, baseValues: HashMap<String, String?>): Response<ResponseBody> =
        getDistributionApi(context, projectId!!, true)!!.resources(projectId, baseValues).execute()
}
