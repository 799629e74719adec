/*
 * Maps the rows of a project search query to TWXProject objects for Room's LimitOffsetDataSource,
 * which pages through the query's results. The constructor stores nothing and passes the
 * RoomSQLiteQuery, the RoomDatabase and the watched table names to the base class. convertRows,
 * the base-class override, resolves the 50 result columns by name through SQLiteStatementUtil. It
 * then walks the rows with step(), converts text, flag, date and float columns, and creates one
 * TWXProject per row in a fixed argument order. Each call builds and returns a fresh list and
 * keeps no state afterwards.
 */
package com.allalin.articlelibrary.data.room.dao;

import androidx.room.util.SQLiteStatementUtil;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;

import com.allalin.articlelibrary.data.room.converter.DateTypeConverter;
import com.allalin.articlelibrary.data.room.models.TWXProject;

import androidx.room.paging.LimitOffsetDataSource;
import androidx.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Paging source for project search results; maps each result row to a {@link TWXProject}.
 */
public final class TWXProjectsSearchDatasource1 extends LimitOffsetDataSource<TWXProject> {
    /**
     * Accepts the query before the database; the table names are the tables whose changes the Room
     * paging base class watches for this data source.
     */
    public TWXProjectsSearchDatasource1(final RoomSQLiteQuery sourceQuery,
                                        final RoomDatabase db, final String[] tables) {
        // LimitOffsetDataSource takes the database first and the query second, so the arguments
        // are forwarded in the reverse of this constructor's order; false and the tables array
        // pass through unchanged.
        super(db, sourceQuery, false, tables);
    }

    /**
     * Converts each remaining row of the statement into a TWXProject. The indices are looked up
     * once, before the row loop, and reused for every row. Since step() is called before each
     * read, a row the caller has already stepped past is not part of the result.
     */
    @Override
    public List<TWXProject> convertRows(final SQLiteStatement statement) {
        // Lookup is by column name, so the mapping does not depend on where each column sits in
        // the SELECT; a renamed column must be updated here with the exact spelling, including the
        // camel-case qrCodeUri below.
        int _cursorIndexOfId = SQLiteStatementUtil.getColumnIndex(statement, "id");
        final int _cursorIndexOfTitleFontId = SQLiteStatementUtil.getColumnIndex(statement, "title_font_id");
        // is_favourite and the other flag columns hold integers that become booleans inside the
        // loop.
        final int _cursorIndexOfIsFavourite = SQLiteStatementUtil.getColumnIndex(statement, "is_favourite");
        // last_visit and, further down, next_full_reload are integer date columns that pass
        // through DateTypeConverter.
        final int _cursorIndexOfLastVisit = SQLiteStatementUtil.getColumnIndex(statement, "last_visit");
        final int _cursorIndexOfQrCodeUri = SQLiteStatementUtil.getColumnIndex(statement, "qrCodeUri");
        final int _cursorIndexOfName = SQLiteStatementUtil.getColumnIndex(statement, "name");
        final int _cursorIndexOfMode = SQLiteStatementUtil.getColumnIndex(statement, "mode");
        final int _cursorIndexOfJsonEtag = SQLiteStatementUtil.getColumnIndex(statement, "json_etag");
        final int _cursorIndexOfResourceEtag = SQLiteStatementUtil.getColumnIndex(statement, "resource_etag");
        final int _cursorIndexOfTitle = SQLiteStatementUtil.getColumnIndex(statement, "title");
        final int _cursorIndexOfSubscriptionType = SQLiteStatementUtil.getColumnIndex(statement, "subscription_type");
        final int _cursorIndexOfSummary = SQLiteStatementUtil.getColumnIndex(statement, "summary");
        final int _cursorIndexOfLogoUrl = SQLiteStatementUtil.getColumnIndex(statement, "logo_url");
        final int _cursorIndexOfNavBarForegroundColor = SQLiteStatementUtil.getColumnIndex(statement, "nav_bar_foreground_color");
        final int _cursorIndexOfNavBarBackgroundColor = SQLiteStatementUtil.getColumnIndex(statement, "nav_bar_background_color");
        final int _cursorIndexOfNavBarTintColor = SQLiteStatementUtil.getColumnIndex(statement, "nav_bar_tint_color");
        final int _cursorIndexOfAppTintColor = SQLiteStatementUtil.getColumnIndex(statement, "app_tint_color");
        final int _cursorIndexOfSupportEmail = SQLiteStatementUtil.getColumnIndex(statement, "support_email");
        final int _cursorIndexOfPromptForAppStoreRating = SQLiteStatementUtil.getColumnIndex(statement, "prompt_for_app_store_rating");
        final int _cursorIndexOfPromptForAppUpdates = SQLiteStatementUtil.getColumnIndex(statement, "prompt_for_app_updates");
        final int _cursorIndexOfAllowSocialSharing = SQLiteStatementUtil.getColumnIndex(statement, "allow_social_sharing");
        final int _cursorIndexOfGoogleAnalyticsKey = SQLiteStatementUtil.getColumnIndex(statement, "google_analytics_key");
        final int _cursorIndexOfNextFullReload = SQLiteStatementUtil.getColumnIndex(statement, "next_full_reload");
        final int _cursorIndexOfSupportedOrientations = SQLiteStatementUtil.getColumnIndex(statement, "supported_orientations");
        final int _cursorIndexOfEntitlementsUrl = SQLiteStatementUtil.getColumnIndex(statement, "entitlements_url");
        final int _cursorIndexOfEntitlementsUrlStyle = SQLiteStatementUtil.getColumnIndex(statement, "entitlements_url_style");
        final int _cursorIndexOfEntitlementsAutoLogout = SQLiteStatementUtil.getColumnIndex(statement, "entitlements_auto_logout");
        final int _cursorIndexOfEntitlementsLoginTitle = SQLiteStatementUtil.getColumnIndex(statement, "entitlements_login_title");
        final int _cursorIndexOfEntitlementsLogoutTitle = SQLiteStatementUtil.getColumnIndex(statement, "entitlements_logout_title");
        final int _cursorIndexOfEntitlementToken = SQLiteStatementUtil.getColumnIndex(statement, "entitlement_token");
        // title_font_size and the two hamburger menu dimensions are the only columns read with
        // getDouble.
        final int _cursorIndexOfTitleFontSize = SQLiteStatementUtil.getColumnIndex(statement, "title_font_size");
        final int _cursorIndexOfOfflineMode = SQLiteStatementUtil.getColumnIndex(statement, "offline_mode");
        final int _cursorIndexOfPrivacyPolicyButtonTitle = SQLiteStatementUtil.getColumnIndex(statement, "privacy_policy_button_title");
        final int _cursorIndexOfPrivacyPolicyUrl = SQLiteStatementUtil.getColumnIndex(statement, "privacy_policy_url");
        final int _cursorIndexOfKeepAllDataOffline = SQLiteStatementUtil.getColumnIndex(statement, "keep_all_data_offline");
        final int _cursorIndexOfEntitlementsLoginDescription = SQLiteStatementUtil.getColumnIndex(statement, "entitlements_login_description");
        final int _cursorIndexOfEntitlementsLogoutDescription = SQLiteStatementUtil.getColumnIndex(statement, "entitlements_logout_description");
        final int _cursorIndexOfSearchCellStyleId = SQLiteStatementUtil.getColumnIndex(statement, "search_cell_style_id");
        final int _cursorIndexOfSearchCollectionStyleId = SQLiteStatementUtil.getColumnIndex(statement, "search_collection_style_id");
        final int _cursorIndexOfDownloadsCellStyleId = SQLiteStatementUtil.getColumnIndex(statement, "downloads_cell_style_id");
        final int _cursorIndexOfDownloadsCollectionStyleId = SQLiteStatementUtil.getColumnIndex(statement, "downloads_collection_style_id");
        final int _cursorIndexOfLibraryCellStyleId = SQLiteStatementUtil.getColumnIndex(statement, "library_cell_style_id");
        final int _cursorIndexOfLibraryCollectionStyleId = SQLiteStatementUtil.getColumnIndex(statement, "library_collection_style_id");
        final int _cursorIndexOfUseHamburgerMenu = SQLiteStatementUtil.getColumnIndex(statement, "use_hamburger_menu");
        final int _cursorIndexOfHamburgerMenuWidth = SQLiteStatementUtil.getColumnIndex(statement, "hamburger_menu_width");
        final int _cursorIndexOfHamburgerMenuHeight = SQLiteStatementUtil.getColumnIndex(statement, "hamburger_menu_height");
        final int _cursorIndexOfOwner = SQLiteStatementUtil.getColumnIndex(statement, "owner");
        final int _cursorIndexOfShowUnpublished = SQLiteStatementUtil.getColumnIndex(statement, "show_unpublished");
        final int _cursorIndexOfBlurWhenInBackground = SQLiteStatementUtil.getColumnIndex(statement, "blur_when_in_background");
        final int _cursorIndexOfSavePdfReadPosition = SQLiteStatementUtil.getColumnIndex(statement, "save_pdf_read_position");
        // If the statement has no rows, the loop never runs and this empty list is returned, never
        // null.
        final List<TWXProject> _result = new ArrayList<TWXProject>();
        // step() advances one row and returns false at the end of the results, so one TWXProject
        // is made per iteration.
        while (statement.step()) {
            final TWXProject _item;
            // id is read with getText directly, with no isNull check; every other text column uses
            // the null test shown next.
            final String _tmpId = statement.getText(_cursorIndexOfId);
            final String _tmpTitleFontId;
            // Optional text pattern: a NULL column becomes a null String instead of whatever
            // getText yields for it. This shape is repeated for each nullable text column in the
            // row.
            if (statement.isNull(_cursorIndexOfTitleFontId)) {
                _tmpTitleFontId = null;
            } else {
                _tmpTitleFontId = statement.getText(_cursorIndexOfTitleFontId);
            }
            final boolean _tmpIsFavourite;
            final int _tmp;
            // The integer flag becomes true for any non-zero value: 1 and 5 both give true, and
            // only 0 gives false. No isNull check is made here, so a NULL gives whatever getLong
            // returns for it, which SQLite defines as 0, making it false.
            _tmp = (int) statement.getLong(_cursorIndexOfIsFavourite);
            _tmpIsFavourite = _tmp != 0;
            final Date _tmpLastVisit;
            final Long _tmp_1;
            // A boxed Long lets a NULL date column be passed on as null instead of being read as a
            // number.
            if (statement.isNull(_cursorIndexOfLastVisit)) {
                _tmp_1 = null;
            } else {
                _tmp_1 = statement.getLong(_cursorIndexOfLastVisit);
            }
            // DateTypeConverter receives null whenever last_visit is NULL, so it alone decides
            // what a missing date becomes.
            _tmpLastVisit = DateTypeConverter.toDate(_tmp_1);
            final String _tmpQrCodeUri;
            if (statement.isNull(_cursorIndexOfQrCodeUri)) {
                _tmpQrCodeUri = null;
            } else {
                _tmpQrCodeUri = statement.getText(_cursorIndexOfQrCodeUri);
            }
            final String _tmpName;
            if (statement.isNull(_cursorIndexOfName)) {
                _tmpName = null;
            } else {
                _tmpName = statement.getText(_cursorIndexOfName);
            }
            final String _tmpMode;
            if (statement.isNull(_cursorIndexOfMode)) {
                _tmpMode = null;
            } else {
                _tmpMode = statement.getText(_cursorIndexOfMode);
            }
            final String _tmpJsonEtag;
            if (statement.isNull(_cursorIndexOfJsonEtag)) {
                _tmpJsonEtag = null;
            } else {
                _tmpJsonEtag = statement.getText(_cursorIndexOfJsonEtag);
            }
            final String _tmpResourceEtag;
            if (statement.isNull(_cursorIndexOfResourceEtag)) {
                _tmpResourceEtag = null;
            } else {
                _tmpResourceEtag = statement.getText(_cursorIndexOfResourceEtag);
            }
            final String _tmpTitle;
            if (statement.isNull(_cursorIndexOfTitle)) {
                _tmpTitle = null;
            } else {
                _tmpTitle = statement.getText(_cursorIndexOfTitle);
            }
            final String _tmpSubscriptionType;
            if (statement.isNull(_cursorIndexOfSubscriptionType)) {
                _tmpSubscriptionType = null;
            } else {
                _tmpSubscriptionType = statement.getText(_cursorIndexOfSubscriptionType);
            }
            final String _tmpSummary;
            if (statement.isNull(_cursorIndexOfSummary)) {
                _tmpSummary = null;
            } else {
                _tmpSummary = statement.getText(_cursorIndexOfSummary);
            }
            final String _tmpLogoUrl;
            if (statement.isNull(_cursorIndexOfLogoUrl)) {
                _tmpLogoUrl = null;
            } else {
                _tmpLogoUrl = statement.getText(_cursorIndexOfLogoUrl);
            }
            final String _tmpNavBarForegroundColor;
            if (statement.isNull(_cursorIndexOfNavBarForegroundColor)) {
                _tmpNavBarForegroundColor = null;
            } else {
                // The navigation bar and app tint colours are kept as plain text; this method does
                // not parse or check them.
                _tmpNavBarForegroundColor = statement.getText(_cursorIndexOfNavBarForegroundColor);
            }
            final String _tmpNavBarBackgroundColor;
            if (statement.isNull(_cursorIndexOfNavBarBackgroundColor)) {
                _tmpNavBarBackgroundColor = null;
            } else {
                _tmpNavBarBackgroundColor = statement.getText(_cursorIndexOfNavBarBackgroundColor);
            }
            final String _tmpNavBarTintColor;
            if (statement.isNull(_cursorIndexOfNavBarTintColor)) {
                _tmpNavBarTintColor = null;
            } else {
                _tmpNavBarTintColor = statement.getText(_cursorIndexOfNavBarTintColor);
            }
            final String _tmpAppTintColor;
            if (statement.isNull(_cursorIndexOfAppTintColor)) {
                _tmpAppTintColor = null;
            } else {
                _tmpAppTintColor = statement.getText(_cursorIndexOfAppTintColor);
            }
            final String _tmpSupportEmail;
            if (statement.isNull(_cursorIndexOfSupportEmail)) {
                _tmpSupportEmail = null;
            } else {
                _tmpSupportEmail = statement.getText(_cursorIndexOfSupportEmail);
            }
            final boolean _tmpPromptForAppStoreRating;
            final int _tmp_2;
            // prompt_for_app_store_rating, prompt_for_app_updates and allow_social_sharing all
            // follow the non-zero-is-true rule, each through its own temporary int.
            _tmp_2 = (int) statement.getLong(_cursorIndexOfPromptForAppStoreRating);
            _tmpPromptForAppStoreRating = _tmp_2 != 0;
            final boolean _tmpPromptForAppUpdates;
            final int _tmp_3;
            _tmp_3 = (int) statement.getLong(_cursorIndexOfPromptForAppUpdates);
            _tmpPromptForAppUpdates = _tmp_3 != 0;
            final boolean _tmpAllowSocialSharing;
            final int _tmp_4;
            _tmp_4 = (int) statement.getLong(_cursorIndexOfAllowSocialSharing);
            _tmpAllowSocialSharing = _tmp_4 != 0;
            final String _tmpGoogleAnalyticsKey;
            // Only a NULL column becomes null; an empty google_analytics_key string is passed on
            // as an empty string.
            if (statement.isNull(_cursorIndexOfGoogleAnalyticsKey)) {
                _tmpGoogleAnalyticsKey = null;
            } else {
                _tmpGoogleAnalyticsKey = statement.getText(_cursorIndexOfGoogleAnalyticsKey);
            }
            final Date _tmpNextFullReload;
            final Long _tmp_5;
            // next_full_reload takes the same path as last_visit: NULL stays null in the Long and
            // is handed to the converter as null.
            if (statement.isNull(_cursorIndexOfNextFullReload)) {
                _tmp_5 = null;
            } else {
                _tmp_5 = statement.getLong(_cursorIndexOfNextFullReload);
            }
            _tmpNextFullReload = DateTypeConverter.toDate(_tmp_5);
            final String _tmpSupportedOrientations;
            if (statement.isNull(_cursorIndexOfSupportedOrientations)) {
                _tmpSupportedOrientations = null;
            } else {
                // supported_orientations is passed on as the raw column text, not split or
                // interpreted here.
                _tmpSupportedOrientations = statement.getText(_cursorIndexOfSupportedOrientations);
            }
            final String _tmpEntitlementsUrl;
            if (statement.isNull(_cursorIndexOfEntitlementsUrl)) {
                _tmpEntitlementsUrl = null;
            } else {
                _tmpEntitlementsUrl = statement.getText(_cursorIndexOfEntitlementsUrl);
            }
            final String _tmpEntitlementsUrlStyle;
            if (statement.isNull(_cursorIndexOfEntitlementsUrlStyle)) {
                _tmpEntitlementsUrlStyle = null;
            } else {
                _tmpEntitlementsUrlStyle = statement.getText(_cursorIndexOfEntitlementsUrlStyle);
            }
            final boolean _tmpEntitlementsAutoLogout;
            final int _tmp_6;
            // entitlements_auto_logout lands in a primitive boolean, so a missing value cannot be
            // told apart from false on the object.
            _tmp_6 = (int) statement.getLong(_cursorIndexOfEntitlementsAutoLogout);
            _tmpEntitlementsAutoLogout = _tmp_6 != 0;
            final String _tmpEntitlementsLoginTitle;
            if (statement.isNull(_cursorIndexOfEntitlementsLoginTitle)) {
                _tmpEntitlementsLoginTitle = null;
            } else {
                _tmpEntitlementsLoginTitle = statement.getText(_cursorIndexOfEntitlementsLoginTitle);
            }
            final String _tmpEntitlementsLogoutTitle;
            if (statement.isNull(_cursorIndexOfEntitlementsLogoutTitle)) {
                _tmpEntitlementsLogoutTitle = null;
            } else {
                _tmpEntitlementsLogoutTitle = statement.getText(_cursorIndexOfEntitlementsLogoutTitle);
            }
            final String _tmpEntitlementToken;
            if (statement.isNull(_cursorIndexOfEntitlementToken)) {
                _tmpEntitlementToken = null;
            } else {
                _tmpEntitlementToken = statement.getText(_cursorIndexOfEntitlementToken);
            }
            final float _tmpTitleFontSize;
            // getDouble returns a double that is narrowed to float. For example, 12.5 survives
            // exactly, while 0.1 turns into the nearest float, about 0.100000001. There is no NULL
            // test, and SQLite reads NULL as 0.0.
            _tmpTitleFontSize = (float) statement.getDouble(_cursorIndexOfTitleFontSize);
            final boolean _tmpOfflineMode;
            final int _tmp_7;
            _tmp_7 = (int) statement.getLong(_cursorIndexOfOfflineMode);
            _tmpOfflineMode = _tmp_7 != 0;
            final String _tmpPrivacyPolicyButtonTitle;
            if (statement.isNull(_cursorIndexOfPrivacyPolicyButtonTitle)) {
                _tmpPrivacyPolicyButtonTitle = null;
            } else {
                _tmpPrivacyPolicyButtonTitle = statement.getText(_cursorIndexOfPrivacyPolicyButtonTitle);
            }
            final String _tmpPrivacyPolicyUrl;
            if (statement.isNull(_cursorIndexOfPrivacyPolicyUrl)) {
                _tmpPrivacyPolicyUrl = null;
            } else {
                _tmpPrivacyPolicyUrl = statement.getText(_cursorIndexOfPrivacyPolicyUrl);
            }
            final boolean _tmpKeepAllDataOffline;
            final int _tmp_8;
            _tmp_8 = (int) statement.getLong(_cursorIndexOfKeepAllDataOffline);
            _tmpKeepAllDataOffline = _tmp_8 != 0;
            final String _tmpEntitlementsLoginDescription;
            if (statement.isNull(_cursorIndexOfEntitlementsLoginDescription)) {
                _tmpEntitlementsLoginDescription = null;
            } else {
                _tmpEntitlementsLoginDescription = statement.getText(_cursorIndexOfEntitlementsLoginDescription);
            }
            final String _tmpEntitlementsLogoutDescription;
            if (statement.isNull(_cursorIndexOfEntitlementsLogoutDescription)) {
                _tmpEntitlementsLogoutDescription = null;
            } else {
                _tmpEntitlementsLogoutDescription = statement.getText(_cursorIndexOfEntitlementsLogoutDescription);
            }
            final String _tmpSearchCellStyleId;
            // The six style id columns, a cell and a collection style for each of search,
            // downloads and library, are optional text and can be null independently.
            if (statement.isNull(_cursorIndexOfSearchCellStyleId)) {
                _tmpSearchCellStyleId = null;
            } else {
                _tmpSearchCellStyleId = statement.getText(_cursorIndexOfSearchCellStyleId);
            }
            final String _tmpSearchCollectionStyleId;
            if (statement.isNull(_cursorIndexOfSearchCollectionStyleId)) {
                _tmpSearchCollectionStyleId = null;
            } else {
                _tmpSearchCollectionStyleId = statement.getText(_cursorIndexOfSearchCollectionStyleId);
            }
            final String _tmpDownloadsCellStyleId;
            if (statement.isNull(_cursorIndexOfDownloadsCellStyleId)) {
                _tmpDownloadsCellStyleId = null;
            } else {
                _tmpDownloadsCellStyleId = statement.getText(_cursorIndexOfDownloadsCellStyleId);
            }
            final String _tmpDownloadsCollectionStyleId;
            if (statement.isNull(_cursorIndexOfDownloadsCollectionStyleId)) {
                _tmpDownloadsCollectionStyleId = null;
            } else {
                _tmpDownloadsCollectionStyleId = statement.getText(_cursorIndexOfDownloadsCollectionStyleId);
            }
            final String _tmpLibraryCellStyleId;
            if (statement.isNull(_cursorIndexOfLibraryCellStyleId)) {
                _tmpLibraryCellStyleId = null;
            } else {
                _tmpLibraryCellStyleId = statement.getText(_cursorIndexOfLibraryCellStyleId);
            }
            final String _tmpLibraryCollectionStyleId;
            if (statement.isNull(_cursorIndexOfLibraryCollectionStyleId)) {
                _tmpLibraryCollectionStyleId = null;
            } else {
                _tmpLibraryCollectionStyleId = statement.getText(_cursorIndexOfLibraryCollectionStyleId);
            }
            final boolean _tmpUseHamburgerMenu;
            final int _tmp_9;
            _tmp_9 = (int) statement.getLong(_cursorIndexOfUseHamburgerMenu);
            // use_hamburger_menu does not gate the next two reads: width and height are always
            // read and set, whatever this flag holds.
            _tmpUseHamburgerMenu = _tmp_9 != 0;
            final float _tmpHamburgerMenuWidth;
            // Both menu dimensions are narrowed from double to float just as title_font_size is.
            _tmpHamburgerMenuWidth = (float) statement.getDouble(_cursorIndexOfHamburgerMenuWidth);
            final float _tmpHamburgerMenuHeight;
            _tmpHamburgerMenuHeight = (float) statement.getDouble(_cursorIndexOfHamburgerMenuHeight);
            final String _tmpOwner;
            if (statement.isNull(_cursorIndexOfOwner)) {
                _tmpOwner = null;
            } else {
                _tmpOwner = statement.getText(_cursorIndexOfOwner);
            }
            final boolean _tmpShowUnpublished;
            final int _tmp_10;
            _tmp_10 = (int) statement.getLong(_cursorIndexOfShowUnpublished);
            // show_unpublished, blur_when_in_background and save_pdf_read_position close the row
            // with the same integer-to-boolean conversion.
            _tmpShowUnpublished = _tmp_10 != 0;
            final boolean _tmpBlurWhenInBackground;
            final int _tmp_11;
            _tmp_11 = (int) statement.getLong(_cursorIndexOfBlurWhenInBackground);
            _tmpBlurWhenInBackground = _tmp_11 != 0;
            final boolean _tmpSavePdfReadPosition;
            final int _tmp_12;
            _tmp_12 = (int) statement.getLong(_cursorIndexOfSavePdfReadPosition);
            _tmpSavePdfReadPosition = _tmp_12 != 0;
            // All 50 values go into the TWXProject constructor by position, in the order of the
            // index lookups above. Because many adjacent parameters are Strings or booleans,
            // reordering the constructor without changing this call would still compile but put
            // values in the wrong fields.
            _item = new TWXProject(_tmpId,_tmpTitleFontId,_tmpIsFavourite,_tmpLastVisit,_tmpQrCodeUri,_tmpName,_tmpMode,_tmpJsonEtag,_tmpResourceEtag,_tmpTitle,_tmpSubscriptionType,_tmpSummary,_tmpLogoUrl,_tmpNavBarForegroundColor,_tmpNavBarBackgroundColor,_tmpNavBarTintColor,_tmpAppTintColor,_tmpSupportEmail,_tmpPromptForAppStoreRating,_tmpPromptForAppUpdates,_tmpAllowSocialSharing,_tmpGoogleAnalyticsKey,_tmpNextFullReload,_tmpSupportedOrientations,_tmpEntitlementsUrl,_tmpEntitlementsUrlStyle,_tmpEntitlementsAutoLogout,_tmpEntitlementsLoginTitle,_tmpEntitlementsLogoutTitle,_tmpEntitlementToken,_tmpTitleFontSize,_tmpOfflineMode,_tmpPrivacyPolicyButtonTitle,_tmpPrivacyPolicyUrl,_tmpKeepAllDataOffline,_tmpEntitlementsLoginDescription,_tmpEntitlementsLogoutDescription,_tmpSearchCellStyleId,_tmpSearchCollectionStyleId,_tmpDownloadsCellStyleId,_tmpDownloadsCollectionStyleId,_tmpLibraryCellStyleId,_tmpLibraryCollectionStyleId,_tmpUseHamburgerMenu,_tmpHamburgerMenuWidth,_tmpHamburgerMenuHeight,_tmpOwner,_tmpShowUnpublished,_tmpBlurWhenInBackground,_tmpSavePdfReadPosition);
            // Rows are appended in the order step() delivers them, so the list keeps the order the
            // query produced.
            _result.add(_item);
        }
        // The list holds every row the statement still yielded; this method applies no limit or
        // offset itself.
        return _result;
    }
}
