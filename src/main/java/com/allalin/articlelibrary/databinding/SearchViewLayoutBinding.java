/*
 * Binds the search_view_layout resource to typed fields. The inflate overloads build the view tree
 * and pass its root to bind. bind looks up the icon image and the search text field by ID and
 * wraps them together with the LinearLayout root. Only bind creates instances, because the
 * constructor is private, and a missing child view makes bind throw rather than leave a field
 * null.
 */
package com.allalin.articlelibrary.databinding;

import androidx.viewbinding.ViewBindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.allalin.articlelibrary.R;

public final class SearchViewLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final EditText searchTxt;

  private SearchViewLayoutBinding(@NonNull LinearLayout rootView, @NonNull ImageView icon,
      @NonNull EditText searchTxt) {
    this.rootView = rootView;
    this.icon = icon;
    this.searchTxt = searchTxt;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SearchViewLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SearchViewLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed so the inflater can create fitting layout params for the root, but the
    // view is attached here by hand; attachToParent true therefore needs a non-null parent.
    View root = inflater.inflate(R.layout.search_view_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SearchViewLayoutBinding bind(@NonNull View rootView) {
    int id;
    // Before each lookup, id is set to the resource being searched for. Breaking out of the
    // labeled block reaches the throw below with that ID, so a missing search field reports
    // search_txt rather than icon.
    missingId: {
      id = R.id.icon;
      ImageView icon = ViewBindings.findChildViewById(rootView, R.id.icon);
      if (icon == null) {
        break missingId;
      }

      id = R.id.search_txt;
      EditText searchTxt = ViewBindings.findChildViewById(rootView, R.id.search_txt);
      if (searchTxt == null) {
        break missingId;
      }

      // The root view must be a LinearLayout, otherwise this cast throws ClassCastException.
      return new SearchViewLayoutBinding((LinearLayout) rootView, icon, searchTxt);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
