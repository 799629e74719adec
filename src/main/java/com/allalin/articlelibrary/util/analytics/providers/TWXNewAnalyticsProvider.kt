/*
 * Lists the events a provider must handle. Each event method takes the project, and the events
 * inside an article also take the collection, content item, page number and a source string.
 * setContext and dispatch stand apart from the event methods, so recording an event and sending it
 * happen at separate times, at the caller's choice.
 */
package com.allalin.articlelibrary.util.analytics.providers

import android.content.Context
import com.allalin.articlelibrary.data.room.models.TWXCollection
import com.allalin.articlelibrary.data.room.models.TWXContentItem
import com.allalin.articlelibrary.data.room.models.TWXProject

/**
 * Where TWXNewAnalyticsService sends its events: a provider records each one and sends what it
 * recorded when dispatch is called.
 */
interface TWXNewAnalyticsProvider {
    /**
     * Gives the provider its Context. The platform provider ignores both recording and dispatch
     * until this has been called.
     */
    fun setContext(context: Context)
    fun dispatch()
    fun sessionStart(project: TWXProject)
    fun sessionEnd(project: TWXProject)
    fun appInstall(project: TWXProject, stage: String)
    fun viewCollection(project: TWXProject, collection: TWXCollection, viewMode: String)
    fun viewContentItem(project: TWXProject, collection: TWXCollection, contentItem: TWXContentItem, page: Int, source: String)
    fun entitlementLogin(project: TWXProject)
    fun entitlementLogout(project: TWXProject)
    fun notificationOpen(project: TWXProject, notificationId: String)
    fun viewPageLink(project: TWXProject, collection: TWXCollection, contentItem: TWXContentItem, page: Int, pageLink: String, source: String)
    /**
     * contentItem is nullable here and in purchaseSubscription, unlike the view events, so a
     * purchase can be reported for a collection alone.
     */
    fun purchaseItem(project: TWXProject, collection: TWXCollection, contentItem: TWXContentItem?)
    fun purchaseRestore(project: TWXProject, source: String)
    fun purchaseSubscription(project: TWXProject, collection: TWXCollection, contentItem: TWXContentItem?, duration: String)
    /**
     * The element events from here on share one shape: the element's name (or, for viewWebLink,
     * the link) plus the page it sits on and the source.
     */
    fun viewScrollableContent(project: TWXProject, collection: TWXCollection, contentItem: TWXContentItem, page: Int, name: String, source: String)
    fun search(project: TWXProject, query: String)
    fun socialShare(project: TWXProject, collection: TWXCollection, contentItem: TWXContentItem, medium: String)
    fun viewButton(project: TWXProject, collection: TWXCollection, contentItem: TWXContentItem, page: Int, name: String, source: String)
    fun viewImageSequence(project: TWXProject, collection: TWXCollection, contentItem: TWXContentItem, page: Int, name: String, source: String)
    fun viewMovie(project: TWXProject, collection: TWXCollection, contentItem: TWXContentItem, page: Int, name: String, source: String)
    fun viewSlideshowSlide(project: TWXProject, collection: TWXCollection, contentItem: TWXContentItem, page: Int, name: String, source: String)
    fun viewSound(project: TWXProject, collection: TWXCollection, contentItem: TWXContentItem, page: Int, name: String, source: String)
    fun viewWebLink(project: TWXProject, collection: TWXCollection, contentItem: TWXContentItem, page: Int, webLink: String, source: String)
    fun viewOverlayButton(project: TWXProject, collection: TWXCollection, contentItem: TWXContentItem, page: Int, name: String, source: String)
    fun viewPaywall(project: TWXProject, collection: TWXCollection, source: String)
    fun viewSettings(project: TWXProject)
}
