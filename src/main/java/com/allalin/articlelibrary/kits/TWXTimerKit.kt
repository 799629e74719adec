package com.allalin.articlelibrary.kits

import android.os.SystemClock

import com.allalin.articlelibrary.kits.core.TWXLogger

/**
 * Measures how long a stretch of work takes, for the log.
 */
object TWXTimerKit {
    /**
     * One start shared by all callers: a second startTimer before printElapsed restarts the
     * measurement.
     */
    private var start = 0L

    fun startTimer() {
        // elapsedRealtime keeps counting in deep sleep and ignores wall-clock changes.
        start = SystemClock.elapsedRealtime()
    }

    fun printElapsed(label: String) {
        TWXLogger.debug(label + ": " + (SystemClock.elapsedRealtime() - start) + " ms")
    }
}
