/*
 * record builds one JSON object per event and inserts it as a TWXAnalytics row right away, on the
 * calling thread. dispatch does all of its database work inside a task passed to
 * TWXDatabaseHelper.executeTask, and the network callbacks queue further tasks to delete or untag
 * the batch. Both paths use the application context kept by setContext, and both return quietly
 * until it is set. A fresh session id per dispatch is what ties the tag, read, delete and untag
 * steps to one batch and keeps it apart from the batch of any other dispatch.
 */
package com.allalin.articlelibrary.util.analytics.providers

import android.content.Context
import com.allalin.articlelibrary.data.retrofit.base.TWXRetroCallback
import com.allalin.articlelibrary.data.retrofit.calls.AnalyticsCalls
import com.allalin.articlelibrary.data.room.TWXDatabaseHelper
import com.allalin.articlelibrary.data.room.models.TWXAnalytics
import com.allalin.articlelibrary.data.room.models.TWXCollection
import com.allalin.articlelibrary.data.room.models.TWXContentItem
import com.allalin.articlelibrary.data.room.models.TWXProject
import com.allalin.articlelibrary.data.userSettings.TWXReaderSettings
import com.allalin.articlelibrary.kits.TWXDeviceKit
import com.allalin.articlelibrary.kits.core.TWXLogger
import com.allalin.articlelibrary.util.analytics.TWXNewAnalyticsService
import org.json.JSONArray
import org.json.JSONObject
import java.util.UUID

/**
 * The platform's analytics: each event is queued in the analytics table; dispatch tags a batch of
 * queued events with a new session id, sends them gzip-compressed to the platform
 * (AnalyticsCalls.newAnalyticsCall), then deletes the batch, or untags it to send again later when
 * sending failed.
 */
class TWXPlatformAnalyticsProvider : TWXNewAnalyticsProvider {
    private var context: Context? = null

    override fun setContext(context: Context) {
        // The application context is kept instead of the one passed in, so this long-lived
        // provider does not hold on to an activity.
        this.context = context.applicationContext
    }

    override fun dispatch() {
        val context = context ?: return
        TWXDatabaseHelper.executeTask(context, Runnable {
            val dao = TWXDatabaseHelper.getDatabase(context)!!.analytics()
            // Each dispatch gets its own random id, and that id is what the later delete or untag
            // steps select rows by.
            val sessionId = UUID.randomUUID().toString()
            dao.updateSessionId(sessionId)
            // The batch is read back by the id just written, so only the rows that updateSessionId
            // tagged are sent.
            val events = dao.getAllAnalyticsBySessionId(sessionId)
            // With nothing tagged, no request is made and no rows change.
            if (events.isEmpty()) return@Runnable
            val list = JSONArray()
            // Each stored row is parsed back from its json text, so "events" holds JSON objects
            // rather than quoted strings.
            events.forEach { list.put(JSONObject(it.json!!)) }
            // For example, two queued events give {"appKey": ..., "uuid": ..., "events": [{...},
            // {...}]}.
            val payload = JSONObject()
                .put("appKey", TWXReaderSettings.applicationId())
                .put("uuid", TWXDeviceKit.getUUID(context))
                .put("events", list)
            // The request body is the gzip of the payload's JSON text, not the JSONObject itself.
            AnalyticsCalls.INSTANCE.newAnalyticsCall(context, TWXNewAnalyticsService.compressStringToGzip(payload.toString())!!,
                object : TWXRetroCallback<Any>() {
                    override fun onResponse(responseCode: Int, body: Any?) {
                        // Deleting by this session id removes only this batch's rows, not events
                        // recorded since the batch was tagged.
                        TWXDatabaseHelper.executeTask(context, Runnable { dao.deleteBySessionId(sessionId) })
                    }

                    override fun onFailure(t: Throwable?) {
                        // events is the list read when the batch was built, so the count logged is
                        // that batch's size.
                        TWXLogger.error("[TwixlAnalytics] ${events.size} events not sent: ${t?.message}")
                        TWXDatabaseHelper.executeTask(context, Runnable { dao.clearSessionId(sessionId) })
                    }
                })
        })
    }

    /**
     * The defaults let each event pass only what it has, and null arguments add no key.
     * sessionStart, for example, stores just event, timestamp and projectId.
     */
    private fun record(event: String, project: TWXProject, collection: TWXCollection? = null, contentItem: TWXContentItem? = null,
                       page: Int? = null, attributes: Map<String, String> = emptyMap()) {
        val context = context ?: return
        val json = JSONObject()
            .put("event", event)
            .put("timestamp", System.currentTimeMillis() / 1000)
            .put("projectId", project.id)
        collection?.let { json.put("collectionId", it.id) }
        contentItem?.let { json.put("contentItemId", it.id) }
        page?.let { json.put("page", it) }
        // Attributes are put after the fixed keys, so if an attribute had the same key as one of
        // them, the attribute's value would win.
        attributes.forEach { (key, value) -> json.put(key, value) }
        val analytics = TWXAnalytics()
        analytics.event = event
        analytics.json = json.toString()
        // Inserted at once on the calling thread, unlike dispatch, which goes through executeTask.
        // Nothing leaves the device until the next dispatch.
        TWXDatabaseHelper.getDatabase(context)!!.analytics().insert(analytics)
    }

    override fun sessionStart(project: TWXProject) = record("session_start", project)

    override fun sessionEnd(project: TWXProject) = record("session_end", project)

    override fun appInstall(project: TWXProject, stage: String) = record("app_install", project, attributes = mapOf("stage" to stage))

    override fun viewCollection(project: TWXProject, collection: TWXCollection, viewMode: String) =
        record("view_collection", project, collection, attributes = mapOf("viewMode" to viewMode))

    /**
     * viewContentItem(p, c, i, 3, "library") stores view_content_item with collectionId,
     * contentItemId, page 3 and source "library".
     */
    override fun viewContentItem(project: TWXProject, collection: TWXCollection, contentItem: TWXContentItem, page: Int, source: String) =
        record("view_content_item", project, collection, contentItem, page, mapOf("source" to source))

    override fun entitlementLogin(project: TWXProject) = record("entitlement_login", project)

    override fun entitlementLogout(project: TWXProject) = record("entitlement_logout", project)

    override fun notificationOpen(project: TWXProject, notificationId: String) =
        record("notification_open", project, attributes = mapOf("notificationId" to notificationId))

    /**
     * Page links and web links both store their target under "link"; the event name is what tells
     * them apart.
     */
    override fun viewPageLink(project: TWXProject, collection: TWXCollection, contentItem: TWXContentItem, page: Int, pageLink: String, source: String) =
        record("view_page_link", project, collection, contentItem, page, mapOf("link" to pageLink, "source" to source))

    /**
     * When contentItem is null, no contentItemId key is written.
     */
    override fun purchaseItem(project: TWXProject, collection: TWXCollection, contentItem: TWXContentItem?) =
        record("purchase_item", project, collection, contentItem)

    override fun purchaseRestore(project: TWXProject, source: String) = record("purchase_restore", project, attributes = mapOf("source" to source))

    override fun purchaseSubscription(project: TWXProject, collection: TWXCollection, contentItem: TWXContentItem?, duration: String) =
        record("purchase_subscription", project, collection, contentItem, attributes = mapOf("duration" to duration))

    override fun viewScrollableContent(project: TWXProject, collection: TWXCollection, contentItem: TWXContentItem, page: Int, name: String, source: String) =
        record("view_scrollable_content", project, collection, contentItem, page, mapOf("name" to name, "source" to source))

    override fun search(project: TWXProject, query: String) = record("search", project, attributes = mapOf("query" to query))

    override fun socialShare(project: TWXProject, collection: TWXCollection, contentItem: TWXContentItem, medium: String) =
        record("social_share", project, collection, contentItem, attributes = mapOf("medium" to medium))

    override fun viewButton(project: TWXProject, collection: TWXCollection, contentItem: TWXContentItem, page: Int, name: String, source: String) =
        record("view_button", project, collection, contentItem, page, mapOf("name" to name, "source" to source))

    override fun viewImageSequence(project: TWXProject, collection: TWXCollection, contentItem: TWXContentItem, page: Int, name: String, source: String) =
        record("view_image_sequence", project, collection, contentItem, page, mapOf("name" to name, "source" to source))

    override fun viewMovie(project: TWXProject, collection: TWXCollection, contentItem: TWXContentItem, page: Int, name: String, source: String) =
        record("view_movie", project, collection, contentItem, page, mapOf("name" to name, "source" to source))

    override fun viewSlideshowSlide(project: TWXProject, collection: TWXCollection, contentItem: TWXContentItem, page: Int, name: String, source: String) =
        record("view_slideshow_slide", project, collection, contentItem, page, mapOf("name" to name, "source" to source))

    override fun viewSound(project: TWXProject, collection: TWXCollection, contentItem: TWXContentItem, page: Int, name: String, source: String) =
        record("view_sound", project, collection, contentItem, page, mapOf("name" to name, "source" to source))

    override fun viewWebLink(project: TWXProject, collection: TWXCollection, contentItem: TWXContentItem, page: Int, webLink: String, source: String) =
        record("view_web_link", project, collection, contentItem, page, mapOf("link" to webLink, "source" to source))

    override fun viewOverlayButton(project: TWXProject, collection: TWXCollection, contentItem: TWXContentItem, page: Int, name: String, source: String) =
        record("view_overlay_button", project, collection, contentItem, page, mapOf("name" to name, "source" to source))

    override fun viewPaywall(project: TWXProject, collection: TWXCollection, source: String) =
        record("view_paywall", project, collection, attributes = mapOf("source" to source))

    override fun viewSettings(project: TWXProject) = record("view_settings", project)
}
