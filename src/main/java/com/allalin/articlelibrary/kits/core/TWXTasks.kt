/*
 * Runs the app-wide lifecycle steps: start-up brings up logging, crash reporting, image loading
 * and purchases and counts the launch; shutdown flushes the log before the callback. Analytics are
 * set up by adding the platform provider with collection on. Afterwards the background and
 * foreground steps end or start the project's session and turn collection off or back on.
 */
package com.allalin.articlelibrary.kits.core

import android.app.Activity
import android.content.Context

import com.allalin.articlelibrary.data.callbacks.TWXCallback
import com.allalin.articlelibrary.data.room.models.TWXProject
import com.allalin.articlelibrary.kits.TWXCrashKit
import com.allalin.articlelibrary.kits.TWXDeviceKit
import com.allalin.articlelibrary.kits.TWXInAppPurchasesKit
import com.allalin.articlelibrary.kits.TWXPicassoKit
import com.allalin.articlelibrary.util.analytics.TWXNewAnalyticsService
import com.allalin.articlelibrary.util.analytics.providers.TWXPlatformAnalyticsProvider

/**
 * What the app does when it starts and stops, and when it goes to the background and comes back.
 */
object TWXTasks {
    fun performStartupTasks(context: Context) {
        // The logger is set up first, so the info line and the kits started after it can already
        // log.
        TWXLogger.performStartupTasks(context)
        TWXLogger.info("Starting " + context.packageName)
        TWXCrashKit.performStartupTasks(context)
        TWXPicassoKit.performStartupTasks(context)
        TWXInAppPurchasesKit.performStartupTasks(context)
        // Adds this start to the launch count kept by the device kit.
        TWXDeviceKit.includeLaunchCount(context)
    }

    fun performShutdownTasks(context: Context, callback: TWXCallback?) {
        // The log is written out before the callback, so entries made up to the shutdown are kept.
        TWXLogger.flush()
        callback?.callback()
    }

    fun addAnalyticProvider(context: Context) {
        // Both calls go through getInstance, so they act on the same service the lifecycle methods
        // below use.
        TWXNewAnalyticsService.getInstance(context).addAnalyticsProvider(TWXPlatformAnalyticsProvider())
        TWXNewAnalyticsService.getInstance(context).setAnalyticsCollectionEnabled(true)
    }

    fun performEnterBackgroundTasks(activity: Activity, project: TWXProject) {
        // The session ends before collection is turned off, so the stop itself is still recorded;
        // the log is flushed last.
        TWXNewAnalyticsService.getInstance(activity).stopSessionForProject(project)
        TWXNewAnalyticsService.getInstance(activity).setAnalyticsCollectionEnabled(false)
        TWXLogger.flush()
    }

    /**
     * Mirrors the background steps in reverse: the session starts again, then collection is turned
     * back on.
     */
    fun performEnterForegroundTasks(activity: Activity, project: TWXProject) {
        TWXNewAnalyticsService.getInstance(activity).startSessionForProject(project)
        TWXNewAnalyticsService.getInstance(activity).setAnalyticsCollectionEnabled(true)
    }
}
