package com.allalin.articlelibrary.data.room.dao;

import K1.c_2;

import S2.i2_2;

import androidx.room.H_2;
import androidx.room.N_2;

import com.allalin.articlelibrary.data.room.converter.DateTypeConverter;
import com.allalin.articlelibrary.data.room.models.TWXProject;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Turns the rows of a paged query over the projects table into TWXProject objects; the tables
 * array names the tables whose changes should make the data source reload.
 */
public final class TWXProjectsDao_Impl$getDatasource$1$create$1 extends F1.c_2 {
    public TWXProjectsDao_Impl$getDatasource$1$create$1(N_2 query, H_2 database, String[] tables) {
        super(database, query, false, tables);
    }

    /**
     * Column positions are looked up by name once before the loop and reused for every row.
     */
    @Override
    public List<TWXProject> convertRows(c_2 statement) {
        // These locals are reassigned for each row and must be set before each constructor call,
        // so every branch below gives them a value, null included.
        String titleFontId;
        String lastRecievedUri;
        String name;
        String mode;
        String jsonEtag;
        String resourceEtag;
        String title;
        // If any named column is missing from the result, the lookup fails here, before any row is
        // read.
        int idColumn = i2_2.e(statement, "id");
        int titleFontIdColumn = i2_2.e(statement, "title_font_id");
        int isFavouriteColumn = i2_2.e(statement, "is_favourite");
        int lastVisitColumn = i2_2.e(statement, "last_visit");
        int qrCodeUriColumn = i2_2.e(statement, "qrCodeUri");
        int nameColumn = i2_2.e(statement, "name");
        int modeColumn = i2_2.e(statement, "mode");
        int jsonEtagColumn = i2_2.e(statement, "json_etag");
        int resourceEtagColumn = i2_2.e(statement, "resource_etag");
        int titleColumn = i2_2.e(statement, "title");
        int subscriptionTypeColumn = i2_2.e(statement, "subscription_type");
        int summaryColumn = i2_2.e(statement, "summary");
        int logoUrlColumn = i2_2.e(statement, "logo_url");
        int navBarForegroundColorColumn = i2_2.e(statement, "nav_bar_foreground_color");
        int navBarBackgroundColorColumn = i2_2.e(statement, "nav_bar_background_color");
        int navBarTintColorColumn = i2_2.e(statement, "nav_bar_tint_color");
        int appTintColorColumn = i2_2.e(statement, "app_tint_color");
        int supportEmailColumn = i2_2.e(statement, "support_email");
        int promptForAppStoreRatingColumn = i2_2.e(statement, "prompt_for_app_store_rating");
        int promptForAppUpdatesColumn = i2_2.e(statement, "prompt_for_app_updates");
        int allowSocialSharingColumn = i2_2.e(statement, "allow_social_sharing");
        int googleAnalyticsKeyColumn = i2_2.e(statement, "google_analytics_key");
        int nextFullReloadColumn = i2_2.e(statement, "next_full_reload");
        int supportedOrientationsColumn = i2_2.e(statement, "supported_orientations");
        int entitlementsUrlColumn = i2_2.e(statement, "entitlements_url");
        int entitlementsUrlStyleColumn = i2_2.e(statement, "entitlements_url_style");
        int entitlementsAutoLogoutColumn = i2_2.e(statement, "entitlements_auto_logout");
        int entitlementsLoginTitleColumn = i2_2.e(statement, "entitlements_login_title");
        int entitlementsLogoutTitleColumn = i2_2.e(statement, "entitlements_logout_title");
        int entitlementTokenColumn = i2_2.e(statement, "entitlement_token");
        int titleFontSizeColumn = i2_2.e(statement, "title_font_size");
        int offlineModeColumn = i2_2.e(statement, "offline_mode");
        int privacyPolicyButtonTitleColumn = i2_2.e(statement, "privacy_policy_button_title");
        int privacyPolicyUrlColumn = i2_2.e(statement, "privacy_policy_url");
        int keepAllDataOfflineColumn = i2_2.e(statement, "keep_all_data_offline");
        int entitlementsLoginDescriptionColumn = i2_2.e(statement, "entitlements_login_description");
        int entitlementsLogoutDescriptionColumn = i2_2.e(statement, "entitlements_logout_description");
        int searchCellStyleIdColumn = i2_2.e(statement, "search_cell_style_id");
        int searchCollectionStyleIdColumn = i2_2.e(statement, "search_collection_style_id");
        int downloadsCellStyleIdColumn = i2_2.e(statement, "downloads_cell_style_id");
        int downloadsCollectionStyleIdColumn = i2_2.e(statement, "downloads_collection_style_id");
        int libraryCellStyleIdColumn = i2_2.e(statement, "library_cell_style_id");
        int libraryCollectionStyleIdColumn = i2_2.e(statement, "library_collection_style_id");
        int useHamburgerMenuColumn = i2_2.e(statement, "use_hamburger_menu");
        int hamburgerMenuWidthColumn = i2_2.e(statement, "hamburger_menu_width");
        int hamburgerMenuHeightColumn = i2_2.e(statement, "hamburger_menu_height");
        int ownerColumn = i2_2.e(statement, "owner");
        int showUnpublishedColumn = i2_2.e(statement, "show_unpublished");
        int blurWhenInBackgroundColumn = i2_2.e(statement, "blur_when_in_background");
        int savePdfReadPositionColumn = i2_2.e(statement, "save_pdf_read_position");
        List<TWXProject> projects = new ArrayList<>();
        // Each a0 call moves to the next row, and the loop ends when no rows remain; an empty
        // result gives an empty list, not null.
        while (statement.a0()) {
            // The id is read without a NULL check, in line with how the insert binds it.
            String id = statement.P(idColumn);
            if (statement.isNull(titleFontIdColumn)) {
                titleFontId = null;
            } else {
                titleFontId = statement.P(titleFontIdColumn);
            }
            // Any non-zero integer means true, so 1 and 2 both read as true and only 0 reads as
            // false.
            boolean favourite = ((int) statement.getLong(isFavouriteColumn)) != 0;
            // A NULL last_visit is passed to the converter as null rather than read as 0, which
            // would be the epoch.
            Date lastVisit = DateTypeConverter.toDate(statement.isNull(lastVisitColumn) ? null : Long.valueOf(statement.getLong(lastVisitColumn)));
            if (statement.isNull(qrCodeUriColumn)) {
                lastRecievedUri = null;
            } else {
                // The lastRecievedUri value comes from the qrCodeUri column, matching the name
                // used on insert.
                lastRecievedUri = statement.P(qrCodeUriColumn);
            }
            if (statement.isNull(nameColumn)) {
                name = null;
            } else {
                name = statement.P(nameColumn);
            }
            if (statement.isNull(modeColumn)) {
                mode = null;
            } else {
                mode = statement.P(modeColumn);
            }
            if (statement.isNull(jsonEtagColumn)) {
                jsonEtag = null;
            } else {
                jsonEtag = statement.P(jsonEtagColumn);
            }
            if (statement.isNull(resourceEtagColumn)) {
                resourceEtag = null;
            } else {
                resourceEtag = statement.P(resourceEtagColumn);
            }
            if (statement.isNull(titleColumn)) {
                title = null;
            } else {
                title = statement.P(titleColumn);
            }
            // The constructor arguments must follow TWXProject's parameter order, which is the
            // same as the column order of the insert; two neighbouring String arguments swapped
            // would still compile but would store values in the wrong fields. Numeric columns that
            // are NULL read as 0, so a missing title_font_size gives 0.0f.
            projects.add(new TWXProject(id, titleFontId, favourite, lastVisit, lastRecievedUri, name, mode, jsonEtag, resourceEtag, title, statement.isNull(subscriptionTypeColumn) ? null : statement.P(subscriptionTypeColumn), statement.isNull(summaryColumn) ? null : statement.P(summaryColumn), statement.isNull(logoUrlColumn) ? null : statement.P(logoUrlColumn), statement.isNull(navBarForegroundColorColumn) ? null : statement.P(navBarForegroundColorColumn), statement.isNull(navBarBackgroundColorColumn) ? null : statement.P(navBarBackgroundColorColumn), statement.isNull(navBarTintColorColumn) ? null : statement.P(navBarTintColorColumn), statement.isNull(appTintColorColumn) ? null : statement.P(appTintColorColumn), statement.isNull(supportEmailColumn) ? null : statement.P(supportEmailColumn), ((int) statement.getLong(promptForAppStoreRatingColumn)) != 0, ((int) statement.getLong(promptForAppUpdatesColumn)) != 0, ((int) statement.getLong(allowSocialSharingColumn)) != 0, statement.isNull(googleAnalyticsKeyColumn) ? null : statement.P(googleAnalyticsKeyColumn), DateTypeConverter.toDate(statement.isNull(nextFullReloadColumn) ? null : Long.valueOf(statement.getLong(nextFullReloadColumn))), statement.isNull(supportedOrientationsColumn) ? null : statement.P(supportedOrientationsColumn), statement.isNull(entitlementsUrlColumn) ? null : statement.P(entitlementsUrlColumn), statement.isNull(entitlementsUrlStyleColumn) ? null : statement.P(entitlementsUrlStyleColumn), ((int) statement.getLong(entitlementsAutoLogoutColumn)) != 0, statement.isNull(entitlementsLoginTitleColumn) ? null : statement.P(entitlementsLoginTitleColumn), statement.isNull(entitlementsLogoutTitleColumn) ? null : statement.P(entitlementsLogoutTitleColumn), statement.isNull(entitlementTokenColumn) ? null : statement.P(entitlementTokenColumn), (float) statement.getDouble(titleFontSizeColumn), ((int) statement.getLong(offlineModeColumn)) != 0, statement.isNull(privacyPolicyButtonTitleColumn) ? null : statement.P(privacyPolicyButtonTitleColumn), statement.isNull(privacyPolicyUrlColumn) ? null : statement.P(privacyPolicyUrlColumn), ((int) statement.getLong(keepAllDataOfflineColumn)) != 0, statement.isNull(entitlementsLoginDescriptionColumn) ? null : statement.P(entitlementsLoginDescriptionColumn), statement.isNull(entitlementsLogoutDescriptionColumn) ? null : statement.P(entitlementsLogoutDescriptionColumn), statement.isNull(searchCellStyleIdColumn) ? null : statement.P(searchCellStyleIdColumn), statement.isNull(searchCollectionStyleIdColumn) ? null : statement.P(searchCollectionStyleIdColumn), statement.isNull(downloadsCellStyleIdColumn) ? null : statement.P(downloadsCellStyleIdColumn), statement.isNull(downloadsCollectionStyleIdColumn) ? null : statement.P(downloadsCollectionStyleIdColumn), statement.isNull(libraryCellStyleIdColumn) ? null : statement.P(libraryCellStyleIdColumn), statement.isNull(libraryCollectionStyleIdColumn) ? null : statement.P(libraryCollectionStyleIdColumn), ((int) statement.getLong(useHamburgerMenuColumn)) != 0, (float) statement.getDouble(hamburgerMenuWidthColumn), (float) statement.getDouble(hamburgerMenuHeightColumn), !statement.isNull(ownerColumn) ? statement.P(ownerColumn) : null, ((int) statement.getLong(showUnpublishedColumn)) != 0, ((int) statement.getLong(blurWhenInBackgroundColumn)) != 0, ((int) statement.getLong(savePdfReadPositionColumn)) != 0));
        }
        return projects;
    }
}
