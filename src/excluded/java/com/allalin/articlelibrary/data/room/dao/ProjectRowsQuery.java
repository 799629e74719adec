package com.allalin.articlelibrary.data.room.dao;

import S2.i2_2;

import androidx.room.H_2;
import androidx.room.N_2;

import com.allalin.articlelibrary.data.room.converter.DateTypeConverter;
import com.allalin.articlelibrary.data.room.models.TWXProject;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Maps rows of a Room query on the projects table into TWXProject objects, one per row, in cursor
 * order.
 */
public final class ProjectRowsQuery extends F1.c_2 {
    /**
     * The boolean passed to the base class is fixed at false here; the tables array is handed
     * through unchanged.
     */
    public ProjectRowsQuery(N_2 sourceQuery, H_2 db, String[] tables) {
        super(db, sourceQuery, false, tables);
    }

    /**
     * Column indexes are resolved once by name before the row loop, so the per-row reads depend
     * only on the query's column set, not its column order.
     */
    @Override
    public List<TWXProject> convertRows(K1.c_2 statement) {
        int idIndex = i2_2.e(statement, "id");
        int titleFontIdIndex = i2_2.e(statement, "title_font_id");
        int isFavouriteIndex = i2_2.e(statement, "is_favourite");
        int lastVisitIndex = i2_2.e(statement, "last_visit");
        int qrCodeUriIndex = i2_2.e(statement, "qrCodeUri");
        int nameIndex = i2_2.e(statement, "name");
        int modeIndex = i2_2.e(statement, "mode");
        int jsonEtagIndex = i2_2.e(statement, "json_etag");
        int resourceEtagIndex = i2_2.e(statement, "resource_etag");
        int titleIndex = i2_2.e(statement, "title");
        int subscriptionTypeIndex = i2_2.e(statement, "subscription_type");
        int summaryIndex = i2_2.e(statement, "summary");
        int logoUrlIndex = i2_2.e(statement, "logo_url");
        int navBarForegroundColorIndex = i2_2.e(statement, "nav_bar_foreground_color");
        int navBarBackgroundColorIndex = i2_2.e(statement, "nav_bar_background_color");
        int navBarTintColorIndex = i2_2.e(statement, "nav_bar_tint_color");
        int appTintColorIndex = i2_2.e(statement, "app_tint_color");
        int supportEmailIndex = i2_2.e(statement, "support_email");
        int promptForAppStoreRatingIndex = i2_2.e(statement, "prompt_for_app_store_rating");
        int promptForAppUpdatesIndex = i2_2.e(statement, "prompt_for_app_updates");
        int allowSocialSharingIndex = i2_2.e(statement, "allow_social_sharing");
        int googleAnalyticsKeyIndex = i2_2.e(statement, "google_analytics_key");
        int nextFullReloadIndex = i2_2.e(statement, "next_full_reload");
        int supportedOrientationsIndex = i2_2.e(statement, "supported_orientations");
        int entitlementsUrlIndex = i2_2.e(statement, "entitlements_url");
        int entitlementsUrlStyleIndex = i2_2.e(statement, "entitlements_url_style");
        int entitlementsAutoLogoutIndex = i2_2.e(statement, "entitlements_auto_logout");
        int entitlementsLoginTitleIndex = i2_2.e(statement, "entitlements_login_title");
        int entitlementsLogoutTitleIndex = i2_2.e(statement, "entitlements_logout_title");
        int entitlementTokenIndex = i2_2.e(statement, "entitlement_token");
        int titleFontSizeIndex = i2_2.e(statement, "title_font_size");
        int offlineModeIndex = i2_2.e(statement, "offline_mode");
        int privacyPolicyButtonTitleIndex = i2_2.e(statement, "privacy_policy_button_title");
        int privacyPolicyUrlIndex = i2_2.e(statement, "privacy_policy_url");
        int keepAllDataOfflineIndex = i2_2.e(statement, "keep_all_data_offline");
        int entitlementsLoginDescriptionIndex = i2_2.e(statement, "entitlements_login_description");
        int entitlementsLogoutDescriptionIndex = i2_2.e(statement, "entitlements_logout_description");
        int searchCellStyleIdIndex = i2_2.e(statement, "search_cell_style_id");
        int searchCollectionStyleIdIndex = i2_2.e(statement, "search_collection_style_id");
        int downloadsCellStyleIdIndex = i2_2.e(statement, "downloads_cell_style_id");
        int downloadsCollectionStyleIdIndex = i2_2.e(statement, "downloads_collection_style_id");
        int libraryCellStyleIdIndex = i2_2.e(statement, "library_cell_style_id");
        int libraryCollectionStyleIdIndex = i2_2.e(statement, "library_collection_style_id");
        int useHamburgerMenuIndex = i2_2.e(statement, "use_hamburger_menu");
        int hamburgerMenuWidthIndex = i2_2.e(statement, "hamburger_menu_width");
        int hamburgerMenuHeightIndex = i2_2.e(statement, "hamburger_menu_height");
        int ownerIndex = i2_2.e(statement, "owner");
        int showUnpublishedIndex = i2_2.e(statement, "show_unpublished");
        int blurWhenInBackgroundIndex = i2_2.e(statement, "blur_when_in_background");
        int savePdfReadPositionIndex = i2_2.e(statement, "save_pdf_read_position");
        // An empty result yields an empty list, never null.
        List<TWXProject> projects = new ArrayList<>();
        // Each call advances to the next row; the loop ends when no rows remain.
        while (statement.a0()) {
            // The id is read without a null check, so it is treated as a required column.
            String id = statement.P(idIndex);
            // Owner starts as null and is set only when its column holds a value further down.
            String owner = null;
            String titleFontId = statement.isNull(titleFontIdIndex) ? null : statement.P(titleFontIdIndex);
            // Booleans are stored as integers; any non-zero value reads as true and 0 as false.
            boolean isFavourite = ((int) statement.getLong(isFavouriteIndex)) != 0;
            // A null column becomes a null Long before conversion, so the converter receives null
            // instead of 0 for missing dates.
            Date lastVisit = DateTypeConverter.toDate(statement.isNull(lastVisitIndex) ? null : Long.valueOf(statement.getLong(lastVisitIndex)));
            String qrCodeUri = statement.isNull(qrCodeUriIndex) ? null : statement.P(qrCodeUriIndex);
            String name = statement.isNull(nameIndex) ? null : statement.P(nameIndex);
            String mode = statement.isNull(modeIndex) ? null : statement.P(modeIndex);
            String jsonEtag = statement.isNull(jsonEtagIndex) ? null : statement.P(jsonEtagIndex);
            String resourceEtag = statement.isNull(resourceEtagIndex) ? null : statement.P(resourceEtagIndex);
            String title = statement.isNull(titleIndex) ? null : statement.P(titleIndex);
            String subscriptionType = statement.isNull(subscriptionTypeIndex) ? null : statement.P(subscriptionTypeIndex);
            String summary = statement.isNull(summaryIndex) ? null : statement.P(summaryIndex);
            String logoUrl = statement.isNull(logoUrlIndex) ? null : statement.P(logoUrlIndex);
            String navBarForegroundColor = statement.isNull(navBarForegroundColorIndex) ? null : statement.P(navBarForegroundColorIndex);
            String navBarBackgroundColor = statement.isNull(navBarBackgroundColorIndex) ? null : statement.P(navBarBackgroundColorIndex);
            String navBarTintColor = statement.isNull(navBarTintColorIndex) ? null : statement.P(navBarTintColorIndex);
            String appTintColor = statement.isNull(appTintColorIndex) ? null : statement.P(appTintColorIndex);
            String supportEmail = statement.isNull(supportEmailIndex) ? null : statement.P(supportEmailIndex);
            // These three flags share the integer-to-boolean rule used for isFavourite.
            boolean promptForAppStoreRating = ((int) statement.getLong(promptForAppStoreRatingIndex)) != 0;
            boolean promptForAppUpdates = ((int) statement.getLong(promptForAppUpdatesIndex)) != 0;
            boolean allowSocialSharing = ((int) statement.getLong(allowSocialSharingIndex)) != 0;
            String googleAnalyticsKey = statement.isNull(googleAnalyticsKeyIndex) ? null : statement.P(googleAnalyticsKeyIndex);
            // Same null handling as lastVisit: an empty column is passed as null, not as epoch
            // zero.
            Date nextFullReload = DateTypeConverter.toDate(statement.isNull(nextFullReloadIndex) ? null : Long.valueOf(statement.getLong(nextFullReloadIndex)));
            String supportedOrientations = statement.isNull(supportedOrientationsIndex) ? null : statement.P(supportedOrientationsIndex);
            String entitlementsUrl = statement.isNull(entitlementsUrlIndex) ? null : statement.P(entitlementsUrlIndex);
            String entitlementsUrlStyle = statement.isNull(entitlementsUrlStyleIndex) ? null : statement.P(entitlementsUrlStyleIndex);
            boolean entitlementsAutoLogout = ((int) statement.getLong(entitlementsAutoLogoutIndex)) != 0;
            String entitlementsLoginTitle = statement.isNull(entitlementsLoginTitleIndex) ? null : statement.P(entitlementsLoginTitleIndex);
            String entitlementsLogoutTitle = statement.isNull(entitlementsLogoutTitleIndex) ? null : statement.P(entitlementsLogoutTitleIndex);
            String entitlementToken = statement.isNull(entitlementTokenIndex) ? null : statement.P(entitlementTokenIndex);
            // Read as a double and narrowed to float; a null column gives 0.0 here since no null
            // check is made.
            float titleFontSize = (float) statement.getDouble(titleFontSizeIndex);
            boolean offlineMode = ((int) statement.getLong(offlineModeIndex)) != 0;
            String privacyPolicyButtonTitle = statement.isNull(privacyPolicyButtonTitleIndex) ? null : statement.P(privacyPolicyButtonTitleIndex);
            String privacyPolicyUrl = statement.isNull(privacyPolicyUrlIndex) ? null : statement.P(privacyPolicyUrlIndex);
            boolean keepAllDataOffline = ((int) statement.getLong(keepAllDataOfflineIndex)) != 0;
            String entitlementsLoginDescription = statement.isNull(entitlementsLoginDescriptionIndex) ? null : statement.P(entitlementsLoginDescriptionIndex);
            String entitlementsLogoutDescription = statement.isNull(entitlementsLogoutDescriptionIndex) ? null : statement.P(entitlementsLogoutDescriptionIndex);
            String searchCellStyleId = statement.isNull(searchCellStyleIdIndex) ? null : statement.P(searchCellStyleIdIndex);
            String searchCollectionStyleId = statement.isNull(searchCollectionStyleIdIndex) ? null : statement.P(searchCollectionStyleIdIndex);
            String downloadsCellStyleId = statement.isNull(downloadsCellStyleIdIndex) ? null : statement.P(downloadsCellStyleIdIndex);
            String downloadsCollectionStyleId = statement.isNull(downloadsCollectionStyleIdIndex) ? null : statement.P(downloadsCollectionStyleIdIndex);
            String libraryCellStyleId = statement.isNull(libraryCellStyleIdIndex) ? null : statement.P(libraryCellStyleIdIndex);
            String libraryCollectionStyleId = statement.isNull(libraryCollectionStyleIdIndex) ? null : statement.P(libraryCollectionStyleIdIndex);
            // Numeric columns without a null check default to 0 or false when the column is null.
            boolean useHamburgerMenu = ((int) statement.getLong(useHamburgerMenuIndex)) != 0;
            // Width and height are narrowed from double to float, so values beyond float precision
            // lose digits.
            float hamburgerMenuWidth = (float) statement.getDouble(hamburgerMenuWidthIndex);
            float hamburgerMenuHeight = (float) statement.getDouble(hamburgerMenuHeightIndex);
            // Unlike the other nullable strings, owner is assigned inside an if block; the effect
            // is the same, null when the column is empty.
            if (!statement.isNull(ownerIndex)) {
                owner = statement.P(ownerIndex);
            }
            boolean showUnpublished = ((int) statement.getLong(showUnpublishedIndex)) != 0;
            boolean blurWhenInBackground = ((int) statement.getLong(blurWhenInBackgroundIndex)) != 0;
            boolean savePdfReadPosition = ((int) statement.getLong(savePdfReadPositionIndex)) != 0;
            // Arguments must stay in the exact order of the TWXProject constructor; many
            // neighbours share the String type, so a swap compiles but stores values in the wrong
            // fields.
            projects.add(new TWXProject(id, titleFontId, isFavourite, lastVisit, qrCodeUri, name, mode, jsonEtag, resourceEtag, title, subscriptionType, summary, logoUrl, navBarForegroundColor, navBarBackgroundColor, navBarTintColor, appTintColor, supportEmail, promptForAppStoreRating, promptForAppUpdates, allowSocialSharing, googleAnalyticsKey, nextFullReload, supportedOrientations, entitlementsUrl, entitlementsUrlStyle, entitlementsAutoLogout, entitlementsLoginTitle, entitlementsLogoutTitle, entitlementToken, titleFontSize, offlineMode, privacyPolicyButtonTitle, privacyPolicyUrl, keepAllDataOffline, entitlementsLoginDescription, entitlementsLogoutDescription, searchCellStyleId, searchCollectionStyleId, downloadsCellStyleId, downloadsCollectionStyleId, libraryCellStyleId, libraryCollectionStyleId, useHamburgerMenu, hamburgerMenuWidth, hamburgerMenuHeight, owner, showUnpublished, blurWhenInBackground, savePdfReadPosition));
        }
        return projects;
    }
}
