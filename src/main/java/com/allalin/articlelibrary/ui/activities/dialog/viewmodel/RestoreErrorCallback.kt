package com.allalin.articlelibrary.ui.activities.dialog.viewmodel

import com.allalin.articlelibrary.data.callbacks.TWXCallback

/** Closing the restore error tries the restore again. */
class RestoreErrorCallback(private val viewModel: TWXPaywallViewModel) : TWXCallback() {
    override fun callback() {
        // Each closed error dialog starts another restore.
        viewModel.onRestorePurchases()
    }
}
