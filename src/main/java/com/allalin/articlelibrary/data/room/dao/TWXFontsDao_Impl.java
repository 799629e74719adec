/*
 * Maps TWXCustomFont objects to rows of the `costum_fonts` table and back. A public method hands a
 * lambda to DBUtil.performBlocking, a public static helper supplies the SQL text, and a private
 * worker prepares, binds, steps and closes the statement. Reads pass read-only true and no
 * transaction, while insert and delete pass read-only false inside a transaction. One
 * EntityInsertAdapter created in the constructor serves every insert, and lookups return an empty
 * list or null when no row matches.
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

import com.allalin.articlelibrary.data.room.models.TWXCustomFont;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import kotlin.reflect.KClass;

import java.util.ArrayList;
import java.util.List;

/**
 * Each instance holds no state beyond its database and its insert adapter.
 */
public final class TWXFontsDao_Impl implements TWXFontsDao {
    public static final Companion Companion = new Companion(null);
    private final RoomDatabase __db;
    private final EntityInsertAdapter __insertAdapterOfTWXCustomFont;

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * No type converters are needed, since all four columns are bound and read as text.
         */
        public final List<KClass<?>> getRequiredConverters() {
            return EmptyList.INSTANCE;
        }
    }

    public TWXFontsDao_Impl(RoomDatabase __db) {
        Intrinsics.checkNotNullParameter(__db, "__db");
        this.__db = __db;
        this.__insertAdapterOfTWXCustomFont = new EntityInsertAdapter<TWXCustomFont>() {
            @Override
            public String createQuery() {
                // INSERT OR REPLACE means an item that collides with a stored row on a primary or
                // unique key replaces that row. Re-inserting the same font therefore overwrites it
                // instead of throwing.
                return "INSERT OR REPLACE INTO `costum_fonts` (`id`,`font_type`,`checksum`,`project_id`) VALUES (?,?,?,?)";
            }

            // Positions 1 to 4 must match the column list in createQuery: id, font_type, checksum,
            // project_id. Absent optional fields go to bindNull because bindText needs a non-null
            // string.
            public void bind(SQLiteStatement statement, TWXCustomFont entity) {
                Intrinsics.checkNotNullParameter(statement, "statement");
                Intrinsics.checkNotNullParameter(entity, "entity");
                statement.bindText(1, entity.getId());
                String fontType = entity.getFontType();
                if (fontType == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindText(2, fontType);
                }
                String checksum = entity.getChecksum();
                if (checksum == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindText(3, checksum);
                }
                String projectId = entity.getProjectId();
                if (projectId == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindText(4, projectId);
                }
            }
        };
    }

    @Override
    public void insert(final TWXCustomFont... items) {
        Intrinsics.checkNotNullParameter(items, "items");
        // Write inside a transaction, so if any item of the batch fails, none of it is kept.
        DBUtil.performBlocking(this.__db, false, true, _connection -> insertFonts(this, items, (SQLiteConnection) _connection));
    }

    @Override
    public List<TWXCustomFont> getAll() {
        return _privateGetAll();
    }

    private final List<TWXCustomFont> _privateGetAll() {
        return (List) DBUtil.performBlocking(this.__db, true, false, _connection -> queryAll((SQLiteConnection) _connection));
    }

    @Override
    public void deleteAllByProjectId(final String projectId) {
        // Binding a null projectId gives project_id=NULL, which SQL never treats as true, so
        // nothing is deleted.
        DBUtil.performBlocking(this.__db, false, true, _connection -> deleteByProjectIdStatement(projectId, (SQLiteConnection) _connection));
    }

    @Override
    public TWXCustomFont getById(final String id) {
        // Returns null when nothing matches; at most one row is read even if more would match
        // id=?.
        return (TWXCustomFont) DBUtil.performBlocking(this.__db, true, false, _connection -> queryById(id, (SQLiteConnection) _connection));
    }

    public static final Unit insertFonts(TWXFontsDao_Impl impl, TWXCustomFont[] fonts, SQLiteConnection _connection) {
        Intrinsics.checkNotNullParameter(_connection, "_connection");
        impl.__insertAdapterOfTWXCustomFont.insert(_connection, fonts);
        return Unit.INSTANCE;
    }

    public static final List queryAll(SQLiteConnection _connection) {
        return queryAllRows("SELECT * FROM costum_fonts", _connection);
    }

    public static final Unit deleteByProjectIdStatement(String projectId, SQLiteConnection _connection) {
        return executeDeleteByProjectId("DELETE FROM costum_fonts WHERE project_id=?", projectId, _connection);
    }

    public static final TWXCustomFont queryById(String id, SQLiteConnection _connection) {
        return queryByIdRow("SELECT * FROM costum_fonts WHERE id=?", id, _connection);
    }

    /**
     * The statement is stepped once to run the delete. The finally closes the statement first, and
     * then the outer catch rethrows any failure unchanged.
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
     * Indexes are resolved by name once per query and reused for every row. The loop ends when
     * step returns false, so an empty table gives an empty list.
     */
    private static final List queryAllRows(String sql, SQLiteConnection _connection) {
        try {
            Intrinsics.checkNotNullParameter(_connection, "_connection");
            SQLiteStatement _stmt = _connection.prepare(sql);
            try {
                int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
                int _columnIndexOfFontType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "font_type");
                int _columnIndexOfChecksum = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "checksum");
                int _columnIndexOfProjectId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "project_id");
                ArrayList _result = new ArrayList();
                while (_stmt.step()) {
                    String _tmpId = _stmt.getText(_columnIndexOfId);
                    String _tmpFontType = _stmt.isNull(_columnIndexOfFontType) ? null : _stmt.getText(_columnIndexOfFontType);
                    String _tmpChecksum = _stmt.isNull(_columnIndexOfChecksum) ? null : _stmt.getText(_columnIndexOfChecksum);
                    String _tmpProjectId = _stmt.isNull(_columnIndexOfProjectId) ? null : _stmt.getText(_columnIndexOfProjectId);
                    // Argument order is id, font type, checksum, project id; swapping two of these
                    // strings would still compile but would mix up fields.
                    _result.add(new TWXCustomFont(_tmpId, _tmpFontType, _tmpChecksum, _tmpProjectId));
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
     * Example: with id f1 stored once, the query steps once, builds that font and returns it. With
     * an absent id f9, the first step returns false and null comes back.
     */
    private static final TWXCustomFont queryByIdRow(String sql, String id, SQLiteConnection _connection) {
        try {
            Intrinsics.checkNotNullParameter(_connection, "_connection");
            SQLiteStatement _stmt = _connection.prepare(sql);
            try {
                if (id == null) {
                    _stmt.bindNull(1);
                } else {
                    _stmt.bindText(1, id);
                }
                int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
                int _columnIndexOfFontType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "font_type");
                int _columnIndexOfChecksum = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "checksum");
                int _columnIndexOfProjectId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "project_id");
                TWXCustomFont _result = null;
                if (_stmt.step()) {
                    String _tmpId = _stmt.getText(_columnIndexOfId);
                    String _tmpFontType = _stmt.isNull(_columnIndexOfFontType) ? null : _stmt.getText(_columnIndexOfFontType);
                    String _tmpChecksum = _stmt.isNull(_columnIndexOfChecksum) ? null : _stmt.getText(_columnIndexOfChecksum);
                    String _tmpProjectId = _stmt.isNull(_columnIndexOfProjectId) ? null : _stmt.getText(_columnIndexOfProjectId);
                    _result = new TWXCustomFont(_tmpId, _tmpFontType, _tmpChecksum, _tmpProjectId);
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
        // The erased cast makes no runtime check, so checked exceptions from the SQLite calls pass
        // through without being declared.
        throw (T) thrown;
    }
}
