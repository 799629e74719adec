/*
 * Pins an activity's requested orientation from the display's current rotation, releases that pin,
 * and reports whether the active network uses cellular or Wi-Fi transport. Both lock methods read
 * the rotation, may remap it to a neighbouring rotation, and then translate the result through the
 * same four-way rotation-to-orientation table. enableScreenOrientation undoes either lock by
 * clearing the request. The object keeps no state between calls.
 */
package com.allalin.articlelibrary.ui.detail.article.util

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.pm.ActivityInfo
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.view.Display
import android.view.Surface
import android.view.WindowManager

object TWXUtil {

    // Locks the activity orientation: portrait family when [reverse] is set, landscape family otherwise.
    @SuppressLint("SourceLockedOrientationActivity")
    fun disableScreenOrientation(activity: Activity, reverse: Boolean) {
        // API 30 and later read the display from the activity itself; older levels fall back to
        // the window manager's default display.
        val display: Display = if (Build.VERSION.SDK_INT >= 30) activity.display!! else {
            val windowManager = activity.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            windowManager.defaultDisplay
        }
        var rotation = display.rotation
        // The branches below test initialRotation rather than rotation, so a value remapped by the
        // first branch is never remapped again by the second.
        val initialRotation = display.rotation
        // Example: ROTATION_180 with reverse set becomes ROTATION_90, which maps to
        // REVERSE_PORTRAIT; without reverse it stays ROTATION_180 and maps to REVERSE_LANDSCAPE.
        if (initialRotation == Surface.ROTATION_0 || initialRotation == Surface.ROTATION_180) {
            if (reverse) {
                rotation = if (rotation == Surface.ROTATION_0) Surface.ROTATION_270 else Surface.ROTATION_90
            }
        }
        if (initialRotation == Surface.ROTATION_90 || initialRotation == Surface.ROTATION_270) {
            if (!reverse) {
                rotation = if (rotation == Surface.ROTATION_90) Surface.ROTATION_0 else Surface.ROTATION_180
            }
        }
        // Rotations 0 and 180 map to the landscape pair and 90 and 270 to the portrait pair; any
        // other value leaves requestedOrientation unchanged.
        when (rotation) {
            Surface.ROTATION_0 -> {
                activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            }
            Surface.ROTATION_90 -> {
                activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT
            }
            Surface.ROTATION_180 -> {
                activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
            }
            Surface.ROTATION_270 -> {
                activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            }
        }
    }

    // Locks the activity orientation, switching between the landscape and portrait families.
    @SuppressLint("SourceLockedOrientationActivity")
    fun disableScreenOrientation(activity: Activity) {
        val display: Display = if (Build.VERSION.SDK_INT >= 30) activity.display!! else {
            val windowManager = activity.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            windowManager.defaultDisplay
        }
        var rotation = display.rotation
        val initialRotation = display.rotation
        // Every rotation is swapped: 0 becomes 270 (PORTRAIT), 180 becomes 90 (REVERSE_PORTRAIT),
        // 90 becomes 0 (LANDSCAPE), and 270 becomes 180 (REVERSE_LANDSCAPE).
        if (initialRotation == Surface.ROTATION_0 || initialRotation == Surface.ROTATION_180) {
            rotation = if (rotation == Surface.ROTATION_0) Surface.ROTATION_270 else Surface.ROTATION_90
        }
        // If this test read rotation instead, the 270 produced above would match it and flip back
        // to 180.
        if (initialRotation == Surface.ROTATION_90 || initialRotation == Surface.ROTATION_270) {
            rotation = if (rotation == Surface.ROTATION_90) Surface.ROTATION_0 else Surface.ROTATION_180
        }
        when (rotation) {
            Surface.ROTATION_0 -> {
                activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            }
            Surface.ROTATION_90 -> {
                activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT
            }
            Surface.ROTATION_180 -> {
                activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
            }
            Surface.ROTATION_270 -> {
                activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            }
        }
    }

    /**
     * Clears the lock set by either disableScreenOrientation overload, so the system chooses the
     * orientation again.
     */
    fun enableScreenOrientation(activity: Activity) {
        activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
    }

    /**
     * Returns false when there is no active network or its capabilities are unavailable. Only the
     * transport type is checked, so an ethernet-only connection also yields false.
     */
    fun hasNetworkConnection(c: Context): Boolean {
        val cm = c.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetwork = cm.activeNetwork ?: return false
        val actNw = cm.getNetworkCapabilities(activeNetwork) ?: return false
        return when {
            actNw.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> true
            actNw.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> true
            else -> false
        }
    }
}
