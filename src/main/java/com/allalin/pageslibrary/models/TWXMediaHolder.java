package com.allalin.pageslibrary.models;

import com.allalin.pageslibrary.models.background.TWXBackgroundImage;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * An element that holds other elements (a page, a scrollable or a multistate state) and whose own
 * image is shown as background tiles. Its children are placed in its own content coordinates.
 */
public abstract class TWXMediaHolder extends TWXTwixlElement implements Serializable {
    /**
     * Background tiles and buttons are final lists that only grow. Calling addBackgroundViews
     * twice adds a second set of tiles on top of the first.
     */
    private final ArrayList<TWXBackgroundImage> backgroundImages = new ArrayList<>();
    /**
     * These four lists can be replaced through their setters. getElements passes each one to
     * addAll, so each must be non-null when it runs.
     */
    private ArrayList<TWXMovie> movies = new ArrayList<>();
    private ArrayList<TWXSound> sounds = new ArrayList<>();
    private ArrayList<TWXWebviewer> webviewers = new ArrayList<>();
    private ArrayList<TWXImageSequence> imagessequences = new ArrayList<>();
    private final ArrayList<TWXButton> buttons = new ArrayList<>();

    public TWXMediaHolder(String id, double top, double bottom, double left, double right, boolean isKeepOnScreen) {
        super(id, top, bottom, left, right, isKeepOnScreen);
    }

    /** The image file that the background tiles are cut from. */
    public abstract String getUrl();

    public abstract int getContentW(double scale);

    public abstract int getContentH(double scale);

    /** The page index the image is rendered from (a page's own number, else the first page). */
    public int getNumber() {
        // Holders other than pages keep this 0.
        return 0;
    }

    /**
     * Cuts the content (contentW x contentH) into background tiles. With splitVertical the content
     * is cut into rows, with splitHorizontal into columns, each as long as the content's shorter
     * side, so tiles are square where split; the last row and column take the remainder. A page
     * 1024 wide and 2500 high gives rows of 1024, 1024 and 452.
     */
    protected void addBackgroundViews(double contentW, double contentH, boolean transparent, boolean splitVertical, boolean splitHorizontal) {
        double side = Math.min(contentW, contentH);
        // The cast truncates. A content 1024.6 wide that is not split gives a splitWidth of 1024
        // and ceil(1024.6 / 1024) = 2 columns, the second only 0.6 wide.
        int splitWidth = (int) (splitHorizontal && side > 0 ? side : contentW);
        int splitHeight = (int) (splitVertical && side > 0 ? side : contentH);
        // A zero split size gives one tile rather than a division by zero, so every call adds at
        // least one tile.
        int horizontalTimes = splitWidth > 0 ? (int) Math.ceil(contentW / splitWidth) : 1;
        int verticalTimes = splitHeight > 0 ? (int) Math.ceil(contentH / splitHeight) : 1;

        for (int y = 0; y < verticalTimes; y++) {
            for (int x = 0; x < horizontalTimes; x++) {
                double top = (double) y * splitHeight;
                double left = (double) x * splitWidth;
                // Bottom and right are clamped to the content edge. Each tile also carries its
                // column x, its row y, the full split size and the grid counts.
                TWXBackgroundImage image = new TWXBackgroundImage(getId(), top, Math.min(top + splitHeight, contentH), left,
                        Math.min(left + splitWidth, contentW), x, y, splitWidth, splitHeight, horizontalTimes, verticalTimes);
                image.setParent(this);
                image.setTransparent(transparent);
                backgroundImages.add(image);
            }
        }
    }

    public ArrayList<TWXBackgroundImage> getBackgroundImages() {
        return backgroundImages;
    }

    public ArrayList<TWXMovie> getMovies() {
        return movies;
    }

    public void setMovies(ArrayList<TWXMovie> movies) {
        this.movies = movies;
    }

    public ArrayList<TWXSound> getSounds() {
        return sounds;
    }

    public void setSounds(ArrayList<TWXSound> sounds) {
        this.sounds = sounds;
    }

    public ArrayList<TWXWebviewer> getWebviewers() {
        return webviewers;
    }

    public void setWebviewers(ArrayList<TWXWebviewer> webviewers) {
        this.webviewers = webviewers;
    }

    public ArrayList<TWXImageSequence> getImagessequences() {
        return imagessequences;
    }

    public void setImagessequences(ArrayList<TWXImageSequence> imagessequences) {
        this.imagessequences = imagessequences;
    }

    public ArrayList<TWXButton> getButtons() {
        return buttons;
    }

    /** A null list (no such block was opened) adds nothing. */
    public void addButtons(ArrayList<TWXButton> buttons) {
        if (buttons != null) {
            // Buttons are appended, so repeated calls accumulate.
            this.buttons.addAll(buttons);
        }
    }

    /**
     * The elements in drawing order: background tiles, movies, sounds, web viewers, image
     * sequences and buttons.
     */
    public ArrayList<TWXTwixlElement> getElements() {
        // A new list on each call; changing it leaves the holder's own lists untouched.
        ArrayList<TWXTwixlElement> elements = new ArrayList<>(backgroundImages);
        elements.addAll(movies);
        elements.addAll(sounds);
        elements.addAll(webviewers);
        elements.addAll(imagessequences);
        elements.addAll(buttons);
        return elements;
    }
}
