/*
 * Runs as the database task that itemWasBought starts. executeQuery handles each product id in its
 * own transaction, and onResult invokes onDone whatever the result.
 */
package com.allalin.articlelibrary.data.purchase;

import com.allalin.articlelibrary.data.purchase.models.TWXNewPurchaseOption;
import com.allalin.articlelibrary.data.room.RoomCallback;
import com.allalin.articlelibrary.data.room.TWXDatabase;
import com.allalin.articlelibrary.data.room.models.TWXCollection;
import com.allalin.articlelibrary.data.room.models.TWXContentItem;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * itemWasBought's database step: each bought product sets free what it unlocks (DeferredAction
 * kind 0), then onDone runs.
 */
public final class TWXPurchaseRepository$itemWasBought$3 implements RoomCallback<Object> {
    final TWXPurchaseRepository this$0;
    final TWXNewPurchaseOption $option;
    final List<String> $productIds;
    final Function0<Unit> $onDone;

    public TWXPurchaseRepository$itemWasBought$3(TWXPurchaseRepository repository, TWXNewPurchaseOption option,
            List<String> productIds, Function0<Unit> onDone) {
        this.this$0 = repository;
        this.$option = option;
        this.$productIds = productIds;
        this.$onDone = onDone;
    }

    /** The option's own product sets free the collection and the item that it is the product of. */
    static void setFreeIfProductMatches(TWXNewPurchaseOption option, String productId, TWXPurchaseRepository repository,
            TWXDatabase database) {
        // Only the option's own product changes anything. With product ids a and b and an option
        // for b, the call for a returns here.
        if (!productId.equals(option.getProductIdentifier())) {
            return;
        }
        TWXCollection collection = database.collectionsDao().findByProductIdentifier(productId);
        // The collection and the item are looked up separately, so one product id can set free one
        // of each, or nothing when neither is found. Each change is written back with insert.
        if (collection != null) {
            collection.setFree(true);
            database.collectionsDao().insert(collection);
        }
        TWXContentItem item = database.itemDao().findByProductIdentifier(productId);
        if (item != null) {
            item.setFree(true);
            database.itemDao().insert(item);
        }
    }

    @Override
    public Object executeQuery(TWXDatabase database) {
        for (String productId : $productIds) {
            database.runInTransaction(new DeferredAction($option, productId, this$0, database, 0));
        }
        return null;
    }

    @Override
    public void onResult(Object result) {
        $onDone.invoke();
    }
}
