/*
 * Reports in-app purchases to the distribution platform so the server can record them against a
 * project. Each method registers every product identifier locally through
 * TWXPreferences.registerPurchase and builds a JSON array with one object per product. It sends
 * that array as a 4-space-indented string through the distribution API's purchase call, using the
 * project id for two arguments. The call is enqueued asynchronously and its result is relayed to
 * the caller's callback through TWXCallback. Any exception while building the payload goes
 * straight to callback.onFailure.
 */
package com.allalin.articlelibrary.data.retrofit.calls;

import kotlin.text.StringsKt;

import retrofit2.Call;

import android.content.Context;
import android.text.TextUtils;

import com.android.billingclient.api.Purchase;
import com.allalin.articlelibrary.data.purchase.models.TWXNewPurchaseOption;
import com.allalin.articlelibrary.data.retrofit.TWXDistributionPlatformApi;
import com.allalin.articlelibrary.data.retrofit.base.TWXRetroCallback;
import com.allalin.articlelibrary.data.retrofit.base.TWXRetrofitBase;
import com.allalin.articlelibrary.data.room.models.TWXProject;
import com.allalin.articlelibrary.data.userSettings.TWXPreferences;
import com.allalin.articlelibrary.kits.TWXDateKit;
import com.allalin.articlelibrary.kits.core.TWXLogger;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class PurchaseCalls extends TWXRetrofitBase {
    public static final PurchaseCalls INSTANCE = new PurchaseCalls();

    private PurchaseCalls() {
    }

    /**
     * Used for fresh purchases. Every Purchase and each of its products yields an entry, with no
     * filter on purchase state. A purchase with two products produces two entries that share the
     * same receipt, time, auto-renew flag and order id.
     */
    public final void purchase(Context context, TWXProject project, List<? extends Purchase> purchases, TWXRetroCallback<Void> callback) {
        Intrinsics.checkNotNullParameter(project, "project");
        Intrinsics.checkNotNullParameter(purchases, "purchases");
        Intrinsics.checkNotNullParameter(callback, "callback");
        try {
            JSONArray jsonArray = new JSONArray();
            for (Purchase purchase : purchases) {
                for (String productId : purchase.getProducts()) {
                    long purchaseTime;
                    // Falls back to TWXDateKit's current timestamp when billing reports a zero or
                    // negative purchase time.
                    if (purchase.getPurchaseTime() > 0L) {
                        purchaseTime = purchase.getPurchaseTime();
                    } else {
                        purchaseTime = TWXDateKit.INSTANCE.getUnixTimestamp();
                    }
                    TWXLogger twxLogger = TWXLogger.INSTANCE;
                    Date purchaseDate = new Date(purchaseTime);
                    boolean autoRenewing = purchase.isAutoRenewing();
                    twxLogger.info("Register Purchase: " + productId + " - original purchaseOn (not after renewal): " + purchaseDate
                            + " is auto renewing: " + autoRenewing);
                    TWXPreferences twxPreferences = TWXPreferences.INSTANCE;
                    // A null context throws here on the first product, inside the try, so
                    // callback.onFailure is called before anything is registered or sent.
                    Intrinsics.checkNotNull(context);
                    // The product is registered on the device before the network call, so it stays
                    // registered even if the upload later fails.
                    twxPreferences.registerPurchase(productId, context);
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("product_identifier", productId);
                    jsonObject.put("purchased_on", purchaseTime);
                    // The raw purchase JSON from billing is sent as the receipt string.
                    jsonObject.put("receipt", purchase.getOriginalJson());
                    jsonObject.put("auto_renewal", purchase.isAutoRenewing());
                    Intrinsics.checkNotNull(productId);
                    // This substring test is case-sensitive. An id such as
                    // "com.app.internal.test.item" is flagged as a sandbox transaction;
                    // "Internal.Test" is not.
                    if (StringsKt.contains(productId, "internal.test", false)) {
                        jsonObject.put("is_sandbox_transaction", true);
                    } else {
                        jsonObject.put("is_sandbox_transaction", false);
                    }
                    String orderId = purchase.getOrderId();
                    // A null or empty order id is normalised to null. org.json's put with a null
                    // value removes the key, so order_id is then absent from that entry.
                    if (TextUtils.isEmpty(orderId)) {
                        orderId = null;
                    }
                    jsonObject.put("order_id", orderId);
                    jsonArray.put(jsonObject);
                }
            }
            TWXRetrofitBase.Companion companion = TWXRetrofitBase.Companion;
            // The project id selects the API instance, and the trailing true is passed on
            // unchanged.
            TWXDistributionPlatformApi dpApiService = companion.getDistributionApi(context, project.getId(), true);
            Intrinsics.checkNotNull(dpApiService);
            // An empty purchases list still posts "[]".
            Call<Void> purchaseCall = dpApiService.purchase(companion.getBaseValues(context), jsonArray.toString(4),
                    project.getId(), project.getId());
            // If the API returns no Call, nothing is enqueued and callback is not invoked.
            if (purchaseCall != null) {
                purchaseCall.enqueue(new TWXRetrofitBase.TWXCallback<Void>(callback));
            }
        } catch (Exception e) {
            callback.onFailure(e);
        }
    }

    /**
     * Handles a TWXNewPurchaseOption. It sends exactly one entry with no receipt, order_id or
     * auto_renewal field, stamped with the current time rather than a purchase time.
     */
    public final void purchase(Context context, TWXProject project, TWXNewPurchaseOption option, TWXRetroCallback<Void> callback) {
        Intrinsics.checkNotNullParameter(project, "project");
        Intrinsics.checkNotNullParameter(option, "option");
        Intrinsics.checkNotNullParameter(callback, "callback");
        try {
            JSONArray jsonArray = new JSONArray();
            TWXLogger.INSTANCE.info("Register Purchase: " + option.getProductIdentifier());
            TWXPreferences twxPreferences = TWXPreferences.INSTANCE;
            String productIdentifier = option.getProductIdentifier();
            Intrinsics.checkNotNull(context);
            twxPreferences.registerPurchase(productIdentifier, context);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("product_identifier", option.getProductIdentifier());
            jsonObject.put("purchased_on", TWXDateKit.INSTANCE.getUnixTimestamp());
            String productIdentifier2 = option.getProductIdentifier();
            // A null identifier is treated as non-sandbox instead of throwing. Because put with a
            // null value drops the key, that entry then has no product_identifier.
            if (productIdentifier2 != null && StringsKt.contains(productIdentifier2, "internal.test", false)) {
                jsonObject.put("is_sandbox_transaction", true);
            } else {
                jsonObject.put("is_sandbox_transaction", false);
            }
            jsonArray.put(jsonObject);
            TWXRetrofitBase.Companion companion = TWXRetrofitBase.Companion;
            TWXDistributionPlatformApi dpApiService = companion.getDistributionApi(context, project.getId(), true);
            Intrinsics.checkNotNull(dpApiService);
            Call<Void> purchaseCall = dpApiService.purchase(companion.getBaseValues(context), jsonArray.toString(4),
                    project.getId(), project.getId());
            if (purchaseCall != null) {
                purchaseCall.enqueue(new TWXRetrofitBase.TWXCallback<Void>(callback));
            }
        } catch (Exception e) {
            callback.onFailure(e);
        }
    }

    /**
     * Restores existing purchases or subscriptions. A productType of "subs" selects subscription
     * handling, which adds auto_renewal and a subscription-style log line. Every product is
     * registered locally, but only purchases in state 1 (logged as PURCHASED) go into the payload.
     * Pending or unknown purchases are therefore logged without being sent.
     */
    public final void purchaseHistory(Context context, TWXProject project, List<Purchase> purchases, String productType, TWXRetroCallback<Void> callback) {
        Intrinsics.checkNotNullParameter(project, "project");
        Intrinsics.checkNotNullParameter(purchases, "purchases");
        Intrinsics.checkNotNullParameter(productType, "productType");
        Intrinsics.checkNotNullParameter(callback, "callback");
        try {
            JSONArray jsonArray = new JSONArray();
            for (Purchase purchase : purchases) {
                for (String productId : purchase.getProducts()) {
                    long purchaseTime;
                    if (purchase.getPurchaseTime() > 0L) {
                        purchaseTime = purchase.getPurchaseTime();
                    } else {
                        purchaseTime = TWXDateKit.INSTANCE.getUnixTimestamp();
                    }
                    TWXPreferences twxPreferences = TWXPreferences.INSTANCE;
                    Intrinsics.checkNotNull(context);
                    twxPreferences.registerPurchase(productId, context);
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("product_identifier", productId);
                    jsonObject.put("purchased_on", purchaseTime);
                    jsonObject.put("receipt", purchase.getOriginalJson());
                    if (productType.equals("subs")) {
                        jsonObject.put("auto_renewal", purchase.isAutoRenewing());
                    }
                    Intrinsics.checkNotNull(productId);
                    if (StringsKt.contains(productId, "internal.test", false)) {
                        jsonObject.put("is_sandbox_transaction", true);
                    } else {
                        jsonObject.put("is_sandbox_transaction", false);
                    }
                    // The object is added to the array before order_id is set. The array holds the
                    // same object, so the later put still shows up in the JSON that is sent.
                    if (purchase.getPurchaseState() == 1) {
                        jsonArray.put(jsonObject);
                    }
                    String orderId = purchase.getOrderId();
                    if (TextUtils.isEmpty(orderId)) {
                        orderId = null;
                    }
                    jsonObject.put("order_id", orderId);
                    int purchaseState = purchase.getPurchaseState();
                    // Maps billing states for logging only: 0 is UNKNOWN, 1 is PURCHASED, 2 is
                    // PENDING, and any other value is INVALID.
                    String state = purchaseState != 0 ? purchaseState != 1 ? purchaseState != 2 ? "INVALID" : "PENDING" : "PURCHASED" : "UNKNOWN";
                    if (productType.equals("subs")) {
                        TWXLogger twxLogger = TWXLogger.INSTANCE;
                        // The subscription log uses the raw billing time, so a zero time prints as
                        // the epoch rather than the fallback timestamp used in the payload.
                        Date signupDate = new Date(purchase.getPurchaseTime());
                        boolean autoRenewing = purchase.isAutoRenewing();
                        twxLogger.info("Restore active subscription: " + productId + " - subscription state: " + state
                                + " - signup time (not autorenewal): " + signupDate + " - isAutoRenewing: " + autoRenewing);
                    } else {
                        TWXLogger.INSTANCE.info("Restore purchase: " + productId + " - purchase state: " + state
                                + "  - purchaseOn: " + new Date(purchaseTime));
                    }
                }
            }
            // The request is sent even when no entry passed the state filter, in which case the
            // body is "[]".
            TWXLogger.INSTANCE.info("Send restored " + (productType.equals("subs") ? "subscriptions" : "purchases")
                    + " to the platform");
            TWXRetrofitBase.Companion companion = TWXRetrofitBase.Companion;
            TWXDistributionPlatformApi dpApiService = companion.getDistributionApi(context, project.getId(), true);
            Intrinsics.checkNotNull(dpApiService);
            Call<Void> purchaseCall = dpApiService.purchase(companion.getBaseValues(context), jsonArray.toString(4),
                    project.getId(), project.getId());
            if (purchaseCall != null) {
                purchaseCall.enqueue(new TWXRetrofitBase.TWXCallback<Void>(callback));
            }
        } catch (Exception e) {
            callback.onFailure(e);
        }
    }
}
