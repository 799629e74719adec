/*
 * Holds the settings of a movie element, which TWXMovieViewHolder reads when it binds one. The
 * holder gets the playable url through its listener and takes autoplay, loop, delay and
 * show-controls from here. When isReturnToPosterFrame is set, playback end triggers a stop that
 * rewinds to the start. The frame is created with isKeepOnScreen true, and getElevation sets the
 * movie's depth by holder type.
 */
package com.allalin.pageslibrary.models;

import java.io.Serializable;

/**
 * A movie played in its frame, or behind a button that opens it full screen (playFullscreen).
 */
public final class TWXMovie extends TWXTwixlElement implements Serializable {
    private String url;
    private String analyticsName;
    /**
     * Seconds before autoplay starts; TWXMovieViewHolder multiplies it by 1000 to get
     * milliseconds, so 0.5 gives 500.
     */
    private float delay;
    private boolean isAutoplay;
    private boolean isShowControls;
    private boolean isLoop;
    private boolean isPlayFullscreen;
    /**
     * When set, the view holder's end listener calls stop on STATE_ENDED, which pauses and seeks
     * back to 0.
     */
    private boolean isReturnToPosterFrame;

    public TWXMovie(String id, double top, double bottom, double left, double right) {
        // Passes true as the last base argument, as TWXMultistate does and unlike TWXButton and
        // TWXImageSequence.
        super(id, top, bottom, left, right, true);
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getAnalyticsName() {
        return analyticsName;
    }

    public void setAnalyticsName(String analyticsName) {
        this.analyticsName = analyticsName;
    }

    public float getDelay() {
        return delay;
    }

    public void setDelay(float delay) {
        this.delay = delay;
    }

    public boolean isAutoplay() {
        return isAutoplay;
    }

    public void setAutoplay(boolean isAutoplay) {
        this.isAutoplay = isAutoplay;
    }

    public boolean isShowControls() {
        return isShowControls;
    }

    public void setShowControls(boolean isShowControls) {
        this.isShowControls = isShowControls;
    }

    public boolean isLoop() {
        return isLoop;
    }

    public void setLoop(boolean isLoop) {
        this.isLoop = isLoop;
    }

    public boolean isPlayFullscreen() {
        return isPlayFullscreen;
    }

    public void setPlayFullscreen(boolean isPlayFullscreen) {
        this.isPlayFullscreen = isPlayFullscreen;
    }

    public boolean isReturnToPosterFrame() {
        return isReturnToPosterFrame;
    }

    public void setReturnToPosterFrame(boolean isReturnToPosterFrame) {
        this.isReturnToPosterFrame = isReturnToPosterFrame;
    }

    /** Page 2, state 16, scrollable 8: one below a sound in the same holder. */
    @Override
    public int getElevation(TWXMediaHolder parent) {
        // A state holder gives 16 and a scrollable gives 8; any other holder falls through to 0.
        if (parent instanceof TWXPage) {
            return 2;
        } else if (parent instanceof TWXState) {
            return 16;
        } else {
            return parent instanceof TWXScrollable ? 8 : 0;
        }
    }

    public boolean isValid() {
        return isValidWidthHeight();
    }
}
