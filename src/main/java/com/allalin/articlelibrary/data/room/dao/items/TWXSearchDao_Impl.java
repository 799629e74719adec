/*
 * Loads content items by id, each paired with the item styles and collections its row points to.
 * getItemss builds a "SELECT * FROM content_items" query with one placeholder per id and runs it
 * through DBUtil.performBlocking inside a MixedArgsQuery. runItemsQuery is the public entry to
 * queryItems, which binds the ids and makes two passes over the same statement. The first pass
 * gathers distinct cell_style_id and target_collection_id values into two ArrayMaps of empty
 * lists. readItemStyles and readCollections then fill those lists, splitting key sets over 999
 * into batches. The second pass builds each TWXContentItem and wraps it with the lists for its
 * keys, so rows that share a key share one list.
 */
package com.allalin.articlelibrary.data.room.dao.items;

import androidx.sqlite.SQLiteConnection;
import androidx.sqlite.SQLiteStatement;

import androidx.room.util.DBUtil;
import androidx.room.util.SQLiteStatementUtil;
import androidx.room.util.StringUtil;

import kotlin.Unit;

import kotlin.collections.EmptyList;
import kotlin.collections.MapsKt;

import androidx.room.RoomDatabase;

import com.allalin.articlelibrary.data.room.converter.ColorStyleConverter;
import com.allalin.articlelibrary.data.room.converter.DateTypeConverter;
import com.allalin.articlelibrary.data.room.converter.ImageListLayerConverter;
import com.allalin.articlelibrary.data.room.converter.ListLineLayerConverter;
import com.allalin.articlelibrary.data.room.converter.ListTextLayerConverter;
import com.allalin.articlelibrary.data.room.converter.MapConverters;
import com.allalin.articlelibrary.data.room.converter.TocStyleConverter;
import com.allalin.articlelibrary.data.room.dao.MixedArgsQuery;
import com.allalin.articlelibrary.data.room.models.TWXCollection;
import com.allalin.articlelibrary.data.room.models.TWXContentItem;
import com.allalin.articlelibrary.data.room.models.TWXItemStyle;
import com.allalin.articlelibrary.data.room.models.relation.TWXContentItemWithRelation;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kotlin.reflect.KClass;

import androidx.collection.ArrayMap;
import java.util.Set;

public final class TWXSearchDao_Impl implements TWXSearchDao {
    public static final Companion Companion = new Companion(null);

    /**
     * Created once per DAO; queryItems uses it to turn the text of the three library columns into
     * maps.
     */
    private final MapConverters __mapConverters;
    /**
     * Only getItemss uses this, handing it to DBUtil.performBlocking; the readers below work on
     * the connection they are given.
     */
    private final RoomDatabase __db;



    public TWXSearchDao_Impl(RoomDatabase __db) {
        // Throws if the database is null, before any field is set.
        Intrinsics.checkNotNullParameter(__db, "__db");
        __mapConverters = new MapConverters();
        this.__db = __db;
    }

    /**
     * Fills relation lists in place. Each key in map is a collection id and each value is a List,
     * and every row of `collections` whose id matches a key is appended to that key's list.
     * Nothing is returned, so callers read the results from the lists they passed in. An empty map
     * returns before any statement is prepared.
     */
    private final void readCollections(SQLiteConnection _connection, ArrayMap map) throws Exception {


        Set<String> keySet = map.keySet();

        if (keySet.isEmpty()) return;

        // Query in chunks of 999 keys to stay under SQLite's bind-variable limit
        if (map.size() > 999) {
            // One batch map is reused for every chunk. It holds references to the caller's lists,
            // so rows added during a batch land in the original map's lists.
            ArrayMap _tmpMap = new ArrayMap(999);
            int _tmpKeyIndex = 0;
            int _mapIndex = 0;
            int _tmpIndex = 0;

            while (_mapIndex < map.size()) {

                // _tmpIndex is kept equal to _mapIndex, so entries are copied in index order from
                // 0 up to size - 1.
                _tmpMap.put(map.keyAt(_tmpIndex), map.valueAt(_tmpIndex));

                _tmpIndex = ++_mapIndex;
                // With 2,500 keys, batches of 999 are flushed when the counter reaches 999 and
                // again at 1,998; the remaining 502 are flushed after the loop.
                if (++_tmpKeyIndex == 999) {
                    // Calls back into readCollections through the static wrappers. The batch has
                    // at most 999 keys, so the call takes the single-query path below and does not
                    // recurse again.
                    fetchCollectionRelations(this, _connection, _tmpMap);
                    // Clearing drops only the batch's own references; the filled lists are still
                    // held by the caller's map.
                    _tmpMap.clear();
                    _tmpKeyIndex = 0;
                }


            }
            // Flushes the last partial batch. When the key count is an exact multiple of 999 (for
            // example 1,998), the counter is already 0 here and no empty query runs.
            if (_tmpKeyIndex > 0) {
                fetchCollectionRelations(this,_connection, _tmpMap);
            }
            // Returning here keeps the single-query path below from running a second time over the
            // full key set.
            return;

        }


        // The order of this SELECT list fixes the positional indices read below. Adding or
        // reordering a column means updating those indices and the TWXCollection constructor
        // arguments.
        StringBuilder _stringBuilder = new StringBuilder("SELECT `id`,`paid_collection_id`,`preview_collection_id`,`collection_style_id`,`project_id`,`name`,`title`,`is_free`,`is_most_recent`,`is_root`,`requires_entitlements`,`product_identifier`,`sort_mode`,`open_collection_as`,`previous_open_collection_as`,`sort_order`,`purchase_title`,`purchase_info`,`is_offline`,`is_atomic`,`published_on`,`created_on`,`is_hamburger_menu` FROM `collections` WHERE `id` IN (");



        // Adds one "?" per key, which matches the number of bindText calls in the loop that
        // follows.
        StringUtil.appendPlaceholders(_stringBuilder, keySet.size());

        _stringBuilder.append(")");


        String _sql = _stringBuilder.toString();
        Intrinsics.checkNotNullExpressionValue(_sql, "toString(...)");

        SQLiteStatement _stmt = _connection.prepare(_sql);
        int _argIndex = 1;
        Iterator iterator = keySet.iterator();
        while (true) {
            Iterator hasNext = iterator;

            if (!hasNext.hasNext()) {
                break;
            }
            String _item = (String)hasNext.next();
            // SQLite bind indexes are 1-based, so the first key goes to index 1 and the last to
            // keySet.size().
            _stmt.bindText(_argIndex, _item);
            _argIndex++;
        }




        try {
            // Finds the id column so that each row can be matched back to its map key. If the
            // column is absent the method returns with no lists filled, and the finally block
            // still closes the statement.
            int _itemCreator_keyIndex = SQLiteStatementUtil.getColumnIndex(_stmt, "id");
            if (_itemCreator_keyIndex == -1) {
                return;
            }

            // Each index is the column's position in the SELECT list above, whatever its variable
            // name suggests: 1 is paid_collection_id, 15 is sort_order, 19 is is_atomic and 22 is
            // is_hamburger_menu.
            int _cursorIndexOfId = 0;
            int _columnIndexOfName = 1;
            int _columnIndexOfTitle_1 = 2;
            int _columnIndexOfName_1 = 3;
            int _columnIndexOfName_2 = 4;
            int _columnIndexOfName_3 = 5;
            int _columnIndexOfTitle_2 = 6;
            int _columnIndexOfIsFree = 7;
            int _columnIndexOfIsMostRecent = 8;
            // Position 9 (is_root) has no variable; it is read directly by its number further
            // down.
            int _columnIndexOfName_4 = 10;
            int _columnIndexOfName_5 = 11;
            int _columnIndexOfName_6 = 12;
            int _columnIndexOfName_7 = 13;
            int _columnIndexOfName_8 = 14;
            int _columnIndexOfTargetContentItemId = 15;
            int _columnIndexOfTargetCollectionId = 16;
            int _columnIndexOfName_9 = 17;
            int _columnIndexOfName_10 = 18;
            int _columnIndexOfLastVisit = 19;
            int _columnIndexOfShowInToc = 20;
            int _columnIndexOfShowInBrowse_1 = 21;
            int _columnIndexOfShowInDetail_1 = 22;

            while (_stmt.step()) {
                String _tmpKey = _stmt.getText(_itemCreator_keyIndex);
                // The query only returns ids that are keys, so this lookup normally finds a list.
                // A row whose id maps to nothing is skipped.
                List _tmpRelation = (List)map.get(_tmpKey);
                if (_tmpRelation == null) {
                    continue;
                }
                String _tmpId = _stmt.getText(_cursorIndexOfId);

                String _tmpPaidCollectionId;
                if (_stmt.isNull(_columnIndexOfName)) {
                    _tmpPaidCollectionId = null;
                } else {
                    _tmpPaidCollectionId = _stmt.getText(_columnIndexOfName);
                }
                String _tmpPreviewCollectionId;
                if (_stmt.isNull(_columnIndexOfTitle_1)) {
                    _tmpPreviewCollectionId = null;
                } else {
                    _tmpPreviewCollectionId = _stmt.getText(_columnIndexOfTitle_1);
                }
                String _tmpCollectionStyleId;
                if (_stmt.isNull(_columnIndexOfName_1)) {
                    _tmpCollectionStyleId = null;
                } else {
                    _tmpCollectionStyleId = _stmt.getText(_columnIndexOfName_1);
                }
                String _tmpProjectId_1;
                if (_stmt.isNull(_columnIndexOfName_2)) {
                    _tmpProjectId_1 = null;
                } else {
                    _tmpProjectId_1 = _stmt.getText(_columnIndexOfName_2);
                }
                String _tmpName_4;
                if (_stmt.isNull(_columnIndexOfName_3)) {
                    _tmpName_4 = null;
                } else {
                    _tmpName_4 = _stmt.getText(_columnIndexOfName_3);
                }
                String _tmpTitle_4;
                if (_stmt.isNull(_columnIndexOfTitle_2)) {
                    _tmpTitle_4 = null;
                } else {
                    _tmpTitle_4 = _stmt.getText(_columnIndexOfTitle_2);
                }
                Integer _tmp_3;
                if (_stmt.isNull(_columnIndexOfIsFree)) {
                    _tmp_3 = null;
                } else {
                    // The long is narrowed to int before being tested against zero.
                    _tmp_3 = (int)_stmt.getLong(_columnIndexOfIsFree);
                }
                // is_free stays three-valued: NULL gives null, 0 gives false, and any other value
                // (for example 2) gives true.
                Boolean _tmpIsFree_1 = _tmp_3 != null ? _tmp_3 != 0 : null;
                // These flags are read without a null check, unlike is_free, so the constructor
                // receives a plain boolean.
                boolean _tmpIsMostRecent = (int)_stmt.getLong(_columnIndexOfIsMostRecent) != 0;
                boolean _tmpIsRoot = (int)_stmt.getLong(9) != 0;
                boolean _tmpRequiresEntitlements = (int)_stmt.getLong(_columnIndexOfName_4) != 0;
                String _tmpProductIdentifier_3;
                if (_stmt.isNull(_columnIndexOfName_5)) {
                    _tmpProductIdentifier_3 = null;
                } else {
                    _tmpProductIdentifier_3 = _stmt.getText(_columnIndexOfName_5);
                }
                String _tmpName_5;
                if (_stmt.isNull(_columnIndexOfName_6)) {
                    _tmpName_5 = null;
                } else {
                    _tmpName_5 = _stmt.getText(_columnIndexOfName_6);
                }
                String _tmpName_6;
                if (_stmt.isNull(_columnIndexOfName_7)) {
                    _tmpName_6 = null;
                } else {
                    _tmpName_6 = _stmt.getText(_columnIndexOfName_7);
                }
                String _tmpPreviousOpenCollectionAs;
                if (_stmt.isNull(_columnIndexOfName_8)) {
                    _tmpPreviousOpenCollectionAs = null;
                } else {
                    _tmpPreviousOpenCollectionAs = _stmt.getText(_columnIndexOfName_8);
                }
                // sort_order, at position 15, is read as a long without a null check.
                long _tmpSortOrder = _stmt.getLong(_columnIndexOfTargetContentItemId);
                String _tmpPurchaseTitle;
                if (_stmt.isNull(_columnIndexOfTargetCollectionId)) {
                    _tmpPurchaseTitle = null;
                } else {
                    _tmpPurchaseTitle = _stmt.getText(_columnIndexOfTargetCollectionId);
                }
                String _tmpPurchaseInfo;
                if (_stmt.isNull(_columnIndexOfName_9)) {
                    _tmpPurchaseInfo = null;
                } else {
                    _tmpPurchaseInfo = _stmt.getText(_columnIndexOfName_9);
                }
                boolean _tmpIsOffline = (int)_stmt.getLong(_columnIndexOfName_10) != 0;
                boolean _tmpIsAtomic = (int)_stmt.getLong(_columnIndexOfLastVisit) != 0;
                Integer _tmp_4;
                if (_stmt.isNull(_columnIndexOfShowInToc)) {
                    _tmp_4 = null;
                } else {
                    _tmp_4 = (int)_stmt.getLong(_columnIndexOfShowInToc);
                }
                // published_on stays a nullable Integer; a NULL column passes through as null.
                Integer _tmpPublishedOn = _tmp_4 != null ? _tmp_4 : null;
                Integer _tmp_5;
                if (_stmt.isNull(_columnIndexOfShowInBrowse_1)) {
                    _tmp_5 = null;
                } else {
                    _tmp_5 = (int)_stmt.getLong(_columnIndexOfShowInBrowse_1);
                }
                Integer _tmpCreatedOn = _tmp_5 != null ? _tmp_5 : null;
                boolean _tmpIsHamburgerMenu = (int)_stmt.getLong(_columnIndexOfShowInDetail_1) != 0;
                // Arguments are positional and follow the SELECT column order, so both must change
                // together.
                TWXCollection _item_1 = new TWXCollection(
                _tmpId,
                _tmpPaidCollectionId,
                _tmpPreviewCollectionId,
                _tmpCollectionStyleId,
                _tmpProjectId_1,
                _tmpName_4,
                _tmpTitle_4,
                _tmpIsFree_1,
                _tmpIsMostRecent,
                _tmpIsRoot,
                _tmpRequiresEntitlements,
                _tmpProductIdentifier_3,
                _tmpName_5,
                _tmpName_6,
                _tmpPreviousOpenCollectionAs,
                _tmpSortOrder,
                _tmpPurchaseTitle,
                _tmpPurchaseInfo,
                _tmpIsOffline,
                _tmpIsAtomic,
                _tmpPublishedOn,
                _tmpCreatedOn,
                _tmpIsHamburgerMenu
        );
                // The list is shared by every content item row that referenced this collection id,
                // so each of those rows sees the new entry.
                _tmpRelation.add(_item_1);


            }
        } finally {
            // Runs on both normal completion and the early return, so the statement is closed
            // either way.
            _stmt.close();

        }
    }

    /**
     * Checks that the batch map is non-null, reads into it, and returns Unit so it matches the
     * shape the static fetch wrapper returns.
     */
    private static final Unit loadCollectionRelations(TWXSearchDao_Impl impl,final SQLiteConnection _connection,ArrayMap map) throws Exception {
        Intrinsics.checkNotNullParameter(map, "_tmpMap");

        impl.readCollections(_connection,map);
        return Unit.INSTANCE;
    }

    /**
     * Mirrors readCollections for `item_styles`. Keys are style ids and values are Lists, and each
     * matching row becomes a TWXItemStyle appended to its key's list. An empty map returns without
     * a query, and more than 999 keys are processed in batches.
     */
    private final void readItemStyles(SQLiteConnection _connection,
                                      ArrayMap map) throws Exception {


        Set<String> keySet = map.keySet();

        if (keySet.isEmpty()) return;

        // Query in chunks of 999 keys to stay under SQLite's bind-variable limit
        if (map.size() > 999) {
            // Reused batch map, following the same flush-and-clear cycle as in readCollections.
            ArrayMap _tmpMap = new ArrayMap(999);
            int _tmpKeyIndex = 0;
            int _mapIndex = 0;
            int _tmpIndex = 0;

            while (_mapIndex < map.size()) {

                // Copies the key together with a reference to its list, so styles read for the
                // batch fill the caller's lists.
                _tmpMap.put(map.keyAt(_tmpIndex), map.valueAt(_tmpIndex));

                _tmpIndex = ++_mapIndex;
                // Example: 1,000 keys give one flush of 999 inside the loop and one of a single
                // key after it.
                if (++_tmpKeyIndex == 999) {
                    // The batch has at most 999 keys, so the nested readItemStyles call runs one
                    // query and does not split again.
                    fetchItemStyleRelations(this, _connection, _tmpMap);
                    _tmpMap.clear();
                    _tmpKeyIndex = 0;
                }


            }
            // Skips the extra call when the last batch was already flushed inside the loop.
            if (_tmpKeyIndex > 0) {
                fetchItemStyleRelations(this,_connection, _tmpMap);
            }
            // Stops here so the whole key set is not also queried in one statement.
            return;

        }


        // The SELECT order fixes positions 0 to 10, which the indices below rely on.
        StringBuilder _stringBuilder = new StringBuilder("SELECT `id`,`coll_span`,`project_id`,`row_span`,`row_height`,`background_color`,`image_layers`,`text_layers`,`line_layers`,`status_layers`,`toc_style` FROM `item_styles` WHERE `id` IN (");



        // One placeholder per style id, in the same order the keys are bound below.
        StringUtil.appendPlaceholders(_stringBuilder, keySet.size());

        _stringBuilder.append(")");


        String _sql = _stringBuilder.toString();
        Intrinsics.checkNotNullExpressionValue(_sql, "toString(...)");

        SQLiteStatement _stmt = _connection.prepare(_sql);
        int _argIndex = 1;
        Iterator iterator = keySet.iterator();
        while (true) {
            Iterator hasNext = iterator;

            if (!hasNext.hasNext()) {
                break;
            }
            String _item = (String)hasNext.next();
            _stmt.bindText(_argIndex, _item);
            _argIndex++;
        }



        try {
            // If there is no id column, the method returns without adding styles; the statement is
            // closed in finally.
            int _itemCreator_keyIndex = SQLiteStatementUtil.getColumnIndex(_stmt, "id");
            if (_itemCreator_keyIndex == -1) {
                return;
            }

            // Positions follow the SELECT list: 1 coll_span, 2 project_id, 3 row_span, 4
            // row_height, 5 background_color, 6 image_layers, 7 text_layers, 8 line_layers, 9
            // status_layers, 10 toc_style.
            int _cursorIndexOfId = 0;
            int _columnIndexOfName = 1;
            int _columnIndexOfName_1 = 2;
            int _columnIndexOfName_2 = 3;
            int _columnIndexOfTitle = 4;
            int _columnIndexOfName_3 = 5;
            int _columnIndexOfName_4 = 6;
            int _columnIndexOfName_5 = 7;
            int _columnIndexOfName_6 = 8;
            int _columnIndexOfName_7 = 9;
            int _columnIndexOfName_8 = 10;

            while (_stmt.step()) {
                String _tmpKey = _stmt.getText(_itemCreator_keyIndex);
                // Rows whose id is not a key are skipped rather than added anywhere.
                List _tmpRelation = (List)map.get(_tmpKey);
                if (_tmpRelation == null) {
                    continue;
                }

                // Unlike collections, styles are built with the no-argument constructor and filled
                // through setters.
                TWXItemStyle _item_1 = new TWXItemStyle();
                String _tmpId = _stmt.getText(_cursorIndexOfId);
                _item_1.setId(_tmpId);
                // The numeric span and height columns are read with getDouble and no null check.
                double _tmpColSpan = _stmt.getDouble(_columnIndexOfName);
                _item_1.setColSpan(_tmpColSpan);
                String _tmpProjectId;
                if (_stmt.isNull(_columnIndexOfName_1)) {
                    _tmpProjectId = null;
                } else {
                    _tmpProjectId = _stmt.getText(_columnIndexOfName_1);
                }
                _item_1.setProjectId(_tmpProjectId);
                double _tmpRowSpan = _stmt.getDouble(_columnIndexOfName_2);
                _item_1.setRowSpan(_tmpRowSpan);
                double _tmpRowHeight = _stmt.getDouble(_columnIndexOfTitle);
                _item_1.setRowHeight(_tmpRowHeight);
                String _tmp;
                if (_stmt.isNull(_columnIndexOfName_3)) {
                    _tmp = null;
                } else {
                    _tmp = _stmt.getText(_columnIndexOfName_3);
                }
                // The raw text, or null when the column is NULL, goes to ColorStyleConverter,
                // which decides the resulting color value.
                _item_1.setBackgroundColor(ColorStyleConverter.toTWXColor(_tmp));
                String _tmp_2;
                if (_stmt.isNull(_columnIndexOfName_4)) {
                    _tmp_2 = null;
                } else {
                    _tmp_2 = _stmt.getText(_columnIndexOfName_4);
                }
                // Each layer column is read as text and turned into a List by its converter, with
                // NULL passed on as null.
                List _tmpImageLayers = ImageListLayerConverter.toList(_tmp_2);
                _item_1.setImageLayers(_tmpImageLayers);
                String _tmp_3;
                if (_stmt.isNull(_columnIndexOfName_5)) {
                    _tmp_3 = null;
                } else {
                    _tmp_3 = _stmt.getText(_columnIndexOfName_5);
                }
                List _tmpTextLayers = ListTextLayerConverter.toList(_tmp_3);
                _item_1.setTextLayers(_tmpTextLayers);
                String _tmp_4;
                if (_stmt.isNull(_columnIndexOfName_6)) {
                    _tmp_4 = null;
                } else {
                    _tmp_4 = _stmt.getText(_columnIndexOfName_6);
                }
                List _tmpLineLayers = ListLineLayerConverter.toList(_tmp_4);
                _item_1.setLineLayers(_tmpLineLayers);
                String _tmp_5;
                if (_stmt.isNull(_columnIndexOfName_7)) {
                    _tmp_5 = null;
                } else {
                    _tmp_5 = _stmt.getText(_columnIndexOfName_7);
                }
                // status_layers is decoded with the same ListTextLayerConverter as text_layers.
                List _tmpStatusLayers = ListTextLayerConverter.toList(_tmp_5);
                _item_1.setStatusLayers(_tmpStatusLayers);
                String _tmp_6;
                if (_stmt.isNull(_columnIndexOfName_8)) {
                    _tmp_6 = null;
                } else {
                    _tmp_6 = _stmt.getText(_columnIndexOfName_8);
                }
                // toc_style text goes through TocStyleConverter in the same way.
                _item_1.setTocStyle(TocStyleConverter.toTocStyle(_tmp_6));
                // Appended to the list shared by every content item that references this style id.
                _tmpRelation.add(_item_1);
            }
        } finally {
            _stmt.close();

        }
    }

    /**
     * Checks that the batch map is non-null, then delegates to readItemStyles and returns Unit for
     * the static wrapper.
     */
    private static final Unit loadItemStyleRelations(TWXSearchDao_Impl impl, SQLiteConnection _connection,ArrayMap map) throws Exception {
        Intrinsics.checkNotNullParameter(map, "_tmpMap");

        impl.readItemStyles(_connection, map);
        return Unit.INSTANCE;
    }

    /**
     * Static entry used by the batching loop in readCollections; it forwards to the private
     * loader.
     */
    public static Unit fetchCollectionRelations(TWXSearchDao_Impl impl, final SQLiteConnection _connection,ArrayMap map) throws Exception {
        return loadCollectionRelations(impl, _connection, map);
    }

    /**
     * Static entry used by the batching loop in readItemStyles.
     */
    public static Unit fetchItemStyleRelations(TWXSearchDao_Impl impl,final SQLiteConnection _connection, ArrayMap map) throws Exception {
        return loadItemStyleRelations(impl, _connection, map);
    }

    /**
     * Reorders its arguments into queryItems' parameter order and returns that method's result
     * list unchanged.
     */
    public static List runItemsQuery(String text, List args,TWXSearchDao_Impl impl, SQLiteConnection connection) {
        return queryItems(connection, text, args,impl);
    }

    /**
     * Runs _sql on the given connection with items bound as parameters and returns one
     * TWXContentItemWithRelation per result row, in row order. Related styles and collections are
     * loaded between the two passes over the statement.
     */
    private static final List queryItems(SQLiteConnection _connection, String _sql, List items, TWXSearchDao_Impl impl) {
        try {
            Intrinsics.checkNotNullParameter(_connection, "_connection");
            SQLiteStatement _stmt = _connection.prepare(_sql);
            try {
                // Each element is bound in order starting at index 1, so the list must have one
                // entry per placeholder in _sql.
                if (items != null) {
                    int _idx = 1;

                    Iterator iterator = items.iterator();
                    while (iterator.hasNext()) {
                        String _item = (String)iterator.next();

                        // A null element is bound as SQL NULL rather than as text.
                        if (_item == null) {
                            _stmt.bindNull(_idx);
                        } else {
                            _stmt.bindText(_idx, _item);
                        }
                        _idx++;
                    }
                } else {
                    // A null list binds NULL to the single placeholder that getItemss reserves for
                    // this case. Because "id IN (NULL)" is never true in SQL, that query returns
                    // no rows.
                    _stmt.bindNull(1);
                }

                // Each lookup throws if the result set lacks the column, so a schema change to
                // content_items fails here instead of reading the wrong data.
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
                int _cursorIndexOfIsFree = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "is_free");
                int _cursorIndexOfIsMostRecent = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "is_most_recent");
                int _cursorIndexOfProductIdentifier = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "product_identifier");
                int _cursorIndexOfContentSize = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "content_size");
                int _cursorIndexOfContentVersion_1 = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "content_version");
                int _cursorIndexOfLastVisit_1 = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "last_visit");
                int _cursorIndexOfShowInToc_1 = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "show_in_toc");
                int _cursorIndexOfShowInBrowse = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "show_in_browse");
                int _cursorIndexOfShowInDetail = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "show_in_detail");
                int _cursorIndexOfHasContent_1 = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "has_content");
                int _cursorIndexOfData = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "content_data");
                int _cursorIndexOfContentUrlString = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "content_url_string");
                int _cursorIndexOfContentType_1 = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "content_type");
                int _cursorIndexOfContentTemplate_1 = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "content_template");
                int _cursorIndexOfTextLibrary = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "text_library");
                int _cursorIndexOfImageLibrary = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "image_library");
                int _cursorIndexOfPreviewImageLibrary = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "preview_image_library");
                int _cursorIndexOfDiskUsage = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "disk_usage");
                int _cursorIndexOfSortOrder = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "sort_order");
                int _cursorIndexOfPurchaseTitle = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "purchase_title");
                int _cursorIndexOfPurchaseInfo = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "purchase_info");
                int _cursorIndexOfPublishedOn = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "published_on");
                // Maps from a related id to the list that will receive its rows; both start empty
                // and grow in the first pass.
                ArrayMap _collectionCellStylesMap = new ArrayMap(0);
                ArrayMap _collectionTargetCollectionsMap = new ArrayMap(0);

                // First pass: collect the keys of the related rows
                while (_stmt.step()) {
                    String _tmp_1;
                    String _tmp;
                    if (_stmt.isNull(_cursorIndexOfCellStyleId)) {
                        _tmp_1 = null;
                    } else {
                        _tmp_1 = _stmt.getText(_cursorIndexOfCellStyleId);
                    }

                    // Only the first row carrying a given style id creates a list. Later rows with
                    // the same id reuse it, so each style is queried once.
                    if (_tmp_1 != null && !_collectionCellStylesMap.containsKey(_tmp_1)) {
                        _collectionCellStylesMap.put(_tmp_1, new ArrayList());
                    }
                    if (_stmt.isNull(_cursorIndexOfTargetCollectionId)) {
                        _tmp = null;
                    } else {
                        _tmp = _stmt.getText(_cursorIndexOfTargetCollectionId);
                    }
                    // The same de-duplication applies to target collection ids.
                    if (_tmp != null && !_collectionTargetCollectionsMap.containsKey(_tmp)) {
                        _collectionTargetCollectionsMap.put(_tmp, new ArrayList());
                    }

                }

                // Rewinds the statement so the second loop steps through the same rows again.
                // SQLite's reset keeps the bound parameters, so nothing needs rebinding.
                _stmt.reset();

                // Both relation maps must be filled before the second pass, because that pass
                // looks up each row's list by key. The style and collection reads do not depend on
                // each other.
                impl.readItemStyles(_connection,
            _collectionCellStylesMap);
                impl.readCollections(_connection,
                        _collectionTargetCollectionsMap);
                ArrayList _result = new ArrayList();


                // Declared outside the loop; for each row it holds the product_identifier value,
                // which is passed to the constructor in that position.
                String _tmpSortOrder;
                while (_stmt.step()) {
                    TWXContentItem contentItem;
                    String _tmp_2;
                    String _tmp_3;
                    String _tmp_4;
                    String _tmp_5;
                    String _tmp_6;
                    String _tmp_7;
                    String _tmp_8;
                    String _tmp_9;
                    // When every column of the row is NULL, the item is null, but a relation
                    // wrapper is still added with empty style and collection lists.
                    if (_stmt.isNull(_cursorIndexOfId) && _stmt.isNull(_cursorIndexOfProjectId) && _stmt.isNull(_cursorIndexOfCollectionId) && _stmt.isNull(_cursorIndexOfCellStyleId) && _stmt.isNull(_cursorIndexOfTargetContentItemId) && _stmt.isNull(_cursorIndexOfTargetCollectionId) && _stmt.isNull(_cursorIndexOfName) && _stmt.isNull(_cursorIndexOfTitle) && _stmt.isNull(_cursorIndexOfArticleUrl) && _stmt.isNull(_cursorIndexOfSharingText) && _stmt.isNull(_cursorIndexOfIsFree) && _stmt.isNull(_cursorIndexOfIsMostRecent) && _stmt.isNull(_cursorIndexOfProductIdentifier) && _stmt.isNull(_cursorIndexOfContentSize) && _stmt.isNull(_cursorIndexOfContentVersion_1) && _stmt.isNull(_cursorIndexOfLastVisit_1) && _stmt.isNull(_cursorIndexOfShowInToc_1) && _stmt.isNull(_cursorIndexOfShowInBrowse) && _stmt.isNull(_cursorIndexOfShowInDetail) && _stmt.isNull(_cursorIndexOfHasContent_1) && _stmt.isNull(_cursorIndexOfData) && _stmt.isNull(_cursorIndexOfContentUrlString) && _stmt.isNull(_cursorIndexOfContentType_1) && _stmt.isNull(_cursorIndexOfContentTemplate_1) && _stmt.isNull(_cursorIndexOfTextLibrary) && _stmt.isNull(_cursorIndexOfImageLibrary) && _stmt.isNull(_cursorIndexOfPreviewImageLibrary) && _stmt.isNull(_cursorIndexOfDiskUsage) && _stmt.isNull(_cursorIndexOfSortOrder) && _stmt.isNull(_cursorIndexOfPurchaseTitle) && _stmt.isNull(_cursorIndexOfPurchaseInfo) && _stmt.isNull(_cursorIndexOfPublishedOn)) {
                        contentItem = null;
                    } else {
                        String _tmpId;
                        // id is read without a null check, unlike the columns that follow it.
                        _tmpId = _stmt.getText(_cursorIndexOfId);

                        if (_stmt.isNull(_cursorIndexOfProjectId)) {
                            _tmp_2 = null;
                        } else {
                            _tmp_2 = _stmt.getText(_cursorIndexOfProjectId);
                        }
                        if (_stmt.isNull(_cursorIndexOfCollectionId)) {
                            _tmp_3 = null;
                        } else {
                            _tmp_3 = _stmt.getText(_cursorIndexOfCollectionId);
                        }
                        if (_stmt.isNull(_cursorIndexOfCellStyleId)) {
                            _tmp_4 = null;
                        } else {
                            _tmp_4 = _stmt.getText(_cursorIndexOfCellStyleId);
                        }

                        if (_stmt.isNull(_cursorIndexOfTargetContentItemId)) {
                            _tmp_5 = null;
                        } else {
                            _tmp_5 = _stmt.getText(_cursorIndexOfTargetContentItemId);
                        }

                        if (_stmt.isNull(_cursorIndexOfTargetCollectionId)) {
                            _tmp_6 = null;
                        } else {
                            _tmp_6 = _stmt.getText(_cursorIndexOfTargetCollectionId);
                        }

                        if (_stmt.isNull(_cursorIndexOfName)) {
                            _tmp_7 = null;
                        } else {
                            _tmp_7 = _stmt.getText(_cursorIndexOfName);
                        }

                        if (_stmt.isNull(_cursorIndexOfTitle)) {
                            _tmp_8 = null;
                        } else {
                            _tmp_8 = _stmt.getText(_cursorIndexOfTitle);
                        }

                        if (_stmt.isNull(_cursorIndexOfArticleUrl)) {
                            _tmp_9 = null;
                        } else {
                            _tmp_9 = _stmt.getText(_cursorIndexOfArticleUrl);
                        }

                        String _tmpSharingText;
                        if (_stmt.isNull(_cursorIndexOfSharingText)) {
                            _tmpSharingText = null;
                        } else {
                            _tmpSharingText = _stmt.getText(_cursorIndexOfSharingText);
                        }
                        // Flag columns are read as integers, and any non-zero value counts as
                        // true.
                        boolean _tmpIsFree = (int)_stmt.getLong(_cursorIndexOfIsFree) != 0;
                        boolean _tmpIsMostRecent = (int)_stmt.getLong(_cursorIndexOfIsMostRecent) != 0;
                        if (_stmt.isNull(_cursorIndexOfProductIdentifier)) {
                            _tmpSortOrder = null;
                        } else {
                            _tmpSortOrder = _stmt.getText(_cursorIndexOfProductIdentifier);
                        }
                        // Size and version are read as longs with no null check.
                        long _tmpContentSize = _stmt.getLong(_cursorIndexOfContentSize);
                        long _tmpContentVersion = _stmt.getLong(_cursorIndexOfContentVersion_1);
                        Long _tmp_11;
                        if (_stmt.isNull(_cursorIndexOfLastVisit_1)) {
                            _tmp_11 = null;
                        } else {
                            _tmp_11 = _stmt.getLong(_cursorIndexOfLastVisit_1);
                        }
                        // A NULL last_visit reaches DateTypeConverter as a null Long.
                        Date _tmpLastVisit = DateTypeConverter.toDate(_tmp_11);
                        boolean _tmpShowInToc = (int)_stmt.getLong(_cursorIndexOfShowInToc_1) != 0;
                        boolean _tmpShowInBrowse = (int)_stmt.getLong(_cursorIndexOfShowInBrowse) != 0;
                        boolean _tmpShowInDetail = (int)_stmt.getLong(_cursorIndexOfShowInDetail) != 0;
                        boolean _tmpHasContent = (int)_stmt.getLong(_cursorIndexOfHasContent_1) != 0;
                        String _tmpData_1;
                        if (_stmt.isNull(_cursorIndexOfData)) {
                            _tmpData_1 = null;
                        } else {
                            _tmpData_1 = _stmt.getText(_cursorIndexOfData);
                        }

                        String _tmpContentUrlString;
                        if (_stmt.isNull(_cursorIndexOfContentUrlString)) {
                            _tmpContentUrlString = null;
                        } else {
                            _tmpContentUrlString = _stmt.getText(_cursorIndexOfContentUrlString);
                        }
                        String _tmpContentType_1;
                        if (_stmt.isNull(_cursorIndexOfContentType_1)) {
                            _tmpContentType_1 = null;
                        } else {
                            _tmpContentType_1 = _stmt.getText(_cursorIndexOfContentType_1);
                        }
                        String _tmpContentTemplate_1;
                        if (_stmt.isNull(_cursorIndexOfContentTemplate_1)) {
                            _tmpContentTemplate_1 = null;
                        } else {
                            _tmpContentTemplate_1 = _stmt.getText(_cursorIndexOfContentTemplate_1);
                        }
                        String _tmpTextLibrary;
                        if (_stmt.isNull(_cursorIndexOfTextLibrary)) {
                            _tmpTextLibrary = null;
                        } else {
                            _tmpTextLibrary = _stmt.getText(_cursorIndexOfTextLibrary);
                        }

                        // text_library is decoded with toMap, while the two image library columns
                        // use toMapWithNullableKeys.
                        Map _tmpTextLibrary_1 = impl.__mapConverters.toMap(_tmpTextLibrary);
                        String _tmpImageLibrary_1;
                        if (_stmt.isNull(_cursorIndexOfImageLibrary)) {
                            _tmpImageLibrary_1 = null;
                        } else {
                            _tmpImageLibrary_1 = _stmt.getText(_cursorIndexOfImageLibrary);
                        }
                        Map _tmpImageLibrary = impl.__mapConverters.toMapWithNullableKeys(_tmpImageLibrary_1);
                        String _tmpPreviewImageLibrary_1;
                        if (_stmt.isNull(_cursorIndexOfPreviewImageLibrary)) {
                            _tmpPreviewImageLibrary_1 = null;
                        } else {
                            _tmpPreviewImageLibrary_1 = _stmt.getText(_cursorIndexOfPreviewImageLibrary);
                        }
                        Map _tmpPreviewImageLibrary = impl.__mapConverters.toMapWithNullableKeys(_tmpPreviewImageLibrary_1);
                        long _tmpDiskUsage = _stmt.getLong(_cursorIndexOfDiskUsage);
                        // sort_order goes into this long; the similarly named string declared
                        // before the loop holds product_identifier.
                        long _tmpSort_order = _stmt.getLong(_cursorIndexOfSortOrder);
                        String _tmpPurchaseTitle;
                        if (_stmt.isNull(_cursorIndexOfPurchaseTitle)) {
                            _tmpPurchaseTitle = null;
                        } else {
                            _tmpPurchaseTitle = _stmt.getText(_cursorIndexOfPurchaseTitle);
                        }
                        String _tmpPurchaseInfo;
                        if (_stmt.isNull(_cursorIndexOfPurchaseInfo)) {
                            _tmpPurchaseInfo = null;
                        } else {
                            _tmpPurchaseInfo = _stmt.getText(_cursorIndexOfPurchaseInfo);
                        }
                        Integer _tmp_16;
                        if (_stmt.isNull(_cursorIndexOfPublishedOn)) {
                            _tmp_16 = null;
                        } else {
                            // published_on is narrowed from long to int; NULL stays null.
                            _tmp_16 = (int)_stmt.getLong(_cursorIndexOfPublishedOn);
                        }


                        Integer _tmpPublishedOn = _tmp_16 != null ? _tmp_16 : null;

                        // Arguments are positional in the constructor's order, which differs from
                        // the column index order above (for example, product_identifier comes
                        // before content_size).
                        contentItem = new TWXContentItem(
                        _tmpId,
                        _tmp_2,
                        _tmp_3,
                        _tmp_4,
                        _tmp_5,
                        _tmp_6,
                        _tmp_7,
                        _tmp_8,
                        _tmp_9,
                        _tmpSharingText,
                        _tmpIsFree,
                        _tmpIsMostRecent,
                        _tmpSortOrder,
                        _tmpContentSize,
                        _tmpContentVersion,
                        _tmpLastVisit,
                        _tmpShowInToc,
                        _tmpShowInBrowse,
                        _tmpShowInDetail,
                        _tmpHasContent,
                        _tmpData_1,
                        _tmpContentUrlString,
                        _tmpContentType_1,
                        _tmpContentTemplate_1,
                        _tmpTextLibrary_1,
                        _tmpImageLibrary,
                        _tmpPreviewImageLibrary,
                        _tmpDiskUsage,
                        _tmpSort_order,
                        _tmpPurchaseTitle,
                        _tmpPurchaseInfo,
                        _tmpPublishedOn
                );
                    }
                    // Re-reads cell_style_id so the lookup also works for rows whose item is null.
                    String _tmp_29;
                    if (_stmt.isNull(_cursorIndexOfCellStyleId)) {
                        _tmp_29 = null;
                    } else {
                        _tmp_29 = _stmt.getText(_cursorIndexOfCellStyleId);
                    }
                    List _tmpCellStylesCollection;
                    if (_tmp_29 != null) {
                        // getValue throws if the key is missing. Every non-null cell_style_id was
                        // inserted during the first pass, so each lookup finds the list that
                        // readItemStyles filled, which may still be empty.
                        Object _instance = MapsKt.getValue(_collectionCellStylesMap, _tmp_29);
                        Intrinsics.checkNotNullExpressionValue(_instance, "getValue(...)");
                        _tmpCellStylesCollection = (List)_instance;
                    } else {
                        // A row with no style id gets its own new empty list.
                        _tmpCellStylesCollection = new ArrayList();
                    }
                    String _tmp_30;
                    if (_stmt.isNull(_cursorIndexOfTargetCollectionId)) {
                        _tmp_30 = null;
                    } else {
                        _tmp_30 = _stmt.getText(_cursorIndexOfTargetCollectionId);
                    }
                    List _tmpTargetCollectionRelations;
                    if (_tmp_30 != null) {
                        // Same lookup for target_collection_id; every non-null key was added
                        // during the first pass.
                        Object _instance = MapsKt.getValue(_collectionTargetCollectionsMap, _tmp_30);
                        Intrinsics.checkNotNullExpressionValue(_instance, "getValue(...)");
                        _tmpTargetCollectionRelations = (List)_instance;
                    } else {
                        _tmpTargetCollectionRelations = new ArrayList();
                    }
                    // Wraps the item, which may be null, together with the lists. The lists are
                    // shared, so changing one wrapper's list changes it for every row with the
                    // same key.
                    TWXContentItemWithRelation relations = new TWXContentItemWithRelation();
                    relations.setItem(contentItem);
                    relations.setItemStyle(_tmpCellStylesCollection);
                    relations.setCollections(_tmpTargetCollectionRelations);

                    // Results keep the order in which the statement produced its rows.
                    _result.add(relations);
                }


                return _result;

            } finally {
                _stmt.close();

            }
        } catch (Throwable thrown) {
            // Rethrows the original throwable, checked or not, without wrapping it; the statement
            // has already been closed by the inner finally.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Queries content_items for the given ids. A null list still gets one placeholder, to which
     * queryItems binds NULL. The two true flags ask performBlocking for a read-only connection
     * inside a transaction, and the query object carries the SQL, the list and this DAO.
     */
    @Override
    public List<TWXContentItemWithRelation> getItemss(List<String> list) {

        StringBuilder _stringBuilder = new StringBuilder("SELECT * FROM content_items ci WHERE ci.id IN (");
        // For three ids this produces "IN (?,?,?) ", and for a null list "IN (?) ".
        StringUtil.appendPlaceholders(_stringBuilder, list == null ? 1 : list.size());
        _stringBuilder.append(") ");

        String _sql = _stringBuilder.toString();

        Intrinsics.checkNotNullExpressionValue(_sql, "toString(...)");



        return (List) DBUtil.performBlocking(
                __db,
                true,
                true,
                new MixedArgsQuery(
                        _sql,
                        list,
                        this,
                        4
                )
        );

    }

    // Rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is unchecked and erased, so any throwable passes through without a throws
        // clause. The RuntimeException return type lets callers write "throw sneakyThrow(...)".
        throw (T) thrown;
    }

    public static final class Companion {
        /**
         * Forwards to the private no-argument constructor; the marker argument is not used.
         */
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        private Companion() {
        }

        /**
         * Returns an empty list, so this DAO reports no required converters.
         */
        public final List<KClass<?>> getRequiredConverters() {
            return EmptyList.INSTANCE;
        }
    }
}
