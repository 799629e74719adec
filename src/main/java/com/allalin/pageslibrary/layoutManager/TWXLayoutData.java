/*
 * Holds one item's rectangle in unscaled coordinates, together with its attached view and visible
 * flag, and converts the edges to pixels for a given scale. updateData moves the rectangle by
 * relative deltas, while updateDataFromOrig places it at an absolute offset from the rectangle
 * given to the constructor.
 */
package com.allalin.pageslibrary.layoutManager;

import android.view.View;

public class TWXLayoutData {
   private boolean isVisible;
   private View view;
   /**
    * Total offset applied since construction; updateData adds to it and updateDataFromOrig
    * overwrites it.
    */
   private double dx;
   private double dy;
   /**
    * Rectangle passed to the constructor; updateDataFromOrig measures offsets from it, and the
    * setters leave it untouched.
    */
   private final double origTop;
   private final double origBottom;
   private final double origLeft;
   private final double origRight;
   private final boolean isKeepOnScreen;
   private String id;
   private double top;
   private double bottom;
   private double left;
   private double right;

   public final double getBottom() {
      return this.bottom;
   }

   public final double getHeight() {
      return this.bottom - this.top;
   }

   public final double getLeft() {
      return this.left;
   }

   public final double getRight() {
      return this.right;
   }

   public final double getTop() {
      return this.top;
   }

   public final double getWidth() {
      return this.right - this.left;
   }

   /**
    * Left and top are floored while right and bottom are ceiled, so the pixel rectangle covers the
    * fractional one: scale 1.5 with left 3.3 and right 10.1 gives 4 and 16, a width of 12.
    */
   public final int getBottom(double scale) {
      return (int)Math.ceil(scale * this.bottom);
   }

   public final int getHeight(double scale) {
      return this.getBottom(scale) - this.getTop(scale);
   }

   public final int getLeft(double scale) {
      return (int)Math.floor(scale * this.left);
   }

   public final int getRight(double scale) {
      return (int)Math.ceil(scale * this.right);
   }

   public final int getTop(double scale) {
      return (int)Math.floor(scale * this.top);
   }

   public final int getWidth(double scale) {
      return this.getRight(scale) - this.getLeft(scale);
   }

   public TWXLayoutData(String id, double top, double bottom, double left, double right, boolean isKeepOnScreen) {
      this.id = id;
      this.top = top;
      this.bottom = bottom;
      this.left = left;
      this.right = right;
      this.origTop = top;
      this.origBottom = bottom;
      this.origLeft = left;
      this.origRight = right;
      this.isKeepOnScreen = isKeepOnScreen;
   }

   public final String getId() {
      return this.id;
   }

   public final View getV() {
      return this.view;
   }

   public final boolean isKeepOnScreen() {
      return this.isKeepOnScreen;
   }

   public final boolean isVisible() {
      return this.isVisible;
   }

   /**
    * Swaps the horizontal and vertical edges, transposing the rectangle across the diagonal; the
    * original edges and offsets are unchanged.
    */
   public final void reverse() {
      double pom = this.left;
      this.left = this.top;
      this.top = pom;
      pom = this.right;
      this.right = this.bottom;
      this.bottom = pom;
   }

   public final void setBottom(double value) {
      this.bottom = value;
   }

   public final void setId(String value) {
      this.id = value;
   }

   public final void setLeft(double value) {
      this.left = value;
   }

   public final void setRight(double value) {
      this.right = value;
   }

   public final void setTop(double value) {
      this.top = value;
   }

   public final void setV(View view) {
      this.view = view;
   }

   public final void setVisible(boolean visible) {
      this.isVisible = visible;
   }

   /**
    * Relative move: calling it twice with (5, 0) moves left and right by 10.
    */
   public void updateData(double dx, double dy) {
      this.dx += dx;
      this.dy += dy;
      this.bottom += dy;
      this.top += dy;
      this.left += dx;
      this.right += dx;
   }

   /**
    * Absolute move: the result depends only on the original rectangle and these offsets, not on
    * earlier calls.
    */
   public final void updateDataFromOrig(double dx, double dy) {
      this.dx = dx;
      this.dy = dy;
      this.bottom = this.origBottom + dy;
      this.top = this.origTop + dy;
      this.left = this.origLeft + dx;
      this.right = this.origRight + dx;
   }
}
