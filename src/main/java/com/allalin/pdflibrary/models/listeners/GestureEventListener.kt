package com.allalin.pdflibrary.models.listeners

import android.view.MotionEvent

/** Touches on the PDF viewer. */
interface GestureEventListener {
    /**
     * Heard only for taps that hit no link. The return value is ignored.
     */
    fun onSingleTapUp(motionEvent: MotionEvent?): Boolean

    fun onDown(motionEvent: MotionEvent?): Boolean
}
