/*
 * Placeholder holder that shows centered text on a half-transparent grey background. The text is
 * either a fixed message given at construction or, without one, the bound element's class name
 * followed by "holder does not exist". Every lifecycle callback does nothing.
 */
package com.allalin.pageslibrary.viewholders.error;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.allalin.pageslibrary.adapter.TWXArticleRecyclerPageAdapter;
import com.allalin.pageslibrary.models.TWXTwixlElement;
import com.allalin.pageslibrary.viewholders.base.TWXBaseArticleViewHolder;

public final class TWXErrorViewHolder extends TWXBaseArticleViewHolder<TextView, TWXTwixlElement> {
   private String errorMessage;

   public TWXErrorViewHolder(Context context, String errorMessage) {
      super(context, new TextView(context));
      this.errorMessage = errorMessage;
      // Alpha 125 of 255 makes the grey roughly half opaque over whatever lies beneath.
      itemView.setBackgroundColor(Color.argb(125, 125, 125, 125));
      // Gravity value 17 is CENTER_VERTICAL (16) combined with CENTER_HORIZONTAL (1), the same as
      // Gravity.CENTER used by the other constructor.
      View baseView = getBaseView();
      ((TextView) baseView).setGravity(17);
   }

   /**
    * No message is stored here, so errorMessage stays null and onBind builds the text from the
    * bound item.
    */
   public TWXErrorViewHolder(Context context) {
      super(context, new TextView(context));

      itemView.setBackgroundColor(Color.argb(125, 125, 125, 125));
      TextView textView = getBaseView();
      if (textView != null) {
         textView.setGravity(Gravity.CENTER);
      }
   }

   @Override
   public void onBind(TWXTwixlElement item, TWXArticleRecyclerPageAdapter adapter, boolean isScrolling) {
      super.onBind(item, adapter, isScrolling);
      if(errorMessage!=null){
         View baseView = getBaseView();
         ((TextView) baseView).setText(errorMessage);
      }else {
         // A null item still yields text: the null reference becomes "null", giving "null holder
         // does not exist".
         String message = String.valueOf(item != null ? item.getClass().getSimpleName() : null) + " holder does not exist";
         View baseView = getBaseView();
         ((TextView) baseView).setText(message);
      }
   }

   @Override
   public void onResume() {
   }

   @Override
   public void onPause() {
   }

   @Override
   public void onReset(boolean isScrolling, Object payload) {
   }

   @Override
   public void onDestroy() {
   }

   @Override
   public String getId() {
      // Fixed id shared by every instance, whatever message it shows.
      return "ERROR";
   }

   @Override
   public void onBackgroundIsLoaded() {
   }

   @Override
   public void onEndRescale() {
   }

   @Override
   public void onStartRescale() {
   }

   @Override
   public void onUnBind() {
   }
}
