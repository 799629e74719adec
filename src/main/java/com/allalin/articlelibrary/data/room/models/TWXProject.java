/*
 * Holds one project's settings as a value object that is stored as a row and parcelled between
 * screens. The full constructor fixes most fields, and only the fields with setters can change
 * afterwards. Entitlement state is read on demand: supportsEntitlements looks at the URL, while
 * hasEntitlementToken and getEntitlementTokenValue look at the token. Parcelling sends the whole
 * object through Java serialization, and the advanced filter log sits in a per-project folder
 * under the local path.
 */
package com.allalin.articlelibrary.data.room.models;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.allalin.articlelibrary.kits.TWXFileKit;

import java.io.File;
import java.io.Serializable;
import java.util.Date;

/**
 * A publication project with its settings from the platform (table projects). Travels between
 * screens as the "project" extra.
 */
public class TWXProject implements Parcelable, Serializable {
    /**
     * Rebuilds a project by reading back the single serializable value that writeToParcel wrote;
     * the cast assumes that value is a TWXProject, so a parcel written by another type throws
     * ClassCastException.
     */
    public static final Creator<TWXProject> CREATOR = new Creator<TWXProject>() {
        @Override
        public TWXProject createFromParcel(Parcel in) {
            return (TWXProject) in.readSerializable();
        }

        @Override
        public TWXProject[] newArray(int size) {
            return new TWXProject[size];
        }
    };

    /**
     * The only field both constructors set, with no setter, so it never changes after
     * construction; it also names the project's folder in getAdvancedFilterLogPath.
     */
    private String id;
    private String titleFontId;
    /**
     * No setter, so the flag is fixed at construction; it is read through isFavourite(), the one
     * boolean getter without a get prefix.
     */
    private boolean isFavourite;
    /**
     * One of the few mutable fields, replaced through setLastVisit; it starts as null with the
     * id-only constructor.
     */
    private Date lastVisit;
    private String lastRecievedUri;
    private String name;
    private String mode;
    /**
     * Like most fields, the two etags have no setter, so storing new values means building a new
     * TWXProject with the full constructor.
     */
    private String jsonEtag;
    private String resourceEtag;
    private String title;
    private String subscriptionType;
    private String summary;
    private String logoUrl;
    private String navBarForegroundColor;
    private String navBarBackgroundColor;
    private String navBarTintColor;
    private String appTintColor;
    private String supportEmail;
    private boolean promptForAppStoreRating;
    private boolean promptForAppUpdates;
    private boolean allowSocialSharing;
    private String googleAnalyticsKey;
    /**
     * A Date with no setter, but getNextFullReload hands out the held object itself, so a caller
     * that changes that Date changes this project.
     */
    private Date nextFullReload;
    private String supportedOrientations;
    /**
     * Decides supportsEntitlements: null or empty means the project has no entitlements.
     */
    private String entitlementsUrl;
    private String entitlementsUrlStyle;
    private boolean entitlementsAutoLogout;
    private String entitlementsLoginTitle;
    private String entitlementsLogoutTitle;
    /**
     * May be null, empty or set; only setEntitlementToken changes it after construction, and the
     * two token helpers below read it.
     */
    private String entitlementToken;
    /**
     * 0f with the id-only constructor until setTitleFontSize gives a size.
     */
    private float titleFontSize;
    private boolean offlineMode;
    private String privacyPolicyButtonTitle;
    private String privacyPolicyUrl;
    private boolean keepAllDataOffline;
    private String entitlementsLoginDescription;
    private String entitlementsLogoutDescription;
    /**
     * Six style ids in cell and collection pairs, one pair each for search, downloads and library;
     * each is fixed at construction and null with the id-only constructor.
     */
    private String searchCellStyleId;
    private String searchCollectionStyleId;
    private String downloadsCellStyleId;
    private String downloadsCollectionStyleId;
    private String libraryCellStyleId;
    private String libraryCollectionStyleId;
    private boolean useHamburgerMenu;
    /**
     * Both sizes are 0f with the id-only constructor and have no setters.
     */
    private float hamburgerMenuWidth;
    private float hamburgerMenuHeight;
    private String owner;
    private boolean showUnpublished;
    private boolean blurWhenInBackground;
    private boolean savePdfReadPosition;

    /**
     * Takes every field in declaration order. Many neighbouring parameters share a type, in runs
     * of Strings, booleans and floats, so two swapped arguments still compile and silently land in
     * the wrong fields; callers must keep this exact order.
     */
    public TWXProject(String id, String titleFontId, boolean isFavourite, Date lastVisit,
            String lastRecievedUri, String name, String mode, String jsonEtag, String resourceEtag,
            String title, String subscriptionType, String summary, String logoUrl,
            String navBarForegroundColor, String navBarBackgroundColor, String navBarTintColor,
            String appTintColor, String supportEmail, boolean promptForAppStoreRating,
            boolean promptForAppUpdates, boolean allowSocialSharing, String googleAnalyticsKey,
            Date nextFullReload, String supportedOrientations, String entitlementsUrl,
            String entitlementsUrlStyle, boolean entitlementsAutoLogout, String entitlementsLoginTitle,
            String entitlementsLogoutTitle, String entitlementToken, float titleFontSize,
            boolean offlineMode, String privacyPolicyButtonTitle, String privacyPolicyUrl,
            boolean keepAllDataOffline, String entitlementsLoginDescription,
            String entitlementsLogoutDescription, String searchCellStyleId, String searchCollectionStyleId,
            String downloadsCellStyleId, String downloadsCollectionStyleId, String libraryCellStyleId,
            String libraryCollectionStyleId, boolean useHamburgerMenu, float hamburgerMenuWidth,
            float hamburgerMenuHeight, String owner, boolean showUnpublished, boolean blurWhenInBackground,
            boolean savePdfReadPosition) {
        this.id = id;
        this.titleFontId = titleFontId;
        this.isFavourite = isFavourite;
        this.lastVisit = lastVisit;
        this.lastRecievedUri = lastRecievedUri;
        this.name = name;
        this.mode = mode;
        this.jsonEtag = jsonEtag;
        this.resourceEtag = resourceEtag;
        this.title = title;
        this.subscriptionType = subscriptionType;
        this.summary = summary;
        this.logoUrl = logoUrl;
        this.navBarForegroundColor = navBarForegroundColor;
        this.navBarBackgroundColor = navBarBackgroundColor;
        this.navBarTintColor = navBarTintColor;
        this.appTintColor = appTintColor;
        this.supportEmail = supportEmail;
        this.promptForAppStoreRating = promptForAppStoreRating;
        this.promptForAppUpdates = promptForAppUpdates;
        this.allowSocialSharing = allowSocialSharing;
        this.googleAnalyticsKey = googleAnalyticsKey;
        this.nextFullReload = nextFullReload;
        this.supportedOrientations = supportedOrientations;
        this.entitlementsUrl = entitlementsUrl;
        this.entitlementsUrlStyle = entitlementsUrlStyle;
        this.entitlementsAutoLogout = entitlementsAutoLogout;
        this.entitlementsLoginTitle = entitlementsLoginTitle;
        this.entitlementsLogoutTitle = entitlementsLogoutTitle;
        this.entitlementToken = entitlementToken;
        this.titleFontSize = titleFontSize;
        this.offlineMode = offlineMode;
        this.privacyPolicyButtonTitle = privacyPolicyButtonTitle;
        this.privacyPolicyUrl = privacyPolicyUrl;
        this.keepAllDataOffline = keepAllDataOffline;
        this.entitlementsLoginDescription = entitlementsLoginDescription;
        this.entitlementsLogoutDescription = entitlementsLogoutDescription;
        this.searchCellStyleId = searchCellStyleId;
        this.searchCollectionStyleId = searchCollectionStyleId;
        this.downloadsCellStyleId = downloadsCellStyleId;
        this.downloadsCollectionStyleId = downloadsCollectionStyleId;
        this.libraryCellStyleId = libraryCellStyleId;
        this.libraryCollectionStyleId = libraryCollectionStyleId;
        this.useHamburgerMenu = useHamburgerMenu;
        this.hamburgerMenuWidth = hamburgerMenuWidth;
        this.hamburgerMenuHeight = hamburgerMenuHeight;
        this.owner = owner;
        this.showUnpublished = showUnpublished;
        this.blurWhenInBackground = blurWhenInBackground;
        this.savePdfReadPosition = savePdfReadPosition;
    }

    /**
     * Builds a project that knows only its id: every other field keeps its Java default of null,
     * false or 0f, and only the fields with setters can be filled in later.
     */
    public TWXProject(String id) {
        this.id = id;
    }

    public String getId() { return id; }
    public String getTitleFontId() { return titleFontId; }
    public boolean isFavourite() { return isFavourite; }
    public Date getLastVisit() { return lastVisit; }
    public String getLastRecievedUri() { return lastRecievedUri; }
    public String getName() { return name; }
    public String getMode() { return mode; }
    public String getJsonEtag() { return jsonEtag; }
    public String getResourceEtag() { return resourceEtag; }
    public String getTitle() { return title; }
    public String getSubscriptionType() { return subscriptionType; }
    public String getSummary() { return summary; }
    public String getLogoUrl() { return logoUrl; }
    public String getNavBarForegroundColor() { return navBarForegroundColor; }
    public String getNavBarBackgroundColor() { return navBarBackgroundColor; }
    public String getNavBarTintColor() { return navBarTintColor; }
    public String getAppTintColor() { return appTintColor; }
    public String getSupportEmail() { return supportEmail; }
    public boolean getPromptForAppStoreRating() { return promptForAppStoreRating; }
    public boolean getPromptForAppUpdates() { return promptForAppUpdates; }
    public boolean getAllowSocialSharing() { return allowSocialSharing; }
    public String getGoogleAnalyticsKey() { return googleAnalyticsKey; }
    public Date getNextFullReload() { return nextFullReload; }
    public String getSupportedOrientations() { return supportedOrientations; }
    public String getEntitlementsUrl() { return entitlementsUrl; }
    public String getEntitlementsUrlStyle() { return entitlementsUrlStyle; }
    public boolean getEntitlementsAutoLogout() { return entitlementsAutoLogout; }
    public String getEntitlementsLoginTitle() { return entitlementsLoginTitle; }
    public String getEntitlementsLogoutTitle() { return entitlementsLogoutTitle; }
    public String getEntitlementToken() { return entitlementToken; }
    public float getTitleFontSize() { return titleFontSize; }
    public boolean getOfflineMode() { return offlineMode; }
    public String getPrivacyPolicyButtonTitle() { return privacyPolicyButtonTitle; }
    public String getPrivacyPolicyUrl() { return privacyPolicyUrl; }
    public boolean getKeepAllDataOffline() { return keepAllDataOffline; }
    public String getEntitlementsLoginDescription() { return entitlementsLoginDescription; }
    public String getEntitlementsLogoutDescription() { return entitlementsLogoutDescription; }
    public String getSearchCellStyleId() { return searchCellStyleId; }
    public String getSearchCollectionStyleId() { return searchCollectionStyleId; }
    public String getDownloadsCellStyleId() { return downloadsCellStyleId; }
    public String getDownloadsCollectionStyleId() { return downloadsCollectionStyleId; }
    public String getLibraryCellStyleId() { return libraryCellStyleId; }
    public String getLibraryCollectionStyleId() { return libraryCollectionStyleId; }
    public boolean getUseHamburgerMenu() { return useHamburgerMenu; }
    public float getHamburgerMenuWidth() { return hamburgerMenuWidth; }
    public float getHamburgerMenuHeight() { return hamburgerMenuHeight; }
    public String getOwner() { return owner; }
    public boolean getShowUnpublished() { return showUnpublished; }
    public boolean getBlurWhenInBackground() { return blurWhenInBackground; }
    public boolean getSavePdfReadPosition() { return savePdfReadPosition; }

    /**
     * These setters cover the only fields that can change after construction; each stores the
     * value as given, with no check, so null and empty strings are kept as they are.
     */
    public void setLastVisit(Date lastVisit) { this.lastVisit = lastVisit; }
    public void setLastRecievedUri(String lastRecievedUri) { this.lastRecievedUri = lastRecievedUri; }
    public void setTitle(String title) { this.title = title; }
    public void setNavBarForegroundColor(String navBarForegroundColor) { this.navBarForegroundColor = navBarForegroundColor; }
    public void setNavBarBackgroundColor(String navBarBackgroundColor) { this.navBarBackgroundColor = navBarBackgroundColor; }
    public void setNavBarTintColor(String navBarTintColor) { this.navBarTintColor = navBarTintColor; }
    /**
     * Passing null or "" makes hasEntitlementToken false, and getEntitlementTokenValue then gives
     * "" in both cases.
     */
    public void setEntitlementToken(String entitlementToken) { this.entitlementToken = entitlementToken; }
    public void setTitleFontSize(float titleFontSize) { this.titleFontSize = titleFontSize; }
    public void setOfflineMode(boolean offlineMode) { this.offlineMode = offlineMode; }
    public void setKeepAllDataOffline(boolean keepAllDataOffline) { this.keepAllDataOffline = keepAllDataOffline; }
    public void setShowUnpublished(boolean showUnpublished) { this.showUnpublished = showUnpublished; }

    /** The token for calls and pages: the stored entitlement token, or "" when there is none. */
    public String getEntitlementTokenValue() {
        return entitlementToken == null ? "" : entitlementToken;
    }

    public boolean hasEntitlementToken() {
        // Stricter than getEntitlementTokenValue, because an empty token counts as missing: null
        // and "" give false, "abc" gives true.
        return entitlementToken != null && !entitlementToken.isEmpty();
    }

    /** A project supports entitlements when the platform gave it an entitlements URL. */
    public boolean supportsEntitlements() {
        // Only the URL decides; entitlementsUrlStyle, the login and logout titles and the token
        // play no part, so a project can support entitlements while holding no token.
        return entitlementsUrl != null && !entitlementsUrl.isEmpty();
    }

    public String getAdvancedFilterLogPath(Context context) {
        // Joins the local folder and the project id; for example, id "p1" gives "<local
        // path>/p1/advanced-filter.log". The file itself is not touched.
        return TWXFileKit.localPath(context) + "/" + id + "/advanced-filter.log";
    }

    public boolean hasAdvancedFilterLog(Context context) {
        // Checks the disk on every call and caches nothing; File.exists is also true when a
        // directory has that path.
        return new File(getAdvancedFilterLogPath(context)).exists();
    }

    @Override
    public int describeContents() {
        // 0 because the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the whole project as one Java-serialized value, which CREATOR reads back, so the
        // two must stay paired; every field type must stay Serializable, as String, Date and
        // primitives are, or writing fails.
        dest.writeSerializable(this);
    }
}
