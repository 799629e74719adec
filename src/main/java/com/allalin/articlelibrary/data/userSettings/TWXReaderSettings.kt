package com.allalin.articlelibrary.data.userSettings

import android.content.Context
import android.os.StatFs

import com.allalin.articlelibrary.kits.TWXColorKit

import org.json.JSONObject

/**
 * The app's settings, read once from settings.json, which ships on the class path
 * (src/main/resources). The environment is the platform server's address; the system property
 * "allalin.environment", when set, takes its place, so that a run or a test points it at this
 * machine.
 */
object TWXReaderSettings {
    private val settings: JSONObject by lazy {
        // Read on first use. A missing settings.json fails the !! and a missing key throws from
        // getString. Neither falls back to a default.
        JSONObject(TWXReaderSettings::class.java.getResourceAsStream("/settings.json")!!.bufferedReader().use { it.readText() })
    }
    private var appType = ""
    private var appIdentifier: String? = null

    /**
     * Set from the link that opened the project (1 shows unpublished articles).
     */
    var showUnpublishedArticles = false
        /**
         * Kept in memory only, so it is false again on each new run until the opening link sets
         * it.
         */
        private set

    fun twixlVersion(): String = settings.getString("twixlVersion")

    fun twixlBuild(): String = settings.getString("twixlBuild")

    fun applicationId(): String = settings.getString("applicationId")

    fun appBuildType(): String = settings.getString("appBuildType")

    fun environment(): String = System.getProperty("allalin.environment") ?: settings.getString("environment")

    fun sentryDsn(): String = settings.getString("sentryDsn")

    fun isReviewerMode(): Boolean = settings.getBoolean("reviewerMode")

    val isReviewerMode: Boolean
        @JvmName("reviewerMode") get() = isReviewerMode()

    fun isViewerClassicApp(): Boolean = settings.getBoolean("viewerClassicApp")

    fun shouldSimulateAppPurchases(context: Context): Boolean = settings.getBoolean("simulateAppPurchases")

    fun appTintColor(): Int = TWXColorKit.parseColor(settings.getString("appTintColor"))

    fun audioPlaysInBackground(): Boolean = settings.getBoolean("audioPlaysInBackground")

    fun skipKeepAllDataOffline(): Boolean = settings.getBoolean("skipKeepAllDataOffline")

    fun launchScreenTextStyle(): String = settings.getString("launchScreenTextStyle")

    fun setShowUnpublishedArticles(show: Int) {
        // Any value other than 1, e.g. 0 or 2, hides unpublished articles.
        showUnpublishedArticles = show == 1
    }

    fun includeUnpublishedArticles(): Boolean = showUnpublishedArticles

    /**
     * Bytes free where the content is stored.
     */
    fun maxFreeSpace(context: Context): Long = StatFs(context.filesDir.path).availableBytes

    fun setAppType(type: String) {
        appType = type
    }

    fun setAppIdentifier(context: Context) {
        appIdentifier = context.packageName
    }

    /**
     * This is the package name until setAppIdentifier has run, and it stays the same after it.
     */
    fun appIdentifier(context: Context): String = appIdentifier ?: context.packageName

    fun appVersion(context: Context): String =
        context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""

    fun appName(context: Context): String = context.applicationInfo.loadLabel(context.packageManager).toString()

    fun fullAppName(context: Context): String = appName(context) + " " + appVersion(context)
}
