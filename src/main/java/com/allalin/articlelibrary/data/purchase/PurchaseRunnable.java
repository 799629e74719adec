package com.allalin.articlelibrary.data.purchase;

import android.util.Pair;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import kotlin.jvm.functions.Function0;

/* Kind 1 is an R8-merged Media3 task, dead for the app: it stays out of the build with its imports.
import events.AnalyticsCollector;

import media.LoadData;
import media.LoadEventInfo;
import media.PeriodId;

import source.ForwardingEventListener;
*/

/**
 * One runnable class for two unrelated tasks; kind selects which constructor's fields are valid,
 * and the casts in run rely on that pairing.
 */
public final class PurchaseRunnable implements Runnable {
    public final int kind;
    public final Object target;
    public final Object arg1;
    public final Object arg2;
    public final int extra;
    public final Object arg3;

    /**
     * Kind 0: delayed acknowledgement retry; code is kept in extra and handler in arg3.
     */
    public PurchaseRunnable(TWXPurchaseRepository target, BillingClient billingClient, Purchase purchase, int code, Function0 handler) {
        this.kind = 0;
        this.target = target;
        this.arg1 = billingClient;
        this.arg2 = purchase;
        this.extra = code;
        this.arg3 = handler;
    }

    /**
     * Kind 1: forwards a load-started event; the pair must hold an Integer first and a PeriodId
     * second.
     */
    /*
    public PurchaseRunnable(ForwardingEventListener target, Pair pair, LoadEventInfo text, LoadData format, int keySize) {
        this.kind = 1;
        this.target = target;
        this.arg1 = pair;
        this.arg2 = text;
        this.arg3 = format;
        this.extra = keySize;
    }
    */

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                TWXPurchaseRepository.retryAcknowledgeAfterDelay((TWXPurchaseRepository) target,
                        (BillingClient) arg1,
                        (Purchase) arg2,
                        extra,
                        (Function0) arg3);
                break;
            /*
            // Any kind other than 0 takes this branch, so sourceList.eventListener must be an
            // AnalyticsCollector.
            default:
                ((AnalyticsCollector) ((ForwardingEventListener) target).sourceList.eventListener).onLoadStarted((Integer) ((Pair) arg1).first, (PeriodId) ((Pair) arg1).second, (LoadEventInfo) arg2, (LoadData) arg3, extra);
                break;
            */
        }
    }
}
