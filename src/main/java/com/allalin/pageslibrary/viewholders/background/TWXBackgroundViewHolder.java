/*
 * Shows a TWXBackgroundImage in an ImageView, fetching the bitmap through Picasso from a URL that
 * the adapter's listener builds for the current scale. onBind stores the adapter and item, then
 * calls loadImage. loadImage runs again on resume and after a rescale, and starts a request only
 * when the page is visible and the element has a size. onPause and onReset clear the image when
 * the page is not visible. An optional Callback receives the Picasso result, or an error when the
 * scaled size is zero.
 */
package com.allalin.pageslibrary.viewholders.background;

import com.squareup.picasso.Callback;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.ImageView;

import com.allalin.pageslibrary.R;
import com.allalin.pageslibrary.adapter.TWXArticleRecyclerPageAdapter;
import com.allalin.pageslibrary.models.background.TWXBackgroundImage;
import com.allalin.pageslibrary.viewholders.base.TWXBaseArticleViewHolder;

import java.util.Objects;

public final class TWXBackgroundViewHolder extends TWXBaseArticleViewHolder<ImageView, TWXBackgroundImage> {

   /**
    * Set in onBind; until the first bind it is null, which onPause and onReset check before use.
    */
   private TWXArticleRecyclerPageAdapter adapter;
   private Callback callback;
   /**
    * Last bound item, compared with the next item to decide whether the current drawable can serve
    * as placeholder.
    */
   private TWXBackgroundImage image;


   @Override
   public void onBind(TWXBackgroundImage item, TWXArticleRecyclerPageAdapter adapter, boolean isScrolling) {
      super.onBind(item, adapter, isScrolling);
      getBaseView().setElevation(item.getElevation(adapter.getMediaHolder()));
      this.adapter = adapter;
      // A different item clears the view so the old background does not show while the new one
      // loads; the same item keeps its drawable for reuse as placeholder.
      if (!Objects.equals(image, item)) {
         getBaseView().setImageDrawable(null);
      }
      loadImage(adapter.isPageVisible(), item);
      // Assigned only after loadImage, so inside loadImage this field still holds the previous
      // item for the placeholder choice.
      this.image = item;
   }


   private void loadImage(boolean isVisible, TWXBackgroundImage item) {
      // Load the image only if the element has a width & height bigger than 0 and the page is visible
      if (item.getWidth() > 0 && item.getHeight() > 0 && isVisible) {
         final Picasso requestFactory = Picasso.get();
         RequestCreator creator = requestFactory.load(adapter.getListener().getBackgroundUrl(item, adapter.getScale()));
         // The request neither reads nor writes Picasso's memory cache, so each load fetches and
         // decodes the bitmap again.
         creator.memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE);

         // If the image is transparent use ARGB_8888 (transparency) over RGB_565 (no transparency, uses 2x less memory)
         if (!item.isTransparent()) {
            creator.config(Bitmap.Config.RGB_565);
            creator.priority(Picasso.Priority.HIGH);
         } else {
            creator.config(Bitmap.Config.ARGB_8888);
            creator.priority(Picasso.Priority.NORMAL);
         }

         // Reloading the same item, as after a rescale, keeps the bitmap already shown until the
         // new one arrives.
         if (item.equals(image)) {
            creator.placeholder(getBaseView().getDrawable());
         } else {
            creator.placeholder(R.drawable.empty_drawable);
         }


         ColorDrawable colorDrawable = new ColorDrawable();
         colorDrawable.setColor(Color.TRANSPARENT);

         // The unscaled size was positive, but the scaled size can round to zero at a small scale;
         // then no request is sent and the callback, if any, gets an error.
         if (item.getHeight(adapter.getScale()) > 0 && item.getWidth(adapter.getScale()) > 0) {
            // A failed load shows a transparent drawable instead of Picasso's default.
            creator.error(colorDrawable);

            // Resize the image to the scaled size of the element
            creator.resize(item.getWidth(adapter.getScale()), item.getHeight(adapter.getScale()));

            //Launch the request
            if (callback != null) {
               creator.into(getBaseView(), callback);
            } else {
               creator.into(getBaseView(), null);
            }
         } else {
            if (callback != null) {
               callback.onError(new RuntimeException("HEIGHT OR WIDTH IS NULL"));
            }
         }
      } else {
         // A hidden page or zero-sized element shows a transparent drawable in place of any
         // earlier bitmap.
         ColorDrawable colorDrawable = new ColorDrawable();
         colorDrawable.setColor(Color.TRANSPARENT);
         getBaseView().setImageDrawable(colorDrawable);
      }

   }

   public final Callback getCallback() {
      return callback;
   }

   @Override
   public void onDestroy() {
      getBaseView().setImageDrawable(null);
   }

   @Override
   public String getId() {
      return "background";
   }

   @Override
   public void onBackgroundIsLoaded() {
   }

   @Override
   public void onEndRescale() {
      // Reset the image to set the scale
      if (image != null) {
         // Passes true for visibility without asking the adapter, so the image reloads at the new
         // scale even when the page is not visible.
         loadImage(true, image);
      }

   }

   @Override
   public void onStartRescale() {
   }

   @Override
   public void onUnBind() {
   }

   @Override
   public void onPause() {
      // A visible page keeps its image; only hidden pages drop the bitmap.
      if(adapter!=null && !adapter.isPageVisible()){
         ImageView imageView=getBaseView();
         if(imageView!=null) {
            imageView.setImageDrawable(null);
         }
      }
   }


   @Override
   public void onReset(boolean isScrolling, Object payload) {
      if(adapter!=null && !adapter.isPageVisible()){
         ImageView imageView=getBaseView();
         if(imageView!=null) {
            imageView.setImageDrawable(null);
         }
      }
   }

   @Override
   public void onResume() {
      if (image != null) {
         // Like onEndRescale, this forces visibility to true and reloads the last bound item;
         // nothing happens before the first bind.
         loadImage(true, image);
      }
   }

   public final void setCallback(Callback callback) {
      this.callback = callback;
   }

   public TWXBackgroundViewHolder(Context context) {
      super(context, new ImageView(context));
      final ImageView baseView = getBaseView();
      if (baseView != null) {
         // FIT_XY stretches the bitmap to the view bounds without keeping aspect ratio, matching
         // the resize to the element's scaled width and height.
         baseView.setScaleType(ImageView.ScaleType.FIT_XY);
      }
   }

   public interface Listener {

      String getBackgroundUrl(TWXBackgroundImage image, double scale);

   }
}
