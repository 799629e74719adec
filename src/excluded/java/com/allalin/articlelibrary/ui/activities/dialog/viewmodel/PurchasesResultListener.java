package com.allalin.articlelibrary.ui.activities.dialog.viewmodel;

import app.bridge.a_2;
import app.bridge.e_2;
import app.bridge.j_2;
import app.bridge.n_2;

/**
 * Forwards b to one of two handlers on TWXSettingsViewModel$shouldShowPurchases$1$onResult$1, with
 * the same callback, view model and a_2 passed through.
 */
public final class PurchasesResultListener implements j_2 {
    public final int kind;
    public final TWXSettingsViewModel$shouldShowPurchases$1 shouldShowPurchasesCallback;
    public final TWXSettingsViewModel viewModel;
    public final a_2 callback;

    /**
     * A kind of 0 routes to setupFinishedInner, and any other value routes to setupFinishedOuter.
     */
    public PurchasesResultListener(TWXSettingsViewModel$shouldShowPurchases$1 shouldShowPurchasesCallback, TWXSettingsViewModel viewModel, a_2 callback, int kind) {
        this.kind = kind;
        this.shouldShowPurchasesCallback = shouldShowPurchasesCallback;
        this.viewModel = viewModel;
        this.callback = callback;
    }

    @Override
    public final void b(e_2 result, n_2 response) {
        // The kind selects which of the two result handlers receives the response.
        switch (this.kind) {
            case 0:
                TWXSettingsViewModel$shouldShowPurchases$1$onResult$1.setupFinishedInner(this.shouldShowPurchasesCallback, this.viewModel, this.callback, result, response);
                return;
            default:
                TWXSettingsViewModel$shouldShowPurchases$1$onResult$1.setupFinishedOuter(this.shouldShowPurchasesCallback, this.viewModel, this.callback, result, response);
                return;
        }
    }
}
