/*
 * Maps TWXDuration objects to rows of the `durations` table and back, using Room's SQLite driver
 * API. Each public DAO method hands a lambda to DBUtil.performBlocking, which supplies a
 * connection. The lambda calls a public static helper that names the SQL and forwards it to a
 * private worker. That worker prepares, binds, steps and closes the statement. Every insert goes
 * through one EntityInsertAdapter built in the constructor, and every read maps SQL NULL to Java
 * null for each column except id.
 */
package com.allalin.articlelibrary.data.room.dao;

import androidx.sqlite.SQLiteConnection;
import androidx.sqlite.SQLiteStatement;

import androidx.room.util.DBUtil;
import androidx.room.util.SQLiteStatementUtil;

import kotlin.Unit;

import kotlin.collections.EmptyList;

import androidx.room.RoomDatabase;
import androidx.room.EntityInsertAdapter;

import com.allalin.articlelibrary.data.room.models.TWXDuration;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import kotlin.reflect.KClass;

import java.util.ArrayList;
import java.util.List;

/**
 * Room DAO over the `durations` table; every public method runs its work through DBUtil.performBlocking on the
 * database, passing read-only/transaction flags, so callers never touch a raw connection.
 */
public final class TWXDurationDao_Impl implements TWXDurationDao {
    /**
     * Single shared instance built with a null marker; it carries no state of its own.
     */
    public static final Companion Companion = new Companion(null);
    private final RoomDatabase __db;
    private final EntityInsertAdapter __insertAdapterOfTWXDuration;

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Reports no type converters, since every column of this entity is bound and read as plain
         * text.
         */
        public final List<KClass<?>> getRequiredConverters() {
            return EmptyList.INSTANCE;
        }
    }

    /**
     * Fails fast on a null database. The insert adapter built here holds no connection, so the
     * same adapter serves every later insert call.
     */
    public TWXDurationDao_Impl(RoomDatabase __db) {
        Intrinsics.checkNotNullParameter(__db, "__db");
        this.__db = __db;
        this.__insertAdapterOfTWXDuration = new EntityInsertAdapter<TWXDuration>() {
            @Override
            public String createQuery() {
                // INSERT OR REPLACE means an item that collides with a stored row on a primary or
                // unique key deletes that row and takes its place, instead of making the insert
                // fail.
                return "INSERT OR REPLACE INTO `durations` (`id`,`project_id`,`title`,`summary`,`product_identifier`) VALUES (?,?,?,?,?)";
            }

            // Bind positions 1 to 5 must follow the column list in createQuery; changing the order
            // on one side only would store fields in the wrong columns. Absent optional fields go
            // to bindNull because bindText takes a non-null string.
            public void bind(SQLiteStatement statement, TWXDuration entity) {
                Intrinsics.checkNotNullParameter(statement, "statement");
                Intrinsics.checkNotNullParameter(entity, "entity");
                statement.bindText(1, entity.getId());
                String projectId = entity.getProjectId();
                if (projectId == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindText(2, projectId);
                }
                String title = entity.getTitle();
                if (title == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindText(3, title);
                }
                String summary = entity.getSummary();
                if (summary == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindText(4, summary);
                }
                String productIdentifier = entity.getProductIdentifier();
                if (productIdentifier == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindText(5, productIdentifier);
                }
            }
        };
    }

    @Override
    public void insert(final TWXDuration... items) {
        Intrinsics.checkNotNullParameter(items, "items");
        // Runs as a write (read-only false) inside a transaction (true), so if storing one item of
        // the batch fails, the whole batch is rolled back.
        DBUtil.performBlocking(this.__db, false, true, _connection -> insertDurations(this, items, (SQLiteConnection) _connection));
    }

    @Override
    public List<TWXDuration> getAll() {
        // Delegates to a private helper that runs the query with read-only true and no
        // transaction.
        return _privateGetAll();
    }

    private final List<TWXDuration> _privateGetAll() {
        // The cast is unchecked: performBlocking returns whatever the lambda yields, here the
        // ArrayList built by queryAllRows.
        return (List) DBUtil.performBlocking(this.__db, true, false, _connection -> queryAll((SQLiteConnection) _connection));
    }

    @Override
    public void deleteAllByProjectId(final String projectId) {
        // A null projectId is bound as NULL, and project_id=NULL is never true in SQL. Such a call
        // therefore deletes nothing; rows whose project_id is null stay in place.
        DBUtil.performBlocking(this.__db, false, true, _connection -> deleteByProjectIdStatement(projectId, (SQLiteConnection) _connection));
    }

    @Override
    public List<TWXDuration> getByProjectId(final String projectId) {
        // Returns an empty list rather than null when no row matches. A null projectId also yields
        // an empty list, for the same NULL comparison reason as in the delete.
        return (List) DBUtil.performBlocking(this.__db, true, false, _connection -> queryByProjectId(projectId, (SQLiteConnection) _connection));
    }

    @Override
    public TWXDuration getByProductIdentifier(final String productIdentifier) {
        // Returns null when nothing matches. If several rows share the identifier, only the first
        // one the query steps to comes back, and without ORDER BY SQLite promises no particular
        // order.
        return (TWXDuration) DBUtil.performBlocking(this.__db, true, false, _connection -> queryByProductIdentifier(productIdentifier, (SQLiteConnection) _connection));
    }

    /**
     * Returns the unit value Unit.INSTANCE because the lambda passed to DBUtil.performBlocking must produce a result even
     * for a write.
     */
    public static final Unit insertDurations(TWXDurationDao_Impl impl, TWXDuration[] durations, SQLiteConnection _connection) {
        Intrinsics.checkNotNullParameter(_connection, "_connection");
        impl.__insertAdapterOfTWXDuration.insert(_connection, durations);
        return Unit.INSTANCE;
    }

    public static final List queryAll(SQLiteConnection _connection) {
        return queryAllRows("SELECT * FROM durations", _connection);
    }

    public static final Unit deleteByProjectIdStatement(String projectId, SQLiteConnection _connection) {
        return executeDeleteByProjectId("DELETE FROM durations WHERE project_id=?", projectId, _connection);
    }

    public static final List queryByProjectId(String projectId, SQLiteConnection _connection) {
        return queryByProjectIdRows("SELECT * FROM durations WHERE project_id=?", projectId, _connection);
    }

    public static final TWXDuration queryByProductIdentifier(String productIdentifier, SQLiteConnection _connection) {
        return queryByProductIdentifierRow("SELECT * FROM durations WHERE product_identifier=?", productIdentifier, _connection);
    }

    /**
     * Runs the delete with a single step and discards its result, so callers get no count of
     * removed rows. The inner finally closes the statement before any error reaches the outer
     * catch.
     */
    private static final Unit executeDeleteByProjectId(String sql, String projectId, SQLiteConnection _connection) {
        try {
            Intrinsics.checkNotNullParameter(_connection, "_connection");
            SQLiteStatement stmt = _connection.prepare(sql);
            try {
                if (projectId == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindText(1, projectId);
                }
                stmt.step();
                return Unit.INSTANCE;
            } finally {
                stmt.close();
            }
        } catch (Throwable thrown) {
            throw rethrowUnchecked(thrown);
        }
    }

    /**
     * Column indexes are looked up by name once before stepping, so the reads below stay correct
     * whatever column order SELECT * yields. getColumnIndexOrThrow fails if a column is absent
     * from the result, for example after a schema change.
     */
    private static final List queryAllRows(String sql, SQLiteConnection _connection) {
        try {
            Intrinsics.checkNotNullParameter(_connection, "_connection");
            SQLiteStatement _stmt = _connection.prepare(sql);
            try {
                int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
                int _columnIndexOfProjectId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "project_id");
                int _columnIndexOfTitle = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "title");
                int _columnIndexOfSummary = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "summary");
                int _columnIndexOfProductIdentifier = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "product_identifier");
                ArrayList _result = new ArrayList();
                // Each step advances one row and returns false after the last, so an empty table
                // gives an empty list.
                while (_stmt.step()) {
                    String _tmpId = _stmt.getText(_columnIndexOfId);
                    String _tmpProjectId = _stmt.isNull(_columnIndexOfProjectId) ? null : _stmt.getText(_columnIndexOfProjectId);
                    String _tmpTitle = _stmt.isNull(_columnIndexOfTitle) ? null : _stmt.getText(_columnIndexOfTitle);
                    String _tmpSummary = _stmt.isNull(_columnIndexOfSummary) ? null : _stmt.getText(_columnIndexOfSummary);
                    String _tmpProductIdentifier = _stmt.isNull(_columnIndexOfProductIdentifier) ? null : _stmt.getText(_columnIndexOfProductIdentifier);
                    // Constructor arguments must stay in this order: id, project_id, title,
                    // summary, product_identifier. Swapping two of these strings would still
                    // compile but would mix up fields.
                    _result.add(new TWXDuration(_tmpId, _tmpProjectId, _tmpTitle, _tmpSummary, _tmpProductIdentifier));
                }
                return _result;
            } finally {
                _stmt.close();
            }
        } catch (Throwable thrown) {
            throw rethrowUnchecked(thrown);
        }
    }

    /**
     * Same row mapping as queryAllRows, with the one parameter bound before the column lookup.
     * Example: stored rows (a, p1), (b, p2), (c, p1) and projectId p1 give a list of the a and c
     * durations, in the order SQLite steps them.
     */
    private static final List queryByProjectIdRows(String sql, String projectId, SQLiteConnection _connection) {
        try {
            Intrinsics.checkNotNullParameter(_connection, "_connection");
            SQLiteStatement _stmt = _connection.prepare(sql);
            try {
                if (projectId == null) {
                    _stmt.bindNull(1);
                } else {
                    _stmt.bindText(1, projectId);
                }
                int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
                int _columnIndexOfProjectId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "project_id");
                int _columnIndexOfTitle = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "title");
                int _columnIndexOfSummary = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "summary");
                int _columnIndexOfProductIdentifier = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "product_identifier");
                ArrayList _result = new ArrayList();
                while (_stmt.step()) {
                    String _tmpId = _stmt.getText(_columnIndexOfId);
                    String _tmpProjectId = _stmt.isNull(_columnIndexOfProjectId) ? null : _stmt.getText(_columnIndexOfProjectId);
                    String _tmpTitle = _stmt.isNull(_columnIndexOfTitle) ? null : _stmt.getText(_columnIndexOfTitle);
                    String _tmpSummary = _stmt.isNull(_columnIndexOfSummary) ? null : _stmt.getText(_columnIndexOfSummary);
                    String _tmpProductIdentifier = _stmt.isNull(_columnIndexOfProductIdentifier) ? null : _stmt.getText(_columnIndexOfProductIdentifier);
                    _result.add(new TWXDuration(_tmpId, _tmpProjectId, _tmpTitle, _tmpSummary, _tmpProductIdentifier));
                }
                return _result;
            } finally {
                _stmt.close();
            }
        } catch (Throwable thrown) {
            throw rethrowUnchecked(thrown);
        }
    }

    /**
     * Uses if instead of while, so it reads at most one row. Any further matches are left unread
     * and dropped when the finally closes the statement.
     */
    private static final TWXDuration queryByProductIdentifierRow(String sql, String productIdentifier, SQLiteConnection _connection) {
        try {
            Intrinsics.checkNotNullParameter(_connection, "_connection");
            SQLiteStatement _stmt = _connection.prepare(sql);
            try {
                if (productIdentifier == null) {
                    _stmt.bindNull(1);
                } else {
                    _stmt.bindText(1, productIdentifier);
                }
                int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
                int _columnIndexOfProjectId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "project_id");
                int _columnIndexOfTitle = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "title");
                int _columnIndexOfSummary = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "summary");
                int _columnIndexOfProductIdentifier = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "product_identifier");
                TWXDuration _result = null;
                if (_stmt.step()) {
                    String _tmpId = _stmt.getText(_columnIndexOfId);
                    String _tmpProjectId = _stmt.isNull(_columnIndexOfProjectId) ? null : _stmt.getText(_columnIndexOfProjectId);
                    String _tmpTitle = _stmt.isNull(_columnIndexOfTitle) ? null : _stmt.getText(_columnIndexOfTitle);
                    String _tmpSummary = _stmt.isNull(_columnIndexOfSummary) ? null : _stmt.getText(_columnIndexOfSummary);
                    String _tmpProductIdentifier = _stmt.isNull(_columnIndexOfProductIdentifier) ? null : _stmt.getText(_columnIndexOfProductIdentifier);
                    _result = new TWXDuration(_tmpId, _tmpProjectId, _tmpTitle, _tmpSummary, _tmpProductIdentifier);
                }
                return _result;
            } finally {
                _stmt.close();
            }
        } catch (Throwable thrown) {
            throw rethrowUnchecked(thrown);
        }
    }

    // Rethrows any throwable, checked or not, without wrapping it.
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // Because of erasure the cast to T makes no runtime check, so the original throwable
        // propagates unchanged. The RuntimeException return type only lets callers write throw
        // rethrowUnchecked(...), so the compiler treats each catch block as ending there.
        throw (T) thrown;
    }
}
