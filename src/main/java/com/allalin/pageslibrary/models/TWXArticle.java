/*
 * Holds an article's name, page count, background-music playlist and its page list for each
 * orientation. Either list may be null or empty, and the has* checks treat both cases alike.
 * pagescount is stored as given and is not derived from either list.
 */
package com.allalin.pageslibrary.models;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One article of a publication: its pages for each orientation.
 */
public final class TWXArticle implements Serializable {
    private String name;
    private int pagescount;
    private String backgroundMusicPlaylist;
    private ArrayList<TWXPage> landscapePages;
    private ArrayList<TWXPage> portraitPages;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getPagescount() {
        return pagescount;
    }

    public void setPagescount(int pagescount) {
        this.pagescount = pagescount;
    }

    public String getBackgroundMusicPlaylist() {
        return backgroundMusicPlaylist;
    }

    public void setBackgroundMusicPlaylist(String backgroundMusicPlaylist) {
        this.backgroundMusicPlaylist = backgroundMusicPlaylist;
    }

    public ArrayList<TWXPage> getLandscapePages() {
        return landscapePages;
    }

    public void setLandscapePages(ArrayList<TWXPage> landscapePages) {
        this.landscapePages = landscapePages;
    }

    public ArrayList<TWXPage> getPortraitPages() {
        return portraitPages;
    }

    public void setPortraitPages(ArrayList<TWXPage> portraitPages) {
        this.portraitPages = portraitPages;
    }

    public boolean hasLandscapePages() {
        // null and empty both give false, so callers need not check the list for null first.
        return landscapePages != null && !landscapePages.isEmpty();
    }

    public boolean hasPortraitPages() {
        return portraitPages != null && !portraitPages.isEmpty();
    }

    /** An article is kept when it has pages in at least one orientation. */
    public boolean isValid() {
        // For example, a null landscape list with one portrait page gives true, while two empty
        // lists give false.
        return hasLandscapePages() || hasPortraitPages();
    }
}
