/*
 * Routes a Play Billing product-details response to one of three static handlers on
 * TWXPurchaseRepository$checkItemsInStore$1, chosen by kind. The constructor captures the store
 * check, repository, billing client, callback, item list and the two flags, and they are passed on
 * unchanged with the billing result and query result. So one listener type serves three query
 * steps.
 */
package com.allalin.articlelibrary.data.purchase;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.QueryProductDetailsResult;

import java.util.ArrayList;

public final class CheckItemsListener implements ProductDetailsResponseListener {
    /**
     * Selects the handler: 0 goes to onDetailsResponse, 1 to onDetailsQueried, and any other
     * value, such as 2 or -1, to onDetailsLoaded.
     */
    public final int kind;
    public final TWXPurchaseRepository$checkItemsInStore$1 storeCheck;
    public final TWXPurchaseRepository repository;
    public final BillingClient billingClient;
    public final TWXIPurchaseRepository.PurchaseCallback callback;
    public final ArrayList items;
    public final boolean asAnonymous;
    public final boolean isPurchase;

    /**
     * kind comes last in the parameter list even though it is the first field assigned.
     */
    public CheckItemsListener(TWXPurchaseRepository$checkItemsInStore$1 storeCheck, TWXPurchaseRepository repository,
            BillingClient billingClient, TWXIPurchaseRepository.PurchaseCallback callback, ArrayList items,
            boolean asAnonymous, boolean isPurchase, int kind) {
        this.kind = kind;
        this.storeCheck = storeCheck;
        this.repository = repository;
        this.billingClient = billingClient;
        this.callback = callback;
        this.items = items;
        this.asAnonymous = asAnonymous;
        this.isPurchase = isPurchase;
    }

    @Override
    public final void onProductDetailsResponse(BillingResult billingResult, QueryProductDetailsResult queryProductDetailsResult) {
        // Each case returns right after its call, so only one handler runs for each response.
        switch (kind) {
            case 0:
                TWXPurchaseRepository$checkItemsInStore$1.onDetailsResponse(storeCheck, repository, billingClient, callback,
                        items, asAnonymous, isPurchase, billingResult, queryProductDetailsResult);
                return;
            case 1:
                TWXPurchaseRepository$checkItemsInStore$1.onDetailsQueried(storeCheck, repository, billingClient, callback,
                        items, asAnonymous, isPurchase, billingResult, queryProductDetailsResult);
                return;
            default:
                TWXPurchaseRepository$checkItemsInStore$1.onDetailsLoaded(storeCheck, repository, billingClient, callback,
                        items, asAnonymous, isPurchase, billingResult, queryProductDetailsResult);
                return;
        }
    }
}
