/*
 * Drawable that fills its size with a background colour and draws straight border lines on any
 * chosen sides. The constructor fixes both paints and the side flags. draw() paints the fill and
 * then each enabled edge. The width getters report how thick each enabled edge is, and 0 for the
 * others.
 */
package com.allalin.articlelibrary.ui.collection.base.decoration;

import android.annotation.SuppressLint;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Build;

import androidx.annotation.NonNull;

public final class TWXBorderDrawable extends Drawable {

    private final Paint backgroundColor;
    private final Paint borderColor; // true color with line size
    private boolean hasLeft;
    private boolean hasRight;
    private boolean hasTop;
    private boolean hasBottom;
    private boolean isInnerBorder;

    public TWXBorderDrawable(int backColor, int lineColor, float lineSize, boolean borderLeft, boolean borderRight, boolean borderTop, boolean borderBottom) {

        super();

        backgroundColor = setFillColor(backColor);
        borderColor = setStrokeColor(lineColor, lineSize);

        // Sides are enabled only for a positive lineSize: zero, negative or NaN all turn every
        // border off, so a set flag always means borderColor is non-null.
        if (!(lineSize > 0) || borderColor == null) {
            hasLeft = false;
            hasRight = false;
            hasTop = false;
            hasBottom = false;
        }
        else {
            hasLeft = borderLeft;
            hasRight = borderRight;
            hasTop = borderTop;
            hasBottom = borderBottom;
        }
    }

    private Paint setFillColor(int color) {
        Paint fillColor = new Paint();

        fillColor.setColor(color);
        fillColor.setStyle(Paint.Style.FILL);

        return fillColor;
    }

    private Paint setStrokeColor(int color, float lineSize) {
        // Only exactly zero yields no paint; a negative width still gets a stroke paint, but the
        // constructor disables every side.
        if (lineSize != 0) {
            Paint strokeColor = new Paint();

            strokeColor.setColor(color);
            strokeColor.setStrokeWidth(lineSize);
            strokeColor.setStyle(Paint.Style.STROKE);

            return strokeColor;
        }
        else {
            return null;
        }
    }

    /**
     * Uses the full rectangle as boundary.
     */
    @Override
    public void draw(@NonNull Canvas canvas) {
        int width = getBounds().width();
        int height = getBounds().height();

        // Coordinates start at the canvas origin and use only the bounds' size, not their left and
        // top.
        canvas.drawRect(0, 0, width, height, backgroundColor); // fill rectangle with background color
        if (borderColor != null) {
            // The stroke is centred on the line, so insetting by half its width keeps it inside.
            // With width 4 on a 100-wide drawable, the left line sits at x=2 and the right at
            // x=98, each covering 4 pixels.
            float offset = borderColor.getStrokeWidth()/2;
            if (hasLeft) { // left border
                canvas.drawLine(offset, 0, offset, height, borderColor); // start, top, start, bottom
            }
            if (hasRight) { // right border
                canvas.drawLine(width-offset, 0, width-offset, height, borderColor); // end-adjusted, top, end-adjusted, bottom
            }
            if (hasTop) { // top border
                canvas.drawLine(0, offset, width, offset, borderColor); // start, top, end, top
            }
            if (hasBottom) { // bottom border
                canvas.drawLine(0, height-offset, width, height-offset, borderColor); // start, bottom-adjusted, end, bottom-adjusted
            }
        }
    }

    public int getBottomBorderWidth() {
        // Relies on the constructor rule that a set flag implies a stroke paint; the float width
        // is truncated, so 2.5 reports 2.
        return hasBottom ? (int)borderColor.getStrokeWidth() : 0;
    }

    public int getLeftBorderWidth() {
        return hasLeft ? (int)borderColor.getStrokeWidth() : 0;
    }

    @SuppressLint("WrongConstant")
    @Override
    public int getOpacity() {
        // Reports TRANSPARENT up to API 30 (R) and UNKNOWN from API 31 on.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.R) {
            return PixelFormat.TRANSPARENT;
        }
        return PixelFormat.UNKNOWN;
    }

    public int getRightBorderWidth() {
        return hasRight ? (int)borderColor.getStrokeWidth() : 0;
    }

    public int getTopBorderWidth() {
        return hasTop ? (int)borderColor.getStrokeWidth() : 0;
    }

    public boolean isInnerBorder() {
        return isInnerBorder;
    }

    public void setAlpha(int alpha) {
    }

    public void setColorFilter(ColorFilter cf) {
    }

    public void setInnerBorder(boolean innerBorder) {
        isInnerBorder = innerBorder;
    }
}
