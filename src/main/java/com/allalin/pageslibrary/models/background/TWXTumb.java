/*
 * Element with a fixed elevation of -1 that keeps a parent holder and an unscaled start Y, which
 * is scaled only when read.
 */
package com.allalin.pageslibrary.models.background;


import com.allalin.pageslibrary.models.TWXMediaHolder;
import com.allalin.pageslibrary.models.TWXTwixlElement;

public final class TWXTumb extends TWXTwixlElement {

   @Override
   public int getElevation(TWXMediaHolder page) {
      return -1;
   }

   private TWXMediaHolder parent;

   private double startY;

   public TWXTumb(String name, double width, double height, double x, double y) {
      super(name, width, height, x, y, false);
   }


   public final TWXMediaHolder getParent() {
      return this.parent;
   }

   public final void setParent(TWXMediaHolder parent) {
      this.parent = parent;
   }


   /**
    * Scaled and rounded on each call; for example, startY 100.4 at scale 2.0 gives round(200.8) =
    * 201.
    */
   public final int getStartY(double scale) {
      return (int) Math.round(this.startY * scale);
   }

   public final void setStartY(double startY) {
      this.startY = startY;
   }


}
