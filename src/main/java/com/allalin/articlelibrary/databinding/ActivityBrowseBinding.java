/*
 * Binds the browse layout's views to typed fields so the activity reaches them without looking
 * them up. inflate builds the view tree, adds it to a parent on request, and passes it to bind.
 * bind finds each required child by id and fails with the resource name of the first one it cannot
 * find. The root view serves both as the root and as the menu drawer.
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
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.allalin.articlelibrary.R;

/**
 * Holds the views of activity_browse: the drawer layout at the root, the pull-to-refresh layout with
 * the content frame, and the hamburger menu's container at the end side.
 */
public final class ActivityBrowseBinding implements ViewBinding {
  @NonNull
  private final DrawerLayout rootView;

  @NonNull
  public final FrameLayout contentFrame;

  @NonNull
  public final RelativeLayout hamburgerContainer;

  @NonNull
  public final DrawerLayout menuDrawerLayout;

  @NonNull
  public final SwipeRefreshLayout swipeRefreshLayout;

  private ActivityBrowseBinding(@NonNull DrawerLayout rootView, @NonNull FrameLayout contentFrame,
      @NonNull RelativeLayout hamburgerContainer, @NonNull DrawerLayout menuDrawerLayout,
      @NonNull SwipeRefreshLayout swipeRefreshLayout) {
    this.rootView = rootView;
    this.contentFrame = contentFrame;
    this.hamburgerContainer = hamburgerContainer;
    this.menuDrawerLayout = menuDrawerLayout;
    this.swipeRefreshLayout = swipeRefreshLayout;
  }

  @Override
  @NonNull
  public DrawerLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityBrowseBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityBrowseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToParent false so that the parent only supplies layout parameters; the
    // root is added by hand below, which needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_browse, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityBrowseBinding bind(@NonNull View rootView) {
    int id;
    // Labelled block: each failed lookup breaks out with id still set to the view that was not
    // found, so one error path serves all three checks.
    missingId: {
      id = R.id.content_frame;
      FrameLayout contentFrame = ViewBindings.findChildViewById(rootView, id);
      if (contentFrame == null) {
        break missingId;
      }

      id = R.id.hamburger_container;
      RelativeLayout hamburgerContainer = ViewBindings.findChildViewById(rootView, id);
      if (hamburgerContainer == null) {
        break missingId;
      }

      // The drawer is the root view itself, not a child, so it needs no lookup; a root of another
      // type fails this cast with ClassCastException.
      DrawerLayout menuDrawerLayout = (DrawerLayout) rootView;

      id = R.id.swipe_refresh_layout;
      SwipeRefreshLayout swipeRefreshLayout = ViewBindings.findChildViewById(rootView, id);
      if (swipeRefreshLayout == null) {
        break missingId;
      }

      return new ActivityBrowseBinding((DrawerLayout) rootView, contentFrame, hamburgerContainer,
          menuDrawerLayout, swipeRefreshLayout);
    }
    // Reached only through a break. For example, if content_frame is found but hamburger_container
    // is not, id holds hamburger_container and the message names it.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
