package com.allalin.articlelibrary.ui.activities.dialog.viewmodel

import com.allalin.articlelibrary.data.room.RoomCallback
import com.allalin.articlelibrary.data.room.TWXDatabase
import com.allalin.articlelibrary.data.room.models.TWXProject

/**
 * Stores the project whose entitlement token was just cleared, then tells the paywall, which shows
 * the sign-in button again.
 */
class EntitlementLogoutTask(private val project: TWXProject, private val viewModel: TWXPaywallViewModel) : RoomCallback<Any?> {
    override fun executeQuery(database: TWXDatabase): Any? {
        // Writes the project with its entitlement token cleared.
        database.projectsDao()!!.insert(project)
        return null
    }

    override fun onResult(result: Any?) {
        // Fires the paywall fragment's change callback, which shows sign-in again.
        viewModel.notifyChange()
    }
}
