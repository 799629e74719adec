/*
 * Models a background image element inside a media holder. The double position and split size go
 * to the base element. Integer tile coordinates, split dimensions and repeat counts are kept here
 * and fixed at construction. Only the parent holder and the transparency flag can change after
 * construction. The view holder reads the flag to pick a bitmap format, and the elevation depends
 * on which kind of holder the image is drawn in.
 */
package com.allalin.pageslibrary.models.background;

import com.allalin.pageslibrary.models.TWXMediaHolder;
import com.allalin.pageslibrary.models.TWXPage;
import com.allalin.pageslibrary.models.TWXScrollable;
import com.allalin.pageslibrary.models.TWXState;
import com.allalin.pageslibrary.models.TWXTwixlElement;

public final class TWXBackgroundImage extends TWXTwixlElement {

   private final int splitHeight;
   private final int splitWidth;
   private final int horizontalTimes;
   private final int verticalTimes;

   /**
    * Stays null until setParent is called.
    */
   private TWXMediaHolder parent;

   /**
    * False by default; when true, the view holder loads the bitmap with an alpha channel.
    */
   private boolean isTransparent;

   /** The X position */
   private final int x;

   /**The Y position */
   private final int y;

   /**
    * The double x, y, splitWidth and splitHeight go to the base element, while getX and getY here
    * return tileX and tileY, and the split getters return the int sizes, not the doubles.
    */
   public TWXBackgroundImage(String name, double x, double y, double splitWidth, double splitHeight, int tileX, int tileY, int splitWidthInt, int splitHeightInt, int horizontalTimes, int verticalTimes) {
      super(name, x, y, splitWidth, splitHeight, false);
      this.x = tileX;
      this.y = tileY;
      this.splitWidth = splitWidthInt;
      this.splitHeight = splitHeightInt;
      this.horizontalTimes = horizontalTimes;
      this.verticalTimes = verticalTimes;
   }


   @Override
   public int getElevation(TWXMediaHolder page) {
      // Checks run in this order, and a holder matching none gives 0; for example, a TWXPage gives
      // -5, which the view holder applies with setElevation so the image sits below views with
      // higher elevation.
      if (page instanceof TWXPage)
         return -5;
      else if (page instanceof TWXState)
         return -1;
      else if (page instanceof TWXScrollable)
         return -3;
      else
         return 0;
   }

   public final int getHorizontalTimes() {
      return this.horizontalTimes;
   }


   public final int getSplitHeight() {
      return this.splitHeight;
   }

   public final int getSplitWidth() {
      return this.splitWidth;
   }

   public final int getVerticalTimes() {
      return this.verticalTimes;
   }

   public final TWXMediaHolder getParent() {
      return this.parent;
   }

   public final void setParent(TWXMediaHolder parent) {
      this.parent = parent;
   }

   public final boolean isTransparent() {
      return this.isTransparent;
   }

   public final void setTransparent(boolean transparent) {
      this.isTransparent = transparent;
   }

   public final int getX() {
      return x;
   }

   public final int getY() {
      return y;
   }
}
