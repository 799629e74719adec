/*
 * Turns a TWXProject into the 50 positional parameters of an INSERT OR REPLACE into the projects
 * table. createQuery supplies the SQL, whose column list fixes which index each value goes to, and
 * bind fills those indices from the entity's getters in that same order. Booleans are written as 1
 * or 0, Date fields go through DateTypeConverter.toLong, and float-valued fields use bindDouble.
 * The adapter prepares a statement from createQuery and calls bind once per entity, so the two
 * methods must always agree on column order and count.
 */
package com.allalin.articlelibrary.data.room.dao;

import androidx.sqlite.SQLiteStatement;

import androidx.room.EntityInsertAdapter;

import com.allalin.articlelibrary.data.room.converter.DateTypeConverter;
import com.allalin.articlelibrary.data.room.models.TWXProject;

/**
 * Holds no fields, so one instance can serve every insert; everything written for a row comes from
 * the entity passed to bind.
 */
public final class TWXProjectsDao_Impl$1 extends EntityInsertAdapter<TWXProject> {

    /**
     * Every nullable field is checked first and bound as SQL NULL through bindNull, because
     * bindText and bindLong are only given non-null values here.
     */
    @Override
    public void bind(SQLiteStatement statement, TWXProject entity) {
        // Index 1 is the first name in createQuery's column list, id; unlike the nullable text
        // columns that follow, it has no null branch. The delete adapter matches on this same
        // column.
        statement.bindText(1, entity.getId());
        if (entity.getTitleFontId() == null) {
            statement.bindNull(2);
        } else {
            statement.bindText(2, entity.getTitleFontId());
        }
        // Flags are stored as integers: a favourite project writes 1 into is_favourite and any
        // other writes 0. convertRows in the paging source reads any nonzero value back as true.
        statement.bindLong(3, entity.isFavourite() ? 1L : 0L);
        // The Date is turned into a Long before binding, so a null from toLong becomes SQL NULL in
        // last_visit. The paging source reverses this with DateTypeConverter.toDate, so both
        // directions must use the same converter.
        Long lastVisitMillis = DateTypeConverter.toLong(entity.getLastVisit());
        if (lastVisitMillis == null) {
            statement.bindNull(4);
        } else {
            statement.bindLong(4, lastVisitMillis.longValue());
        }
        // Parameter 5 takes getLastRecievedUri, yet the fifth column in createQuery is qrCodeUri.
        // The entity property and the column therefore have different names, and renaming either
        // one means updating both the insert and the read side.
        if (entity.getLastRecievedUri() == null) {
            statement.bindNull(5);
        } else {
            statement.bindText(5, entity.getLastRecievedUri());
        }
        if (entity.getName() == null) {
            statement.bindNull(6);
        } else {
            statement.bindText(6, entity.getName());
        }
        if (entity.getMode() == null) {
            statement.bindNull(7);
        } else {
            statement.bindText(7, entity.getMode());
        }
        if (entity.getJsonEtag() == null) {
            statement.bindNull(8);
        } else {
            statement.bindText(8, entity.getJsonEtag());
        }
        if (entity.getResourceEtag() == null) {
            statement.bindNull(9);
        } else {
            statement.bindText(9, entity.getResourceEtag());
        }
        if (entity.getTitle() == null) {
            statement.bindNull(10);
        } else {
            statement.bindText(10, entity.getTitle());
        }
        if (entity.getSubscriptionType() == null) {
            statement.bindNull(11);
        } else {
            statement.bindText(11, entity.getSubscriptionType());
        }
        if (entity.getSummary() == null) {
            statement.bindNull(12);
        } else {
            statement.bindText(12, entity.getSummary());
        }
        if (entity.getLogoUrl() == null) {
            statement.bindNull(13);
        } else {
            statement.bindText(13, entity.getLogoUrl());
        }
        if (entity.getNavBarForegroundColor() == null) {
            statement.bindNull(14);
        } else {
            statement.bindText(14, entity.getNavBarForegroundColor());
        }
        if (entity.getNavBarBackgroundColor() == null) {
            statement.bindNull(15);
        } else {
            statement.bindText(15, entity.getNavBarBackgroundColor());
        }
        if (entity.getNavBarTintColor() == null) {
            statement.bindNull(16);
        } else {
            statement.bindText(16, entity.getNavBarTintColor());
        }
        if (entity.getAppTintColor() == null) {
            statement.bindNull(17);
        } else {
            statement.bindText(17, entity.getAppTintColor());
        }
        if (entity.getSupportEmail() == null) {
            statement.bindNull(18);
        } else {
            statement.bindText(18, entity.getSupportEmail());
        }
        // Parameters 19 to 21 are three consecutive flags, matching prompt_for_app_store_rating,
        // prompt_for_app_updates and allow_social_sharing. Each is written as 1 or 0 with no NULL
        // case.
        statement.bindLong(19, entity.getPromptForAppStoreRating() ? 1L : 0L);
        statement.bindLong(20, entity.getPromptForAppUpdates() ? 1L : 0L);
        statement.bindLong(21, entity.getAllowSocialSharing() ? 1L : 0L);
        if (entity.getGoogleAnalyticsKey() == null) {
            statement.bindNull(22);
        } else {
            statement.bindText(22, entity.getGoogleAnalyticsKey());
        }
        // next_full_reload goes through the same Date-to-Long conversion as last_visit, including
        // the NULL branch when toLong returns null.
        Long nextFullReloadMillis = DateTypeConverter.toLong(entity.getNextFullReload());
        if (nextFullReloadMillis == null) {
            statement.bindNull(23);
        } else {
            statement.bindLong(23, nextFullReloadMillis.longValue());
        }
        if (entity.getSupportedOrientations() == null) {
            statement.bindNull(24);
        } else {
            statement.bindText(24, entity.getSupportedOrientations());
        }
        if (entity.getEntitlementsUrl() == null) {
            statement.bindNull(25);
        } else {
            statement.bindText(25, entity.getEntitlementsUrl());
        }
        if (entity.getEntitlementsUrlStyle() == null) {
            statement.bindNull(26);
        } else {
            statement.bindText(26, entity.getEntitlementsUrlStyle());
        }
        statement.bindLong(27, entity.getEntitlementsAutoLogout() ? 1L : 0L);
        if (entity.getEntitlementsLoginTitle() == null) {
            statement.bindNull(28);
        } else {
            statement.bindText(28, entity.getEntitlementsLoginTitle());
        }
        if (entity.getEntitlementsLogoutTitle() == null) {
            statement.bindNull(29);
        } else {
            statement.bindText(29, entity.getEntitlementsLogoutTitle());
        }
        if (entity.getEntitlementToken() == null) {
            statement.bindNull(30);
        } else {
            statement.bindText(30, entity.getEntitlementToken());
        }
        // title_font_size is bound with bindDouble. The paging source narrows the stored double
        // back with a float cast, so 14.5 written here reads back as 14.5f.
        statement.bindDouble(31, entity.getTitleFontSize());
        statement.bindLong(32, entity.getOfflineMode() ? 1L : 0L);
        if (entity.getPrivacyPolicyButtonTitle() == null) {
            statement.bindNull(33);
        } else {
            statement.bindText(33, entity.getPrivacyPolicyButtonTitle());
        }
        if (entity.getPrivacyPolicyUrl() == null) {
            statement.bindNull(34);
        } else {
            statement.bindText(34, entity.getPrivacyPolicyUrl());
        }
        statement.bindLong(35, entity.getKeepAllDataOffline() ? 1L : 0L);
        if (entity.getEntitlementsLoginDescription() == null) {
            statement.bindNull(36);
        } else {
            statement.bindText(36, entity.getEntitlementsLoginDescription());
        }
        if (entity.getEntitlementsLogoutDescription() == null) {
            statement.bindNull(37);
        } else {
            statement.bindText(37, entity.getEntitlementsLogoutDescription());
        }
        if (entity.getSearchCellStyleId() == null) {
            statement.bindNull(38);
        } else {
            statement.bindText(38, entity.getSearchCellStyleId());
        }
        if (entity.getSearchCollectionStyleId() == null) {
            statement.bindNull(39);
        } else {
            statement.bindText(39, entity.getSearchCollectionStyleId());
        }
        if (entity.getDownloadsCellStyleId() == null) {
            statement.bindNull(40);
        } else {
            statement.bindText(40, entity.getDownloadsCellStyleId());
        }
        if (entity.getDownloadsCollectionStyleId() == null) {
            statement.bindNull(41);
        } else {
            statement.bindText(41, entity.getDownloadsCollectionStyleId());
        }
        if (entity.getLibraryCellStyleId() == null) {
            statement.bindNull(42);
        } else {
            statement.bindText(42, entity.getLibraryCellStyleId());
        }
        if (entity.getLibraryCollectionStyleId() == null) {
            statement.bindNull(43);
        } else {
            statement.bindText(43, entity.getLibraryCollectionStyleId());
        }
        // use_hamburger_menu is a 1-or-0 flag. The two dimensions after it are bound as doubles
        // and read back as floats, like title_font_size.
        statement.bindLong(44, entity.getUseHamburgerMenu() ? 1L : 0L);
        statement.bindDouble(45, entity.getHamburgerMenuWidth());
        statement.bindDouble(46, entity.getHamburgerMenuHeight());
        if (entity.getOwner() == null) {
            statement.bindNull(47);
        } else {
            statement.bindText(47, entity.getOwner());
        }
        statement.bindLong(48, entity.getShowUnpublished() ? 1L : 0L);
        statement.bindLong(49, entity.getBlurWhenInBackground() ? 1L : 0L);
        // Index 50 is the last column in createQuery's list. Adding a column therefore needs a new
        // name and placeholder there, a bind call with the next index, and a matching read in
        // convertRows at the same constructor position.
        statement.bindLong(50, entity.getSavePdfReadPosition() ? 1L : 0L);
    }

    /**
     * The column names are backtick-quoted exactly as the paging source looks them up by name, so
     * renaming a column must change both places.
     */
    @Override
    public String createQuery() {
        // OR REPLACE makes SQLite remove an existing row that collides with the new one on a
        // unique or primary-key column, then insert the new row. Saving such an entity again
        // overwrites the old row instead of raising a constraint error.
        return "INSERT OR REPLACE INTO `projects` (`id`,`title_font_id`,`is_favourite`,`last_visit`,`qrCodeUri`,`name`,`mode`,`json_etag`,`resource_etag`,`title`,`subscription_type`,`summary`,`logo_url`,`nav_bar_foreground_color`,`nav_bar_background_color`,`nav_bar_tint_color`,`app_tint_color`,`support_email`,`prompt_for_app_store_rating`,`prompt_for_app_updates`,`allow_social_sharing`,`google_analytics_key`,`next_full_reload`,`supported_orientations`,`entitlements_url`,`entitlements_url_style`,`entitlements_auto_logout`,`entitlements_login_title`,`entitlements_logout_title`,`entitlement_token`,`title_font_size`,`offline_mode`,`privacy_policy_button_title`,`privacy_policy_url`,`keep_all_data_offline`,`entitlements_login_description`,`entitlements_logout_description`,`search_cell_style_id`,`search_collection_style_id`,`downloads_cell_style_id`,`downloads_collection_style_id`,`library_cell_style_id`,`library_collection_style_id`,`use_hamburger_menu`,`hamburger_menu_width`,`hamburger_menu_height`,`owner`,`show_unpublished`,`blur_when_in_background`,`save_pdf_read_position`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
    }
}
