/*
 * Receives a Billing Library product-details result and hands it, with the stored callback object,
 * view model and BillingClient, to one of two static handlers; kind 0 selects setupFinishedInner
 * and every other value selects setupFinishedOuter.
 */
package com.allalin.articlelibrary.ui.activities.dialog.viewmodel;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.QueryProductDetailsResult;

/**
 * Forwards b to one of two handlers on TWXSettingsViewModel$shouldShowPurchases$1$onResult$1, with
 * the same callback, view model and billing client passed through.
 */
public final class PurchasesResultListener implements ProductDetailsResponseListener {
    /**
     * Fixed at construction, so one instance always routes to the same handler; for example kind 1
     * and kind -1 both reach setupFinishedOuter.
     */
    public final int kind;
    public final TWXSettingsViewModel$shouldShowPurchases$1 shouldShowPurchasesCallback;
    public final TWXSettingsViewModel viewModel;
    public final BillingClient callback;

    /**
     * The three references are passed on unchanged to whichever handler runs, followed by the
     * billing result and the response.
     */
    public PurchasesResultListener(TWXSettingsViewModel$shouldShowPurchases$1 shouldShowPurchasesCallback, TWXSettingsViewModel viewModel, BillingClient callback, int kind) {
        this.kind = kind;
        this.shouldShowPurchasesCallback = shouldShowPurchasesCallback;
        this.viewModel = viewModel;
        this.callback = callback;
    }

    @Override
    public final void onProductDetailsResponse(BillingResult result, QueryProductDetailsResult response) {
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
