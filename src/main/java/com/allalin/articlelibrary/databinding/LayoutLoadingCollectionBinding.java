/*
 * Gives typed access to a collection's loading view. inflate builds the layout and adds it to a
 * parent on request. The constructor casts the root to the constraint layout and finds the four
 * inner views by id. The root is both the container field and what getRoot returns.
 */
package com.allalin.articlelibrary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.allalin.articlelibrary.R;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.progressindicator.LinearProgressIndicator;

/**
 * Holds the views of layout_loading_collection: the cover under a shimmer, the download's progress
 * bar and its percentage.
 */
public final class LayoutLoadingCollectionBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final ShimmerFrameLayout shimmerView;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final LinearProgressIndicator progressBar;

  @NonNull
  public final TextView textView;

  private LayoutLoadingCollectionBinding(@NonNull View root) {
    // The layout's root must be a ConstraintLayout; otherwise this cast throws ClassCastException.
    container = (ConstraintLayout) root;
    shimmerView = root.findViewById(R.id.loading_shimmer_view);
    imageView = root.findViewById(R.id.loading_image_view);
    progressBar = root.findViewById(R.id.loading_progress_bar);
    textView = root.findViewById(R.id.loading_text_view);
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return container;
  }

  @NonNull
  public static LayoutLoadingCollectionBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent, the root gets no parent layout parameters and is not attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutLoadingCollectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached and added by hand below, which needs a non-null parent when attachToParent
    // is true.
    View root = inflater.inflate(R.layout.layout_loading_collection, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return new LayoutLoadingCollectionBinding(root);
  }
}
