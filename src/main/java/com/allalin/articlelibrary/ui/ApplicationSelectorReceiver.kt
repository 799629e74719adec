package com.allalin.articlelibrary.ui

import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import com.allalin.articlelibrary.util.analytics.TWXNewAnalyticsService

/**
 * Told by the share chooser which app the user picked; the share is tracked with that app's package
 * as its medium.
 */
class ApplicationSelectorReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        // The typed getParcelableExtra needs API 33; the deprecated form works on every version.
        @Suppress("DEPRECATION")
        val component = intent.getParcelableExtra<ComponentName>(Intent.EXTRA_CHOSEN_COMPONENT) ?: return
        TWXNewAnalyticsService.getInstance(context).trackSocialShare(component.packageName)
    }
}
