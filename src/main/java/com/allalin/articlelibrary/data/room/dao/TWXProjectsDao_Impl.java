/*
 * Reads and writes the projects table of a Room database, mapping its rows to TWXProject objects.
 * Writes run a block through DBUtil.performBlocking, either into the insert or delete adapter
 * built in the constructor or as a plain DELETE statement. Reads come in three forms: blocking
 * calls that return a TWXProject or a list, a LiveData built by the invalidation tracker, and
 * DataSource.Factory objects whose query is bound when the factory is made. Four private static
 * readers share one column-to-field mapping for all 50 columns, and each reader closes its
 * statement in finally before passing any failure to rethrowUnchecked. The database and the two
 * adapters are the only instance state, and all are fixed at construction.
 */
package com.allalin.articlelibrary.data.room.dao;

import androidx.room.util.SQLiteStatementUtil;

import androidx.room.util.DBUtil;

import kotlin.Unit;

import kotlin.collections.EmptyList;

import androidx.lifecycle.LiveData;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.EntityDeleteOrUpdateAdapter;
import androidx.room.EntityInsertAdapter;

import com.allalin.articlelibrary.data.room.converter.DateTypeConverter;
import com.allalin.articlelibrary.data.room.models.TWXProject;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TreeMap;

import kotlin.reflect.KClass;

import androidx.paging.DataSource;


import androidx.sqlite.SQLiteConnection;
import androidx.sqlite.SQLiteStatement;

/**
 * Every public DAO method here does one of three things: it runs a block through
 * DBUtil.performBlocking, it asks the invalidation tracker for LiveData, or it builds a
 * DataSource.Factory around a pooled RoomSQLiteQuery. The SQL text for the blocking and LiveData
 * paths is written at the call site and passed into a static reader, so one reader can serve any
 * query that returns the full set of project columns.
 */
public final class TWXProjectsDao_Impl implements TWXProjectsDao {
    /**
     * Static holder for the companion object. It is created once with a null marker through the
     * public Companion constructor near the end of the class.
     */
    public static final TWXProjectsDao_Impl.Companion Companion = new TWXProjectsDao_Impl.Companion((DefaultConstructorMarker)null);
    /**
     * Database that every read and write goes through. It is passed to performBlocking, asked for
     * its invalidation tracker, and handed to each DataSource that a factory creates.
     */
    private final RoomDatabase __db;
    /**
     * Built once in the constructor and reused for every insert call. Only
     * insertProjectsOnConnection touches it, and it always works on a connection that
     * performBlocking supplies.
     */
    private final EntityInsertAdapter __insertAdapterOfTWXProject;
    /**
     * Built once in the constructor and reused for every remove call through
     * removeProjectOnConnection. The adapter class decides which row counts as the match for a
     * given project.
     */
    private final EntityDeleteOrUpdateAdapter __deleteAdapterOfTWXProject;

    /**
     * Inserts all given projects in one DBUtil.performBlocking call. An empty array still opens
     * that call and writes no rows.
     */
    @Override
    public void insert(TWXProject... items) {
        // Checks the varargs array itself, not its elements, so a null array fails here before any
        // database work starts.
        Intrinsics.checkNotNullParameter(items, "items");
        // The insert uses the same DBUtil.performBlocking flags (false, true) as remove and
        // clearAll. The read methods pass (true, false), so keep each new method consistent with
        // its kind.
        DBUtil.performBlocking(__db, false, true, connection -> insertProjectsOnConnection(this, items, connection));
    }

    /**
     * Deletes one project in a single blocking call with the same write flags as insert. Which row
     * is removed is decided by the delete adapter, not by SQL written in this class.
     */
    @Override
    public void remove(TWXProject project) {
        // Rejects a null project before the database is touched, so the adapter never receives
        // null from this path.
        Intrinsics.checkNotNullParameter(project, "project");
        // The lambda captures this and the project and forwards both, with the connection it is
        // given, to the static helper that calls the delete adapter.
        DBUtil.performBlocking(__db, false, true, connection -> removeProjectOnConnection(this, project, connection));
    }

    /**
     * Empties the table in one blocking call. Observers built by getLastVisitedLiveData would see
     * the change as a null value once the tracker re-runs their query.
     */
    @Override
    public void clearAll() {
        // The DELETE has no WHERE clause, so every row of projects is removed. On an empty table
        // the statement still runs and changes nothing.
        DBUtil.performBlocking(__db, false, true, connection -> deleteAllFromConnection("DELETE FROM projects", connection));
    }

    /**
     * Blocking read of the most recently visited project. It returns whatever
     * readLastVisitedProject builds, which is null when the table has no rows.
     */
    private final TWXProject _privateGetLastVisitedProject() {
        // performBlocking returns the block's result as a plain Object, hence the cast. The (true,
        // false) flags match the other blocking reads in this class.
        return (TWXProject)DBUtil.performBlocking(__db, true, false,
                connection -> readLastVisitedProject("SELECT * FROM projects ORDER BY last_visit DESC LIMIT 1", connection));
    }

    /**
     * Public entry point that forwards to the private blocking reader. The call waits on the
     * calling thread until the query finishes.
     */
    @Override
    public TWXProject getLastVisitedProject() {
        return _privateGetLastVisitedProject();
    }

    /**
     * Returns an untyped LiveData whose value is the newest-visited TWXProject or null. It is not
     * recomputed by this call; the tracker refreshes it.
     */
    @Override
    public LiveData getLastVisitedLiveData() {
        return _privateGetLastVisitedLiveData();
    }

    /**
     * Blocking read of the whole table. See _privateGetAll for the ordering and the empty-table
     * case.
     */
    @Override
    public List<TWXProject> getAll() {
        return _privateGetAll();
    }

    /**
     * Factory over every row with no filter. The statement is acquired here, so each call to
     * getDatasource makes a separate statement.
     */
    @Override
    public DataSource.Factory getDatasource() {
        return _privateGetDatasource();
    }

    /**
     * Looks a project up by its id in one blocking call. It returns null when no row matches, and
     * also when id is null, because id=NULL is never true in SQL.
     */
    @Override
    public TWXProject getProjectById(String id) {
        // The id is captured by the lambda and bound inside readProjectById, not here, so binding
        // happens on the connection that performBlocking opens.
        return (TWXProject)DBUtil.performBlocking(__db, true, false,
                connection -> readProjectById("SELECT * FROM projects WHERE id=?", id, connection));
    }

    /**
     * Stores the database and creates both entity adapters. A null database fails fast in the null
     * check, before any adapter is made.
     */
    public TWXProjectsDao_Impl(RoomDatabase __db) {
        Intrinsics.checkNotNullParameter(__db, "__db");
        this.__db = __db;
        // The adapter classes TWXProjectsDao_Impl$1 and $2 are created per DAO instance; they take
        // no database argument, and they get their connection later, per call.
        __insertAdapterOfTWXProject = new TWXProjectsDao_Impl$1();
        __deleteAdapterOfTWXProject = new TWXProjectsDao_Impl$2();
    }

    /**
     * Returns a factory for one owner's projects that have the given favourite flag and whose
     * title, summary or id contains searchText. Rows are sorted by lower(trim(title)). For
     * example, titles "  beta" and "Alpha" become "beta" and "alpha", so "Alpha" comes first. The
     * arguments are bound right here, once, so new search terms need a new call.
     */
    @Override
    public DataSource.Factory searchDatasource(String owner, boolean isFavourite, String searchText) {
        TreeMap queryPool = RoomSQLiteQuery.queryPool;
        // Each ? is filled by position, so the 5 passed to acquire must equal the placeholder
        // count: owner, then searchText three times, then is_favourite. With searchText "news",
        // each pattern becomes '%news%', which also matches "Daily News" because SQLite's LIKE
        // ignores ASCII case by default. An empty searchText gives '%%', which matches any
        // non-null value.
        RoomSQLiteQuery statement = RoomSQLiteQuery.acquire(
                "SELECT * FROM projects p WHERE owner=? AND (title LIKE '%' || ? || '%' OR summary LIKE '%' || ? || '%' OR id LIKE '%' || ? || '%')  AND is_favourite=? ORDER BY lower(trim(title)) ASC", 5);
        // A null owner binds NULL. Since owner=NULL is never true in SQL, that call yields no rows
        // at all.
        if (owner == null) {
            statement.bindNull(1);
        } else {
            statement.bindString(1, owner);
        }

        // A null searchText binds NULL into the title pattern. Then '%' || NULL || '%' is NULL,
        // every LIKE test is NULL, and no row passes the search clause.
        if (searchText == null) {
            statement.bindNull(2);
        } else {
            statement.bindString(2, searchText);
        }

        // The summary pattern gets the same text. The three search slots must hold one value, so
        // that the OR tests one term across three columns.
        if (searchText == null) {
            statement.bindNull(3);
        } else {
            statement.bindString(3, searchText);
        }

        // The id pattern also uses contains-matching, so a partial id finds rows too. For example,
        // searchText "12" matches an id "A123".
        if (searchText == null) {
            statement.bindNull(4);
        } else {
            statement.bindString(4, searchText);
        }

        // is_favourite is compared as a number: true binds 1 and false binds 0. Only rows whose
        // stored flag equals that number are returned, so one call covers favourites or
        // non-favourites, not both.
        statement.bindLong(5, (long) (isFavourite ? 1 : 0));
        // The factory can be asked for several DataSources. Each one receives the same
        // already-bound statement object, because create() binds nothing itself.
        return new DataSource.Factory() {
            @Override
            public DataSource create() {
                // The database is read from the enclosing DAO when create() runs, not copied when
                // the factory is built.
                RoomDatabase database = TWXProjectsDao_Impl.this.__db;
                String[] tableNames = {"projects"};
                // TWXProjectsSearchDatasource1 gets the bound statement, the database and the
                // one-element table-name array. This overload, and the other two search overloads,
                // pass the same three things.
                return new TWXProjectsSearchDatasource1(statement, database, tableNames);
            }
        };
    }

    /**
     * Searches across all owners and both favourite states, newest visit first. SQLite treats NULL
     * as smaller than any value, so in this DESC order rows with no last_visit come after every
     * visited row.
     */
    @Override
    public DataSource.Factory searchDatasource(String searchText) {
        TreeMap queryPool = RoomSQLiteQuery.queryPool;
        // There are three placeholders, all filled with searchText, so acquire is given 3. There
        // is no owner filter and no is_favourite filter, unlike the other two overloads.
        RoomSQLiteQuery statement = RoomSQLiteQuery.acquire(
                "SELECT * FROM projects p WHERE (title LIKE '%' || ? || '%' OR summary LIKE '%' || ? || '%' OR id LIKE '%' || ? || '%')   ORDER BY  last_visit DESC", 3);
        // The same null rule applies here: a null searchText leaves every LIKE test NULL, so the
        // factory's pages come back empty.
        if (searchText == null) {
            statement.bindNull(1);
        } else {
            statement.bindString(1, searchText);
        }

        // The second slot feeds the summary pattern; it has to carry the same text as the first.
        if (searchText == null) {
            statement.bindNull(2);
        } else {
            statement.bindString(2, searchText);
        }

        // The third slot feeds the id pattern; here it is the last bound value, so there is no
        // fifth or fourth index to fill.
        if (searchText == null) {
            statement.bindNull(3);
        } else {
            statement.bindString(3, searchText);
        }

        // As with the other overloads, the statement is bound before the factory exists. A
        // DataSource created later still sees the searchText given to this call.
        return new DataSource.Factory() {
            @Override
            public DataSource create() {
                RoomDatabase database = TWXProjectsDao_Impl.this.__db;
                String[] tableNames = {"projects"};
                // Same DataSource class as the other search overloads. Only the SQL text and the
                // bound values differ between them.
                return new TWXProjectsSearchDatasource1(statement, database, tableNames);
            }
        };
    }

    /**
     * Searches one owner's projects regardless of favourite flag, sorted by lowercased, trimmed
     * title. It matches the first overload without the is_favourite test, so acquire is given 4
     * instead of 5.
     */
    @Override
    public DataSource.Factory searchDatasource(String owner, String searchText) {
        TreeMap queryPool = RoomSQLiteQuery.queryPool;
        // Placeholder order is owner, then three search slots. The index passed to each bind call
        // below must follow this order.
        RoomSQLiteQuery statement = RoomSQLiteQuery.acquire(
                "SELECT * FROM projects p WHERE owner=? AND (title LIKE '%' || ? || '%' OR summary LIKE '%' || ? || '%' OR id LIKE '%' || ? || '%')   ORDER BY  lower(trim(title)) ASC", 4);
        // A null owner again means no row can match, since owner=NULL is never true.
        if (owner == null) {
            statement.bindNull(1);
        } else {
            statement.bindString(1, owner);
        }

        // A null searchText here also yields no rows, even when the owner matches.
        if (searchText == null) {
            statement.bindNull(2);
        } else {
            statement.bindString(2, searchText);
        }

        if (searchText == null) {
            statement.bindNull(3);
        } else {
            statement.bindString(3, searchText);
        }

        // The last bound slot is index 4, matching the 4 passed to acquire.
        if (searchText == null) {
            statement.bindNull(4);
        } else {
            statement.bindString(4, searchText);
        }

        // Each created DataSource shares this one bound statement with the others, as in the
        // sibling overloads.
        return new DataSource.Factory() {
            @Override
            public DataSource create() {
                RoomDatabase database = TWXProjectsDao_Impl.this.__db;
                String[] tableNames = {"projects"};
                return new TWXProjectsSearchDatasource1(statement, database, tableNames);
            }
        };
    }

    /**
     * Loads every row into a list in one blocking call. An empty table gives an empty list, not
     * null. The SQL has no ORDER BY, so the row order is whatever SQLite returns.
     */
    private final List<TWXProject> _privateGetAll() {
        // Cast needed because performBlocking hands back the block's result untyped;
        // readAllProjects builds an ArrayList.
        return (List<TWXProject>)DBUtil.performBlocking(__db, true, false,
                connection -> readAllProjects("SELECT * FROM projects", connection));
    }

    /**
     * Unlike the search overloads, this statement takes no arguments, hence the 0 passed to
     * acquire. A different DataSource class, TWXProjectsDao_Impl$getDatasource$1$create$1, wraps
     * it.
     */
    private final DataSource.Factory _privateGetDatasource() {
        TreeMap queryPool = RoomSQLiteQuery.queryPool;
        RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT * FROM projects", 0);
        // The anonymous factory holds the statement and the enclosing DAO. Calling create() twice
        // gives two DataSources over the same statement object.
        return new DataSource.Factory() {
            @Override
            public DataSource create() {
                RoomDatabase database = TWXProjectsDao_Impl.this.__db;
                String[] tableNames = {"projects"};
                // Receives the statement, the database and the table names, in the same argument
                // order as the search DataSource.
                return new TWXProjectsDao_Impl$getDatasource$1$create$1(statement, database, tableNames);
            }
        };
    }

    /**
     * Builds LiveData over the same newest-visit query as the blocking getLastVisitedProject, but
     * through the invalidation tracker instead of performBlocking. The tracker runs the callback
     * for the observed value and runs it again after writes that touch projects, such as insert,
     * remove and clearAll. An empty table yields a null value.
     */
    private final LiveData _privateGetLastVisitedLiveData() {
        // The tracker belongs to this DAO's database, so only writes through that database reach
        // these observers.
        InvalidationTracker invalidationTracker = __db.getInvalidationTracker();
        String[] tableNames = {"projects"};
        // The table array tells the tracker which table's changes should trigger a reload. A query
        // that read other tables would need them listed here too. The reader lambda is called with
        // a connection that the tracker supplies.
        return invalidationTracker.createLiveData(tableNames, false,
                connection -> readLastVisitedLiveDataProject("SELECT * FROM projects ORDER BY last_visit DESC LIMIT 1", connection));
    }

    /**
     * Runs sql on the given connection and turns each result row into a TWXProject. Column
     * positions are looked up by name once before the loop, so the mapping does not depend on the
     * table's column order. The SQL must return every column named below, because no lookup result
     * is checked. The statement is closed in finally whether or not mapping succeeds.
     */
    private static final List<TWXProject> readAllProjects(String sql, SQLiteConnection _connection) {
        // The try covers the null check as well, so even that failure leaves through
        // rethrowUnchecked.
        try {
            Intrinsics.checkNotNullParameter(_connection, "_connection");
            // The statement is prepared on the caller's connection and is owned by this method
            // until the finally block closes it.
            SQLiteStatement statement = _connection.prepare(sql);
            List<TWXProject> result;
            try {
                // These 50 lookups find each result column's index in the prepared statement. They
                // run once per query, not once per row, and the loop reuses the indexes for every
                // row.
                int idColumn = SQLiteStatementUtil.getColumnIndex(statement, "id");
                int titleFontIdColumn = SQLiteStatementUtil.getColumnIndex(statement, "title_font_id");
                int isFavouriteColumn = SQLiteStatementUtil.getColumnIndex(statement, "is_favourite");
                int lastVisitColumn = SQLiteStatementUtil.getColumnIndex(statement, "last_visit");
                int qrCodeUriColumn = SQLiteStatementUtil.getColumnIndex(statement, "qrCodeUri");
                int nameColumn = SQLiteStatementUtil.getColumnIndex(statement, "name");
                int modeColumn = SQLiteStatementUtil.getColumnIndex(statement, "mode");
                int jsonEtagColumn = SQLiteStatementUtil.getColumnIndex(statement, "json_etag");
                int resourceEtagColumn = SQLiteStatementUtil.getColumnIndex(statement, "resource_etag");
                int titleColumn = SQLiteStatementUtil.getColumnIndex(statement, "title");
                int subscriptionTypeColumn = SQLiteStatementUtil.getColumnIndex(statement, "subscription_type");
                int summaryColumn = SQLiteStatementUtil.getColumnIndex(statement, "summary");
                int logoUrlColumn = SQLiteStatementUtil.getColumnIndex(statement, "logo_url");
                int navBarForegroundColorColumn = SQLiteStatementUtil.getColumnIndex(statement, "nav_bar_foreground_color");
                int navBarBackgroundColorColumn = SQLiteStatementUtil.getColumnIndex(statement, "nav_bar_background_color");
                int navBarTintColorColumn = SQLiteStatementUtil.getColumnIndex(statement, "nav_bar_tint_color");
                int appTintColorColumn = SQLiteStatementUtil.getColumnIndex(statement, "app_tint_color");
                int supportEmailColumn = SQLiteStatementUtil.getColumnIndex(statement, "support_email");
                int promptForAppStoreRatingColumn = SQLiteStatementUtil.getColumnIndex(statement, "prompt_for_app_store_rating");
                int promptForAppUpdatesColumn = SQLiteStatementUtil.getColumnIndex(statement, "prompt_for_app_updates");
                int allowSocialSharingColumn = SQLiteStatementUtil.getColumnIndex(statement, "allow_social_sharing");
                int googleAnalyticsKeyColumn = SQLiteStatementUtil.getColumnIndex(statement, "google_analytics_key");
                int nextFullReloadColumn = SQLiteStatementUtil.getColumnIndex(statement, "next_full_reload");
                int supportedOrientationsColumn = SQLiteStatementUtil.getColumnIndex(statement, "supported_orientations");
                int entitlementsUrlColumn = SQLiteStatementUtil.getColumnIndex(statement, "entitlements_url");
                int entitlementsUrlStyleColumn = SQLiteStatementUtil.getColumnIndex(statement, "entitlements_url_style");
                int entitlementsAutoLogoutColumn = SQLiteStatementUtil.getColumnIndex(statement, "entitlements_auto_logout");
                int entitlementsLoginTitleColumn = SQLiteStatementUtil.getColumnIndex(statement, "entitlements_login_title");
                int entitlementsLogoutTitleColumn = SQLiteStatementUtil.getColumnIndex(statement, "entitlements_logout_title");
                int entitlementTokenColumn = SQLiteStatementUtil.getColumnIndex(statement, "entitlement_token");
                int titleFontSizeColumn = SQLiteStatementUtil.getColumnIndex(statement, "title_font_size");
                int offlineModeColumn = SQLiteStatementUtil.getColumnIndex(statement, "offline_mode");
                int privacyPolicyButtonTitleColumn = SQLiteStatementUtil.getColumnIndex(statement, "privacy_policy_button_title");
                int privacyPolicyUrlColumn = SQLiteStatementUtil.getColumnIndex(statement, "privacy_policy_url");
                int keepAllDataOfflineColumn = SQLiteStatementUtil.getColumnIndex(statement, "keep_all_data_offline");
                int entitlementsLoginDescriptionColumn = SQLiteStatementUtil.getColumnIndex(statement, "entitlements_login_description");
                int entitlementsLogoutDescriptionColumn = SQLiteStatementUtil.getColumnIndex(statement, "entitlements_logout_description");
                int searchCellStyleIdColumn = SQLiteStatementUtil.getColumnIndex(statement, "search_cell_style_id");
                int searchCollectionStyleIdColumn = SQLiteStatementUtil.getColumnIndex(statement, "search_collection_style_id");
                int downloadsCellStyleIdColumn = SQLiteStatementUtil.getColumnIndex(statement, "downloads_cell_style_id");
                int downloadsCollectionStyleIdColumn = SQLiteStatementUtil.getColumnIndex(statement, "downloads_collection_style_id");
                int libraryCellStyleIdColumn = SQLiteStatementUtil.getColumnIndex(statement, "library_cell_style_id");
                int libraryCollectionStyleIdColumn = SQLiteStatementUtil.getColumnIndex(statement, "library_collection_style_id");
                int useHamburgerMenuColumn = SQLiteStatementUtil.getColumnIndex(statement, "use_hamburger_menu");
                int hamburgerMenuWidthColumn = SQLiteStatementUtil.getColumnIndex(statement, "hamburger_menu_width");
                int hamburgerMenuHeightColumn = SQLiteStatementUtil.getColumnIndex(statement, "hamburger_menu_height");
                int ownerColumn = SQLiteStatementUtil.getColumnIndex(statement, "owner");
                int showUnpublishedColumn = SQLiteStatementUtil.getColumnIndex(statement, "show_unpublished");
                int blurWhenInBackgroundColumn = SQLiteStatementUtil.getColumnIndex(statement, "blur_when_in_background");
                int savePdfReadPositionColumn = SQLiteStatementUtil.getColumnIndex(statement, "save_pdf_read_position");
                // Starting with an empty list means a table with no rows returns an empty list,
                // not null.
                result = new ArrayList<>();
                // step() moves to the next row and returns false after the last one. The loop
                // therefore adds exactly one TWXProject per row.
                while (statement.step()) {
                    // id is read with no isNull check, unlike the nullable text columns, so the
                    // mapping expects id to hold a value in every row.
                    String id = statement.getText(idColumn);
                    // Nullable text columns follow one pattern: test isNull first, then read text.
                    // This way SQL NULL arrives as Java null instead of going through getText.
                    String titleFontId = statement.isNull(titleFontIdColumn) ? null : statement.getText(titleFontIdColumn);
                    // Booleans are stored as integers. The long is narrowed to int and compared
                    // with 0, so 1 becomes true and 0 becomes false. These boolean columns have no
                    // isNull check.
                    boolean isFavourite = (int) statement.getLong(isFavouriteColumn) != 0;
                    // Dates are stored as a number. A NULL column hands null to
                    // DateTypeConverter.toDate; otherwise the long is boxed first. The converter
                    // alone decides how both cases turn into a Date.
                    Date lastVisit = DateTypeConverter.toDate(statement.isNull(lastVisitColumn) ? null : Long.valueOf(statement.getLong(lastVisitColumn)));
                    String qrCodeUri = statement.isNull(qrCodeUriColumn) ? null : statement.getText(qrCodeUriColumn);
                    String name = statement.isNull(nameColumn) ? null : statement.getText(nameColumn);
                    String mode = statement.isNull(modeColumn) ? null : statement.getText(modeColumn);
                    String jsonEtag = statement.isNull(jsonEtagColumn) ? null : statement.getText(jsonEtagColumn);
                    String resourceEtag = statement.isNull(resourceEtagColumn) ? null : statement.getText(resourceEtagColumn);
                    String title = statement.isNull(titleColumn) ? null : statement.getText(titleColumn);
                    String subscriptionType = statement.isNull(subscriptionTypeColumn) ? null : statement.getText(subscriptionTypeColumn);
                    String summary = statement.isNull(summaryColumn) ? null : statement.getText(summaryColumn);
                    String logoUrl = statement.isNull(logoUrlColumn) ? null : statement.getText(logoUrlColumn);
                    String navBarForegroundColor = statement.isNull(navBarForegroundColorColumn) ? null : statement.getText(navBarForegroundColorColumn);
                    String navBarBackgroundColor = statement.isNull(navBarBackgroundColorColumn) ? null : statement.getText(navBarBackgroundColorColumn);
                    String navBarTintColor = statement.isNull(navBarTintColorColumn) ? null : statement.getText(navBarTintColorColumn);
                    String appTintColor = statement.isNull(appTintColorColumn) ? null : statement.getText(appTintColorColumn);
                    String supportEmail = statement.isNull(supportEmailColumn) ? null : statement.getText(supportEmailColumn);
                    // The three prompt and sharing flags use the same integer-to-boolean rule as
                    // is_favourite: zero is false and anything else is true.
                    boolean promptForAppStoreRating = (int) statement.getLong(promptForAppStoreRatingColumn) != 0;
                    boolean promptForAppUpdates = (int) statement.getLong(promptForAppUpdatesColumn) != 0;
                    boolean allowSocialSharing = (int) statement.getLong(allowSocialSharingColumn) != 0;
                    String googleAnalyticsKey = statement.isNull(googleAnalyticsKeyColumn) ? null : statement.getText(googleAnalyticsKeyColumn);
                    // next_full_reload goes through the same null-aware path into
                    // DateTypeConverter.toDate as last_visit.
                    Date nextFullReload = DateTypeConverter.toDate(statement.isNull(nextFullReloadColumn) ? null : Long.valueOf(statement.getLong(nextFullReloadColumn)));
                    String supportedOrientations = statement.isNull(supportedOrientationsColumn) ? null : statement.getText(supportedOrientationsColumn);
                    String entitlementsUrl = statement.isNull(entitlementsUrlColumn) ? null : statement.getText(entitlementsUrlColumn);
                    String entitlementsUrlStyle = statement.isNull(entitlementsUrlStyleColumn) ? null : statement.getText(entitlementsUrlStyleColumn);
                    boolean entitlementsAutoLogout = (int) statement.getLong(entitlementsAutoLogoutColumn) != 0;
                    String entitlementsLoginTitle = statement.isNull(entitlementsLoginTitleColumn) ? null : statement.getText(entitlementsLoginTitleColumn);
                    String entitlementsLogoutTitle = statement.isNull(entitlementsLogoutTitleColumn) ? null : statement.getText(entitlementsLogoutTitleColumn);
                    String entitlementToken = statement.isNull(entitlementTokenColumn) ? null : statement.getText(entitlementTokenColumn);
                    // title_font_size is read as a double and narrowed to float, with no null
                    // check. A value like 14.5 stays 14.5, while a value with more digits than a
                    // float holds is rounded.
                    float titleFontSize = (float) statement.getDouble(titleFontSizeColumn);
                    boolean offlineMode = (int) statement.getLong(offlineModeColumn) != 0;
                    String privacyPolicyButtonTitle = statement.isNull(privacyPolicyButtonTitleColumn) ? null : statement.getText(privacyPolicyButtonTitleColumn);
                    String privacyPolicyUrl = statement.isNull(privacyPolicyUrlColumn) ? null : statement.getText(privacyPolicyUrlColumn);
                    boolean keepAllDataOffline = (int) statement.getLong(keepAllDataOfflineColumn) != 0;
                    String entitlementsLoginDescription = statement.isNull(entitlementsLoginDescriptionColumn) ? null : statement.getText(entitlementsLoginDescriptionColumn);
                    String entitlementsLogoutDescription = statement.isNull(entitlementsLogoutDescriptionColumn) ? null : statement.getText(entitlementsLogoutDescriptionColumn);
                    String searchCellStyleId = statement.isNull(searchCellStyleIdColumn) ? null : statement.getText(searchCellStyleIdColumn);
                    String searchCollectionStyleId = statement.isNull(searchCollectionStyleIdColumn) ? null : statement.getText(searchCollectionStyleIdColumn);
                    String downloadsCellStyleId = statement.isNull(downloadsCellStyleIdColumn) ? null : statement.getText(downloadsCellStyleIdColumn);
                    String downloadsCollectionStyleId = statement.isNull(downloadsCollectionStyleIdColumn) ? null : statement.getText(downloadsCollectionStyleIdColumn);
                    String libraryCellStyleId = statement.isNull(libraryCellStyleIdColumn) ? null : statement.getText(libraryCellStyleIdColumn);
                    String libraryCollectionStyleId = statement.isNull(libraryCollectionStyleIdColumn) ? null : statement.getText(libraryCollectionStyleIdColumn);
                    boolean useHamburgerMenu = (int) statement.getLong(useHamburgerMenuColumn) != 0;
                    // Menu width and height use the same double-to-float narrowing as
                    // title_font_size.
                    float hamburgerMenuWidth = (float) statement.getDouble(hamburgerMenuWidthColumn);
                    float hamburgerMenuHeight = (float) statement.getDouble(hamburgerMenuHeightColumn);
                    String owner = statement.isNull(ownerColumn) ? null : statement.getText(ownerColumn);
                    boolean showUnpublished = (int) statement.getLong(showUnpublishedColumn) != 0;
                    boolean blurWhenInBackground = (int) statement.getLong(blurWhenInBackgroundColumn) != 0;
                    boolean savePdfReadPosition = (int) statement.getLong(savePdfReadPositionColumn) != 0;
                    // The arguments must follow the TWXProject constructor's parameter order
                    // exactly. Many neighbouring arguments share a type (String or boolean), so a
                    // swapped pair would still compile and put data in the wrong field.
                    result.add(new TWXProject(id, titleFontId, isFavourite, lastVisit, qrCodeUri, name, mode, jsonEtag,
                            resourceEtag, title, subscriptionType, summary, logoUrl, navBarForegroundColor,
                            navBarBackgroundColor, navBarTintColor, appTintColor, supportEmail, promptForAppStoreRating,
                            promptForAppUpdates, allowSocialSharing, googleAnalyticsKey, nextFullReload,
                            supportedOrientations, entitlementsUrl, entitlementsUrlStyle, entitlementsAutoLogout,
                            entitlementsLoginTitle, entitlementsLogoutTitle, entitlementToken, titleFontSize, offlineMode,
                            privacyPolicyButtonTitle, privacyPolicyUrl, keepAllDataOffline, entitlementsLoginDescription,
                            entitlementsLogoutDescription, searchCellStyleId, searchCollectionStyleId,
                            downloadsCellStyleId, downloadsCollectionStyleId, libraryCellStyleId,
                            libraryCollectionStyleId, useHamburgerMenu, hamburgerMenuWidth, hamburgerMenuHeight, owner,
                            showUnpublished, blurWhenInBackground, savePdfReadPosition));
                }
            } finally {
                // Closing in finally also runs when a row fails to map, so the statement is
                // released before the exception reaches the catch below.
                statement.close();
            }
            // Reached only after the loop has finished and the statement has been closed.
            return result;
        } catch (Throwable thrown) {
            // rethrowUnchecked throws on its own. The throw keyword here only tells the compiler
            // that this branch ends, so no return value is needed after it.
            throw rethrowUnchecked(thrown);
        }
    }

    /**
     * Same mapping as readAllProjects, but it binds projectId to the single placeholder and steps
     * once. It returns the first matching row, or null when nothing matches. A null projectId
     * binds NULL, and since id=NULL matches no row, the result is then null.
     */
    private static final TWXProject readProjectById(String sql, String projectId, SQLiteConnection _connection) {
        try {
            Intrinsics.checkNotNullParameter(_connection, "_connection");
            SQLiteStatement statement = _connection.prepare(sql);
            TWXProject project;
            try {
                // The binding sits inside the inner try, so a bind failure still closes the
                // statement. It must come before step(), which runs the query with the bound
                // value.
                if (projectId == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindText(1, projectId);
                }

                // The column lookups and field reads below match readAllProjects line for line. A
                // schema change has to be made in all four readers.
                int idColumn = SQLiteStatementUtil.getColumnIndex(statement, "id");
                int titleFontIdColumn = SQLiteStatementUtil.getColumnIndex(statement, "title_font_id");
                int isFavouriteColumn = SQLiteStatementUtil.getColumnIndex(statement, "is_favourite");
                int lastVisitColumn = SQLiteStatementUtil.getColumnIndex(statement, "last_visit");
                int qrCodeUriColumn = SQLiteStatementUtil.getColumnIndex(statement, "qrCodeUri");
                int nameColumn = SQLiteStatementUtil.getColumnIndex(statement, "name");
                int modeColumn = SQLiteStatementUtil.getColumnIndex(statement, "mode");
                int jsonEtagColumn = SQLiteStatementUtil.getColumnIndex(statement, "json_etag");
                int resourceEtagColumn = SQLiteStatementUtil.getColumnIndex(statement, "resource_etag");
                int titleColumn = SQLiteStatementUtil.getColumnIndex(statement, "title");
                int subscriptionTypeColumn = SQLiteStatementUtil.getColumnIndex(statement, "subscription_type");
                int summaryColumn = SQLiteStatementUtil.getColumnIndex(statement, "summary");
                int logoUrlColumn = SQLiteStatementUtil.getColumnIndex(statement, "logo_url");
                int navBarForegroundColorColumn = SQLiteStatementUtil.getColumnIndex(statement, "nav_bar_foreground_color");
                int navBarBackgroundColorColumn = SQLiteStatementUtil.getColumnIndex(statement, "nav_bar_background_color");
                int navBarTintColorColumn = SQLiteStatementUtil.getColumnIndex(statement, "nav_bar_tint_color");
                int appTintColorColumn = SQLiteStatementUtil.getColumnIndex(statement, "app_tint_color");
                int supportEmailColumn = SQLiteStatementUtil.getColumnIndex(statement, "support_email");
                int promptForAppStoreRatingColumn = SQLiteStatementUtil.getColumnIndex(statement, "prompt_for_app_store_rating");
                int promptForAppUpdatesColumn = SQLiteStatementUtil.getColumnIndex(statement, "prompt_for_app_updates");
                int allowSocialSharingColumn = SQLiteStatementUtil.getColumnIndex(statement, "allow_social_sharing");
                int googleAnalyticsKeyColumn = SQLiteStatementUtil.getColumnIndex(statement, "google_analytics_key");
                int nextFullReloadColumn = SQLiteStatementUtil.getColumnIndex(statement, "next_full_reload");
                int supportedOrientationsColumn = SQLiteStatementUtil.getColumnIndex(statement, "supported_orientations");
                int entitlementsUrlColumn = SQLiteStatementUtil.getColumnIndex(statement, "entitlements_url");
                int entitlementsUrlStyleColumn = SQLiteStatementUtil.getColumnIndex(statement, "entitlements_url_style");
                int entitlementsAutoLogoutColumn = SQLiteStatementUtil.getColumnIndex(statement, "entitlements_auto_logout");
                int entitlementsLoginTitleColumn = SQLiteStatementUtil.getColumnIndex(statement, "entitlements_login_title");
                int entitlementsLogoutTitleColumn = SQLiteStatementUtil.getColumnIndex(statement, "entitlements_logout_title");
                int entitlementTokenColumn = SQLiteStatementUtil.getColumnIndex(statement, "entitlement_token");
                int titleFontSizeColumn = SQLiteStatementUtil.getColumnIndex(statement, "title_font_size");
                int offlineModeColumn = SQLiteStatementUtil.getColumnIndex(statement, "offline_mode");
                int privacyPolicyButtonTitleColumn = SQLiteStatementUtil.getColumnIndex(statement, "privacy_policy_button_title");
                int privacyPolicyUrlColumn = SQLiteStatementUtil.getColumnIndex(statement, "privacy_policy_url");
                int keepAllDataOfflineColumn = SQLiteStatementUtil.getColumnIndex(statement, "keep_all_data_offline");
                int entitlementsLoginDescriptionColumn = SQLiteStatementUtil.getColumnIndex(statement, "entitlements_login_description");
                int entitlementsLogoutDescriptionColumn = SQLiteStatementUtil.getColumnIndex(statement, "entitlements_logout_description");
                int searchCellStyleIdColumn = SQLiteStatementUtil.getColumnIndex(statement, "search_cell_style_id");
                int searchCollectionStyleIdColumn = SQLiteStatementUtil.getColumnIndex(statement, "search_collection_style_id");
                int downloadsCellStyleIdColumn = SQLiteStatementUtil.getColumnIndex(statement, "downloads_cell_style_id");
                int downloadsCollectionStyleIdColumn = SQLiteStatementUtil.getColumnIndex(statement, "downloads_collection_style_id");
                int libraryCellStyleIdColumn = SQLiteStatementUtil.getColumnIndex(statement, "library_cell_style_id");
                int libraryCollectionStyleIdColumn = SQLiteStatementUtil.getColumnIndex(statement, "library_collection_style_id");
                int useHamburgerMenuColumn = SQLiteStatementUtil.getColumnIndex(statement, "use_hamburger_menu");
                int hamburgerMenuWidthColumn = SQLiteStatementUtil.getColumnIndex(statement, "hamburger_menu_width");
                int hamburgerMenuHeightColumn = SQLiteStatementUtil.getColumnIndex(statement, "hamburger_menu_height");
                int ownerColumn = SQLiteStatementUtil.getColumnIndex(statement, "owner");
                int showUnpublishedColumn = SQLiteStatementUtil.getColumnIndex(statement, "show_unpublished");
                int blurWhenInBackgroundColumn = SQLiteStatementUtil.getColumnIndex(statement, "blur_when_in_background");
                int savePdfReadPositionColumn = SQLiteStatementUtil.getColumnIndex(statement, "save_pdf_read_position");
                // project starts as null and is replaced only when step() finds a row. That null
                // is what getProjectById returns for an unknown id.
                project = null;
                // An if rather than a while: only the first result row is mapped, even if more
                // rows shared the id.
                if (statement.step()) {
                    // As in the list reader, id is read without an isNull check.
                    String id = statement.getText(idColumn);
                    String titleFontId = statement.isNull(titleFontIdColumn) ? null : statement.getText(titleFontIdColumn);
                    boolean isFavourite = (int) statement.getLong(isFavouriteColumn) != 0;
                    Date lastVisit = DateTypeConverter.toDate(statement.isNull(lastVisitColumn) ? null : Long.valueOf(statement.getLong(lastVisitColumn)));
                    String qrCodeUri = statement.isNull(qrCodeUriColumn) ? null : statement.getText(qrCodeUriColumn);
                    String name = statement.isNull(nameColumn) ? null : statement.getText(nameColumn);
                    String mode = statement.isNull(modeColumn) ? null : statement.getText(modeColumn);
                    String jsonEtag = statement.isNull(jsonEtagColumn) ? null : statement.getText(jsonEtagColumn);
                    String resourceEtag = statement.isNull(resourceEtagColumn) ? null : statement.getText(resourceEtagColumn);
                    String title = statement.isNull(titleColumn) ? null : statement.getText(titleColumn);
                    String subscriptionType = statement.isNull(subscriptionTypeColumn) ? null : statement.getText(subscriptionTypeColumn);
                    String summary = statement.isNull(summaryColumn) ? null : statement.getText(summaryColumn);
                    String logoUrl = statement.isNull(logoUrlColumn) ? null : statement.getText(logoUrlColumn);
                    String navBarForegroundColor = statement.isNull(navBarForegroundColorColumn) ? null : statement.getText(navBarForegroundColorColumn);
                    String navBarBackgroundColor = statement.isNull(navBarBackgroundColorColumn) ? null : statement.getText(navBarBackgroundColorColumn);
                    String navBarTintColor = statement.isNull(navBarTintColorColumn) ? null : statement.getText(navBarTintColorColumn);
                    String appTintColor = statement.isNull(appTintColorColumn) ? null : statement.getText(appTintColorColumn);
                    String supportEmail = statement.isNull(supportEmailColumn) ? null : statement.getText(supportEmailColumn);
                    boolean promptForAppStoreRating = (int) statement.getLong(promptForAppStoreRatingColumn) != 0;
                    boolean promptForAppUpdates = (int) statement.getLong(promptForAppUpdatesColumn) != 0;
                    boolean allowSocialSharing = (int) statement.getLong(allowSocialSharingColumn) != 0;
                    String googleAnalyticsKey = statement.isNull(googleAnalyticsKeyColumn) ? null : statement.getText(googleAnalyticsKeyColumn);
                    Date nextFullReload = DateTypeConverter.toDate(statement.isNull(nextFullReloadColumn) ? null : Long.valueOf(statement.getLong(nextFullReloadColumn)));
                    String supportedOrientations = statement.isNull(supportedOrientationsColumn) ? null : statement.getText(supportedOrientationsColumn);
                    String entitlementsUrl = statement.isNull(entitlementsUrlColumn) ? null : statement.getText(entitlementsUrlColumn);
                    String entitlementsUrlStyle = statement.isNull(entitlementsUrlStyleColumn) ? null : statement.getText(entitlementsUrlStyleColumn);
                    boolean entitlementsAutoLogout = (int) statement.getLong(entitlementsAutoLogoutColumn) != 0;
                    String entitlementsLoginTitle = statement.isNull(entitlementsLoginTitleColumn) ? null : statement.getText(entitlementsLoginTitleColumn);
                    String entitlementsLogoutTitle = statement.isNull(entitlementsLogoutTitleColumn) ? null : statement.getText(entitlementsLogoutTitleColumn);
                    String entitlementToken = statement.isNull(entitlementTokenColumn) ? null : statement.getText(entitlementTokenColumn);
                    float titleFontSize = (float) statement.getDouble(titleFontSizeColumn);
                    boolean offlineMode = (int) statement.getLong(offlineModeColumn) != 0;
                    String privacyPolicyButtonTitle = statement.isNull(privacyPolicyButtonTitleColumn) ? null : statement.getText(privacyPolicyButtonTitleColumn);
                    String privacyPolicyUrl = statement.isNull(privacyPolicyUrlColumn) ? null : statement.getText(privacyPolicyUrlColumn);
                    boolean keepAllDataOffline = (int) statement.getLong(keepAllDataOfflineColumn) != 0;
                    String entitlementsLoginDescription = statement.isNull(entitlementsLoginDescriptionColumn) ? null : statement.getText(entitlementsLoginDescriptionColumn);
                    String entitlementsLogoutDescription = statement.isNull(entitlementsLogoutDescriptionColumn) ? null : statement.getText(entitlementsLogoutDescriptionColumn);
                    String searchCellStyleId = statement.isNull(searchCellStyleIdColumn) ? null : statement.getText(searchCellStyleIdColumn);
                    String searchCollectionStyleId = statement.isNull(searchCollectionStyleIdColumn) ? null : statement.getText(searchCollectionStyleIdColumn);
                    String downloadsCellStyleId = statement.isNull(downloadsCellStyleIdColumn) ? null : statement.getText(downloadsCellStyleIdColumn);
                    String downloadsCollectionStyleId = statement.isNull(downloadsCollectionStyleIdColumn) ? null : statement.getText(downloadsCollectionStyleIdColumn);
                    String libraryCellStyleId = statement.isNull(libraryCellStyleIdColumn) ? null : statement.getText(libraryCellStyleIdColumn);
                    String libraryCollectionStyleId = statement.isNull(libraryCollectionStyleIdColumn) ? null : statement.getText(libraryCollectionStyleIdColumn);
                    boolean useHamburgerMenu = (int) statement.getLong(useHamburgerMenuColumn) != 0;
                    float hamburgerMenuWidth = (float) statement.getDouble(hamburgerMenuWidthColumn);
                    float hamburgerMenuHeight = (float) statement.getDouble(hamburgerMenuHeightColumn);
                    String owner = statement.isNull(ownerColumn) ? null : statement.getText(ownerColumn);
                    boolean showUnpublished = (int) statement.getLong(showUnpublishedColumn) != 0;
                    boolean blurWhenInBackground = (int) statement.getLong(blurWhenInBackgroundColumn) != 0;
                    boolean savePdfReadPosition = (int) statement.getLong(savePdfReadPositionColumn) != 0;
                    // The constructor argument order is the same as in readAllProjects, and must
                    // stay in step with it.
                    project = new TWXProject(id, titleFontId, isFavourite, lastVisit, qrCodeUri, name, mode, jsonEtag,
                            resourceEtag, title, subscriptionType, summary, logoUrl, navBarForegroundColor,
                            navBarBackgroundColor, navBarTintColor, appTintColor, supportEmail, promptForAppStoreRating,
                            promptForAppUpdates, allowSocialSharing, googleAnalyticsKey, nextFullReload,
                            supportedOrientations, entitlementsUrl, entitlementsUrlStyle, entitlementsAutoLogout,
                            entitlementsLoginTitle, entitlementsLogoutTitle, entitlementToken, titleFontSize, offlineMode,
                            privacyPolicyButtonTitle, privacyPolicyUrl, keepAllDataOffline, entitlementsLoginDescription,
                            entitlementsLogoutDescription, searchCellStyleId, searchCollectionStyleId,
                            downloadsCellStyleId, downloadsCollectionStyleId, libraryCellStyleId,
                            libraryCollectionStyleId, useHamburgerMenu, hamburgerMenuWidth, hamburgerMenuHeight, owner,
                            showUnpublished, blurWhenInBackground, savePdfReadPosition);
                }
            } finally {
                // The statement is closed whether or not a row was found or mapped.
                statement.close();
            }
            // Either the mapped project or the initial null.
            return project;
        } catch (Throwable thrown) {
            // Failures come out as the original throwable, without a wrapper, just as in the list
            // reader.
            throw rethrowUnchecked(thrown);
        }
    }

    /**
     * Reader for the LiveData path. The invalidation tracker calls it with a connection it
     * supplies, not through performBlocking. Its body matches readLastVisitedProject column for
     * column, so a schema change must be made here and in the other three readers.
     */
    private static final TWXProject readLastVisitedLiveDataProject(String sql, SQLiteConnection _connection) {
        try {
            Intrinsics.checkNotNullParameter(_connection, "_connection");
            SQLiteStatement statement = _connection.prepare(sql);
            TWXProject project;
            try {
                // The lookups run again on each tracker refresh, because each call prepares a new
                // statement.
                int idColumn = SQLiteStatementUtil.getColumnIndex(statement, "id");
                int titleFontIdColumn = SQLiteStatementUtil.getColumnIndex(statement, "title_font_id");
                int isFavouriteColumn = SQLiteStatementUtil.getColumnIndex(statement, "is_favourite");
                int lastVisitColumn = SQLiteStatementUtil.getColumnIndex(statement, "last_visit");
                int qrCodeUriColumn = SQLiteStatementUtil.getColumnIndex(statement, "qrCodeUri");
                int nameColumn = SQLiteStatementUtil.getColumnIndex(statement, "name");
                int modeColumn = SQLiteStatementUtil.getColumnIndex(statement, "mode");
                int jsonEtagColumn = SQLiteStatementUtil.getColumnIndex(statement, "json_etag");
                int resourceEtagColumn = SQLiteStatementUtil.getColumnIndex(statement, "resource_etag");
                int titleColumn = SQLiteStatementUtil.getColumnIndex(statement, "title");
                int subscriptionTypeColumn = SQLiteStatementUtil.getColumnIndex(statement, "subscription_type");
                int summaryColumn = SQLiteStatementUtil.getColumnIndex(statement, "summary");
                int logoUrlColumn = SQLiteStatementUtil.getColumnIndex(statement, "logo_url");
                int navBarForegroundColorColumn = SQLiteStatementUtil.getColumnIndex(statement, "nav_bar_foreground_color");
                int navBarBackgroundColorColumn = SQLiteStatementUtil.getColumnIndex(statement, "nav_bar_background_color");
                int navBarTintColorColumn = SQLiteStatementUtil.getColumnIndex(statement, "nav_bar_tint_color");
                int appTintColorColumn = SQLiteStatementUtil.getColumnIndex(statement, "app_tint_color");
                int supportEmailColumn = SQLiteStatementUtil.getColumnIndex(statement, "support_email");
                int promptForAppStoreRatingColumn = SQLiteStatementUtil.getColumnIndex(statement, "prompt_for_app_store_rating");
                int promptForAppUpdatesColumn = SQLiteStatementUtil.getColumnIndex(statement, "prompt_for_app_updates");
                int allowSocialSharingColumn = SQLiteStatementUtil.getColumnIndex(statement, "allow_social_sharing");
                int googleAnalyticsKeyColumn = SQLiteStatementUtil.getColumnIndex(statement, "google_analytics_key");
                int nextFullReloadColumn = SQLiteStatementUtil.getColumnIndex(statement, "next_full_reload");
                int supportedOrientationsColumn = SQLiteStatementUtil.getColumnIndex(statement, "supported_orientations");
                int entitlementsUrlColumn = SQLiteStatementUtil.getColumnIndex(statement, "entitlements_url");
                int entitlementsUrlStyleColumn = SQLiteStatementUtil.getColumnIndex(statement, "entitlements_url_style");
                int entitlementsAutoLogoutColumn = SQLiteStatementUtil.getColumnIndex(statement, "entitlements_auto_logout");
                int entitlementsLoginTitleColumn = SQLiteStatementUtil.getColumnIndex(statement, "entitlements_login_title");
                int entitlementsLogoutTitleColumn = SQLiteStatementUtil.getColumnIndex(statement, "entitlements_logout_title");
                int entitlementTokenColumn = SQLiteStatementUtil.getColumnIndex(statement, "entitlement_token");
                int titleFontSizeColumn = SQLiteStatementUtil.getColumnIndex(statement, "title_font_size");
                int offlineModeColumn = SQLiteStatementUtil.getColumnIndex(statement, "offline_mode");
                int privacyPolicyButtonTitleColumn = SQLiteStatementUtil.getColumnIndex(statement, "privacy_policy_button_title");
                int privacyPolicyUrlColumn = SQLiteStatementUtil.getColumnIndex(statement, "privacy_policy_url");
                int keepAllDataOfflineColumn = SQLiteStatementUtil.getColumnIndex(statement, "keep_all_data_offline");
                int entitlementsLoginDescriptionColumn = SQLiteStatementUtil.getColumnIndex(statement, "entitlements_login_description");
                int entitlementsLogoutDescriptionColumn = SQLiteStatementUtil.getColumnIndex(statement, "entitlements_logout_description");
                int searchCellStyleIdColumn = SQLiteStatementUtil.getColumnIndex(statement, "search_cell_style_id");
                int searchCollectionStyleIdColumn = SQLiteStatementUtil.getColumnIndex(statement, "search_collection_style_id");
                int downloadsCellStyleIdColumn = SQLiteStatementUtil.getColumnIndex(statement, "downloads_cell_style_id");
                int downloadsCollectionStyleIdColumn = SQLiteStatementUtil.getColumnIndex(statement, "downloads_collection_style_id");
                int libraryCellStyleIdColumn = SQLiteStatementUtil.getColumnIndex(statement, "library_cell_style_id");
                int libraryCollectionStyleIdColumn = SQLiteStatementUtil.getColumnIndex(statement, "library_collection_style_id");
                int useHamburgerMenuColumn = SQLiteStatementUtil.getColumnIndex(statement, "use_hamburger_menu");
                int hamburgerMenuWidthColumn = SQLiteStatementUtil.getColumnIndex(statement, "hamburger_menu_width");
                int hamburgerMenuHeightColumn = SQLiteStatementUtil.getColumnIndex(statement, "hamburger_menu_height");
                int ownerColumn = SQLiteStatementUtil.getColumnIndex(statement, "owner");
                int showUnpublishedColumn = SQLiteStatementUtil.getColumnIndex(statement, "show_unpublished");
                int blurWhenInBackgroundColumn = SQLiteStatementUtil.getColumnIndex(statement, "blur_when_in_background");
                int savePdfReadPositionColumn = SQLiteStatementUtil.getColumnIndex(statement, "save_pdf_read_position");
                // A null starting value becomes the LiveData's value when the table is empty, for
                // example right after clearAll.
                project = null;
                // With LIMIT 1 there is at most one row, so a single step() is enough.
                if (statement.step()) {
                    String id = statement.getText(idColumn);
                    String titleFontId = statement.isNull(titleFontIdColumn) ? null : statement.getText(titleFontIdColumn);
                    boolean isFavourite = (int) statement.getLong(isFavouriteColumn) != 0;
                    // last_visit is both the sort key and a mapped field. A NULL here means the
                    // row was picked only because no row had a non-null last_visit.
                    Date lastVisit = DateTypeConverter.toDate(statement.isNull(lastVisitColumn) ? null : Long.valueOf(statement.getLong(lastVisitColumn)));
                    String qrCodeUri = statement.isNull(qrCodeUriColumn) ? null : statement.getText(qrCodeUriColumn);
                    String name = statement.isNull(nameColumn) ? null : statement.getText(nameColumn);
                    String mode = statement.isNull(modeColumn) ? null : statement.getText(modeColumn);
                    String jsonEtag = statement.isNull(jsonEtagColumn) ? null : statement.getText(jsonEtagColumn);
                    String resourceEtag = statement.isNull(resourceEtagColumn) ? null : statement.getText(resourceEtagColumn);
                    String title = statement.isNull(titleColumn) ? null : statement.getText(titleColumn);
                    String subscriptionType = statement.isNull(subscriptionTypeColumn) ? null : statement.getText(subscriptionTypeColumn);
                    String summary = statement.isNull(summaryColumn) ? null : statement.getText(summaryColumn);
                    String logoUrl = statement.isNull(logoUrlColumn) ? null : statement.getText(logoUrlColumn);
                    String navBarForegroundColor = statement.isNull(navBarForegroundColorColumn) ? null : statement.getText(navBarForegroundColorColumn);
                    String navBarBackgroundColor = statement.isNull(navBarBackgroundColorColumn) ? null : statement.getText(navBarBackgroundColorColumn);
                    String navBarTintColor = statement.isNull(navBarTintColorColumn) ? null : statement.getText(navBarTintColorColumn);
                    String appTintColor = statement.isNull(appTintColorColumn) ? null : statement.getText(appTintColorColumn);
                    String supportEmail = statement.isNull(supportEmailColumn) ? null : statement.getText(supportEmailColumn);
                    boolean promptForAppStoreRating = (int) statement.getLong(promptForAppStoreRatingColumn) != 0;
                    boolean promptForAppUpdates = (int) statement.getLong(promptForAppUpdatesColumn) != 0;
                    boolean allowSocialSharing = (int) statement.getLong(allowSocialSharingColumn) != 0;
                    String googleAnalyticsKey = statement.isNull(googleAnalyticsKeyColumn) ? null : statement.getText(googleAnalyticsKeyColumn);
                    Date nextFullReload = DateTypeConverter.toDate(statement.isNull(nextFullReloadColumn) ? null : Long.valueOf(statement.getLong(nextFullReloadColumn)));
                    String supportedOrientations = statement.isNull(supportedOrientationsColumn) ? null : statement.getText(supportedOrientationsColumn);
                    String entitlementsUrl = statement.isNull(entitlementsUrlColumn) ? null : statement.getText(entitlementsUrlColumn);
                    String entitlementsUrlStyle = statement.isNull(entitlementsUrlStyleColumn) ? null : statement.getText(entitlementsUrlStyleColumn);
                    boolean entitlementsAutoLogout = (int) statement.getLong(entitlementsAutoLogoutColumn) != 0;
                    String entitlementsLoginTitle = statement.isNull(entitlementsLoginTitleColumn) ? null : statement.getText(entitlementsLoginTitleColumn);
                    String entitlementsLogoutTitle = statement.isNull(entitlementsLogoutTitleColumn) ? null : statement.getText(entitlementsLogoutTitleColumn);
                    String entitlementToken = statement.isNull(entitlementTokenColumn) ? null : statement.getText(entitlementTokenColumn);
                    float titleFontSize = (float) statement.getDouble(titleFontSizeColumn);
                    boolean offlineMode = (int) statement.getLong(offlineModeColumn) != 0;
                    String privacyPolicyButtonTitle = statement.isNull(privacyPolicyButtonTitleColumn) ? null : statement.getText(privacyPolicyButtonTitleColumn);
                    String privacyPolicyUrl = statement.isNull(privacyPolicyUrlColumn) ? null : statement.getText(privacyPolicyUrlColumn);
                    boolean keepAllDataOffline = (int) statement.getLong(keepAllDataOfflineColumn) != 0;
                    String entitlementsLoginDescription = statement.isNull(entitlementsLoginDescriptionColumn) ? null : statement.getText(entitlementsLoginDescriptionColumn);
                    String entitlementsLogoutDescription = statement.isNull(entitlementsLogoutDescriptionColumn) ? null : statement.getText(entitlementsLogoutDescriptionColumn);
                    String searchCellStyleId = statement.isNull(searchCellStyleIdColumn) ? null : statement.getText(searchCellStyleIdColumn);
                    String searchCollectionStyleId = statement.isNull(searchCollectionStyleIdColumn) ? null : statement.getText(searchCollectionStyleIdColumn);
                    String downloadsCellStyleId = statement.isNull(downloadsCellStyleIdColumn) ? null : statement.getText(downloadsCellStyleIdColumn);
                    String downloadsCollectionStyleId = statement.isNull(downloadsCollectionStyleIdColumn) ? null : statement.getText(downloadsCollectionStyleIdColumn);
                    String libraryCellStyleId = statement.isNull(libraryCellStyleIdColumn) ? null : statement.getText(libraryCellStyleIdColumn);
                    String libraryCollectionStyleId = statement.isNull(libraryCollectionStyleIdColumn) ? null : statement.getText(libraryCollectionStyleIdColumn);
                    boolean useHamburgerMenu = (int) statement.getLong(useHamburgerMenuColumn) != 0;
                    float hamburgerMenuWidth = (float) statement.getDouble(hamburgerMenuWidthColumn);
                    float hamburgerMenuHeight = (float) statement.getDouble(hamburgerMenuHeightColumn);
                    String owner = statement.isNull(ownerColumn) ? null : statement.getText(ownerColumn);
                    boolean showUnpublished = (int) statement.getLong(showUnpublishedColumn) != 0;
                    boolean blurWhenInBackground = (int) statement.getLong(blurWhenInBackgroundColumn) != 0;
                    boolean savePdfReadPosition = (int) statement.getLong(savePdfReadPositionColumn) != 0;
                    // Built fresh on each refresh, so observers get a new TWXProject object every
                    // time the tracker re-runs the query.
                    project = new TWXProject(id, titleFontId, isFavourite, lastVisit, qrCodeUri, name, mode, jsonEtag,
                            resourceEtag, title, subscriptionType, summary, logoUrl, navBarForegroundColor,
                            navBarBackgroundColor, navBarTintColor, appTintColor, supportEmail, promptForAppStoreRating,
                            promptForAppUpdates, allowSocialSharing, googleAnalyticsKey, nextFullReload,
                            supportedOrientations, entitlementsUrl, entitlementsUrlStyle, entitlementsAutoLogout,
                            entitlementsLoginTitle, entitlementsLogoutTitle, entitlementToken, titleFontSize, offlineMode,
                            privacyPolicyButtonTitle, privacyPolicyUrl, keepAllDataOffline, entitlementsLoginDescription,
                            entitlementsLogoutDescription, searchCellStyleId, searchCollectionStyleId,
                            downloadsCellStyleId, downloadsCollectionStyleId, libraryCellStyleId,
                            libraryCollectionStyleId, useHamburgerMenu, hamburgerMenuWidth, hamburgerMenuHeight, owner,
                            showUnpublished, blurWhenInBackground, savePdfReadPosition);
                }
            } finally {
                // The statement is closed before the value is handed back to the tracker.
                statement.close();
            }
            // The returned value becomes the LiveData's new value. null is passed through as null.
            return project;
        } catch (Throwable thrown) {
            // Exceptions reach the tracker's caller unchanged.
            throw rethrowUnchecked(thrown);
        }
    }

    /**
     * Blocking counterpart of the LiveData reader, called by getLastVisitedProject through
     * performBlocking. It returns the row with the largest last_visit, or null for an empty table.
     * Example: rows with last_visit 100, 300 and NULL give the 300 row. If every last_visit is
     * NULL, SQLite may return any one of those rows.
     */
    private static final TWXProject readLastVisitedProject(String sql, SQLiteConnection _connection) {
        try {
            Intrinsics.checkNotNullParameter(_connection, "_connection");
            SQLiteStatement statement = _connection.prepare(sql);
            TWXProject project;
            try {
                // Identical lookups to the other readers; the SQL passed in must return every one
                // of these columns.
                int idColumn = SQLiteStatementUtil.getColumnIndex(statement, "id");
                int titleFontIdColumn = SQLiteStatementUtil.getColumnIndex(statement, "title_font_id");
                int isFavouriteColumn = SQLiteStatementUtil.getColumnIndex(statement, "is_favourite");
                int lastVisitColumn = SQLiteStatementUtil.getColumnIndex(statement, "last_visit");
                int qrCodeUriColumn = SQLiteStatementUtil.getColumnIndex(statement, "qrCodeUri");
                int nameColumn = SQLiteStatementUtil.getColumnIndex(statement, "name");
                int modeColumn = SQLiteStatementUtil.getColumnIndex(statement, "mode");
                int jsonEtagColumn = SQLiteStatementUtil.getColumnIndex(statement, "json_etag");
                int resourceEtagColumn = SQLiteStatementUtil.getColumnIndex(statement, "resource_etag");
                int titleColumn = SQLiteStatementUtil.getColumnIndex(statement, "title");
                int subscriptionTypeColumn = SQLiteStatementUtil.getColumnIndex(statement, "subscription_type");
                int summaryColumn = SQLiteStatementUtil.getColumnIndex(statement, "summary");
                int logoUrlColumn = SQLiteStatementUtil.getColumnIndex(statement, "logo_url");
                int navBarForegroundColorColumn = SQLiteStatementUtil.getColumnIndex(statement, "nav_bar_foreground_color");
                int navBarBackgroundColorColumn = SQLiteStatementUtil.getColumnIndex(statement, "nav_bar_background_color");
                int navBarTintColorColumn = SQLiteStatementUtil.getColumnIndex(statement, "nav_bar_tint_color");
                int appTintColorColumn = SQLiteStatementUtil.getColumnIndex(statement, "app_tint_color");
                int supportEmailColumn = SQLiteStatementUtil.getColumnIndex(statement, "support_email");
                int promptForAppStoreRatingColumn = SQLiteStatementUtil.getColumnIndex(statement, "prompt_for_app_store_rating");
                int promptForAppUpdatesColumn = SQLiteStatementUtil.getColumnIndex(statement, "prompt_for_app_updates");
                int allowSocialSharingColumn = SQLiteStatementUtil.getColumnIndex(statement, "allow_social_sharing");
                int googleAnalyticsKeyColumn = SQLiteStatementUtil.getColumnIndex(statement, "google_analytics_key");
                int nextFullReloadColumn = SQLiteStatementUtil.getColumnIndex(statement, "next_full_reload");
                int supportedOrientationsColumn = SQLiteStatementUtil.getColumnIndex(statement, "supported_orientations");
                int entitlementsUrlColumn = SQLiteStatementUtil.getColumnIndex(statement, "entitlements_url");
                int entitlementsUrlStyleColumn = SQLiteStatementUtil.getColumnIndex(statement, "entitlements_url_style");
                int entitlementsAutoLogoutColumn = SQLiteStatementUtil.getColumnIndex(statement, "entitlements_auto_logout");
                int entitlementsLoginTitleColumn = SQLiteStatementUtil.getColumnIndex(statement, "entitlements_login_title");
                int entitlementsLogoutTitleColumn = SQLiteStatementUtil.getColumnIndex(statement, "entitlements_logout_title");
                int entitlementTokenColumn = SQLiteStatementUtil.getColumnIndex(statement, "entitlement_token");
                int titleFontSizeColumn = SQLiteStatementUtil.getColumnIndex(statement, "title_font_size");
                int offlineModeColumn = SQLiteStatementUtil.getColumnIndex(statement, "offline_mode");
                int privacyPolicyButtonTitleColumn = SQLiteStatementUtil.getColumnIndex(statement, "privacy_policy_button_title");
                int privacyPolicyUrlColumn = SQLiteStatementUtil.getColumnIndex(statement, "privacy_policy_url");
                int keepAllDataOfflineColumn = SQLiteStatementUtil.getColumnIndex(statement, "keep_all_data_offline");
                int entitlementsLoginDescriptionColumn = SQLiteStatementUtil.getColumnIndex(statement, "entitlements_login_description");
                int entitlementsLogoutDescriptionColumn = SQLiteStatementUtil.getColumnIndex(statement, "entitlements_logout_description");
                int searchCellStyleIdColumn = SQLiteStatementUtil.getColumnIndex(statement, "search_cell_style_id");
                int searchCollectionStyleIdColumn = SQLiteStatementUtil.getColumnIndex(statement, "search_collection_style_id");
                int downloadsCellStyleIdColumn = SQLiteStatementUtil.getColumnIndex(statement, "downloads_cell_style_id");
                int downloadsCollectionStyleIdColumn = SQLiteStatementUtil.getColumnIndex(statement, "downloads_collection_style_id");
                int libraryCellStyleIdColumn = SQLiteStatementUtil.getColumnIndex(statement, "library_cell_style_id");
                int libraryCollectionStyleIdColumn = SQLiteStatementUtil.getColumnIndex(statement, "library_collection_style_id");
                int useHamburgerMenuColumn = SQLiteStatementUtil.getColumnIndex(statement, "use_hamburger_menu");
                int hamburgerMenuWidthColumn = SQLiteStatementUtil.getColumnIndex(statement, "hamburger_menu_width");
                int hamburgerMenuHeightColumn = SQLiteStatementUtil.getColumnIndex(statement, "hamburger_menu_height");
                int ownerColumn = SQLiteStatementUtil.getColumnIndex(statement, "owner");
                int showUnpublishedColumn = SQLiteStatementUtil.getColumnIndex(statement, "show_unpublished");
                int blurWhenInBackgroundColumn = SQLiteStatementUtil.getColumnIndex(statement, "blur_when_in_background");
                int savePdfReadPositionColumn = SQLiteStatementUtil.getColumnIndex(statement, "save_pdf_read_position");
                // With no row, the method returns this null and performBlocking passes it on to
                // the caller.
                project = null;
                // One step suffices because LIMIT 1 allows no second row.
                if (statement.step()) {
                    String id = statement.getText(idColumn);
                    String titleFontId = statement.isNull(titleFontIdColumn) ? null : statement.getText(titleFontIdColumn);
                    boolean isFavourite = (int) statement.getLong(isFavouriteColumn) != 0;
                    // Converted through DateTypeConverter, so the Date returned for the top row
                    // comes from the same stored long that ordered the query.
                    Date lastVisit = DateTypeConverter.toDate(statement.isNull(lastVisitColumn) ? null : Long.valueOf(statement.getLong(lastVisitColumn)));
                    String qrCodeUri = statement.isNull(qrCodeUriColumn) ? null : statement.getText(qrCodeUriColumn);
                    String name = statement.isNull(nameColumn) ? null : statement.getText(nameColumn);
                    String mode = statement.isNull(modeColumn) ? null : statement.getText(modeColumn);
                    String jsonEtag = statement.isNull(jsonEtagColumn) ? null : statement.getText(jsonEtagColumn);
                    String resourceEtag = statement.isNull(resourceEtagColumn) ? null : statement.getText(resourceEtagColumn);
                    String title = statement.isNull(titleColumn) ? null : statement.getText(titleColumn);
                    String subscriptionType = statement.isNull(subscriptionTypeColumn) ? null : statement.getText(subscriptionTypeColumn);
                    String summary = statement.isNull(summaryColumn) ? null : statement.getText(summaryColumn);
                    String logoUrl = statement.isNull(logoUrlColumn) ? null : statement.getText(logoUrlColumn);
                    String navBarForegroundColor = statement.isNull(navBarForegroundColorColumn) ? null : statement.getText(navBarForegroundColorColumn);
                    String navBarBackgroundColor = statement.isNull(navBarBackgroundColorColumn) ? null : statement.getText(navBarBackgroundColorColumn);
                    String navBarTintColor = statement.isNull(navBarTintColorColumn) ? null : statement.getText(navBarTintColorColumn);
                    String appTintColor = statement.isNull(appTintColorColumn) ? null : statement.getText(appTintColorColumn);
                    String supportEmail = statement.isNull(supportEmailColumn) ? null : statement.getText(supportEmailColumn);
                    boolean promptForAppStoreRating = (int) statement.getLong(promptForAppStoreRatingColumn) != 0;
                    boolean promptForAppUpdates = (int) statement.getLong(promptForAppUpdatesColumn) != 0;
                    boolean allowSocialSharing = (int) statement.getLong(allowSocialSharingColumn) != 0;
                    String googleAnalyticsKey = statement.isNull(googleAnalyticsKeyColumn) ? null : statement.getText(googleAnalyticsKeyColumn);
                    Date nextFullReload = DateTypeConverter.toDate(statement.isNull(nextFullReloadColumn) ? null : Long.valueOf(statement.getLong(nextFullReloadColumn)));
                    String supportedOrientations = statement.isNull(supportedOrientationsColumn) ? null : statement.getText(supportedOrientationsColumn);
                    String entitlementsUrl = statement.isNull(entitlementsUrlColumn) ? null : statement.getText(entitlementsUrlColumn);
                    String entitlementsUrlStyle = statement.isNull(entitlementsUrlStyleColumn) ? null : statement.getText(entitlementsUrlStyleColumn);
                    boolean entitlementsAutoLogout = (int) statement.getLong(entitlementsAutoLogoutColumn) != 0;
                    String entitlementsLoginTitle = statement.isNull(entitlementsLoginTitleColumn) ? null : statement.getText(entitlementsLoginTitleColumn);
                    String entitlementsLogoutTitle = statement.isNull(entitlementsLogoutTitleColumn) ? null : statement.getText(entitlementsLogoutTitleColumn);
                    String entitlementToken = statement.isNull(entitlementTokenColumn) ? null : statement.getText(entitlementTokenColumn);
                    float titleFontSize = (float) statement.getDouble(titleFontSizeColumn);
                    boolean offlineMode = (int) statement.getLong(offlineModeColumn) != 0;
                    String privacyPolicyButtonTitle = statement.isNull(privacyPolicyButtonTitleColumn) ? null : statement.getText(privacyPolicyButtonTitleColumn);
                    String privacyPolicyUrl = statement.isNull(privacyPolicyUrlColumn) ? null : statement.getText(privacyPolicyUrlColumn);
                    boolean keepAllDataOffline = (int) statement.getLong(keepAllDataOfflineColumn) != 0;
                    String entitlementsLoginDescription = statement.isNull(entitlementsLoginDescriptionColumn) ? null : statement.getText(entitlementsLoginDescriptionColumn);
                    String entitlementsLogoutDescription = statement.isNull(entitlementsLogoutDescriptionColumn) ? null : statement.getText(entitlementsLogoutDescriptionColumn);
                    String searchCellStyleId = statement.isNull(searchCellStyleIdColumn) ? null : statement.getText(searchCellStyleIdColumn);
                    String searchCollectionStyleId = statement.isNull(searchCollectionStyleIdColumn) ? null : statement.getText(searchCollectionStyleIdColumn);
                    String downloadsCellStyleId = statement.isNull(downloadsCellStyleIdColumn) ? null : statement.getText(downloadsCellStyleIdColumn);
                    String downloadsCollectionStyleId = statement.isNull(downloadsCollectionStyleIdColumn) ? null : statement.getText(downloadsCollectionStyleIdColumn);
                    String libraryCellStyleId = statement.isNull(libraryCellStyleIdColumn) ? null : statement.getText(libraryCellStyleIdColumn);
                    String libraryCollectionStyleId = statement.isNull(libraryCollectionStyleIdColumn) ? null : statement.getText(libraryCollectionStyleIdColumn);
                    boolean useHamburgerMenu = (int) statement.getLong(useHamburgerMenuColumn) != 0;
                    float hamburgerMenuWidth = (float) statement.getDouble(hamburgerMenuWidthColumn);
                    float hamburgerMenuHeight = (float) statement.getDouble(hamburgerMenuHeightColumn);
                    String owner = statement.isNull(ownerColumn) ? null : statement.getText(ownerColumn);
                    boolean showUnpublished = (int) statement.getLong(showUnpublishedColumn) != 0;
                    boolean blurWhenInBackground = (int) statement.getLong(blurWhenInBackgroundColumn) != 0;
                    boolean savePdfReadPosition = (int) statement.getLong(savePdfReadPositionColumn) != 0;
                    project = new TWXProject(id, titleFontId, isFavourite, lastVisit, qrCodeUri, name, mode, jsonEtag,
                            resourceEtag, title, subscriptionType, summary, logoUrl, navBarForegroundColor,
                            navBarBackgroundColor, navBarTintColor, appTintColor, supportEmail, promptForAppStoreRating,
                            promptForAppUpdates, allowSocialSharing, googleAnalyticsKey, nextFullReload,
                            supportedOrientations, entitlementsUrl, entitlementsUrlStyle, entitlementsAutoLogout,
                            entitlementsLoginTitle, entitlementsLogoutTitle, entitlementToken, titleFontSize, offlineMode,
                            privacyPolicyButtonTitle, privacyPolicyUrl, keepAllDataOffline, entitlementsLoginDescription,
                            entitlementsLogoutDescription, searchCellStyleId, searchCollectionStyleId,
                            downloadsCellStyleId, downloadsCollectionStyleId, libraryCellStyleId,
                            libraryCollectionStyleId, useHamburgerMenu, hamburgerMenuWidth, hamburgerMenuHeight, owner,
                            showUnpublished, blurWhenInBackground, savePdfReadPosition);
                }
            } finally {
                statement.close();
            }
            // Returned only after the statement is closed in finally.
            return project;
        } catch (Throwable thrown) {
            // Same unwrapped rethrow as the other readers.
            throw rethrowUnchecked(thrown);
        }
    }

    /**
     * Runs one statement that returns no rows; here that is the DELETE from clearAll. It returns
     * Unit so the lambda given to performBlocking has a value to hand back.
     */
    private static final Unit deleteAllFromConnection(String sql, SQLiteConnection _connection) {
        try {
            Intrinsics.checkNotNullParameter(_connection, "_connection");
            // Prepared on the connection performBlocking supplies, so the DELETE runs under
            // clearAll's write flags.
            SQLiteStatement statement = _connection.prepare(sql);

            try {
                // A single step() executes the DELETE. Its boolean result is ignored because a
                // DELETE yields no row to read.
                statement.step();
            } finally {
                // The statement is closed even if the DELETE fails.
                statement.close();
            }

            // Kotlin's Unit singleton stands for "no result" for the block.
            return Unit.INSTANCE;
        } catch (Throwable thrown) {
            // A failure during prepare or step reaches clearAll's caller unchanged.
            throw rethrowUnchecked(thrown);
        }
    }

    /**
     * Hands the whole array to the insert adapter over the connection that DBUtil.performBlocking
     * supplies.
     */
    private static final Unit insertProjectsOnConnection(TWXProjectsDao_Impl dao, TWXProject[] items, SQLiteConnection _connection) {
        // The connection is checked but the items are not, because insert already rejected a null
        // array.
        Intrinsics.checkNotNullParameter(_connection, "_connection");
        // The adapter receives the whole array, so one call covers every item. What it writes per
        // row, and how it handles a duplicate id, is up to TWXProjectsDao_Impl$1.
        dao.__insertAdapterOfTWXProject.insert(_connection, items);
        // Unit is the block's result, which insert discards.
        return Unit.INSTANCE;
    }

    /**
     * Static helper for remove. It takes the DAO explicitly so the lambda passes in the adapter's
     * owner along with the project and connection.
     */
    private static final Unit removeProjectOnConnection(TWXProjectsDao_Impl dao, TWXProject project, SQLiteConnection _connection) {
        Intrinsics.checkNotNullParameter(_connection, "_connection");
        // The delete adapter receives one project and the supplied connection. Which row it
        // deletes, and what happens when none matches, is decided by TWXProjectsDao_Impl$2.
        dao.__deleteAdapterOfTWXProject.handle(_connection, project);
        // remove ignores this Unit result.
        return Unit.INSTANCE;
    }

    // Rethrows checked exceptions from the statement without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // At each call site T is inferred as RuntimeException, and the cast to T is erased at
        // runtime. The original throwable therefore leaves as it is, keeping its own type and
        // stack trace. The declared RuntimeException return value is never produced.
        throw (T) thrown;
    }

    /**
     * Holds static metadata for the DAO. Its single instance lives in the Companion field at the
     * top of the class.
     */
    public static final class Companion {
        private Companion() {
        }

        /**
         * Lists the type-converter classes this DAO needs from the database. The list is empty, so
         * no converter class is required of it. The readers call DateTypeConverter's static toDate
         * directly.
         */
        public final List<KClass<?>> getRequiredConverters() {
            // EmptyList.INSTANCE is Kotlin's shared empty list, so every call returns the same
            // object.
            return EmptyList.INSTANCE;
        }

        /**
         * The Companion field passes null here. The marker is ignored, and the call forwards to
         * the private constructor.
         */
        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
