package com.allalin.articlelibrary.data.room.dao;

import K1.a_2;
import K1.c_2;

import S2.L_2;
import S2.i2_2;

import T4.k_2;

import U4.r_2;

import androidx.room.H_2;
import androidx.room.d_2;

import com.allalin.articlelibrary.data.room.models.TWXCustomFont;

import i5.e_2;
import i5.i;

import o5.b_2;

import java.util.ArrayList;
import java.util.List;

/**
 * Room DAO over the `costum_fonts` table, with the same connection and transaction handling as the
 * durations DAO.
 */
public final class TWXFontsDao_Impl implements TWXFontsDao {
    public static final Companion Companion = new Companion(null);
    private final H_2 __db;
    private final d_2 __insertAdapterOfTWXCustomFont;

    public static final class Companion {
        private Companion() {
        }

        public Companion(e_2 marker) {
            this();
        }

        public final List<b_2> getRequiredConverters() {
            return r_2.a;
        }
    }

    public TWXFontsDao_Impl(H_2 __db) {
        i.f(__db, "__db");
        this.__db = __db;
        this.__insertAdapterOfTWXCustomFont = new d_2<TWXCustomFont>() {
            @Override
            public String createQuery() {
                // OR REPLACE overwrites an existing row with the same primary key, so re-inserting
                // a font with a known id replaces its type, checksum and project.
                return "INSERT OR REPLACE INTO `costum_fonts` (`id`,`font_type`,`checksum`,`project_id`) VALUES (?,?,?,?)";
            }

            public void bind(c_2 statement, TWXCustomFont entity) {
                i.f(statement, "statement");
                i.f(entity, "entity");
                // The id is bound without a null check; the other three columns turn a Java null
                // into SQL NULL.
                statement.B(1, entity.getId());
                String fontType = entity.getFontType();
                if (fontType == null) {
                    statement.j(2);
                } else {
                    statement.B(2, fontType);
                }
                String checksum = entity.getChecksum();
                if (checksum == null) {
                    statement.j(3);
                } else {
                    statement.B(3, checksum);
                }
                String projectId = entity.getProjectId();
                if (projectId == null) {
                    statement.j(4);
                } else {
                    statement.B(4, projectId);
                }
            }
        };
    }

    @Override
    public void insert(final TWXCustomFont... items) {
        i.f(items, "items");
        // Write path: flags false then true; every item in the array goes through the one adapter
        // call.
        L_2.a(this.__db, false, true, _connection -> insertFonts(this, items, (a_2) _connection));
    }

    @Override
    public List<TWXCustomFont> getAll() {
        return _privateGetAll();
    }

    private final List<TWXCustomFont> _privateGetAll() {
        return (List) L_2.a(this.__db, true, false, _connection -> queryAll((a_2) _connection));
    }

    @Override
    public void deleteAllByProjectId(final String projectId) {
        // A null projectId binds NULL, which `project_id=?` never matches, so nothing is deleted.
        L_2.a(this.__db, false, true, _connection -> deleteByProjectIdStatement(projectId, (a_2) _connection));
    }

    @Override
    public TWXCustomFont getById(final String id) {
        // Returns null when no font has this id; a null id also yields null, since NULL never
        // equals any value.
        return (TWXCustomFont) L_2.a(this.__db, true, false, _connection -> queryById(id, (a_2) _connection));
    }

    public static final k_2 insertFonts(TWXFontsDao_Impl impl, TWXCustomFont[] fonts, a_2 _connection) {
        i.f(_connection, "_connection");
        impl.__insertAdapterOfTWXCustomFont.insert(_connection, fonts);
        return k_2.a;
    }

    public static final List queryAll(a_2 _connection) {
        return queryAllRows("SELECT * FROM costum_fonts", _connection);
    }

    public static final k_2 deleteByProjectIdStatement(String projectId, a_2 _connection) {
        return executeDeleteByProjectId("DELETE FROM costum_fonts WHERE project_id=?", projectId, _connection);
    }

    public static final TWXCustomFont queryById(String id, a_2 _connection) {
        return queryByIdRow("SELECT * FROM costum_fonts WHERE id=?", id, _connection);
    }

    private static final k_2 executeDeleteByProjectId(String sql, String projectId, a_2 _connection) {
        try {
            i.f(_connection, "_connection");
            c_2 stmt = _connection.g0(sql);
            try {
                if (projectId == null) {
                    stmt.j(1);
                } else {
                    stmt.B(1, projectId);
                }
                // Stepping once executes the delete; there are no rows to read.
                stmt.a0();
                return k_2.a;
            } finally {
                stmt.close();
            }
        } catch (Throwable thrown) {
            throw rethrowUnchecked(thrown);
        }
    }

    private static final List queryAllRows(String sql, a_2 _connection) {
        try {
            i.f(_connection, "_connection");
            c_2 _stmt = _connection.g0(sql);
            try {
                // Columns are resolved by name so the mapping survives a change in the table's
                // column order.
                int _columnIndexOfId = i2_2.e(_stmt, "id");
                int _columnIndexOfFontType = i2_2.e(_stmt, "font_type");
                int _columnIndexOfChecksum = i2_2.e(_stmt, "checksum");
                int _columnIndexOfProjectId = i2_2.e(_stmt, "project_id");
                ArrayList _result = new ArrayList();
                while (_stmt.a0()) {
                    // id is read directly while the nullable columns are checked first and become
                    // Java null.
                    String _tmpId = _stmt.P(_columnIndexOfId);
                    String _tmpFontType = _stmt.isNull(_columnIndexOfFontType) ? null : _stmt.P(_columnIndexOfFontType);
                    String _tmpChecksum = _stmt.isNull(_columnIndexOfChecksum) ? null : _stmt.P(_columnIndexOfChecksum);
                    String _tmpProjectId = _stmt.isNull(_columnIndexOfProjectId) ? null : _stmt.P(_columnIndexOfProjectId);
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

    private static final TWXCustomFont queryByIdRow(String sql, String id, a_2 _connection) {
        try {
            i.f(_connection, "_connection");
            c_2 _stmt = _connection.g0(sql);
            try {
                if (id == null) {
                    _stmt.j(1);
                } else {
                    _stmt.B(1, id);
                }
                int _columnIndexOfId = i2_2.e(_stmt, "id");
                int _columnIndexOfFontType = i2_2.e(_stmt, "font_type");
                int _columnIndexOfChecksum = i2_2.e(_stmt, "checksum");
                int _columnIndexOfProjectId = i2_2.e(_stmt, "project_id");
                TWXCustomFont _result = null;
                // At most one row is read; with none the method returns null.
                if (_stmt.a0()) {
                    String _tmpId = _stmt.P(_columnIndexOfId);
                    String _tmpFontType = _stmt.isNull(_columnIndexOfFontType) ? null : _stmt.P(_columnIndexOfFontType);
                    String _tmpChecksum = _stmt.isNull(_columnIndexOfChecksum) ? null : _stmt.P(_columnIndexOfChecksum);
                    String _tmpProjectId = _stmt.isNull(_columnIndexOfProjectId) ? null : _stmt.P(_columnIndexOfProjectId);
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
        // Rethrows the original throwable unwrapped, checked or not, through an unchecked cast.
        throw (T) thrown;
    }
}
