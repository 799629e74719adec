/*
 * Base RecyclerView holder that stores a typed root view with the context it was built with, and
 * converts dp values to pixels using the display density from that context. A debug helper writes
 * the holder kind, layout size and elevation into a text view.
 */
package com.allalin.pageslibrary.viewholders.base;

import kotlin.math.MathKt;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Random;

public abstract class TWXBaseViewHolder<N extends View> extends RecyclerView.ViewHolder {
   private static final boolean IS_DEBUG_MODE = false;
   public static final Companion Companion = new Companion();
   private static final Random random = new Random();
   private final N baseView;
   private final Context context;

   public final int scaledPixel(int value, Context context) {
      // Multiplies by the display density and rounds; for example, 10 at density 2.75 gives 27.5,
      // which becomes 28.
      return MathKt.roundToInt(value * Companion.getDensity(context));
   }

   public final int scaledPixel(float value, Context context) {
      return MathKt.roundToInt(Companion.getDensity(context) * value);
   }

   public TWXBaseViewHolder(Context context, N baseView) {
      super(baseView);
      this.baseView = baseView;
      this.context = context;
   }

   private static final void updateDebugText(TextView textView, TWXBaseViewHolder holder, RelativeLayout layout) {
      if (textView.getText() != null) {
         // Characters at index 3 to 5 of the simple class name, so TWXBackgroundViewHolder gives
         // "Bac" and the text reads like "Bac-1080x1920e:-5.0".
         String prefix = holder.getClass().getSimpleName().substring(3, 6);
         textView.setText(prefix + "-" + layout.getWidth() + "x" + layout.getHeight() + "e:" + layout.getElevation());
      }

   }

   public final N getBaseView() {
      return this.baseView;
   }


   public final Context getContext() {
      return this.context;
   }

   public static final class Companion {
      private Companion() {
      }

      /**
       * Android's density factor, where 1.0 matches a 160 dpi screen.
       */
      private final float getDensity(Context context) {
         return context.getResources().getDisplayMetrics().density;
      }
   }
}
