/*
 * Binds the views of the launcher's loading screen. inflate builds the layout, adds it to a parent
 * on request, and passes it to bind. bind looks up all nine required children in one loop and then
 * builds the binding with a typed cast for each. The root must be a RelativeLayout.
 */
package com.allalin.articlelibrary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.allalin.articlelibrary.R;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.google.android.material.progressindicator.LinearProgressIndicator;

/**
 * Holds the views of layout_project_loading, the launcher's loading screen.
 */
public final class LayoutProjectLoadingBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView btnClose;

  @NonNull
  public final ImageView btnSettings;

  @NonNull
  public final MaterialButton downloadButton;

  @NonNull
  public final TextView downloadTextView;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final CircularProgressIndicator progressBar;

  @NonNull
  public final LinearProgressIndicator progressIndicatorHorizontal;

  @NonNull
  public final ShimmerFrameLayout shimmerView;

  @NonNull
  public final TextView textView;

  private LayoutProjectLoadingBinding(@NonNull RelativeLayout rootView, @NonNull ImageView btnClose,
      @NonNull ImageView btnSettings, @NonNull MaterialButton downloadButton,
      @NonNull TextView downloadTextView, @NonNull ImageView imageView,
      @NonNull CircularProgressIndicator progressBar,
      @NonNull LinearProgressIndicator progressIndicatorHorizontal,
      @NonNull ShimmerFrameLayout shimmerView, @NonNull TextView textView) {
    this.rootView = rootView;
    this.btnClose = btnClose;
    this.btnSettings = btnSettings;
    this.downloadButton = downloadButton;
    this.downloadTextView = downloadTextView;
    this.imageView = imageView;
    this.progressBar = progressBar;
    this.progressIndicatorHorizontal = progressIndicatorHorizontal;
    this.shimmerView = shimmerView;
    this.textView = textView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutProjectLoadingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached so the parent supplies only layout parameters; attachToParent true then
    // needs a non-null parent for the addView below.
    View root = inflater.inflate(R.layout.layout_project_loading, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutProjectLoadingBinding bind(@NonNull View rootView) {
    // The order of ids fixes the indexes used below: views[0] is btn_close, views[5] is
    // progress_bar and views[8] is text_view. A new view needs a matching place in both this array
    // and the constructor call.
    int[] ids = {R.id.btn_close, R.id.btn_settings, R.id.download_button, R.id.download_text_view,
        R.id.image_view, R.id.progress_bar, R.id.progress_indicator_horizontal, R.id.shimmer_view,
        R.id.text_view};
    View[] views = new View[ids.length];
    // Stops at the first id with no view and throws with its resource name, so only the first
    // missing view is reported.
    for (int i = 0; i < ids.length; i++) {
      views[i] = ViewBindings.findChildViewById(rootView, ids[i]);
      if (views[i] == null) {
        throw new NullPointerException("Missing required view with ID: "
            .concat(rootView.getResources().getResourceName(ids[i])));
      }
    }
    // Each cast relies on the layout's view type at that index; a mismatch throws
    // ClassCastException rather than the missing-view error.
    return new LayoutProjectLoadingBinding((RelativeLayout) rootView, (ImageView) views[0],
        (ImageView) views[1], (MaterialButton) views[2], (TextView) views[3], (ImageView) views[4],
        (CircularProgressIndicator) views[5], (LinearProgressIndicator) views[6],
        (ShimmerFrameLayout) views[7], (TextView) views[8]);
  }
}
