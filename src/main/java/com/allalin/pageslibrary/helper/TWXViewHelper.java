package com.allalin.pageslibrary.helper;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ViewFlipper;

import androidx.recyclerview.widget.RecyclerView;

import com.allalin.pageslibrary.layoutManager.TWXFreeFlowLayoutManager;
import com.allalin.pageslibrary.views.viewpager.TWXViewPager;

import kotlin.jvm.internal.Intrinsics;

public final class TWXViewHelper {

    public static final TWXViewHelper INSTANCE = new TWXViewHelper();
    private TWXViewHelper(){}

    /**
     * Returns if the user is scrolling horizontally, or null while the horizontal
     * movement has not yet passed the scaled touch slop.
     * @param scalingFactor factor applied to the touch slop
     * @param startY y position where the touch started
     * @param startX x position where the touch started
     * @param event current touch event
     * @param touchSlop touch slop
     * @return whether the horizontal movement exceeds the vertical one, or null
     */
    public static Boolean isScrollingHorizontally(float scalingFactor, float startY, float startX, MotionEvent event, int touchSlop) {
        Intrinsics.checkNotNullParameter(event, "event");
        Boolean bool = null;
        // The result is null until the horizontal travel passes touchSlop times scalingFactor. For
        // example, slop 8 and factor 2 give a 16 px threshold, so dx 20 and dy 10 return true,
        // while dx 12 returns null whatever dy is.
        if (Math.abs(startX - event.getX()) > ((float) touchSlop) * scalingFactor) {
            // The comparison is strict, so an exact diagonal (dx equal to dy) counts as not
            // horizontal.
            bool = Boolean.valueOf(Math.abs(startX - event.getX()) > Math.abs(startY - event.getY()));
        }
        return bool;
    }

    /**
     * Returns if the user is scrolling vertically, or null while the vertical
     * movement has not yet passed the scaled touch slop.
     * @param scalingFactor factor applied to the touch slop
     * @param startY y position where the touch started
     * @param startX x position where the touch started
     * @param event current touch event
     * @param touchSlop touch slop
     * @return whether the vertical movement exceeds the horizontal one, or null
     */
    public final Boolean isScrollingVertically(float scalingFactor, float startY, float startX, MotionEvent event, int touchSlop) {
        Intrinsics.checkNotNullParameter(event, "event");
        Boolean bool = null;
        // Only vertical travel is checked against the scaled slop. A large sideways move with
        // little vertical travel still returns null.
        if (Math.abs(startY - event.getY()) > ((float) touchSlop) * scalingFactor) {
            bool = Boolean.valueOf(Math.abs(startY - event.getY()) > Math.abs(startX - event.getX()));
        }
        return bool;
    }

    /**
     * Requests dissalows on horizontal views.
     * @param item view whose parents are walked
     * @param disallow whether the parents may not intercept touch events
     */
    public final void requestDisallowHorizontalViews(View item, boolean disallow) {
        Intrinsics.checkNotNullParameter(item, "item");
        ViewParent parent = item.getParent();

        // Every ancestor up to the root is visited, and the walk never stops at the first match.
        // Each matching container on the path receives the same disallow value.
        while (parent != null) {
            boolean subView = true;
            // Only pagers with orientation 0 are told here. Pagers with any other orientation are
            // skipped, and the walk goes on to their parents.
            if (parent instanceof TWXViewPager && ((TWXViewPager) parent).getOrientation() == 0) {
                parent.requestDisallowInterceptTouchEvent(disallow);
            } else if (parent instanceof RecyclerView) {
                RecyclerView view = (RecyclerView) parent;
                RecyclerView.LayoutManager layoutManager = view.getLayoutManager();
                // Only free-flow managers with scroll direction 1 or 2 are told. RecyclerViews
                // with any other layout manager never receive the request.
                if (layoutManager instanceof TWXFreeFlowLayoutManager && (((TWXFreeFlowLayoutManager) layoutManager).getScrollDirection() == 1 || ((TWXFreeFlowLayoutManager) layoutManager).getScrollDirection() == 2)) {
                    view.requestDisallowInterceptTouchEvent(disallow);
                }
            } else {
                ViewGroup viewGroup;
                // A ViewFlipper is always told, whatever its content.
                if (parent instanceof ViewFlipper) {
                    viewGroup = (ViewFlipper) parent;
                } else {
                    subView = false;
                    viewGroup = null;
                }
                if (subView) {
                    viewGroup.requestDisallowInterceptTouchEvent(disallow);
                }
            }
            parent = parent.getParent();
        }
    }

    /**
     * Requests dissalows on vertical views.
     * @param item view whose parents are walked
     * @param disallow whether the parents may not intercept touch events
     */
    public final void requestDissalowVerticalViews(View item, boolean disallow) {
        Intrinsics.checkNotNullParameter(item, "item");
        ViewParent parent = item.getParent();
        while (parent != null) {
            // Vertical walks act on orientation 1 pagers and on scroll directions 0 or 2, and
            // never touch a ViewFlipper.
            if (parent instanceof TWXViewPager && ((TWXViewPager) parent).getOrientation() == 1) {
                parent.requestDisallowInterceptTouchEvent(disallow);
            } else if (parent instanceof RecyclerView) {
                RecyclerView view = (RecyclerView) parent;
                RecyclerView.LayoutManager layoutManager = view.getLayoutManager();
                if (layoutManager instanceof TWXFreeFlowLayoutManager && (((TWXFreeFlowLayoutManager) layoutManager).getScrollDirection() == 0 || ((TWXFreeFlowLayoutManager) layoutManager).getScrollDirection() == 2)) {
                    view.requestDisallowInterceptTouchEvent(disallow);
                }
            }
            parent = parent.getParent();
        }
    }

    /**
     * Requests dissalows on views.
     * @param itemView view whose parents are walked, may be null
     * @param disallow whether the parents may not intercept touch events
     */
    public static void requestDissalowViews(View itemView, boolean disallow) {
        // A null itemView leaves parent null, so the method does nothing.
        ViewParent parent = null;
        if (itemView != null) {
            parent = itemView.getParent();
        }
        while (parent != null) {
            boolean subView = true;
            ViewGroup viewGroup;
            TWXViewPager viewPager;
            if (parent instanceof TWXViewPager) {
                viewPager = (TWXViewPager) parent;
            } else {
                viewPager = null;
            }
            if (viewPager != null) {
                // The request goes to the pager's inner group rather than to the pager itself. If
                // that group is null, the RecyclerView and ViewFlipper checks below still apply.
                viewGroup = viewPager.getPageViewer2();
            } else {
                viewGroup = null;
            }
            if (viewGroup != null) {
                viewGroup.requestDisallowInterceptTouchEvent(disallow);
            } else if (parent instanceof RecyclerView) {
                RecyclerView view = (RecyclerView) parent;
                RecyclerView.LayoutManager layoutManager = view.getLayoutManager();
                if (layoutManager instanceof TWXFreeFlowLayoutManager && (((TWXFreeFlowLayoutManager) layoutManager).getScrollDirection() == 0 || ((TWXFreeFlowLayoutManager) layoutManager).getScrollDirection() == 1 || ((TWXFreeFlowLayoutManager) layoutManager).getScrollDirection() == 2)) {
                    view.requestDisallowInterceptTouchEvent(disallow);
                } else {
                    view.getParent();
                }
            } else {
                if (parent instanceof ViewFlipper) {
                    viewGroup = (ViewFlipper) parent;
                } else {
                    subView = false;
                    viewGroup = null;
                }
                if (subView) {
                    viewGroup.requestDisallowInterceptTouchEvent(disallow);
                }
            }
            parent = parent.getParent();
        }
    }
}
