package com.allalin.articlelibrary.ui.activities.dialog.viewmodel

import com.allalin.articlelibrary.data.callbacks.TWXCallback
import com.allalin.articlelibrary.kits.TWXActivityKit

/** After the purchases were restored the paywall closes, and the screen below reloads (message 1). */
class RestoreSuccessCallback(private val viewModel: TWXPaywallViewModel) : TWXCallback() {
    override fun callback() {
        // Message 1 makes the screen below reload.
        TWXActivityKit.finishWithMessage(1, viewModel.getActivity())
    }
}
