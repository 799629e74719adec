/*
 * Restores a user's earlier purchases by sending what Google Play reports to the server in two
 * steps: one-time ("inapp") purchases first, then subscriptions, each through
 * PurchaseCalls.purchaseHistory. The outcome goes to a TWXCallbackCompletion as a string. Null
 * means done, NO_PURCHASES_RESTORED means both queries came back empty, and "6" or a setup
 * response code means failure. The Callback constructor converts these strings into a MessageType.
 * start sets mBillingClient, and a successful setup runs the in-app query. getActiveSubscriptions
 * is package-visible and takes that in-app list, so it can tell when both lists are empty.
 */
package com.allalin.articlelibrary.data.purchase;

import android.content.Context;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryPurchasesParams;
import com.allalin.articlelibrary.R;
import com.allalin.articlelibrary.data.callbacks.TWXCallbackCompletion;
import com.allalin.articlelibrary.data.retrofit.calls.PurchaseCalls;
import com.allalin.articlelibrary.data.room.models.TWXProject;
import com.allalin.articlelibrary.kits.core.TWXLogger;

import java.util.List;

public final class TWXRestorePurchaseRepo implements PurchasesUpdatedListener, BillingClientStateListener {

    /**
     * This is the only string the Callback constructor maps to NOTHING_RESTORED, so any change to
     * the text must stay the same on both sides.
     */
    public static final String NO_PURCHASES_RESTORED = "No previous purchases were restored";

    /** Told how a restore ended, as a message to show. */
    public interface Callback {
        void finish(MessageType type);
    }

    /** The message that ends a restore, as string resources, and whether the content is reloaded after it. */
    public enum MessageType {
        /**
         * Only RESTORED sets shouldReload; all three share the same title and differ only in
         * message.
         */
        RESTORED(R.string.restore_previous_purchases, R.string.previous_purchases_restored, true),
        NOTHING_RESTORED(R.string.restore_previous_purchases, R.string.no_previous_purchases_restored, false),
        FAILED(R.string.restore_previous_purchases, R.string.previous_purchases_not_restored, false);

        public final int title;
        public final int message;
        public final boolean shouldReload;

        MessageType(int title, int message, boolean shouldReload) {
            this.title = title;
            this.message = message;
            this.shouldReload = shouldReload;
        }
    }

    /**
     * Package-visible, unlike the other fields, so classes in this package can reach it.
     */
    final TWXCallbackCompletion callback;
    private final TWXProject project;
    private final Context context;

    private BillingClient mBillingClient;

    public TWXRestorePurchaseRepo(TWXCallbackCompletion callback, TWXProject project, Context context) {
        this.callback = callback;
        this.project = project;
        this.context = context;
    }

    /** Reports the end of the restore as a MessageType: null (done) is RESTORED, any other code FAILED. */
    public TWXRestorePurchaseRepo(Callback callback, TWXProject project, Context context) {
        // The cast makes this(...) pick the TWXCallbackCompletion constructor and not this one.
        // Examples: null gives RESTORED, NO_PURCHASES_RESTORED gives NOTHING_RESTORED, and "6" or
        // "3" gives FAILED.
        this((TWXCallbackCompletion) message -> callback.finish(message == null ? MessageType.RESTORED
                : NO_PURCHASES_RESTORED.equals(message) ? MessageType.NOTHING_RESTORED : MessageType.FAILED), project, context);
    }

    public final void start() {
        TWXLogger.INSTANCE.info("Start restoring purchases and subscriptions");
        try {
            BillingClient.Builder builder = BillingClient.newBuilder(context);
            builder.enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build());
            builder.setListener(this);
            mBillingClient = builder.build();
            mBillingClient.startConnection(this);
        } catch (Exception e) {
            TWXLogger.INSTANCE.error(e);
            // A build or connect exception reports "6", which any Callback maps to FAILED.
            callback.complete("6");
        }
    }

    /** Check for active in-app purchases */
    private void getActivePurchasesAndSubscriptions() {
        QueryPurchasesParams.Builder paramsBuilder = QueryPurchasesParams.newBuilder();
        paramsBuilder.setProductType("inapp");
        QueryPurchasesParams queryPurchaseParams = paramsBuilder.build();
        mBillingClient.queryPurchasesAsync(queryPurchaseParams, (billingResult, purchases) -> {
            if (billingResult.getResponseCode() == 0) {
                TWXLogger.INSTANCE.info("Received the purchases history from Google Play");
                TWXLogger.INSTANCE.info("Number of purchases: " + purchases.size());
                // The in-app list is handed on with this repo to the completion object, so the
                // subscription step can compare it with the subscription results.
                PurchaseCalls.INSTANCE.purchaseHistory(context, project, purchases, "inapp",
                        new TWXRestorePurchaseRepo$getActivePurchasesAndSubscriptions$1$1(this, purchases));
            } else {
                TWXLogger.INSTANCE.info("Failed to receive the app purchases history from Google Play, error " + billingResult.getResponseCode());
                if (mBillingClient != null) {
                    mBillingClient.endConnection();
                }
                // On a failed in-app query the connection is ended and "6" is reported, and
                // subscriptions are not queried.
                callback.complete("6");
            }
        });
    }

    final void getActiveSubscriptions(List<Purchase> purchases) {
        QueryPurchasesParams.Builder paramsBuilder = QueryPurchasesParams.newBuilder();
        paramsBuilder.setProductType("subs");
        QueryPurchasesParams queryPurchaseParams = paramsBuilder.build();
        mBillingClient.queryPurchasesAsync(queryPurchaseParams, (billingResult, activeSubscriptions) -> {
            int responseCode = billingResult.getResponseCode();
            if (responseCode == 0) {
                TWXLogger.INSTANCE.info("Received the subscription history from Google Play");
                TWXLogger.INSTANCE.info("Number of subscriptions: " + activeSubscriptions.size());
                // Only when both lists are empty does the restore end as nothing restored; for
                // example, 2 in-app purchases and 0 subscriptions still go on to the server call
                // below.
                if (purchases.isEmpty() && activeSubscriptions.size() == 0) {
                    callback.complete(NO_PURCHASES_RESTORED);
                    return;
                } else {
                    // Subscriptions are sent even when this list is empty, as long as in-app
                    // purchases exist.
                    PurchaseCalls.INSTANCE.purchaseHistory(context, project, activeSubscriptions, "subs",
                            new TWXRestorePurchaseRepo$getActiveSubscriptions$1$1(this));
                }
            } else {
                TWXLogger.INSTANCE.paywallLog("Failed to receive the subscriptions history from Google Play", responseCode);
                callback.complete("6");
            }
            // Reached after the server call is started or a failure is reported, but not after the
            // early return above.
            if (mBillingClient != null) {
                mBillingClient.endConnection();
            }
        });
    }

    /** Callbacks */
    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        int responseCode = billingResult.getResponseCode();
        if (responseCode == 0) {
            TWXLogger.INSTANCE.info("Google In-app Billing is set up OK");
            getActivePurchasesAndSubscriptions();
        } else {
            TWXLogger.INSTANCE.paywallLog("Google In-app Billing setup failed (restore)", responseCode);
            // Setup failure reports the response code as text, for example 3 becomes "3", which a
            // Callback maps to FAILED.
            callback.complete("" + billingResult.getResponseCode());
            if (mBillingClient != null) {
                mBillingClient.endConnection();
            }
        }
    }

    @Override
    public void onBillingServiceDisconnected() {
        // A dropped connection reports null, which the Callback constructor maps to RESTORED.
        callback.complete(null);
    }

    @Override
    public void onPurchasesUpdated(
        BillingResult billingResult,
        List<Purchase> purchases
    ) {
        // Purchase updates are only logged; the restore relies on the queries alone.
        TWXLogger.INSTANCE.info("PURCHASES UPDATED");
    }

}
