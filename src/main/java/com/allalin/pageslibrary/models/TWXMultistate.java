/*
 * Holds the settings of a slideshow element: its list of states, the page indicator's look,
 * autoplay timing, looping, the transition and the full-screen display. States are TWXState
 * holders, each carrying its own elements. Every field is a plain value written by its setter and
 * read by its getter, and nothing here checks one field against another. The frame is created with
 * isKeepOnScreen true, and the element's depth is the same whatever holder contains it.
 */
package com.allalin.pageslibrary.models;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A slideshow: one state is shown at a time, changed by swipes, taps, autoplay or button actions.
 * delay and interval are in seconds, transitionDuration in milliseconds.
 */
public final class TWXMultistate extends TWXTwixlElement implements Serializable {
    /**
     * setStates swaps in the caller's list instead of copying it, so later changes to that list
     * show up here.
     */
    private ArrayList<TWXState> states = new ArrayList<>();
    private boolean isShowScrollViewIndicator;
    /**
     * Stored as given; nothing here limits it to any range.
     */
    private double scrollViewIndicatorOpacity;
    private String scrollViewIndicatorActiveColor;
    private String scrollViewIndicatorInactiveColor;
    private String scrollViewIndicatorBackgroundColor;
    private boolean isUserInteractionAllowed;
    private boolean isShowScrollBars;
    /**
     * Held as a string, not an index, and nothing here checks it against the states.
     */
    private String initialSlide;
    private String transitionStyle;
    private boolean isAutoPlay;
    /**
     * Seconds before autoplay starts, as the class comment gives it.
     */
    private double delay;
    /**
     * Seconds between automatic slide changes.
     */
    private double interval;
    private boolean isTapPlayPause;
    private boolean isLoop;
    private String analyticsName;
    /**
     * Milliseconds; it defaults to 1000, one second, until setTransitionDuration is called.
     */
    private double transitionDuration = 1000;
    private boolean isShowFullscreen;
    private String fullScreenBackgroundColor;

    public TWXMultistate(String id, double top, double bottom, double left, double right) {
        // The last base argument is true, the same as for a movie.
        super(id, top, bottom, left, right, true);
    }

    public ArrayList<TWXState> getStates() {
        return states;
    }

    public void setStates(ArrayList<TWXState> states) {
        // A null list is stored as it is, and getStates will then return null.
        this.states = states;
    }

    public boolean isShowScrollViewIndicator() {
        return isShowScrollViewIndicator;
    }

    public void setShowScrollViewIndicator(boolean isShowScrollViewIndicator) {
        this.isShowScrollViewIndicator = isShowScrollViewIndicator;
    }

    public double getScrollViewIndicatorOpacity() {
        return scrollViewIndicatorOpacity;
    }

    public void setScrollViewIndicatorOpacity(double scrollViewIndicatorOpacity) {
        this.scrollViewIndicatorOpacity = scrollViewIndicatorOpacity;
    }

    public String getScrollViewIndicatorActiveColor() {
        return scrollViewIndicatorActiveColor;
    }

    public void setScrollViewIndicatorActiveColor(String scrollViewIndicatorActiveColor) {
        this.scrollViewIndicatorActiveColor = scrollViewIndicatorActiveColor;
    }

    public String getScrollViewIndicatorInactiveColor() {
        return scrollViewIndicatorInactiveColor;
    }

    public void setScrollViewIndicatorInactiveColor(String scrollViewIndicatorInactiveColor) {
        this.scrollViewIndicatorInactiveColor = scrollViewIndicatorInactiveColor;
    }

    public String getScrollViewIndicatorBackgroundColor() {
        return scrollViewIndicatorBackgroundColor;
    }

    public void setScrollViewIndicatorBackgroundColor(String scrollViewIndicatorBackgroundColor) {
        this.scrollViewIndicatorBackgroundColor = scrollViewIndicatorBackgroundColor;
    }

    public boolean isUserInteractionAllowed() {
        return isUserInteractionAllowed;
    }

    public void setUserInteractionAllowed(boolean isUserInteractionAllowed) {
        this.isUserInteractionAllowed = isUserInteractionAllowed;
    }

    public boolean isShowScrollBars() {
        return isShowScrollBars;
    }

    public void setShowScrollBars(boolean isShowScrollBars) {
        this.isShowScrollBars = isShowScrollBars;
    }

    public String getInitialSlide() {
        return initialSlide;
    }

    public void setInitialSlide(String initialSlide) {
        this.initialSlide = initialSlide;
    }

    public String getTransitionStyle() {
        return transitionStyle;
    }

    public void setTransitionStyle(String transitionStyle) {
        this.transitionStyle = transitionStyle;
    }

    public boolean isAutoPlay() {
        return isAutoPlay;
    }

    public void setAutoPlay(boolean isAutoPlay) {
        this.isAutoPlay = isAutoPlay;
    }

    public double getDelay() {
        return delay;
    }

    public void setDelay(double delay) {
        this.delay = delay;
    }

    public double getInterval() {
        return interval;
    }

    public void setInterval(double interval) {
        this.interval = interval;
    }

    public boolean isTapPlayPause() {
        return isTapPlayPause;
    }

    public void setTapPlayPause(boolean isTapPlayPause) {
        this.isTapPlayPause = isTapPlayPause;
    }

    public boolean isLoop() {
        return isLoop;
    }

    public void setLoop(boolean isLoop) {
        this.isLoop = isLoop;
    }

    public String getAnalyticsName() {
        return analyticsName;
    }

    public void setAnalyticsName(String analyticsName) {
        this.analyticsName = analyticsName;
    }

    public double getTransitionDuration() {
        return transitionDuration;
    }

    public void setTransitionDuration(double transitionDuration) {
        this.transitionDuration = transitionDuration;
    }

    public boolean isShowFullscreen() {
        return isShowFullscreen;
    }

    public void setShowFullscreen(boolean isShowFullscreen) {
        this.isShowFullscreen = isShowFullscreen;
    }

    public String getFullScreenBackgroundColor() {
        return fullScreenBackgroundColor;
    }

    public void setFullScreenBackgroundColor(String fullScreenBackgroundColor) {
        this.fullScreenBackgroundColor = fullScreenBackgroundColor;
    }

    /** Over the page's media and under its buttons. */
    @Override
    public int getElevation(TWXMediaHolder parent) {
        // The parent is ignored. On a page, 14 sits above movies (2) and image sequences (5) and
        // below buttons (15). Inside a state, where buttons use 20, it still returns 14.
        return 14;
    }

    public boolean isValid() {
        // Only a negative width or height fails; an empty state list is still valid.
        return isValidWidthHeight();
    }
}
