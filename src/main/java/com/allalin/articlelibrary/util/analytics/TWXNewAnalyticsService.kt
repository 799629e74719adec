/*
 * Collects reader and purchase events and forwards them to one replaceable provider, and drops
 * them when reviewer mode is on or the user has not agreed to send analytics data. getInstance
 * lazily creates one shared instance and hands the latest Context to any provider already set.
 * addAnalyticsProvider must run before events go anywhere, because every provider call is made
 * with a safe call. Each track method checks the gate and its required arguments on the caller's
 * thread, then calls the provider on a new IO coroutine. Many track methods share searchItemId: a
 * match with the content item id labels the event "search", and anything else clears it.
 */
package com.allalin.articlelibrary.util.analytics

import android.content.Context
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics
import com.allalin.articlelibrary.data.room.models.TWXCollection
import com.allalin.articlelibrary.data.room.models.TWXContentItem
import com.allalin.articlelibrary.data.room.models.TWXProject
import com.allalin.articlelibrary.data.userSettings.TWXPreferences
import com.allalin.articlelibrary.data.userSettings.TWXReaderSettings
import com.allalin.articlelibrary.kits.TWXDebugKit
import com.allalin.articlelibrary.kits.core.TWXLogger
import com.allalin.articlelibrary.util.analytics.providers.TWXNewAnalyticsProvider
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.UncheckedIOException
import java.nio.charset.Charset
import java.util.Date
import java.util.Timer
import java.util.TimerTask
import java.util.zip.GZIPOutputStream
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * The constructor is private, so the only way to get an instance is getInstance. The stored
 * context is used for the preference lookup and is passed to each provider.
 */
class TWXNewAnalyticsService private constructor(private val context: Context) {

    //providers
    var analyticsProvider: TWXNewAnalyticsProvider? = null

    //search
    var searchItemId = ""

    //session start/stop
    private var currentSessionStartDate: Date? = null

    // analytics timer
    private var mAnalyticsTimer: Timer? = null
    private var mAnalyticsTimerTask: TimerTask? = null
    /**
     * Used as both the first delay and the repeat period of the dispatch timer: 2 * 60 * 1000 =
     * 120000 ms. addAnalyticsProvider overwrites it.
     */
    private var maxAnalythicsTimeMs : Long = (2 * 60 * 1000)

    //social share
    private var shareSocialEventProject: TWXProject? = null
    private var shareSocialEventCollection: TWXCollection? = null
    private var shareSocialEventContentItem: TWXContentItem? = null

    companion object {
        /**
         * Shared instance, created on the first getInstance call.
         */
        private var instance: TWXNewAnalyticsService? = null

        /**
         * The context from the first call is kept for the life of the service. Later calls pass
         * their context only to the provider.
         */
        fun getInstance(context: Context): TWXNewAnalyticsService {
            if (instance == null) {
                instance = TWXNewAnalyticsService(context)
            }

            // Set context
            instance?.analyticsProvider?.setContext(context)

            return instance!!
        }

        /**
         * Returns null for an empty string. Otherwise it returns the gzip bytes of the UTF-8
         * encoding of the input.
         */
        fun compressStringToGzip(stringToCompress: String): ByteArray? {
            if (stringToCompress.isEmpty()) return null

            return try {
                val bos = ByteArrayOutputStream()
                // use closes the writer, which also closes the gzip stream so it writes its
                // trailer. Reading bos before that close would give incomplete gzip data.
                GZIPOutputStream(bos).bufferedWriter(Charset.forName("UTF-8"))
                    .use { it.write(stringToCompress) }
                bos.toByteArray()
            } catch (e: IOException) {
                // Wraps the checked exception so callers need no try block.
                throw UncheckedIOException("Error while compression!", e)
            }
        }
    }

    /**
     * True means drop the event. Reviewer mode wins over the user preference.
     */
    private fun isNotAllowedToSendAnalytics(): Boolean {
        if (TWXReaderSettings.isReviewerMode()) return true
        return !TWXPreferences.sendAnalyticsData(context)
    }

    /**
     * Each call creates a new Timer with its own thread. Dispatch then runs once right away on the
     * caller's thread and repeats every interval. With the debug value of 30000 ms, the calls come
     * at 0 s, 30 s, 60 s and so on.
     */
    private fun startTimer() {
        TWXLogger.info("[TwixlAnalytics] Start Timer")
        mAnalyticsTimer = Timer()
        mAnalyticsTimerTask = object : TimerTask() {
            override fun run() {
                analyticsProvider?.dispatch()
            }
        }

        // The interval is read here, when the timer is scheduled. Changing maxAnalythicsTimeMs
        // later does not affect a timer that is already running.
        mAnalyticsTimer!!.schedule(
            mAnalyticsTimerTask,
            maxAnalythicsTimeMs,
            maxAnalythicsTimeMs
        ) // 120000 = 2 min
        analyticsProvider?.dispatch()
    }

    /**
     * Dispatches one last time before cancelling, so queued events are pushed out. When no timer
     * was ever started, the safe calls skip the cancels, but the dispatch still runs.
     */
    private fun stopTimer()
    {
       TWXLogger.info("[TwixlAnalytics] Stop Timer")
       analyticsProvider?.dispatch()
       mAnalyticsTimerTask?.cancel()
       mAnalyticsTimer?.cancel()
    }

    /**
     * Picks the timer interval, 30 s in debug mode and 2 min otherwise, then replaces any earlier
     * provider and gives it the service's context.
     */
    fun addAnalyticsProvider(provider: TWXNewAnalyticsProvider) {
        if(TWXDebugKit.isDebugMode())
        {
            maxAnalythicsTimeMs = (30 * 1000); //30sec
        }
        else
        {
            maxAnalythicsTimeMs = (2 * 60 * 1000)
        }

        analyticsProvider = provider
        analyticsProvider?.setContext(context)
    }

    // enable insights calls timer, by default it is 'OFF'
    fun setAnalyticsCollectionEnabled(enable: Boolean)
    {
        if(enable) {
            startTimer()
        }
        else
        {
            stopTimer()
        }
    }

    /**
     * Marks a content item as opened from search. The next matching track call reports it with the
     * "search" label.
     */
    fun setSearchSource(itemId: String) {
        searchItemId = itemId
    }

    /**
     * Stores the context for a later trackSocialShare. Until this is called, trackSocialShare
     * returns early.
     */
    fun setSocialShareEventAttributes(project: TWXProject, collection: TWXCollection, contentItem: TWXContentItem) {
        shareSocialEventCollection = collection
        shareSocialEventContentItem = contentItem
        shareSocialEventProject = project
    }

    fun startSessionForProject(project: TWXProject) {
        if (isNotAllowedToSendAnalytics()) return

        TWXLogger.info("[TwixlAnalytics] Start Session For project")
        currentSessionStartDate = Date()
        // Each launch uses a new, unstructured scope. Nothing cancels these coroutines, and the
        // order in which separate launches reach the provider is not guaranteed.
        CoroutineScope(Dispatchers.IO).launch {
            analyticsProvider?.sessionStart(project)
        }
    }

    fun stopSessionForProject(project: TWXProject) {
        if (isNotAllowedToSendAnalytics()) return

        TWXLogger.info("[TwixlAnalytics] Stop Session For project")
        CoroutineScope(Dispatchers.IO).launch {
            analyticsProvider?.sessionEnd(project)
        }
    }

    fun trackAppInstall(project: TWXProject, stage: String) {
        if (isNotAllowedToSendAnalytics()) return

        TWXLogger.info("[TwixlAnalytics] Start Session For project")
        currentSessionStartDate = Date()
        CoroutineScope(Dispatchers.IO).launch {
            analyticsProvider?.appInstall(project, stage)
        }
    }

    fun trackCollectionIdView(collection: TWXCollection?, project: TWXProject?, viewMode: String, firebaseAnalytics: FirebaseAnalytics?) {
        // Returns early when either argument is null, so the provider is never called with nulls.
        if (isNotAllowedToSendAnalytics() || collection == null || project == null) return

        val bundle = Bundle()
        // Uses the title, or falls back to the name when the title is null or empty. For example,
        // title "" and name "Spring" log "Spring".
        bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, if (collection.title.isNullOrEmpty()) collection.name else collection.title)
        bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "collection")
        // Firebase is logged synchronously before the provider call, so it still happens when no
        // provider is set.
        firebaseAnalytics?.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle)

        CoroutineScope(Dispatchers.IO).launch {
            TWXLogger.info("[TwixlAnalytics] Track Collection Id: ${collection.id} project: ${project.id} movie: $viewMode")
            analyticsProvider?.viewCollection(project, collection, viewMode)
        }
    }

    fun trackContentItemIdView(project: TWXProject, collection: TWXCollection?, contentItem: TWXContentItem?, page: Int, source: String, firebaseAnalytics: FirebaseAnalytics?) {
        // project has a non-null type, so only collection and contentItem are checked here.
        if (isNotAllowedToSendAnalytics() || collection == null || contentItem == null) return

        val bundle = Bundle()
        bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, if (contentItem.title.isNullOrEmpty()) contentItem.name else contentItem.title)
        bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "content-item")
        firebaseAnalytics?.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle)


        CoroutineScope(Dispatchers.IO).launch {
            TWXLogger.info("[TwixlAnalytics] Track Content Item Id:  project: ${project.id} collection id${collection.id} content item:${contentItem.id} page: $page")
            // A non-empty source always wins. For example, with searchItemId "42" and
            // contentItem.id "42", source "" sends "search", while source "menu" sends "menu" and
            // clears searchItemId.
            var contentItemId = source
            if (searchItemId == contentItem.id && contentItemId.isEmpty()) {
                contentItemId = "search"
            } else {
                // Any view that does not take the search label ends the search attribution,
                // including a matching id that came with a source.
                searchItemId = ""
            }
            analyticsProvider?.viewContentItem(project, collection, contentItem, page, contentItemId)
        }
    }

    fun trackEntitlementLogin(project: TWXProject) {
        if (isNotAllowedToSendAnalytics()) return

        CoroutineScope(Dispatchers.IO).launch {
            analyticsProvider?.entitlementLogin(project)
        }
    }

    fun trackEntitlementLogout(project: TWXProject) {
        if (isNotAllowedToSendAnalytics()) return

        CoroutineScope(Dispatchers.IO).launch {
            analyticsProvider?.entitlementLogout(project)
        }
    }

    fun trackNotificationOpen(project: TWXProject, notificationId: String) {
        if (isNotAllowedToSendAnalytics()) return

        CoroutineScope(Dispatchers.IO).launch {
            analyticsProvider?.notificationOpen(project, notificationId)
        }
    }

    fun trackPageLink(project: TWXProject, collection: TWXCollection?, contentItem: TWXContentItem?, page: Int, pageLink: String) {
        if (isNotAllowedToSendAnalytics() || collection == null || contentItem == null) return

        CoroutineScope(Dispatchers.IO).launch {
            var pageLinkId:String = ""

            // Unlike the content-item view, there is no source here. A match keeps searchItemId,
            // so later events on the same item are also labelled "search".
            if (searchItemId == contentItem.id) {
                pageLinkId = "search"
            } else {
                searchItemId = ""
            }
            analyticsProvider?.viewPageLink(project, collection, contentItem, page, pageLink, pageLinkId)
        }
    }

    fun trackPurchaseItem(project: TWXProject, collection: TWXCollection, contentItem: TWXContentItem?) {
        if (isNotAllowedToSendAnalytics()) return

        // No search check here. collection is non-null by type and contentItem may be null.
        CoroutineScope(Dispatchers.IO).launch {
            analyticsProvider?.purchaseItem(project, collection, contentItem)
        }
    }

    fun trackPurchaseRestore(project: TWXProject, contentItem: TWXContentItem?) {
        if (isNotAllowedToSendAnalytics()) return

        CoroutineScope(Dispatchers.IO).launch {
            var itemId:String = ""

            // A null contentItem gives a null id, which never equals the String searchItemId. In
            // that case the label stays "" and searchItemId is cleared.
            if (searchItemId == contentItem?.id) {
                itemId = "search"
            } else {
                searchItemId = ""
            }

            // Only the project and the search label reach the provider. The content item itself is
            // not passed.
            analyticsProvider?.purchaseRestore(project, itemId)
        }
    }

    fun trackPurchaseSubscription(project: TWXProject, collection: TWXCollection, contentItem: TWXContentItem?, productIdSubscriptionDuration: String) {
        if (isNotAllowedToSendAnalytics()) return

        CoroutineScope(Dispatchers.IO).launch {
            analyticsProvider?.purchaseSubscription(project, collection, contentItem, productIdSubscriptionDuration)
        }
    }

    fun trackScrollableContent(project: TWXProject, collection: TWXCollection?, contentItem: TWXContentItem?, page: Int, analyticName: String) {
        if (isNotAllowedToSendAnalytics() || collection == null || contentItem == null) return

        CoroutineScope(Dispatchers.IO).launch {
            var itemId:String = "";
            if (searchItemId == contentItem.id) {
                itemId = "search"
            } else {
                searchItemId = ""
            }
            analyticsProvider?.viewScrollableContent(project, collection, contentItem, page, analyticName, itemId)
        }
    }

    fun trackSearch(project: TWXProject, searchQuery: String) {
        if (isNotAllowedToSendAnalytics()) return

        CoroutineScope(Dispatchers.IO).launch {
            analyticsProvider?.search(project, searchQuery)
        }
    }

    fun trackSocialShare(shareMedium: String) {
        // Needs all three share fields from setSocialShareEventAttributes.
        if (isNotAllowedToSendAnalytics() || shareSocialEventProject == null || shareSocialEventCollection == null || shareSocialEventContentItem == null) return

        CoroutineScope(Dispatchers.IO).launch {
            // The fields are read again inside the coroutine. Because they are only ever set to
            // non-null values, the !! checks hold after the check above.
            analyticsProvider?.socialShare(shareSocialEventProject!!, shareSocialEventCollection!!, shareSocialEventContentItem!!, shareMedium)
        }
    }

    fun trackViewButton(project: TWXProject, collection: TWXCollection?, contentItem: TWXContentItem?, page: Int, analyticName: String) {
        if (isNotAllowedToSendAnalytics() || collection == null || contentItem == null) return

        CoroutineScope(Dispatchers.IO).launch {
            var buttonId: String = ""

            // Same search labelling as the other view events: "search" on a match, otherwise ""
            // and searchItemId is cleared.
            if (searchItemId == contentItem.id) {
                buttonId = "search"
            } else {
                searchItemId = ""
            }
            analyticsProvider?.viewButton(project, collection, contentItem, page, analyticName, buttonId)
        }
    }

    fun trackViewImageSequence(project: TWXProject, collection: TWXCollection?, contentItem: TWXContentItem?, page: Int, analyticName: String) {
        if (isNotAllowedToSendAnalytics() || collection == null || contentItem == null) return

        CoroutineScope(Dispatchers.IO).launch {

            var imageSequenceId:String = "";
            if (searchItemId == contentItem.id) {
                imageSequenceId = "search"
            } else {
                searchItemId = ""
            }
            analyticsProvider?.viewImageSequence(project, collection, contentItem, page, analyticName, imageSequenceId)
        }
    }

    fun trackViewMovie(project: TWXProject, collection: TWXCollection?, contentItem: TWXContentItem?, page: Int, analyticName: String) {
        if (isNotAllowedToSendAnalytics() || collection == null || contentItem == null) return

        CoroutineScope(Dispatchers.IO).launch {
            var movieId:String = "";
            if (searchItemId == contentItem.id) {
                movieId = "search"
            } else {
                searchItemId = ""
            }
            analyticsProvider?.viewMovie(project, collection, contentItem, page, analyticName, movieId)
        }
    }

    /**
     * contentItem is needed only for the search match; the provider receives the collection and
     * the label but not the item.
     */
    fun trackViewPaywall(project: TWXProject, collection: TWXCollection?, contentItem: TWXContentItem?) {
        if (isNotAllowedToSendAnalytics() || collection == null || contentItem == null) return

        CoroutineScope(Dispatchers.IO).launch {
            var itemId:String = "";
            if (searchItemId == contentItem.id) {
                itemId = "search"
            } else {
                searchItemId = ""
            }
            analyticsProvider?.viewPaywall(project, collection, itemId)
        }
    }

    fun trackViewSettings(project: TWXProject) {
        if (isNotAllowedToSendAnalytics()) return

        CoroutineScope(Dispatchers.IO).launch {
            analyticsProvider?.viewSettings(project)
        }
    }

    fun trackViewSlideshowSlide(project: TWXProject, collection: TWXCollection?, contentItem: TWXContentItem?, page: Int, analyticName: String) {
        if (isNotAllowedToSendAnalytics() || collection == null || contentItem == null) return

        CoroutineScope(Dispatchers.IO).launch {
            var itemId:String = "";
            if (searchItemId == contentItem.id) {
                itemId = "search"
            } else {
                searchItemId = ""
            }
            analyticsProvider?.viewSlideshowSlide(project, collection, contentItem, page, analyticName, itemId)
        }
    }

    fun trackViewSound(project: TWXProject, collection: TWXCollection?, contentItem: TWXContentItem?, page: Int, analyticName: String) {
        if (isNotAllowedToSendAnalytics() || collection == null || contentItem == null) return

        CoroutineScope(Dispatchers.IO).launch {
            var soundId:String = "";
            if (searchItemId == contentItem.id) {
                soundId = "search"
            } else {
                searchItemId = ""
            }
            analyticsProvider?.viewSound(project, collection, contentItem, page, analyticName, soundId)
        }
    }

    fun trackWebLinkLink(project: TWXProject, collection: TWXCollection?, contentItem: TWXContentItem?, page: Int, webLink: String) {
        if (isNotAllowedToSendAnalytics() || collection == null || contentItem == null) return

        CoroutineScope(Dispatchers.IO).launch {
            var itemId:String = "";
            // The web link string is passed through as given, and the label follows the same
            // search rule.
            if (searchItemId == contentItem.id) {
                itemId = "search"
            } else {
                searchItemId = ""
            }
            analyticsProvider?.viewWebLink(project, collection, contentItem, page, webLink, itemId)
        }
    }

    fun trackWebOverlayButton(project: TWXProject, collection: TWXCollection?, contentItem: TWXContentItem?, page: Int, analyticName: String) {
        if (isNotAllowedToSendAnalytics() || collection == null || contentItem == null) return

        CoroutineScope(Dispatchers.IO).launch {

            var itemId:String = "";
            // This is the last view event using the shared search rule; a match leaves
            // searchItemId set for later events.
            if (searchItemId == contentItem.id) {
                itemId = "search"
            } else {
                searchItemId = ""
            }
            analyticsProvider?.viewOverlayButton(project, collection, contentItem, page, analyticName, itemId)
        }
    }
}
