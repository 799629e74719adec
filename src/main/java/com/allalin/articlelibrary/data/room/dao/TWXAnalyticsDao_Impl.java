/*
 * Stores and reads rows of the analytics table, each holding an id, a JSON payload, an event name
 * and an optional session id, through one RoomDatabase handle that every method uses. Writes run
 * through DBUtil.performBlocking on a writable connection inside a transaction, while reads run
 * read-only outside a transaction; each method prepares its own SQLiteStatement and closes it in a
 * finally block. Session ids act as batch tags: updateSessionId claims up to 250 untagged rows,
 * the by-session queries and count read that batch, and deleteBySessionId removes it or
 * clearSessionId returns it to the untagged pool. The three queries that return whole rows map
 * columns to TWXAnalytics the same way, by column name.
 */
package com.allalin.articlelibrary.data.room.dao;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.room.EntityInsertAdapter;
import androidx.room.RoomDatabase;
import androidx.room.util.DBUtil;
import androidx.room.util.SQLiteStatementUtil;
import androidx.sqlite.SQLiteStatement;

import com.allalin.articlelibrary.data.room.models.TWXAnalytics;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.reflect.KClass;

/**
 * Implements TWXAnalyticsDao by binding parameters and reading columns by hand; apart from the
 * static Companion, its only state is the database and the insert adapter.
 */
@SuppressWarnings({"unchecked", "deprecation", "removal"})
public final class TWXAnalyticsDao_Impl implements TWXAnalyticsDao {
  // Built through the marker constructor with null; it exposes only the converter list.
  public static final Companion Companion = new Companion(null);

  // Database behind every method; each call borrows a connection from it through
  // DBUtil.performBlocking.
  private final RoomDatabase __db;

  // Built once in the constructor and reused by insert for every entity passed in.
  private final EntityInsertAdapter<TWXAnalytics> __insertAdapterOfTWXAnalytics;

  public TWXAnalyticsDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertAdapterOfTWXAnalytics = new EntityInsertAdapter<TWXAnalytics>() {
      @Override
      @NonNull
      public String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL, so an entity whose id was never set is written
        // without that 0. A nonzero id that matches a stored row makes OR REPLACE overwrite that
        // row; for example, inserting id 5 twice leaves one row 5 holding the second call's
        // values.
        return "INSERT OR REPLACE INTO `analytics` (`id`,`json`,`event`,`session_id`) VALUES (nullif(?, 0),?,?,?)";
      }

      @Override
      public void bind(@NonNull final SQLiteStatement statement, @NonNull final TWXAnalytics entity) {
        // Placeholders are numbered from 1 in the column order of the INSERT. The id is always
        // bound as a long, and each text column binds NULL when its getter returns null, so the
        // column stays NULL.
        statement.bindLong(1, entity.getId());
        final String json = entity.getJson();
        if (json == null) {
          statement.bindNull(2);
        } else {
          statement.bindText(2, json);
        }
        final String event = entity.getEvent();
        if (event == null) {
          statement.bindNull(3);
        } else {
          statement.bindText(3, event);
        }
        final String sessionId = entity.getSessionId();
        if (sessionId == null) {
          statement.bindNull(4);
        } else {
          statement.bindText(4, sessionId);
        }
      }
    };
  }

  @Override
  public void insert(@NonNull final TWXAnalytics... data) {
    // The flags ask for a writable connection inside a transaction, so when several entities are
    // passed, an exception on one of them rolls back the whole call.
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      __insertAdapterOfTWXAnalytics.insert(_connection, data);
      return Unit.INSTANCE;
    });
  }

  @Override
  public void deleteBySessionId(@Nullable final String sessionId) {
    // Binding null produces session_id=NULL, which SQL never treats as true, so a null argument
    // deletes nothing and untagged rows are never removed here.
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      final String _sql = "DELETE FROM analytics WHERE session_id=?";
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (sessionId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, sessionId);
        }
        // step runs the DELETE; a write returns no rows, so its result is not checked.
        _stmt.step();
      } finally {
        // Closing in finally releases the prepared statement even when binding or step throws.
        _stmt.close();
      }
      return Unit.INSTANCE;
    });
  }

  @Override
  public void updateSessionId(@Nullable final String sessionId) {
    // Rows that are already tagged keep their id, so successive calls with new ids each take the
    // next batch. For example, 600 untagged rows need three calls, tagging 250, 250 and 100. The
    // subquery has no ORDER BY, so SQLite decides which rows are picked. A null argument writes
    // NULL over rows that are already NULL, which changes nothing.
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      // Tags at most 250 rows that have no session yet
      final String _sql = "UPDATE analytics SET session_id=? WHERE id IN (SELECT  id FROM analytics WHERE session_id IS NULL LIMIT 250)";
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (sessionId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, sessionId);
        }
        _stmt.step();
      } finally {
        _stmt.close();
      }
      return Unit.INSTANCE;
    });
  }

  @Override
  public void clearSessionId(@Nullable final String sessionId) {
    // Releases a batch: its rows become untagged again, so the next updateSessionId call can pick
    // them. A null argument matches no row.
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      final String _sql = "UPDATE analytics SET session_id = NULL WHERE session_id=?";
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (sessionId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, sessionId);
        }
        _stmt.step();
      } finally {
        _stmt.close();
      }
      return Unit.INSTANCE;
    });
  }

  @Override
  @Nullable
  public List<TWXAnalytics> getAllAnalytics() {
    // The private query always builds a new list, empty when the table is empty, so this never
    // returns null despite the annotation.
    return _privateGetAllAnalytics();
  }

  @Override
  @Nullable
  public List<TWXAnalytics> getAllAnalyticsBySessionId(@Nullable final String sessionId) {
    // Read-only connection with no transaction. A null sessionId matches no row, because
    // session_id=NULL is never true, so it yields an empty list.
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final String _sql = "SELECT * FROM analytics WHERE session_id=?";
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (sessionId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, sessionId);
        }
        // Column positions are looked up by name once, before the loop, so the mapping does not
        // depend on the order in which SELECT * returns columns. A missing column throws before
        // any row is read.
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfJson = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "json");
        final int _columnIndexOfEvent = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "event");
        final int _columnIndexOfSessionId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "session_id");
        final List<TWXAnalytics> _result = new ArrayList<TWXAnalytics>();
        while (_stmt.step()) {
          final TWXAnalytics _item = new TWXAnalytics();
          // SQLite returns integers as long; the value is narrowed to int for the entity.
          _item.setId((int) (_stmt.getLong(_columnIndexOfId)));
          // Each text column is checked with isNull before getText, so a stored NULL stays null in
          // the entity.
          if (_stmt.isNull(_columnIndexOfJson)) {
            _item.setJson(null);
          } else {
            _item.setJson(_stmt.getText(_columnIndexOfJson));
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
    });
  }

  @Override
  @Nullable
  public List<String> getEventKeys() {
    // Delegates to the private DISTINCT query, which returns a new list and never null.
    return _privateGetEventKeys();
  }

  @Override
  @Nullable
  public List<TWXAnalytics> getAnalyticsByEvent(@Nullable final String event) {
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      // Uses the same row mapping as the session query, filtered on event; a null event yields an
      // empty list because event=NULL never matches.
      final String _sql = "SELECT * FROM analytics WHERE event=?";
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (event == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, event);
        }
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfJson = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "json");
        final int _columnIndexOfEvent = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "event");
        final int _columnIndexOfSessionId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "session_id");
        final List<TWXAnalytics> _result = new ArrayList<TWXAnalytics>();
        while (_stmt.step()) {
          final TWXAnalytics _item = new TWXAnalytics();
          _item.setId((int) (_stmt.getLong(_columnIndexOfId)));
          if (_stmt.isNull(_columnIndexOfJson)) {
            _item.setJson(null);
          } else {
            _item.setJson(_stmt.getText(_columnIndexOfJson));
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
    });
  }

  @Override
  @Nullable
  public List<TWXAnalytics> getAnalyticsByEvent(@Nullable final String event,
      @Nullable final String sessionId) {
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      // Both conditions must hold, so a null for either argument makes the filter false and the
      // list empty.
      final String _sql = "SELECT * FROM analytics WHERE event=? AND session_id=?";
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (event == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, event);
        }
        // The session_id placeholder is the second ? in the SQL, so it is bound at index 2.
        _argIndex = 2;
        if (sessionId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, sessionId);
        }
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfJson = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "json");
        final int _columnIndexOfEvent = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "event");
        final int _columnIndexOfSessionId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "session_id");
        final List<TWXAnalytics> _result = new ArrayList<TWXAnalytics>();
        while (_stmt.step()) {
          final TWXAnalytics _item = new TWXAnalytics();
          _item.setId((int) (_stmt.getLong(_columnIndexOfId)));
          if (_stmt.isNull(_columnIndexOfJson)) {
            _item.setJson(null);
          } else {
            _item.setJson(_stmt.getText(_columnIndexOfJson));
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
    });
  }

  @Override
  public int getCountForSessionID(@Nullable final String sessionId) {
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      // count(id) counts rows of the session whose id is not NULL; a null sessionId gives 0
      // because the comparison never matches.
      final String _sql = "SELECT count(id) FROM analytics WHERE session_id = ?";
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (sessionId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, sessionId);
        }
        final int _result;
        // An aggregate without GROUP BY always yields one row, so the else branch only guards the
        // empty case. getLong(0) reads the single count column.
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

  @Override
  public int getCountWithoutSessionID() {
    // Delegates to the private count of untagged rows.
    return _privateGetCountWithoutSessionID();
  }

  @NonNull
  private List<TWXAnalytics> _privateGetAllAnalytics() {
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final String _sql = "SELECT * FROM analytics";
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfJson = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "json");
        final int _columnIndexOfEvent = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "event");
        final int _columnIndexOfSessionId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "session_id");
        final List<TWXAnalytics> _result = new ArrayList<TWXAnalytics>();
        while (_stmt.step()) {
          final TWXAnalytics _item = new TWXAnalytics();
          _item.setId((int) (_stmt.getLong(_columnIndexOfId)));
          if (_stmt.isNull(_columnIndexOfJson)) {
            _item.setJson(null);
          } else {
            _item.setJson(_stmt.getText(_columnIndexOfJson));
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
    });
  }

  private int _privateGetCountWithoutSessionID() {
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      // Counts the untagged pool that updateSessionId draws from. IS NULL is needed here, because
      // = NULL would match nothing. Example: after 600 inserts and one updateSessionId call, this
      // returns 350.
      final String _sql = "SELECT count(id) FROM analytics WHERE session_id IS NULL";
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
    });
  }

  @NonNull
  private List<String> _privateGetEventKeys() {
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      // Each distinct event value appears once, in whatever order SQLite returns them since there
      // is no ORDER BY; the single result column is read at index 0.
      final String _sql = "SELECT DISTINCT event FROM analytics";
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        final List<String> _result = new ArrayList<String>();
        while (_stmt.step()) {
          final String _item = _stmt.getText(0);
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  // Static holder; the public constructor that takes a DefaultConstructorMarker only delegates to
  // the private one.
  public static final class Companion {
      public Companion(DefaultConstructorMarker marker) {
          this();
      }

      private Companion() {

      }

      /**
       * Empty because every column is bound and read directly as long or text, so no type
       * converters are needed.
       */
      @NonNull
      public final List<KClass<?>> getRequiredConverters() {
          return CollectionsKt.emptyList();
      }
  }
}
