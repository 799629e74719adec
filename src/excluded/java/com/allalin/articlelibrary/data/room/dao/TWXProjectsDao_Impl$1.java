package com.allalin.articlelibrary.data.room.dao;

import K1.c_2;

import androidx.room.d_2;

import com.allalin.articlelibrary.data.room.converter.DateTypeConverter;
import com.allalin.articlelibrary.data.room.models.TWXProject;

/**
 * Binds one TWXProject to the 50 placeholders of the INSERT OR REPLACE below; placeholder N must
 * match the Nth column named in createQuery, so adding, removing or reordering a column means
 * changing both together.
 */
public final class TWXProjectsDao_Impl$1 extends d_2<TWXProject> {

    /**
     * Every nullable field is checked first and bound as SQL NULL through j, because B and i are
     * only given non-null values here.
     */
    @Override
    public void bind(c_2 statement, TWXProject entity) {
        // The id is bound without a null check, so every project must carry an id before it is
        // written.
        statement.B(1, entity.getId());
        if (entity.getTitleFontId() == null) {
            statement.j(2);
        } else {
            statement.B(2, entity.getTitleFontId());
        }
        // Booleans are stored as integers, 1 for true and 0 for false; the reader turns any
        // non-zero value back into true.
        statement.i(3, entity.isFavourite() ? 1L : 0L);
        // Dates go through DateTypeConverter; when it returns null, for example for a missing
        // date, the column is left NULL rather than set to 0.
        Long lastVisitMillis = DateTypeConverter.toLong(entity.getLastVisit());
        if (lastVisitMillis == null) {
            statement.j(4);
        } else {
            statement.i(4, lastVisitMillis.longValue());
        }
        // The lastRecievedUri field is written to the column named qrCodeUri, not a snake_case
        // version of its name; the reader maps it back the same way.
        if (entity.getLastRecievedUri() == null) {
            statement.j(5);
        } else {
            statement.B(5, entity.getLastRecievedUri());
        }
        if (entity.getName() == null) {
            statement.j(6);
        } else {
            statement.B(6, entity.getName());
        }
        if (entity.getMode() == null) {
            statement.j(7);
        } else {
            statement.B(7, entity.getMode());
        }
        if (entity.getJsonEtag() == null) {
            statement.j(8);
        } else {
            statement.B(8, entity.getJsonEtag());
        }
        if (entity.getResourceEtag() == null) {
            statement.j(9);
        } else {
            statement.B(9, entity.getResourceEtag());
        }
        if (entity.getTitle() == null) {
            statement.j(10);
        } else {
            statement.B(10, entity.getTitle());
        }
        if (entity.getSubscriptionType() == null) {
            statement.j(11);
        } else {
            statement.B(11, entity.getSubscriptionType());
        }
        if (entity.getSummary() == null) {
            statement.j(12);
        } else {
            statement.B(12, entity.getSummary());
        }
        if (entity.getLogoUrl() == null) {
            statement.j(13);
        } else {
            statement.B(13, entity.getLogoUrl());
        }
        if (entity.getNavBarForegroundColor() == null) {
            statement.j(14);
        } else {
            statement.B(14, entity.getNavBarForegroundColor());
        }
        if (entity.getNavBarBackgroundColor() == null) {
            statement.j(15);
        } else {
            statement.B(15, entity.getNavBarBackgroundColor());
        }
        if (entity.getNavBarTintColor() == null) {
            statement.j(16);
        } else {
            statement.B(16, entity.getNavBarTintColor());
        }
        if (entity.getAppTintColor() == null) {
            statement.j(17);
        } else {
            statement.B(17, entity.getAppTintColor());
        }
        if (entity.getSupportEmail() == null) {
            statement.j(18);
        } else {
            statement.B(18, entity.getSupportEmail());
        }
        statement.i(19, entity.getPromptForAppStoreRating() ? 1L : 0L);
        statement.i(20, entity.getPromptForAppUpdates() ? 1L : 0L);
        statement.i(21, entity.getAllowSocialSharing() ? 1L : 0L);
        if (entity.getGoogleAnalyticsKey() == null) {
            statement.j(22);
        } else {
            statement.B(22, entity.getGoogleAnalyticsKey());
        }
        Long nextFullReloadMillis = DateTypeConverter.toLong(entity.getNextFullReload());
        if (nextFullReloadMillis == null) {
            statement.j(23);
        } else {
            statement.i(23, nextFullReloadMillis.longValue());
        }
        if (entity.getSupportedOrientations() == null) {
            statement.j(24);
        } else {
            statement.B(24, entity.getSupportedOrientations());
        }
        if (entity.getEntitlementsUrl() == null) {
            statement.j(25);
        } else {
            statement.B(25, entity.getEntitlementsUrl());
        }
        if (entity.getEntitlementsUrlStyle() == null) {
            statement.j(26);
        } else {
            statement.B(26, entity.getEntitlementsUrlStyle());
        }
        statement.i(27, entity.getEntitlementsAutoLogout() ? 1L : 0L);
        if (entity.getEntitlementsLoginTitle() == null) {
            statement.j(28);
        } else {
            statement.B(28, entity.getEntitlementsLoginTitle());
        }
        if (entity.getEntitlementsLogoutTitle() == null) {
            statement.j(29);
        } else {
            statement.B(29, entity.getEntitlementsLogoutTitle());
        }
        if (entity.getEntitlementToken() == null) {
            statement.j(30);
        } else {
            statement.B(30, entity.getEntitlementToken());
        }
        // Font size is bound through g, and the reader reads it as a double and narrows it back to
        // float.
        statement.g(31, entity.getTitleFontSize());
        statement.i(32, entity.getOfflineMode() ? 1L : 0L);
        if (entity.getPrivacyPolicyButtonTitle() == null) {
            statement.j(33);
        } else {
            statement.B(33, entity.getPrivacyPolicyButtonTitle());
        }
        if (entity.getPrivacyPolicyUrl() == null) {
            statement.j(34);
        } else {
            statement.B(34, entity.getPrivacyPolicyUrl());
        }
        statement.i(35, entity.getKeepAllDataOffline() ? 1L : 0L);
        if (entity.getEntitlementsLoginDescription() == null) {
            statement.j(36);
        } else {
            statement.B(36, entity.getEntitlementsLoginDescription());
        }
        if (entity.getEntitlementsLogoutDescription() == null) {
            statement.j(37);
        } else {
            statement.B(37, entity.getEntitlementsLogoutDescription());
        }
        if (entity.getSearchCellStyleId() == null) {
            statement.j(38);
        } else {
            statement.B(38, entity.getSearchCellStyleId());
        }
        if (entity.getSearchCollectionStyleId() == null) {
            statement.j(39);
        } else {
            statement.B(39, entity.getSearchCollectionStyleId());
        }
        if (entity.getDownloadsCellStyleId() == null) {
            statement.j(40);
        } else {
            statement.B(40, entity.getDownloadsCellStyleId());
        }
        if (entity.getDownloadsCollectionStyleId() == null) {
            statement.j(41);
        } else {
            statement.B(41, entity.getDownloadsCollectionStyleId());
        }
        if (entity.getLibraryCellStyleId() == null) {
            statement.j(42);
        } else {
            statement.B(42, entity.getLibraryCellStyleId());
        }
        if (entity.getLibraryCollectionStyleId() == null) {
            statement.j(43);
        } else {
            statement.B(43, entity.getLibraryCollectionStyleId());
        }
        statement.i(44, entity.getUseHamburgerMenu() ? 1L : 0L);
        // Width and height are bound with no null check, so a row always gets a value in both
        // columns.
        statement.g(45, entity.getHamburgerMenuWidth());
        statement.g(46, entity.getHamburgerMenuHeight());
        if (entity.getOwner() == null) {
            statement.j(47);
        } else {
            statement.B(47, entity.getOwner());
        }
        statement.i(48, entity.getShowUnpublished() ? 1L : 0L);
        statement.i(49, entity.getBlurWhenInBackground() ? 1L : 0L);
        statement.i(50, entity.getSavePdfReadPosition() ? 1L : 0L);
    }

    /**
     * Because of REPLACE, inserting a project whose key already exists overwrites the whole stored
     * row instead of failing.
     */
    @Override
    public String createQuery() {
        return "INSERT OR REPLACE INTO `projects` (`id`,`title_font_id`,`is_favourite`,`last_visit`,`qrCodeUri`,`name`,`mode`,`json_etag`,`resource_etag`,`title`,`subscription_type`,`summary`,`logo_url`,`nav_bar_foreground_color`,`nav_bar_background_color`,`nav_bar_tint_color`,`app_tint_color`,`support_email`,`prompt_for_app_store_rating`,`prompt_for_app_updates`,`allow_social_sharing`,`google_analytics_key`,`next_full_reload`,`supported_orientations`,`entitlements_url`,`entitlements_url_style`,`entitlements_auto_logout`,`entitlements_login_title`,`entitlements_logout_title`,`entitlement_token`,`title_font_size`,`offline_mode`,`privacy_policy_button_title`,`privacy_policy_url`,`keep_all_data_offline`,`entitlements_login_description`,`entitlements_logout_description`,`search_cell_style_id`,`search_collection_style_id`,`downloads_cell_style_id`,`downloads_collection_style_id`,`library_cell_style_id`,`library_collection_style_id`,`use_hamburger_menu`,`hamburger_menu_width`,`hamburger_menu_height`,`owner`,`show_unpublished`,`blur_when_in_background`,`save_pdf_read_position`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
    }
}
