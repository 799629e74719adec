package com.allalin.pageslibrary.models;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A tappable area with an optional normal and pressed image; a tap runs its actions in order.
 * Page links, web links and web overlays are buttons with a single action.
 */
public final class TWXButton extends TWXTwixlElement implements Serializable {
    /**
     * Actions run in the order addAction added them. getActions returns this list itself, so
     * callers share it.
     */
    private final ArrayList<TWXAction> actions = new ArrayList<>();
    private String normal;
    private String click;

    public TWXButton(String id, double top, double bottom, double left, double right) {
        // Buttons pass false for isKeepOnScreen.
        super(id, top, bottom, left, right, false);
    }

    public void addAction(TWXAction action) {
        actions.add(action);
    }

    public ArrayList<TWXAction> getActions() {
        return actions;
    }

    public String getNormal() {
        return normal;
    }

    public void setNormal(String normal) {
        this.normal = normal;
    }

    public String getClick() {
        return click;
    }

    public void setClick(String click) {
        this.click = click;
    }

    /** Buttons stack over everything else of their holder: page 15, state 20, scrollable 12. */
    @Override
    public int getElevation(TWXMediaHolder parent) {
        if (parent instanceof TWXPage) {
            return 15;
        } else if (parent instanceof TWXState) {
            return 20;
        } else {
            // Any other kind of holder gives 0.
            return parent instanceof TWXScrollable ? 12 : 0;
        }
    }

    public boolean isValid() {
        return isValidWidthHeight();
    }
}
