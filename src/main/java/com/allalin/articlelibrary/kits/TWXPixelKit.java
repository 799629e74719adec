/*
 * Converts between density-independent and physical pixels and picks a decode sample size for
 * bitmaps. The display density is read from the first Context passed in and cached statically, so
 * every later conversion reuses it. The margin and padding helpers convert each side through
 * scaledPixel and do nothing for a null target.
 */
package com.allalin.articlelibrary.kits;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;

import kotlin.jvm.internal.Intrinsics;

public final class TWXPixelKit {

    /**
     * 0 means not read yet; once set, the value is never refreshed.
     */
    private static float density;

    public static final TWXPixelKit INSTANCE = new TWXPixelKit();

    private TWXPixelKit() {
    }

    /**
     * outWidth and outHeight must already hold the source size; a source that already fits gets 1.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        Intrinsics.checkNotNullParameter(options, "options");
        int inSampleSize = 1;
        int height = options.outHeight;
        int width = options.outWidth;
        if (height <= reqHeight && width <= reqWidth) {
            return 1;
        }
        int halfHeight = height / 2;
        int halfWidth = width / 2;
        // Doubles while both halves still meet the request, so the decoded size never drops below
        // it. For a 4000x3000 source asked for 1000x750, the halves are 2000x1500: the test passes
        // at 1 and 2, giving 4, then fails at 4 (500 < 1000), so 4 is returned and the image
        // decodes at 1000x750.
        while (halfHeight / inSampleSize >= reqHeight && halfWidth / inSampleSize >= reqWidth) {
            inSampleSize *= 2;
        }
        return inSampleSize;
    }

    public static int deviceToScaledPixel(float px, Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        return Math.round(px / getDensity(context));
    }

    public static float getDensity(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        if (density == 0.0f) {
            density = context.getResources().getDisplayMetrics().density;
        }
        return density;
    }

    public static void setScaledMargins(ViewGroup.MarginLayoutParams params, float left, float top, float right, float bottom, Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        if (params != null) {
            params.setMargins(scaledPixel(left, context), scaledPixel(top, context), scaledPixel(right, context), scaledPixel(bottom, context));
        }
    }

    public static void setScaledPadding(View view, float left, float top, float right, float bottom, Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        if (view != null) {
            view.setPadding(scaledPixel(left, context), scaledPixel(top, context), scaledPixel(right, context), scaledPixel(bottom, context));
        }
    }

    public static int scaledPixel(int dp, Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        return Math.round(dp * getDensity(context));
    }

    /**
     * Rounds half up: 10 dp at density 2.75 is 27.5, giving 28.
     */
    public static int scaledPixel(float dp, Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        return Math.round(getDensity(context) * dp);
    }
}
