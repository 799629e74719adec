/*
 * Holds the reader's settings and carries them between Android components as a Parcelable. The
 * constructor takes the fixed path, title and password and sets colour defaults from the activity.
 * The setters change the rest before the options are handed on. writeToParcel and the Parcel
 * constructor move every field except doc and twoUp, so a copy made from a parcel opens its own
 * document on its first getDoc call and works out twoUp again. isTwoUp goes through getDoc, so
 * asking it first also opens the document.
 */
package com.allalin.pdflibrary.models;

import android.app.Activity;
import android.os.Parcel;
import android.os.Parcelable;

import com.allalin.pdflibrary.R;
import com.allalin.pdflibrary.handler.TWXPdfIHandler;
import com.zaltero.sdk.PDFException;
import com.zaltero.sdk.common.Progressive;
import com.zaltero.sdk.pdf.PDFDoc;

import java.nio.charset.StandardCharsets;

/**
 * What the PDF reader shows and how: the document, its start page, the app's handler and the
 * toolbar's looks. The document itself is not parcelled: it is opened again from path and
 * password when first asked for.
 */
public class TWXPdfReaderOptions implements Parcelable {
    private final String path;
    private final String title;
    private final String password;
    /**
     * The start page index, 0 unless set.
     */
    private int page;
    private TWXPdfIHandler handler;
    private int focusBackground;
    private float titleSize = 1f;
    private int toolbarIconTintColor;
    private int toolbarTextColor;
    private int toolbarColor;
    private boolean toolbarShareButtonVisible;
    private String titleTypefacePath;
    private int backgroundColor;
    /**
     * Cached by getDoc; once set it is returned as is, even when its load failed.
     */
    private PDFDoc doc;
    /**
     * Boxed so that null means not yet worked out; a false answer is cached too.
     */
    private Boolean twoUp;

    public TWXPdfReaderOptions(Activity context, String path, String title, String password) {
        this.path = path;
        this.title = title;
        this.password = password;
        // Chained assignment: the focus background and the toolbar both get dark gray. The next
        // line makes the icon tint, the toolbar text and the page background white. The share
        // button starts hidden and the title typeface path starts null.
        focusBackground = toolbarColor = context.getColor(R.color.dark_gray);
        toolbarIconTintColor = toolbarTextColor = backgroundColor = context.getColor(android.R.color.white);
    }

    /**
     * Reads in exactly the order writeToParcel writes; a field moved or added on one side only
     * shifts every value after it.
     */
    protected TWXPdfReaderOptions(Parcel in) {
        path = in.readString();
        title = in.readString();
        password = in.readString();
        page = in.readInt();
        // The handler goes through writeParcelable, so it must itself be Parcelable; a null
        // handler comes back null.
        handler = in.readParcelable(TWXPdfIHandler.class.getClassLoader());
        focusBackground = in.readInt();
        titleSize = in.readFloat();
        toolbarIconTintColor = in.readInt();
        toolbarTextColor = in.readInt();
        toolbarColor = in.readInt();
        // The flag travels as an int, 1 for true and 0 for false.
        toolbarShareButtonVisible = in.readInt() != 0;
        titleTypefacePath = in.readString();
        backgroundColor = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeString(title);
        dest.writeString(password);
        dest.writeInt(page);
        dest.writeParcelable(handler, flags);
        dest.writeInt(focusBackground);
        dest.writeFloat(titleSize);
        dest.writeInt(toolbarIconTintColor);
        dest.writeInt(toolbarTextColor);
        dest.writeInt(toolbarColor);
        dest.writeInt(toolbarShareButtonVisible ? 1 : 0);
        dest.writeString(titleTypefacePath);
        dest.writeInt(backgroundColor);
    }

    @Override
    public int describeContents() {
        // No file descriptors are among the parcelled fields.
        return 0;
    }

    public static final Creator<TWXPdfReaderOptions> CREATOR = new Creator<TWXPdfReaderOptions>() {
        @Override
        public TWXPdfReaderOptions createFromParcel(Parcel in) {
            return new TWXPdfReaderOptions(in);
        }

        @Override
        public TWXPdfReaderOptions[] newArray(int size) {
            return new TWXPdfReaderOptions[size];
        }
    };

    /**
     * Opened from path and password on first use. A document that did not load (a wrong password,
     * rights protection) is still returned: its page calls throw PDFException.
     */
    public PDFDoc getDoc() {
        // With a null path this returns null on every call; with a path the document is created
        // once and cached.
        if (doc == null && path != null) {
            doc = new PDFDoc(path);
            // The password goes to the SDK as its UTF-8 bytes; with no password, null is passed.
            Progressive loading = doc.startLoad(password == null ? null : password.getBytes(StandardCharsets.UTF_8), true, null);
            int state = Progressive.e_ToBeContinued;
            // startLoad works in steps, so resume is called until the state is no longer
            // e_ToBeContinued; the end state is not checked.
            while (state == Progressive.e_ToBeContinued) {
                state = loading.resume();
            }
        }
        return doc;
    }

    /** Two pages side by side when the document asks for it or is made of portrait spreads. */
    public boolean isTwoUp() {
        if (twoUp == null) {
            try {
                // With no document the && stops before the helper and gives false. A PDFException
                // from the helper, as from a document that did not load, also gives false.
                twoUp = getDoc() != null && TWXPdfDocHelper.INSTANCE.getOptimalViewMode(getDoc()) == TWXPdfDocHelper.VIEWMODE_TWO_UP;
            } catch (PDFException e) {
                twoUp = false;
            }
        }
        return twoUp;
    }

    public String getPath() {
        return path;
    }

    public String getTitle() {
        return title;
    }

    public String getPassword() {
        return password;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public TWXPdfIHandler getHandler() {
        return handler;
    }

    public void setHandler(TWXPdfIHandler handler) {
        this.handler = handler;
    }

    public int getFocusBackground() {
        return focusBackground;
    }

    public void setFocusBackground(int focusBackground) {
        this.focusBackground = focusBackground;
    }

    /** A scale of the toolbar title's text size, 1 by default. */
    public float getTitleSize() {
        return titleSize;
    }

    public void setTitleSize(float titleSize) {
        this.titleSize = titleSize;
    }

    public int getToolbarIconTintColor() {
        return toolbarIconTintColor;
    }

    public void setToolbarIconTintColor(int toolbarIconTintColor) {
        this.toolbarIconTintColor = toolbarIconTintColor;
    }

    public int getToolbarTextColor() {
        return toolbarTextColor;
    }

    public void setToolbarTextColor(int toolbarTextColor) {
        this.toolbarTextColor = toolbarTextColor;
    }

    public int getToolbarColor() {
        return toolbarColor;
    }

    public void setToolbarColor(int toolbarColor) {
        this.toolbarColor = toolbarColor;
    }

    public boolean isToolbarShareButtonVisible() {
        return toolbarShareButtonVisible;
    }

    public void setToolbarShareButtonVisible(boolean toolbarShareButtonVisible) {
        this.toolbarShareButtonVisible = toolbarShareButtonVisible;
    }

    public String getTitleTypefacePath() {
        return titleTypefacePath;
    }

    public void setTitleTypefacePath(String titleTypefacePath) {
        this.titleTypefacePath = titleTypefacePath;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }
}
