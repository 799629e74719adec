package com.allalin.articlelibrary.data.purchase;

import com.android.billingclient.api.Purchase;
import com.allalin.articlelibrary.data.retrofit.base.TWXRetroCallback;

import java.util.List;

/**
 * The platform's answer to the restored one-time purchases: the subscriptions come next, whatever
 * it answers, since the purchases are already recorded on the device.
 */
public final class TWXRestorePurchaseRepo$getActivePurchasesAndSubscriptions$1$1 extends TWXRetroCallback<Void> {
    final TWXRestorePurchaseRepo this$0;
    final List<Purchase> $purchases;

    public TWXRestorePurchaseRepo$getActivePurchasesAndSubscriptions$1$1(TWXRestorePurchaseRepo repo, List<Purchase> purchases) {
        this.this$0 = repo;
        this.$purchases = purchases;
    }

    @Override
    public void onResponse(int responseCode, Void body) {
        // Any status, error statuses too, moves on to the subscriptions, so the restore never
        // stops after the one-time purchases.
        this$0.getActiveSubscriptions($purchases);
    }

    @Override
    public void onFailure(Throwable t) {
        // A failed request moves on to the subscriptions the same way.
        this$0.getActiveSubscriptions($purchases);
    }
}
