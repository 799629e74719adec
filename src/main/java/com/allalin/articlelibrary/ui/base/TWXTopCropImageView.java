/*
 * Image view that scales its drawable uniformly to cover the padded view area and pins it to the
 * top-left corner, so any overflow is cropped at the right or bottom. The scale is recomputed on
 * every layout pass and frame change.
 */
package com.allalin.articlelibrary.ui.base;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.allalin.articlelibrary.kits.core.TWXLogger;

public final class TWXTopCropImageView extends AppCompatImageView {
    public TWXTopCropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Without MATRIX the view does not use the matrix set in recomputeImgMatrix.
        setScaleType(ScaleType.MATRIX);   //required
    }

    private void recomputeImgMatrix() {
        try {
            if (getDrawable() == null) return;

            Matrix matrix = getImageMatrix();

            float scale;
            int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
            int viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
            int drawableWidth = getDrawable().getIntrinsicWidth();
            int drawableHeight = getDrawable().getIntrinsicHeight();

            // Cross-multiplying compares aspect ratios without division. A 100x200 image in a
            // 300x300 area gives 30000 against 60000, so scale is 300/100 = 3 and the 300x600
            // result loses its bottom half.
            if (drawableWidth * viewHeight > drawableHeight * viewWidth) {
                scale = (float) viewHeight / (float) drawableHeight;
            } else {
                scale = (float) viewWidth / (float) drawableWidth;
            }

            matrix.setScale(scale, scale);
            setImageMatrix(matrix);
        } catch (Exception ex) {
            TWXLogger.INSTANCE.error("recomputeImgMatrix", ex);
        }
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        recomputeImgMatrix();
    }

    @Override
    public boolean setFrame(int l, int t, int r, int b) {
        // This runs before the frame changes and so sees the old size; onLayout recomputes with
        // the new one.
        recomputeImgMatrix();
        return super.setFrame(l, t, r, b);
    }
}
