/*
 * Maps analytics records to and from the analytics_data table of a Room database, with inserts,
 * counts, lookups by event or session id, and bulk session-id updates and deletes. Each public
 * method picks its SQL and hands a lambda to DBUtil.performBlocking, which supplies a connection;
 * a static helper then prepares the statement, binds arguments, steps through results and closes
 * the statement. Writes are always run with read-only false and inside a transaction, reads
 * read-only and outside one. The queries support a batch flow: rows are inserted with no session
 * id, tagged in groups of up to 250 by updateSessionId, read back by that id, then cleared or
 * deleted by it.
 */
package com.allalin.articlelibrary.data.room.dao;

import androidx.room.util.DBUtil;
import androidx.room.util.SQLiteStatementUtil;

import kotlin.Unit;

import kotlin.collections.EmptyList;

import kotlin.reflect.KClass;

import androidx.annotation.NonNull;
import androidx.room.EntityInsertAdapter;
import androidx.room.RoomDatabase;

import com.allalin.articlelibrary.data.room.models.TWXAnalyticsData;

import java.util.ArrayList;
import java.util.List;

import androidx.sqlite.SQLiteConnection;
import androidx.sqlite.SQLiteStatement;

/**
 * The unchecked and rawtypes warnings come from casting the Object returned by
 * DBUtil.performBlocking to typed lists, and from returning a raw List in Companion.
 */
@SuppressWarnings({"unchecked", "rawtypes"})
public final class TWXAnalyticsDataDao_Impl implements TWXAnalyticsDataDao {
  public static final Companion Companion = new Companion();

  // Every query and write in this class goes through this database via DBUtil.performBlocking,
  // which opens and releases the connection.
  private final RoomDatabase __db;

  // Built once in the constructor and reused by each insert call, so its SQL and binding order
  // apply to all inserted rows.
  private final EntityInsertAdapter<TWXAnalyticsData> __insertAdapterOfTWXAnalyticsData;

  public TWXAnalyticsDataDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertAdapterOfTWXAnalyticsData = new EntityInsertAdapter<TWXAnalyticsData>() {
      @Override
      public String createQuery() {
        // nullif turns an id of 0 into NULL, so an entity whose id was never set is not written
        // with the literal key 0; any other id is written as given. OR REPLACE makes a row that
        // breaks a uniqueness constraint replace the existing row instead of failing the insert.
        return "INSERT OR REPLACE INTO `analytics_data` (`id`,`json`,`provider`,`event`,`session_id`) VALUES (nullif(?, 0),?,?,?,?)";
      }

      @Override
      public void bind(@NonNull final SQLiteStatement statement,
          @NonNull final TWXAnalyticsData entity) {
        // Placeholder positions 1 to 5 follow the column list above; reordering either side
        // without the other writes values into the wrong columns.
        statement.bindLong(1, entity.getId());
        final String json = entity.getJson();
        // Each text field is bound as SQL NULL when the getter returns null, so the same
        // null/non-null split is kept in the table and restored on reads.
        if (json == null) {
          statement.bindNull(2);
        } else {
          statement.bindText(2, json);
        }
        final String provider = entity.getProvider();
        if (provider == null) {
          statement.bindNull(3);
        } else {
          statement.bindText(3, provider);
        }
        final String event = entity.getEvent();
        if (event == null) {
          statement.bindNull(4);
        } else {
          statement.bindText(4, event);
        }
        final String sessionId = entity.getSessionId();
        if (sessionId == null) {
          statement.bindNull(5);
        } else {
          statement.bindText(5, sessionId);
        }
      }
    };
  }

  @Override
  public void insert(final TWXAnalyticsData... data) {
    // Arguments are read-only false and in-transaction true, so all entities passed in one call
    // are written as a single unit through the shared adapter.
    DBUtil.performBlocking(__db, false, true,
        _connection -> insert$lambda$0(this, data, _connection));
  }

  @Override
  public int getCountTHatHaveSessionId(final String sessionId) {
    final String _sql = "SELECT count(id) FROM analytics_data WHERE session_id = ?";
    // The lambda's int is boxed by performBlocking and comes back as Object, so it is cast to
    // Number and unboxed here.
    return ((Number) DBUtil.performBlocking(__db, true, false,
        _connection -> getCountTHatHaveSessionId$lambda$2(_sql, sessionId, _connection))).intValue();
  }

  @Override
  public void clearSessionId(final String sessionId) {
    // With a null argument, session_id=NULL never matches in SQL, so nothing is cleared; rows
    // already without a session id stay as they are.
    final String _sql = "UPDATE analytics_data SET session_id = NULL WHERE session_id=?";
    DBUtil.performBlocking(__db, false, true,
        _connection -> clearSessionId$lambda$9(_sql, sessionId, _connection));
  }

  @Override
  public void deleteBySessionId(final String sessionId) {
    // Removes every row tagged with the given id; a null id matches no rows, so rows without a
    // session id can't be deleted through this method.
    final String _sql = "DELETE FROM analytics_data WHERE session_id=?";
    DBUtil.performBlocking(__db, false, true,
        _connection -> deleteBySessionId$lambda$10(_sql, sessionId, _connection));
  }

  @Override
  public List<TWXAnalyticsData> getAnalyticsDataByEvent(final String event) {
    // Returns an empty list, not null, when no row has this event; a null event matches nothing
    // because the comparison uses = rather than IS NULL.
    final String _sql = "SELECT * FROM analytics_data WHERE event=?";
    return (List<TWXAnalyticsData>) DBUtil.performBlocking(__db, true, false,
        _connection -> getAnalyticsDataByEvent$lambda$4(_sql, event, _connection));
  }

  @Override
  public List<TWXAnalyticsData> getAnalyticsDataByEvent(final String event,
      final String sessionId) {
    // Both conditions must hold, so a null for either argument yields an empty list.
    final String _sql = "SELECT * FROM analytics_data WHERE event=? AND session_id=?";
    return (List<TWXAnalyticsData>) DBUtil.performBlocking(__db, true, false,
        _connection -> getAnalyticsDataByEvent$lambda$5(_sql, event, sessionId, _connection));
  }

  @Override
  public void updateSessionId(final String sessionId) {
    // Assigns the session id to at most 250 rows that have none yet
    final String _sql = "UPDATE analytics_data SET session_id=? WHERE id IN (SELECT  id FROM analytics_data WHERE session_id IS NULL LIMIT 250)";
    // Example: with 600 untagged rows, three calls tag 250, 250 and then 100 rows, and
    // getCountThatHaveNoSessionId drops from 600 to 350, 100 and 0. Passing null rewrites only
    // rows that are already NULL, so nothing changes.
    DBUtil.performBlocking(__db, false, true,
        _connection -> updateSessionId$lambda$8(_sql, sessionId, _connection));
  }

  @Override
  public List<TWXAnalyticsData> getAllAnalytics() {
    // Delegates to the private query, which loads the whole table into memory in one list.
    return _privateGetAllAnalytics();
  }

  private static int getCountTHatHaveSessionId$lambda$2(final String _sql, final String sessionId,
      final SQLiteConnection _connection) {
    final SQLiteStatement _stmt = _connection.prepare(_sql);
    try {
      // A null session id is bound as NULL, which makes the = comparison unknown for every row, so
      // the count is 0.
      if (sessionId == null) _stmt.bindNull(1); else _stmt.bindText(1, sessionId);
      final int _result;
      // An aggregate count always yields one row, so the else branch is only a fallback that
      // reports 0.
      if (_stmt.step()) {
        _result = (int) (_stmt.getLong(0));
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _stmt.close();
    }
  }

  @Override
  public List<TWXAnalyticsData> getAllAnalyticsBySessionId(final String sessionId) {
    // Same row mapping as the other SELECT * helpers; a null id matches no rows and yields an
    // empty list.
    final String _sql = "SELECT * FROM analytics_data WHERE session_id=?";
    return (List<TWXAnalyticsData>) DBUtil.performBlocking(__db, true, false,
        _connection -> getAllAnalyticsBySessionId$lambda$7(_sql, sessionId, _connection));
  }

  @Override
  public int getCountThatHaveNoSessionId() {
    // Counts rows still waiting for a session id; updateSessionId lowers this by at most 250 per
    // call.
    return _privateGetCountThatHaveNoSessionId();
  }

  @Override
  public List<String> getEventKeys() {
    return _privateGetEventKeys();
  }

  private List<TWXAnalyticsData> _privateGetAllAnalytics() {
    final String _sql = "SELECT * FROM analytics_data";
    return (List<TWXAnalyticsData>) DBUtil.performBlocking(__db, true, false,
        _connection -> getAllAnalytics$lambda$6(_sql, _connection));
  }

  private List<String> _privateGetEventKeys() {
    // DISTINCT removes repeated event names, and with no ORDER BY the order of the returned keys
    // is whatever SQLite produces.
    final String _sql = "SELECT DISTINCT event FROM analytics_data";
    return (List<String>) DBUtil.performBlocking(__db, true, false,
        _connection -> getEventKeys$lambda$3(_sql, _connection));
  }

  private int _privateGetCountThatHaveNoSessionId() {
    // Uses IS NULL because session_id = NULL would match nothing; this is the only count that
    // reaches untagged rows.
    final String _sql = "SELECT count(id) FROM analytics_data WHERE session_id IS NULL";
    return ((Number) DBUtil.performBlocking(__db, true, false,
        _connection -> getCountThatHaveNoSessionId$lambda$1(_sql, _connection))).intValue();
  }

  private static Unit insert$lambda$0(final TWXAnalyticsDataDao_Impl impl,
      final TWXAnalyticsData[] data, final SQLiteConnection _connection) {
    // The adapter binds each entity in turn with the INSERT OR REPLACE statement from createQuery
    // on the connection handed in by performBlocking.
    impl.__insertAdapterOfTWXAnalyticsData.insert(_connection, data);
    // The block passed to performBlocking must return a value, so write helpers return
    // Unit.INSTANCE.
    return Unit.INSTANCE;
  }

  private static int getCountThatHaveNoSessionId$lambda$1(final String _sql,
      final SQLiteConnection _connection) {
    final SQLiteStatement _stmt = _connection.prepare(_sql);
    try {
      final int _result;
      if (_stmt.step()) {
        _result = (int) (_stmt.getLong(0));
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _stmt.close();
    }
  }

  private static List<String> getEventKeys$lambda$3(final String _sql,
      final SQLiteConnection _connection) {
    final SQLiteStatement _stmt = _connection.prepare(_sql);
    try {
      // Stays empty, not null, when the table has no rows.
      final List<String> _result = new ArrayList<>();
      while (_stmt.step()) {
        _result.add(_stmt.getText(0));
      }
      return _result;
    } finally {
      _stmt.close();
    }
  }

  private static List<TWXAnalyticsData> getAnalyticsDataByEvent$lambda$4(final String _sql,
      final String event, final SQLiteConnection _connection) {
    final SQLiteStatement _stmt = _connection.prepare(_sql);
    try {
      if (event == null) _stmt.bindNull(1); else _stmt.bindText(1, event);
      // Column positions are looked up once by name before the loop; a missing column throws here
      // instead of giving wrong values for every row.
      final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
      final int _columnIndexOfJson = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "json");
      final int _columnIndexOfProvider = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "provider");
      final int _columnIndexOfEvent = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "event");
      final int _columnIndexOfSessionId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "session_id");
      final List<TWXAnalyticsData> _result = new ArrayList<>();
      while (_stmt.step()) {
        // A fresh entity is filled for each row, and each text column is checked with isNull first
        // so SQL NULL becomes a Java null.
        final TWXAnalyticsData _item = new TWXAnalyticsData();
        // id is read as a long and narrowed to the int the entity setter takes.
        _item.setId((int) (_stmt.getLong(_columnIndexOfId)));
        if (_stmt.isNull(_columnIndexOfJson)) {
          _item.setJson(null);
        } else {
          _item.setJson(_stmt.getText(_columnIndexOfJson));
        }
        if (_stmt.isNull(_columnIndexOfProvider)) {
          _item.setProvider(null);
        } else {
          _item.setProvider(_stmt.getText(_columnIndexOfProvider));
        }
        if (_stmt.isNull(_columnIndexOfEvent)) {
          _item.setEvent(null);
        } else {
          _item.setEvent(_stmt.getText(_columnIndexOfEvent));
        }
        if (_stmt.isNull(_columnIndexOfSessionId)) {
          _item.setSessionId(null);
        } else {
          _item.setSessionId(_stmt.getText(_columnIndexOfSessionId));
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      _stmt.close();
    }
  }

  private static List<TWXAnalyticsData> getAnalyticsDataByEvent$lambda$5(final String _sql,
      final String event, final String sessionId, final SQLiteConnection _connection) {
    final SQLiteStatement _stmt = _connection.prepare(_sql);
    try {
      // Binding order follows the placeholders: event first, then session_id.
      if (event == null) _stmt.bindNull(1); else _stmt.bindText(1, event);
      if (sessionId == null) _stmt.bindNull(2); else _stmt.bindText(2, sessionId);
      final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
      final int _columnIndexOfJson = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "json");
      final int _columnIndexOfProvider = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "provider");
      final int _columnIndexOfEvent = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "event");
      final int _columnIndexOfSessionId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "session_id");
      final List<TWXAnalyticsData> _result = new ArrayList<>();
      while (_stmt.step()) {
        final TWXAnalyticsData _item = new TWXAnalyticsData();
        _item.setId((int) (_stmt.getLong(_columnIndexOfId)));
        if (_stmt.isNull(_columnIndexOfJson)) {
          _item.setJson(null);
        } else {
          _item.setJson(_stmt.getText(_columnIndexOfJson));
        }
        if (_stmt.isNull(_columnIndexOfProvider)) {
          _item.setProvider(null);
        } else {
          _item.setProvider(_stmt.getText(_columnIndexOfProvider));
        }
        if (_stmt.isNull(_columnIndexOfEvent)) {
          _item.setEvent(null);
        } else {
          _item.setEvent(_stmt.getText(_columnIndexOfEvent));
        }
        if (_stmt.isNull(_columnIndexOfSessionId)) {
          _item.setSessionId(null);
        } else {
          _item.setSessionId(_stmt.getText(_columnIndexOfSessionId));
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      _stmt.close();
    }
  }

  private static List<TWXAnalyticsData> getAllAnalytics$lambda$6(final String _sql,
      final SQLiteConnection _connection) {
    final SQLiteStatement _stmt = _connection.prepare(_sql);
    try {
      // No arguments to bind; the column lookup and row mapping match the filtered queries.
      final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
      final int _columnIndexOfJson = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "json");
      final int _columnIndexOfProvider = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "provider");
      final int _columnIndexOfEvent = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "event");
      final int _columnIndexOfSessionId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "session_id");
      final List<TWXAnalyticsData> _result = new ArrayList<>();
      while (_stmt.step()) {
        final TWXAnalyticsData _item = new TWXAnalyticsData();
        _item.setId((int) (_stmt.getLong(_columnIndexOfId)));
        if (_stmt.isNull(_columnIndexOfJson)) {
          _item.setJson(null);
        } else {
          _item.setJson(_stmt.getText(_columnIndexOfJson));
        }
        if (_stmt.isNull(_columnIndexOfProvider)) {
          _item.setProvider(null);
        } else {
          _item.setProvider(_stmt.getText(_columnIndexOfProvider));
        }
        if (_stmt.isNull(_columnIndexOfEvent)) {
          _item.setEvent(null);
        } else {
          _item.setEvent(_stmt.getText(_columnIndexOfEvent));
        }
        if (_stmt.isNull(_columnIndexOfSessionId)) {
          _item.setSessionId(null);
        } else {
          _item.setSessionId(_stmt.getText(_columnIndexOfSessionId));
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      _stmt.close();
    }
  }

  private static List<TWXAnalyticsData> getAllAnalyticsBySessionId$lambda$7(final String _sql,
      final String sessionId, final SQLiteConnection _connection) {
    final SQLiteStatement _stmt = _connection.prepare(_sql);
    try {
      if (sessionId == null) _stmt.bindNull(1); else _stmt.bindText(1, sessionId);
      final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
      final int _columnIndexOfJson = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "json");
      final int _columnIndexOfProvider = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "provider");
      final int _columnIndexOfEvent = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "event");
      final int _columnIndexOfSessionId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "session_id");
      final List<TWXAnalyticsData> _result = new ArrayList<>();
      while (_stmt.step()) {
        final TWXAnalyticsData _item = new TWXAnalyticsData();
        _item.setId((int) (_stmt.getLong(_columnIndexOfId)));
        if (_stmt.isNull(_columnIndexOfJson)) {
          _item.setJson(null);
        } else {
          _item.setJson(_stmt.getText(_columnIndexOfJson));
        }
        if (_stmt.isNull(_columnIndexOfProvider)) {
          _item.setProvider(null);
        } else {
          _item.setProvider(_stmt.getText(_columnIndexOfProvider));
        }
        if (_stmt.isNull(_columnIndexOfEvent)) {
          _item.setEvent(null);
        } else {
          _item.setEvent(_stmt.getText(_columnIndexOfEvent));
        }
        if (_stmt.isNull(_columnIndexOfSessionId)) {
          _item.setSessionId(null);
        } else {
          _item.setSessionId(_stmt.getText(_columnIndexOfSessionId));
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      _stmt.close();
    }
  }

  private static Unit updateSessionId$lambda$8(final String _sql, final String sessionId,
      final SQLiteConnection _connection) {
    final SQLiteStatement _stmt = _connection.prepare(_sql);
    try {
      if (sessionId == null) _stmt.bindNull(1); else _stmt.bindText(1, sessionId);
      // One step runs the UPDATE; it returns no rows, so the step result is not used.
      _stmt.step();
    } finally {
      _stmt.close();
    }
    return Unit.INSTANCE;
  }

  private static Unit clearSessionId$lambda$9(final String _sql, final String sessionId,
      final SQLiteConnection _connection) {
    final SQLiteStatement _stmt = _connection.prepare(_sql);
    try {
      if (sessionId == null) _stmt.bindNull(1); else _stmt.bindText(1, sessionId);
      // One step runs the UPDATE that sets matching session ids back to NULL.
      _stmt.step();
    } finally {
      _stmt.close();
    }
    return Unit.INSTANCE;
  }

  private static Unit deleteBySessionId$lambda$10(final String _sql, final String sessionId,
      final SQLiteConnection _connection) {
    final SQLiteStatement _stmt = _connection.prepare(_sql);
    try {
      if (sessionId == null) _stmt.bindNull(1); else _stmt.bindText(1, sessionId);
      // One step runs the DELETE; the number of removed rows is not returned to the caller.
      _stmt.step();
    } finally {
      _stmt.close();
    }
    return Unit.INSTANCE;
  }

  public static final class Companion {
    private Companion() {
    }

    /**
     * Returns an empty list because the entity mapping above needs no type converters.
     */
    public final List<KClass<?>> getRequiredConverters() {
      return (List) EmptyList.INSTANCE;
    }
  }
}
