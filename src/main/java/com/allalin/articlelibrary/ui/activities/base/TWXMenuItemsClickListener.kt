package com.allalin.articlelibrary.ui.activities.base

import android.content.Intent
import androidx.activity.result.ActivityResultLauncher

/**
 * What a screen does for the toolbar and menu buttons: reload the project with the progress screen,
 * and show or hide its table of contents.
 */
interface TWXMenuItemsClickListener {
    /**
     * Takes the caller's launcher; the browse screen passes its own registered one.
     */
    fun forceFullReloadWithHUD(launcher: ActivityResultLauncher<Intent>)

    fun onDetailPageToggleTOC()

    fun onDetailPageHideTOC()
}
