package com.allalin.pageslibrary.models;

import android.webkit.URLUtil;

import com.allalin.pageslibrary.layoutManager.TWXLayoutData;

import java.io.Serializable;

/**
 * Base of every element of a page: its frame (top, bottom, left, right in unscaled page units) is
 * the layout data the free-flow layout manager places it by.
 */
public abstract class TWXTwixlElement extends TWXLayoutData implements Serializable {

    public TWXTwixlElement(String id, double top, double bottom, double left, double right, boolean isKeepOnScreen) {
        // The frame is given as top, bottom, left, right in that order.
        super(id, top, bottom, left, right, isKeepOnScreen);
    }

    /**
     * The elevation of the element's view inside the given holder (page, scrollable or state).
     */
    public abstract int getElevation(TWXMediaHolder parent);

    /**
     * Only negative sizes fail; a 0x0 frame (a background sound) is valid.
     */
    public boolean isValidWidthHeight() {
        // Checks the unscaled size.
        return getWidth() >= 0 && getHeight() >= 0;
    }

    public static boolean isValidWebUrl(String url) {
        // A null or empty url gives false.
        return URLUtil.isValidUrl(url);
    }
}
