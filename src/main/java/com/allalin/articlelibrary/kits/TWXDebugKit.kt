package com.allalin.articlelibrary.kits

import com.allalin.articlelibrary.data.userSettings.TWXReaderSettings

/**
 * Debug mode is the debug build type of the settings ("android-debug"); developers' builds send
 * no crash reports.
 */
object TWXDebugKit {
    fun isDebugMode(): Boolean = TWXReaderSettings.appBuildType().equals("android-debug", ignoreCase = true)

    val isDebugMode: Boolean
        @JvmName("debugMode") get() = isDebugMode()

    val isDeveloperMode: Boolean
        get() = isDebugMode()
}
