/*
 * Supplies TWXProject pages to a LimitOffsetDataSource: the superclass runs the query and passes
 * the resulting statement to convertRows, which turns its rows into entities. convertRows first
 * resolves every column index by name, then steps through the rows one by one and builds each
 * TWXProject. Reads mirror the insert adapter's writes: NULL text columns become null, integer
 * flags become booleans, Date columns go through DateTypeConverter.toDate, and doubles are
 * narrowed to float. The constructor only forwards its arguments to the superclass.
 */
package com.allalin.articlelibrary.data.room.dao;

import androidx.sqlite.SQLiteStatement;

import androidx.room.util.SQLiteStatementUtil;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.paging.LimitOffsetDataSource;

import com.allalin.articlelibrary.data.room.converter.DateTypeConverter;
import com.allalin.articlelibrary.data.room.models.TWXProject;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public final class TWXProjectsDao_Impl$getDatasource$1$create$1 extends LimitOffsetDataSource<TWXProject> {
    /**
     * The constructor takes the query before the database, but passes the database first to the
     * superclass, so callers must follow this constructor's order rather than the superclass's.
     * The tables array is forwarded as given.
     */
    public TWXProjectsDao_Impl$getDatasource$1$create$1(RoomSQLiteQuery query, RoomDatabase database, String[] tables) {
        super(database, query, false, tables);
    }

    /**
     * Reads every remaining row of a statement that has already been prepared and bound. Each step
     * call advances by one row, so a result with no rows returns an empty list, not null.
     */
    @Override
    public List<TWXProject> convertRows(SQLiteStatement statement) {
        // These seven locals are declared once outside the loop and reassigned on each row. The
        // later nullable text columns are read inline as ternaries inside the constructor call
        // instead, with the same outcome.
        String titleFontId;
        String lastRecievedUri;
        String name;
        String mode;
        String jsonEtag;
        String resourceEtag;
        String title;
        // Every index is looked up by column name before the first step. This lets the query
        // return the columns in any order, but any of the 50 names missing from the result makes
        // getColumnIndexOrThrow throw before any row is read.
        int idColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "id");
        int titleFontIdColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "title_font_id");
        int isFavouriteColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "is_favourite");
        int lastVisitColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "last_visit");
        // The qrCodeUri column feeds the lastRecievedUri local. This mirrors the insert adapter,
        // which binds getLastRecievedUri into that same column.
        int qrCodeUriColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "qrCodeUri");
        int nameColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "name");
        int modeColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "mode");
        int jsonEtagColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "json_etag");
        int resourceEtagColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "resource_etag");
        int titleColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "title");
        int subscriptionTypeColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "subscription_type");
        int summaryColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "summary");
        int logoUrlColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "logo_url");
        int navBarForegroundColorColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "nav_bar_foreground_color");
        int navBarBackgroundColorColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "nav_bar_background_color");
        int navBarTintColorColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "nav_bar_tint_color");
        int appTintColorColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "app_tint_color");
        int supportEmailColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "support_email");
        int promptForAppStoreRatingColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "prompt_for_app_store_rating");
        int promptForAppUpdatesColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "prompt_for_app_updates");
        int allowSocialSharingColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "allow_social_sharing");
        int googleAnalyticsKeyColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "google_analytics_key");
        int nextFullReloadColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "next_full_reload");
        int supportedOrientationsColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "supported_orientations");
        int entitlementsUrlColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "entitlements_url");
        int entitlementsUrlStyleColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "entitlements_url_style");
        int entitlementsAutoLogoutColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "entitlements_auto_logout");
        int entitlementsLoginTitleColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "entitlements_login_title");
        int entitlementsLogoutTitleColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "entitlements_logout_title");
        int entitlementTokenColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "entitlement_token");
        int titleFontSizeColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "title_font_size");
        int offlineModeColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "offline_mode");
        int privacyPolicyButtonTitleColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "privacy_policy_button_title");
        int privacyPolicyUrlColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "privacy_policy_url");
        int keepAllDataOfflineColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "keep_all_data_offline");
        int entitlementsLoginDescriptionColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "entitlements_login_description");
        int entitlementsLogoutDescriptionColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "entitlements_logout_description");
        int searchCellStyleIdColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "search_cell_style_id");
        int searchCollectionStyleIdColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "search_collection_style_id");
        int downloadsCellStyleIdColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "downloads_cell_style_id");
        int downloadsCollectionStyleIdColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "downloads_collection_style_id");
        int libraryCellStyleIdColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "library_cell_style_id");
        int libraryCollectionStyleIdColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "library_collection_style_id");
        int useHamburgerMenuColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "use_hamburger_menu");
        int hamburgerMenuWidthColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "hamburger_menu_width");
        int hamburgerMenuHeightColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "hamburger_menu_height");
        int ownerColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "owner");
        int showUnpublishedColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "show_unpublished");
        int blurWhenInBackgroundColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "blur_when_in_background");
        int savePdfReadPositionColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "save_pdf_read_position");
        // New list on every call, so each page gets its own list.
        List<TWXProject> projects = new ArrayList<>();
        while (statement.step()) {
            // id is read without an isNull check, matching the insert side, which always binds it
            // as text.
            String id = statement.getText(idColumn);
            if (statement.isNull(titleFontIdColumn)) {
                titleFontId = null;
            } else {
                titleFontId = statement.getText(titleFontIdColumn);
            }
            // Flags are read as long, cast to int, then compared with zero, so 1 or 2 become true
            // and 0 becomes false. Because of the int cast, a stored value whose low 32 bits are
            // all zero, such as 4294967296, reads as false.
            boolean favourite = ((int) statement.getLong(isFavouriteColumn)) != 0;
            // A NULL last_visit passes null into toDate. Otherwise the stored long is boxed and
            // converted, which undoes the toLong step of the insert adapter.
            Date lastVisit = DateTypeConverter.toDate(statement.isNull(lastVisitColumn) ? null : Long.valueOf(statement.getLong(lastVisitColumn)));
            if (statement.isNull(qrCodeUriColumn)) {
                lastRecievedUri = null;
            } else {
                lastRecievedUri = statement.getText(qrCodeUriColumn);
            }
            if (statement.isNull(nameColumn)) {
                name = null;
            } else {
                name = statement.getText(nameColumn);
            }
            if (statement.isNull(modeColumn)) {
                mode = null;
            } else {
                mode = statement.getText(modeColumn);
            }
            if (statement.isNull(jsonEtagColumn)) {
                jsonEtag = null;
            } else {
                jsonEtag = statement.getText(jsonEtagColumn);
            }
            if (statement.isNull(resourceEtagColumn)) {
                resourceEtag = null;
            } else {
                resourceEtag = statement.getText(resourceEtagColumn);
            }
            if (statement.isNull(titleColumn)) {
                title = null;
            } else {
                title = statement.getText(titleColumn);
            }
            // Arguments follow the insert statement's column order, from id at position 1 to
            // save_pdf_read_position at 50. Swapping two same-typed arguments, such as two style
            // ids, would still compile but load values into the wrong fields. title_font_size,
            // hamburger_menu_width and hamburger_menu_height are narrowed from getDouble to float.
            // owner uses a negated isNull test, which gives the same null-or-text result as the
            // other ternaries. next_full_reload is converted with toDate just like last_visit.
            projects.add(new TWXProject(id, titleFontId, favourite, lastVisit, lastRecievedUri, name, mode, jsonEtag, resourceEtag, title, statement.isNull(subscriptionTypeColumn) ? null : statement.getText(subscriptionTypeColumn), statement.isNull(summaryColumn) ? null : statement.getText(summaryColumn), statement.isNull(logoUrlColumn) ? null : statement.getText(logoUrlColumn), statement.isNull(navBarForegroundColorColumn) ? null : statement.getText(navBarForegroundColorColumn), statement.isNull(navBarBackgroundColorColumn) ? null : statement.getText(navBarBackgroundColorColumn), statement.isNull(navBarTintColorColumn) ? null : statement.getText(navBarTintColorColumn), statement.isNull(appTintColorColumn) ? null : statement.getText(appTintColorColumn), statement.isNull(supportEmailColumn) ? null : statement.getText(supportEmailColumn), ((int) statement.getLong(promptForAppStoreRatingColumn)) != 0, ((int) statement.getLong(promptForAppUpdatesColumn)) != 0, ((int) statement.getLong(allowSocialSharingColumn)) != 0, statement.isNull(googleAnalyticsKeyColumn) ? null : statement.getText(googleAnalyticsKeyColumn), DateTypeConverter.toDate(statement.isNull(nextFullReloadColumn) ? null : Long.valueOf(statement.getLong(nextFullReloadColumn))), statement.isNull(supportedOrientationsColumn) ? null : statement.getText(supportedOrientationsColumn), statement.isNull(entitlementsUrlColumn) ? null : statement.getText(entitlementsUrlColumn), statement.isNull(entitlementsUrlStyleColumn) ? null : statement.getText(entitlementsUrlStyleColumn), ((int) statement.getLong(entitlementsAutoLogoutColumn)) != 0, statement.isNull(entitlementsLoginTitleColumn) ? null : statement.getText(entitlementsLoginTitleColumn), statement.isNull(entitlementsLogoutTitleColumn) ? null : statement.getText(entitlementsLogoutTitleColumn), statement.isNull(entitlementTokenColumn) ? null : statement.getText(entitlementTokenColumn), (float) statement.getDouble(titleFontSizeColumn), ((int) statement.getLong(offlineModeColumn)) != 0, statement.isNull(privacyPolicyButtonTitleColumn) ? null : statement.getText(privacyPolicyButtonTitleColumn), statement.isNull(privacyPolicyUrlColumn) ? null : statement.getText(privacyPolicyUrlColumn), ((int) statement.getLong(keepAllDataOfflineColumn)) != 0, statement.isNull(entitlementsLoginDescriptionColumn) ? null : statement.getText(entitlementsLoginDescriptionColumn), statement.isNull(entitlementsLogoutDescriptionColumn) ? null : statement.getText(entitlementsLogoutDescriptionColumn), statement.isNull(searchCellStyleIdColumn) ? null : statement.getText(searchCellStyleIdColumn), statement.isNull(searchCollectionStyleIdColumn) ? null : statement.getText(searchCollectionStyleIdColumn), statement.isNull(downloadsCellStyleIdColumn) ? null : statement.getText(downloadsCellStyleIdColumn), statement.isNull(downloadsCollectionStyleIdColumn) ? null : statement.getText(downloadsCollectionStyleIdColumn), statement.isNull(libraryCellStyleIdColumn) ? null : statement.getText(libraryCellStyleIdColumn), statement.isNull(libraryCollectionStyleIdColumn) ? null : statement.getText(libraryCollectionStyleIdColumn), ((int) statement.getLong(useHamburgerMenuColumn)) != 0, (float) statement.getDouble(hamburgerMenuWidthColumn), (float) statement.getDouble(hamburgerMenuHeightColumn), !statement.isNull(ownerColumn) ? statement.getText(ownerColumn) : null, ((int) statement.getLong(showUnpublishedColumn)) != 0, ((int) statement.getLong(blurWhenInBackgroundColumn)) != 0, ((int) statement.getLong(savePdfReadPositionColumn)) != 0));
        }
        // Holds one entity per row, in the order step returned them.
        return projects;
    }
}
