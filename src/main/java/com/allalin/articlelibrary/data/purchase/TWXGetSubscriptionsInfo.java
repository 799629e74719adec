/*
 * Reads the subscriptions Google Play reports for the user and passes them to the callback as an
 * indented JSON array string, or null on failure. start builds a fresh BillingClient with this
 * object as both its purchase listener and its connection listener. A successful setup in
 * onBillingSetupFinished leads to getActiveSubscriptions, which queries "subs" purchases and turns
 * each product of each purchased subscription into one JSON entry. mBillingClient is set in start
 * and is used by the later callbacks, so start must be called first.
 */
package com.allalin.articlelibrary.data.purchase;

import android.content.Context;
import android.text.TextUtils;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryPurchasesParams;
import com.allalin.articlelibrary.data.callbacks.TWXCallbackCompletion;
import com.allalin.articlelibrary.kits.TWXDateKit;
import com.allalin.articlelibrary.kits.core.TWXLogger;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class TWXGetSubscriptionsInfo implements PurchasesUpdatedListener, BillingClientStateListener {

    /**
     * Receives either the JSON array text or null; this class sends no other value.
     */
    private final TWXCallbackCompletion callback;
    private final Context context;

    /** Purchase/Subscriptions */
    private BillingClient mBillingClient;

    public TWXGetSubscriptionsInfo(TWXCallbackCompletion callback, Context context) {
        this.callback = callback;
        this.context = context;
    }

    public final void start() {
        TWXLogger.INSTANCE.info("Start restoring subscriptions");

        // Any exception while building or connecting is logged and reported as null, so the caller
        // still gets a result.
        try {
            BillingClient.Builder builder = BillingClient.newBuilder(context);
            // The library's builder requires pending purchases to be enabled before build(); here
            // only one-time products are enabled.
            builder.enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build());
            builder.setListener(this);
            mBillingClient = builder.build();
            // The result arrives asynchronously in onBillingSetupFinished, or in
            // onBillingServiceDisconnected if the service drops.
            mBillingClient.startConnection(this);
        } catch (Exception exception) {
            TWXLogger.INSTANCE.error(exception);
            callback.complete(null);
        }
    }

    /** Check for active subscriptions */
    private void getActiveSubscriptions() {
        QueryPurchasesParams.Builder paramsBuilder = QueryPurchasesParams.newBuilder();
        paramsBuilder.setProductType("subs");
        QueryPurchasesParams queryPurchaseParams = paramsBuilder.build();
        mBillingClient.queryPurchasesAsync(queryPurchaseParams, (billingResult, subscriptions) -> {
            // Response code 0 is the library's OK code; any other code takes the failure branch,
            // which ends the connection and reports null.
            if (billingResult.getResponseCode() == 0) {
                TWXLogger.INSTANCE.info("Received active subscriptions history from Google Play ");
                TWXLogger.INSTANCE.info("Number of active subscriptions: " + subscriptions.size());
                try {
                    JSONArray subscriptionsArray = new JSONArray();
                    for (Purchase purchase : (List<Purchase>) subscriptions) {
                        // A purchase can list several product ids, and each gets its own entry
                        // with the same receipt, time, renewal flag and order id; for example, a
                        // purchase of products a and b yields two entries.
                        for (String productId : purchase.getProducts()) {
                            // A purchase time of 0 or less is replaced by TWXDateKit's current
                            // timestamp so that purchased_on always holds a value.
                            long purchasedOnMillis = purchase.getPurchaseTime() > 0 ? purchase.getPurchaseTime() : TWXDateKit.INSTANCE.getUnixTimestamp();
                            // Map to JSON for API
                            JSONObject subscriptionObject = new JSONObject();
                            subscriptionObject.put("product_identifier", productId);
                            subscriptionObject.put("purchased_on", purchasedOnMillis);
                            subscriptionObject.put("receipt", purchase.getOriginalJson());
                            subscriptionObject.put("auto_renewal", purchase.isAutoRenewing());
                            // Sandbox
                            if (productId.contains("internal.test")) {
                                subscriptionObject.put("is_sandbox_transaction", true);
                            } else {
                                subscriptionObject.put("is_sandbox_transaction", false);
                            }
                            // Only include verified purchases, not pending
                            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                // Entries in any other state, such as PENDING, are still built and
                                // logged but left out of the array.
                                subscriptionsArray.put(subscriptionObject);
                            }
                            // Add order ID
                            String orderId = purchase.getOrderId();
                            // The array holds a reference to the same JSONObject, so this order_id
                            // still shows up in the output. An empty or null id is put as null,
                            // which in org.json removes the key instead of writing a null value.
                            subscriptionObject.put("order_id", TextUtils.isEmpty(orderId) ? null : orderId);
                            // debug
                            String subscriptionState;
                            // The state name is used only in the log line below.
                            switch (purchase.getPurchaseState()) {
                                case Purchase.PurchaseState.PENDING:
                                    subscriptionState = "PENDING";
                                    break;
                                case Purchase.PurchaseState.PURCHASED:
                                    subscriptionState = "PURCHASED";
                                    break;
                                case Purchase.PurchaseState.UNSPECIFIED_STATE:
                                    subscriptionState = "UNKNOWN";
                                    break;
                                default:
                                    subscriptionState = "INVALID";
                                    break;
                            }
                            long signUpTime = purchase.getPurchaseTime();
                            Date signUpDate = new Date(signUpTime);
                            boolean isAutoRenewing = purchase.isAutoRenewing();
                            TWXLogger.INSTANCE.info("- Active subscription: " + productId + " - subscription state: " + subscriptionState + " - signup time (not autorenewal): " + signUpDate + " - isAutoRenewing: " + isAutoRenewing);
                        }
                    }
                    // Callback
                    callback.complete(subscriptionsArray.toString(4));
                } catch (Exception e) {
                    // A JSONException while building the entries is reported as null, so the
                    // caller cannot tell it apart from a query failure.
                    callback.complete(null);
                }

            } else {
                TWXLogger.INSTANCE.error("Failed to query subscriptions history from Google Play: " + billingResult.getDebugMessage());
                if (mBillingClient != null) {
                    mBillingClient.endConnection();
                }
                callback.complete(null);
            }
        });
    }

    /** Callbacks */
    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        int responseCode = billingResult.getResponseCode();
        if (responseCode == 0) {
            TWXLogger.INSTANCE.info("Google In-app Billing is set up OK");
            getActiveSubscriptions();
        } else {
            // On setup failure the callback is told first and the connection is ended afterwards.
            TWXLogger.INSTANCE.paywallLog("Google In-app Billing setup failed", responseCode);
            callback.complete(null);
            if (mBillingClient != null) {
                mBillingClient.endConnection();
            }
        }
    }

    @Override
    public void onBillingServiceDisconnected() {
        // A dropped connection reports null, the same value used for failures.
        callback.complete(null);
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // Purchase updates are only logged; this class only reads purchases that already exist.
        TWXLogger.INSTANCE.info("PURCHASES UPDATED");
    }

}
