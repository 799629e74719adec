/*
 * Reads and writes the user's purchases, analytics choice, preview flag, push token and last
 * problem-report email in one shared preferences file named after the package. Each getter and
 * setter opens that file again through preferences(). Every write uses apply, so it is saved to
 * disk in the background while later reads in the same process already see the new value.
 */
package com.allalin.articlelibrary.data.userSettings

import android.content.Context
import android.content.SharedPreferences

/**
 * The user's preferences, kept across runs in the app's shared preferences.
 */
object TWXPreferences {
    private const val PURCHASES = "purchases"
    private const val SEND_ANALYTICS_DATA = "send_analytics_data"
    private const val TWIXL_PREVIEW_PUBLICATION = "twixl_preview_publication"
    private const val PUSH_NOTIFICATION_TOKEN = "push_notification_token"
    private const val LAST_REPORT_A_PROBLEM_EMAIL = "last_report_a_problem_email"

    /**
     * The name is the package name plus "_preferences", the same file the platform uses for an
     * app's default preferences.
     */
    private fun preferences(context: Context): SharedPreferences =
        context.getSharedPreferences(context.packageName + "_preferences", Context.MODE_PRIVATE)

    fun registerPurchase(productId: String, context: Context) {
        // Copies the stored set before adding, because the set returned by getStringSet must not
        // be changed in place. Registering the same product twice leaves one entry.
        val purchases = HashSet(preferences(context).getStringSet(PURCHASES, emptySet())!!)
        purchases.add(productId)
        preferences(context).edit().putStringSet(PURCHASES, purchases).apply()
    }

    /**
     * A null id gives false, since registerPurchase only stores non-null ids.
     */
    fun isRegisteredAsPurchase(productId: String?, context: Context): Boolean =
        preferences(context).getStringSet(PURCHASES, emptySet())!!.contains(productId)

    fun removeAllPurchases(context: Context) {
        // Removes the whole key, so afterwards every purchase check reads the empty default and
        // returns false.
        preferences(context).edit().remove(PURCHASES).apply()
    }

    /**
     * Defaults to true, so analytics data is sent until the user turns it off.
     */
    fun sendAnalyticsData(context: Context): Boolean = preferences(context).getBoolean(SEND_ANALYTICS_DATA, true)

    fun setSendAnalyticsData(send: Boolean, context: Context) {
        preferences(context).edit().putBoolean(SEND_ANALYTICS_DATA, send).apply()
    }

    fun isTwixlPreviewPublication(context: Context): Boolean =
        preferences(context).getBoolean(TWIXL_PREVIEW_PUBLICATION, false)

    fun setTwixlPreviewPublication(preview: Boolean, context: Context) {
        preferences(context).edit().putBoolean(TWIXL_PREVIEW_PUBLICATION, preview).apply()
    }

    fun pushNotificationToken(context: Context): String? = preferences(context).getString(PUSH_NOTIFICATION_TOKEN, null)

    fun setPushNotificationToken(token: String, context: Context) {
        preferences(context).edit().putString(PUSH_NOTIFICATION_TOKEN, token).apply()
    }

    fun lastReportAProblemEmail(context: Context): String? = preferences(context).getString(LAST_REPORT_A_PROBLEM_EMAIL, null)

    fun setLastReportAProblemEmail(email: String, context: Context) {
        preferences(context).edit().putString(LAST_REPORT_A_PROBLEM_EMAIL, email).apply()
    }
}
