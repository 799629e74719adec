package com.allalin.articlelibrary.data.purchase;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.allalin.articlelibrary.data.callbacks.TWXCallbackWithResult;
import com.allalin.articlelibrary.data.purchase.models.TWXNewPurchaseOption;
import com.allalin.articlelibrary.data.retrofit.base.TWXRetroCallback;
import com.allalin.articlelibrary.data.retrofit.calls.PurchaseCalls;
import com.allalin.articlelibrary.data.room.TWXDatabaseHelper;
import com.allalin.articlelibrary.data.room.models.TWXProject;
import com.allalin.articlelibrary.kits.core.TWXLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Google Play's side of the paywall and of the prices in the cells: asks the store for products,
 * buys one, acknowledges what was bought and records it with the platform, in the preferences and
 * in the database. billingClient is the connection of the purchase in progress; it is ended when
 * the paywall has handled the store's answer.
 */
public final class TWXPurchaseRepository implements TWXIPurchaseRepository {
    /** An acknowledgement is tried this many times, waiting one second longer before each retry. */
    private static final int ACKNOWLEDGE_ATTEMPTS = 3;

    /**
     * Set by buyItem. Its onHandled and itemWasBought's acknowledgements use it, and a later
     * buyItem replaces it.
     */
    private BillingClient billingClient;

    /**
     * Pending one-time purchases are allowed; itemWasBought skips those not yet purchased.
     */
    static BillingClient newBillingClient(Context context, PurchasesUpdatedListener listener) {
        return BillingClient.newBuilder(context)
                .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
                .setListener(listener)
                .build();
    }

    /**
     * Looks the options up in the store, the one-time products (types 1 and 3) first and then the
     * subscriptions (0 and 4), and hands them to callback.onBillingSucces(items, refresh): those
     * the store offers with their details and price, the others as not in the store (3 and 4).
     * A store that can't be asked goes to onBillingError with its code.
     */
    public final void checkItemsInStore(Activity activity, TWXIPurchaseRepository.PurchaseCallback callback,
            ArrayList<TWXNewPurchaseOption> items, boolean refresh) {
        // Empty items are answered at once without a store connection. This also means the store
        // check always has a product to ask.
        if (items.isEmpty()) {
            callback.onBillingSucces(items, refresh);
            return;
        }
        TWXPurchaseRepository$checkItemsInStore$1 storeCheck = new TWXPurchaseRepository$checkItemsInStore$1(this,
                newBillingClient(activity, (billingResult, purchases) -> { }), callback, items, refresh);
        storeCheck.billingClient.startConnection(storeCheck);
    }

    @Override
    public void buyItem(Activity activity, TWXIPurchaseRepository.PurchaseCallback callback, TWXNewPurchaseOption option) {
        BillingClient client = newBillingClient(activity, (billingResult, purchases) ->
                callback.onPurchasesUpdated(billingResult.getResponseCode(), purchases, option, () -> {
                    this.billingClient.endConnection();
                    return Unit.INSTANCE;
                }));
        // Kept so that onHandled and the acknowledgements in itemWasBought reach this purchase's
        // connection.
        billingClient = client;
        client.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                int responseCode = billingResult.getResponseCode();
                if (responseCode == BillingClient.BillingResponseCode.OK) {
                    ProductDetails details = option.getProductDetails();
                    BillingFlowParams.ProductDetailsParams.Builder product = BillingFlowParams.ProductDetailsParams.newBuilder()
                            .setProductDetails(details);
                    // Subscriptions need an offer token, and the first offer is taken. One-time
                    // products have no subscription offers.
                    if (details.getSubscriptionOfferDetails() != null) {
                        product.setOfferToken(details.getSubscriptionOfferDetails().get(0).getOfferToken());
                    }
                    // The flow's code replaces the setup's, so the one check below covers both
                    // failures. The store's answer to a launched flow comes through the listener.
                    responseCode = client.launchBillingFlow(activity, BillingFlowParams.newBuilder()
                            .setProductDetailsParamsList(Collections.singletonList(product.build())).build()).getResponseCode();
                }
                if (responseCode != BillingClient.BillingResponseCode.OK) {
                    TWXLogger.INSTANCE.paywallLog("Purchase of " + option.getProductIdentifier() + " failed", responseCode);
                    client.endConnection();
                    callback.onBillingError(responseCode);
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    /**
     * Acknowledges the purchased (not pending) purchases, then registers them with the platform,
     * which records them in the preferences, and sets free in the database what they unlock. With
     * no purchases (the store says the item is already owned) the option's product is registered.
     */
    @Override
    public void itemWasBought(Activity activity, List<Purchase> purchases, TWXNewPurchaseOption option, TWXProject project,
            Function0<Unit> onDone) {
        ArrayList<Purchase> bought = new ArrayList<>();
        ArrayList<Purchase> unacknowledged = new ArrayList<>();
        // Null purchases count as none.
        for (Purchase purchase : purchases == null ? Collections.<Purchase>emptyList() : purchases) {
            // Pending purchases are neither acknowledged nor registered.
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                bought.add(purchase);
                if (!purchase.isAcknowledged()) {
                    unacknowledged.add(purchase);
                }
            }
        }
        Function0<Unit> register = () -> {
            ArrayList<String> productIds = new ArrayList<>();
            TWXRetroCallback<Void> registered = new TWXRetroCallback<Void>() { };
            // No purchases means the store says the item is already owned, so the option's product
            // is registered. When every purchase is pending, nothing is registered.
            if (purchases == null || purchases.isEmpty()) {
                productIds.add(option.getProductIdentifier());
                PurchaseCalls.INSTANCE.purchase(activity, project, option, registered);
            } else if (!bought.isEmpty()) {
                for (Purchase purchase : bought) {
                    productIds.addAll(purchase.getProducts());
                }
                PurchaseCalls.INSTANCE.purchase(activity, project, bought, registered);
            }
            // The database step runs in every case, so onDone always runs once register does.
            TWXDatabaseHelper.INSTANCE.executeTask(activity, new TWXPurchaseRepository$itemWasBought$3(this, option, productIds, onDone));
            return Unit.INSTANCE;
        };
        // A one-element array serves as a counter the lambda can change. register runs once, after
        // the last acknowledgement has its answer, whether it succeeded or not.
        int[] waiting = {unacknowledged.size()};
        Function0<Unit> acknowledged = () -> {
            if (--waiting[0] == 0) {
                register.invoke();
            }
            return Unit.INSTANCE;
        };
        // With nothing to acknowledge, register runs now and the loop below does nothing.
        if (unacknowledged.isEmpty()) {
            register.invoke();
        }
        for (Purchase purchase : unacknowledged) {
            // The first attempt is numbered 1.
            acknowledge(billingClient, purchase, 1, acknowledged);
        }
    }

    /** The store's details of the products (with their prices), or null when the store can't be asked. */
    public final void getPrices(Activity activity, List<QueryProductDetailsParams.Product> products,
            TWXCallbackWithResult<List<ProductDetails>> callback) {
        // A connection of its own, ended once the store has answered.
        BillingClient client = newBillingClient(activity, (billingResult, purchases) -> { });
        client.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    TWXLogger.INSTANCE.paywallLog("Google In-app Billing setup failed (prices)", billingResult.getResponseCode());
                    client.endConnection();
                    callback.callback(null);
                    return;
                }
                client.queryProductDetailsAsync(QueryProductDetailsParams.newBuilder().setProductList(products).build(),
                        (result, details) -> {
                            client.endConnection();
                            // A failed query gives null as a failed setup does.
                            callback.callback(result.getResponseCode() == BillingClient.BillingResponseCode.OK
                                    ? details.getProductDetailsList() : null);
                        });
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    /** Asks the store to acknowledge the purchase; code is the attempt, handler runs when it is done. */
    final void acknowledge(BillingClient billingClient, Purchase purchase, int code, Function0 handler) {
        billingClient.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build(),
                new PurchaseResultHandler(purchase, handler, code, purchase.getProducts(), this, billingClient)::onBillingResult);
    }

    /** The store's answer to an acknowledgement: done, or the next attempt after a longer wait. */
    static void retryAcknowledge(Purchase purchase, Function0 handler, int code, List items, TWXPurchaseRepository repository,
            BillingClient billingClient, BillingResult billingResult) {
        // After the third attempt the handler runs even on failure, so the purchase is still
        // registered.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK || code >= ACKNOWLEDGE_ATTEMPTS) {
            TWXLogger.INSTANCE.paywallLog("Acknowledge purchase " + items, billingResult.getResponseCode());
            handler.invoke();
        } else {
            // The wait grows with the attempt: 1 s after the first failure and 2 s after the
            // second. The third attempt is the last.
            new Handler(Looper.getMainLooper()).postDelayed(new PurchaseRunnable(repository, billingClient, purchase, code, handler), code * 1000L);
        }
    }

    static void retryAcknowledgeAfterDelay(TWXPurchaseRepository repository, BillingClient billingClient, Purchase purchase, int code,
            Function0 handler) {
        // The attempt number rises, so retryAcknowledge stops after ACKNOWLEDGE_ATTEMPTS.
        repository.acknowledge(billingClient, purchase, code + 1, handler);
    }
}
