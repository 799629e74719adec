/*
 * Holds the settings of an image sequence element, which callers fill through the setters and the
 * player reads through the getters. The frame is handed to the base class with isKeepOnScreen set
 * to false. getElevation picks a fixed depth from the holder's type, and isValid requires both a
 * frame that is not negative and at least one frame.
 */
package com.allalin.pageslibrary.models;

import java.io.Serializable;

/**
 * A sequence of count frames (basepath_000.format, basepath_001.format, ...) scrubbed by a
 * horizontal drag or played at interval seconds after delay seconds.
 */
public final class TWXImageSequence extends TWXTwixlElement implements Serializable {
    private String basepath;
    private String format;
    private String analyticsName;
    /**
     * Number of frames, checked by isValid, so the default of 0 leaves the sequence invalid until
     * it is set.
     */
    private int count;
    /**
     * Seconds between frames while the sequence plays, stored as float.
     */
    private float interval;
    /**
     * Seconds to wait before playback starts.
     */
    private float delay;
    private boolean isReverse;
    private boolean isLoop;
    private boolean isAllowSwiping;
    private boolean isTapPlayPause;
    private boolean isAutoPlay;

    public TWXImageSequence(String id, double top, double bottom, double left, double right) {
        // The last base argument is false here, while TWXMovie and TWXMultistate pass true.
        super(id, top, bottom, left, right, false);
    }

    public String getBasepath() {
        return basepath;
    }

    public void setBasepath(String basepath) {
        this.basepath = basepath;
    }

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public String getAnalyticsName() {
        return analyticsName;
    }

    public void setAnalyticsName(String analyticsName) {
        this.analyticsName = analyticsName;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public float getInterval() {
        return interval;
    }

    public void setInterval(float interval) {
        this.interval = interval;
    }

    public float getDelay() {
        return delay;
    }

    public void setDelay(float delay) {
        this.delay = delay;
    }

    public boolean isReverse() {
        return isReverse;
    }

    public void setReverse(boolean isReverse) {
        this.isReverse = isReverse;
    }

    public boolean isLoop() {
        return isLoop;
    }

    public void setLoop(boolean isLoop) {
        this.isLoop = isLoop;
    }

    public boolean isAllowSwiping() {
        return isAllowSwiping;
    }

    public void setAllowSwiping(boolean isAllowSwiping) {
        this.isAllowSwiping = isAllowSwiping;
    }

    public boolean isTapPlayPause() {
        return isTapPlayPause;
    }

    public void setTapPlayPause(boolean isTapPlayPause) {
        this.isTapPlayPause = isTapPlayPause;
    }

    public boolean isAutoPlay() {
        return isAutoPlay;
    }

    public void setAutoPlay(boolean isAutoPlay) {
        this.isAutoPlay = isAutoPlay;
    }

    /** Page 5, state 19, scrollable 11: over the web viewers of the same holder. */
    @Override
    public int getElevation(TWXMediaHolder parent) {
        // A page holder gives 5, which is above a movie (2) and below a button (15). Any holder
        // that is not a page, state or scrollable gives 0.
        if (parent instanceof TWXPage) {
            return 5;
        } else if (parent instanceof TWXState) {
            return 19;
        } else {
            return parent instanceof TWXScrollable ? 11 : 0;
        }
    }

    /** The holder divides the width by the frame count, so a sequence needs frames. */
    public boolean isValid() {
        // Count 0 or below fails even when the frame is valid; for example, a 200x100 frame with
        // count 0 is rejected.
        return isValidWidthHeight() && count > 0;
    }
}
