/*
 * Reads browsable content items from the content_items table and attaches each item's style rows
 * and its target collection rows, fetched by key. getCount counts the browsable items in one
 * collection. getItems and getContentItemWithRelation run a main query and walk its rows once to
 * gather the distinct cell_style_id and target_collection_id values into two ArrayMaps of empty
 * lists. They then reset the statement, let the two private fetch methods fill those lists, and
 * walk the rows a second time to build TWXContentItemWithRelation results. The fetch methods split
 * key sets larger than the bind-parameter limit into batches by calling themselves. All queries
 * run on a connection handed in by DBUtil.performBlocking, and statements are closed in finally
 * blocks.
 */
package com.allalin.articlelibrary.data.room.dao.items;

import androidx.sqlite.SQLiteConnection;
import androidx.sqlite.SQLiteStatement;

import androidx.room.util.DBUtil;
import androidx.room.util.SQLiteStatementUtil;
import androidx.room.util.StringUtil;

import kotlin.collections.EmptyList;
import kotlin.collections.MapsKt;

import kotlin.reflect.KClass;

import androidx.room.RoomDatabase;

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

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import androidx.collection.ArrayMap;

/**
 * Implements TWXBrowseDao on top of a RoomDatabase. Each public method opens its own blocking
 * database call, so no cursor or statement outlives a single method call.
 */
@SuppressWarnings("unchecked")
public final class TWXBrowseDao_Impl implements TWXBrowseDao {
  /**
   * Single shared instance exposing getRequiredConverters; it holds no state.
   */
  public static final Companion Companion = new Companion();

  /**
   * Database whose connections every query runs on; it is passed to DBUtil.performBlocking on each
   * call and never replaced.
   */
  private final RoomDatabase __db;

  /**
   * One MapConverters instance shared by all calls of this DAO; it decodes the text, image and
   * preview image library columns into maps. The other converters are called statically.
   */
  private final MapConverters __mapConverters = new MapConverters();

  /**
   * Stores the database only; nothing is queried until a DAO method is called.
   */
  public TWXBrowseDao_Impl(final RoomDatabase __db) {
    this.__db = __db;
  }

  /**
   * Fills the lists in _map with item_styles rows whose id equals the map key. The caller must
   * pre-register every key with an empty list; rows are appended to those same list objects, so
   * the caller sees the results without any return value. Keys with no matching row keep an empty
   * list.
   */
  private void __fetchRelationshipitemStylesAscomAllalinArticlelibraryDataRoomModelsTWXItemStyle(
      final SQLiteConnection _connection, final ArrayMap<String, List<TWXItemStyle>> _map) {
    // No keys means no query; an IN () clause with zero placeholders is never built.
    if (_map.isEmpty()) {
      return;
    }
    // Each key becomes one bind parameter. With a limit of 999 and 2001 keys, the loop below makes
    // recursive calls with 999, 999 and then 3 keys. Each of those calls is at or under the limit,
    // so it takes the single-query path instead of recursing again.
    if (_map.size() > RoomDatabase.MAX_BIND_PARAMETER_CNT) {
      // fetch in batches so that each IN clause stays within the bind parameter limit
      final ArrayMap<String, List<TWXItemStyle>> _tmpMap = new ArrayMap<>(RoomDatabase.MAX_BIND_PARAMETER_CNT);
      // The size is captured once; _map is only read here, so it stays fixed while the batches are
      // copied.
      final int _limit = _map.size();
      int _mapIndex = 0;
      int _tmpCount = 0;
      while (_mapIndex < _limit) {
        // The value copied is the caller's own list object, so rows the recursive call adds land
        // in _map's lists. Clearing _tmpMap afterwards drops only the references, not the fetched
        // rows.
        _tmpMap.put(_map.keyAt(_mapIndex), _map.valueAt(_mapIndex));
        _mapIndex++;
        _tmpCount++;
        // A full batch is flushed as soon as it reaches the limit, so no batch ever exceeds it.
        if (_tmpCount == RoomDatabase.MAX_BIND_PARAMETER_CNT) {
          __fetchRelationshipitemStylesAscomAllalinArticlelibraryDataRoomModelsTWXItemStyle(_connection, _tmpMap);
          _tmpMap.clear();
          _tmpCount = 0;
        }
      }
      // Flushes the last partial batch; when the size is an exact multiple of the limit, the count
      // is zero here and no empty call is made.
      if (_tmpCount > 0) {
        __fetchRelationshipitemStylesAscomAllalinArticlelibraryDataRoomModelsTWXItemStyle(_connection, _tmpMap);
      }
      // The batched path is complete, so the single-query code below must not run on the full map.
      return;
    }
    final StringBuilder _stringBuilder = new StringBuilder();
    // The column order in this SELECT fixes the positional indexes 0 to 10 read below. Adding,
    // removing or reordering a column requires every getText/getDouble index to be shifted to
    // match.
    _stringBuilder.append("SELECT `id`,`coll_span`,`project_id`,`row_span`,`row_height`,`background_color`,`image_layers`,`text_layers`,`line_layers`,`status_layers`,`toc_style` FROM `item_styles` WHERE `id` IN (");
    final int _inputSize = _map.size();
    // Appends one "?" per key, comma-separated. For three keys the SQL ends in IN (?,?,?).
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final SQLiteStatement _stmt = _connection.prepare(_sql);
    int _argIndex = 1;
    // Binds the keys in keySet iteration order starting at index 1. The order only has to cover
    // each placeholder once, because rows are matched back to lists by their id value, not by
    // position.
    for (String _item : _map.keySet()) {
      _stmt.bindText(_argIndex, _item);
      _argIndex++;
    }
    try {
      // If no id column is found, the method returns with every list still empty; the finally
      // block still closes the statement.
      final int _itemKeyIndex = SQLiteStatementUtil.getColumnIndex(_stmt, "id");
      if (_itemKeyIndex == -1) {
        return;
      }
      while (_stmt.step()) {
        final String _tmpKey;
        _tmpKey = _stmt.getText(_itemKeyIndex);
        // Rows are routed by exact string match on id. A row whose id is not a key in this map is
        // skipped rather than creating a new entry.
        final List<TWXItemStyle> _collection = _map.get(_tmpKey);
        if (_collection != null) {
          // TWXItemStyle is built with its no-argument constructor and filled through setters,
          // unlike TWXCollection below, which takes all values in its constructor.
          final TWXItemStyle _item_1 = new TWXItemStyle();
          final String _tmpId;
          _tmpId = _stmt.getText(0);
          _item_1.setId(_tmpId);
          final Double _tmpColSpan;
          // The span and height columns are read with getDouble without a null check and boxed
          // into Double.
          _tmpColSpan = _stmt.getDouble(1);
          _item_1.setColSpan(_tmpColSpan);
          final String _tmpProjectId;
          if (_stmt.isNull(2)) {
            _tmpProjectId = null;
          } else {
            _tmpProjectId = _stmt.getText(2);
          }
          _item_1.setProjectId(_tmpProjectId);
          final Double _tmpRowSpan;
          _tmpRowSpan = _stmt.getDouble(3);
          _item_1.setRowSpan(_tmpRowSpan);
          final Double _tmpRowHeight;
          _tmpRowHeight = _stmt.getDouble(4);
          _item_1.setRowHeight(_tmpRowHeight);
          final String _tmp_1;
          if (_stmt.isNull(5)) {
            _tmp_1 = null;
          } else {
            _tmp_1 = _stmt.getText(5);
          }
          // The stored text is decoded into the style's color object; a NULL column passes null to
          // the converter.
          _item_1.setBackgroundColor(ColorStyleConverter.toTWXColor(_tmp_1));
          final String _tmp_2;
          if (_stmt.isNull(6)) {
            _tmp_2 = null;
          } else {
            _tmp_2 = _stmt.getText(6);
          }
          // Image, text, line and status layers are each stored as one text column and decoded
          // into lists by their converters.
          _item_1.setImageLayers(ImageListLayerConverter.toList(_tmp_2));
          final String _tmp_3;
          if (_stmt.isNull(7)) {
            _tmp_3 = null;
          } else {
            _tmp_3 = _stmt.getText(7);
          }
          _item_1.setTextLayers(ListTextLayerConverter.toList(_tmp_3));
          final String _tmp_4;
          if (_stmt.isNull(8)) {
            _tmp_4 = null;
          } else {
            _tmp_4 = _stmt.getText(8);
          }
          _item_1.setLineLayers(ListLineLayerConverter.toList(_tmp_4));
          final String _tmp_5;
          if (_stmt.isNull(9)) {
            _tmp_5 = null;
          } else {
            _tmp_5 = _stmt.getText(9);
          }
          // status_layers is decoded with the same converter as text_layers, so both produce the
          // same list type.
          _item_1.setStatusLayers(ListTextLayerConverter.toList(_tmp_5));
          final String _tmp_6;
          if (_stmt.isNull(10)) {
            _tmp_6 = null;
          } else {
            _tmp_6 = _stmt.getText(10);
          }
          _item_1.setTocStyle(TocStyleConverter.toTocStyle(_tmp_6));
          // Appends to the list the caller registered for this key. Every content item that shares
          // this style id later receives this same list instance.
          _collection.add(_item_1);
        }
      }
    } finally {
      // Closes the statement on normal completion, on the early return when id is missing, and
      // when reading a row throws.
      _stmt.close();
    }
  }

  /**
   * Fills the lists in _map with collections rows whose id equals the map key, using the same
   * batching, binding and routing rules as the item style fetch above. The callers key this map by
   * a content item's target_collection_id, so each list holds the collection an item points to.
   */
  private void __fetchRelationshipcollectionsAscomAllalinArticlelibraryDataRoomModelsTWXCollection(
      final SQLiteConnection _connection,
      final ArrayMap<String, List<TWXCollection>> _map) {
    if (_map.isEmpty()) {
      return;
    }
    // Batches oversized key sets exactly as in the item style fetch: full batches at the limit,
    // then one remainder batch. The shared list objects carry the results back to _map.
    if (_map.size() > RoomDatabase.MAX_BIND_PARAMETER_CNT) {
      // fetch in batches so that each IN clause stays within the bind parameter limit
      final ArrayMap<String, List<TWXCollection>> _tmpMap = new ArrayMap<>(RoomDatabase.MAX_BIND_PARAMETER_CNT);
      final int _limit = _map.size();
      int _mapIndex = 0;
      int _tmpCount = 0;
      while (_mapIndex < _limit) {
        _tmpMap.put(_map.keyAt(_mapIndex), _map.valueAt(_mapIndex));
        _mapIndex++;
        _tmpCount++;
        if (_tmpCount == RoomDatabase.MAX_BIND_PARAMETER_CNT) {
          __fetchRelationshipcollectionsAscomAllalinArticlelibraryDataRoomModelsTWXCollection(_connection, _tmpMap);
          _tmpMap.clear();
          _tmpCount = 0;
        }
      }
      if (_tmpCount > 0) {
        __fetchRelationshipcollectionsAscomAllalinArticlelibraryDataRoomModelsTWXCollection(_connection, _tmpMap);
      }
      return;
    }
    final StringBuilder _stringBuilder = new StringBuilder();
    // 23 columns are selected, and the indexes 0 to 22 used below follow this order. The
    // constructor call at the end takes the values in the same order.
    _stringBuilder.append("SELECT `id`,`paid_collection_id`,`preview_collection_id`,`collection_style_id`,`project_id`,`name`,`title`,`is_free`,`is_most_recent`,`is_root`,`requires_entitlements`,`product_identifier`,`sort_mode`,`open_collection_as`,`previous_open_collection_as`,`sort_order`,`purchase_title`,`purchase_info`,`is_offline`,`is_atomic`,`published_on`,`created_on`,`is_hamburger_menu` FROM `collections` WHERE `id` IN (");
    final int _inputSize = _map.size();
    // One placeholder is written per key, matching the keys bound below one for one.
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final SQLiteStatement _stmt = _connection.prepare(_sql);
    int _argIndex = 1;
    for (String _item : _map.keySet()) {
      _stmt.bindText(_argIndex, _item);
      _argIndex++;
    }
    try {
      // A missing id column returns early with every list left empty.
      final int _itemKeyIndex = SQLiteStatementUtil.getColumnIndex(_stmt, "id");
      if (_itemKeyIndex == -1) {
        return;
      }
      while (_stmt.step()) {
        final String _tmpKey;
        _tmpKey = _stmt.getText(_itemKeyIndex);
        // Rows whose id is not among this batch's keys are ignored.
        final List<TWXCollection> _collection = _map.get(_tmpKey);
        if (_collection != null) {
          final TWXCollection _item_1;
          final String _tmpId;
          _tmpId = _stmt.getText(0);
          final String _tmpPaidCollectionId;
          if (_stmt.isNull(1)) {
            _tmpPaidCollectionId = null;
          } else {
            _tmpPaidCollectionId = _stmt.getText(1);
          }
          final String _tmpPreviewCollectionId;
          if (_stmt.isNull(2)) {
            _tmpPreviewCollectionId = null;
          } else {
            _tmpPreviewCollectionId = _stmt.getText(2);
          }
          final String _tmpCollectionStyleId;
          if (_stmt.isNull(3)) {
            _tmpCollectionStyleId = null;
          } else {
            _tmpCollectionStyleId = _stmt.getText(3);
          }
          final String _tmpProjectId;
          if (_stmt.isNull(4)) {
            _tmpProjectId = null;
          } else {
            _tmpProjectId = _stmt.getText(4);
          }
          final String _tmpName;
          if (_stmt.isNull(5)) {
            _tmpName = null;
          } else {
            _tmpName = _stmt.getText(5);
          }
          final String _tmpTitle;
          if (_stmt.isNull(6)) {
            _tmpTitle = null;
          } else {
            _tmpTitle = _stmt.getText(6);
          }
          // is_free is the only flag here kept nullable: NULL becomes null, 0 becomes false and
          // any other value becomes true.
          final Boolean _tmpIsFree;
          final Integer _tmp;
          if (_stmt.isNull(7)) {
            _tmp = null;
          } else {
            _tmp = (int) (_stmt.getLong(7));
          }
          // For example, a stored 2 gives true and a stored 0 gives false.
          _tmpIsFree = _tmp == null ? null : _tmp != 0;
          // These flags are read without a null check and become a primitive boolean: any nonzero
          // value is true.
          final boolean _tmpIsMostRecent;
          final int _tmp_1;
          _tmp_1 = (int) (_stmt.getLong(8));
          _tmpIsMostRecent = _tmp_1 != 0;
          final boolean _tmpIsRoot;
          final int _tmp_2;
          _tmp_2 = (int) (_stmt.getLong(9));
          _tmpIsRoot = _tmp_2 != 0;
          final boolean _tmpRequiresEntitlements;
          final int _tmp_3;
          _tmp_3 = (int) (_stmt.getLong(10));
          _tmpRequiresEntitlements = _tmp_3 != 0;
          final String _tmpProductIdentifier;
          if (_stmt.isNull(11)) {
            _tmpProductIdentifier = null;
          } else {
            _tmpProductIdentifier = _stmt.getText(11);
          }
          final String _tmpSortMode;
          if (_stmt.isNull(12)) {
            _tmpSortMode = null;
          } else {
            _tmpSortMode = _stmt.getText(12);
          }
          final String _tmpOpenCollectionAs;
          if (_stmt.isNull(13)) {
            _tmpOpenCollectionAs = null;
          } else {
            _tmpOpenCollectionAs = _stmt.getText(13);
          }
          final String _tmpPreviousOpenCollectionAs;
          if (_stmt.isNull(14)) {
            _tmpPreviousOpenCollectionAs = null;
          } else {
            _tmpPreviousOpenCollectionAs = _stmt.getText(14);
          }
          // sort_order is read as a primitive long with no null check.
          final long _tmpSortOrder;
          _tmpSortOrder = _stmt.getLong(15);
          final String _tmpPurchaseTitle;
          if (_stmt.isNull(16)) {
            _tmpPurchaseTitle = null;
          } else {
            _tmpPurchaseTitle = _stmt.getText(16);
          }
          final String _tmpPurchaseInfo;
          if (_stmt.isNull(17)) {
            _tmpPurchaseInfo = null;
          } else {
            _tmpPurchaseInfo = _stmt.getText(17);
          }
          final boolean _tmpIsOffline;
          final int _tmp_4;
          _tmp_4 = (int) (_stmt.getLong(18));
          _tmpIsOffline = _tmp_4 != 0;
          final boolean _tmpIsAtomic;
          final int _tmp_5;
          _tmp_5 = (int) (_stmt.getLong(19));
          _tmpIsAtomic = _tmp_5 != 0;
          // published_on and created_on are read as long and cast to int, keeping null for NULL
          // columns.
          final Integer _tmpPublishedOn;
          if (_stmt.isNull(20)) {
            _tmpPublishedOn = null;
          } else {
            _tmpPublishedOn = (int) (_stmt.getLong(20));
          }
          final Integer _tmpCreatedOn;
          if (_stmt.isNull(21)) {
            _tmpCreatedOn = null;
          } else {
            _tmpCreatedOn = (int) (_stmt.getLong(21));
          }
          final boolean _tmpIsHamburgerMenu;
          final int _tmp_6;
          _tmp_6 = (int) (_stmt.getLong(22));
          _tmpIsHamburgerMenu = _tmp_6 != 0;
          // The arguments are passed positionally; the order must match the TWXCollection
          // constructor parameter for parameter, or values would land in the wrong fields.
          _item_1 = new TWXCollection(_tmpId,_tmpPaidCollectionId,_tmpPreviewCollectionId,_tmpCollectionStyleId,_tmpProjectId,_tmpName,_tmpTitle,_tmpIsFree,_tmpIsMostRecent,_tmpIsRoot,_tmpRequiresEntitlements,_tmpProductIdentifier,_tmpSortMode,_tmpOpenCollectionAs,_tmpPreviousOpenCollectionAs,_tmpSortOrder,_tmpPurchaseTitle,_tmpPurchaseInfo,_tmpIsOffline,_tmpIsAtomic,_tmpPublishedOn,_tmpCreatedOn,_tmpIsHamburgerMenu);
          _collection.add(_item_1);
        }
      }
    } finally {
      _stmt.close();
    }
  }

  /**
   * Returns how many content items in collection id have show_in_browse set to 1. count(id) counts
   * only rows whose id is not NULL.
   */
  @Override
  public int getCount(final String id) {
    // Runs a single read-only statement without opening a transaction, since no follow-up queries
    // depend on it.
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final String _sql = "SELECT count(id) FROM content_items WHERE show_in_browse=1 AND collection_id=?";
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        // A null id is bound as SQL NULL. Because collection_id = NULL is never true in SQL, the
        // count comes back as 0 rather than counting items that have no collection.
        if (id == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, id);
        }
        final int _result;
        // An aggregate count always yields one row; the else branch is a fallback that also yields
        // 0.
        if (_stmt.step()) {
          _result = (int) (_stmt.getLong(0));
        } else {
          _result = 0;
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  /**
   * Returns the browsable items of collection id, ordered by sort_order ascending, each paired
   * with its style list and target collection list. A null id binds NULL, which matches no rows,
   * so the result is an empty list.
   */
  @Override
  public List<TWXContentItemWithRelation> getItems(final String id) {
    // The main query and both relation fetches run inside one read transaction on the same
    // connection. The relation rows are therefore read from the same database state as the items
    // they belong to.
    return DBUtil.performBlocking(__db, true, true, (_connection) -> {
      // The inner join with collections drops items whose collection_id has no matching
      // collections row. The explicit column list fixes the indexes used below, for example 18 for
      // target_collection_id and 21 for cell_style_id, out of 32 columns (0 to 31).
      final String _sql = "SELECT i.id,i.name,i.title,i.article_url,i.sharing_text,i.target_content_item_id,i.is_free,i.is_most_recent,i.product_identifier,i.content_size,i.last_visit,i.show_in_toc,i.show_in_browse,i.show_in_detail,i.has_content,i.content_data,i.content_url_string,i.content_type,i.target_collection_id,i.content_template,i.project_id,i.cell_style_id,i.collection_id,i.content_version,i.disk_usage,i.sort_order,i.purchase_title,i.purchase_info,i.text_library,i.image_library,i.preview_image_library,i.published_on FROM content_items i Join collections c ON c.id=i.collection_id WHERE show_in_browse=1 AND i.collection_id=? ORDER BY i.sort_order ASC";
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (id == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, id);
        }
        // Maps from relation key to the list that will hold the related rows. Keys stay unique, so
        // each style or collection is fetched once however many items share it.
        final ArrayMap<String, List<TWXItemStyle>> _collectionItemStyle = new ArrayMap<>();
        final ArrayMap<String, List<TWXCollection>> _collectionCollections = new ArrayMap<>();
        // First pass: the rows are only read to register keys. No content item is built yet,
        // because the relation lists must be filled before items are assembled.
        while (_stmt.step()) {
          final String _tmpKey;
          // Column 21 is cell_style_id; items with a NULL style id register no key.
          if (_stmt.isNull(21)) {
            _tmpKey = null;
          } else {
            _tmpKey = _stmt.getText(21);
          }
          if (_tmpKey != null) {
            // The containsKey check keeps the first list for a repeated key, so items that share a
            // style id share one list.
            if (!_collectionItemStyle.containsKey(_tmpKey)) {
              _collectionItemStyle.put(_tmpKey, new ArrayList<TWXItemStyle>());
            }
          }
          final String _tmpKey_1;
          // Column 18 is target_collection_id, which is looked up against collections.id by the
          // second fetch.
          if (_stmt.isNull(18)) {
            _tmpKey_1 = null;
          } else {
            _tmpKey_1 = _stmt.getText(18);
          }
          if (_tmpKey_1 != null) {
            if (!_collectionCollections.containsKey(_tmpKey_1)) {
              _collectionCollections.put(_tmpKey_1, new ArrayList<TWXCollection>());
            }
          }
        }
        // Rewinds the statement so the same bound query can be stepped again from the first row in
        // the second pass; the bound id is kept.
        _stmt.reset();
        // Both maps must be completely filled before the second pass, because the results take the
        // very list objects stored in them.
        __fetchRelationshipitemStylesAscomAllalinArticlelibraryDataRoomModelsTWXItemStyle(_connection, _collectionItemStyle);
        __fetchRelationshipcollectionsAscomAllalinArticlelibraryDataRoomModelsTWXCollection(_connection, _collectionCollections);
        final List<TWXContentItemWithRelation> _result = new ArrayList<TWXContentItemWithRelation>();
        // Second pass: builds one result per row of the rewound query, in the same ORDER BY
        // sort_order order.
        while (_stmt.step()) {
          final TWXContentItemWithRelation _item;
          final TWXContentItem _tmpItem;
          // The item is left null only when all 32 columns are NULL; any single non-NULL column
          // produces a full TWXContentItem.
          if (_stmt.isNull(0) && _stmt.isNull(1) && _stmt.isNull(2) && _stmt.isNull(3) && _stmt.isNull(4) && _stmt.isNull(5) && _stmt.isNull(6) && _stmt.isNull(7) && _stmt.isNull(8) && _stmt.isNull(9) && _stmt.isNull(10) && _stmt.isNull(11) && _stmt.isNull(12) && _stmt.isNull(13) && _stmt.isNull(14) && _stmt.isNull(15) && _stmt.isNull(16) && _stmt.isNull(17) && _stmt.isNull(18) && _stmt.isNull(19) && _stmt.isNull(20) && _stmt.isNull(21) && _stmt.isNull(22) && _stmt.isNull(23) && _stmt.isNull(24) && _stmt.isNull(25) && _stmt.isNull(26) && _stmt.isNull(27) && _stmt.isNull(28) && _stmt.isNull(29) && _stmt.isNull(30) && _stmt.isNull(31)) {
            _tmpItem = null;
          } else {
            final String _tmpId;
            // id is read without a null check, unlike most of the other text columns.
            _tmpId = _stmt.getText(0);
            final String _tmpProjectId;
            if (_stmt.isNull(20)) {
              _tmpProjectId = null;
            } else {
              _tmpProjectId = _stmt.getText(20);
            }
            final String _tmpCollectionId;
            if (_stmt.isNull(22)) {
              _tmpCollectionId = null;
            } else {
              _tmpCollectionId = _stmt.getText(22);
            }
            final String _tmpCellStyleId;
            if (_stmt.isNull(21)) {
              _tmpCellStyleId = null;
            } else {
              _tmpCellStyleId = _stmt.getText(21);
            }
            final String _tmpTargetContentItemId;
            if (_stmt.isNull(5)) {
              _tmpTargetContentItemId = null;
            } else {
              _tmpTargetContentItemId = _stmt.getText(5);
            }
            final String _tmpTargetCollectionId;
            if (_stmt.isNull(18)) {
              _tmpTargetCollectionId = null;
            } else {
              _tmpTargetCollectionId = _stmt.getText(18);
            }
            final String _tmpName;
            if (_stmt.isNull(1)) {
              _tmpName = null;
            } else {
              _tmpName = _stmt.getText(1);
            }
            final String _tmpTitle;
            if (_stmt.isNull(2)) {
              _tmpTitle = null;
            } else {
              _tmpTitle = _stmt.getText(2);
            }
            final String _tmpArticleUrl;
            if (_stmt.isNull(3)) {
              _tmpArticleUrl = null;
            } else {
              _tmpArticleUrl = _stmt.getText(3);
            }
            final String _tmpSharingText;
            if (_stmt.isNull(4)) {
              _tmpSharingText = null;
            } else {
              _tmpSharingText = _stmt.getText(4);
            }
            // The flags at columns 6, 7 and 11 to 14 become primitive booleans; any nonzero value
            // is true.
            final boolean _tmpIsFree;
            final int _tmp;
            _tmp = (int) (_stmt.getLong(6));
            _tmpIsFree = _tmp != 0;
            final boolean _tmpIsMostRecent;
            final int _tmp_1;
            _tmp_1 = (int) (_stmt.getLong(7));
            _tmpIsMostRecent = _tmp_1 != 0;
            final String _tmpProductIdentifier;
            if (_stmt.isNull(8)) {
              _tmpProductIdentifier = null;
            } else {
              _tmpProductIdentifier = _stmt.getText(8);
            }
            // content_size, content_version, disk_usage and sort_order are read as primitive longs
            // without null checks.
            final long _tmpContentSize;
            _tmpContentSize = _stmt.getLong(9);
            final long _tmpContentVersion;
            _tmpContentVersion = _stmt.getLong(23);
            final Date _tmpLastVisit;
            final Long _tmp_2;
            if (_stmt.isNull(10)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _stmt.getLong(10);
            }
            // last_visit is stored as a long and converted to a Date; a NULL column passes null to
            // the converter.
            _tmpLastVisit = DateTypeConverter.toDate(_tmp_2);
            final boolean _tmpShowInToc;
            final int _tmp_3;
            _tmp_3 = (int) (_stmt.getLong(11));
            _tmpShowInToc = _tmp_3 != 0;
            final boolean _tmpShowInBrowse;
            final int _tmp_4;
            _tmp_4 = (int) (_stmt.getLong(12));
            _tmpShowInBrowse = _tmp_4 != 0;
            final boolean _tmpShowInDetail;
            final int _tmp_5;
            _tmp_5 = (int) (_stmt.getLong(13));
            _tmpShowInDetail = _tmp_5 != 0;
            final boolean _tmpHasContent;
            final int _tmp_6;
            _tmp_6 = (int) (_stmt.getLong(14));
            _tmpHasContent = _tmp_6 != 0;
            final String _tmpContentData;
            if (_stmt.isNull(15)) {
              _tmpContentData = null;
            } else {
              _tmpContentData = _stmt.getText(15);
            }
            final String _tmpContentUrlString;
            if (_stmt.isNull(16)) {
              _tmpContentUrlString = null;
            } else {
              _tmpContentUrlString = _stmt.getText(16);
            }
            final String _tmpContentType;
            if (_stmt.isNull(17)) {
              _tmpContentType = null;
            } else {
              _tmpContentType = _stmt.getText(17);
            }
            final String _tmpContentTemplate;
            if (_stmt.isNull(19)) {
              _tmpContentTemplate = null;
            } else {
              _tmpContentTemplate = _stmt.getText(19);
            }
            final Map<String, String> _tmpTextLibrary;
            final String _tmp_7;
            if (_stmt.isNull(28)) {
              _tmp_7 = null;
            } else {
              _tmp_7 = _stmt.getText(28);
            }
            // text_library is decoded with toMap, while the two image libraries below use
            // toMapWithNullableKeys. Keep the converter paired with each column when changing it.
            _tmpTextLibrary = __mapConverters.toMap(_tmp_7);
            final Map<String, String> _tmpImageLibrary;
            final String _tmp_8;
            if (_stmt.isNull(29)) {
              _tmp_8 = null;
            } else {
              _tmp_8 = _stmt.getText(29);
            }
            _tmpImageLibrary = __mapConverters.toMapWithNullableKeys(_tmp_8);
            final Map<String, String> _tmpPreviewImageLibrary;
            final String _tmp_9;
            if (_stmt.isNull(30)) {
              _tmp_9 = null;
            } else {
              _tmp_9 = _stmt.getText(30);
            }
            _tmpPreviewImageLibrary = __mapConverters.toMapWithNullableKeys(_tmp_9);
            final long _tmpDiskUsage;
            _tmpDiskUsage = _stmt.getLong(24);
            final long _tmpSortOrder;
            _tmpSortOrder = _stmt.getLong(25);
            final String _tmpPurchaseTitle;
            if (_stmt.isNull(26)) {
              _tmpPurchaseTitle = null;
            } else {
              _tmpPurchaseTitle = _stmt.getText(26);
            }
            final String _tmpPurchaseInfo;
            if (_stmt.isNull(27)) {
              _tmpPurchaseInfo = null;
            } else {
              _tmpPurchaseInfo = _stmt.getText(27);
            }
            final Integer _tmpPublishedOn;
            if (_stmt.isNull(31)) {
              _tmpPublishedOn = null;
            } else {
              // published_on is read as long and cast to int, with NULL kept as null.
              _tmpPublishedOn = (int) (_stmt.getLong(31));
            }
            // The 32 values are passed positionally in the TWXContentItem constructor's order,
            // which differs from the SELECT's column order; for example, project_id from column 20
            // is the second argument.
            _tmpItem = new TWXContentItem(_tmpId,_tmpProjectId,_tmpCollectionId,_tmpCellStyleId,_tmpTargetContentItemId,_tmpTargetCollectionId,_tmpName,_tmpTitle,_tmpArticleUrl,_tmpSharingText,_tmpIsFree,_tmpIsMostRecent,_tmpProductIdentifier,_tmpContentSize,_tmpContentVersion,_tmpLastVisit,_tmpShowInToc,_tmpShowInBrowse,_tmpShowInDetail,_tmpHasContent,_tmpContentData,_tmpContentUrlString,_tmpContentType,_tmpContentTemplate,_tmpTextLibrary,_tmpImageLibrary,_tmpPreviewImageLibrary,_tmpDiskUsage,_tmpSortOrder,_tmpPurchaseTitle,_tmpPurchaseInfo,_tmpPublishedOn);
          }
          // The key is read again from column 21 so the lookup uses the same value that was
          // registered in the first pass.
          final String _tmpKey_2;
          if (_stmt.isNull(21)) {
            _tmpKey_2 = null;
          } else {
            _tmpKey_2 = _stmt.getText(21);
          }
          final List<TWXItemStyle> _tmpItemStyleCollection;
          if (_tmpKey_2 != null) {
            // MapsKt.getValue throws if the key is absent. It cannot be absent here because the
            // first pass registered every non-null key from the same rows.
            _tmpItemStyleCollection = MapsKt.getValue(_collectionItemStyle, _tmpKey_2);
          } else {
            // An item without a style id gets its own fresh empty list instead of a shared one.
            _tmpItemStyleCollection = new ArrayList<TWXItemStyle>();
          }
          final String _tmpKey_3;
          if (_stmt.isNull(18)) {
            _tmpKey_3 = null;
          } else {
            _tmpKey_3 = _stmt.getText(18);
          }
          final List<TWXCollection> _tmpCollectionsCollection;
          if (_tmpKey_3 != null) {
            // Items pointing at the same target collection receive the same list instance;
            // changing one item's list changes the others.
            _tmpCollectionsCollection = MapsKt.getValue(_collectionCollections, _tmpKey_3);
          } else {
            _tmpCollectionsCollection = new ArrayList<TWXCollection>();
          }
          // The result object is built with setters: the item, which may be null, and its two
          // relation lists, which are never null.
          _item = new TWXContentItemWithRelation();
          _item.setItem(_tmpItem);
          _item.setItemStyle(_tmpItemStyleCollection);
          _item.setCollections(_tmpCollectionsCollection);
          _result.add(_item);
        }
        // An empty list is returned when no row matches, for example when id is null.
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  /**
   * Returns the browsable items whose target_collection_id equals the argument, each with its
   * style list and target collection list. It uses the same two-pass method as getItems, but
   * without the join to collections and without a sort order.
   */
  @Override
  public List<TWXContentItemWithRelation> getContentItemWithRelation(final String targetCollectionId) {
    // As in getItems, the relation fetches run in the same read transaction as the main query.
    return DBUtil.performBlocking(__db, true, true, (_connection) -> {
      // SELECT * returns columns in the table's order, so every index is resolved by name below.
      // There is no ORDER BY, so SQL does not fix the order of the results.
      final String _sql = "SELECT * FROM content_items WHERE show_in_browse=1 AND target_collection_id=?";
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        // A null argument binds NULL, which matches no rows and gives an empty list.
        if (targetCollectionId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, targetCollectionId);
        }
        // getColumnIndexOrThrow fails the whole call if any of these 32 names is missing from the
        // table, rather than returning partial items.
        final int _cursorIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _cursorIndexOfProjectId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "project_id");
        final int _cursorIndexOfCollectionId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "collection_id");
        final int _cursorIndexOfCellStyleId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "cell_style_id");
        final int _cursorIndexOfTargetContentItemId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "target_content_item_id");
        final int _cursorIndexOfTargetCollectionId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "target_collection_id");
        final int _cursorIndexOfName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "name");
        final int _cursorIndexOfTitle = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "title");
        final int _cursorIndexOfArticleUrl = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "article_url");
        final int _cursorIndexOfSharingText = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "sharing_text");
        final int _cursorIndexOfIsFree = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "is_free");
        final int _cursorIndexOfIsMostRecent = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "is_most_recent");
        final int _cursorIndexOfProductIdentifier = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "product_identifier");
        final int _cursorIndexOfContentSize = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "content_size");
        final int _cursorIndexOfContentVersion = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "content_version");
        final int _cursorIndexOfLastVisit = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "last_visit");
        final int _cursorIndexOfShowInToc = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "show_in_toc");
        final int _cursorIndexOfShowInBrowse = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "show_in_browse");
        final int _cursorIndexOfShowInDetail = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "show_in_detail");
        final int _cursorIndexOfHasContent = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "has_content");
        final int _cursorIndexOfContentData = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "content_data");
        final int _cursorIndexOfContentUrlString = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "content_url_string");
        final int _cursorIndexOfContentType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "content_type");
        final int _cursorIndexOfContentTemplate = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "content_template");
        final int _cursorIndexOfTextLibrary = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "text_library");
        final int _cursorIndexOfImageLibrary = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "image_library");
        final int _cursorIndexOfPreviewImageLibrary = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "preview_image_library");
        final int _cursorIndexOfDiskUsage = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "disk_usage");
        final int _cursorIndexOfSortOrder = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "sort_order");
        final int _cursorIndexOfPurchaseTitle = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "purchase_title");
        final int _cursorIndexOfPurchaseInfo = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "purchase_info");
        final int _cursorIndexOfPublishedOn = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "published_on");
        // Relation maps keyed by cell_style_id and target_collection_id. Since the query filters
        // on target_collection_id, every non-null key registered in the second map equals the
        // argument.
        final ArrayMap<String, List<TWXItemStyle>> _collectionItemStyle = new ArrayMap<>();
        final ArrayMap<String, List<TWXCollection>> _collectionCollections = new ArrayMap<>();
        // First pass: registers distinct relation keys only, as in getItems.
        while (_stmt.step()) {
          final String _tmpKey;
          if (_stmt.isNull(_cursorIndexOfCellStyleId)) {
            _tmpKey = null;
          } else {
            _tmpKey = _stmt.getText(_cursorIndexOfCellStyleId);
          }
          if (_tmpKey != null) {
            if (!_collectionItemStyle.containsKey(_tmpKey)) {
              _collectionItemStyle.put(_tmpKey, new ArrayList<TWXItemStyle>());
            }
          }
          final String _tmpKey_1;
          if (_stmt.isNull(_cursorIndexOfTargetCollectionId)) {
            _tmpKey_1 = null;
          } else {
            _tmpKey_1 = _stmt.getText(_cursorIndexOfTargetCollectionId);
          }
          if (_tmpKey_1 != null) {
            if (!_collectionCollections.containsKey(_tmpKey_1)) {
              _collectionCollections.put(_tmpKey_1, new ArrayList<TWXCollection>());
            }
          }
        }
        // Rewinds for the second pass; the relation lists must be filled in between, because
        // results reuse them.
        _stmt.reset();
        __fetchRelationshipitemStylesAscomAllalinArticlelibraryDataRoomModelsTWXItemStyle(_connection, _collectionItemStyle);
        __fetchRelationshipcollectionsAscomAllalinArticlelibraryDataRoomModelsTWXCollection(_connection, _collectionCollections);
        final List<TWXContentItemWithRelation> _result = new ArrayList<TWXContentItemWithRelation>();
        // Builds one result per row using the name-resolved indexes found above.
        while (_stmt.step()) {
          final TWXContentItemWithRelation _item;
          final TWXContentItem _tmpItem;
          // As in getItems, the item is null only when every one of the 32 columns is NULL.
          if (_stmt.isNull(_cursorIndexOfId) && _stmt.isNull(_cursorIndexOfProjectId) && _stmt.isNull(_cursorIndexOfCollectionId) && _stmt.isNull(_cursorIndexOfCellStyleId) && _stmt.isNull(_cursorIndexOfTargetContentItemId) && _stmt.isNull(_cursorIndexOfTargetCollectionId) && _stmt.isNull(_cursorIndexOfName) && _stmt.isNull(_cursorIndexOfTitle) && _stmt.isNull(_cursorIndexOfArticleUrl) && _stmt.isNull(_cursorIndexOfSharingText) && _stmt.isNull(_cursorIndexOfIsFree) && _stmt.isNull(_cursorIndexOfIsMostRecent) && _stmt.isNull(_cursorIndexOfProductIdentifier) && _stmt.isNull(_cursorIndexOfContentSize) && _stmt.isNull(_cursorIndexOfContentVersion) && _stmt.isNull(_cursorIndexOfLastVisit) && _stmt.isNull(_cursorIndexOfShowInToc) && _stmt.isNull(_cursorIndexOfShowInBrowse) && _stmt.isNull(_cursorIndexOfShowInDetail) && _stmt.isNull(_cursorIndexOfHasContent) && _stmt.isNull(_cursorIndexOfContentData) && _stmt.isNull(_cursorIndexOfContentUrlString) && _stmt.isNull(_cursorIndexOfContentType) && _stmt.isNull(_cursorIndexOfContentTemplate) && _stmt.isNull(_cursorIndexOfTextLibrary) && _stmt.isNull(_cursorIndexOfImageLibrary) && _stmt.isNull(_cursorIndexOfPreviewImageLibrary) && _stmt.isNull(_cursorIndexOfDiskUsage) && _stmt.isNull(_cursorIndexOfSortOrder) && _stmt.isNull(_cursorIndexOfPurchaseTitle) && _stmt.isNull(_cursorIndexOfPurchaseInfo) && _stmt.isNull(_cursorIndexOfPublishedOn)) {
            _tmpItem = null;
          } else {
            final String _tmpId;
            _tmpId = _stmt.getText(_cursorIndexOfId);
            final String _tmpProjectId;
            if (_stmt.isNull(_cursorIndexOfProjectId)) {
              _tmpProjectId = null;
            } else {
              _tmpProjectId = _stmt.getText(_cursorIndexOfProjectId);
            }
            final String _tmpCollectionId;
            if (_stmt.isNull(_cursorIndexOfCollectionId)) {
              _tmpCollectionId = null;
            } else {
              _tmpCollectionId = _stmt.getText(_cursorIndexOfCollectionId);
            }
            final String _tmpCellStyleId;
            if (_stmt.isNull(_cursorIndexOfCellStyleId)) {
              _tmpCellStyleId = null;
            } else {
              _tmpCellStyleId = _stmt.getText(_cursorIndexOfCellStyleId);
            }
            final String _tmpTargetContentItemId;
            if (_stmt.isNull(_cursorIndexOfTargetContentItemId)) {
              _tmpTargetContentItemId = null;
            } else {
              _tmpTargetContentItemId = _stmt.getText(_cursorIndexOfTargetContentItemId);
            }
            final String _tmpTargetCollectionId;
            if (_stmt.isNull(_cursorIndexOfTargetCollectionId)) {
              _tmpTargetCollectionId = null;
            } else {
              _tmpTargetCollectionId = _stmt.getText(_cursorIndexOfTargetCollectionId);
            }
            final String _tmpName;
            if (_stmt.isNull(_cursorIndexOfName)) {
              _tmpName = null;
            } else {
              _tmpName = _stmt.getText(_cursorIndexOfName);
            }
            final String _tmpTitle;
            if (_stmt.isNull(_cursorIndexOfTitle)) {
              _tmpTitle = null;
            } else {
              _tmpTitle = _stmt.getText(_cursorIndexOfTitle);
            }
            final String _tmpArticleUrl;
            if (_stmt.isNull(_cursorIndexOfArticleUrl)) {
              _tmpArticleUrl = null;
            } else {
              _tmpArticleUrl = _stmt.getText(_cursorIndexOfArticleUrl);
            }
            final String _tmpSharingText;
            if (_stmt.isNull(_cursorIndexOfSharingText)) {
              _tmpSharingText = null;
            } else {
              _tmpSharingText = _stmt.getText(_cursorIndexOfSharingText);
            }
            final boolean _tmpIsFree;
            final int _tmp;
            // These flags become primitive booleans, with any nonzero value read as true.
            _tmp = (int) (_stmt.getLong(_cursorIndexOfIsFree));
            _tmpIsFree = _tmp != 0;
            final boolean _tmpIsMostRecent;
            final int _tmp_1;
            _tmp_1 = (int) (_stmt.getLong(_cursorIndexOfIsMostRecent));
            _tmpIsMostRecent = _tmp_1 != 0;
            final String _tmpProductIdentifier;
            if (_stmt.isNull(_cursorIndexOfProductIdentifier)) {
              _tmpProductIdentifier = null;
            } else {
              _tmpProductIdentifier = _stmt.getText(_cursorIndexOfProductIdentifier);
            }
            final long _tmpContentSize;
            _tmpContentSize = _stmt.getLong(_cursorIndexOfContentSize);
            final long _tmpContentVersion;
            _tmpContentVersion = _stmt.getLong(_cursorIndexOfContentVersion);
            final Date _tmpLastVisit;
            final Long _tmp_2;
            if (_stmt.isNull(_cursorIndexOfLastVisit)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _stmt.getLong(_cursorIndexOfLastVisit);
            }
            _tmpLastVisit = DateTypeConverter.toDate(_tmp_2);
            final boolean _tmpShowInToc;
            final int _tmp_3;
            _tmp_3 = (int) (_stmt.getLong(_cursorIndexOfShowInToc));
            _tmpShowInToc = _tmp_3 != 0;
            final boolean _tmpShowInBrowse;
            final int _tmp_4;
            _tmp_4 = (int) (_stmt.getLong(_cursorIndexOfShowInBrowse));
            _tmpShowInBrowse = _tmp_4 != 0;
            final boolean _tmpShowInDetail;
            final int _tmp_5;
            _tmp_5 = (int) (_stmt.getLong(_cursorIndexOfShowInDetail));
            _tmpShowInDetail = _tmp_5 != 0;
            final boolean _tmpHasContent;
            final int _tmp_6;
            _tmp_6 = (int) (_stmt.getLong(_cursorIndexOfHasContent));
            _tmpHasContent = _tmp_6 != 0;
            final String _tmpContentData;
            if (_stmt.isNull(_cursorIndexOfContentData)) {
              _tmpContentData = null;
            } else {
              _tmpContentData = _stmt.getText(_cursorIndexOfContentData);
            }
            final String _tmpContentUrlString;
            if (_stmt.isNull(_cursorIndexOfContentUrlString)) {
              _tmpContentUrlString = null;
            } else {
              _tmpContentUrlString = _stmt.getText(_cursorIndexOfContentUrlString);
            }
            final String _tmpContentType;
            if (_stmt.isNull(_cursorIndexOfContentType)) {
              _tmpContentType = null;
            } else {
              _tmpContentType = _stmt.getText(_cursorIndexOfContentType);
            }
            final String _tmpContentTemplate;
            if (_stmt.isNull(_cursorIndexOfContentTemplate)) {
              _tmpContentTemplate = null;
            } else {
              _tmpContentTemplate = _stmt.getText(_cursorIndexOfContentTemplate);
            }
            final Map<String, String> _tmpTextLibrary;
            final String _tmp_7;
            if (_stmt.isNull(_cursorIndexOfTextLibrary)) {
              _tmp_7 = null;
            } else {
              _tmp_7 = _stmt.getText(_cursorIndexOfTextLibrary);
            }
            // text_library uses toMap; the two image library columns below use
            // toMapWithNullableKeys.
            _tmpTextLibrary = __mapConverters.toMap(_tmp_7);
            final Map<String, String> _tmpImageLibrary;
            final String _tmp_8;
            if (_stmt.isNull(_cursorIndexOfImageLibrary)) {
              _tmp_8 = null;
            } else {
              _tmp_8 = _stmt.getText(_cursorIndexOfImageLibrary);
            }
            _tmpImageLibrary = __mapConverters.toMapWithNullableKeys(_tmp_8);
            final Map<String, String> _tmpPreviewImageLibrary;
            final String _tmp_9;
            if (_stmt.isNull(_cursorIndexOfPreviewImageLibrary)) {
              _tmp_9 = null;
            } else {
              _tmp_9 = _stmt.getText(_cursorIndexOfPreviewImageLibrary);
            }
            _tmpPreviewImageLibrary = __mapConverters.toMapWithNullableKeys(_tmp_9);
            final long _tmpDiskUsage;
            _tmpDiskUsage = _stmt.getLong(_cursorIndexOfDiskUsage);
            final long _tmpSortOrder;
            _tmpSortOrder = _stmt.getLong(_cursorIndexOfSortOrder);
            final String _tmpPurchaseTitle;
            if (_stmt.isNull(_cursorIndexOfPurchaseTitle)) {
              _tmpPurchaseTitle = null;
            } else {
              _tmpPurchaseTitle = _stmt.getText(_cursorIndexOfPurchaseTitle);
            }
            final String _tmpPurchaseInfo;
            if (_stmt.isNull(_cursorIndexOfPurchaseInfo)) {
              _tmpPurchaseInfo = null;
            } else {
              _tmpPurchaseInfo = _stmt.getText(_cursorIndexOfPurchaseInfo);
            }
            final Integer _tmpPublishedOn;
            if (_stmt.isNull(_cursorIndexOfPublishedOn)) {
              _tmpPublishedOn = null;
            } else {
              _tmpPublishedOn = (int) (_stmt.getLong(_cursorIndexOfPublishedOn));
            }
            // The argument order must follow the TWXContentItem constructor, exactly as in
            // getItems.
            _tmpItem = new TWXContentItem(_tmpId,_tmpProjectId,_tmpCollectionId,_tmpCellStyleId,_tmpTargetContentItemId,_tmpTargetCollectionId,_tmpName,_tmpTitle,_tmpArticleUrl,_tmpSharingText,_tmpIsFree,_tmpIsMostRecent,_tmpProductIdentifier,_tmpContentSize,_tmpContentVersion,_tmpLastVisit,_tmpShowInToc,_tmpShowInBrowse,_tmpShowInDetail,_tmpHasContent,_tmpContentData,_tmpContentUrlString,_tmpContentType,_tmpContentTemplate,_tmpTextLibrary,_tmpImageLibrary,_tmpPreviewImageLibrary,_tmpDiskUsage,_tmpSortOrder,_tmpPurchaseTitle,_tmpPurchaseInfo,_tmpPublishedOn);
          }
          final String _tmpKey_2;
          if (_stmt.isNull(_cursorIndexOfCellStyleId)) {
            _tmpKey_2 = null;
          } else {
            _tmpKey_2 = _stmt.getText(_cursorIndexOfCellStyleId);
          }
          final List<TWXItemStyle> _tmpItemStyleCollection;
          if (_tmpKey_2 != null) {
            // The key is present because the first pass registered every non-null cell_style_id;
            // getValue would throw otherwise.
            _tmpItemStyleCollection = MapsKt.getValue(_collectionItemStyle, _tmpKey_2);
          } else {
            _tmpItemStyleCollection = new ArrayList<TWXItemStyle>();
          }
          final String _tmpKey_3;
          if (_stmt.isNull(_cursorIndexOfTargetCollectionId)) {
            _tmpKey_3 = null;
          } else {
            _tmpKey_3 = _stmt.getText(_cursorIndexOfTargetCollectionId);
          }
          final List<TWXCollection> _tmpCollectionsCollection;
          if (_tmpKey_3 != null) {
            // Every item in this result that has a target collection receives the same shared
            // list, because all of them carry the same key.
            _tmpCollectionsCollection = MapsKt.getValue(_collectionCollections, _tmpKey_3);
          } else {
            _tmpCollectionsCollection = new ArrayList<TWXCollection>();
          }
          _item = new TWXContentItemWithRelation();
          _item.setItem(_tmpItem);
          _item.setItemStyle(_tmpItemStyleCollection);
          _item.setCollections(_tmpCollectionsCollection);
          _result.add(_item);
        }
        // Items come back in whatever order the database returns them.
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  /**
   * Static holder with a private constructor, so the only instance is the Companion field above.
   */
  public static final class Companion {
    private Companion() {
    }

    /**
     * Returns an empty list: the converters used by this DAO are called statically or held in its
     * own field, so none have to be supplied from outside.
     */
    public final List<KClass<?>> getRequiredConverters() {
      return EmptyList.INSTANCE;
    }
  }
}
