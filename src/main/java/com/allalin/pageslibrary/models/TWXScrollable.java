/*
 * Models a scrolling area that sits inside a page and holds media of its own. It stores a content
 * size and offset that differ from its frame; the scaled getters round these to whole pixels.
 * getFullVisibleScale and getElements both compare the frame with the content size. getElements
 * creates the background views on its first call, using a flag pattern chosen from zooming and
 * overflow, and later calls reuse them. isValid checks the frame and requires both content
 * dimensions to be non-negative.
 */
package com.allalin.pageslibrary.models;

import kotlin.math.MathKt;

import kotlin.jvm.internal.Intrinsics;

import java.io.Serializable;
import java.util.ArrayList;

public final class TWXScrollable extends TWXMediaHolder implements Serializable {
    private String analyticsName;
    private double contentW;
    private double contentX;
    private double contentY;
    private String file;
    private double contentH;
    private boolean isShowScrollbars;
    private boolean isEnableZooming;
    private boolean isEnablePaging;

    public final boolean isShowScrollbars() {
        return this.isShowScrollbars;
    }

    public final void setShowScrollbars(boolean isShowScrollbars) {
        this.isShowScrollbars = isShowScrollbars;
    }

    public final boolean isEnableZooming() {
        return this.isEnableZooming;
    }

    public final void setEnableZooming(boolean isEnableZooming) {
        this.isEnableZooming = isEnableZooming;
    }

    public final boolean isEnablePaging() {
        return this.isEnablePaging;
    }

    public final void setEnablePaging(boolean isEnablePaging) {
        this.isEnablePaging = isEnablePaging;
    }

    public final String getAnalyticsName() {
        return this.analyticsName;
    }

    public final void setAnalyticsName(String analyticsName) {
        this.analyticsName = analyticsName;
    }

    public TWXScrollable(String id, double x, double y, double width, double height) {
        // Passes true as the last parent argument, while TWXPage passes false.
        super(id, x, y, width, height, true);
    }

    public final void setFile(String file) {
        this.file = file;
    }

    /**
     * The content setters take float values and store them as double.
     */
    public final void setContentX(float contentX) {
        this.contentX = contentX;
    }

    public final void setContentY(float contentY) {
        this.contentY = contentY;
    }

    public final double getContentW() {
        return this.contentW;
    }

    public final void setContentW(float contentW) {
        this.contentW = contentW;
    }

    public final double getContentH() {
        return this.contentH;
    }

    public final void setContentH(float contentH) {
        this.contentH = contentH;
    }

    public final int getContentX(double scale) {
        // Example: a stored offset of 120 at scale 0.5 gives 60.
        return MathKt.roundToInt(this.contentX * scale);
    }

    public final int getContentY(double scale) {
        return MathKt.roundToInt(this.contentY * scale);
    }

    @Override
    public int getContentW(double scale) {
        // Example: content width 1000 at scale 0.75 gives 750; the result is rounded to a long and
        // then cast to int.
        return (int) MathKt.roundToLong(this.contentW * scale);
    }

    @Override
    public int getContentH(double scale) {
        return (int) MathKt.roundToLong(this.contentH * scale);
    }

    @Override
    public String getUrl() {
        Intrinsics.checkNotNull(this.file);
        return this.file;
    }

    @Override
    public int getElevation(TWXMediaHolder parent) {
        return 13;
    }

    @Override
    public ArrayList<TWXWebviewer> getWebviewers() {
        ArrayList<TWXWebviewer> webviewers = super.getWebviewers();
        // Throws NullPointerException if the parent class returns null instead of a list.
        Intrinsics.checkNotNull(webviewers);
        return webviewers;
    }

    /**
     * With zooming on, takes the smaller of the two frame-to-content ratios and returns its square
     * root; otherwise the result is 1.
     */
    public final float getFullVisibleScale() {
        if (this.isEnableZooming) {
            float wScale = (float) (this.getWidth() / this.contentW);
            float hScale = (float) (this.getHeight() / this.contentH);
            // Example: frame 400 by 300 and content 1600 by 600 give ratios 0.25 and 0.5; the
            // smaller is 0.25, whose square root is 0.5.
            float scale = (float) (wScale < hScale ? Math.sqrt(wScale) : Math.sqrt(hScale));
            return scale;
        } else {
            return 1.0F;
        }
    }

    @Override
    public ArrayList<TWXTwixlElement> getElements() {
        // Background views are built only while none exist, so the flags chosen on the first call
        // stay fixed afterwards.
        if (this.getBackgroundImages().size() <= 0) {
            if (this.isEnableZooming) {
                this.addBackgroundViews(this.contentW, this.contentH, true, true, true);
            } else {
                double widthRatio = this.getWidth() / this.contentW;
                // The first branch runs unless both ratios are below 0.95. There, a wider
                // horizontal overflow sets the last flag, and otherwise the fourth is set.
                // Example: frame 500 by 400 with content 1000 by 400 has overflows of 500 and 0,
                // which gives true, false, true.
                if (!(widthRatio < 0.95D && this.getHeight() / this.contentH < 0.95D)) {
                    if (!(this.contentW - this.getWidth() > this.contentH - this.getHeight())) {
                        this.addBackgroundViews(this.contentW, this.contentH, true, true, false);
                    } else {
                        this.addBackgroundViews(this.contentW, this.contentH, true, false, true);
                    }
                } else {
                    // Reached when the content is more than about 5% larger than the frame in both
                    // directions.
                    this.addBackgroundViews(this.contentW, this.contentH, true, false, false);
                }
            }
        }

        return super.getElements();
    }

    public final boolean isValid() {
        boolean valid;
        if (!this.isValidWidthHeight()) {
            valid = false;
        } else if (this.contentW < (double) 0.0F) {
            valid = false;
        } else {
            // A content size of zero still passes, and only negative values fail.
            valid = !(this.contentH < (double) 0.0F);
        }

        return valid;
    }
}
