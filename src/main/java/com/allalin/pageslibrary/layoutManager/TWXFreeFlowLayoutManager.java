/*
 * Places RecyclerView items at fixed rectangles taken from TWXLayoutData, scaled by a zoom factor,
 * and scrolls by shifting those rectangles. setLayoutData records the items with the outermost
 * edges, and the scroll methods clamp each request so those items stop at the setSpacing padding.
 * scrollBy then moves every rectangle, attaches views for items entering the viewport widened by
 * extraRenderSpace, and recycles the views of items that leave it. A list index is also the
 * adapter position, so the layout data must be in adapter order. Each element's rectangle, visible
 * flag and view reference are shared by layout, scrolling and the scroll-bar computations.
 */
package com.allalin.pageslibrary.layoutManager;

import android.content.Context;
import android.graphics.PointF;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

public final class TWXFreeFlowLayoutManager extends RecyclerView.LayoutManager {
   /**
    * Values for scrollDirection: SCROLL_FREE enables both axes and SCROLL_NONE enables neither, as
    * read by canScrollHorizontally and canScrollVertically.
    */
   public static final int SCROLL_VERTICAL = 0;
   public static final int SCROLL_HORIZONTAL = 1;
   public static final int SCROLL_FREE = 2;
   public static final int SCROLL_NONE = 3;

   public static final TWXFreeFlowLayoutManager.Companion Companion = new TWXFreeFlowLayoutManager.Companion();
   private static final String LOG_TAG_FOR_EXCEPTIONS = "Free Flow Exception";
   private static final boolean LOG_EXCEPTIONS = true;
   /**
    * Pixels added on every side of the viewport when deciding whether an item gets a view, so
    * items just off screen are attached before they scroll in.
    */
   private  int extraRenderSpace;
   /**
    * scale multiplies every stored coordinate; inititialScale is the value reset() restores, and
    * only setScale changes it.
    */
   private double scale = 1.0D;
   private double inititialScale = 1.0D;
   /**
    * Recycler from the latest layout or scroll callback; scrollBy does nothing while it is null,
    * so setInitialOffset before the first layout has no effect.
    */
   private RecyclerView.Recycler recycler;
   /**
    * Padding beyond the outermost items: the scroll methods stop once the extreme item's edge plus
    * this spacing meets the viewport edge.
    */
   private int spacingTop;
   private  int spacingRight;
   private int spacingBottom;
   private  int spacingLeft;
   /**
    * Zero-size placeholders at the origin until setLayoutData replaces them with elements of the
    * list; as references into that list they move with every scroll, so their edges give the
    * current content bounds.
    */
   private TWXLayoutData lastWidthItem = new TWXLayoutData("", 0.0D, 0.0D, 0.0D, 0.0D, false);
   private TWXLayoutData lastHeightItem = new TWXLayoutData("", 0.0D, 0.0D, 0.0D, 0.0D, false);
   private TWXLayoutData firstWidthItem = new TWXLayoutData("", 0.0D, 0.0D, 0.0D, 0.0D, false);
   private TWXLayoutData firstHeightItem = new TWXLayoutData("", 0.0D, 0.0D, 0.0D, 0.0D, false);

   /**
    * Source-only marker for int parameters meant to hold one of the SCROLL_ constants; nothing
    * checks the value at run time.
    */
   @Retention(RetentionPolicy.SOURCE)
   public @interface ScrollDirection {
   }
   private int scrollDirection = 3;
   private List<? extends TWXLayoutData> layoutData = new ArrayList<>();
   private Context context;
   /**
    * Sizes the view to the item's scaled rectangle, records it on the element so scrollBy can
    * recycle it later, attaches it, and places it with its decorations inside that rectangle.
    */
   private final void addView(View v, TWXLayoutData layoutElement) {
      v.setLayoutParams(this.getItemParams(v, layoutElement));
      this.measureChildWithMargins(v, layoutElement.getWidth(this.scale), layoutElement.getHeight(this.scale));
      layoutElement.setV(v);
      this.addView(v);
      this.layoutDecoratedWithMargins(v, layoutElement.getLeft(this.scale), layoutElement.getTop(this.scale), layoutElement.getRight(this.scale), layoutElement.getBottom(this.scale));
   }

   /**
    * Shrinks the scaled size by the decoration insets so that view plus decorations fill the item
    * rectangle; for example, a 100 px tall item with 4 px top and 6 px bottom decoration gets
    * height 90. It writes into the view's existing params object and returns that object.
    */
   private final ViewGroup.LayoutParams getItemParams(View v, TWXLayoutData layoutElement) {
      int topDecoration = this.getTopDecorationHeight(v);
      int bottomDecoration = this.getBottomDecorationHeight(v);
      int verticalMargins = topDecoration + bottomDecoration;
      int leftDecoration = this.getLeftDecorationWidth(v);
      int rightDecoration = this.getRightDecorationWidth(v);
      int horizontalMargins = leftDecoration + rightDecoration;
      int height = layoutElement.getHeight(this.scale) - verticalMargins;
      int width = layoutElement.getWidth(this.scale) - horizontalMargins;
      v.getLayoutParams().height = height;
      v.getLayoutParams().width = width;
      ViewGroup.LayoutParams layoutParams = v.getLayoutParams();
      return layoutParams;
   }

   /**
    * This subtracts the first item's top from the last item's bottom.
    */
   private final int getRealHeight() {
      int firstHeightItemTop = this.firstHeightItem.getTop(this.scale);
      return this.lastHeightItem.getBottom(this.scale) - firstHeightItemTop;
   }

   /**
    * Example: leftmost left 10.2 and rightmost right 300.4 at scale 2 give ceil(600.8) -
    * floor(20.4) = 601 - 20 = 581.
    */
   private final int getRealWidth() {
      int firstWidthItemLeft = this.firstWidthItem.getLeft(this.scale);
      return this.lastWidthItem.getRight(this.scale) - firstWidthItemLeft;
   }

   /**
    * Shifts all content by dx, dy pixels, where positive means right or down, and updates which
    * items own views; index i is also the adapter position passed to the recycler.
    */
   private final void scrollBy(int dx, int dy) {
      if (this.recycler != null && this.isAttachedToWindow()) {
         int size = this.layoutData.size();

         for(int i = 0; i < size; ++i) {
            TWXLayoutData layoutElement = this.layoutData.get(i);

            // attach items entering the render area, recycle the ones leaving it
            try {
               View view;
               // The test uses positions from before this call's shift; views attached here are
               // placed there and then moved by offsetChildren below along with the rest, so views
               // and stored rectangles stay in step.
               if (layoutElement.getBottom(this.scale) >= (double)(-this.extraRenderSpace) && layoutElement.getTop(this.scale) <= (double)(this.getHeight() + this.extraRenderSpace) && layoutElement.getRight(this.scale) >= (double)(-this.extraRenderSpace) && layoutElement.getLeft(this.scale) <= (double)(this.getWidth() + this.extraRenderSpace)) {
                  if (layoutElement.isVisible() == false) {
                     layoutElement.setVisible(true);
                     if (layoutElement.getV() != null) {
                        view = layoutElement.getV();
                        this.removeAndRecycleView(view, this.recycler);
                     }

                     view = this.recycler.getViewForPosition(i);
                     this.addView(view, layoutElement);
                     layoutElement.setVisible(true);
                  }
               } else if (layoutElement.isVisible() && !layoutElement.isKeepOnScreen()) {
                  if (layoutElement.getV() != null) {
                     view = layoutElement.getV();
                     this.removeAndRecycleView(view, this.recycler);
                     layoutElement.setV((View)null);
                  }

                  layoutElement.setVisible(false);
               }
            } catch (Exception e) {
                  Log.e(LOG_TAG_FOR_EXCEPTIONS, "scrollBy", e);
            }

            // Rectangles are unscaled, so the pixel delta is divided by scale: at scale 2, dx =
            // -100 moves the stored left by -50 and the scaled left by -100.
            layoutElement.updateData((double)dx / this.scale, (double)dy / this.scale);
         }

         if (dx != 0) {
            this.offsetChildrenHorizontal(dx);
         }

         if (dy != 0) {
            this.offsetChildrenVertical(dy);
         }

      }
   }

   @Override
   public boolean canScrollHorizontally() {
      return this.scrollDirection == SCROLL_HORIZONTAL || this.scrollDirection == SCROLL_FREE;
   }

   @Override
   public boolean canScrollVertically() {
      return this.scrollDirection == SCROLL_VERTICAL || this.scrollDirection == SCROLL_FREE;
   }

   @Override
   public int computeHorizontalScrollExtent(RecyclerView.State state) {
      // Extent is the full content width from the leftmost item's left to the rightmost item's
      // right, not the viewport width.
      return this.getRealWidth();
   }

   @Override
   public int computeHorizontalScrollOffset(RecyclerView.State state) {
      // Left edge of the first visible item in list order, which need not be the leftmost visible
      // item; 0 when none is visible.
      for (TWXLayoutData layoutElement : this.layoutData) {
         if (layoutElement.isVisible()) {
            return layoutElement.getLeft(this.scale);
         }
      }

      return 0;
   }

   @Override
   public int computeHorizontalScrollRange(RecyclerView.State state) {
      TWXLayoutData firstLayoutElement = null;
      TWXLayoutData lastLayoutElement = null;

      // spans the first run of consecutive visible items
      for (TWXLayoutData layoutElement : this.layoutData) {
         if (layoutElement.isVisible() && (lastLayoutElement == null || lastLayoutElement.isVisible())) {
            if (firstLayoutElement == null) {
               firstLayoutElement = layoutElement;
            }

            lastLayoutElement = layoutElement;
            continue;
         }

         // The span is returned only when a non-visible item closes the run; if nothing is visible
         // or the run reaches the end of the list, the result is 0. Example: visibility false,
         // true, true, false gives item 2's right minus item 1's left.
         if (lastLayoutElement != null && lastLayoutElement.isVisible() && !layoutElement.isVisible()) {
            return lastLayoutElement.getRight(this.scale) - firstLayoutElement.getLeft(this.scale);
         }
      }

      return 0;
   }

   @Override
   public int computeVerticalScrollExtent(RecyclerView.State state) {
      return this.getRealHeight();
   }

   @Override
   public int computeVerticalScrollOffset(RecyclerView.State state) {
      for (TWXLayoutData layoutElement : this.layoutData) {
         if (layoutElement.isVisible()) {
            return layoutElement.getTop(this.scale);
         }
      }

      return 0;
   }

   @Override
   public int computeVerticalScrollRange(RecyclerView.State state) {
      TWXLayoutData firstLayoutElement = null;
      TWXLayoutData lastLayoutElement = null;

      // spans the first run of consecutive visible items
      for (TWXLayoutData layoutElement : this.layoutData) {
         if (layoutElement.isVisible() && (lastLayoutElement == null || lastLayoutElement.isVisible())) {
            if (firstLayoutElement == null) {
               firstLayoutElement = layoutElement;
            }

            lastLayoutElement = layoutElement;
            continue;
         }

         if (lastLayoutElement != null && lastLayoutElement.isVisible() && !layoutElement.isVisible()) {
            return lastLayoutElement.getBottom(this.scale) - firstLayoutElement.getTop(this.scale);
         }
      }

      return 0;
   }

   @Override
   public RecyclerView.LayoutParams generateDefaultLayoutParams() {
      return new RecyclerView.LayoutParams(-1, -1);
   }

   public final int getFirstHeightItemTop() {
      return this.firstHeightItem.getTop(this.scale);
   }

   public final int getFirstWidthItemLeft() {
      return this.firstWidthItem.getLeft(this.scale);
   }

   @Override
   public int getItemCount() {
      // Smaller of the adapter count and the layout data size; 0 if either is empty, which makes
      // both scroll methods return 0.
      int count = super.getItemCount();
      int itemCount;
      if (count < this.layoutData.size()) {
         itemCount = count;
      } else {
         itemCount = this.layoutData.size();
      }

      return itemCount;
   }

   public final int getLastHeightItemBottom() {
      return this.lastHeightItem.getBottom(this.scale);
   }

   public final int getLastWidthItemRight() {
      return this.lastWidthItem.getRight(this.scale);
   }

   public final List<TWXLayoutData> getLayoutData() {
      return (List)this.layoutData;
   }

   public final double getScale() {
      return this.scale;
   }

   public final int getScrollDirection() {
      return this.scrollDirection;
   }

   public final int getSpacingBottom() {
      return this.spacingBottom;
   }

   public final int getSpacingLeft() {
      return this.spacingLeft;
   }

   public final int getSpacingRight() {
      return this.spacingRight;
   }

   public final int getSpacingTop() {
      return this.spacingTop;
   }

   @Override
   public boolean isAutoMeasureEnabled() {
      return false;
   }

   /**
    * True when the leftmost item's left edge sits at or to the right of spacingLeft, so content
    * cannot move further toward its start; this matches the clamp limit in scrollHorizontallyBy.
    */
   public final boolean isHorizontalBegin() {
      if (this.firstWidthItem == null) {
         return true;
      } else {
         return this.firstWidthItem.getLeft(this.scale) - this.spacingLeft >= 0;
      }
   }

   /**
    * True when the rightmost edge plus spacingRight fits in the width: width 1000, right 970 and
    * spacing 20 give 10 >= 0.
    */
   public final boolean isHorizontalEnd() {
      if (this.lastWidthItem == null) {
         return true;
      } else {
         int width = this.getWidth();
         return width - (this.lastWidthItem.getRight(this.scale) + this.spacingRight) >= 0;
      }
   }

   public final boolean isVerticalBegin() {
      if (this.firstHeightItem == null) {
         return true;
      } else {
         return this.firstHeightItem.getTop(this.scale) - this.spacingTop >= 0;
      }
   }

   public final boolean isVerticalEnd() {
      if (this.lastHeightItem == null) {
         return true;
      } else {
         int height = this.getHeight();
         return height - (this.lastHeightItem.getBottom(this.scale) + this.spacingBottom) >= 0;
      }
   }

   @Override
   public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
      this.recycler = recycler;
      int itemCount = this.getItemCount();
      View v;
      if (itemCount == 0) {
         this.removeAllViews();
      } else {
         int size = this.layoutData.size();

         int i;

         // View references are cleared because every attached view is scrapped just below;
         // non-keepOnScreen items lose their visible flag, so they are attached again only if in
         // range.
         for(i = 0; i < size; ++i) {
            TWXLayoutData layoutElement = this.layoutData.get(i);
            layoutElement.setV((View)null);
            if (!layoutElement.isKeepOnScreen()) {
               layoutElement.setVisible(false);
            }
         }

         this.detachAndScrapAttachedViews(recycler);
         // Views are attached only when the adapter count matches the list size; otherwise the
         // pass ends with all views scrapped.
         if (itemCount == this.layoutData.size()) {
            size = this.layoutData.size();

            for(i = 0; i < size; ++i) {
               TWXLayoutData layoutElement = this.layoutData.get(i);
               // An item is attached when its scaled rectangle meets the viewport widened by
               // extraRenderSpace, or when it is keepOnScreen and was visible before this pass.
               if (!(layoutElement.getBottom(this.scale) >= (double)(-this.extraRenderSpace) && layoutElement.getTop(this.scale) <= (double)(this.getHeight() + this.extraRenderSpace) && layoutElement.getRight(this.scale) >= (double)(-this.extraRenderSpace) && layoutElement.getLeft(this.scale) <= (double)(this.getWidth() + this.extraRenderSpace)) && (layoutElement.isKeepOnScreen() == false || layoutElement.isVisible() != true)) {
                  continue;
               }

               try {
                  v = recycler.getViewForPosition(i);
                  this.addView(v, layoutElement);
                  layoutElement.setVisible(true);
               } catch (Exception e) {
                  Log.e("Free Flow Exception", "onLayoutChildren", e);
                  layoutElement.setVisible(false);
               }
            }
         }
      }

   }

   /**
    * Adds factor to the scale rather than multiplying: scale 1.0 then rescale(0.25) gives 1.25,
    * and rescale(-0.5) then gives 0.75; the relayout re-attaches views at the new size.
    */
   public final void rescale(double factor) {
      this.scale += factor;
      this.requestLayout();
   }

   /**
    * Restores the scale last given to setScale, or 1.0 if setScale was never called.
    */
   public final void reset() {
      this.scale = this.inititialScale;
      this.requestLayout();
   }

   /**
    * dx follows RecyclerView's convention, where positive scrolls toward the end and moves content
    * left; realDx is the opposite-signed shift handed to scrollBy, and the return value is the
    * part of dx actually consumed.
    */
   @Override
   public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
      this.recycler = recycler;
      if (this.getItemCount() <= 0) {
         return 0;
      } else {
         int width;
         int limit;
         int realDx;
         // realDx starts as the shift that brings the rightmost edge plus spacing to the right
         // border and is capped at -dx: width 1000, right 1200 and spacing 20 give -220, so dx 100
         // yields -100 and dx 300 yields -220.
         if (dx > 0) {
            width = this.getWidth();
            realDx = width - (this.lastWidthItem.getRight(this.scale) + this.spacingRight);
            limit = -dx;
            if (limit > realDx) {
               realDx = limit;
            }
         } else {
            // limit is how far the leftmost edge minus spacing lies past the left border: left
            // -150 and spacing 10 give -160, so dx -100 yields realDx 100 and dx -300 yields 160.
            limit = this.firstWidthItem.getLeft(this.scale) - this.spacingLeft;
            if (dx > limit) {
               realDx = -dx;
            } else {
               realDx = -limit;
            }
         }

         // A shift with the same sign as dx means content already sits at that edge, so nothing
         // moves and 0 is returned.
         if ((dx <= 0 || realDx > 0) && (dx >= 0 || realDx < 0)) {
            return 0;
         } else {
            this.scrollBy(realDx, 0);
            return -realDx;
         }
      }
   }

   /**
    * Moves content so the item's scaled top-left lands at the view's top-left along the scrollable
    * axes, without clamping to edges or spacing; negative or out-of-range positions are ignored.
    */
   @Override
   public void scrollToPosition(int position) {
      if (this.layoutData != null && position >= 0) {
         if (position < this.layoutData.size()) {
            if (this.canScrollVertically()) {
               if (this.canScrollHorizontally()) {
                  int scrollX = -this.layoutData.get(position).getLeft(this.scale);
                  int scrollY = -this.layoutData.get(position).getTop(this.scale);
                  this.scrollBy(scrollX, scrollY);
               } else {
                  int scrollY = -this.layoutData.get(position).getTop(this.scale);
                  this.scrollBy(0, scrollY);
               }
            } else if (this.canScrollHorizontally()) {
               int scrollX = -this.layoutData.get(position).getLeft(this.scale);
               this.scrollBy(scrollX, 0);
            } else {
               this.scrollBy(0, 0);
            }
         }
      }

   }

   /**
    * Same clamping as scrollHorizontallyBy on the vertical axis, using the top and bottom extreme
    * items and their spacing; here a zero shift also returns 0 at once.
    */
   @Override
   public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
      this.recycler = recycler;
      if (this.getItemCount() <= 0) {
         return 0;
      } else {
         int height;
         int limit;
         int realDy;
         if (dy > 0) {
            height = this.getHeight();
            realDy = height - (this.lastHeightItem.getBottom(this.scale) + this.spacingBottom);
            limit = -dy;
            if (limit > realDy) {
               realDy = limit;
            }
         } else {
            limit = this.firstHeightItem.getTop(this.scale) - this.spacingTop;
            if (dy > limit) {
               realDy = -dy;
            } else {
               realDy = -limit;
            }
         }

         if ((dy <= 0 || realDy >= 0) && (dy >= 0 || realDy <= 0)) {
            return 0;
         } else {
            this.scrollBy(0, realDy);
            return -realDy;
         }
      }
   }

   /**
    * Takes effect on the next scroll or layout pass; no relayout is requested.
    */
   public final void setExtraRenderSpace(int value) {
      this.extraRenderSpace = value;
   }

   /**
    * Moves content by dx, dy pixels without clamping; it needs the recycler from a prior layout
    * and an attached view, otherwise nothing moves.
    */
   public final void setInitialOffset(int dx, int dy) {
      this.scrollBy(dx, dy);
   }

   /**
    * Picks, in unscaled coordinates, the items with the largest right, smallest left, smallest top
    * and largest bottom; strict comparisons keep the earliest item on ties, and an empty list
    * keeps the previous extreme items.
    */
   public final void setLayoutData(List<? extends TWXLayoutData> value) {
      double rightCurrent = Double.MIN_VALUE;
      double leftCurrent = Double.MAX_VALUE;
      double topCurrent = Double.MAX_VALUE;
      double bottomCurrent = Double.MIN_VALUE;

      for (TWXLayoutData layoutData : value) {
         if (layoutData.getRight() > rightCurrent) {
            rightCurrent = layoutData.getRight();
            this.lastWidthItem = layoutData;
         }

         if (layoutData.getLeft() < leftCurrent) {
            leftCurrent = layoutData.getLeft();
            this.firstWidthItem = layoutData;
         }

         if (layoutData.getTop() < topCurrent) {
            topCurrent = layoutData.getTop();
            this.firstHeightItem = layoutData;
         }

         if (layoutData.getBottom() > bottomCurrent) {
            bottomCurrent = layoutData.getBottom();
            this.lastHeightItem = layoutData;
         }
      }

      this.layoutData = value;
      this.requestLayout();
   }

   public final void setScale(double value) {
      this.scale = value;
      this.inititialScale = value;
      this.requestLayout();
   }

   public final void setScrollDirection(int value) {
      this.scrollDirection = value;
   }

   public final void setSpacing(int top, int bottom, int left, int right) {
      this.spacingBottom = bottom;
      this.spacingTop = top;
      this.spacingLeft = left;
      this.spacingRight = right;
   }

   @Override
   public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, final int position) {
      Context context = recyclerView.getContext();
      RecyclerView.SmoothScroller smoothScroller = new LinearSmoothScroller(context) {
         @Override
         public int calculateDxToMakeVisible(View view, int snapPreference) {
            List<TWXLayoutData> layoutData = TWXFreeFlowLayoutManager.this.getLayoutData();
            return -layoutData.get(position).getLeft(TWXFreeFlowLayoutManager.this.scale);
         }

         @Override
         public int calculateDyToMakeVisible(View view, int snapPreference) {
            List<TWXLayoutData> layoutData = TWXFreeFlowLayoutManager.this.getLayoutData();
            return -layoutData.get(position).getTop(TWXFreeFlowLayoutManager.this.scale);
         }

         @Override
         public PointF computeScrollVectorForPosition(int targetPosition) {
            List<TWXLayoutData> layoutData = TWXFreeFlowLayoutManager.this.getLayoutData();
            float x = (float)layoutData.get(position).getLeft(TWXFreeFlowLayoutManager.this.scale);
            layoutData = TWXFreeFlowLayoutManager.this.getLayoutData();
            float y = (float)layoutData.get(position).getTop(TWXFreeFlowLayoutManager.this.scale);
            return new PointF(x, y);
         }
      };
      smoothScroller.setTargetPosition(position);
      this.startSmoothScroll(smoothScroller);
   }

   public TWXFreeFlowLayoutManager(@ScrollDirection int scrollDirection, Context context) {
      this.scrollDirection = scrollDirection;
      this.context = context;
   }

   public static final class Companion {
      private Companion() {
      }
   }
}
