/*
 * Models one page. The constructor cuts the page area into tumbs stacked from the top and then
 * adds the page's background views, while setters fill in its title, number, full-size source,
 * scrollables and multistates. getElements flattens the tumbs, background images, media,
 * scrollables, multistates and buttons into one new list. updateData updates the parent class
 * first and then hands the same width and height to each child list. equals and hashCode use the
 * same six fields, so equal pages also hash alike.
 */
package com.allalin.pageslibrary.models;

import com.allalin.pageslibrary.models.background.TWXTumb;

import kotlin.jvm.internal.Intrinsics;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Objects;

public final class TWXPage extends TWXMediaHolder implements Serializable {
    private boolean isLongPage;
    private String title;
    private String numberTWXPage;
    private String full;
    /**
     * The getter returns this same list object, so changes a caller makes to it show up here; the
     * setter replaces it and rejects null, as does the multistates setter.
     */
    private ArrayList<TWXScrollable> scrollables = new ArrayList<>();
    private ArrayList<TWXMultistate> multistates = new ArrayList<>();

    /**
     * Filled only by the constructor and never replaced; no setter exists for it.
     */
    private final ArrayList<TWXTumb> tumbs = new ArrayList<>();

    public TWXPage(String id, double x, double y, double width, double height) {
        super(id, x, y, width, height, false);
        // The three locals hold width, height and width again: imageHeight is the side of each
        // full tumb, and contentY is the width handed to every tumb.
        double imageHeight = getWidth();
        double contentX = getHeight();
        double contentY = getWidth();
        // Split the page into square tumbs as high as the page is wide; a last, shorter tumb covers the rest.
        if (imageHeight > 0) {
            // Example: width 100 and height 250 give j = 2, so full tumbs span 0 to 100 and 100 to
            // 200.
            double j = Math.floor(getHeight() / imageHeight);
            // The height left below the full tumbs: for 100 by 250 this is 100 * 0.5 = 50, giving
            // a last tumb from 200 to 250; a height that is an exact multiple of the width gives 0
            // and no extra tumb.
            double partHeight = getWidth() * (getHeight() / imageHeight % 1);

            for (int i = 0; i < j; i++) {
                double startY = imageHeight * i;
                double endY = startY + imageHeight;
                // Every tumb gets the same id, "tumb_" plus the page id, so ids do not tell tumbs
                // of one page apart.
                TWXTumb tumb = new TWXTumb("tumb_" + id, startY, endY, 0.0d, contentY);
                tumb.setStartY(startY);
                tumb.setParent(this);
                tumbs.add(tumb);
            }

            if (partHeight > 0) {
                double startY = imageHeight * j;
                double endY = startY + partHeight;
                TWXTumb remaining = new TWXTumb("tumb_" + id, startY, endY, 0.0d, contentY);
                // The last tumb's start is set one unit above the end of the previous tumb, so for
                // 100 by 250 it is 199 rather than 200.
                remaining.setStartY(startY - 1);
                remaining.setParent(this);
                tumbs.add(remaining);
            }

        }
        // Runs even when the width is zero or negative and no tumbs were made; it receives the
        // width first and then the height.
        addBackgroundViews(contentY, contentX, false, true, false);
    }

    public final boolean isLongPage() {
        return this.isLongPage;
    }

    public final void setLongPage(boolean isLongPage) {
        this.isLongPage = isLongPage;
    }

    public final String getTitle() {
        return this.title;
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    public final ArrayList<TWXMultistate> getMultistates() {
        return this.multistates;
    }

    public final void setMultistates(ArrayList<TWXMultistate> multistates) {
        Intrinsics.checkNotNullParameter(multistates, "<set-?>");
        this.multistates = multistates;
    }

    public final String getFull() {
        return this.full;
    }

    public final void setFull(String full) {
        this.full = full;
    }

    public final ArrayList<TWXScrollable> getScrollables() {
        return this.scrollables;
    }

    public final void setScrollables(ArrayList<TWXScrollable> scrollables) {
        Intrinsics.checkNotNullParameter(scrollables, "<set-?>");
        this.scrollables = scrollables;
    }

    public final void setNumber(String n) {
        numberTWXPage = n;
    }

    @Override
    public int getNumber() {
        Intrinsics.checkNotNull(numberTWXPage);
        // Turns the stored one-based text into a zero-based index, so "1" gives 0. A null number
        // throws NullPointerException, and text that is not an integer throws
        // NumberFormatException.
        return Integer.parseInt(numberTWXPage) - 1;
    }

    @Override
    public String getUrl() {
        // Throws NullPointerException when setFull has not been given a value.
        Intrinsics.checkNotNull(this.full);
        return this.full;
    }

    @Override
    public int getElevation(TWXMediaHolder parent) {
        return 0;
    }

    @Override
    public int getContentH(double scale) {
        return this.getHeight(scale);
    }

    @Override
    public int getContentW(double scale) {
        return this.getWidth(scale);
    }

    @Override
    public ArrayList<TWXTwixlElement> getElements() {
        // A new list on each call, built in a fixed order: tumbs, background images, movies,
        // sounds, webviewers, image sequences, scrollables, multistates and buttons.
        ArrayList<TWXTwixlElement> elements = new ArrayList();
        elements.addAll(this.tumbs);

        elements.addAll(this.getBackgroundImages());
        elements.addAll(this.getMovies());
        elements.addAll(this.getSounds());
        elements.addAll(this.getWebviewers());
        elements.addAll(this.getImagessequences());
        elements.addAll(this.scrollables);
        elements.addAll(this.multistates);
        elements.addAll(this.getButtons());

        return elements;
    }

    public final boolean isValid() {
        return true;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else {
            boolean equal;
            // Requires the exact class, so an object of any other class is never equal.
            if (other != null && Intrinsics.areEqual(TWXPage.class, other.getClass())) {
                TWXPage object = (TWXPage) other;
                // Tumbs and anything held by the parent class are not compared; the two lists are
                // compared element by element.
                equal = this.isLongPage == object.isLongPage && Intrinsics.areEqual(this.title, object.title) && Intrinsics.areEqual(this.numberTWXPage, object.numberTWXPage) && Intrinsics.areEqual(this.full, object.full) && Intrinsics.areEqual(this.scrollables, object.scrollables) && Intrinsics.areEqual(this.multistates, object.multistates);
            } else {
                equal = false;
            }

            return equal;
        }
    }

    @Override
    public int hashCode() {
        return Objects.hash(new Object[]{this.title, this.numberTWXPage, this.full, this.isLongPage, this.scrollables, this.multistates});
    }

    @Override
    public void updateData(double width, double height) {
        // The parent class is updated first; the tumbs are not touched by this method itself.
        super.updateData(width, height);

        Iterator scrollableIterator = this.scrollables.iterator();
        while (scrollableIterator.hasNext()) {
            TWXScrollable scrollable = (TWXScrollable) scrollableIterator.next();
            scrollable.updateData(width, height);
        }

        Iterator multistateIterator = this.multistates.iterator();

        while (multistateIterator.hasNext()) {
            TWXMultistate state = (TWXMultistate) multistateIterator.next();
            state.updateData(width, height);
        }

        Iterator buttonIterator = this.getButtons().iterator();

        while (buttonIterator.hasNext()) {
            TWXButton button = (TWXButton) buttonIterator.next();
            button.updateData(width, height);
        }

        Iterator movieIterator = this.getMovies().iterator();

        while (movieIterator.hasNext()) {
            TWXMovie movie = (TWXMovie) movieIterator.next();
            movie.updateData(width, height);
        }

        Iterator soundIterator = this.getSounds().iterator();

        while (soundIterator.hasNext()) {
            TWXSound sound = (TWXSound) soundIterator.next();
            sound.updateData(width, height);
        }

        Iterator webviewerIterator = this.getWebviewers().iterator();

        while (webviewerIterator.hasNext()) {
            TWXWebviewer webviewer = (TWXWebviewer) webviewerIterator.next();
            webviewer.updateData(width, height);
        }

        Iterator imageSequenceIterator = this.getImagessequences().iterator();

        while (imageSequenceIterator.hasNext()) {
            TWXImageSequence imageSequence = (TWXImageSequence) imageSequenceIterator.next();
            imageSequence.updateData(width, height);
        }
    }

}
