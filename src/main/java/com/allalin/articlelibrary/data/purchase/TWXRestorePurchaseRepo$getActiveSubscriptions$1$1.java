package com.allalin.articlelibrary.data.purchase;

import com.allalin.articlelibrary.data.retrofit.base.TWXRetroCallback;

/**
 * The platform's answer to the restored subscriptions ends the restore: the purchases are already
 * recorded on the device, so it is done whatever the platform answers.
 */
public final class TWXRestorePurchaseRepo$getActiveSubscriptions$1$1 extends TWXRetroCallback<Void> {
    final TWXRestorePurchaseRepo this$0;

    public TWXRestorePurchaseRepo$getActiveSubscriptions$1$1(TWXRestorePurchaseRepo repo) {
        this.this$0 = repo;
    }

    @Override
    public void onResponse(int responseCode, Void body) {
        // Any status ends the restore with null, the same as a failed request below.
        this$0.callback.complete(null);
    }

    @Override
    public void onFailure(Throwable t) {
        this$0.callback.complete(null);
    }
}
