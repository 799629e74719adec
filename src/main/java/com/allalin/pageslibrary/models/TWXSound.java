/*
 * Models a sound element: playback settings, a source URL and an analytics name. Its elevation
 * depends on the kind of container it sits in. It is valid when its frame passes the parent
 * class's width and height check.
 */
package com.allalin.pageslibrary.models;

import kotlin.jvm.internal.DefaultConstructorMarker;

import java.io.Serializable;

public final class TWXSound extends TWXTwixlElement implements Serializable {
    /**
     * Action names kept as string constants; Companion holds nothing else.
     */
    public static final String PLAY = "play";
    public static final String PAUSE = "pause";
    public static final String PLAY_RESUME = "playResume";
    public static final String RESUME = "resume";
    public static final String STOP = "stop";
    public static final TWXSound.Companion Companion = new TWXSound.Companion((DefaultConstructorMarker) null);
    private boolean isAuto;
    private boolean isLoop;
    private float delay;
    private String url;
    private String analyticsName;

    public final boolean isAuto() {
        return this.isAuto;
    }

    public final void setAuto(boolean isAuto) {
        this.isAuto = isAuto;
    }

    public final boolean isLoop() {
        return this.isLoop;
    }

    public final void setLoop(boolean isLoop) {
        this.isLoop = isLoop;
    }

    public final float getDelay() {
        return this.delay;
    }

    public final void setDelay(float delay) {
        this.delay = delay;
    }

    public final String getUrl() {
        return this.url;
    }

    public final void setUrl(String url) {
        this.url = url;
    }

    public final String getAnalyticsName() {
        return this.analyticsName;
    }

    public final void setAnalyticsName(String analyticsName) {
        this.analyticsName = analyticsName;
    }

    @Override
    public int getElevation(TWXMediaHolder parent) {
        // Sets the elevation by container type: 3 on a page, 17 in a state and 9 in a scrollable.
        // Any other parent, null included, gives 0.
        if (parent instanceof TWXPage) {
            return 3;
        } else if (parent instanceof TWXState) {
            return 17;
        } else {
            return parent instanceof TWXScrollable ? 9 : 0;
        }
    }

    public TWXSound(String id, double x, double y, double width, double height) {
        super(id, x, y, width, height, true);
    }

    public final boolean isValid() {
        return this.isValidWidthHeight();
    }
    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
