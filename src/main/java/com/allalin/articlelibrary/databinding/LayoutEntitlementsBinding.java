/*
 * Binds the entitlement layout's single web view. inflate builds the layout and adds it to a
 * parent on request. The constructor then hands the root to the data binding base class and finds
 * the web view by id.
 */
package com.allalin.articlelibrary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.allalin.articlelibrary.R;
import com.allalin.pageslibrary.views.webview.TWXWebView;

/** Holds the views of layout_entitlements: the web view of the entitlement server's pages. */
public final class LayoutEntitlementsBinding extends ViewDataBinding {
  @NonNull
  public final TWXWebView wvEntitlementsSignup;

  private LayoutEntitlementsBinding(@NonNull View root) {
    // The root goes to the base class; this class keeps only the web view.
    super(root);
    wvEntitlementsSignup = root.findViewById(R.id.wv_entitlements_signup);
  }

  @NonNull
  public static LayoutEntitlementsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached so the parent supplies only layout parameters; it is attached below when
    // asked.
    View root = inflater.inflate(R.layout.layout_entitlements, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return new LayoutEntitlementsBinding(root);
  }
}
