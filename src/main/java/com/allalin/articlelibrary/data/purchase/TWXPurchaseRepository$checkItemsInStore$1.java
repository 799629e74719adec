/*
 * Runs one store check over a connection made for this check alone. Once setup succeeds, it splits
 * the options into one-time products and subscriptions. It asks the store about one list, or about
 * both one after the other, and collects each answer's details into offered. Any non-OK result,
 * the setup's included, ends both the connection and the check through answered(). After the last
 * answer, each option gets its details from offered, and onBillingSucces gets the same list back.
 */
package com.allalin.articlelibrary.data.purchase;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryProductDetailsResult;
import com.allalin.articlelibrary.data.purchase.models.TWXNewPurchaseOption;
import com.allalin.articlelibrary.kits.core.TWXLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The store connection of TWXPurchaseRepository.checkItemsInStore. Its steps get the store's
 * answers through CheckItemsListener: kind 0 the one-time products' when the subscriptions are
 * asked next, kind 1 the subscriptions' after them, kind 2 the answer to the only question.
 */
public final class TWXPurchaseRepository$checkItemsInStore$1 implements BillingClientStateListener {
    final TWXPurchaseRepository this$0;
    final BillingClient billingClient;
    final TWXIPurchaseRepository.PurchaseCallback $callback;
    final ArrayList<TWXNewPurchaseOption> $items;
    final boolean $refresh;
    /** The store's details of the products it offers, by product id. */
    private final HashMap<String, ProductDetails> offered = new HashMap<>();

    public TWXPurchaseRepository$checkItemsInStore$1(TWXPurchaseRepository repository, BillingClient billingClient,
            TWXIPurchaseRepository.PurchaseCallback callback, ArrayList<TWXNewPurchaseOption> items, boolean refresh) {
        this.this$0 = repository;
        this.billingClient = billingClient;
        this.$callback = callback;
        this.$items = items;
        this.$refresh = refresh;
    }

    /** The options' products of one type: subscriptions are types 0 and 4, one-time products 1 and 3. */
    private List<QueryProductDetailsParams.Product> products(String productType) {
        List<QueryProductDetailsParams.Product> products = new ArrayList<>();
        for (TWXNewPurchaseOption option : $items) {
            // An option counts as a subscription exactly when its type is 0 or 4. For any other
            // requested type, here INAPP, every remaining type is taken, so each option lands in
            // exactly one of the two lists.
            if ((option.getType() == 0 || option.getType() == 4) == productType.equals(BillingClient.ProductType.SUBS)) {
                products.add(QueryProductDetailsParams.Product.newBuilder().setProductId(option.getProductIdentifier())
                        .setProductType(productType).build());
            }
        }
        return products;
    }

    private void query(List<QueryProductDetailsParams.Product> products, int kind, boolean isPurchase) {
        // kind tells the listener which step the answer belongs to, and isPurchase tells whether
        // the one-time products were asked. Both are only passed on here.
        billingClient.queryProductDetailsAsync(QueryProductDetailsParams.newBuilder().setProductList(products).build(),
                new CheckItemsListener(this, this$0, billingClient, $callback, $items, $refresh, isPurchase, kind));
    }

    /** Keeps what the store offers; an error ends the check with onBillingError and the store's code. */
    private boolean answered(BillingResult billingResult, QueryProductDetailsResult result) {
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            TWXLogger.INSTANCE.paywallLog("Google In-app Billing store check failed (paywall)", billingResult.getResponseCode());
            billingClient.endConnection();
            $callback.onBillingError(billingResult.getResponseCode());
            return false;
        }
        // A null result, as passed for the setup answer, adds nothing. A product id the store
        // returns twice keeps its last details.
        for (ProductDetails details : result == null ? new ArrayList<ProductDetails>() : result.getProductDetailsList()) {
            offered.put(details.getProductId(), details);
        }
        return true;
    }

    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        if (!answered(billingResult, null)) {
            return;
        }
        List<QueryProductDetailsParams.Product> oneTime = products(BillingClient.ProductType.INAPP);
        List<QueryProductDetailsParams.Product> subscriptions = products(BillingClient.ProductType.SUBS);
        // checkItemsInStore never starts a check without options, so at least one list is
        // non-empty. With types 0 and 1, the one-time list is asked as kind 0 and the
        // subscriptions later. Type 1 alone is asked as kind 2. Type 0 alone asks only the
        // subscriptions, as kind 2.
        if (oneTime.isEmpty()) {
            query(subscriptions, 2, false);
        } else {
            query(oneTime, subscriptions.isEmpty() ? 2 : 0, true);
        }
    }

    @Override
    public void onBillingServiceDisconnected() {
    }

    static void onDetailsResponse(TWXPurchaseRepository$checkItemsInStore$1 storeCheck, TWXPurchaseRepository repository,
            BillingClient billingClient, TWXIPurchaseRepository.PurchaseCallback callback, ArrayList items, boolean refresh,
            boolean isPurchase, BillingResult billingResult, QueryProductDetailsResult result) {
        if (storeCheck.answered(billingResult, result)) {
            // The subscriptions are asked only after an OK answer for the one-time products. An
            // error there ends the check, and this second query is never made.
            storeCheck.query(storeCheck.products(BillingClient.ProductType.SUBS), 1, false);
        }
    }

    static void onDetailsQueried(TWXPurchaseRepository$checkItemsInStore$1 storeCheck, TWXPurchaseRepository repository,
            BillingClient billingClient, TWXIPurchaseRepository.PurchaseCallback callback, ArrayList items, boolean refresh,
            boolean isPurchase, BillingResult billingResult, QueryProductDetailsResult result) {
        // The answer to the second query ends the check in the same way as the answer to a single
        // query.
        onDetailsLoaded(storeCheck, repository, billingClient, callback, items, refresh, isPurchase, billingResult, result);
    }

    /** The last answer: every option gets the store's details, or becomes not in the store. */
    static void onDetailsLoaded(TWXPurchaseRepository$checkItemsInStore$1 storeCheck, TWXPurchaseRepository repository,
            BillingClient billingClient, TWXIPurchaseRepository.PurchaseCallback callback, ArrayList items, boolean refresh,
            boolean isPurchase, BillingResult billingResult, QueryProductDetailsResult result) {
        if (!storeCheck.answered(billingResult, result)) {
            return;
        }
        // The connection is ended before the callback. An option whose product the store did not
        // return gets null details from the map. The options are updated in place.
        billingClient.endConnection();
        for (TWXNewPurchaseOption option : storeCheck.$items) {
            option.setProductDetails(storeCheck.offered.get(option.getProductIdentifier()));
        }
        callback.onBillingSucces(storeCheck.$items, refresh);
    }
}
