package com.allalin.articlelibrary.data.purchase.models;

import com.android.billingclient.api.ProductDetails;

import java.util.List;

/**
 * One choice of the paywall: buying a collection or an item, or a subscription. Type 0 subscribes
 * and 1 buys through the store; 3 (buy) and 4 (subscribe) are products the store does not offer.
 */
public final class TWXNewPurchaseOption {
    private int type;
    private final String productIdentifier;
    private final String purchaseTitle;
    private final String collectionOrContentItemID;
    private ProductDetails productDetails;

    public TWXNewPurchaseOption(int type, String productIdentifier, String purchaseTitle, String collectionOrContentItemID) {
        this.type = type;
        this.productIdentifier = productIdentifier;
        this.purchaseTitle = purchaseTitle;
        this.collectionOrContentItemID = collectionOrContentItemID;
    }

    public int getType() {
        return type;
    }

    public String getProductIdentifier() {
        return productIdentifier;
    }

    public String getPurchaseTitle() {
        return purchaseTitle;
    }

    public String getCollectionOrContentItemID() {
        return collectionOrContentItemID;
    }

    public ProductDetails getProductDetails() {
        return productDetails;
    }

    /**
     * The store's answer for this product: its details, or null when the store does not offer it,
     * which makes a buy option type 3 and a subscription type 4.
     */
    public void setProductDetails(ProductDetails details) {
        productDetails = details;
        // Only types 0 and 1 change, so a second null answer keeps 3 or 4, and details that come
        // later never turn 3 or 4 back. Example: type 1 with null becomes 3, and type 0 with null
        // becomes 4.
        if (details == null && type < 2) {
            type = type == 1 ? 3 : 4;
        }
    }

    /** The store's price (a subscription's first phase), "" before the store has answered. */
    public String getPrice() {
        if (productDetails == null) {
            return "";
        }
        // A one-time offer's price comes before any subscription offer. No offers at all also
        // gives "".
        if (productDetails.getOneTimePurchaseOfferDetails() != null) {
            return productDetails.getOneTimePurchaseOfferDetails().getFormattedPrice();
        }
        List<ProductDetails.SubscriptionOfferDetails> offers = productDetails.getSubscriptionOfferDetails();
        return offers == null || offers.isEmpty() ? "" : offers.get(0).getPricingPhases().getPricingPhaseList().get(0).getFormattedPrice();
    }
}
