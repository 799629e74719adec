/*
 * Turns the rows of a Room paged query into TWXProject objects. The constructor hands the source
 * query, the database and a set of table names to LimitOffsetDataSource, which runs the paged
 * windows of that query. For each window, convertRows receives the prepared SQLiteStatement. It
 * first resolves every column position by name, then steps through the rows and builds one
 * TWXProject per row. Text columns map NULL to null, and integer flags become booleans.
 */
package com.allalin.articlelibrary.data.room.dao;

import androidx.room.util.SQLiteStatementUtil;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.paging.LimitOffsetDataSource;
import androidx.sqlite.SQLiteStatement;

import com.allalin.articlelibrary.data.room.converter.DateTypeConverter;
import com.allalin.articlelibrary.data.room.models.TWXProject;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Room's limit-offset paging calls convertRows with each page's statement. This class supplies
 * only the row mapping.
 */
public final class ProjectRowsQuery extends LimitOffsetDataSource<TWXProject> {
    /**
     * The tables array names the tables whose changes invalidate this paged source. The query is
     * the one that gets paged, and the third argument is fixed at false.
     */
    public ProjectRowsQuery(RoomSQLiteQuery sourceQuery, RoomDatabase db, String[] tables) {
        super(db, sourceQuery, false, tables);
    }

    /**
     * Produces a new list for each call and never closes or resets the statement. Stepping past
     * the last row is left to the caller.
     */
    @Override
    public List<TWXProject> convertRows(SQLiteStatement statement) {
        // All column positions are looked up before any row is read. A query that lacks any of
        // these names throws at this stage, even when it returns no rows. Positions come from the
        // statement's column names, so column order in the SQL does not matter.
        int idIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "id");
        int titleFontIdIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "title_font_id");
        int isFavouriteIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "is_favourite");
        int lastVisitIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "last_visit");
        int qrCodeUriIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "qrCodeUri");
        int nameIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "name");
        int modeIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "mode");
        int jsonEtagIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "json_etag");
        int resourceEtagIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "resource_etag");
        int titleIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "title");
        int subscriptionTypeIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "subscription_type");
        int summaryIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "summary");
        int logoUrlIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "logo_url");
        int navBarForegroundColorIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "nav_bar_foreground_color");
        int navBarBackgroundColorIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "nav_bar_background_color");
        int navBarTintColorIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "nav_bar_tint_color");
        int appTintColorIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "app_tint_color");
        int supportEmailIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "support_email");
        // The columns from here on are resolved the same way. Each index must stay paired with the
        // read below that uses it and with the constructor argument in the same slot.
        int promptForAppStoreRatingIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "prompt_for_app_store_rating");
        int promptForAppUpdatesIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "prompt_for_app_updates");
        int allowSocialSharingIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "allow_social_sharing");
        int googleAnalyticsKeyIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "google_analytics_key");
        int nextFullReloadIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "next_full_reload");
        int supportedOrientationsIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "supported_orientations");
        int entitlementsUrlIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "entitlements_url");
        int entitlementsUrlStyleIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "entitlements_url_style");
        int entitlementsAutoLogoutIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "entitlements_auto_logout");
        int entitlementsLoginTitleIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "entitlements_login_title");
        int entitlementsLogoutTitleIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "entitlements_logout_title");
        int entitlementTokenIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "entitlement_token");
        int titleFontSizeIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "title_font_size");
        int offlineModeIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "offline_mode");
        int privacyPolicyButtonTitleIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "privacy_policy_button_title");
        int privacyPolicyUrlIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "privacy_policy_url");
        int keepAllDataOfflineIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "keep_all_data_offline");
        int entitlementsLoginDescriptionIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "entitlements_login_description");
        int entitlementsLogoutDescriptionIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "entitlements_logout_description");
        int searchCellStyleIdIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "search_cell_style_id");
        int searchCollectionStyleIdIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "search_collection_style_id");
        int downloadsCellStyleIdIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "downloads_cell_style_id");
        int downloadsCollectionStyleIdIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "downloads_collection_style_id");
        int libraryCellStyleIdIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "library_cell_style_id");
        int libraryCollectionStyleIdIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "library_collection_style_id");
        int useHamburgerMenuIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "use_hamburger_menu");
        int hamburgerMenuWidthIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "hamburger_menu_width");
        int hamburgerMenuHeightIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "hamburger_menu_height");
        // The owner position is resolved here even though its value is read after the hamburger
        // menu sizes. The order of these lookups has no effect on the result.
        int ownerIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "owner");
        int showUnpublishedIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "show_unpublished");
        int blurWhenInBackgroundIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "blur_when_in_background");
        int savePdfReadPositionIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "save_pdf_read_position");
        // The list starts empty, so a statement with no rows yields an empty list rather than
        // null.
        List<TWXProject> projects = new ArrayList<>();
        // Each step advances to the next row. The loop ends when step returns false, so rows are
        // added in the order the query produces them.
        while (statement.step()) {
            // The id is read with getText and no isNull check, unlike the nullable text columns
            // that follow.
            String id = statement.getText(idIndex);
            // The owner starts as null and is only replaced when its column is non-NULL. This
            // gives the same result as the ternary pattern used for the other text columns.
            String owner = null;
            String titleFontId = statement.isNull(titleFontIdIndex) ? null : statement.getText(titleFontIdIndex);
            // Flags are stored as integers, and any non-zero value counts as true. For example, 1
            // or 2 give true and 0 gives false. A NULL flag reads as 0 through getLong, so it also
            // gives false.
            boolean isFavourite = ((int) statement.getLong(isFavouriteIndex)) != 0;
            // The isNull check runs before getLong, so a NULL timestamp reaches
            // DateTypeConverter.toDate as a null Long instead of 0. Any stored number is boxed and
            // passed through unchanged.
            Date lastVisit = DateTypeConverter.toDate(statement.isNull(lastVisitIndex) ? null : Long.valueOf(statement.getLong(lastVisitIndex)));
            String qrCodeUri = statement.isNull(qrCodeUriIndex) ? null : statement.getText(qrCodeUriIndex);
            String name = statement.isNull(nameIndex) ? null : statement.getText(nameIndex);
            String mode = statement.isNull(modeIndex) ? null : statement.getText(modeIndex);
            String jsonEtag = statement.isNull(jsonEtagIndex) ? null : statement.getText(jsonEtagIndex);
            String resourceEtag = statement.isNull(resourceEtagIndex) ? null : statement.getText(resourceEtagIndex);
            String title = statement.isNull(titleIndex) ? null : statement.getText(titleIndex);
            String subscriptionType = statement.isNull(subscriptionTypeIndex) ? null : statement.getText(subscriptionTypeIndex);
            String summary = statement.isNull(summaryIndex) ? null : statement.getText(summaryIndex);
            String logoUrl = statement.isNull(logoUrlIndex) ? null : statement.getText(logoUrlIndex);
            String navBarForegroundColor = statement.isNull(navBarForegroundColorIndex) ? null : statement.getText(navBarForegroundColorIndex);
            String navBarBackgroundColor = statement.isNull(navBarBackgroundColorIndex) ? null : statement.getText(navBarBackgroundColorIndex);
            String navBarTintColor = statement.isNull(navBarTintColorIndex) ? null : statement.getText(navBarTintColorIndex);
            String appTintColor = statement.isNull(appTintColorIndex) ? null : statement.getText(appTintColorIndex);
            String supportEmail = statement.isNull(supportEmailIndex) ? null : statement.getText(supportEmailIndex);
            boolean promptForAppStoreRating = ((int) statement.getLong(promptForAppStoreRatingIndex)) != 0;
            boolean promptForAppUpdates = ((int) statement.getLong(promptForAppUpdatesIndex)) != 0;
            boolean allowSocialSharing = ((int) statement.getLong(allowSocialSharingIndex)) != 0;
            String googleAnalyticsKey = statement.isNull(googleAnalyticsKeyIndex) ? null : statement.getText(googleAnalyticsKeyIndex);
            // Same NULL-aware conversion as the last visit date, so a NULL here is passed to the
            // converter as null.
            Date nextFullReload = DateTypeConverter.toDate(statement.isNull(nextFullReloadIndex) ? null : Long.valueOf(statement.getLong(nextFullReloadIndex)));
            String supportedOrientations = statement.isNull(supportedOrientationsIndex) ? null : statement.getText(supportedOrientationsIndex);
            String entitlementsUrl = statement.isNull(entitlementsUrlIndex) ? null : statement.getText(entitlementsUrlIndex);
            String entitlementsUrlStyle = statement.isNull(entitlementsUrlStyleIndex) ? null : statement.getText(entitlementsUrlStyleIndex);
            boolean entitlementsAutoLogout = ((int) statement.getLong(entitlementsAutoLogoutIndex)) != 0;
            String entitlementsLoginTitle = statement.isNull(entitlementsLoginTitleIndex) ? null : statement.getText(entitlementsLoginTitleIndex);
            String entitlementsLogoutTitle = statement.isNull(entitlementsLogoutTitleIndex) ? null : statement.getText(entitlementsLogoutTitleIndex);
            String entitlementToken = statement.isNull(entitlementTokenIndex) ? null : statement.getText(entitlementTokenIndex);
            // Sizes are read as doubles and narrowed to float. A NULL size reads as 0.0 because it
            // has no isNull check.
            float titleFontSize = (float) statement.getDouble(titleFontSizeIndex);
            boolean offlineMode = ((int) statement.getLong(offlineModeIndex)) != 0;
            String privacyPolicyButtonTitle = statement.isNull(privacyPolicyButtonTitleIndex) ? null : statement.getText(privacyPolicyButtonTitleIndex);
            String privacyPolicyUrl = statement.isNull(privacyPolicyUrlIndex) ? null : statement.getText(privacyPolicyUrlIndex);
            boolean keepAllDataOffline = ((int) statement.getLong(keepAllDataOfflineIndex)) != 0;
            String entitlementsLoginDescription = statement.isNull(entitlementsLoginDescriptionIndex) ? null : statement.getText(entitlementsLoginDescriptionIndex);
            String entitlementsLogoutDescription = statement.isNull(entitlementsLogoutDescriptionIndex) ? null : statement.getText(entitlementsLogoutDescriptionIndex);
            String searchCellStyleId = statement.isNull(searchCellStyleIdIndex) ? null : statement.getText(searchCellStyleIdIndex);
            String searchCollectionStyleId = statement.isNull(searchCollectionStyleIdIndex) ? null : statement.getText(searchCollectionStyleIdIndex);
            String downloadsCellStyleId = statement.isNull(downloadsCellStyleIdIndex) ? null : statement.getText(downloadsCellStyleIdIndex);
            String downloadsCollectionStyleId = statement.isNull(downloadsCollectionStyleIdIndex) ? null : statement.getText(downloadsCollectionStyleIdIndex);
            String libraryCellStyleId = statement.isNull(libraryCellStyleIdIndex) ? null : statement.getText(libraryCellStyleIdIndex);
            String libraryCollectionStyleId = statement.isNull(libraryCollectionStyleIdIndex) ? null : statement.getText(libraryCollectionStyleIdIndex);
            boolean useHamburgerMenu = ((int) statement.getLong(useHamburgerMenuIndex)) != 0;
            // The menu width and height use the same double-to-float narrowing as the title font
            // size, so NULL gives 0.0f.
            float hamburgerMenuWidth = (float) statement.getDouble(hamburgerMenuWidthIndex);
            float hamburgerMenuHeight = (float) statement.getDouble(hamburgerMenuHeightIndex);
            // Reading owner only when it is not NULL keeps the null it was given at the start of
            // the row.
            if (!statement.isNull(ownerIndex)) {
                owner = statement.getText(ownerIndex);
            }
            // The last three flags follow the same non-zero rule as the earlier ones.
            boolean showUnpublished = ((int) statement.getLong(showUnpublishedIndex)) != 0;
            boolean blurWhenInBackground = ((int) statement.getLong(blurWhenInBackgroundIndex)) != 0;
            boolean savePdfReadPosition = ((int) statement.getLong(savePdfReadPositionIndex)) != 0;
            // The arguments must follow TWXProject's constructor parameter order exactly. Many
            // neighbouring values share a type, so swapping two Strings or two booleans would
            // still compile but would store the wrong values. Owner sits between
            // hamburgerMenuHeight and showUnpublished in this order, even though its column was
            // looked up separately.
            projects.add(new TWXProject(id, titleFontId, isFavourite, lastVisit, qrCodeUri, name, mode, jsonEtag, resourceEtag, title, subscriptionType, summary, logoUrl, navBarForegroundColor, navBarBackgroundColor, navBarTintColor, appTintColor, supportEmail, promptForAppStoreRating, promptForAppUpdates, allowSocialSharing, googleAnalyticsKey, nextFullReload, supportedOrientations, entitlementsUrl, entitlementsUrlStyle, entitlementsAutoLogout, entitlementsLoginTitle, entitlementsLogoutTitle, entitlementToken, titleFontSize, offlineMode, privacyPolicyButtonTitle, privacyPolicyUrl, keepAllDataOffline, entitlementsLoginDescription, entitlementsLogoutDescription, searchCellStyleId, searchCollectionStyleId, downloadsCellStyleId, downloadsCollectionStyleId, libraryCellStyleId, libraryCollectionStyleId, useHamburgerMenu, hamburgerMenuWidth, hamburgerMenuHeight, owner, showUnpublished, blurWhenInBackground, savePdfReadPosition));
        }
        // Returns the filled list; when no row was stepped it is the empty list created before the
        // loop.
        return projects;
    }
}
