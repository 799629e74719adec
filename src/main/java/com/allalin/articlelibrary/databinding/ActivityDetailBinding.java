/*
 * Gives typed access to the detail screen's views. inflate builds the layout and adds it to a
 * parent on request. The constructor then takes the root as the drawer and finds the other three
 * views by id with findViewById, which searches the root and its descendants.
 */
package com.allalin.articlelibrary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewbinding.ViewBinding;

import com.allalin.articlelibrary.R;

/**
 * Holds the views of activity_detail: the drawer layout at the root, the content frame of the
 * pager, the overlay of full-screen web content, and the menu's container at the end side.
 */
public final class ActivityDetailBinding implements ViewBinding {
  @NonNull
  public final DrawerLayout menuDrawerLayout;

  @NonNull
  public final FrameLayout contentFrame;

  @NonNull
  public final RelativeLayout webviewOverlay;

  @NonNull
  public final RelativeLayout hamburgerContainer;

  private ActivityDetailBinding(@NonNull View root) {
    // The root is the drawer itself, so this field and getRoot return the same view.
    menuDrawerLayout = (DrawerLayout) root;
    contentFrame = root.findViewById(R.id.content_frame);
    webviewOverlay = root.findViewById(R.id.webview_overlay);
    hamburgerContainer = root.findViewById(R.id.hamburger_container);
  }

  @Override
  @NonNull
  public DrawerLayout getRoot() {
    return menuDrawerLayout;
  }

  @NonNull
  public static ActivityDetailBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached so that the parent only supplies layout parameters; a true attachToParent
    // then adds the root by hand.
    View root = inflater.inflate(R.layout.activity_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return new ActivityDetailBinding(root);
  }
}
