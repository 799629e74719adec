/*
 * A plain mutable data holder. The constructor hands only the id and the four edges to
 * TWXTwixlElement, and every other property keeps Java's default (null, 0.0 or false) until a
 * setter fills it. isValid defers to the inherited width-and-height check, and getElevation
 * returns 0 whatever parent it is given.
 */
package com.allalin.pageslibrary.models;

import java.io.Serializable;

/**
 * What a button does when tapped. actionWidget names the kind: "pagelink", "weblink",
 * "weboverlay", "slideshow", "movie" or "sound"; option the step ("go_to_state", "play", ...).
 * movie and sound hold the id of the element they control.
 */
public final class TWXAction extends TWXTwixlElement implements Serializable {
    /**
     * actionWidget and option are free strings. Nothing here checks that they are among the known
     * kinds or steps, so running the action depends on the code that compares them.
     */
    private String actionWidget;
    private String option;
    /**
     * slideshow/slide, article/page and url hold their targets as plain strings; page is text
     * here, not a number.
     */
    private String slideshow;
    private String slide;
    private String article;
    private String page;
    private String url;
    private String backgroundColor;
    private String analyticsName;
    /**
     * movie and sound default to 0.0, so these getters alone cannot tell an unset id from one that
     * is 0.
     */
    private double movie;
    private double sound;
    /**
     * The boolean fields keep their is prefix, but their accessors are isX/setX, so Java bean
     * tools and Kotlin see properties such as loop and isLoop rather than isIsLoop.
     */
    private boolean isLoop;
    /**
     * Popup position and size are doubles and stay 0.0 until set; no range or unit is enforced
     * here.
     */
    private double popupX;
    private double popupY;
    private double popupW;
    private double popupH;
    private double backgroundOpacity;
    private boolean isUserInteractionAllowed;
    private boolean isScaleToFit;
    private boolean isShowScrollbars;
    private boolean isShowLoadingIndicator;

    /**
     * Only id and edges are set here. The kind and targets arrive later through setters, so a
     * freshly built action has a null actionWidget.
     */
    public TWXAction(String id, double top, double bottom, double left, double right) {
        super(id, top, bottom, left, right, false);
    }

    public String getActionWidget() {
        return actionWidget;
    }

    public void setActionWidget(String actionWidget) {
        this.actionWidget = actionWidget;
    }

    public String getOption() {
        return option;
    }

    public void setOption(String option) {
        this.option = option;
    }

    public String getSlideshow() {
        return slideshow;
    }

    public void setSlideshow(String slideshow) {
        this.slideshow = slideshow;
    }

    public String getSlide() {
        return slide;
    }

    public void setSlide(String slide) {
        this.slide = slide;
    }

    public String getArticle() {
        return article;
    }

    public void setArticle(String article) {
        this.article = article;
    }

    public String getPage() {
        return page;
    }

    public void setPage(String page) {
        this.page = page;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(String backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public String getAnalyticsName() {
        return analyticsName;
    }

    public void setAnalyticsName(String analyticsName) {
        this.analyticsName = analyticsName;
    }

    public double getMovie() {
        return movie;
    }

    public void setMovie(double movie) {
        this.movie = movie;
    }

    public double getSound() {
        return sound;
    }

    public void setSound(double sound) {
        this.sound = sound;
    }

    public boolean isLoop() {
        return isLoop;
    }

    public void setLoop(boolean isLoop) {
        this.isLoop = isLoop;
    }

    public double getPopupX() {
        return popupX;
    }

    public void setPopupX(double popupX) {
        this.popupX = popupX;
    }

    public double getPopupY() {
        return popupY;
    }

    public void setPopupY(double popupY) {
        this.popupY = popupY;
    }

    public double getPopupW() {
        return popupW;
    }

    public void setPopupW(double popupW) {
        this.popupW = popupW;
    }

    public double getPopupH() {
        return popupH;
    }

    public void setPopupH(double popupH) {
        this.popupH = popupH;
    }

    public double getBackgroundOpacity() {
        return backgroundOpacity;
    }

    public void setBackgroundOpacity(double backgroundOpacity) {
        this.backgroundOpacity = backgroundOpacity;
    }

    public boolean isUserInteractionAllowed() {
        return isUserInteractionAllowed;
    }

    public void setUserInteractionAllowed(boolean isUserInteractionAllowed) {
        this.isUserInteractionAllowed = isUserInteractionAllowed;
    }

    public boolean isScaleToFit() {
        return isScaleToFit;
    }

    public void setScaleToFit(boolean isScaleToFit) {
        this.isScaleToFit = isScaleToFit;
    }

    public boolean isShowScrollbars() {
        return isShowScrollbars;
    }

    public void setShowScrollbars(boolean isShowScrollbars) {
        this.isShowScrollbars = isShowScrollbars;
    }

    public boolean isShowLoadingIndicator() {
        return isShowLoadingIndicator;
    }

    public void setShowLoadingIndicator(boolean isShowLoadingIndicator) {
        this.isShowLoadingIndicator = isShowLoadingIndicator;
    }

    /** An action is never drawn itself; it runs through its button. */
    @Override
    public int getElevation(TWXMediaHolder parent) {
        return 0;
    }

    public boolean isValid() {
        // Only the size derived from the element's edges is checked. An action with a size but no
        // actionWidget or url still counts as valid.
        return isValidWidthHeight();
    }
}
