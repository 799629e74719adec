package com.allalin.articlelibrary.ui.activities.dialog.viewmodel

/**
 * Names of the steps between the dialog's fragments that are not written out where they are taken.
 */
object FragmentSwitchArguments {
    /** From the settings back to the collection, which reloads. */
    const val settings_to_collection = "settings_to_collection"
}
