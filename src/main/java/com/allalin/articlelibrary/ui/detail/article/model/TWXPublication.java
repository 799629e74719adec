/*
 * Holds a publication's settings as private fields, each with one getter and one setter and no
 * checks or derived values, so every value is what the last setter call stored. Until set, the
 * text values and publicationXml are null and every flag is false, so a new object reports
 * isValidPublication() as false.
 */
package com.allalin.articlelibrary.ui.detail.article.model;

import com.allalin.articlelibrary.ui.detail.article.util.TWXPublicationUtil;

/**
 * The publication element's settings, and whether its articles have the orientations it promises.
 */
public final class TWXPublication {
    /**
     * Kept as the text it was given; nothing here turns it into a flag.
     */
    private String bothOrientations;
    private String number;
    private String name;
    private String version;
    private String readingStyle;
    /**
     * Stored apart from isValidPublication; the setters do not keep the two in step.
     */
    private String validationError;
    private boolean isHorizontalOnly;
    private boolean isValidPublication;
    private boolean isShowStatusBar;
    private boolean isScrubber;
    private boolean isScrollEnabled;
    /**
     * One of the layouts in TWXPublicationUtil.XmlTypes, such as TABLET_IPAD for 1024x768, or null
     * when none was set.
     */
    private TWXPublicationUtil.XmlTypes publicationXml;

    public String getBothOrientations() {
        return bothOrientations;
    }

    public void setBothOrientations(String bothOrientations) {
        this.bothOrientations = bothOrientations;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getReadingStyle() {
        return readingStyle;
    }

    public void setReadingStyle(String readingStyle) {
        this.readingStyle = readingStyle;
    }

    public String getValidationError() {
        return validationError;
    }

    public void setValidationError(String validationError) {
        this.validationError = validationError;
    }

    public boolean isHorizontalOnly() {
        return isHorizontalOnly;
    }

    public void setHorizontalOnly(boolean isHorizontalOnly) {
        this.isHorizontalOnly = isHorizontalOnly;
    }

    public boolean isValidPublication() {
        return isValidPublication;
    }

    /**
     * Only stores the result; this class does no orientation check itself.
     */
    public void setValidPublication(boolean isValidPublication) {
        this.isValidPublication = isValidPublication;
    }

    public boolean isShowStatusBar() {
        return isShowStatusBar;
    }

    public void setShowStatusBar(boolean isShowStatusBar) {
        this.isShowStatusBar = isShowStatusBar;
    }

    public boolean isScrubber() {
        return isScrubber;
    }

    public void setScrubber(boolean isScrubber) {
        this.isScrubber = isScrubber;
    }

    public boolean isScrollEnabled() {
        return isScrollEnabled;
    }

    public void setScrollEnabled(boolean isScrollEnabled) {
        this.isScrollEnabled = isScrollEnabled;
    }

    /**
     * Null until setPublicationXml is called with a value.
     */
    public TWXPublicationUtil.XmlTypes getPublicationXml() {
        return publicationXml;
    }

    public void setPublicationXml(TWXPublicationUtil.XmlTypes publicationXml) {
        this.publicationXml = publicationXml;
    }
}
