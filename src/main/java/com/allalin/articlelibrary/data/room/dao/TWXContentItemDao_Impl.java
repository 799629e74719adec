/*
 * Stores, reads and deletes rows of the content_items table and turns each row into a
 * TWXContentItem. Every public DAO method except the paging one hands a block object to
 * DBUtil.performBlocking, which runs that block against a SQLiteConnection taken from the
 * database. The public static run* methods pair a fixed SQL string with a private *Query method,
 * and each *Query method prepares the statement, binds its arguments, steps through the rows and
 * closes the statement in a finally block. Writes go through two adapters built in the
 * constructor: an INSERT OR REPLACE binder covering all 32 columns and a DELETE keyed on id.
 * Map-valued columns travel as text through one shared MapConverters instance, so the write and
 * read converter for each column must stay paired. Two relationship fetchers append collections
 * and item styles to lists the caller supplies.
 */
package com.allalin.articlelibrary.data.room.dao;

import androidx.collection.ArrayMap;
import androidx.paging.DataSource;
import androidx.room.EntityDeleteOrUpdateAdapter;
import androidx.room.EntityInsertAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.driver.SupportSQLiteConnection;
import androidx.room.util.DBUtil;
import androidx.room.util.SQLiteStatementUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.SQLiteConnection;
import androidx.sqlite.SQLiteStatement;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.allalin.articlelibrary.data.room.converter.ColorStyleConverter;
import com.allalin.articlelibrary.data.room.converter.DateTypeConverter;
import com.allalin.articlelibrary.data.room.converter.ImageListLayerConverter;
import com.allalin.articlelibrary.data.room.converter.ListLineLayerConverter;
import com.allalin.articlelibrary.data.room.converter.ListTextLayerConverter;
import com.allalin.articlelibrary.data.room.converter.MapConverters;
import com.allalin.articlelibrary.data.room.converter.TocStyleConverter;
import com.allalin.articlelibrary.data.room.models.TWXCollection;
import com.allalin.articlelibrary.data.room.models.TWXContentItem;
import com.allalin.articlelibrary.data.room.models.TWXItemStyle;
import com.allalin.articlelibrary.data.room.models.relation.TWXContentItemWithRelation;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.reflect.KClass;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Implements TWXContentItemDao against one RoomDatabase. The only instance state is the database,
 * the two statement adapters and the map converter, and all of it is set once in the constructor.
 * The static helpers further down receive this instance as impl so that they can reach the
 * converter and the adapters.
 */
public final class TWXContentItemDao_Impl implements TWXContentItemDao {
    /**
     * Single shared companion object. Its only job here is to report which type converters callers
     * must register, and that list is empty.
     */
    public static final Companion Companion = new Companion(null);
    /**
     * Package-private rather than private, because the anonymous insert binder and the static row
     * readers reach it as TWXContentItemDao_Impl.this.__mapConverters or impl.__mapConverters. The
     * same instance encodes maps on write and decodes them on read.
     */
    final MapConverters __mapConverters;
    /**
     * Target of every performBlocking call in this class, and the source of the open helper that
     * the paging factory uses to get a writable database.
     */
    private final RoomDatabase __db;
    /**
     * Holds the INSERT OR REPLACE statement text and the binder for all 32 columns. It is built
     * once in the constructor and reused for every insert call.
     */
    private final EntityInsertAdapter __insertAdapterOfTWXContentItem;
    /**
     * Holds the DELETE-by-id statement. Only the entity's id takes part in matching a row.
     */
    private final EntityDeleteOrUpdateAdapter __deleteAdapterOfTWXContentItem;

    /**
     * Deletes the given entities. performBlocking is called with isReadOnly false and
     * inTransaction true, so the deletes run as a single write transaction that either commits as
     * a whole or rolls back as a whole.
     */
    @Override
    public void delete(TWXContentItem... item) {
        // A null array fails here, before any transaction is opened. Null elements inside the
        // array are not checked at this point.
        Intrinsics.checkNotNullParameter(item, "item");
        // The block receives this DAO and the whole array. The returned value is ignored because
        // the operation produces no result.
        DBUtil.performBlocking(__db, false, true, new ContentItemArrayQuery(this, item, 1));
    }

    /**
     * Returns the list produced by _privateGetAll, which runs a read-only call outside any
     * transaction.
     */
    @Override
    public List<TWXContentItem> getAll() {
        return _privateGetAll();
    }

    /**
     * Deletes by a single id as a write inside a transaction. Unlike the entity overload, no null
     * check is made on the argument here.
     */
    @Override
    public void delete(String id) {
        // The id is handed to the block object unchanged. A null value reaches the block as null.
        DBUtil.performBlocking(__db, false, true, new TextDispatch(id, 24));
    }

    /**
     * Read-only and non-transactional. The block's Object result is cast to List without any
     * check, so its element type rests on what the block builds.
     */
    @Override
    public List<TWXContentItem> getAll(String projectId, String collectionId) {
        // Both ids are passed to the block as given, and either one may be null.
        return (List) DBUtil.performBlocking(__db, true, false, new MixedArgsQuery(projectId, collectionId, this, 0));
    }

    /**
     * Wires the DAO to its database. The converter and both adapters are created here, once per
     * DAO instance.
     */
    public TWXContentItemDao_Impl(RoomDatabase __db) {
        // Rejects a null database right away, so that no later call can reach performBlocking with
        // a null __db.
        Intrinsics.checkNotNullParameter(__db, "__db");
        // Created before the adapters. The insert binder reads this field at bind time through the
        // enclosing instance, so it must be set before any insert runs.
        __mapConverters = new MapConverters();
        this.__db = __db;
        // Binds one TWXContentItem into the 32 placeholders of the statement from createQuery.
        // Each placeholder index matches the position of its column in the column list there.
        __insertAdapterOfTWXContentItem = new EntityInsertAdapter() {
            // Entry point used by the adapter with an untyped entity. The cast throws
            // ClassCastException for anything that is not a TWXContentItem.
            @Override
            public void bind(SQLiteStatement statement, Object entity) {
                bind(statement, (TWXContentItem) entity);
            }

            // Typed binder. Adding or reordering a column means changing both the column list in
            // createQuery and the index used here, or values land in the wrong columns.
            public void bind(SQLiteStatement statement, TWXContentItem entity) {
                // Both the statement and the entity must be non-null. A null for either fails
                // before any value is bound.
                Intrinsics.checkNotNullParameter(statement, "statement");
                Intrinsics.checkNotNullParameter(entity, "entity");
                // The id has no NULL branch, so getId() is expected to return non-null text for
                // column 1.
                statement.bindText(1, entity.getId());
                // Each nullable text field follows the same pattern: a null value binds SQL NULL
                // and anything else binds as text. Readers map that NULL back to null.
                String projectId = entity.getProjectId();
                if (projectId == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindText(2, projectId);
                }
                String collectionId = entity.getCollectionId();
                if (collectionId == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindText(3, collectionId);
                }
                String cellStyleId = entity.getCellStyleId();
                if (cellStyleId == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindText(4, cellStyleId);
                }
                // The two target ids link this item to another content item or collection.
                // runGetByCountOfTarget and runGetByTargetCollectionId filter on these columns.
                String targetContentItemId = entity.getTargetContentItemId();
                if (targetContentItemId == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindText(5, targetContentItemId);
                }
                String targetCollectionId = entity.getTargetCollectionId();
                if (targetCollectionId == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindText(6, targetCollectionId);
                }
                String name = entity.getName();
                if (name == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindText(7, name);
                }
                String title = entity.getTitle();
                if (title == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindText(8, title);
                }
                // Article URL and sharing text are stored as given. Nothing in this class
                // interprets them.
                String articleUrl = entity.getArticleUrl();
                if (articleUrl == null) {
                    statement.bindNull(9);
                } else {
                    statement.bindText(9, articleUrl);
                }
                String sharingText = entity.getSharingText();
                if (sharingText == null) {
                    statement.bindNull(10);
                } else {
                    statement.bindText(10, sharingText);
                }
                // Booleans are stored as 1 or 0. Every reader in this file treats any nonzero
                // value as true, and a NULL in these columns reads back as false.
                statement.bindLong(11, (long) (entity.isFree() ? 1 : 0));
                statement.bindLong(12, (long) (entity.isMostRecent() ? 1 : 0));
                // The product identifier is the lookup key for runFindByProductIdentifier. A null
                // here stores NULL, which that equality query can never match.
                String productIdentifier = entity.getProductIdentifier();
                if (productIdentifier == null) {
                    statement.bindNull(13);
                } else {
                    statement.bindText(13, productIdentifier);
                }
                // The content size and content version are bound directly as longs with no NULL
                // branch. The getContentSize read takes column 14 back out.
                statement.bindLong(14, entity.getContentSize());
                statement.bindLong(15, entity.getContentVersion());
                // DateTypeConverter turns the Date into a Long. When it yields null the column
                // becomes NULL, and the last-visited query then leaves the row out because it
                // requires last_visit IS NOT NULL.
                Long lastVisit = DateTypeConverter.toLong(entity.getLastVisit());
                if (lastVisit == null) {
                    statement.bindNull(16);
                } else {
                    statement.bindLong(16, lastVisit);
                }
                // Four visibility and content flags, each stored as 1 or 0. show_in_toc=1 drives
                // the TOC count and the paging query, and has_content=1 drives
                // getListOfHaveContent.
                statement.bindLong(17, (long) (entity.getShowInToc() ? 1 : 0));
                statement.bindLong(18, (long) (entity.getShowInBrowse() ? 1 : 0));
                statement.bindLong(19, (long) (entity.getShowInDetail() ? 1 : 0));
                statement.bindLong(20, (long) (entity.getHasContent() ? 1 : 0));
                // Raw content payload, URL, type and template are plain text columns. Each null
                // value stores NULL.
                String contentData = entity.getContentData();
                if (contentData == null) {
                    statement.bindNull(21);
                } else {
                    statement.bindText(21, contentData);
                }
                String contentUrlString = entity.getContentUrlString();
                if (contentUrlString == null) {
                    statement.bindNull(22);
                } else {
                    statement.bindText(22, contentUrlString);
                }
                String contentType = entity.getContentType();
                if (contentType == null) {
                    statement.bindNull(23);
                } else {
                    statement.bindText(23, contentType);
                }
                String contentTemplate = entity.getContentTemplate();
                if (contentTemplate == null) {
                    statement.bindNull(24);
                } else {
                    statement.bindText(24, contentTemplate);
                }
                // The text library is encoded with fromMap. Every reader decodes it with toMap,
                // and the two calls must stay paired or stored text will not decode back into the
                // same map.
                Map<String, String> textLibrary = entity.getTextLibrary();
                String textLibraryJson = TWXContentItemDao_Impl.this.__mapConverters.fromMap(textLibrary);
                if (textLibraryJson == null) {
                    statement.bindNull(25);
                } else {
                    statement.bindText(25, textLibraryJson);
                }
                // The image library uses the nullable-keys variant on write. The readers use
                // toMapWithNullableKeys for this column.
                Map<String, String> imageLibrary = entity.getImageLibrary();
                String imageLibraryJson = TWXContentItemDao_Impl.this.__mapConverters.fromMapWithNullableKeys(imageLibrary);
                if (imageLibraryJson == null) {
                    statement.bindNull(26);
                } else {
                    statement.bindText(26, imageLibraryJson);
                }
                // The preview image library follows the same nullable-keys pairing as the image
                // library above.
                Map<String, String> previewImageLibrary = entity.getPreviewImageLibrary();
                String previewImageLibraryJson = TWXContentItemDao_Impl.this.__mapConverters.fromMapWithNullableKeys(previewImageLibrary);
                if (previewImageLibraryJson == null) {
                    statement.bindNull(27);
                } else {
                    statement.bindText(27, previewImageLibraryJson);
                }
                // Disk usage and sort order are bound as plain longs. sort_order decides the order
                // of the TOC paging query.
                statement.bindLong(28, entity.getDiskUsage());
                statement.bindLong(29, entity.getSortOrder());
                // Purchase title and purchase info are nullable text, stored as given.
                String purchaseTitle = entity.getPurchaseTitle();
                if (purchaseTitle == null) {
                    statement.bindNull(30);
                } else {
                    statement.bindText(30, purchaseTitle);
                }
                String purchaseInfo = entity.getPurchaseInfo();
                if (purchaseInfo == null) {
                    statement.bindNull(31);
                } else {
                    statement.bindText(31, purchaseInfo);
                }
                // published_on is nullable, so a null Integer becomes SQL NULL and a non-null
                // value is widened to a long.
                Integer publishedOn = entity.getPublishedOn();
                if (publishedOn == null) {
                    statement.bindNull(32);
                    // Returning early is correct only because placeholder 32 is the last one. Any
                    // column bound after published_on would be left unbound whenever publishedOn
                    // is null.
                    return;
                }
                // The Integer is unboxed and widened to long. Readers narrow it back to an int
                // with a cast.
                statement.bindLong(32, publishedOn.intValue());
            }

            // INSERT OR REPLACE means that a new row which conflicts with an existing one on a
            // uniqueness constraint replaces that row instead of failing. The statement has 32
            // placeholders, one per column listed.
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `content_items` (`id`,`project_id`,`collection_id`,`cell_style_id`,`target_content_item_id`,`target_collection_id`,`name`,`title`,`article_url`,`sharing_text`,`is_free`,`is_most_recent`,`product_identifier`,`content_size`,`content_version`,`last_visit`,`show_in_toc`,`show_in_browse`,`show_in_detail`,`has_content`,`content_data`,`content_url_string`,`content_type`,`content_template`,`text_library`,`image_library`,`preview_image_library`,`disk_usage`,`sort_order`,`purchase_title`,`purchase_info`,`published_on`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }
        };
        // Builds the delete statement used by delete(TWXContentItem...). Only the id placeholder
        // is bound.
        __deleteAdapterOfTWXContentItem = new EntityDeleteOrUpdateAdapter() {
            @Override
            public void bind(SQLiteStatement statement, Object entity) {
                bind(statement, (TWXContentItem) entity);
            }

            // Binds just the primary id. The other fields of the entity play no part, so a stale
            // copy of an item still deletes its row.
            public void bind(SQLiteStatement statement, TWXContentItem entity) {
                // Null checks mirror those of the insert binder and fail before anything is bound.
                Intrinsics.checkNotNullParameter(statement, "statement");
                Intrinsics.checkNotNullParameter(entity, "entity");
                statement.bindText(1, entity.getId());
            }

            // A single placeholder, bound with the entity's id. An id with no matching row deletes
            // nothing and raises no error.
            @Override
            public String createQuery() {
                return "DELETE FROM `content_items` WHERE `id` = ?";
            }
        };
    }

    /**
     * Fills each list in _map with the collections rows whose id equals that list's key. Keys are
     * collection ids, and the values are lists owned by the caller, which are appended to in place
     * rather than replaced.
     */
    final void __fetchRelationshipcollectionsAscomAllalinArticlelibraryDataRoomModelsTWXCollection(SQLiteConnection _connection,
            ArrayMap<String, List> _map) {
        try {
            // The key set is a live view of the ArrayMap, and its iteration order is the order in
            // which placeholders are bound further down.
            Set<String> _keySet = _map.keySet();
            // With no keys there is nothing to query. Returning before prepare avoids building an
            // IN () clause with no values.
            if (_keySet.isEmpty()) {
                return;
            }
            // SQLite limits the number of bound variables, so large key sets are fetched in batches of 999.
            if (_map.size() > 999) {
                // The batch map holds the caller's own List objects, so rows fetched per batch
                // still land in the caller's lists. Example with 2500 keys: batches run when
                // _limit reaches 999 at _index 999 and again at 1998, and the remaining 501 keys
                // run after the loop.
                ArrayMap<String, List> _tmpRelation = new ArrayMap<>(999);
                int _mapSize = _map.size();
                int _index = 0;
                int _limit = 0;
                // Walks the entries by position, copying each key together with its list into the
                // batch.
                while (_index < _mapSize) {
                    _tmpRelation.put(_map.keyAt(_index), _map.valueAt(_index));
                    _index++;
                    // Flushes a full batch. The recursive call sees exactly 999 entries, which is
                    // not above 999, so it takes the single-query path below.
                    if (++_limit == 999) {
                        runFetchCollections(this, _connection, _tmpRelation);
                        // Clearing is required. Without it the next flush would carry the earlier
                        // keys as well, fetch them again, and append duplicate rows to their
                        // lists.
                        _tmpRelation.clear();
                        _limit = 0;
                    }
                }
                // Sends the leftover keys once the loop ends. When the key count is an exact
                // multiple of 999, _limit is 0 here and no empty batch is sent.
                if (_limit > 0) {
                    runFetchCollections(this, _connection, _tmpRelation);
                }
                // Stops here so that the full, oversized key set is never sent in one IN clause.
                return;
            }
            // The columns are named explicitly and read below by fixed position 0 to 22, so their
            // order here must match the reads.
            StringBuilder _stringBuilder = new StringBuilder("SELECT `id`,`paid_collection_id`,`preview_collection_id`,`collection_style_id`,`project_id`,`name`,`title`,`is_free`,`is_most_recent`,`is_root`,`requires_entitlements`,`product_identifier`,`sort_mode`,`open_collection_as`,`previous_open_collection_as`,`sort_order`,`purchase_title`,`purchase_info`,`is_offline`,`is_atomic`,`published_on`,`created_on`,`is_hamburger_menu` FROM `collections` WHERE `id` IN (");
            // Appends one placeholder per key, separated by commas. Three keys produce "?,?,?",
            // and together with the closing parenthesis the clause reads IN (?,?,?).
            StringUtil.appendPlaceholders(_stringBuilder, _keySet.size());
            String _sql = _stringBuilder.append(")").toString();
            Intrinsics.checkNotNullExpressionValue(_sql, "toString(...)");
            SQLiteStatement _stmt = _connection.prepare(_sql);
            Iterator<String> _iterator = _keySet.iterator();
            // SQLite placeholders count from 1, so binding starts at 1 and advances once per key.
            int _argIndex = 1;
            while (true) {
                if (!_iterator.hasNext()) {
                    break;
                }
                _stmt.bindText(_argIndex, _iterator.next());
                _argIndex++;
            }
            try {
                // Looks the id column up by name. It returns -1 when the column is absent, and in
                // that case nothing is attached and the finally block still closes the statement.
                int _itemKeyIndex = SQLiteStatementUtil.getColumnIndex(_stmt, "id");
                if (_itemKeyIndex == -1) {
                    return;
                }
                // For each row, the row's own id selects the list to append to. The null check
                // skips any id that has no list in the map.
                while (_stmt.step()) {
                    List _relation = (List) _map.get(_stmt.getText(_itemKeyIndex));
                    if (_relation != null) {
                        String _tmpId = _stmt.getText(0);
                        String _tmpPaidCollectionId = _stmt.isNull(1) ? null : _stmt.getText(1);
                        String _tmpPreviewCollectionId = _stmt.isNull(2) ? null : _stmt.getText(2);
                        String _tmpCollectionStyleId = _stmt.isNull(3) ? null : _stmt.getText(3);
                        String _tmpProjectId = _stmt.isNull(4) ? null : _stmt.getText(4);
                        String _tmpName = _stmt.isNull(5) ? null : _stmt.getText(5);
                        String _tmpTitle = _stmt.isNull(6) ? null : _stmt.getText(6);
                        // is_free on collections stays a nullable Boolean, so NULL comes back as
                        // null rather than false, unlike the content item flags.
                        Number _isFreeValue;
                        if (_stmt.isNull(7)) {
                            _isFreeValue = null;
                        } else {
                            _isFreeValue = (int) _stmt.getLong(7);
                        }
                        Boolean _tmpIsFree = _isFreeValue != null ? Boolean.valueOf(_isFreeValue.intValue() != 0) : null;
                        // These flags are read as non-null booleans. A NULL would come back from
                        // getLong as 0 and therefore as false.
                        boolean _tmpIsMostRecent = (int) _stmt.getLong(8) != 0;
                        boolean _tmpIsRoot = (int) _stmt.getLong(9) != 0;
                        boolean _tmpRequiresEntitlements = (int) _stmt.getLong(10) != 0;
                        String _tmpProductIdentifier = _stmt.isNull(11) ? null : _stmt.getText(11);
                        String _tmpSortMode = _stmt.isNull(12) ? null : _stmt.getText(12);
                        String _tmpOpenCollectionAs = _stmt.isNull(13) ? null : _stmt.getText(13);
                        String _tmpPreviousOpenCollectionAs = _stmt.isNull(14) ? null : _stmt.getText(14);
                        // sort_order is a plain long, and NULL reads as 0.
                        long _tmpSortOrder = _stmt.getLong(15);
                        String _tmpPurchaseTitle = _stmt.isNull(16) ? null : _stmt.getText(16);
                        String _tmpPurchaseInfo = _stmt.isNull(17) ? null : _stmt.getText(17);
                        boolean _tmpIsOffline = (int) _stmt.getLong(18) != 0;
                        boolean _tmpIsAtomic = (int) _stmt.getLong(19) != 0;
                        // The published and created values are narrowed from long to int with a
                        // cast, which keeps only the low 32 bits of a larger stored value. NULL
                        // becomes null.
                        Integer _tmpPublishedOn = _stmt.isNull(20) ? null : Integer.valueOf((int) _stmt.getLong(20));
                        Integer _tmpCreatedOn = _stmt.isNull(21) ? null : Integer.valueOf((int) _stmt.getLong(21));
                        boolean _tmpIsHamburgerMenu = (int) _stmt.getLong(22) != 0;
                        // The constructor arguments follow TWXCollection's parameter order, so any
                        // change to that class's fields must be mirrored here.
                        _relation.add(new TWXCollection(_tmpId, _tmpPaidCollectionId, _tmpPreviewCollectionId,
                                _tmpCollectionStyleId, _tmpProjectId, _tmpName, _tmpTitle, _tmpIsFree, _tmpIsMostRecent,
                                _tmpIsRoot, _tmpRequiresEntitlements, _tmpProductIdentifier, _tmpSortMode,
                                _tmpOpenCollectionAs, _tmpPreviousOpenCollectionAs, _tmpSortOrder, _tmpPurchaseTitle,
                                _tmpPurchaseInfo, _tmpIsOffline, _tmpIsAtomic, _tmpPublishedOn, _tmpCreatedOn,
                                _tmpIsHamburgerMenu));
                    }
                }
            } finally {
                // Closes the prepared statement on every exit, including the early return taken
                // when the id column is missing.
                _stmt.close();
            }
        } catch (Throwable undeclared) {
            // Any throwable from prepare, bind or read is rethrown unchanged, without being
            // wrapped.
            throw sneakyThrow(undeclared);
        }
    }

    /**
     * Static bridge called for each batch. It checks the batch map, reruns the fetcher on it and
     * returns Unit.
     */
    private static final Unit fetchCollectionsQuery(TWXContentItemDao_Impl impl,
            SQLiteConnection _connection, ArrayMap<String, List> _tmpMap) {
        // A null batch fails here, before the fetcher is called again.
        Intrinsics.checkNotNullParameter(_tmpMap, "_tmpMap");
        impl.__fetchRelationshipcollectionsAscomAllalinArticlelibraryDataRoomModelsTWXCollection(_connection, _tmpMap);
        return Unit.INSTANCE;
    }

    /**
     * Same batching scheme as the collections fetcher, but keyed by item style id. Each matching
     * item_styles row is decoded into a TWXItemStyle and appended to the list for its id.
     */
    final void __fetchRelationshipitemStylesAscomAllalinArticlelibraryDataRoomModelsTWXItemStyle(SQLiteConnection _connection, ArrayMap<String, List> _map) {
        try {
            Set<String> _keySet = _map.keySet();
            // An empty key set returns before any SQL is prepared.
            if (_keySet.isEmpty()) {
                return;
            }
            // SQLite limits the number of bound variables, so large key sets are fetched in batches of 999.
            if (_map.size() > 999) {
                // The batch map holds references to the caller's lists, so per-batch results
                // accumulate into them. For example, 1000 keys produce one batch of 999 and then
                // one batch of 1.
                ArrayMap<String, List> _tmpRelation = new ArrayMap<>(999);
                int _mapSize = _map.size();
                int _index = 0;
                int _limit = 0;
                while (_index < _mapSize) {
                    _tmpRelation.put(_map.keyAt(_index), _map.valueAt(_index));
                    _index++;
                    // Once 999 keys are collected the batch is fetched through runFetchItemStyles
                    // and then emptied.
                    if (++_limit == 999) {
                        runFetchItemStyles(this, _connection, _tmpRelation);
                        // The clear stops keys already fetched from being fetched again, which
                        // would add a second copy of each style to its list.
                        _tmpRelation.clear();
                        _limit = 0;
                    }
                }
                // The remainder, between 1 and 998 keys, is fetched after the loop ends.
                if (_limit > 0) {
                    runFetchItemStyles(this, _connection, _tmpRelation);
                }
                return;
            }
            // The eleven columns are read by position 0 to 10 below. Reordering this list means
            // changing every read index to match.
            StringBuilder _stringBuilder = new StringBuilder("SELECT `id`,`coll_span`,`project_id`,`row_span`,`row_height`,`background_color`,`image_layers`,`text_layers`,`line_layers`,`status_layers`,`toc_style` FROM `item_styles` WHERE `id` IN (");
            StringUtil.appendPlaceholders(_stringBuilder, _keySet.size());
            String _sql = _stringBuilder.append(")").toString();
            Intrinsics.checkNotNullExpressionValue(_sql, "toString(...)");
            SQLiteStatement _stmt = _connection.prepare(_sql);
            // The keys are bound in key-set order starting at 1, one per placeholder.
            Iterator<String> _iterator = _keySet.iterator();
            int _argIndex = 1;
            while (true) {
                if (!_iterator.hasNext()) {
                    break;
                }
                _stmt.bindText(_argIndex, _iterator.next());
                _argIndex++;
            }
            try {
                // A missing id column gives -1, and the method returns, attaching nothing, while
                // the finally block closes the statement.
                int _itemKeyIndex = SQLiteStatementUtil.getColumnIndex(_stmt, "id");
                if (_itemKeyIndex == -1) {
                    return;
                }
                while (_stmt.step()) {
                    List _relation = (List) _map.get(_stmt.getText(_itemKeyIndex));
                    if (_relation != null) {
                        // TWXItemStyle is built with its no-argument constructor and then filled
                        // through setters, unlike the collection, which takes every field in its
                        // constructor.
                        TWXItemStyle style = new TWXItemStyle();
                        style.setId(_stmt.getText(0));
                        // The span and height values are doubles, and NULL reads as 0.0.
                        style.setColSpan(_stmt.getDouble(1));
                        boolean _projectIdIsNull = _stmt.isNull(2);
                        // The TOC style text stays null unless column 10 holds a value, and the
                        // converter receives that null as is.
                        String _tmpTocStyle = null;
                        if (_projectIdIsNull) {
                            style.setProjectId(null);
                        } else {
                            style.setProjectId(_stmt.getText(2));
                        }
                        style.setRowSpan(_stmt.getDouble(3));
                        style.setRowHeight(_stmt.getDouble(4));
                        // Each styled column is passed to its converter as text, or as null for
                        // NULL. What the converters return for null is decided inside them.
                        style.setBackgroundColor(ColorStyleConverter.toTWXColor(_stmt.isNull(5) ? null : _stmt.getText(5)));
                        style.setImageLayers(ImageListLayerConverter.toList(_stmt.isNull(6) ? null : _stmt.getText(6)));
                        style.setTextLayers(ListTextLayerConverter.toList(_stmt.isNull(7) ? null : _stmt.getText(7)));
                        style.setLineLayers(ListLineLayerConverter.toList(_stmt.isNull(8) ? null : _stmt.getText(8)));
                        // status_layers is decoded with the same converter as text_layers, so both
                        // columns share one stored format.
                        style.setStatusLayers(ListTextLayerConverter.toList(_stmt.isNull(9) ? null : _stmt.getText(9)));
                        if (!_stmt.isNull(10)) {
                            _tmpTocStyle = _stmt.getText(10);
                        }
                        style.setTocStyle(TocStyleConverter.toTocStyle(_tmpTocStyle));
                        // Appended to the caller's list for this style id. A style repeated across
                        // keys never arises, because the keys are map keys and are unique.
                        _relation.add(style);
                    }
                }
            } finally {
                // The statement is released even when a converter throws partway through a row.
                _stmt.close();
            }
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    /**
     * Static bridge used by the item style batching loop. It checks the map, calls the fetcher and
     * returns Unit.
     */
    private static final Unit fetchItemStylesQuery(TWXContentItemDao_Impl impl,
            SQLiteConnection _connection, ArrayMap<String, List> _tmpMap) {
        Intrinsics.checkNotNullParameter(_tmpMap, "_tmpMap");
        impl.__fetchRelationshipitemStylesAscomAllalinArticlelibraryDataRoomModelsTWXItemStyle(_connection, _tmpMap);
        return Unit.INSTANCE;
    }

    /**
     * Read-only, non-transactional call. The Object result is cast to List with no check.
     */
    private final List<TWXContentItem> _privateGetAll() {
        return (List) DBUtil.performBlocking(__db, true, false, new DaoQuery(this, 1));
    }

    /**
     * Public static entry point for one collections batch, called from the batching loop with a
     * map of 999 entries or fewer.
     */
    public static Unit runFetchCollections(TWXContentItemDao_Impl impl, SQLiteConnection connection, ArrayMap<String, List> map) {
        return fetchCollectionsQuery(impl, connection, map);
    }

    /**
     * Finds one item of a project by name, without regard to letter case. The ORDER BY clause puts
     * rows in the given collection first: collection_id=? yields 1 for a match and 0 otherwise, so
     * with a collectionId of c1, a row in c1 sorts ahead of rows in other collections, and only
     * that first row is read.
     */
    public static TWXContentItem runFindbyProject(String projectId, String name, String collectionId,
            TWXContentItemDao_Impl impl, SQLiteConnection connection) {
        return findbyProjectQuery("SELECT * FROM content_items WHERE project_id=? AND lower(name)=trim(lower(?)) ORDER BY collection_id=? DESC",
                projectId, name, collectionId, impl, connection);
    }

    /**
     * Public static entry point that deletes by id. A null id binds NULL, and id=NULL is never
     * true in SQL, so nothing is deleted.
     */
    public static Unit runDelete(String id, SQLiteConnection connection) {
        return deleteQuery("DELETE FROM content_items WHERE id=?", id, connection);
    }

    /**
     * Runs a statement that takes no arguments and returns no rows. A single step is enough to
     * execute a DELETE, and the number of affected rows is not reported.
     */
    private static final Unit clearAllQuery(String _sql, SQLiteConnection _connection) {
        try {
            Intrinsics.checkNotNullParameter(_connection, "_connection");
            SQLiteStatement _stmt = _connection.prepare(_sql);
            try {
                // One step runs the statement to completion. The boolean it returns is ignored
                // because a DELETE yields no rows.
                _stmt.step();
            } finally {
                _stmt.close();
            }
            return Unit.INSTANCE;
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    /**
     * Counts the rows for a project and collection pair. count(id) skips NULL ids, and a NULL
     * argument matches no row, so the result is then 0.
     */
    public static int runGetCount(String projectId, String collectionId, SQLiteConnection connection) {
        return getCountQuery("SELECT count(id) FROM content_items WHERE project_id=? AND collection_id=?", projectId,
                collectionId, connection);
    }

    /**
     * Deletes each entity through the id-keyed delete adapter. handleMultiple binds and runs the
     * statement once per array element.
     */
    private static final Unit deleteItemsQuery(TWXContentItemDao_Impl impl, TWXContentItem[] items,
            SQLiteConnection _connection) {
        Intrinsics.checkNotNullParameter(_connection, "_connection");
        // Every element runs on the same connection, inside the transaction that performBlocking
        // opened for delete(TWXContentItem...).
        impl.__deleteAdapterOfTWXContentItem.handleMultiple(_connection, items);
        return Unit.INSTANCE;
    }

    /**
     * Binds the id, or NULL, and steps once to run the delete. Matching zero rows is not an error.
     */
    private static final Unit deleteQuery(String _sql, String id, SQLiteConnection _connection) {
        try {
            Intrinsics.checkNotNullParameter(_connection, "_connection");
            SQLiteStatement _stmt = _connection.prepare(_sql);
            try {
                if (id == null) {
                    _stmt.bindNull(1);
                } else {
                    _stmt.bindText(1, id);
                }
                // A single step executes the DELETE. No row count is read back.
                _stmt.step();
            } finally {
                _stmt.close();
            }
            return Unit.INSTANCE;
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    /**
     * Deletes every row of one project. A NULL projectId matches nothing, because project_id=NULL
     * is never true, so rows whose project_id is NULL are never removed here either.
     */
    private static final Unit deleteByProjectIdQuery(String _sql, String projectId, SQLiteConnection _connection) {
        try {
            Intrinsics.checkNotNullParameter(_connection, "_connection");
            SQLiteStatement _stmt = _connection.prepare(_sql);
            try {
                if (projectId == null) {
                    _stmt.bindNull(1);
                } else {
                    _stmt.bindText(1, projectId);
                }
                _stmt.step();
            } finally {
                _stmt.close();
            }
            return Unit.INSTANCE;
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    /**
     * Public static entry point for a lookup by primary id. Its result is the first matching row,
     * or null.
     */
    public static TWXContentItem runGetById(String id, TWXContentItemDao_Impl impl, SQLiteConnection connection) {
        return getByIdQuery("SELECT * FROM content_items WHERE id=?", id, impl, connection);
    }

    /**
     * Asks SQLite whether at least one row has this id. The comparison count(id)>0 yields 1 or 0
     * as a single integer column.
     */
    public static boolean runHasContentItem(String id, SQLiteConnection connection) {
        return hasContentItemQuery("SELECT count(id)>0 FROM content_items WHERE  id=?", id, connection);
    }

    /**
     * Finds one item in a project and collection whose id, name or title matches the third
     * argument. Name and title are compared without case, after trimming the argument.
     */
    private static final TWXContentItem findByCollectionQuery(String _sql, String projectId, String collectionId,
            String id, TWXContentItemDao_Impl impl, SQLiteConnection _connection) {
        try {
            Intrinsics.checkNotNullParameter(_connection, "_connection");
            SQLiteStatement _stmt = _connection.prepare(_sql);
            TWXContentItem _result;
            try {
                // Placeholders 1 and 2 take the project and the collection, and NULL for either of
                // them makes the whole WHERE clause false.
                if (projectId == null) {
                    _stmt.bindNull(1);
                } else {
                    _stmt.bindText(1, projectId);
                }
                if (collectionId == null) {
                    _stmt.bindNull(2);
                } else {
                    _stmt.bindText(2, collectionId);
                }
                // The same id value fills placeholders 3, 4 and 5, because it is tried as the id,
                // then as the name, then as the title. A null id binds NULL to all three, no
                // comparison can succeed, and the result is null.
                if (id == null) {
                    _stmt.bindNull(3);
                } else {
                    _stmt.bindText(3, id);
                }
                if (id == null) {
                    _stmt.bindNull(4);
                } else {
                    _stmt.bindText(4, id);
                }
                if (id == null) {
                    _stmt.bindNull(5);
                } else {
                    _stmt.bindText(5, id);
                }
                // SELECT * gives no fixed column order, so each index is resolved by name. A
                // schema missing any of these columns makes the call throw before a row is read.
                int _cursorIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
                int _cursorIndexOfProjectId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "project_id");
                int _cursorIndexOfCollectionId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "collection_id");
                int _cursorIndexOfCellStyleId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "cell_style_id");
                int _cursorIndexOfTargetContentItemId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "target_content_item_id");
                int _cursorIndexOfTargetCollectionId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "target_collection_id");
                int _cursorIndexOfName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "name");
                int _cursorIndexOfTitle = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "title");
                int _cursorIndexOfArticleUrl = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "article_url");
                int _cursorIndexOfSharingText = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "sharing_text");
                int _cursorIndexOfFree = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "is_free");
                int _cursorIndexOfMostRecent = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "is_most_recent");
                int _cursorIndexOfProductIdentifier = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "product_identifier");
                int _cursorIndexOfContentSize = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "content_size");
                int _cursorIndexOfContentVersion = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "content_version");
                int _cursorIndexOfLastVisit = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "last_visit");
                int _cursorIndexOfShowInToc = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "show_in_toc");
                int _cursorIndexOfShowInBrowse = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "show_in_browse");
                int _cursorIndexOfShowInDetail = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "show_in_detail");
                int _cursorIndexOfHasContent = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "has_content");
                int _cursorIndexOfContentData = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "content_data");
                int _cursorIndexOfContentUrlString = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "content_url_string");
                int _cursorIndexOfContentType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "content_type");
                int _cursorIndexOfContentTemplate = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "content_template");
                int _cursorIndexOfTextLibrary = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "text_library");
                int _cursorIndexOfImageLibrary = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "image_library");
                int _cursorIndexOfPreviewImageLibrary = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "preview_image_library");
                int _cursorIndexOfDiskUsage = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "disk_usage");
                int _cursorIndexOfSortOrder = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "sort_order");
                int _cursorIndexOfPurchaseTitle = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "purchase_title");
                int _cursorIndexOfPurchaseInfo = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "purchase_info");
                int _cursorIndexOfPublishedOn = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "published_on");
                // Only the first row is used. Several items can match through name or title, and
                // with no ORDER BY, SQLite decides which one comes first.
                boolean _hasRow = _stmt.step();
                // Shared null fallback for published_on when that column is NULL.
                Integer _noPublishedOn = null;
                _result = null;
                if (_hasRow) {
                    // The id column is read without a NULL check, matching the non-null id bound
                    // on insert.
                    String _tmpId = _stmt.getText(_cursorIndexOfId);
                    String _tmpProjectId = _stmt.isNull(_cursorIndexOfProjectId) ? null : _stmt.getText(_cursorIndexOfProjectId);
                    String _tmpCollectionId = _stmt.isNull(_cursorIndexOfCollectionId) ? null : _stmt.getText(_cursorIndexOfCollectionId);
                    String _tmpCellStyleId = _stmt.isNull(_cursorIndexOfCellStyleId) ? null : _stmt.getText(_cursorIndexOfCellStyleId);
                    String _tmpTargetContentItemId = _stmt.isNull(_cursorIndexOfTargetContentItemId) ? null : _stmt.getText(_cursorIndexOfTargetContentItemId);
                    String _tmpTargetCollectionId = _stmt.isNull(_cursorIndexOfTargetCollectionId) ? null : _stmt.getText(_cursorIndexOfTargetCollectionId);
                    String _tmpName = _stmt.isNull(_cursorIndexOfName) ? null : _stmt.getText(_cursorIndexOfName);
                    String _tmpTitle = _stmt.isNull(_cursorIndexOfTitle) ? null : _stmt.getText(_cursorIndexOfTitle);
                    String _tmpArticleUrl = _stmt.isNull(_cursorIndexOfArticleUrl) ? null : _stmt.getText(_cursorIndexOfArticleUrl);
                    String _tmpSharingText = _stmt.isNull(_cursorIndexOfSharingText) ? null : _stmt.getText(_cursorIndexOfSharingText);
                    // Stored 1 or 0 flags become booleans by a nonzero test, so a stray value such
                    // as 2 also reads as true.
                    boolean _tmpIsFree = (int) _stmt.getLong(_cursorIndexOfFree) != 0;
                    boolean _tmpIsMostRecent = (int) _stmt.getLong(_cursorIndexOfMostRecent) != 0;
                    String _tmpProductIdentifier = _stmt.isNull(_cursorIndexOfProductIdentifier) ? null : _stmt.getText(_cursorIndexOfProductIdentifier);
                    long _tmpContentSize = _stmt.getLong(_cursorIndexOfContentSize);
                    long _tmpContentVersion = _stmt.getLong(_cursorIndexOfContentVersion);
                    // A NULL last_visit is passed to DateTypeConverter.toDate as a null Long. Any
                    // other value is boxed and converted to a Date.
                    Date _tmpLastVisit = DateTypeConverter.toDate(_stmt.isNull(_cursorIndexOfLastVisit) ? null : Long.valueOf(_stmt.getLong(_cursorIndexOfLastVisit)));
                    boolean _tmpShowInToc = (int) _stmt.getLong(_cursorIndexOfShowInToc) != 0;
                    boolean _tmpShowInBrowse = (int) _stmt.getLong(_cursorIndexOfShowInBrowse) != 0;
                    boolean _tmpShowInDetail = (int) _stmt.getLong(_cursorIndexOfShowInDetail) != 0;
                    boolean _tmpHasContent = (int) _stmt.getLong(_cursorIndexOfHasContent) != 0;
                    String _tmpContentData = _stmt.isNull(_cursorIndexOfContentData) ? null : _stmt.getText(_cursorIndexOfContentData);
                    String _tmpContentUrlString = _stmt.isNull(_cursorIndexOfContentUrlString) ? null : _stmt.getText(_cursorIndexOfContentUrlString);
                    String _tmpContentType = _stmt.isNull(_cursorIndexOfContentType) ? null : _stmt.getText(_cursorIndexOfContentType);
                    String _tmpContentTemplate = _stmt.isNull(_cursorIndexOfContentTemplate) ? null : _stmt.getText(_cursorIndexOfContentTemplate);
                    String _tmpTextLibraryJson = _stmt.isNull(_cursorIndexOfTextLibrary) ? null : _stmt.getText(_cursorIndexOfTextLibrary);
                    // The text library goes through toMap and both image libraries through
                    // toMapWithNullableKeys, which mirrors the converters used by the insert
                    // binder.
                    Map<String, String> _tmpTextLibrary = impl.__mapConverters.toMap(_tmpTextLibraryJson);
                    String _tmpImageLibraryJson = _stmt.isNull(_cursorIndexOfImageLibrary) ? null : _stmt.getText(_cursorIndexOfImageLibrary);
                    Map<String, String> _tmpImageLibrary = impl.__mapConverters.toMapWithNullableKeys(_tmpImageLibraryJson);
                    String _tmpPreviewImageLibraryJson = _stmt.isNull(_cursorIndexOfPreviewImageLibrary) ? null : _stmt.getText(_cursorIndexOfPreviewImageLibrary);
                    Map<String, String> _tmpPreviewImageLibrary = impl.__mapConverters.toMapWithNullableKeys(_tmpPreviewImageLibraryJson);
                    long _tmpDiskUsage = _stmt.getLong(_cursorIndexOfDiskUsage);
                    long _tmpSortOrder = _stmt.getLong(_cursorIndexOfSortOrder);
                    String _tmpPurchaseTitle = _stmt.isNull(_cursorIndexOfPurchaseTitle) ? null : _stmt.getText(_cursorIndexOfPurchaseTitle);
                    String _tmpPurchaseInfo = _stmt.isNull(_cursorIndexOfPurchaseInfo) ? null : _stmt.getText(_cursorIndexOfPurchaseInfo);
                    // published_on is narrowed from long to int when present and falls back to
                    // null when the column is NULL.
                    Integer _tmpPublishedOn = !_stmt.isNull(_cursorIndexOfPublishedOn) ? Integer.valueOf((int) _stmt.getLong(_cursorIndexOfPublishedOn)) : _noPublishedOn;
                    // The 32 arguments follow the order of TWXContentItem's constructor. Any field
                    // added to the entity needs a matching read and argument here.
                    _result = new TWXContentItem(_tmpId, _tmpProjectId, _tmpCollectionId, _tmpCellStyleId,
                            _tmpTargetContentItemId, _tmpTargetCollectionId, _tmpName, _tmpTitle, _tmpArticleUrl,
                            _tmpSharingText, _tmpIsFree, _tmpIsMostRecent, _tmpProductIdentifier, _tmpContentSize,
                            _tmpContentVersion, _tmpLastVisit, _tmpShowInToc, _tmpShowInBrowse, _tmpShowInDetail,
                            _tmpHasContent, _tmpContentData, _tmpContentUrlString, _tmpContentType, _tmpContentTemplate,
                            _tmpTextLibrary, _tmpImageLibrary, _tmpPreviewImageLibrary, _tmpDiskUsage, _tmpSortOrder,
                            _tmpPurchaseTitle, _tmpPurchaseInfo, _tmpPublishedOn);
                }
            } finally {
                // Closing happens in finally, so a failure in a converter still releases the
                // statement.
                _stmt.close();
            }
            // Null when no row matched, otherwise the first matching item.
            return _result;
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    /**
     * Looks up an item by its product identifier. Only the first matching row is mapped, so if two
     * items share an identifier, one of them is dropped.
     */
    private static final TWXContentItem findByProductIdentifierQuery(String _sql, String productIdentifier,
            TWXContentItemDao_Impl impl, SQLiteConnection _connection) {
        try {
            Intrinsics.checkNotNullParameter(_connection, "_connection");
            SQLiteStatement _stmt = _connection.prepare(_sql);
            TWXContentItem _result;
            try {
                // A null identifier binds NULL, and product_identifier=NULL matches nothing, so
                // the result is null.
                if (productIdentifier == null) {
                    _stmt.bindNull(1);
                } else {
                    _stmt.bindText(1, productIdentifier);
                }
                // Column positions come from names, which keeps the mapping correct even if SELECT
                // * returns the columns in another order.
                int _cursorIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
                int _cursorIndexOfProjectId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "project_id");
                int _cursorIndexOfCollectionId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "collection_id");
                int _cursorIndexOfCellStyleId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "cell_style_id");
                int _cursorIndexOfTargetContentItemId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "target_content_item_id");
                int _cursorIndexOfTargetCollectionId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "target_collection_id");
                int _cursorIndexOfName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "name");
                int _cursorIndexOfTitle = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "title");
                int _cursorIndexOfArticleUrl = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "article_url");
                int _cursorIndexOfSharingText = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "sharing_text");
                int _cursorIndexOfFree = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "is_free");
                int _cursorIndexOfMostRecent = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "is_most_recent");
                int _cursorIndexOfProductIdentifier = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "product_identifier");
                int _cursorIndexOfContentSize = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "content_size");
                int _cursorIndexOfContentVersion = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "content_version");
                int _cursorIndexOfLastVisit = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "last_visit");
                int _cursorIndexOfShowInToc = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "show_in_toc");
                int _cursorIndexOfShowInBrowse = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "show_in_browse");
                int _cursorIndexOfShowInDetail = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "show_in_detail");
                int _cursorIndexOfHasContent = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "has_content");
                int _cursorIndexOfContentData = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "content_data");
                int _cursorIndexOfContentUrlString = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "content_url_string");
                int _cursorIndexOfContentType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "content_type");
                int _cursorIndexOfContentTemplate = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "content_template");
                int _cursorIndexOfTextLibrary = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "text_library");
                int _cursorIndexOfImageLibrary = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "image_library");
                int _cursorIndexOfPreviewImageLibrary = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "preview_image_library");
                int _cursorIndexOfDiskUsage = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "disk_usage");
                int _cursorIndexOfSortOrder = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "sort_order");
                int _cursorIndexOfPurchaseTitle = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "purchase_title");
                int _cursorIndexOfPurchaseInfo = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "purchase_info");
                int _cursorIndexOfPublishedOn = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "published_on");
                // step() returns false when no row matches. In that case _result stays null and
                // the mapping block is skipped.
                boolean _hasRow = _stmt.step();
                Integer _noPublishedOn = null;
                _result = null;
                if (_hasRow) {
                    String _tmpId = _stmt.getText(_cursorIndexOfId);
                    String _tmpProjectId = _stmt.isNull(_cursorIndexOfProjectId) ? null : _stmt.getText(_cursorIndexOfProjectId);
                    String _tmpCollectionId = _stmt.isNull(_cursorIndexOfCollectionId) ? null : _stmt.getText(_cursorIndexOfCollectionId);
                    String _tmpCellStyleId = _stmt.isNull(_cursorIndexOfCellStyleId) ? null : _stmt.getText(_cursorIndexOfCellStyleId);
                    String _tmpTargetContentItemId = _stmt.isNull(_cursorIndexOfTargetContentItemId) ? null : _stmt.getText(_cursorIndexOfTargetContentItemId);
                    String _tmpTargetCollectionId = _stmt.isNull(_cursorIndexOfTargetCollectionId) ? null : _stmt.getText(_cursorIndexOfTargetCollectionId);
                    String _tmpName = _stmt.isNull(_cursorIndexOfName) ? null : _stmt.getText(_cursorIndexOfName);
                    String _tmpTitle = _stmt.isNull(_cursorIndexOfTitle) ? null : _stmt.getText(_cursorIndexOfTitle);
                    String _tmpArticleUrl = _stmt.isNull(_cursorIndexOfArticleUrl) ? null : _stmt.getText(_cursorIndexOfArticleUrl);
                    String _tmpSharingText = _stmt.isNull(_cursorIndexOfSharingText) ? null : _stmt.getText(_cursorIndexOfSharingText);
                    // Boolean columns read as true for any nonzero integer and as false for 0 or
                    // NULL.
                    boolean _tmpIsFree = (int) _stmt.getLong(_cursorIndexOfFree) != 0;
                    boolean _tmpIsMostRecent = (int) _stmt.getLong(_cursorIndexOfMostRecent) != 0;
                    String _tmpProductIdentifier = _stmt.isNull(_cursorIndexOfProductIdentifier) ? null : _stmt.getText(_cursorIndexOfProductIdentifier);
                    // content_size and content_version are taken as longs, and NULL would become
                    // 0.
                    long _tmpContentSize = _stmt.getLong(_cursorIndexOfContentSize);
                    long _tmpContentVersion = _stmt.getLong(_cursorIndexOfContentVersion);
                    Date _tmpLastVisit = DateTypeConverter.toDate(_stmt.isNull(_cursorIndexOfLastVisit) ? null : Long.valueOf(_stmt.getLong(_cursorIndexOfLastVisit)));
                    boolean _tmpShowInToc = (int) _stmt.getLong(_cursorIndexOfShowInToc) != 0;
                    boolean _tmpShowInBrowse = (int) _stmt.getLong(_cursorIndexOfShowInBrowse) != 0;
                    boolean _tmpShowInDetail = (int) _stmt.getLong(_cursorIndexOfShowInDetail) != 0;
                    boolean _tmpHasContent = (int) _stmt.getLong(_cursorIndexOfHasContent) != 0;
                    String _tmpContentData = _stmt.isNull(_cursorIndexOfContentData) ? null : _stmt.getText(_cursorIndexOfContentData);
                    String _tmpContentUrlString = _stmt.isNull(_cursorIndexOfContentUrlString) ? null : _stmt.getText(_cursorIndexOfContentUrlString);
                    String _tmpContentType = _stmt.isNull(_cursorIndexOfContentType) ? null : _stmt.getText(_cursorIndexOfContentType);
                    String _tmpContentTemplate = _stmt.isNull(_cursorIndexOfContentTemplate) ? null : _stmt.getText(_cursorIndexOfContentTemplate);
                    // The JSON-like text of the library columns is read as text, or null, and
                    // handed to the shared converter.
                    String _tmpTextLibraryJson = _stmt.isNull(_cursorIndexOfTextLibrary) ? null : _stmt.getText(_cursorIndexOfTextLibrary);
                    Map<String, String> _tmpTextLibrary = impl.__mapConverters.toMap(_tmpTextLibraryJson);
                    String _tmpImageLibraryJson = _stmt.isNull(_cursorIndexOfImageLibrary) ? null : _stmt.getText(_cursorIndexOfImageLibrary);
                    Map<String, String> _tmpImageLibrary = impl.__mapConverters.toMapWithNullableKeys(_tmpImageLibraryJson);
                    String _tmpPreviewImageLibraryJson = _stmt.isNull(_cursorIndexOfPreviewImageLibrary) ? null : _stmt.getText(_cursorIndexOfPreviewImageLibrary);
                    Map<String, String> _tmpPreviewImageLibrary = impl.__mapConverters.toMapWithNullableKeys(_tmpPreviewImageLibraryJson);
                    long _tmpDiskUsage = _stmt.getLong(_cursorIndexOfDiskUsage);
                    long _tmpSortOrder = _stmt.getLong(_cursorIndexOfSortOrder);
                    String _tmpPurchaseTitle = _stmt.isNull(_cursorIndexOfPurchaseTitle) ? null : _stmt.getText(_cursorIndexOfPurchaseTitle);
                    String _tmpPurchaseInfo = _stmt.isNull(_cursorIndexOfPurchaseInfo) ? null : _stmt.getText(_cursorIndexOfPurchaseInfo);
                    Integer _tmpPublishedOn = !_stmt.isNull(_cursorIndexOfPublishedOn) ? Integer.valueOf((int) _stmt.getLong(_cursorIndexOfPublishedOn)) : _noPublishedOn;
                    _result = new TWXContentItem(_tmpId, _tmpProjectId, _tmpCollectionId, _tmpCellStyleId,
                            _tmpTargetContentItemId, _tmpTargetCollectionId, _tmpName, _tmpTitle, _tmpArticleUrl,
                            _tmpSharingText, _tmpIsFree, _tmpIsMostRecent, _tmpProductIdentifier, _tmpContentSize,
                            _tmpContentVersion, _tmpLastVisit, _tmpShowInToc, _tmpShowInBrowse, _tmpShowInDetail,
                            _tmpHasContent, _tmpContentData, _tmpContentUrlString, _tmpContentType, _tmpContentTemplate,
                            _tmpTextLibrary, _tmpImageLibrary, _tmpPreviewImageLibrary, _tmpDiskUsage, _tmpSortOrder,
                            _tmpPurchaseTitle, _tmpPurchaseInfo, _tmpPublishedOn);
                }
            } finally {
                // The statement is closed whether or not a row was found.
                _stmt.close();
            }
            return _result;
        } catch (Throwable undeclared) {
            // Failures from prepare, bind or mapping are rethrown unchanged through sneakyThrow.
            throw sneakyThrow(undeclared);
        }
    }

    /**
     * Finds an item by name across all projects and collections. The argument is lowercased and
     * trimmed before comparison, but the stored name is only lowercased. An argument of "  Intro "
     * matches a stored "INTRO" but not a stored " intro".
     */
    private static final TWXContentItem findbyNameQuery(String _sql, String name, TWXContentItemDao_Impl impl,
            SQLiteConnection _connection) {
        try {
            Intrinsics.checkNotNullParameter(_connection, "_connection");
            SQLiteStatement _stmt = _connection.prepare(_sql);
            TWXContentItem _result;
            try {
                // A null name binds NULL, so the comparison is never true and the method returns
                // null.
                if (name == null) {
                    _stmt.bindNull(1);
                } else {
                    _stmt.bindText(1, name);
                }
                // Every content column is resolved by name, and a missing one throws.
                int _cursorIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
                int _cursorIndexOfProjectId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "project_id");
                int _cursorIndexOfCollectionId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "collection_id");
                int _cursorIndexOfCellStyleId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "cell_style_id");
                int _cursorIndexOfTargetContentItemId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "target_content_item_id");
                int _cursorIndexOfTargetCollectionId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "target_collection_id");
                int _cursorIndexOfName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "name");
                int _cursorIndexOfTitle = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "title");
                int _cursorIndexOfArticleUrl = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "article_url");
                int _cursorIndexOfSharingText = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "sharing_text");
                int _cursorIndexOfFree = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "is_free");
                int _cursorIndexOfMostRecent = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "is_most_recent");
                int _cursorIndexOfProductIdentifier = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "product_identifier");
                int _cursorIndexOfContentSize = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "content_size");
                int _cursorIndexOfContentVersion = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "content_version");
                int _cursorIndexOfLastVisit = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "last_visit");
                int _cursorIndexOfShowInToc = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "show_in_toc");
                int _cursorIndexOfShowInBrowse = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "show_in_browse");
                int _cursorIndexOfShowInDetail = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "show_in_detail");
                int _cursorIndexOfHasContent = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "has_content");
                int _cursorIndexOfContentData = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "content_data");
                int _cursorIndexOfContentUrlString = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "content_url_string");
                int _cursorIndexOfContentType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "content_type");
                int _cursorIndexOfContentTemplate = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "content_template");
                int _cursorIndexOfTextLibrary = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "text_library");
                int _cursorIndexOfImageLibrary = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "image_library");
                int _cursorIndexOfPreviewImageLibrary = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "preview_image_library");
                int _cursorIndexOfDiskUsage = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "disk_usage");
                int _cursorIndexOfSortOrder = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "sort_order");
                int _cursorIndexOfPurchaseTitle = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "purchase_title");
                int _cursorIndexOfPurchaseInfo = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "purchase_info");
                int _cursorIndexOfPublishedOn = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "published_on");
                // Reads at most one row. When several items in different projects share a name,
                // which one comes back depends on SQLite's scan order.
                boolean _hasRow = _stmt.step();
                Integer _noPublishedOn = null;
                _result = null;
                if (_hasRow) {
                    String _tmpId = _stmt.getText(_cursorIndexOfId);
                    String _tmpProjectId = _stmt.isNull(_cursorIndexOfProjectId) ? null : _stmt.getText(_cursorIndexOfProjectId);
                    String _tmpCollectionId = _stmt.isNull(_cursorIndexOfCollectionId) ? null : _stmt.getText(_cursorIndexOfCollectionId);
                    String _tmpCellStyleId = _stmt.isNull(_cursorIndexOfCellStyleId) ? null : _stmt.getText(_cursorIndexOfCellStyleId);
                    String _tmpTargetContentItemId = _stmt.isNull(_cursorIndexOfTargetContentItemId) ? null : _stmt.getText(_cursorIndexOfTargetContentItemId);
                    String _tmpTargetCollectionId = _stmt.isNull(_cursorIndexOfTargetCollectionId) ? null : _stmt.getText(_cursorIndexOfTargetCollectionId);
                    // The stored name is read back exactly as stored, not in the lowercased form
                    // used for matching.
                    String _tmpName = _stmt.isNull(_cursorIndexOfName) ? null : _stmt.getText(_cursorIndexOfName);
                    String _tmpTitle = _stmt.isNull(_cursorIndexOfTitle) ? null : _stmt.getText(_cursorIndexOfTitle);
                    String _tmpArticleUrl = _stmt.isNull(_cursorIndexOfArticleUrl) ? null : _stmt.getText(_cursorIndexOfArticleUrl);
                    String _tmpSharingText = _stmt.isNull(_cursorIndexOfSharingText) ? null : _stmt.getText(_cursorIndexOfSharingText);
                    boolean _tmpIsFree = (int) _stmt.getLong(_cursorIndexOfFree) != 0;
                    boolean _tmpIsMostRecent = (int) _stmt.getLong(_cursorIndexOfMostRecent) != 0;
                    String _tmpProductIdentifier = _stmt.isNull(_cursorIndexOfProductIdentifier) ? null : _stmt.getText(_cursorIndexOfProductIdentifier);
                    long _tmpContentSize = _stmt.getLong(_cursorIndexOfContentSize);
                    long _tmpContentVersion = _stmt.getLong(_cursorIndexOfContentVersion);
                    // last_visit turns into a Date, or into null when it is NULL or when the
                    // converter yields null.
                    Date _tmpLastVisit = DateTypeConverter.toDate(_stmt.isNull(_cursorIndexOfLastVisit) ? null : Long.valueOf(_stmt.getLong(_cursorIndexOfLastVisit)));
                    boolean _tmpShowInToc = (int) _stmt.getLong(_cursorIndexOfShowInToc) != 0;
                    boolean _tmpShowInBrowse = (int) _stmt.getLong(_cursorIndexOfShowInBrowse) != 0;
                    boolean _tmpShowInDetail = (int) _stmt.getLong(_cursorIndexOfShowInDetail) != 0;
                    boolean _tmpHasContent = (int) _stmt.getLong(_cursorIndexOfHasContent) != 0;
                    String _tmpContentData = _stmt.isNull(_cursorIndexOfContentData) ? null : _stmt.getText(_cursorIndexOfContentData);
                    String _tmpContentUrlString = _stmt.isNull(_cursorIndexOfContentUrlString) ? null : _stmt.getText(_cursorIndexOfContentUrlString);
                    String _tmpContentType = _stmt.isNull(_cursorIndexOfContentType) ? null : _stmt.getText(_cursorIndexOfContentType);
                    String _tmpContentTemplate = _stmt.isNull(_cursorIndexOfContentTemplate) ? null : _stmt.getText(_cursorIndexOfContentTemplate);
                    String _tmpTextLibraryJson = _stmt.isNull(_cursorIndexOfTextLibrary) ? null : _stmt.getText(_cursorIndexOfTextLibrary);
                    Map<String, String> _tmpTextLibrary = impl.__mapConverters.toMap(_tmpTextLibraryJson);
                    String _tmpImageLibraryJson = _stmt.isNull(_cursorIndexOfImageLibrary) ? null : _stmt.getText(_cursorIndexOfImageLibrary);
                    // The image libraries use the nullable-keys decoder, matching how they were
                    // written.
                    Map<String, String> _tmpImageLibrary = impl.__mapConverters.toMapWithNullableKeys(_tmpImageLibraryJson);
                    String _tmpPreviewImageLibraryJson = _stmt.isNull(_cursorIndexOfPreviewImageLibrary) ? null : _stmt.getText(_cursorIndexOfPreviewImageLibrary);
                    Map<String, String> _tmpPreviewImageLibrary = impl.__mapConverters.toMapWithNullableKeys(_tmpPreviewImageLibraryJson);
                    long _tmpDiskUsage = _stmt.getLong(_cursorIndexOfDiskUsage);
                    long _tmpSortOrder = _stmt.getLong(_cursorIndexOfSortOrder);
                    String _tmpPurchaseTitle = _stmt.isNull(_cursorIndexOfPurchaseTitle) ? null : _stmt.getText(_cursorIndexOfPurchaseTitle);
                    String _tmpPurchaseInfo = _stmt.isNull(_cursorIndexOfPurchaseInfo) ? null : _stmt.getText(_cursorIndexOfPurchaseInfo);
                    // Narrowed to int. A value outside int range would wrap on the cast.
                    Integer _tmpPublishedOn = !_stmt.isNull(_cursorIndexOfPublishedOn) ? Integer.valueOf((int) _stmt.getLong(_cursorIndexOfPublishedOn)) : _noPublishedOn;
                    _result = new TWXContentItem(_tmpId, _tmpProjectId, _tmpCollectionId, _tmpCellStyleId,
                            _tmpTargetContentItemId, _tmpTargetCollectionId, _tmpName, _tmpTitle, _tmpArticleUrl,
                            _tmpSharingText, _tmpIsFree, _tmpIsMostRecent, _tmpProductIdentifier, _tmpContentSize,
                            _tmpContentVersion, _tmpLastVisit, _tmpShowInToc, _tmpShowInBrowse, _tmpShowInDetail,
                            _tmpHasContent, _tmpContentData, _tmpContentUrlString, _tmpContentType, _tmpContentTemplate,
                            _tmpTextLibrary, _tmpImageLibrary, _tmpPreviewImageLibrary, _tmpDiskUsage, _tmpSortOrder,
                            _tmpPurchaseTitle, _tmpPurchaseInfo, _tmpPublishedOn);
                }
            } finally {
                _stmt.close();
            }
            // Null when no name matched.
            return _result;
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    /**
     * Finds one item by project and name, preferring a row in the given collection. The three
     * arguments fill the three placeholders in the order project, name, collection.
     */
    private static final TWXContentItem findbyProjectQuery(String _sql, String projectId, String name,
            String collectionId, TWXContentItemDao_Impl impl, SQLiteConnection _connection) {
        try {
            Intrinsics.checkNotNullParameter(_connection, "_connection");
            SQLiteStatement _stmt = _connection.prepare(_sql);
            TWXContentItem _result;
            try {
                // A null projectId or name excludes every row. A null collectionId only affects
                // ordering, because collection_id=NULL is NULL for every row and leaves the sort
                // undecided.
                if (projectId == null) {
                    _stmt.bindNull(1);
                } else {
                    _stmt.bindText(1, projectId);
                }
                if (name == null) {
                    _stmt.bindNull(2);
                } else {
                    _stmt.bindText(2, name);
                }
                // collectionId is bound to the ORDER BY placeholder, not to the WHERE clause, so
                // items from other collections can still be returned when none exists in this one.
                if (collectionId == null) {
                    _stmt.bindNull(3);
                } else {
                    _stmt.bindText(3, collectionId);
                }
                // Column indexes are resolved by name before the first step.
                int _cursorIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
                int _cursorIndexOfProjectId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "project_id");
                int _cursorIndexOfCollectionId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "collection_id");
                int _cursorIndexOfCellStyleId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "cell_style_id");
                int _cursorIndexOfTargetContentItemId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "target_content_item_id");
                int _cursorIndexOfTargetCollectionId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "target_collection_id");
                int _cursorIndexOfName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "name");
                int _cursorIndexOfTitle = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "title");
                int _cursorIndexOfArticleUrl = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "article_url");
                int _cursorIndexOfSharingText = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "sharing_text");
                int _cursorIndexOfFree = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "is_free");
                int _cursorIndexOfMostRecent = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "is_most_recent");
                int _cursorIndexOfProductIdentifier = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "product_identifier");
                int _cursorIndexOfContentSize = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "content_size");
                int _cursorIndexOfContentVersion = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "content_version");
                int _cursorIndexOfLastVisit = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "last_visit");
                int _cursorIndexOfShowInToc = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "show_in_toc");
                int _cursorIndexOfShowInBrowse = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "show_in_browse");
                int _cursorIndexOfShowInDetail = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "show_in_detail");
                int _cursorIndexOfHasContent = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "has_content");
                int _cursorIndexOfContentData = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "content_data");
                int _cursorIndexOfContentUrlString = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "content_url_string");
                int _cursorIndexOfContentType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "content_type");
                int _cursorIndexOfContentTemplate = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "content_template");
                int _cursorIndexOfTextLibrary = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "text_library");
                int _cursorIndexOfImageLibrary = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "image_library");
                int _cursorIndexOfPreviewImageLibrary = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "preview_image_library");
                int _cursorIndexOfDiskUsage = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "disk_usage");
                int _cursorIndexOfSortOrder = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "sort_order");
                int _cursorIndexOfPurchaseTitle = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "purchase_title");
                int _cursorIndexOfPurchaseInfo = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "purchase_info");
                int _cursorIndexOfPublishedOn = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "published_on");
                // Only the top row of the ordered result is mapped. In SQLite a NULL comparison
                // sorts below 0 and 1, so under DESC, rows with a NULL collection_id come last.
                boolean _hasRow = _stmt.step();
                Integer _noPublishedOn = null;
                _result = null;
                if (_hasRow) {
                    String _tmpId = _stmt.getText(_cursorIndexOfId);
                    String _tmpProjectId = _stmt.isNull(_cursorIndexOfProjectId) ? null : _stmt.getText(_cursorIndexOfProjectId);
                    String _tmpCollectionId = _stmt.isNull(_cursorIndexOfCollectionId) ? null : _stmt.getText(_cursorIndexOfCollectionId);
                    String _tmpCellStyleId = _stmt.isNull(_cursorIndexOfCellStyleId) ? null : _stmt.getText(_cursorIndexOfCellStyleId);
                    String _tmpTargetContentItemId = _stmt.isNull(_cursorIndexOfTargetContentItemId) ? null : _stmt.getText(_cursorIndexOfTargetContentItemId);
                    String _tmpTargetCollectionId = _stmt.isNull(_cursorIndexOfTargetCollectionId) ? null : _stmt.getText(_cursorIndexOfTargetCollectionId);
                    String _tmpName = _stmt.isNull(_cursorIndexOfName) ? null : _stmt.getText(_cursorIndexOfName);
                    String _tmpTitle = _stmt.isNull(_cursorIndexOfTitle) ? null : _stmt.getText(_cursorIndexOfTitle);
                    String _tmpArticleUrl = _stmt.isNull(_cursorIndexOfArticleUrl) ? null : _stmt.getText(_cursorIndexOfArticleUrl);
                    // Nullable text fields come back as null for NULL and as text otherwise.
                    String _tmpSharingText = _stmt.isNull(_cursorIndexOfSharingText) ? null : _stmt.getText(_cursorIndexOfSharingText);
                    boolean _tmpIsFree = (int) _stmt.getLong(_cursorIndexOfFree) != 0;
                    boolean _tmpIsMostRecent = (int) _stmt.getLong(_cursorIndexOfMostRecent) != 0;
                    String _tmpProductIdentifier = _stmt.isNull(_cursorIndexOfProductIdentifier) ? null : _stmt.getText(_cursorIndexOfProductIdentifier);
                    long _tmpContentSize = _stmt.getLong(_cursorIndexOfContentSize);
                    long _tmpContentVersion = _stmt.getLong(_cursorIndexOfContentVersion);
                    Date _tmpLastVisit = DateTypeConverter.toDate(_stmt.isNull(_cursorIndexOfLastVisit) ? null : Long.valueOf(_stmt.getLong(_cursorIndexOfLastVisit)));
                    boolean _tmpShowInToc = (int) _stmt.getLong(_cursorIndexOfShowInToc) != 0;
                    boolean _tmpShowInBrowse = (int) _stmt.getLong(_cursorIndexOfShowInBrowse) != 0;
                    boolean _tmpShowInDetail = (int) _stmt.getLong(_cursorIndexOfShowInDetail) != 0;
                    // has_content is read like the other flags, as a nonzero test.
                    boolean _tmpHasContent = (int) _stmt.getLong(_cursorIndexOfHasContent) != 0;
                    String _tmpContentData = _stmt.isNull(_cursorIndexOfContentData) ? null : _stmt.getText(_cursorIndexOfContentData);
                    String _tmpContentUrlString = _stmt.isNull(_cursorIndexOfContentUrlString) ? null : _stmt.getText(_cursorIndexOfContentUrlString);
                    String _tmpContentType = _stmt.isNull(_cursorIndexOfContentType) ? null : _stmt.getText(_cursorIndexOfContentType);
                    String _tmpContentTemplate = _stmt.isNull(_cursorIndexOfContentTemplate) ? null : _stmt.getText(_cursorIndexOfContentTemplate);
                    String _tmpTextLibraryJson = _stmt.isNull(_cursorIndexOfTextLibrary) ? null : _stmt.getText(_cursorIndexOfTextLibrary);
                    Map<String, String> _tmpTextLibrary = impl.__mapConverters.toMap(_tmpTextLibraryJson);
                    String _tmpImageLibraryJson = _stmt.isNull(_cursorIndexOfImageLibrary) ? null : _stmt.getText(_cursorIndexOfImageLibrary);
                    Map<String, String> _tmpImageLibrary = impl.__mapConverters.toMapWithNullableKeys(_tmpImageLibraryJson);
                    String _tmpPreviewImageLibraryJson = _stmt.isNull(_cursorIndexOfPreviewImageLibrary) ? null : _stmt.getText(_cursorIndexOfPreviewImageLibrary);
                    Map<String, String> _tmpPreviewImageLibrary = impl.__mapConverters.toMapWithNullableKeys(_tmpPreviewImageLibraryJson);
                    long _tmpDiskUsage = _stmt.getLong(_cursorIndexOfDiskUsage);
                    long _tmpSortOrder = _stmt.getLong(_cursorIndexOfSortOrder);
                    String _tmpPurchaseTitle = _stmt.isNull(_cursorIndexOfPurchaseTitle) ? null : _stmt.getText(_cursorIndexOfPurchaseTitle);
                    String _tmpPurchaseInfo = _stmt.isNull(_cursorIndexOfPurchaseInfo) ? null : _stmt.getText(_cursorIndexOfPurchaseInfo);
                    // published_on falls back to _noPublishedOn, which is null.
                    Integer _tmpPublishedOn = !_stmt.isNull(_cursorIndexOfPublishedOn) ? Integer.valueOf((int) _stmt.getLong(_cursorIndexOfPublishedOn)) : _noPublishedOn;
                    // Built with the same 32-argument order as the other single-row readers.
                    _result = new TWXContentItem(_tmpId, _tmpProjectId, _tmpCollectionId, _tmpCellStyleId,
                            _tmpTargetContentItemId, _tmpTargetCollectionId, _tmpName, _tmpTitle, _tmpArticleUrl,
                            _tmpSharingText, _tmpIsFree, _tmpIsMostRecent, _tmpProductIdentifier, _tmpContentSize,
                            _tmpContentVersion, _tmpLastVisit, _tmpShowInToc, _tmpShowInBrowse, _tmpShowInDetail,
                            _tmpHasContent, _tmpContentData, _tmpContentUrlString, _tmpContentType, _tmpContentTemplate,
                            _tmpTextLibrary, _tmpImageLibrary, _tmpPreviewImageLibrary, _tmpDiskUsage, _tmpSortOrder,
                            _tmpPurchaseTitle, _tmpPurchaseInfo, _tmpPublishedOn);
                }
            } finally {
                _stmt.close();
            }
            // Null when the project has no item with that name.
            return _result;
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    /**
     * Public static entry point that deletes every item of one project in a single statement.
     */
    public static Unit runDeleteByProjectId(String projectId, SQLiteConnection connection) {
        return deleteByProjectIdQuery("DELETE FROM content_items WHERE project_id=?", projectId, connection);
    }

    /**
     * Maps every row of the query into a new list. With no ORDER BY in the SQL passed by
     * runGetAll, the list order is whatever SQLite returns.
     */
    private static final List getAllQuery(String _sql, TWXContentItemDao_Impl impl, SQLiteConnection _connection) {
        try {
            Intrinsics.checkNotNullParameter(_connection, "_connection");
            SQLiteStatement _stmt = _connection.prepare(_sql);
            ArrayList _result;
            try {
                // Column indexes are looked up once, before the loop, and reused for every row.
                int _cursorIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
                int _cursorIndexOfProjectId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "project_id");
                int _cursorIndexOfCollectionId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "collection_id");
                int _cursorIndexOfCellStyleId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "cell_style_id");
                int _cursorIndexOfTargetContentItemId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "target_content_item_id");
                int _cursorIndexOfTargetCollectionId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "target_collection_id");
                int _cursorIndexOfName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "name");
                int _cursorIndexOfTitle = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "title");
                int _cursorIndexOfArticleUrl = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "article_url");
                int _cursorIndexOfSharingText = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "sharing_text");
                int _cursorIndexOfFree = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "is_free");
                int _cursorIndexOfMostRecent = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "is_most_recent");
                int _cursorIndexOfProductIdentifier = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "product_identifier");
                int _cursorIndexOfContentSize = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "content_size");
                int _cursorIndexOfContentVersion = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "content_version");
                int _cursorIndexOfLastVisit = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "last_visit");
                int _cursorIndexOfShowInToc = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "show_in_toc");
                int _cursorIndexOfShowInBrowse = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "show_in_browse");
                int _cursorIndexOfShowInDetail = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "show_in_detail");
                int _cursorIndexOfHasContent = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "has_content");
                int _cursorIndexOfContentData = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "content_data");
                int _cursorIndexOfContentUrlString = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "content_url_string");
                int _cursorIndexOfContentType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "content_type");
                int _cursorIndexOfContentTemplate = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "content_template");
                int _cursorIndexOfTextLibrary = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "text_library");
                int _cursorIndexOfImageLibrary = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "image_library");
                int _cursorIndexOfPreviewImageLibrary = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "preview_image_library");
                int _cursorIndexOfDiskUsage = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "disk_usage");
                int _cursorIndexOfSortOrder = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "sort_order");
                int _cursorIndexOfPurchaseTitle = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "purchase_title");
                int _cursorIndexOfPurchaseInfo = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "purchase_info");
                int _cursorIndexOfPublishedOn = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "published_on");
                // The list is created empty before stepping, so a table with no rows returns an
                // empty list, never null.
                _result = new ArrayList<>();
                // Each step that yields a row appends one item, and the loop ends when step()
                // returns false.
                while (_stmt.step()) {
                    String _tmpId = _stmt.getText(_cursorIndexOfId);
                    boolean _projectIdIsNull = _stmt.isNull(_cursorIndexOfProjectId);
                    // Declared inside the loop, so each row starts with a null published value and
                    // cannot inherit the previous row's.
                    Integer _tmpPublishedOn = null;
                    String _tmpProjectId = _projectIdIsNull ? null : _stmt.getText(_cursorIndexOfProjectId);
                    String _tmpCollectionId = _stmt.isNull(_cursorIndexOfCollectionId) ? null : _stmt.getText(_cursorIndexOfCollectionId);
                    String _tmpCellStyleId = _stmt.isNull(_cursorIndexOfCellStyleId) ? null : _stmt.getText(_cursorIndexOfCellStyleId);
                    String _tmpTargetContentItemId = _stmt.isNull(_cursorIndexOfTargetContentItemId) ? null : _stmt.getText(_cursorIndexOfTargetContentItemId);
                    String _tmpTargetCollectionId = _stmt.isNull(_cursorIndexOfTargetCollectionId) ? null : _stmt.getText(_cursorIndexOfTargetCollectionId);
                    String _tmpName = _stmt.isNull(_cursorIndexOfName) ? null : _stmt.getText(_cursorIndexOfName);
                    String _tmpTitle = _stmt.isNull(_cursorIndexOfTitle) ? null : _stmt.getText(_cursorIndexOfTitle);
                    String _tmpArticleUrl = _stmt.isNull(_cursorIndexOfArticleUrl) ? null : _stmt.getText(_cursorIndexOfArticleUrl);
                    String _tmpSharingText;
                    if (_stmt.isNull(_cursorIndexOfSharingText)) {
                        _tmpSharingText = null;
                    } else {
                        _tmpSharingText = _stmt.getText(_cursorIndexOfSharingText);
                    }
                    // Reads is_free as an int and starts from true, turning it false only when the
                    // value is 0. The result equals the nonzero test used elsewhere.
                    int _isFreeValue = (int) _stmt.getLong(_cursorIndexOfFree);
                    boolean _tmpIsFree = true;
                    if (_isFreeValue == 0) {
                        _tmpIsFree = false;
                    }
                    boolean _tmpIsMostRecent = (int) _stmt.getLong(_cursorIndexOfMostRecent) != 0;
                    String _tmpProductIdentifier = _stmt.isNull(_cursorIndexOfProductIdentifier) ? null : _stmt.getText(_cursorIndexOfProductIdentifier);
                    long _tmpContentSize = _stmt.getLong(_cursorIndexOfContentSize);
                    long _tmpContentVersion = _stmt.getLong(_cursorIndexOfContentVersion);
                    // Dates are rebuilt from the stored long by DateTypeConverter.toDate, and NULL
                    // passes through as null.
                    Date _tmpLastVisit = DateTypeConverter.toDate(_stmt.isNull(_cursorIndexOfLastVisit) ? null : Long.valueOf(_stmt.getLong(_cursorIndexOfLastVisit)));
                    boolean _tmpShowInToc = (int) _stmt.getLong(_cursorIndexOfShowInToc) != 0;
                    boolean _tmpShowInBrowse = (int) _stmt.getLong(_cursorIndexOfShowInBrowse) != 0;
                    boolean _tmpShowInDetail = (int) _stmt.getLong(_cursorIndexOfShowInDetail) != 0;
                    boolean _tmpHasContent = (int) _stmt.getLong(_cursorIndexOfHasContent) != 0;
                    String _tmpContentData = _stmt.isNull(_cursorIndexOfContentData) ? null : _stmt.getText(_cursorIndexOfContentData);
                    String _tmpContentUrlString = _stmt.isNull(_cursorIndexOfContentUrlString) ? null : _stmt.getText(_cursorIndexOfContentUrlString);
                    String _tmpContentType = _stmt.isNull(_cursorIndexOfContentType) ? null : _stmt.getText(_cursorIndexOfContentType);
                    String _tmpContentTemplate = _stmt.isNull(_cursorIndexOfContentTemplate) ? null : _stmt.getText(_cursorIndexOfContentTemplate);
                    String _tmpTextLibraryJson;
                    if (_stmt.isNull(_cursorIndexOfTextLibrary)) {
                        _tmpTextLibraryJson = null;
                    } else {
                        _tmpTextLibraryJson = _stmt.getText(_cursorIndexOfTextLibrary);
                    }
                    // The text library decodes with toMap. The nullable-keys decoder is kept for
                    // the image columns only.
                    Map<String, String> _tmpTextLibrary = impl.__mapConverters.toMap(_tmpTextLibraryJson);
                    String _tmpImageLibraryJson = _stmt.isNull(_cursorIndexOfImageLibrary) ? null : _stmt.getText(_cursorIndexOfImageLibrary);
                    Map<String, String> _tmpImageLibrary = impl.__mapConverters.toMapWithNullableKeys(_tmpImageLibraryJson);
                    String _tmpPreviewImageLibraryJson = _stmt.isNull(_cursorIndexOfPreviewImageLibrary) ? null : _stmt.getText(_cursorIndexOfPreviewImageLibrary);
                    Map<String, String> _tmpPreviewImageLibrary = impl.__mapConverters.toMapWithNullableKeys(_tmpPreviewImageLibraryJson);
                    long _tmpDiskUsage = _stmt.getLong(_cursorIndexOfDiskUsage);
                    long _tmpSortOrder = _stmt.getLong(_cursorIndexOfSortOrder);
                    String _tmpPurchaseTitle = _stmt.isNull(_cursorIndexOfPurchaseTitle) ? null : _stmt.getText(_cursorIndexOfPurchaseTitle);
                    String _tmpPurchaseInfo = _stmt.isNull(_cursorIndexOfPurchaseInfo) ? null : _stmt.getText(_cursorIndexOfPurchaseInfo);
                    // published_on replaces the null default only when the column has a value.
                    if (!_stmt.isNull(_cursorIndexOfPublishedOn)) {
                        _tmpPublishedOn = (int) _stmt.getLong(_cursorIndexOfPublishedOn);
                    }
                    // A fresh TWXContentItem per row. Nothing is cached or shared between rows.
                    _result.add(new TWXContentItem(_tmpId, _tmpProjectId, _tmpCollectionId, _tmpCellStyleId,
                            _tmpTargetContentItemId, _tmpTargetCollectionId, _tmpName, _tmpTitle, _tmpArticleUrl,
                            _tmpSharingText, _tmpIsFree, _tmpIsMostRecent, _tmpProductIdentifier, _tmpContentSize,
                            _tmpContentVersion, _tmpLastVisit, _tmpShowInToc, _tmpShowInBrowse, _tmpShowInDetail,
                            _tmpHasContent, _tmpContentData, _tmpContentUrlString, _tmpContentType, _tmpContentTemplate,
                            _tmpTextLibrary, _tmpImageLibrary, _tmpPreviewImageLibrary, _tmpDiskUsage, _tmpSortOrder,
                            _tmpPurchaseTitle, _tmpPurchaseInfo, _tmpPublishedOn));
                }
            } finally {
                // The statement is closed after the last row, or after an exception during
                // mapping.
                _stmt.close();
            }
            return _result;
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    /**
     * Maps every item of one project and collection, used by runGetAllForCollection. The result
     * order is unspecified because the SQL has no ORDER BY.
     */
    private static final List getAllWithCollectionQuery(String _sql, String projectId, String collectionId,
            TWXContentItemDao_Impl impl, SQLiteConnection _connection) {
        try {
            Intrinsics.checkNotNullParameter(_connection, "_connection");
            SQLiteStatement _stmt = _connection.prepare(_sql);
            ArrayList _result;
            try {
                // A null projectId or collectionId binds NULL and yields an empty list, since an
                // equality test against NULL is never true.
                if (projectId == null) {
                    _stmt.bindNull(1);
                } else {
                    _stmt.bindText(1, projectId);
                }
                if (collectionId == null) {
                    _stmt.bindNull(2);
                } else {
                    _stmt.bindText(2, collectionId);
                }
                // Each index is resolved by column name, and any absent column throws before rows
                // are read.
                int _cursorIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
                int _cursorIndexOfProjectId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "project_id");
                int _cursorIndexOfCollectionId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "collection_id");
                int _cursorIndexOfCellStyleId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "cell_style_id");
                int _cursorIndexOfTargetContentItemId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "target_content_item_id");
                int _cursorIndexOfTargetCollectionId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "target_collection_id");
                int _cursorIndexOfName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "name");
                int _cursorIndexOfTitle = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "title");
                int _cursorIndexOfArticleUrl = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "article_url");
                int _cursorIndexOfSharingText = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "sharing_text");
                int _cursorIndexOfFree = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "is_free");
                int _cursorIndexOfMostRecent = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "is_most_recent");
                int _cursorIndexOfProductIdentifier = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "product_identifier");
                int _cursorIndexOfContentSize = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "content_size");
                int _cursorIndexOfContentVersion = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "content_version");
                int _cursorIndexOfLastVisit = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "last_visit");
                int _cursorIndexOfShowInToc = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "show_in_toc");
                int _cursorIndexOfShowInBrowse = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "show_in_browse");
                int _cursorIndexOfShowInDetail = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "show_in_detail");
                int _cursorIndexOfHasContent = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "has_content");
                int _cursorIndexOfContentData = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "content_data");
                int _cursorIndexOfContentUrlString = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "content_url_string");
                int _cursorIndexOfContentType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "content_type");
                int _cursorIndexOfContentTemplate = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "content_template");
                int _cursorIndexOfTextLibrary = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "text_library");
                int _cursorIndexOfImageLibrary = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "image_library");
                int _cursorIndexOfPreviewImageLibrary = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "preview_image_library");
                int _cursorIndexOfDiskUsage = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "disk_usage");
                int _cursorIndexOfSortOrder = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "sort_order");
                int _cursorIndexOfPurchaseTitle = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "purchase_title");
                int _cursorIndexOfPurchaseInfo = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "purchase_info");
                int _cursorIndexOfPublishedOn = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "published_on");
                // Starts empty, so zero matching rows give an empty list.
                _result = new ArrayList<>();
                while (_stmt.step()) {
                    String _tmpId = _stmt.getText(_cursorIndexOfId);
                    // Whether project_id is NULL is checked once and decides between null and
                    // reading the text.
                    boolean _projectIdIsNull = _stmt.isNull(_cursorIndexOfProjectId);
                    Integer _tmpPublishedOn = null;
                    String _tmpProjectId = _projectIdIsNull ? null : _stmt.getText(_cursorIndexOfProjectId);
                    String _tmpCollectionId = _stmt.isNull(_cursorIndexOfCollectionId) ? null : _stmt.getText(_cursorIndexOfCollectionId);
                    String _tmpCellStyleId = _stmt.isNull(_cursorIndexOfCellStyleId) ? null : _stmt.getText(_cursorIndexOfCellStyleId);
                    String _tmpTargetContentItemId = _stmt.isNull(_cursorIndexOfTargetContentItemId) ? null : _stmt.getText(_cursorIndexOfTargetContentItemId);
                    String _tmpTargetCollectionId = _stmt.isNull(_cursorIndexOfTargetCollectionId) ? null : _stmt.getText(_cursorIndexOfTargetCollectionId);
                    String _tmpName = _stmt.isNull(_cursorIndexOfName) ? null : _stmt.getText(_cursorIndexOfName);
                    String _tmpTitle = _stmt.isNull(_cursorIndexOfTitle) ? null : _stmt.getText(_cursorIndexOfTitle);
                    String _tmpArticleUrl = _stmt.isNull(_cursorIndexOfArticleUrl) ? null : _stmt.getText(_cursorIndexOfArticleUrl);
                    String _tmpSharingText;
                    if (_stmt.isNull(_cursorIndexOfSharingText)) {
                        _tmpSharingText = null;
                    } else {
                        _tmpSharingText = _stmt.getText(_cursorIndexOfSharingText);
                    }
                    // A nonzero value means true.
                    boolean _tmpIsFree = (int) _stmt.getLong(_cursorIndexOfFree) != 0;
                    boolean _tmpIsMostRecent = (int) _stmt.getLong(_cursorIndexOfMostRecent) != 0;
                    String _tmpProductIdentifier = _stmt.isNull(_cursorIndexOfProductIdentifier) ? null : _stmt.getText(_cursorIndexOfProductIdentifier);
                    long _tmpContentSize = _stmt.getLong(_cursorIndexOfContentSize);
                    long _tmpContentVersion = _stmt.getLong(_cursorIndexOfContentVersion);
                    Date _tmpLastVisit = DateTypeConverter.toDate(_stmt.isNull(_cursorIndexOfLastVisit) ? null : Long.valueOf(_stmt.getLong(_cursorIndexOfLastVisit)));
                    boolean _tmpShowInToc = (int) _stmt.getLong(_cursorIndexOfShowInToc) != 0;
                    boolean _tmpShowInBrowse = (int) _stmt.getLong(_cursorIndexOfShowInBrowse) != 0;
                    boolean _tmpShowInDetail = (int) _stmt.getLong(_cursorIndexOfShowInDetail) != 0;
                    boolean _tmpHasContent = (int) _stmt.getLong(_cursorIndexOfHasContent) != 0;
                    String _tmpContentData = _stmt.isNull(_cursorIndexOfContentData) ? null : _stmt.getText(_cursorIndexOfContentData);
                    String _tmpContentUrlString = _stmt.isNull(_cursorIndexOfContentUrlString) ? null : _stmt.getText(_cursorIndexOfContentUrlString);
                    String _tmpContentType = _stmt.isNull(_cursorIndexOfContentType) ? null : _stmt.getText(_cursorIndexOfContentType);
                    String _tmpContentTemplate = _stmt.isNull(_cursorIndexOfContentTemplate) ? null : _stmt.getText(_cursorIndexOfContentTemplate);
                    String _tmpTextLibraryJson;
                    if (_stmt.isNull(_cursorIndexOfTextLibrary)) {
                        _tmpTextLibraryJson = null;
                    } else {
                        _tmpTextLibraryJson = _stmt.getText(_cursorIndexOfTextLibrary);
                    }
                    // The same converter pairing as the insert binder: toMap for text_library and
                    // toMapWithNullableKeys for both image libraries.
                    Map<String, String> _tmpTextLibrary = impl.__mapConverters.toMap(_tmpTextLibraryJson);
                    String _tmpImageLibraryJson = _stmt.isNull(_cursorIndexOfImageLibrary) ? null : _stmt.getText(_cursorIndexOfImageLibrary);
                    Map<String, String> _tmpImageLibrary = impl.__mapConverters.toMapWithNullableKeys(_tmpImageLibraryJson);
                    String _tmpPreviewImageLibraryJson = _stmt.isNull(_cursorIndexOfPreviewImageLibrary) ? null : _stmt.getText(_cursorIndexOfPreviewImageLibrary);
                    Map<String, String> _tmpPreviewImageLibrary = impl.__mapConverters.toMapWithNullableKeys(_tmpPreviewImageLibraryJson);
                    long _tmpDiskUsage = _stmt.getLong(_cursorIndexOfDiskUsage);
                    long _tmpSortOrder = _stmt.getLong(_cursorIndexOfSortOrder);
                    String _tmpPurchaseTitle = _stmt.isNull(_cursorIndexOfPurchaseTitle) ? null : _stmt.getText(_cursorIndexOfPurchaseTitle);
                    String _tmpPurchaseInfo = _stmt.isNull(_cursorIndexOfPurchaseInfo) ? null : _stmt.getText(_cursorIndexOfPurchaseInfo);
                    // Sets published_on only when the column holds a value and leaves it null
                    // otherwise.
                    if (!_stmt.isNull(_cursorIndexOfPublishedOn)) {
                        _tmpPublishedOn = (int) _stmt.getLong(_cursorIndexOfPublishedOn);
                    }
                    // Every row becomes a new item appended in the order SQLite returns it.
                    _result.add(new TWXContentItem(_tmpId, _tmpProjectId, _tmpCollectionId, _tmpCellStyleId,
                            _tmpTargetContentItemId, _tmpTargetCollectionId, _tmpName, _tmpTitle, _tmpArticleUrl,
                            _tmpSharingText, _tmpIsFree, _tmpIsMostRecent, _tmpProductIdentifier, _tmpContentSize,
                            _tmpContentVersion, _tmpLastVisit, _tmpShowInToc, _tmpShowInBrowse, _tmpShowInDetail,
                            _tmpHasContent, _tmpContentData, _tmpContentUrlString, _tmpContentType, _tmpContentTemplate,
                            _tmpTextLibrary, _tmpImageLibrary, _tmpPreviewImageLibrary, _tmpDiskUsage, _tmpSortOrder,
                            _tmpPurchaseTitle, _tmpPurchaseInfo, _tmpPublishedOn));
                }
            } finally {
                _stmt.close();
            }
            return _result;
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    /**
     * Maps every item of one project. Unlike the sibling readers, it binds projectId with no NULL
     * branch.
     */
    private static final List getAllByProjectIdQuery(String _sql, String projectId, TWXContentItemDao_Impl impl,
            SQLiteConnection _connection) {
        try {
            Intrinsics.checkNotNullParameter(_connection, "_connection");
            SQLiteStatement _stmt = _connection.prepare(_sql);
            ArrayList _result;
            try {
                // The public getAllByProjectId checks projectId for null before this point, so any
                // other caller of runGetAllByProjectId must also pass a non-null value.
                _stmt.bindText(1, projectId);
                // Column lookups by name, done once for all rows.
                int _cursorIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
                int _cursorIndexOfProjectId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "project_id");
                int _cursorIndexOfCollectionId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "collection_id");
                int _cursorIndexOfCellStyleId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "cell_style_id");
                int _cursorIndexOfTargetContentItemId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "target_content_item_id");
                int _cursorIndexOfTargetCollectionId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "target_collection_id");
                int _cursorIndexOfName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "name");
                int _cursorIndexOfTitle = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "title");
                int _cursorIndexOfArticleUrl = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "article_url");
                int _cursorIndexOfSharingText = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "sharing_text");
                int _cursorIndexOfFree = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "is_free");
                int _cursorIndexOfMostRecent = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "is_most_recent");
                int _cursorIndexOfProductIdentifier = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "product_identifier");
                int _cursorIndexOfContentSize = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "content_size");
                int _cursorIndexOfContentVersion = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "content_version");
                int _cursorIndexOfLastVisit = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "last_visit");
                int _cursorIndexOfShowInToc = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "show_in_toc");
                int _cursorIndexOfShowInBrowse = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "show_in_browse");
                int _cursorIndexOfShowInDetail = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "show_in_detail");
                int _cursorIndexOfHasContent = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "has_content");
                int _cursorIndexOfContentData = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "content_data");
                int _cursorIndexOfContentUrlString = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "content_url_string");
                int _cursorIndexOfContentType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "content_type");
                int _cursorIndexOfContentTemplate = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "content_template");
                int _cursorIndexOfTextLibrary = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "text_library");
                int _cursorIndexOfImageLibrary = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "image_library");
                int _cursorIndexOfPreviewImageLibrary = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "preview_image_library");
                int _cursorIndexOfDiskUsage = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "disk_usage");
                int _cursorIndexOfSortOrder = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "sort_order");
                int _cursorIndexOfPurchaseTitle = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "purchase_title");
                int _cursorIndexOfPurchaseInfo = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "purchase_info");
                int _cursorIndexOfPublishedOn = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "published_on");
                // An empty list is returned when the project has no items.
                _result = new ArrayList<>();
                while (_stmt.step()) {
                    String _tmpId = _stmt.getText(_cursorIndexOfId);
                    boolean _projectIdIsNull = _stmt.isNull(_cursorIndexOfProjectId);
                    Integer _tmpPublishedOn = null;
                    String _tmpProjectId = _projectIdIsNull ? null : _stmt.getText(_cursorIndexOfProjectId);
                    String _tmpCollectionId = _stmt.isNull(_cursorIndexOfCollectionId) ? null : _stmt.getText(_cursorIndexOfCollectionId);
                    String _tmpCellStyleId = _stmt.isNull(_cursorIndexOfCellStyleId) ? null : _stmt.getText(_cursorIndexOfCellStyleId);
                    String _tmpTargetContentItemId = _stmt.isNull(_cursorIndexOfTargetContentItemId) ? null : _stmt.getText(_cursorIndexOfTargetContentItemId);
                    String _tmpTargetCollectionId = _stmt.isNull(_cursorIndexOfTargetCollectionId) ? null : _stmt.getText(_cursorIndexOfTargetCollectionId);
                    String _tmpName = _stmt.isNull(_cursorIndexOfName) ? null : _stmt.getText(_cursorIndexOfName);
                    String _tmpTitle = _stmt.isNull(_cursorIndexOfTitle) ? null : _stmt.getText(_cursorIndexOfTitle);
                    String _tmpArticleUrl = _stmt.isNull(_cursorIndexOfArticleUrl) ? null : _stmt.getText(_cursorIndexOfArticleUrl);
                    // Sharing text keeps NULL as null.
                    String _tmpSharingText;
                    if (_stmt.isNull(_cursorIndexOfSharingText)) {
                        _tmpSharingText = null;
                    } else {
                        _tmpSharingText = _stmt.getText(_cursorIndexOfSharingText);
                    }
                    boolean _tmpIsFree = (int) _stmt.getLong(_cursorIndexOfFree) != 0;
                    boolean _tmpIsMostRecent = (int) _stmt.getLong(_cursorIndexOfMostRecent) != 0;
                    String _tmpProductIdentifier = _stmt.isNull(_cursorIndexOfProductIdentifier) ? null : _stmt.getText(_cursorIndexOfProductIdentifier);
                    long _tmpContentSize = _stmt.getLong(_cursorIndexOfContentSize);
                    long _tmpContentVersion = _stmt.getLong(_cursorIndexOfContentVersion);
                    // last_visit converts through DateTypeConverter. A NULL column passes a null
                    // Long.
                    Date _tmpLastVisit = DateTypeConverter.toDate(_stmt.isNull(_cursorIndexOfLastVisit) ? null : Long.valueOf(_stmt.getLong(_cursorIndexOfLastVisit)));
                    boolean _tmpShowInToc = (int) _stmt.getLong(_cursorIndexOfShowInToc) != 0;
                    boolean _tmpShowInBrowse = (int) _stmt.getLong(_cursorIndexOfShowInBrowse) != 0;
                    boolean _tmpShowInDetail = (int) _stmt.getLong(_cursorIndexOfShowInDetail) != 0;
                    boolean _tmpHasContent = (int) _stmt.getLong(_cursorIndexOfHasContent) != 0;
                    String _tmpContentData = _stmt.isNull(_cursorIndexOfContentData) ? null : _stmt.getText(_cursorIndexOfContentData);
                    String _tmpContentUrlString = _stmt.isNull(_cursorIndexOfContentUrlString) ? null : _stmt.getText(_cursorIndexOfContentUrlString);
                    String _tmpContentType = _stmt.isNull(_cursorIndexOfContentType) ? null : _stmt.getText(_cursorIndexOfContentType);
                    String _tmpContentTemplate = _stmt.isNull(_cursorIndexOfContentTemplate) ? null : _stmt.getText(_cursorIndexOfContentTemplate);
                    String _tmpTextLibraryJson;
                    if (_stmt.isNull(_cursorIndexOfTextLibrary)) {
                        _tmpTextLibraryJson = null;
                    } else {
                        _tmpTextLibraryJson = _stmt.getText(_cursorIndexOfTextLibrary);
                    }
                    // Text maps are decoded per row, so each item gets its own decoded map.
                    Map<String, String> _tmpTextLibrary = impl.__mapConverters.toMap(_tmpTextLibraryJson);
                    String _tmpImageLibraryJson = _stmt.isNull(_cursorIndexOfImageLibrary) ? null : _stmt.getText(_cursorIndexOfImageLibrary);
                    Map<String, String> _tmpImageLibrary = impl.__mapConverters.toMapWithNullableKeys(_tmpImageLibraryJson);
                    String _tmpPreviewImageLibraryJson = _stmt.isNull(_cursorIndexOfPreviewImageLibrary) ? null : _stmt.getText(_cursorIndexOfPreviewImageLibrary);
                    Map<String, String> _tmpPreviewImageLibrary = impl.__mapConverters.toMapWithNullableKeys(_tmpPreviewImageLibraryJson);
                    long _tmpDiskUsage = _stmt.getLong(_cursorIndexOfDiskUsage);
                    long _tmpSortOrder = _stmt.getLong(_cursorIndexOfSortOrder);
                    String _tmpPurchaseTitle = _stmt.isNull(_cursorIndexOfPurchaseTitle) ? null : _stmt.getText(_cursorIndexOfPurchaseTitle);
                    String _tmpPurchaseInfo = _stmt.isNull(_cursorIndexOfPurchaseInfo) ? null : _stmt.getText(_cursorIndexOfPurchaseInfo);
                    // published_on is read only when it is not NULL.
                    if (!_stmt.isNull(_cursorIndexOfPublishedOn)) {
                        _tmpPublishedOn = (int) _stmt.getLong(_cursorIndexOfPublishedOn);
                    }
                    // Items are appended in the order SQLite returns them, since the SQL sets no
                    // order.
                    _result.add(new TWXContentItem(_tmpId, _tmpProjectId, _tmpCollectionId, _tmpCellStyleId,
                            _tmpTargetContentItemId, _tmpTargetCollectionId, _tmpName, _tmpTitle, _tmpArticleUrl,
                            _tmpSharingText, _tmpIsFree, _tmpIsMostRecent, _tmpProductIdentifier, _tmpContentSize,
                            _tmpContentVersion, _tmpLastVisit, _tmpShowInToc, _tmpShowInBrowse, _tmpShowInDetail,
                            _tmpHasContent, _tmpContentData, _tmpContentUrlString, _tmpContentType, _tmpContentTemplate,
                            _tmpTextLibrary, _tmpImageLibrary, _tmpPreviewImageLibrary, _tmpDiskUsage, _tmpSortOrder,
                            _tmpPurchaseTitle, _tmpPurchaseInfo, _tmpPublishedOn));
                }
            } finally {
                _stmt.close();
            }
            return _result;
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    /**
     * Maps every item of one project and collection, used by runGetAllFromCollectionId. The
     * filtering and mapping are the same as in getAllWithCollectionQuery.
     */
    private static final List getAllFromCollectionIdQuery(String _sql, String projectId, String collectionId,
            TWXContentItemDao_Impl impl, SQLiteConnection _connection) {
        try {
            Intrinsics.checkNotNullParameter(_connection, "_connection");
            SQLiteStatement _stmt = _connection.prepare(_sql);
            ArrayList _result;
            try {
                // Binding NULL for either id gives no matches, and so an empty list.
                if (projectId == null) {
                    _stmt.bindNull(1);
                } else {
                    _stmt.bindText(1, projectId);
                }
                if (collectionId == null) {
                    _stmt.bindNull(2);
                } else {
                    _stmt.bindText(2, collectionId);
                }
                // Columns are resolved by name, because the query selects *.
                int _cursorIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
                int _cursorIndexOfProjectId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "project_id");
                int _cursorIndexOfCollectionId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "collection_id");
                int _cursorIndexOfCellStyleId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "cell_style_id");
                int _cursorIndexOfTargetContentItemId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "target_content_item_id");
                int _cursorIndexOfTargetCollectionId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "target_collection_id");
                int _cursorIndexOfName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "name");
                int _cursorIndexOfTitle = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "title");
                int _cursorIndexOfArticleUrl = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "article_url");
                int _cursorIndexOfSharingText = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "sharing_text");
                int _cursorIndexOfFree = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "is_free");
                int _cursorIndexOfMostRecent = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "is_most_recent");
                int _cursorIndexOfProductIdentifier = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "product_identifier");
                int _cursorIndexOfContentSize = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "content_size");
                int _cursorIndexOfContentVersion = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "content_version");
                int _cursorIndexOfLastVisit = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "last_visit");
                int _cursorIndexOfShowInToc = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "show_in_toc");
                int _cursorIndexOfShowInBrowse = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "show_in_browse");
                int _cursorIndexOfShowInDetail = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "show_in_detail");
                int _cursorIndexOfHasContent = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "has_content");
                int _cursorIndexOfContentData = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "content_data");
                int _cursorIndexOfContentUrlString = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "content_url_string");
                int _cursorIndexOfContentType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "content_type");
                int _cursorIndexOfContentTemplate = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "content_template");
                int _cursorIndexOfTextLibrary = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "text_library");
                int _cursorIndexOfImageLibrary = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "image_library");
                int _cursorIndexOfPreviewImageLibrary = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "preview_image_library");
                int _cursorIndexOfDiskUsage = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "disk_usage");
                int _cursorIndexOfSortOrder = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "sort_order");
                int _cursorIndexOfPurchaseTitle = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "purchase_title");
                int _cursorIndexOfPurchaseInfo = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "purchase_info");
                int _cursorIndexOfPublishedOn = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "published_on");
                // Never null. No match leaves the list empty.
                _result = new ArrayList<>();
                while (_stmt.step()) {
                    String _tmpId = _stmt.getText(_cursorIndexOfId);
                    boolean _projectIdIsNull = _stmt.isNull(_cursorIndexOfProjectId);
                    Integer _tmpPublishedOn = null;
                    String _tmpProjectId = _projectIdIsNull ? null : _stmt.getText(_cursorIndexOfProjectId);
                    String _tmpCollectionId = _stmt.isNull(_cursorIndexOfCollectionId) ? null : _stmt.getText(_cursorIndexOfCollectionId);
                    String _tmpCellStyleId = _stmt.isNull(_cursorIndexOfCellStyleId) ? null : _stmt.getText(_cursorIndexOfCellStyleId);
                    String _tmpTargetContentItemId = _stmt.isNull(_cursorIndexOfTargetContentItemId) ? null : _stmt.getText(_cursorIndexOfTargetContentItemId);
                    String _tmpTargetCollectionId = _stmt.isNull(_cursorIndexOfTargetCollectionId) ? null : _stmt.getText(_cursorIndexOfTargetCollectionId);
                    String _tmpName = _stmt.isNull(_cursorIndexOfName) ? null : _stmt.getText(_cursorIndexOfName);
                    String _tmpTitle = _stmt.isNull(_cursorIndexOfTitle) ? null : _stmt.getText(_cursorIndexOfTitle);
                    String _tmpArticleUrl = _stmt.isNull(_cursorIndexOfArticleUrl) ? null : _stmt.getText(_cursorIndexOfArticleUrl);
                    String _tmpSharingText;
                    if (_stmt.isNull(_cursorIndexOfSharingText)) {
                        _tmpSharingText = null;
                    } else {
                        _tmpSharingText = _stmt.getText(_cursorIndexOfSharingText);
                    }
                    // Flags decode by a nonzero test, and NULL reads as 0, meaning false.
                    boolean _tmpIsFree = (int) _stmt.getLong(_cursorIndexOfFree) != 0;
                    boolean _tmpIsMostRecent = (int) _stmt.getLong(_cursorIndexOfMostRecent) != 0;
                    String _tmpProductIdentifier = _stmt.isNull(_cursorIndexOfProductIdentifier) ? null : _stmt.getText(_cursorIndexOfProductIdentifier);
                    long _tmpContentSize = _stmt.getLong(_cursorIndexOfContentSize);
                    long _tmpContentVersion = _stmt.getLong(_cursorIndexOfContentVersion);
                    // Dates come back as Date objects, or null when last_visit is NULL.
                    Date _tmpLastVisit = DateTypeConverter.toDate(_stmt.isNull(_cursorIndexOfLastVisit) ? null : Long.valueOf(_stmt.getLong(_cursorIndexOfLastVisit)));
                    boolean _tmpShowInToc = (int) _stmt.getLong(_cursorIndexOfShowInToc) != 0;
                    boolean _tmpShowInBrowse = (int) _stmt.getLong(_cursorIndexOfShowInBrowse) != 0;
                    boolean _tmpShowInDetail = (int) _stmt.getLong(_cursorIndexOfShowInDetail) != 0;
                    boolean _tmpHasContent = (int) _stmt.getLong(_cursorIndexOfHasContent) != 0;
                    String _tmpContentData = _stmt.isNull(_cursorIndexOfContentData) ? null : _stmt.getText(_cursorIndexOfContentData);
                    String _tmpContentUrlString = _stmt.isNull(_cursorIndexOfContentUrlString) ? null : _stmt.getText(_cursorIndexOfContentUrlString);
                    String _tmpContentType = _stmt.isNull(_cursorIndexOfContentType) ? null : _stmt.getText(_cursorIndexOfContentType);
                    String _tmpContentTemplate = _stmt.isNull(_cursorIndexOfContentTemplate) ? null : _stmt.getText(_cursorIndexOfContentTemplate);
                    String _tmpTextLibraryJson;
                    if (_stmt.isNull(_cursorIndexOfTextLibrary)) {
                        _tmpTextLibraryJson = null;
                    } else {
                        _tmpTextLibraryJson = _stmt.getText(_cursorIndexOfTextLibrary);
                    }
                    // Decoding happens row by row, with the shared converter instance.
                    Map<String, String> _tmpTextLibrary = impl.__mapConverters.toMap(_tmpTextLibraryJson);
                    String _tmpImageLibraryJson = _stmt.isNull(_cursorIndexOfImageLibrary) ? null : _stmt.getText(_cursorIndexOfImageLibrary);
                    Map<String, String> _tmpImageLibrary = impl.__mapConverters.toMapWithNullableKeys(_tmpImageLibraryJson);
                    String _tmpPreviewImageLibraryJson = _stmt.isNull(_cursorIndexOfPreviewImageLibrary) ? null : _stmt.getText(_cursorIndexOfPreviewImageLibrary);
                    Map<String, String> _tmpPreviewImageLibrary = impl.__mapConverters.toMapWithNullableKeys(_tmpPreviewImageLibraryJson);
                    long _tmpDiskUsage = _stmt.getLong(_cursorIndexOfDiskUsage);
                    long _tmpSortOrder = _stmt.getLong(_cursorIndexOfSortOrder);
                    String _tmpPurchaseTitle = _stmt.isNull(_cursorIndexOfPurchaseTitle) ? null : _stmt.getText(_cursorIndexOfPurchaseTitle);
                    String _tmpPurchaseInfo = _stmt.isNull(_cursorIndexOfPurchaseInfo) ? null : _stmt.getText(_cursorIndexOfPurchaseInfo);
                    // published_on stays null for NULL columns.
                    if (!_stmt.isNull(_cursorIndexOfPublishedOn)) {
                        _tmpPublishedOn = (int) _stmt.getLong(_cursorIndexOfPublishedOn);
                    }
                    // One item is added per row.
                    _result.add(new TWXContentItem(_tmpId, _tmpProjectId, _tmpCollectionId, _tmpCellStyleId,
                            _tmpTargetContentItemId, _tmpTargetCollectionId, _tmpName, _tmpTitle, _tmpArticleUrl,
                            _tmpSharingText, _tmpIsFree, _tmpIsMostRecent, _tmpProductIdentifier, _tmpContentSize,
                            _tmpContentVersion, _tmpLastVisit, _tmpShowInToc, _tmpShowInBrowse, _tmpShowInDetail,
                            _tmpHasContent, _tmpContentData, _tmpContentUrlString, _tmpContentType, _tmpContentTemplate,
                            _tmpTextLibrary, _tmpImageLibrary, _tmpPreviewImageLibrary, _tmpDiskUsage, _tmpSortOrder,
                            _tmpPurchaseTitle, _tmpPurchaseInfo, _tmpPublishedOn));
                }
            } finally {
                _stmt.close();
            }
            return _result;
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    /**
     * Maps every item of one project, ordered by cell_style_id descending. With DESC, SQLite
     * places rows whose cell_style_id is NULL after all rows that have one.
     */
    private static final List getAllFromProjectIdQuery(String _sql, String projectId, TWXContentItemDao_Impl impl,
            SQLiteConnection _connection) {
        try {
            Intrinsics.checkNotNullParameter(_connection, "_connection");
            SQLiteStatement _stmt = _connection.prepare(_sql);
            ArrayList _result;
            try {
                // A null projectId binds NULL, and the list comes back empty.
                if (projectId == null) {
                    _stmt.bindNull(1);
                } else {
                    _stmt.bindText(1, projectId);
                }
                // Index lookups by name run before stepping.
                int _cursorIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
                int _cursorIndexOfProjectId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "project_id");
                int _cursorIndexOfCollectionId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "collection_id");
                int _cursorIndexOfCellStyleId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "cell_style_id");
                int _cursorIndexOfTargetContentItemId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "target_content_item_id");
                int _cursorIndexOfTargetCollectionId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "target_collection_id");
                int _cursorIndexOfName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "name");
                int _cursorIndexOfTitle = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "title");
                int _cursorIndexOfArticleUrl = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "article_url");
                int _cursorIndexOfSharingText = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "sharing_text");
                int _cursorIndexOfFree = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "is_free");
                int _cursorIndexOfMostRecent = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "is_most_recent");
                int _cursorIndexOfProductIdentifier = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "product_identifier");
                int _cursorIndexOfContentSize = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "content_size");
                int _cursorIndexOfContentVersion = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "content_version");
                int _cursorIndexOfLastVisit = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "last_visit");
                int _cursorIndexOfShowInToc = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "show_in_toc");
                int _cursorIndexOfShowInBrowse = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "show_in_browse");
                int _cursorIndexOfShowInDetail = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "show_in_detail");
                int _cursorIndexOfHasContent = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "has_content");
                int _cursorIndexOfContentData = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "content_data");
                int _cursorIndexOfContentUrlString = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "content_url_string");
                int _cursorIndexOfContentType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "content_type");
                int _cursorIndexOfContentTemplate = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "content_template");
                int _cursorIndexOfTextLibrary = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "text_library");
                int _cursorIndexOfImageLibrary = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "image_library");
                int _cursorIndexOfPreviewImageLibrary = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "preview_image_library");
                int _cursorIndexOfDiskUsage = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "disk_usage");
                int _cursorIndexOfSortOrder = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "sort_order");
                int _cursorIndexOfPurchaseTitle = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "purchase_title");
                int _cursorIndexOfPurchaseInfo = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "purchase_info");
                int _cursorIndexOfPublishedOn = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "published_on");
                // Rows are appended in the ORDER BY order, so the list keeps the cell_style_id
                // descending sequence.
                _result = new ArrayList<>();
                while (_stmt.step()) {
                    String _tmpId = _stmt.getText(_cursorIndexOfId);
                    boolean _projectIdIsNull = _stmt.isNull(_cursorIndexOfProjectId);
                    Integer _tmpPublishedOn = null;
                    String _tmpProjectId = _projectIdIsNull ? null : _stmt.getText(_cursorIndexOfProjectId);
                    String _tmpCollectionId = _stmt.isNull(_cursorIndexOfCollectionId) ? null : _stmt.getText(_cursorIndexOfCollectionId);
                    String _tmpCellStyleId = _stmt.isNull(_cursorIndexOfCellStyleId) ? null : _stmt.getText(_cursorIndexOfCellStyleId);
                    String _tmpTargetContentItemId = _stmt.isNull(_cursorIndexOfTargetContentItemId) ? null : _stmt.getText(_cursorIndexOfTargetContentItemId);
                    String _tmpTargetCollectionId = _stmt.isNull(_cursorIndexOfTargetCollectionId) ? null : _stmt.getText(_cursorIndexOfTargetCollectionId);
                    String _tmpName = _stmt.isNull(_cursorIndexOfName) ? null : _stmt.getText(_cursorIndexOfName);
                    String _tmpTitle = _stmt.isNull(_cursorIndexOfTitle) ? null : _stmt.getText(_cursorIndexOfTitle);
                    String _tmpArticleUrl = _stmt.isNull(_cursorIndexOfArticleUrl) ? null : _stmt.getText(_cursorIndexOfArticleUrl);
                    String _tmpSharingText;
                    if (_stmt.isNull(_cursorIndexOfSharingText)) {
                        _tmpSharingText = null;
                    } else {
                        _tmpSharingText = _stmt.getText(_cursorIndexOfSharingText);
                    }
                    // Nonzero means true. NULL and 0 mean false.
                    boolean _tmpIsFree = (int) _stmt.getLong(_cursorIndexOfFree) != 0;
                    boolean _tmpIsMostRecent = (int) _stmt.getLong(_cursorIndexOfMostRecent) != 0;
                    String _tmpProductIdentifier = _stmt.isNull(_cursorIndexOfProductIdentifier) ? null : _stmt.getText(_cursorIndexOfProductIdentifier);
                    long _tmpContentSize = _stmt.getLong(_cursorIndexOfContentSize);
                    long _tmpContentVersion = _stmt.getLong(_cursorIndexOfContentVersion);
                    Date _tmpLastVisit = DateTypeConverter.toDate(_stmt.isNull(_cursorIndexOfLastVisit) ? null : Long.valueOf(_stmt.getLong(_cursorIndexOfLastVisit)));
                    boolean _tmpShowInToc = (int) _stmt.getLong(_cursorIndexOfShowInToc) != 0;
                    boolean _tmpShowInBrowse = (int) _stmt.getLong(_cursorIndexOfShowInBrowse) != 0;
                    boolean _tmpShowInDetail = (int) _stmt.getLong(_cursorIndexOfShowInDetail) != 0;
                    boolean _tmpHasContent = (int) _stmt.getLong(_cursorIndexOfHasContent) != 0;
                    String _tmpContentData = _stmt.isNull(_cursorIndexOfContentData) ? null : _stmt.getText(_cursorIndexOfContentData);
                    String _tmpContentUrlString = _stmt.isNull(_cursorIndexOfContentUrlString) ? null : _stmt.getText(_cursorIndexOfContentUrlString);
                    String _tmpContentType = _stmt.isNull(_cursorIndexOfContentType) ? null : _stmt.getText(_cursorIndexOfContentType);
                    String _tmpContentTemplate = _stmt.isNull(_cursorIndexOfContentTemplate) ? null : _stmt.getText(_cursorIndexOfContentTemplate);
                    String _tmpTextLibraryJson;
                    if (_stmt.isNull(_cursorIndexOfTextLibrary)) {
                        _tmpTextLibraryJson = null;
                    } else {
                        _tmpTextLibraryJson = _stmt.getText(_cursorIndexOfTextLibrary);
                    }
                    // The library maps decode with the converter matching their write.
                    Map<String, String> _tmpTextLibrary = impl.__mapConverters.toMap(_tmpTextLibraryJson);
                    String _tmpImageLibraryJson = _stmt.isNull(_cursorIndexOfImageLibrary) ? null : _stmt.getText(_cursorIndexOfImageLibrary);
                    Map<String, String> _tmpImageLibrary = impl.__mapConverters.toMapWithNullableKeys(_tmpImageLibraryJson);
                    String _tmpPreviewImageLibraryJson = _stmt.isNull(_cursorIndexOfPreviewImageLibrary) ? null : _stmt.getText(_cursorIndexOfPreviewImageLibrary);
                    Map<String, String> _tmpPreviewImageLibrary = impl.__mapConverters.toMapWithNullableKeys(_tmpPreviewImageLibraryJson);
                    long _tmpDiskUsage = _stmt.getLong(_cursorIndexOfDiskUsage);
                    long _tmpSortOrder = _stmt.getLong(_cursorIndexOfSortOrder);
                    String _tmpPurchaseTitle = _stmt.isNull(_cursorIndexOfPurchaseTitle) ? null : _stmt.getText(_cursorIndexOfPurchaseTitle);
                    String _tmpPurchaseInfo = _stmt.isNull(_cursorIndexOfPurchaseInfo) ? null : _stmt.getText(_cursorIndexOfPurchaseInfo);
                    // Reads published_on only when it is present.
                    if (!_stmt.isNull(_cursorIndexOfPublishedOn)) {
                        _tmpPublishedOn = (int) _stmt.getLong(_cursorIndexOfPublishedOn);
                    }
                    // Appended in sorted order.
                    _result.add(new TWXContentItem(_tmpId, _tmpProjectId, _tmpCollectionId, _tmpCellStyleId,
                            _tmpTargetContentItemId, _tmpTargetCollectionId, _tmpName, _tmpTitle, _tmpArticleUrl,
                            _tmpSharingText, _tmpIsFree, _tmpIsMostRecent, _tmpProductIdentifier, _tmpContentSize,
                            _tmpContentVersion, _tmpLastVisit, _tmpShowInToc, _tmpShowInBrowse, _tmpShowInDetail,
                            _tmpHasContent, _tmpContentData, _tmpContentUrlString, _tmpContentType, _tmpContentTemplate,
                            _tmpTextLibrary, _tmpImageLibrary, _tmpPreviewImageLibrary, _tmpDiskUsage, _tmpSortOrder,
                            _tmpPurchaseTitle, _tmpPurchaseInfo, _tmpPublishedOn));
                }
            } finally {
                _stmt.close();
            }
            return _result;
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    /**
     * Reads one count for a target content item id. It returns the count as an Integer, or null
     * when no row is produced or the value is NULL.
     */
    private static final Integer getByCountOfTargetQuery(String _sql, String targetId, SQLiteConnection _connection) {
        try {
            Intrinsics.checkNotNullParameter(_connection, "_connection");
            SQLiteStatement _stmt = _connection.prepare(_sql);
            try {
                // A null targetId binds NULL, and then target_content_item_id=NULL matches
                // nothing.
                if (targetId == null) {
                    _stmt.bindNull(1);
                } else {
                    _stmt.bindText(1, targetId);
                }
                // The value is read only after step() succeeds and column 0 is not NULL, and it is
                // narrowed from long to int.
                return _stmt.step() && !_stmt.isNull(0) ? Integer.valueOf((int) _stmt.getLong(0)) : null;
            } finally {
                _stmt.close();
            }
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    /**
     * Looks up a single item by id. Only the first row is mapped, and null is returned when the id
     * is absent.
     */
    private static final TWXContentItem getByIdQuery(String _sql, String id, TWXContentItemDao_Impl impl,
            SQLiteConnection _connection) {
        try {
            Intrinsics.checkNotNullParameter(_connection, "_connection");
            SQLiteStatement _stmt = _connection.prepare(_sql);
            TWXContentItem _result;
            try {
                // A null id binds NULL, and since id=NULL is never true, the result is null.
                if (id == null) {
                    _stmt.bindNull(1);
                } else {
                    _stmt.bindText(1, id);
                }
                // Indexes come from column names, in whatever order SELECT * returns them.
                int _cursorIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
                int _cursorIndexOfProjectId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "project_id");
                int _cursorIndexOfCollectionId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "collection_id");
                int _cursorIndexOfCellStyleId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "cell_style_id");
                int _cursorIndexOfTargetContentItemId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "target_content_item_id");
                int _cursorIndexOfTargetCollectionId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "target_collection_id");
                int _cursorIndexOfName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "name");
                int _cursorIndexOfTitle = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "title");
                int _cursorIndexOfArticleUrl = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "article_url");
                int _cursorIndexOfSharingText = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "sharing_text");
                int _cursorIndexOfFree = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "is_free");
                int _cursorIndexOfMostRecent = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "is_most_recent");
                int _cursorIndexOfProductIdentifier = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "product_identifier");
                int _cursorIndexOfContentSize = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "content_size");
                int _cursorIndexOfContentVersion = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "content_version");
                int _cursorIndexOfLastVisit = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "last_visit");
                int _cursorIndexOfShowInToc = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "show_in_toc");
                int _cursorIndexOfShowInBrowse = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "show_in_browse");
                int _cursorIndexOfShowInDetail = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "show_in_detail");
                int _cursorIndexOfHasContent = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "has_content");
                int _cursorIndexOfContentData = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "content_data");
                int _cursorIndexOfContentUrlString = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "content_url_string");
                int _cursorIndexOfContentType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "content_type");
                int _cursorIndexOfContentTemplate = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "content_template");
                int _cursorIndexOfTextLibrary = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "text_library");
                int _cursorIndexOfImageLibrary = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "image_library");
                int _cursorIndexOfPreviewImageLibrary = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "preview_image_library");
                int _cursorIndexOfDiskUsage = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "disk_usage");
                int _cursorIndexOfSortOrder = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "sort_order");
                int _cursorIndexOfPurchaseTitle = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "purchase_title");
                int _cursorIndexOfPurchaseInfo = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "purchase_info");
                int _cursorIndexOfPublishedOn = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "published_on");
                // A single step. If it finds a row, that row is mapped, otherwise _result stays
                // null.
                boolean _hasRow = _stmt.step();
                Integer _noPublishedOn = null;
                _result = null;
                if (_hasRow) {
                    String _tmpId = _stmt.getText(_cursorIndexOfId);
                    String _tmpProjectId = _stmt.isNull(_cursorIndexOfProjectId) ? null : _stmt.getText(_cursorIndexOfProjectId);
                    String _tmpCollectionId = _stmt.isNull(_cursorIndexOfCollectionId) ? null : _stmt.getText(_cursorIndexOfCollectionId);
                    String _tmpCellStyleId = _stmt.isNull(_cursorIndexOfCellStyleId) ? null : _stmt.getText(_cursorIndexOfCellStyleId);
                    String _tmpTargetContentItemId = _stmt.isNull(_cursorIndexOfTargetContentItemId) ? null : _stmt.getText(_cursorIndexOfTargetContentItemId);
                    String _tmpTargetCollectionId = _stmt.isNull(_cursorIndexOfTargetCollectionId) ? null : _stmt.getText(_cursorIndexOfTargetCollectionId);
                    String _tmpName = _stmt.isNull(_cursorIndexOfName) ? null : _stmt.getText(_cursorIndexOfName);
                    String _tmpTitle = _stmt.isNull(_cursorIndexOfTitle) ? null : _stmt.getText(_cursorIndexOfTitle);
                    String _tmpArticleUrl = _stmt.isNull(_cursorIndexOfArticleUrl) ? null : _stmt.getText(_cursorIndexOfArticleUrl);
                    String _tmpSharingText = _stmt.isNull(_cursorIndexOfSharingText) ? null : _stmt.getText(_cursorIndexOfSharingText);
                    // Stored flags read as nonzero-means-true.
                    boolean _tmpIsFree = (int) _stmt.getLong(_cursorIndexOfFree) != 0;
                    boolean _tmpIsMostRecent = (int) _stmt.getLong(_cursorIndexOfMostRecent) != 0;
                    String _tmpProductIdentifier = _stmt.isNull(_cursorIndexOfProductIdentifier) ? null : _stmt.getText(_cursorIndexOfProductIdentifier);
                    long _tmpContentSize = _stmt.getLong(_cursorIndexOfContentSize);
                    long _tmpContentVersion = _stmt.getLong(_cursorIndexOfContentVersion);
                    // The Date is rebuilt from last_visit, and NULL gives null.
                    Date _tmpLastVisit = DateTypeConverter.toDate(_stmt.isNull(_cursorIndexOfLastVisit) ? null : Long.valueOf(_stmt.getLong(_cursorIndexOfLastVisit)));
                    boolean _tmpShowInToc = (int) _stmt.getLong(_cursorIndexOfShowInToc) != 0;
                    boolean _tmpShowInBrowse = (int) _stmt.getLong(_cursorIndexOfShowInBrowse) != 0;
                    boolean _tmpShowInDetail = (int) _stmt.getLong(_cursorIndexOfShowInDetail) != 0;
                    boolean _tmpHasContent = (int) _stmt.getLong(_cursorIndexOfHasContent) != 0;
                    String _tmpContentData = _stmt.isNull(_cursorIndexOfContentData) ? null : _stmt.getText(_cursorIndexOfContentData);
                    String _tmpContentUrlString = _stmt.isNull(_cursorIndexOfContentUrlString) ? null : _stmt.getText(_cursorIndexOfContentUrlString);
                    String _tmpContentType = _stmt.isNull(_cursorIndexOfContentType) ? null : _stmt.getText(_cursorIndexOfContentType);
                    String _tmpContentTemplate = _stmt.isNull(_cursorIndexOfContentTemplate) ? null : _stmt.getText(_cursorIndexOfContentTemplate);
                    String _tmpTextLibraryJson = _stmt.isNull(_cursorIndexOfTextLibrary) ? null : _stmt.getText(_cursorIndexOfTextLibrary);
                    // Map columns are decoded with the same converter instance the insert binder
                    // used to encode them.
                    Map<String, String> _tmpTextLibrary = impl.__mapConverters.toMap(_tmpTextLibraryJson);
                    String _tmpImageLibraryJson = _stmt.isNull(_cursorIndexOfImageLibrary) ? null : _stmt.getText(_cursorIndexOfImageLibrary);
                    Map<String, String> _tmpImageLibrary = impl.__mapConverters.toMapWithNullableKeys(_tmpImageLibraryJson);
                    String _tmpPreviewImageLibraryJson = _stmt.isNull(_cursorIndexOfPreviewImageLibrary) ? null : _stmt.getText(_cursorIndexOfPreviewImageLibrary);
                    Map<String, String> _tmpPreviewImageLibrary = impl.__mapConverters.toMapWithNullableKeys(_tmpPreviewImageLibraryJson);
                    long _tmpDiskUsage = _stmt.getLong(_cursorIndexOfDiskUsage);
                    long _tmpSortOrder = _stmt.getLong(_cursorIndexOfSortOrder);
                    String _tmpPurchaseTitle = _stmt.isNull(_cursorIndexOfPurchaseTitle) ? null : _stmt.getText(_cursorIndexOfPurchaseTitle);
                    String _tmpPurchaseInfo = _stmt.isNull(_cursorIndexOfPurchaseInfo) ? null : _stmt.getText(_cursorIndexOfPurchaseInfo);
                    // Narrowed to int when present, null when the column is NULL.
                    Integer _tmpPublishedOn = !_stmt.isNull(_cursorIndexOfPublishedOn) ? Integer.valueOf((int) _stmt.getLong(_cursorIndexOfPublishedOn)) : _noPublishedOn;
                    // The constructor arguments run in the order of TWXContentItem's parameters.
                    _result = new TWXContentItem(_tmpId, _tmpProjectId, _tmpCollectionId, _tmpCellStyleId,
                            _tmpTargetContentItemId, _tmpTargetCollectionId, _tmpName, _tmpTitle, _tmpArticleUrl,
                            _tmpSharingText, _tmpIsFree, _tmpIsMostRecent, _tmpProductIdentifier, _tmpContentSize,
                            _tmpContentVersion, _tmpLastVisit, _tmpShowInToc, _tmpShowInBrowse, _tmpShowInDetail,
                            _tmpHasContent, _tmpContentData, _tmpContentUrlString, _tmpContentType, _tmpContentTemplate,
                            _tmpTextLibrary, _tmpImageLibrary, _tmpPreviewImageLibrary, _tmpDiskUsage, _tmpSortOrder,
                            _tmpPurchaseTitle, _tmpPurchaseInfo, _tmpPublishedOn);
                }
            } finally {
                _stmt.close();
            }
            // Null when the id was not found.
            return _result;
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    /**
     * Lists the items of a project whose target_collection_id equals the given id, that is, the
     * items that point at that collection.
     */
    private static final List getByTargetCollectionIdQuery(String _sql, String projectId, String targetCollectionId,
            TWXContentItemDao_Impl impl, SQLiteConnection _connection) {
        try {
            Intrinsics.checkNotNullParameter(_connection, "_connection");
            SQLiteStatement _stmt = _connection.prepare(_sql);
            ArrayList _result;
            try {
                // NULL for either argument empties the result, since equality with NULL is never
                // true.
                if (projectId == null) {
                    _stmt.bindNull(1);
                } else {
                    _stmt.bindText(1, projectId);
                }
                if (targetCollectionId == null) {
                    _stmt.bindNull(2);
                } else {
                    _stmt.bindText(2, targetCollectionId);
                }
                // Each column index is looked up by name before the first row.
                int _cursorIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
                int _cursorIndexOfProjectId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "project_id");
                int _cursorIndexOfCollectionId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "collection_id");
                int _cursorIndexOfCellStyleId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "cell_style_id");
                int _cursorIndexOfTargetContentItemId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "target_content_item_id");
                int _cursorIndexOfTargetCollectionId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "target_collection_id");
                int _cursorIndexOfName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "name");
                int _cursorIndexOfTitle = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "title");
                int _cursorIndexOfArticleUrl = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "article_url");
                int _cursorIndexOfSharingText = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "sharing_text");
                int _cursorIndexOfFree = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "is_free");
                int _cursorIndexOfMostRecent = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "is_most_recent");
                int _cursorIndexOfProductIdentifier = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "product_identifier");
                int _cursorIndexOfContentSize = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "content_size");
                int _cursorIndexOfContentVersion = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "content_version");
                int _cursorIndexOfLastVisit = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "last_visit");
                int _cursorIndexOfShowInToc = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "show_in_toc");
                int _cursorIndexOfShowInBrowse = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "show_in_browse");
                int _cursorIndexOfShowInDetail = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "show_in_detail");
                int _cursorIndexOfHasContent = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "has_content");
                int _cursorIndexOfContentData = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "content_data");
                int _cursorIndexOfContentUrlString = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "content_url_string");
                int _cursorIndexOfContentType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "content_type");
                int _cursorIndexOfContentTemplate = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "content_template");
                int _cursorIndexOfTextLibrary = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "text_library");
                int _cursorIndexOfImageLibrary = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "image_library");
                int _cursorIndexOfPreviewImageLibrary = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "preview_image_library");
                int _cursorIndexOfDiskUsage = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "disk_usage");
                int _cursorIndexOfSortOrder = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "sort_order");
                int _cursorIndexOfPurchaseTitle = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "purchase_title");
                int _cursorIndexOfPurchaseInfo = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "purchase_info");
                int _cursorIndexOfPublishedOn = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "published_on");
                // Starts empty, so a target no item points at gives an empty list.
                _result = new ArrayList<>();
                while (_stmt.step()) {
                    String _tmpId = _stmt.getText(_cursorIndexOfId);
                    boolean _projectIdIsNull = _stmt.isNull(_cursorIndexOfProjectId);
                    Integer _tmpPublishedOn = null;
                    String _tmpProjectId = _projectIdIsNull ? null : _stmt.getText(_cursorIndexOfProjectId);
                    String _tmpCollectionId = _stmt.isNull(_cursorIndexOfCollectionId) ? null : _stmt.getText(_cursorIndexOfCollectionId);
                    String _tmpCellStyleId = _stmt.isNull(_cursorIndexOfCellStyleId) ? null : _stmt.getText(_cursorIndexOfCellStyleId);
                    String _tmpTargetContentItemId = _stmt.isNull(_cursorIndexOfTargetContentItemId) ? null : _stmt.getText(_cursorIndexOfTargetContentItemId);
                    String _tmpTargetCollectionId = _stmt.isNull(_cursorIndexOfTargetCollectionId) ? null : _stmt.getText(_cursorIndexOfTargetCollectionId);
                    String _tmpName = _stmt.isNull(_cursorIndexOfName) ? null : _stmt.getText(_cursorIndexOfName);
                    String _tmpTitle = _stmt.isNull(_cursorIndexOfTitle) ? null : _stmt.getText(_cursorIndexOfTitle);
                    String _tmpArticleUrl = _stmt.isNull(_cursorIndexOfArticleUrl) ? null : _stmt.getText(_cursorIndexOfArticleUrl);
                    String _tmpSharingText;
                    if (_stmt.isNull(_cursorIndexOfSharingText)) {
                        _tmpSharingText = null;
                    } else {
                        _tmpSharingText = _stmt.getText(_cursorIndexOfSharingText);
                    }
                    // A nonzero value reads as true.
                    boolean _tmpIsFree = (int) _stmt.getLong(_cursorIndexOfFree) != 0;
                    boolean _tmpIsMostRecent = (int) _stmt.getLong(_cursorIndexOfMostRecent) != 0;
                    String _tmpProductIdentifier = _stmt.isNull(_cursorIndexOfProductIdentifier) ? null : _stmt.getText(_cursorIndexOfProductIdentifier);
                    long _tmpContentSize = _stmt.getLong(_cursorIndexOfContentSize);
                    long _tmpContentVersion = _stmt.getLong(_cursorIndexOfContentVersion);
                    // last_visit is converted to a Date, or null.
                    Date _tmpLastVisit = DateTypeConverter.toDate(_stmt.isNull(_cursorIndexOfLastVisit) ? null : Long.valueOf(_stmt.getLong(_cursorIndexOfLastVisit)));
                    boolean _tmpShowInToc = (int) _stmt.getLong(_cursorIndexOfShowInToc) != 0;
                    boolean _tmpShowInBrowse = (int) _stmt.getLong(_cursorIndexOfShowInBrowse) != 0;
                    boolean _tmpShowInDetail = (int) _stmt.getLong(_cursorIndexOfShowInDetail) != 0;
                    boolean _tmpHasContent = (int) _stmt.getLong(_cursorIndexOfHasContent) != 0;
                    String _tmpContentData = _stmt.isNull(_cursorIndexOfContentData) ? null : _stmt.getText(_cursorIndexOfContentData);
                    String _tmpContentUrlString = _stmt.isNull(_cursorIndexOfContentUrlString) ? null : _stmt.getText(_cursorIndexOfContentUrlString);
                    String _tmpContentType = _stmt.isNull(_cursorIndexOfContentType) ? null : _stmt.getText(_cursorIndexOfContentType);
                    String _tmpContentTemplate = _stmt.isNull(_cursorIndexOfContentTemplate) ? null : _stmt.getText(_cursorIndexOfContentTemplate);
                    String _tmpTextLibraryJson;
                    if (_stmt.isNull(_cursorIndexOfTextLibrary)) {
                        _tmpTextLibraryJson = null;
                    } else {
                        _tmpTextLibraryJson = _stmt.getText(_cursorIndexOfTextLibrary);
                    }
                    // The text library uses toMap, and the image libraries use
                    // toMapWithNullableKeys.
                    Map<String, String> _tmpTextLibrary = impl.__mapConverters.toMap(_tmpTextLibraryJson);
                    String _tmpImageLibraryJson = _stmt.isNull(_cursorIndexOfImageLibrary) ? null : _stmt.getText(_cursorIndexOfImageLibrary);
                    Map<String, String> _tmpImageLibrary = impl.__mapConverters.toMapWithNullableKeys(_tmpImageLibraryJson);
                    String _tmpPreviewImageLibraryJson = _stmt.isNull(_cursorIndexOfPreviewImageLibrary) ? null : _stmt.getText(_cursorIndexOfPreviewImageLibrary);
                    Map<String, String> _tmpPreviewImageLibrary = impl.__mapConverters.toMapWithNullableKeys(_tmpPreviewImageLibraryJson);
                    long _tmpDiskUsage = _stmt.getLong(_cursorIndexOfDiskUsage);
                    long _tmpSortOrder = _stmt.getLong(_cursorIndexOfSortOrder);
                    String _tmpPurchaseTitle = _stmt.isNull(_cursorIndexOfPurchaseTitle) ? null : _stmt.getText(_cursorIndexOfPurchaseTitle);
                    String _tmpPurchaseInfo = _stmt.isNull(_cursorIndexOfPurchaseInfo) ? null : _stmt.getText(_cursorIndexOfPurchaseInfo);
                    // published_on remains null unless present.
                    if (!_stmt.isNull(_cursorIndexOfPublishedOn)) {
                        _tmpPublishedOn = (int) _stmt.getLong(_cursorIndexOfPublishedOn);
                    }
                    // One new item per row, in the order SQLite returns them.
                    _result.add(new TWXContentItem(_tmpId, _tmpProjectId, _tmpCollectionId, _tmpCellStyleId,
                            _tmpTargetContentItemId, _tmpTargetCollectionId, _tmpName, _tmpTitle, _tmpArticleUrl,
                            _tmpSharingText, _tmpIsFree, _tmpIsMostRecent, _tmpProductIdentifier, _tmpContentSize,
                            _tmpContentVersion, _tmpLastVisit, _tmpShowInToc, _tmpShowInBrowse, _tmpShowInDetail,
                            _tmpHasContent, _tmpContentData, _tmpContentUrlString, _tmpContentType, _tmpContentTemplate,
                            _tmpTextLibrary, _tmpImageLibrary, _tmpPreviewImageLibrary, _tmpDiskUsage, _tmpSortOrder,
                            _tmpPurchaseTitle, _tmpPurchaseInfo, _tmpPublishedOn));
                }
            } finally {
                _stmt.close();
            }
            return _result;
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    /**
     * Reads content_size for one id. It returns 0 both when the id does not exist and when the
     * stored size is 0, and callers cannot tell the two apart.
     */
    private static final long getContentSizeQuery(String _sql, String id, SQLiteConnection _connection) {
        try {
            Intrinsics.checkNotNullParameter(_connection, "_connection");
            SQLiteStatement _stmt = _connection.prepare(_sql);
            try {
                // A null id binds NULL, matches no row, and the method returns 0.
                if (id == null) {
                    _stmt.bindNull(1);
                } else {
                    _stmt.bindText(1, id);
                }
                // Column 0 is the only selected column. A NULL value would also read as 0 through
                // getLong.
                return _stmt.step() ? _stmt.getLong(0) : 0L;
            } finally {
                _stmt.close();
            }
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    /**
     * Counts items for a project and collection. count() always yields one row, so the 0 fallback
     * is taken only if no row comes back at all.
     */
    private static final int getCountQuery(String _sql, String projectId, String collectionId, SQLiteConnection _connection) {
        try {
            Intrinsics.checkNotNullParameter(_connection, "_connection");
            SQLiteStatement _stmt = _connection.prepare(_sql);
            try {
                // NULL for either argument yields a count of 0.
                if (projectId == null) {
                    _stmt.bindNull(1);
                } else {
                    _stmt.bindText(1, projectId);
                }
                if (collectionId == null) {
                    _stmt.bindNull(2);
                } else {
                    _stmt.bindText(2, collectionId);
                }
                // The long count is narrowed to int.
                return _stmt.step() ? (int) _stmt.getLong(0) : 0;
            } finally {
                _stmt.close();
            }
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    /**
     * Counts the items of a collection that have show_in_toc set to 1. The argument handling and
     * the int narrowing match getCountQuery.
     */
    private static final int getCountTocQuery(String _sql, String projectId, String collectionId, SQLiteConnection _connection) {
        try {
            Intrinsics.checkNotNullParameter(_connection, "_connection");
            SQLiteStatement _stmt = _connection.prepare(_sql);
            try {
                // NULL arguments make every row fail the filter, so the count is 0.
                if (projectId == null) {
                    _stmt.bindNull(1);
                } else {
                    _stmt.bindText(1, projectId);
                }
                if (collectionId == null) {
                    _stmt.bindNull(2);
                } else {
                    _stmt.bindText(2, collectionId);
                }
                // One row with one column, narrowed to int, or 0 when step() finds no row.
                return _stmt.step() ? (int) _stmt.getLong(0) : 0;
            } finally {
                _stmt.close();
            }
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    /**
     * Maps the rows of the last-visited join into items. The SQL passed by
     * runGetItemsByLastVisited selects ci.* only, so each name lookup below resolves to a
     * content_items column.
     */
    private static final List getItemsByLastVisitedQuery(String _sql, TWXContentItemDao_Impl impl, SQLiteConnection _connection) {
        try {
            Intrinsics.checkNotNullParameter(_connection, "_connection");
            SQLiteStatement _stmt = _connection.prepare(_sql);
            ArrayList _result;
            try {
                // Selecting ci.* rather than * keeps the joined tables' columns out of the result,
                // so names such as id and name are not duplicated.
                int _cursorIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
                int _cursorIndexOfProjectId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "project_id");
                int _cursorIndexOfCollectionId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "collection_id");
                int _cursorIndexOfCellStyleId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "cell_style_id");
                int _cursorIndexOfTargetContentItemId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "target_content_item_id");
                int _cursorIndexOfTargetCollectionId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "target_collection_id");
                int _cursorIndexOfName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "name");
                int _cursorIndexOfTitle = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "title");
                int _cursorIndexOfArticleUrl = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "article_url");
                int _cursorIndexOfSharingText = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "sharing_text");
                int _cursorIndexOfFree = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "is_free");
                int _cursorIndexOfMostRecent = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "is_most_recent");
                int _cursorIndexOfProductIdentifier = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "product_identifier");
                int _cursorIndexOfContentSize = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "content_size");
                int _cursorIndexOfContentVersion = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "content_version");
                int _cursorIndexOfLastVisit = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "last_visit");
                int _cursorIndexOfShowInToc = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "show_in_toc");
                int _cursorIndexOfShowInBrowse = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "show_in_browse");
                int _cursorIndexOfShowInDetail = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "show_in_detail");
                int _cursorIndexOfHasContent = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "has_content");
                int _cursorIndexOfContentData = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "content_data");
                int _cursorIndexOfContentUrlString = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "content_url_string");
                int _cursorIndexOfContentType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "content_type");
                int _cursorIndexOfContentTemplate = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "content_template");
                int _cursorIndexOfTextLibrary = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "text_library");
                int _cursorIndexOfImageLibrary = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "image_library");
                int _cursorIndexOfPreviewImageLibrary = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "preview_image_library");
                int _cursorIndexOfDiskUsage = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "disk_usage");
                int _cursorIndexOfSortOrder = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "sort_order");
                int _cursorIndexOfPurchaseTitle = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "purchase_title");
                int _cursorIndexOfPurchaseInfo = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "purchase_info");
                int _cursorIndexOfPublishedOn = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "published_on");
                // Empty when no item has been visited or every visited item is filtered out by the
                // join.
                _result = new ArrayList<>();
                while (_stmt.step()) {
                    String _tmpId = _stmt.getText(_cursorIndexOfId);
                    boolean _projectIdIsNull = _stmt.isNull(_cursorIndexOfProjectId);
                    Integer _tmpPublishedOn = null;
                    String _tmpProjectId = _projectIdIsNull ? null : _stmt.getText(_cursorIndexOfProjectId);
                    String _tmpCollectionId = _stmt.isNull(_cursorIndexOfCollectionId) ? null : _stmt.getText(_cursorIndexOfCollectionId);
                    String _tmpCellStyleId = _stmt.isNull(_cursorIndexOfCellStyleId) ? null : _stmt.getText(_cursorIndexOfCellStyleId);
                    String _tmpTargetContentItemId = _stmt.isNull(_cursorIndexOfTargetContentItemId) ? null : _stmt.getText(_cursorIndexOfTargetContentItemId);
                    String _tmpTargetCollectionId = _stmt.isNull(_cursorIndexOfTargetCollectionId) ? null : _stmt.getText(_cursorIndexOfTargetCollectionId);
                    String _tmpName = _stmt.isNull(_cursorIndexOfName) ? null : _stmt.getText(_cursorIndexOfName);
                    String _tmpTitle = _stmt.isNull(_cursorIndexOfTitle) ? null : _stmt.getText(_cursorIndexOfTitle);
                    String _tmpArticleUrl = _stmt.isNull(_cursorIndexOfArticleUrl) ? null : _stmt.getText(_cursorIndexOfArticleUrl);
                    String _tmpSharingText;
                    if (_stmt.isNull(_cursorIndexOfSharingText)) {
                        _tmpSharingText = null;
                    } else {
                        _tmpSharingText = _stmt.getText(_cursorIndexOfSharingText);
                    }
                    // is_free is read as an int and then turned into a boolean, false only for 0.
                    int _isFreeValue = (int) _stmt.getLong(_cursorIndexOfFree);
                    boolean _tmpIsFree = true;
                    if (_isFreeValue == 0) {
                        _tmpIsFree = false;
                    }
                    boolean _tmpIsMostRecent = (int) _stmt.getLong(_cursorIndexOfMostRecent) != 0;
                    String _tmpProductIdentifier = _stmt.isNull(_cursorIndexOfProductIdentifier) ? null : _stmt.getText(_cursorIndexOfProductIdentifier);
                    long _tmpContentSize = _stmt.getLong(_cursorIndexOfContentSize);
                    long _tmpContentVersion = _stmt.getLong(_cursorIndexOfContentVersion);
                    // last_visit is never NULL here because the query requires IS NOT NULL. The
                    // null branch stays as shared handling.
                    Date _tmpLastVisit = DateTypeConverter.toDate(_stmt.isNull(_cursorIndexOfLastVisit) ? null : Long.valueOf(_stmt.getLong(_cursorIndexOfLastVisit)));
                    boolean _tmpShowInToc = (int) _stmt.getLong(_cursorIndexOfShowInToc) != 0;
                    boolean _tmpShowInBrowse = (int) _stmt.getLong(_cursorIndexOfShowInBrowse) != 0;
                    boolean _tmpShowInDetail = (int) _stmt.getLong(_cursorIndexOfShowInDetail) != 0;
                    boolean _tmpHasContent = (int) _stmt.getLong(_cursorIndexOfHasContent) != 0;
                    String _tmpContentData = _stmt.isNull(_cursorIndexOfContentData) ? null : _stmt.getText(_cursorIndexOfContentData);
                    String _tmpContentUrlString = _stmt.isNull(_cursorIndexOfContentUrlString) ? null : _stmt.getText(_cursorIndexOfContentUrlString);
                    String _tmpContentType = _stmt.isNull(_cursorIndexOfContentType) ? null : _stmt.getText(_cursorIndexOfContentType);
                    String _tmpContentTemplate = _stmt.isNull(_cursorIndexOfContentTemplate) ? null : _stmt.getText(_cursorIndexOfContentTemplate);
                    String _tmpTextLibraryJson;
                    if (_stmt.isNull(_cursorIndexOfTextLibrary)) {
                        _tmpTextLibraryJson = null;
                    } else {
                        _tmpTextLibraryJson = _stmt.getText(_cursorIndexOfTextLibrary);
                    }
                    // Text and image libraries decode with their matching converter methods.
                    Map<String, String> _tmpTextLibrary = impl.__mapConverters.toMap(_tmpTextLibraryJson);
                    String _tmpImageLibraryJson = _stmt.isNull(_cursorIndexOfImageLibrary) ? null : _stmt.getText(_cursorIndexOfImageLibrary);
                    Map<String, String> _tmpImageLibrary = impl.__mapConverters.toMapWithNullableKeys(_tmpImageLibraryJson);
                    String _tmpPreviewImageLibraryJson = _stmt.isNull(_cursorIndexOfPreviewImageLibrary) ? null : _stmt.getText(_cursorIndexOfPreviewImageLibrary);
                    Map<String, String> _tmpPreviewImageLibrary = impl.__mapConverters.toMapWithNullableKeys(_tmpPreviewImageLibraryJson);
                    long _tmpDiskUsage = _stmt.getLong(_cursorIndexOfDiskUsage);
                    long _tmpSortOrder = _stmt.getLong(_cursorIndexOfSortOrder);
                    String _tmpPurchaseTitle = _stmt.isNull(_cursorIndexOfPurchaseTitle) ? null : _stmt.getText(_cursorIndexOfPurchaseTitle);
                    String _tmpPurchaseInfo = _stmt.isNull(_cursorIndexOfPurchaseInfo) ? null : _stmt.getText(_cursorIndexOfPurchaseInfo);
                    // published_on stays null unless present.
                    if (!_stmt.isNull(_cursorIndexOfPublishedOn)) {
                        _tmpPublishedOn = (int) _stmt.getLong(_cursorIndexOfPublishedOn);
                    }
                    // Appended in ascending last_visit order, as set by the SQL.
                    _result.add(new TWXContentItem(_tmpId, _tmpProjectId, _tmpCollectionId, _tmpCellStyleId,
                            _tmpTargetContentItemId, _tmpTargetCollectionId, _tmpName, _tmpTitle, _tmpArticleUrl,
                            _tmpSharingText, _tmpIsFree, _tmpIsMostRecent, _tmpProductIdentifier, _tmpContentSize,
                            _tmpContentVersion, _tmpLastVisit, _tmpShowInToc, _tmpShowInBrowse, _tmpShowInDetail,
                            _tmpHasContent, _tmpContentData, _tmpContentUrlString, _tmpContentType, _tmpContentTemplate,
                            _tmpTextLibrary, _tmpImageLibrary, _tmpPreviewImageLibrary, _tmpDiskUsage, _tmpSortOrder,
                            _tmpPurchaseTitle, _tmpPurchaseInfo, _tmpPublishedOn));
                }
            } finally {
                _stmt.close();
            }
            return _result;
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    /**
     * Reads only last_visit for one id. It returns null for a missing id, for a NULL column, or
     * when the converter yields null.
     */
    private static final Date getLastUpdateVisitQuery(String _sql, String id, SQLiteConnection _connection) {
        try {
            Intrinsics.checkNotNullParameter(_connection, "_connection");
            SQLiteStatement _stmt = _connection.prepare(_sql);
            try {
                // A null id binds NULL and matches nothing.
                if (id == null) {
                    _stmt.bindNull(1);
                } else {
                    _stmt.bindText(1, id);
                }
                // Column 0 is boxed to a Long when present and passed to DateTypeConverter.toDate.
                // A NULL becomes a null Long before conversion.
                return _stmt.step() ? DateTypeConverter.toDate(!_stmt.isNull(0) ? Long.valueOf(_stmt.getLong(0)) : null) : null;
            } finally {
                _stmt.close();
            }
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    /**
     * Lists items of a project and collection with has_content equal to 1. Rows with 0 or NULL
     * there are excluded.
     */
    private static final List getListOfHaveContentQuery(String _sql, String projectId, String collectionId,
            TWXContentItemDao_Impl impl, SQLiteConnection _connection) {
        try {
            Intrinsics.checkNotNullParameter(_connection, "_connection");
            SQLiteStatement _stmt = _connection.prepare(_sql);
            ArrayList _result;
            try {
                // Either argument bound as NULL gives an empty list.
                if (projectId == null) {
                    _stmt.bindNull(1);
                } else {
                    _stmt.bindText(1, projectId);
                }
                if (collectionId == null) {
                    _stmt.bindNull(2);
                } else {
                    _stmt.bindText(2, collectionId);
                }
                // Columns are found by name, so selecting * is enough.
                int _cursorIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
                int _cursorIndexOfProjectId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "project_id");
                int _cursorIndexOfCollectionId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "collection_id");
                int _cursorIndexOfCellStyleId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "cell_style_id");
                int _cursorIndexOfTargetContentItemId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "target_content_item_id");
                int _cursorIndexOfTargetCollectionId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "target_collection_id");
                int _cursorIndexOfName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "name");
                int _cursorIndexOfTitle = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "title");
                int _cursorIndexOfArticleUrl = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "article_url");
                int _cursorIndexOfSharingText = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "sharing_text");
                int _cursorIndexOfFree = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "is_free");
                int _cursorIndexOfMostRecent = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "is_most_recent");
                int _cursorIndexOfProductIdentifier = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "product_identifier");
                int _cursorIndexOfContentSize = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "content_size");
                int _cursorIndexOfContentVersion = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "content_version");
                int _cursorIndexOfLastVisit = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "last_visit");
                int _cursorIndexOfShowInToc = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "show_in_toc");
                int _cursorIndexOfShowInBrowse = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "show_in_browse");
                int _cursorIndexOfShowInDetail = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "show_in_detail");
                int _cursorIndexOfHasContent = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "has_content");
                int _cursorIndexOfContentData = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "content_data");
                int _cursorIndexOfContentUrlString = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "content_url_string");
                int _cursorIndexOfContentType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "content_type");
                int _cursorIndexOfContentTemplate = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "content_template");
                int _cursorIndexOfTextLibrary = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "text_library");
                int _cursorIndexOfImageLibrary = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "image_library");
                int _cursorIndexOfPreviewImageLibrary = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "preview_image_library");
                int _cursorIndexOfDiskUsage = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "disk_usage");
                int _cursorIndexOfSortOrder = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "sort_order");
                int _cursorIndexOfPurchaseTitle = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "purchase_title");
                int _cursorIndexOfPurchaseInfo = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "purchase_info");
                int _cursorIndexOfPublishedOn = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "published_on");
                // Never null. No matching rows gives an empty list.
                _result = new ArrayList<>();
                while (_stmt.step()) {
                    String _tmpId = _stmt.getText(_cursorIndexOfId);
                    boolean _projectIdIsNull = _stmt.isNull(_cursorIndexOfProjectId);
                    Integer _tmpPublishedOn = null;
                    String _tmpProjectId = _projectIdIsNull ? null : _stmt.getText(_cursorIndexOfProjectId);
                    String _tmpCollectionId = _stmt.isNull(_cursorIndexOfCollectionId) ? null : _stmt.getText(_cursorIndexOfCollectionId);
                    String _tmpCellStyleId = _stmt.isNull(_cursorIndexOfCellStyleId) ? null : _stmt.getText(_cursorIndexOfCellStyleId);
                    String _tmpTargetContentItemId = _stmt.isNull(_cursorIndexOfTargetContentItemId) ? null : _stmt.getText(_cursorIndexOfTargetContentItemId);
                    String _tmpTargetCollectionId = _stmt.isNull(_cursorIndexOfTargetCollectionId) ? null : _stmt.getText(_cursorIndexOfTargetCollectionId);
                    String _tmpName = _stmt.isNull(_cursorIndexOfName) ? null : _stmt.getText(_cursorIndexOfName);
                    String _tmpTitle = _stmt.isNull(_cursorIndexOfTitle) ? null : _stmt.getText(_cursorIndexOfTitle);
                    String _tmpArticleUrl = _stmt.isNull(_cursorIndexOfArticleUrl) ? null : _stmt.getText(_cursorIndexOfArticleUrl);
                    String _tmpSharingText;
                    if (_stmt.isNull(_cursorIndexOfSharingText)) {
                        _tmpSharingText = null;
                    } else {
                        _tmpSharingText = _stmt.getText(_cursorIndexOfSharingText);
                    }
                    boolean _tmpIsFree = (int) _stmt.getLong(_cursorIndexOfFree) != 0;
                    boolean _tmpIsMostRecent = (int) _stmt.getLong(_cursorIndexOfMostRecent) != 0;
                    String _tmpProductIdentifier = _stmt.isNull(_cursorIndexOfProductIdentifier) ? null : _stmt.getText(_cursorIndexOfProductIdentifier);
                    long _tmpContentSize = _stmt.getLong(_cursorIndexOfContentSize);
                    long _tmpContentVersion = _stmt.getLong(_cursorIndexOfContentVersion);
                    Date _tmpLastVisit = DateTypeConverter.toDate(_stmt.isNull(_cursorIndexOfLastVisit) ? null : Long.valueOf(_stmt.getLong(_cursorIndexOfLastVisit)));
                    boolean _tmpShowInToc = (int) _stmt.getLong(_cursorIndexOfShowInToc) != 0;
                    boolean _tmpShowInBrowse = (int) _stmt.getLong(_cursorIndexOfShowInBrowse) != 0;
                    boolean _tmpShowInDetail = (int) _stmt.getLong(_cursorIndexOfShowInDetail) != 0;
                    // has_content is read back, and every row here has it set to 1.
                    boolean _tmpHasContent = (int) _stmt.getLong(_cursorIndexOfHasContent) != 0;
                    String _tmpContentData = _stmt.isNull(_cursorIndexOfContentData) ? null : _stmt.getText(_cursorIndexOfContentData);
                    String _tmpContentUrlString = _stmt.isNull(_cursorIndexOfContentUrlString) ? null : _stmt.getText(_cursorIndexOfContentUrlString);
                    String _tmpContentType = _stmt.isNull(_cursorIndexOfContentType) ? null : _stmt.getText(_cursorIndexOfContentType);
                    String _tmpContentTemplate = _stmt.isNull(_cursorIndexOfContentTemplate) ? null : _stmt.getText(_cursorIndexOfContentTemplate);
                    String _tmpTextLibraryJson;
                    if (_stmt.isNull(_cursorIndexOfTextLibrary)) {
                        _tmpTextLibraryJson = null;
                    } else {
                        _tmpTextLibraryJson = _stmt.getText(_cursorIndexOfTextLibrary);
                    }
                    // Maps are decoded per row with the converter matching each column.
                    Map<String, String> _tmpTextLibrary = impl.__mapConverters.toMap(_tmpTextLibraryJson);
                    String _tmpImageLibraryJson = _stmt.isNull(_cursorIndexOfImageLibrary) ? null : _stmt.getText(_cursorIndexOfImageLibrary);
                    Map<String, String> _tmpImageLibrary = impl.__mapConverters.toMapWithNullableKeys(_tmpImageLibraryJson);
                    String _tmpPreviewImageLibraryJson = _stmt.isNull(_cursorIndexOfPreviewImageLibrary) ? null : _stmt.getText(_cursorIndexOfPreviewImageLibrary);
                    Map<String, String> _tmpPreviewImageLibrary = impl.__mapConverters.toMapWithNullableKeys(_tmpPreviewImageLibraryJson);
                    long _tmpDiskUsage = _stmt.getLong(_cursorIndexOfDiskUsage);
                    long _tmpSortOrder = _stmt.getLong(_cursorIndexOfSortOrder);
                    String _tmpPurchaseTitle = _stmt.isNull(_cursorIndexOfPurchaseTitle) ? null : _stmt.getText(_cursorIndexOfPurchaseTitle);
                    String _tmpPurchaseInfo = _stmt.isNull(_cursorIndexOfPurchaseInfo) ? null : _stmt.getText(_cursorIndexOfPurchaseInfo);
                    // published_on is assigned only when it is not NULL.
                    if (!_stmt.isNull(_cursorIndexOfPublishedOn)) {
                        _tmpPublishedOn = (int) _stmt.getLong(_cursorIndexOfPublishedOn);
                    }
                    // One item per matching row, in an order SQLite decides.
                    _result.add(new TWXContentItem(_tmpId, _tmpProjectId, _tmpCollectionId, _tmpCellStyleId,
                            _tmpTargetContentItemId, _tmpTargetCollectionId, _tmpName, _tmpTitle, _tmpArticleUrl,
                            _tmpSharingText, _tmpIsFree, _tmpIsMostRecent, _tmpProductIdentifier, _tmpContentSize,
                            _tmpContentVersion, _tmpLastVisit, _tmpShowInToc, _tmpShowInBrowse, _tmpShowInDetail,
                            _tmpHasContent, _tmpContentData, _tmpContentUrlString, _tmpContentType, _tmpContentTemplate,
                            _tmpTextLibrary, _tmpImageLibrary, _tmpPreviewImageLibrary, _tmpDiskUsage, _tmpSortOrder,
                            _tmpPurchaseTitle, _tmpPurchaseInfo, _tmpPublishedOn));
                }
            } finally {
                _stmt.close();
            }
            return _result;
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    /**
     * Public static entry point for recently visited items. The inner joins also leave out any
     * item whose collection_id or project_id has no matching row in collections or projects, and
     * items with a NULL last_visit.
     */
    public static List runGetItemsByLastVisited(TWXContentItemDao_Impl impl, SQLiteConnection connection) {
        // Oldest visit comes first. Rows are left out when their project keeps all data offline
        // and is in offline mode.
        return getItemsByLastVisitedQuery("SELECT ci.* FROM content_items ci INNER JOIN collections c ON ci.collection_id = c.id INNER JOIN projects p ON ci.project_id = p.id WHERE ci.last_visit IS NOT NULL AND (p.keep_all_data_offline = 0 OR p.offline_mode = 0) ORDER BY ci.last_visit ASC",
                impl, connection);
    }

    /**
     * Reports whether a row with this id exists. It returns false when no row comes back, and
     * otherwise tests the 0 or 1 produced by count(id)>0.
     */
    private static final boolean hasContentItemQuery(String _sql, String id, SQLiteConnection _connection) {
        try {
            Intrinsics.checkNotNullParameter(_connection, "_connection");
            SQLiteStatement _stmt = _connection.prepare(_sql);
            // Constant true, returned when the count test is nonzero.
            boolean _found = true;
            try {
                // A null id binds NULL. Nothing matches, the expression yields 0, and the method
                // returns false.
                if (id == null) {
                    _stmt.bindNull(1);
                } else {
                    _stmt.bindText(1, id);
                }
                // Traced: step() true with value 1 returns _found, which is true; step() true with
                // value 0 returns false; step() false returns false.
                return _stmt.step() ? (int) _stmt.getLong(0) == 0 ? false : _found : false;
            } finally {
                _stmt.close();
            }
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    /**
     * Public static entry point reading only the last_visit column for one id.
     */
    public static Date runGetLastUpdateVisit(String id, SQLiteConnection connection) {
        return getLastUpdateVisitQuery("SELECT last_visit FROM content_items WHERE id=?", id, connection);
    }

    /**
     * Inserts each entity with the INSERT OR REPLACE statement. An entity matching an existing row
     * on a uniqueness constraint replaces that row.
     */
    private static final Unit insertQuery(TWXContentItemDao_Impl impl, TWXContentItem[] items, SQLiteConnection _connection) {
        Intrinsics.checkNotNullParameter(_connection, "_connection");
        // The adapter binds every element through the typed binder on this connection, inside the
        // transaction opened by insert().
        impl.__insertAdapterOfTWXContentItem.insert(_connection, items);
        return Unit.INSTANCE;
    }

    /**
     * Public static entry point that forwards to insertQuery.
     */
    public static Unit runInsert(TWXContentItemDao_Impl impl, TWXContentItem[] items, SQLiteConnection connection) {
        return insertQuery(impl, items, connection);
    }

    /**
     * Finds an item in a project and collection by id, name or title, using the same value for all
     * three. For example, passing "News" matches a row with id "News", a row named "news", or a
     * row titled "NEWS".
     */
    public static TWXContentItem runFindByCollection(String projectId, String collectionId, String id,
            TWXContentItemDao_Impl impl, SQLiteConnection connection) {
        return findByCollectionQuery("SELECT * FROM content_items WHERE project_id=? AND collection_id=? AND (id=? OR lower(name)=trim(lower(?)) OR lower(title)=trim(lower(?)))",
                projectId, collectionId, id, impl, connection);
    }

    /**
     * Public static entry point for the product identifier lookup. Only the first match is
     * returned.
     */
    public static TWXContentItem runFindByProductIdentifier(String productIdentifier, TWXContentItemDao_Impl impl,
            SQLiteConnection connection) {
        return findByProductIdentifierQuery("SELECT * FROM content_items WHERE product_identifier=?", productIdentifier,
                impl, connection);
    }

    /**
     * Public static entry point for one item style batch, called from the batching loop with at
     * most 999 keys.
     */
    public static Unit runFetchItemStyles(TWXContentItemDao_Impl impl, SQLiteConnection connection, ArrayMap<String, List> map) {
        return fetchItemStylesQuery(impl, connection, map);
    }

    /**
     * Lists the items of one project and collection, with no ordering.
     */
    public static List runGetAllFromCollectionId(String projectId, String collectionId, TWXContentItemDao_Impl impl,
            SQLiteConnection connection) {
        return getAllFromCollectionIdQuery("SELECT * FROM content_items WHERE project_id=? AND collection_id=?", projectId,
                collectionId, impl, connection);
    }

    /**
     * Counts the TOC-visible items of one collection, the rows where show_in_toc is 1.
     */
    public static int runGetCountToc(String projectId, String collectionId, SQLiteConnection connection) {
        return getCountTocQuery("SELECT count(id) FROM content_items WHERE project_id=? AND collection_id=? AND show_in_toc=1 ORDER BY sort_order ASC",
                projectId, collectionId, connection);
    }

    /**
     * Lists the items of one project and collection through getAllWithCollectionQuery, with the
     * same filter as runGetAllFromCollectionId.
     */
    public static List runGetAllForCollection(String projectId, String collectionId, TWXContentItemDao_Impl impl,
            SQLiteConnection connection) {
        return getAllWithCollectionQuery("SELECT * FROM content_items WHERE project_id=? AND collection_id=?", projectId,
                collectionId, impl, connection);
    }

    /**
     * Public static entry point that counts the rows returned for one target content item id.
     */
    public static Integer runGetByCountOfTarget(String targetId, SQLiteConnection connection) {
        return getByCountOfTargetQuery("SELECT count(ci.id) FROM content_items ci JOIN collections c ON c.is_offline=1 WHERE target_content_item_id=?",
                targetId, connection);
    }

    /**
     * Public static entry point that deletes the given entities through the id-keyed delete
     * adapter.
     */
    public static Unit runDeleteItems(TWXContentItemDao_Impl impl, TWXContentItem[] items, SQLiteConnection connection) {
        return deleteItemsQuery(impl, items, connection);
    }

    /**
     * Public static entry point that removes every content item row. It binds no arguments.
     */
    public static Unit runClearAll(SQLiteConnection connection) {
        return clearAllQuery("DELETE FROM content_items", connection);
    }

    /**
     * Public static entry point that maps every row of content_items, with no filter and no
     * ordering.
     */
    public static List runGetAll(TWXContentItemDao_Impl impl, SQLiteConnection connection) {
        return getAllQuery("SELECT * FROM content_items", impl, connection);
    }

    /**
     * Lists one project's items ordered by cell_style_id descending.
     */
    public static List runGetAllFromProjectId(String projectId, TWXContentItemDao_Impl impl, SQLiteConnection connection) {
        return getAllFromProjectIdQuery("SELECT * FROM content_items WHERE project_id=? ORDER BY cell_style_id DESC",
                projectId, impl, connection);
    }

    /**
     * Lists one project's items that point at the given target collection.
     */
    public static List runGetByTargetCollectionId(String projectId, String targetCollectionId,
            TWXContentItemDao_Impl impl, SQLiteConnection connection) {
        return getByTargetCollectionIdQuery("SELECT * FROM content_items WHERE project_id=? AND target_collection_id=?",
                projectId, targetCollectionId, impl, connection);
    }

    /**
     * Looks up an item by name across the whole table, without regard to case, trimming only the
     * argument.
     */
    public static TWXContentItem runFindbyName(String name, TWXContentItemDao_Impl impl, SQLiteConnection connection) {
        return findbyNameQuery("SELECT * FROM content_items WHERE lower(name)=trim(lower(?))", name, impl, connection);
    }

    /**
     * Public static entry point returning content_size for one id, or 0.
     */
    public static long runGetContentSize(String id, SQLiteConnection connection) {
        return getContentSizeQuery("SELECT content_size FROM content_items WHERE id=?", id, connection);
    }

    /**
     * Lists the items of one collection that have content, where has_content is 1.
     */
    public static List runGetListOfHaveContent(String projectId, String collectionId, TWXContentItemDao_Impl impl,
            SQLiteConnection connection) {
        return getListOfHaveContentQuery("SELECT * FROM content_items WHERE project_id=? AND collection_id=? AND has_content=1", projectId,
                collectionId, impl, connection);
    }

    /**
     * Lists one project's items. The caller must pass a non-null projectId because the binder has
     * no NULL branch.
     */
    public static List runGetAllByProjectId(String projectId, TWXContentItemDao_Impl impl, SQLiteConnection connection) {
        return getAllByProjectIdQuery("SELECT * FROM content_items WHERE project_id = ?", projectId, impl, connection);
    }

    /**
     * Empties the table as one write transaction. The lambda hands its connection straight to
     * runClearAll.
     */
    @Override
    public void clearAll() {
        // isReadOnly false and inTransaction true, so the DELETE either commits or rolls back as a
        // whole.
        DBUtil.performBlocking(__db, false, true, _connection -> runClearAll(_connection));
    }

    /**
     * Deletes all items of a project in one write transaction. A null projectId is passed on to
     * the block unchecked.
     */
    @Override
    public void deleteByProjectId(String projectId) {
        DBUtil.performBlocking(__db, false, true, new TextDispatch(projectId, 22));
    }

    /**
     * Read-only, non-transactional lookup by project, collection and an id-or-name-or-title value.
     * It returns null when nothing matches.
     */
    @Override
    public TWXContentItem findByCollection(String projectId, String collectionId, String id) {
        return (TWXContentItem) DBUtil.performBlocking(__db, true, false, new ThreeStringQuery(projectId, collectionId, id, this, 0));
    }

    /**
     * Read-only lookup by product identifier. The block result is cast to TWXContentItem, and it
     * may be null.
     */
    @Override
    public TWXContentItem findByProductIdentifier(String productIdentifier) {
        return (TWXContentItem) DBUtil.performBlocking(__db, true, false, new ContentItemQuery(productIdentifier, this, 1));
    }

    /**
     * Read-only, case-insensitive lookup by name across all projects.
     */
    @Override
    public TWXContentItem findbyName(String name) {
        return (TWXContentItem) DBUtil.performBlocking(__db, true, false, new ContentItemQuery(name, this, 2));
    }

    /**
     * Read-only lookup of a project's item by name. The collectionId argument only decides which
     * match comes first.
     */
    @Override
    public TWXContentItem findbyProject(String projectId, String name, String collectionId) {
        return (TWXContentItem) DBUtil.performBlocking(__db, true, false, new ThreeStringQuery(projectId, name, collectionId, this, 1));
    }

    /**
     * Lists a project's items. This is the one list method that rejects a null projectId before
     * querying.
     */
    @Override
    public List<TWXContentItem> getAllByProjectId(String projectId) {
        // This check is what lets the reader bind projectId with bindText and no NULL branch.
        Intrinsics.checkNotNullParameter(projectId, "projectId");
        return (List) DBUtil.performBlocking(__db, true, false, new ContentItemQuery(projectId, this, 3));
    }

    /**
     * Read-only list of one collection's items. Both ids may be null, which yields no rows in the
     * SQL queries above.
     */
    @Override
    public List<TWXContentItem> getAllFromCollectionId(String projectId, String collectionId) {
        return (List) DBUtil.performBlocking(__db, true, false, new MixedArgsQuery(projectId, collectionId, this, 3));
    }

    /**
     * Read-only list of a project's items.
     */
    @Override
    public List<TWXContentItem> getAllFromProjectId(String projectId) {
        return (List) DBUtil.performBlocking(__db, true, false, new ContentItemQuery(projectId, this, 0));
    }

    /**
     * Returns the boxed Integer from the block as is, so the caller may receive null.
     */
    @Override
    public Integer getByCountOfTarget(String targetId) {
        return (Integer) DBUtil.performBlocking(__db, true, false, new TextDispatch(targetId, 26));
    }

    /**
     * Read-only lookup of a single item by id, null when absent.
     */
    @Override
    public TWXContentItem getById(String id) {
        return (TWXContentItem) DBUtil.performBlocking(__db, true, false, new ContentItemQuery(id, this, 4));
    }

    /**
     * Read-only list of the items pointing at a given target collection within a project.
     */
    @Override
    public List<TWXContentItem> getByTargetCollectionId(String projectId, String targetCollectionId) {
        return (List) DBUtil.performBlocking(__db, true, false, new MixedArgsQuery(projectId, targetCollectionId, this, 1));
    }

    /**
     * Unboxes the block's Number to a long. Callers cannot tell a missing id from a stored size of
     * 0.
     */
    @Override
    public long getContentSize(String id) {
        return ((Number) DBUtil.performBlocking(__db, true, false, new TextDispatch(id, 27))).longValue();
    }

    /**
     * Unboxes the block's Number to an int.
     */
    @Override
    public int getCount(String projectId, String collectionId) {
        return ((Number) DBUtil.performBlocking(__db, true, false, new StringPairQuery(4, projectId, collectionId))).intValue();
    }

    /**
     * Unboxes the block's Number to an int.
     */
    @Override
    public int getCountToc(String projectId, String collectionId) {
        return ((Number) DBUtil.performBlocking(__db, true, false, new StringPairQuery(5, projectId, collectionId))).intValue();
    }

    /**
     * Read-only list of visited items in the order the block's query returns them.
     */
    @Override
    public List<TWXContentItem> getItemsByLastVisited() {
        return (List) DBUtil.performBlocking(__db, true, false, new DaoQuery(this, 0));
    }

    /**
     * Returns the Date from the block, which can be null.
     */
    @Override
    public Date getLastUpdateVisit(String id) {
        return (Date) DBUtil.performBlocking(__db, true, false, new TextDispatch(id, 25));
    }

    /**
     * Read-only list of items that have content in one collection.
     */
    @Override
    public List<TWXContentItem> getListOfHaveContent(String projectId, String collectionId) {
        return (List) DBUtil.performBlocking(__db, true, false, new MixedArgsQuery(projectId, collectionId, this, 2));
    }

    /**
     * Builds a paging factory over the TOC-visible items of one collection, ordered by sort_order.
     * The query and its two arguments are fixed when this method runs, so every data source the
     * factory creates reads the same project and collection.
     */
    @Override
    public DataSource.Factory<Integer, TWXContentItemWithRelation> getTocItemsDatasourceFromCollection(String projectId, String collectionId) {
        TreeMap _queryPool = RoomSQLiteQuery.queryPool;
        // acquire hands back a RoomSQLiteQuery sized for two arguments, and both are bound
        // immediately below, before the factory exists.
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(
                "SELECT * FROM content_items WHERE project_id=? AND collection_id=? AND show_in_toc=1 ORDER BY sort_order ASC", 2);
        // A null id binds NULL, so the paged query returns no rows.
        if (projectId == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, projectId);
        }
        if (collectionId == null) {
            _statement.bindNull(2);
        } else {
            _statement.bindString(2, collectionId);
        }
        // The paging library calls create() each time it needs a fresh data source. Every source
        // shares the same bound _statement.
        return new DataSource.Factory<Integer, TWXContentItemWithRelation>() {
            @Override
            public DataSource<Integer, TWXContentItemWithRelation> create() {
                // getWritableDatabase opens or creates the database through Room's open helper
                // when it is not yet open.
                SupportSQLiteDatabase _database = TWXContentItemDao_Impl.this.__db.getOpenHelper().getWritableDatabase();
                Intrinsics.checkNotNullParameter(_database, "db");
                // Wraps the support database in a SQLiteConnection, the type the relationship
                // fetchers above take.
                SupportSQLiteConnection _delegateDb = new SupportSQLiteConnection(_database);
                RoomDatabase _roomDb = TWXContentItemDao_Impl.this.__db;
                // These are the three tables read by this query and by the two relationship
                // fetchers: content_items, collections and item_styles.
                String[] _tableNames = {"item_styles", "collections", "content_items"};
                // Passes the bound statement, this DAO, the wrapped connection, the database and
                // the table names to the data source for this collection.
                return new TWXContentItemDao_Impl$getTocItemsDatasourceFromCollection$1$create$1(_statement,
                        TWXContentItemDao_Impl.this, _delegateDb, _roomDb, _tableNames);
            }
        };
    }

    /**
     * Unboxes the Boolean from the block, which is false for a missing id.
     */
    @Override
    public boolean hasContentItem(String id) {
        return (Boolean) DBUtil.performBlocking(__db, true, false, new TextDispatch(id, 23));
    }

    /**
     * Inserts or replaces the given items as one write transaction, so either all of them are
     * written or none.
     */
    @Override
    public void insert(TWXContentItem... items) {
        // A null array fails here, before any transaction is opened.
        Intrinsics.checkNotNullParameter(items, "items");
        DBUtil.performBlocking(__db, false, true, new ContentItemArrayQuery(this, items, 0));
    }

    // Rethrows any throwable, checked or not, without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Through type-parameter erasure the cast does no checking at run time, so any Throwable,
        // checked ones included, propagates as it is. The RuntimeException return type lets
        // callers write throw sneakyThrow(e) so the compiler sees every path ending.
        throw (T) thrown;
    }

    /**
     * Static holder for facts about this DAO type rather than about one instance.
     */
    public static final class Companion {
        /**
         * Public constructor used only for the static Companion field. It ignores the marker and
         * delegates to the private constructor.
         */
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Private constructor so that no other code creates further Companion objects through it.
         */
        private Companion() {}

        /**
         * Returns an empty list: this DAO needs no converter registered from outside.
         * MapConverters is created in the constructor and the other converters are called
         * statically.
         */
        public final List<KClass<?>> getRequiredConverters() {
            return CollectionsKt.emptyList();
        }
    }
}
