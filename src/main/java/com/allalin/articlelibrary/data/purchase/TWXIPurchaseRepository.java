package com.allalin.articlelibrary.data.purchase;

import android.app.Activity;

import com.android.billingclient.api.Purchase;
import com.allalin.articlelibrary.data.purchase.models.TWXNewPurchaseOption;
import com.allalin.articlelibrary.data.room.models.TWXProject;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Buying through the store, as the paywall asks for it.
 */
public interface TWXIPurchaseRepository {

    /** Starts the store's purchase flow of the option; the store's answer goes to callback. */
    void buyItem(Activity activity, PurchaseCallback callback, TWXNewPurchaseOption option);

    /** Records what the store sold (purchases, or the option when the store says it is already owned), then runs onDone. */
    void itemWasBought(Activity activity, List<Purchase> purchases, TWXNewPurchaseOption option, TWXProject project, Function0<Unit> onDone);

    /**
     * buyItem ends in onPurchasesUpdated or onBillingError, and checkItemsInStore in
     * onBillingSucces or onBillingError.
     */
    interface PurchaseCallback {
        /** The store's answer to buyItem; onHandled ends the purchase's store connection. */
        void onPurchasesUpdated(int responseCode, List<Purchase> purchases, TWXNewPurchaseOption option, Function0<Unit> onHandled);

        /** The store could not be asked, with its response code. */
        void onBillingError(int responseCode);

        /** The options as the store offers them (see TWXPurchaseRepository.checkItemsInStore). */
        void onBillingSucces(ArrayList<TWXNewPurchaseOption> options, boolean refresh);
    }
}
