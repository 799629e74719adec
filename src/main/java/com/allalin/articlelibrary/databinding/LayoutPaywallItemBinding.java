/*
 * Binds one paywall option's views and shows that option's title and price in them. inflate builds
 * the layout and the constructor finds both text views. setPurchaseOption stores the option and
 * writes its text at once, so the views always show the option set last.
 */
package com.allalin.articlelibrary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.allalin.articlelibrary.R;
import com.allalin.articlelibrary.data.purchase.models.TWXNewPurchaseOption;

/**
 * Holds the views of layout_paywall_item, one option of the paywall, and binds its variable
 * purchaseOption: the option's title and the store's price.
 */
public final class LayoutPaywallItemBinding extends ViewDataBinding {
  @NonNull
  public final TextView paywallItemTitle;

  @NonNull
  public final TextView paywallItemPrice;

  /**
   * Null until setPurchaseOption is called.
   */
  @Nullable
  private TWXNewPurchaseOption purchaseOption;

  private LayoutPaywallItemBinding(@NonNull View root) {
    super(root);
    paywallItemTitle = root.findViewById(R.id.paywall_item_title);
    paywallItemPrice = root.findViewById(R.id.paywall_item_price);
  }

  @Nullable
  public TWXNewPurchaseOption getPurchaseOption() {
    return purchaseOption;
  }

  /**
   * A null option sets both texts to null, which clears the views instead of leaving the previous
   * option's text.
   */
  public void setPurchaseOption(@Nullable TWXNewPurchaseOption purchaseOption) {
    this.purchaseOption = purchaseOption;
    paywallItemTitle.setText(purchaseOption == null ? null : purchaseOption.getPurchaseTitle());
    paywallItemPrice.setText(purchaseOption == null ? null : purchaseOption.getPrice());
  }

  @NonNull
  public static LayoutPaywallItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached; the root is added to the parent by hand only when asked.
    View root = inflater.inflate(R.layout.layout_paywall_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return new LayoutPaywallItemBinding(root);
  }
}
