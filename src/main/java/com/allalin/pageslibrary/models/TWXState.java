package com.allalin.pageslibrary.models;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One slide of a multistate: its image (file, or full when shown full screen) and the elements on
 * it, in coordinates relative to the slide.
 */
public final class TWXState extends TWXMediaHolder implements Serializable {
    private String file;
    private String full = "";
    private String name;
    /**
     * Stored only. getContentW and getContentH use their own scale argument, not this field.
     */
    private float scale;

    public TWXState(String id, double top, double bottom, double left, double right) {
        super(id, top, bottom, left, right, false);
    }

    public String getFile() {
        return file;
    }

    public void setFile(String file) {
        this.file = file;
    }

    public String getFull() {
        return full;
    }

    public void setFull(String full) {
        this.full = full;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public float getScale() {
        return scale;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    @Override
    public String getUrl() {
        return file;
    }

    @Override
    public int getContentW(double scale) {
        // A state's content is its own frame at the given scale; there is no extent beyond the
        // frame.
        return getWidth(scale);
    }

    @Override
    public int getContentH(double scale) {
        return getHeight(scale);
    }

    @Override
    public int getElevation(TWXMediaHolder parent) {
        // 0 in any holder.
        return 0;
    }

    /** The slide image is one transparent tile, cut on first use. */
    @Override
    public ArrayList<TWXTwixlElement> getElements() {
        if (getBackgroundImages().isEmpty()) {
            // Tiles come from the unscaled frame. addBackgroundViews always adds at least one
            // tile, so this runs once per state, even for a 0x0 frame.
            addBackgroundViews(getWidth(), getHeight(), true, false, false);
        }
        return super.getElements();
    }

    public boolean isValid() {
        return isValidWidthHeight();
    }
}
