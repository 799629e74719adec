/*
 * RecyclerView decoration for TWXFreeFlowLayoutManager layouts that reserves half of value as a
 * gap on each side of an item that faces another item, and can paint those gaps in color.
 * Direction 1 works on left and right edges; any other direction works on top and bottom.
 * getItemOffsets decides the gaps from the manager's layout data. onDraw decides them from each
 * attached child's decorated bounds. Both compare against the manager's first and last edges
 * widened by maxDifference. Both entry points store the layout manager in manager, which the draw
 * helpers then read.
 */
package com.allalin.articlelibrary.ui.collection.base.decoration;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.allalin.pageslibrary.layoutManager.TWXFreeFlowLayoutManager;
import com.allalin.pageslibrary.layoutManager.TWXLayoutData;

import java.util.List;

public final class TWXItemDivider extends RecyclerView.ItemDecoration {

    public static final Companion Companion = new Companion();

    public static final int HORIZONTAL_DIVIDER = 0;
    /**
     * Only VERTICAL_DIVIDER changes behaviour; any other value, not just HORIZONTAL_DIVIDER, gives
     * top and bottom gaps.
     */
    private final int direction;

    public static final int VERTICAL_DIVIDER = 1;
    private final int color;
    /**
     * Tolerance in the same units as layout positions: an edge within this distance of the
     * outermost edge gets no gap there. It defaults to 0.
     */
    private int maxDifference;

    /**
     * Scratch rect reused for every child in both draw helpers.
     */
    private final Rect mBounds;

    private TWXFreeFlowLayoutManager manager;

    private boolean isDraw;
    private int value;

    public TWXItemDivider(int direction, int value, int color, boolean isDraw) {
        this.direction = direction;
        this.value = value;
        this.color = color;
        this.isDraw = isDraw;
        mBounds = new Rect();
    }

    private final void drawHorizontal(Canvas canvas, RecyclerView parent) {
        int startIndex;
        int lastIndex;
        Paint paint;
        boolean showFirstDivider;
        boolean showEndDivider;
        canvas.save();
        int left = 0;
        int right = 0;

        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            // Decorated bounds include the offsets from getItemOffsets, so a strip of value / 2 at
            // an edge covers the gap if one was reserved there.
            parent.getDecoratedBoundsWithMargins(parent.getChildAt(i), mBounds);
            startIndex = mBounds.bottom;
            // In this method startX, left and right hold y coordinates.
            int startX = mBounds.top;
            lastIndex = startIndex;
            // A bottom edge short of the last bottom edge (less maxDifference) gets the lower
            // strip. A top edge past the first top edge (plus maxDifference) gets the upper strip.
            showFirstDivider = startIndex < manager.getLastHeightItemBottom()-maxDifference;
            showEndDivider = startX > (manager.getFirstHeightItemTop())+maxDifference;
            // draw first
            if (showEndDivider) {
                left = value / 2 + startX;
                paint = new Paint();
                paint.setColor(color);
                // The upper strip spans from the decorated top down by value / 2.
                canvas.drawRect(new Rect(mBounds.left, startX, mBounds.right, left), paint);
            }
            if (showFirstDivider) {
                right = lastIndex - value / 2;
                paint = new Paint();
                // The second half uses the same color as the first half.
                paint.setColor(color);
                canvas.drawRect(new Rect(mBounds.left, right, mBounds.right, lastIndex), paint);
            }
        }
        canvas.restore();
    }

    private final void drawVertical(Canvas canvas, RecyclerView parent) {
        int startIndex;
        int lastIndex;
        Paint paint;
        boolean showFirstDivider;
        boolean showEndDivider;
        canvas.save();
        int top = 0;
        int bottom = 0;

        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            parent.getDecoratedBoundsWithMargins(parent.getChildAt(i), mBounds);
            startIndex = mBounds.right;
            int startX = mBounds.left;
            lastIndex = startIndex;
            // The same rule on x applies here. A right edge short of the last right edge gets a
            // strip on the right. A left edge past the first left edge gets one on the left.
            showFirstDivider = startIndex < manager.getLastWidthItemRight()-maxDifference;
            showEndDivider = startX > manager.getFirstWidthItemLeft()+maxDifference;
            // draw
            if (showEndDivider) {
                top = value / 2 + startX;
                paint = new Paint();
                paint.setColor(color);
                canvas.drawRect(new Rect(startX, mBounds.top, top, mBounds.bottom), paint);
            }
            if (showFirstDivider) {
                bottom = lastIndex - value / 2;
                paint = new Paint();
                paint.setColor(color);
                canvas.drawRect(new Rect(bottom, mBounds.top, lastIndex, mBounds.bottom), paint);
            }
        }
        canvas.restore();
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // With no layout manager the rect is left as passed.
        if (parent.getLayoutManager() == null) {
            return;
        }
        if (!(parent.getLayoutManager() instanceof TWXFreeFlowLayoutManager)) {
            throw new RuntimeException("I ONLY WHANT TO WORK WITH A FREE FLOW MANAGER");
        }
        manager = (TWXFreeFlowLayoutManager) parent.getLayoutManager();
        // Views without an adapter position, such as ones being removed, get no gap.
        if (parent.getChildAdapterPosition(view) == RecyclerView.NO_POSITION) {
            outRect.set(0, 0, 0, 0);
            return;
        }
        if (direction == VERTICAL_DIVIDER) {
            int position = parent.getChildAdapterPosition(view);
            List<TWXLayoutData> layoutData = manager.getLayoutData();
            // Assumes the layout data has an entry for every adapter position, since List.get
            // throws otherwise. Edges are taken at the manager's current scale.
            int right = layoutData.get(position).getRight(manager.getScale());
            List<TWXLayoutData> layoutData2 = manager.getLayoutData();
            int left = layoutData2.get(position).getLeft(manager.getScale());
            // Example with value 10, maxDifference 0, first left 0 and last right 300. An item
            // spanning 0..150 gets (0,0,5,0), and one spanning 150..300 gets (5,0,0,0). Integer
            // division drops an odd pixel, so value 11 still gives 5 per side.
            boolean showFirstDivider = right < manager.getLastWidthItemRight() - maxDifference;
            boolean showEndDivider = left > manager.getFirstWidthItemLeft() + maxDifference;
            if (showFirstDivider) {
                if (showEndDivider) {
                    outRect.set(value / 2, 0, value / 2, 0);
                    return;
                } else {
                    outRect.set(0, 0, value / 2, 0);
                    return;
                }
            } else if (showEndDivider) {
                outRect.set(value / 2, 0, 0, 0);
                return;
            } else {
                outRect.set(0, 0, 0, 0);
                return;
            }
        }
        // This path is taken for any direction other than VERTICAL_DIVIDER and mirrors the one
        // above on top and bottom edges.
        int position2 = parent.getChildAdapterPosition(view);
        List<TWXLayoutData> layoutData3 = manager.getLayoutData();
        int bottom = layoutData3.get(position2).getBottom(manager.getScale());
        List<TWXLayoutData> layoutData4 = manager.getLayoutData();
        int top = layoutData4.get(position2).getTop(manager.getScale());
        boolean showFirstDivider2 = bottom < manager.getLastHeightItemBottom() - maxDifference;
        boolean showEndDivider2 = top > manager.getFirstHeightItemTop() + maxDifference;
        if (showFirstDivider2) {
            if (showEndDivider2) {
                outRect.set(0, value / 2, 0, value / 2);
                return;
            } else {
                outRect.set(0, 0, 0, value / 2);
                return;
            }
        } else if (showEndDivider2) {
            outRect.set(0, value / 2, 0, 0);
            return;
        } else {
            outRect.set(0, 0, 0, 0);
            return;
        }
    }

    public final int getMaxDifference() {
        return this.maxDifference;
    }

    public final int getValue() {
        return this.value;
    }

    public final boolean isDraw() {
        return this.isDraw;
    }


    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        if (parent.getLayoutManager() == null) {
            return;
        }
        if (!(parent.getLayoutManager() instanceof TWXFreeFlowLayoutManager)) {
            throw new RuntimeException("I ONLY WHANT TO WORK WITH A FREE FLOW MANAGER");
        }
        manager = (TWXFreeFlowLayoutManager) parent.getLayoutManager();
        // With isDraw false the gaps are still reserved by getItemOffsets but left unpainted.
        if (this.isDraw) {
            int i = this.direction;
            if (i == VERTICAL_DIVIDER) {
                drawVertical(canvas, parent);
            } else {
                drawHorizontal(canvas, parent);
            }
        }
    }

    public final void setDraw(boolean isDraw) {
        this.isDraw = isDraw;
    }

    /**
     * New values apply the next time RecyclerView requests offsets or draws decorations; nothing
     * here triggers that.
     */
    public final void setMaxDifference(int maxDifference) {
        this.maxDifference = maxDifference;
    }

    public final void setValue(int value) {
        this.value = value;
    }

    public static final class Companion {
        private Companion() {
        }
    }
}
