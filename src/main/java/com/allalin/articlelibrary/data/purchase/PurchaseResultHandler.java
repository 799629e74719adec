/*
 * Keeps a purchase, its handler, a code, the item list, the repository and the billing client so
 * that a later billing result can be passed with them to TWXPurchaseRepository.retryAcknowledge.
 * onBillingResult adds only the result and returns nothing, so whatever the acknowledgement leads
 * to happens inside retryAcknowledge.
 */
package com.allalin.articlelibrary.data.purchase;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;

import com.android.billingclient.api.Purchase;

import kotlin.jvm.functions.Function0;

import java.util.List;

public final class PurchaseResultHandler {
    public final Purchase purchase;
    public final Function0 handler;
    public final int code;
    public final List items;
    public final TWXPurchaseRepository repository;
    public final BillingClient billingClient;

    public PurchaseResultHandler(Purchase purchase, Function0 handler, int code, List items,
            TWXPurchaseRepository repository, BillingClient billingClient) {
        this.purchase = purchase;
        this.handler = handler;
        this.code = code;
        this.items = items;
        this.repository = repository;
        this.billingClient = billingClient;
    }

    public final void onBillingResult(BillingResult billingResult) {
        TWXPurchaseRepository.retryAcknowledge(purchase, handler, code, items, repository, billingClient, billingResult);
    }
}
