package com.allalin.articlelibrary.ui.activities.dialog.viewmodel

import android.app.Activity
import com.allalin.articlelibrary.data.purchase.TWXIPurchaseRepository
import com.allalin.articlelibrary.data.purchase.TWXPurchaseRepository
import com.allalin.articlelibrary.data.purchase.models.TWXNewPurchaseOption
import com.allalin.articlelibrary.data.room.RoomCallback
import com.allalin.articlelibrary.data.room.TWXDatabase
import com.allalin.articlelibrary.data.room.models.TWXCollection
import com.allalin.articlelibrary.data.room.models.TWXContentItem
import com.allalin.articlelibrary.data.room.models.TWXProject

/**
 * Builds the paywall's options from the database and asks the store about them: buying the item or
 * the collection (type 1) when it has a product, and the project's subscriptions (type 0, the
 * durations). Paywall types 2 and 13 show the subscriptions alone. The store's answer goes to the
 * callback (onBillingSucces with the options as the store knows them, or onBillingError).
 */
class PaywallTask(
    private val collection: TWXCollection?,
    private val project: TWXProject,
    private val index: Int,
    private val viewModel: TWXPaywallViewModel,
    private val item: TWXContentItem?,
    private val activity: Activity,
    private val callback: TWXIPurchaseRepository.PurchaseCallback,
    private val restored: Boolean
) : RoomCallback<ArrayList<TWXNewPurchaseOption>> {

    override fun executeQuery(database: TWXDatabase): ArrayList<TWXNewPurchaseOption> {
        val options = ArrayList<TWXNewPurchaseOption>()
        // The paid collection's id, when set, is preferred. Collection purchases and subscriptions
        // carry it.
        val collectionId = collection?.paidCollectionId ?: collection?.id
        // Paywall types 2 and 13 skip single purchases.
        if (index != 2 && index != 13) {
            // An item with a product wins, so the collection is then not offered.
            if (item != null && !item.productIdentifier.isNullOrEmpty()) {
                options.add(TWXNewPurchaseOption(1, item.productIdentifier, item.purchaseTitle ?: item.title, item.id))
            } else if (collection != null && !collection.productIdentifier.isNullOrEmpty()) {
                options.add(TWXNewPurchaseOption(1, collection.productIdentifier, collection.purchaseTitle ?: collection.title, collectionId))
            }
        }
        for (duration in database.durationDao()!!.getByProjectId(project.id)) {
            // Durations without a product are not offered.
            if (!duration.productIdentifier.isNullOrEmpty()) {
                options.add(TWXNewPurchaseOption(0, duration.productIdentifier, duration.title, collectionId))
            }
        }
        return options
    }

    /**
     * A null result is checked as an empty list.
     */
    override fun onResult(result: ArrayList<TWXNewPurchaseOption>?) {
        // After a restore the options are shown again as they are, without raising the sections.
        TWXPurchaseRepository().checkItemsInStore(activity, callback, result ?: ArrayList(), !restored)
    }
}
