package com.allalin.articlelibrary.data.room.dao;

import K1.a_2;
import K1.c_2;

import S2.L_2;
import S2.i2_2;

import T4.k_2;

import U4.r_2;

import androidx.room.H_2;
import androidx.room.d_2;

import com.allalin.articlelibrary.data.room.models.TWXDuration;

import i5.e_2;
import i5.i;

import o5.b_2;

import java.util.ArrayList;
import java.util.List;

/**
 * Room DAO over the `durations` table; every public method runs its work through L_2.a on the
 * database, passing read-only/transaction flags, so callers never touch a raw connection.
 */
public final class TWXDurationDao_Impl implements TWXDurationDao {
    public static final Companion Companion = new Companion(null);
    private final H_2 __db;
    private final d_2 __insertAdapterOfTWXDuration;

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

    public TWXDurationDao_Impl(H_2 __db) {
        i.f(__db, "__db");
        this.__db = __db;
        // Binds one TWXDuration to the five placeholders in column order; reordering the column
        // list in the query without reordering these binds would store values in the wrong
        // columns.
        this.__insertAdapterOfTWXDuration = new d_2<TWXDuration>() {
            @Override
            public String createQuery() {
                // OR REPLACE means inserting a row whose primary key already exists overwrites the
                // old row instead of failing, so insert doubles as update.
                return "INSERT OR REPLACE INTO `durations` (`id`,`project_id`,`title`,`summary`,`product_identifier`) VALUES (?,?,?,?,?)";
            }

            public void bind(c_2 statement, TWXDuration entity) {
                i.f(statement, "statement");
                i.f(entity, "entity");
                // The id is bound without a null check, so an entity with a null id is not turned
                // into SQL NULL here like the other columns are.
                statement.B(1, entity.getId());
                String projectId = entity.getProjectId();
                // Nullable columns are bound as SQL NULL explicitly, since a slot left unbound
                // would not reliably reflect the entity's null.
                if (projectId == null) {
                    statement.j(2);
                } else {
                    statement.B(2, projectId);
                }
                String title = entity.getTitle();
                if (title == null) {
                    statement.j(3);
                } else {
                    statement.B(3, title);
                }
                String summary = entity.getSummary();
                if (summary == null) {
                    statement.j(4);
                } else {
                    statement.B(4, summary);
                }
                String productIdentifier = entity.getProductIdentifier();
                if (productIdentifier == null) {
                    statement.j(5);
                } else {
                    statement.B(5, productIdentifier);
                }
            }
        };
    }

    @Override
    public void insert(final TWXDuration... items) {
        i.f(items, "items");
        // The flags here are false then true, the reverse of the read methods; all items are
        // inserted within the one call, and an empty array inserts nothing.
        L_2.a(this.__db, false, true, _connection -> insertDurations(this, items, (a_2) _connection));
    }

    @Override
    public List<TWXDuration> getAll() {
        return _privateGetAll();
    }

    private final List<TWXDuration> _privateGetAll() {
        // Reads pass true then false, the opposite pair from insert and delete.
        return (List) L_2.a(this.__db, true, false, _connection -> queryAll((a_2) _connection));
    }

    @Override
    public void deleteAllByProjectId(final String projectId) {
        // A null projectId binds NULL, and `project_id=?` never matches NULL in SQL, so passing
        // null deletes no rows.
        L_2.a(this.__db, false, true, _connection -> deleteByProjectIdStatement(projectId, (a_2) _connection));
    }

    @Override
    public List<TWXDuration> getByProjectId(final String projectId) {
        return (List) L_2.a(this.__db, true, false, _connection -> queryByProjectId(projectId, (a_2) _connection));
    }

    @Override
    public TWXDuration getByProductIdentifier(final String productIdentifier) {
        // Returns null when no row matches; if several rows share the product identifier, only the
        // first the query yields is returned.
        return (TWXDuration) L_2.a(this.__db, true, false, _connection -> queryByProductIdentifier(productIdentifier, (a_2) _connection));
    }

    /**
     * Returns the unit value k_2.a because the lambda passed to L_2.a must produce a result even
     * for a write.
     */
    public static final k_2 insertDurations(TWXDurationDao_Impl impl, TWXDuration[] durations, a_2 _connection) {
        i.f(_connection, "_connection");
        impl.__insertAdapterOfTWXDuration.insert(_connection, durations);
        return k_2.a;
    }

    public static final List queryAll(a_2 _connection) {
        return queryAllRows("SELECT * FROM durations", _connection);
    }

    public static final k_2 deleteByProjectIdStatement(String projectId, a_2 _connection) {
        return executeDeleteByProjectId("DELETE FROM durations WHERE project_id=?", projectId, _connection);
    }

    public static final List queryByProjectId(String projectId, a_2 _connection) {
        return queryByProjectIdRows("SELECT * FROM durations WHERE project_id=?", projectId, _connection);
    }

    public static final TWXDuration queryByProductIdentifier(String productIdentifier, a_2 _connection) {
        return queryByProductIdentifierRow("SELECT * FROM durations WHERE product_identifier=?", productIdentifier, _connection);
    }

    private static final k_2 executeDeleteByProjectId(String sql, String projectId, a_2 _connection) {
        try {
            i.f(_connection, "_connection");
            // The statement is closed in the finally block on every path, including when binding
            // or stepping throws.
            c_2 stmt = _connection.g0(sql);
            try {
                if (projectId == null) {
                    stmt.j(1);
                } else {
                    stmt.B(1, projectId);
                }
                // A delete yields no rows, so a single step executes it and its result is ignored.
                stmt.a0();
                return k_2.a;
            } finally {
                stmt.close();
            }
        } catch (Throwable thrown) {
            // Any failure is rethrown as is, checked exceptions included, rather than being
            // wrapped.
            throw rethrowUnchecked(thrown);
        }
    }

    private static final List queryAllRows(String sql, a_2 _connection) {
        try {
            i.f(_connection, "_connection");
            c_2 _stmt = _connection.g0(sql);
            try {
                // Column positions are looked up by name once before the loop, so the SELECT *
                // column order does not matter.
                int _columnIndexOfId = i2_2.e(_stmt, "id");
                int _columnIndexOfProjectId = i2_2.e(_stmt, "project_id");
                int _columnIndexOfTitle = i2_2.e(_stmt, "title");
                int _columnIndexOfSummary = i2_2.e(_stmt, "summary");
                int _columnIndexOfProductIdentifier = i2_2.e(_stmt, "product_identifier");
                ArrayList _result = new ArrayList();
                // An empty table yields an empty list, never null.
                while (_stmt.a0()) {
                    // id is read without an isNull check, unlike the other columns, which map SQL
                    // NULL to a Java null.
                    String _tmpId = _stmt.P(_columnIndexOfId);
                    String _tmpProjectId = _stmt.isNull(_columnIndexOfProjectId) ? null : _stmt.P(_columnIndexOfProjectId);
                    String _tmpTitle = _stmt.isNull(_columnIndexOfTitle) ? null : _stmt.P(_columnIndexOfTitle);
                    String _tmpSummary = _stmt.isNull(_columnIndexOfSummary) ? null : _stmt.P(_columnIndexOfSummary);
                    String _tmpProductIdentifier = _stmt.isNull(_columnIndexOfProductIdentifier) ? null : _stmt.P(_columnIndexOfProductIdentifier);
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

    private static final List queryByProjectIdRows(String sql, String projectId, a_2 _connection) {
        try {
            i.f(_connection, "_connection");
            c_2 _stmt = _connection.g0(sql);
            try {
                if (projectId == null) {
                    _stmt.j(1);
                } else {
                    _stmt.B(1, projectId);
                }
                int _columnIndexOfId = i2_2.e(_stmt, "id");
                int _columnIndexOfProjectId = i2_2.e(_stmt, "project_id");
                int _columnIndexOfTitle = i2_2.e(_stmt, "title");
                int _columnIndexOfSummary = i2_2.e(_stmt, "summary");
                int _columnIndexOfProductIdentifier = i2_2.e(_stmt, "product_identifier");
                ArrayList _result = new ArrayList();
                // Same row mapping as queryAllRows; a null projectId matches no rows, giving an
                // empty list.
                while (_stmt.a0()) {
                    String _tmpId = _stmt.P(_columnIndexOfId);
                    String _tmpProjectId = _stmt.isNull(_columnIndexOfProjectId) ? null : _stmt.P(_columnIndexOfProjectId);
                    String _tmpTitle = _stmt.isNull(_columnIndexOfTitle) ? null : _stmt.P(_columnIndexOfTitle);
                    String _tmpSummary = _stmt.isNull(_columnIndexOfSummary) ? null : _stmt.P(_columnIndexOfSummary);
                    String _tmpProductIdentifier = _stmt.isNull(_columnIndexOfProductIdentifier) ? null : _stmt.P(_columnIndexOfProductIdentifier);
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

    private static final TWXDuration queryByProductIdentifierRow(String sql, String productIdentifier, a_2 _connection) {
        try {
            i.f(_connection, "_connection");
            c_2 _stmt = _connection.g0(sql);
            try {
                if (productIdentifier == null) {
                    _stmt.j(1);
                } else {
                    _stmt.B(1, productIdentifier);
                }
                int _columnIndexOfId = i2_2.e(_stmt, "id");
                int _columnIndexOfProjectId = i2_2.e(_stmt, "project_id");
                int _columnIndexOfTitle = i2_2.e(_stmt, "title");
                int _columnIndexOfSummary = i2_2.e(_stmt, "summary");
                int _columnIndexOfProductIdentifier = i2_2.e(_stmt, "product_identifier");
                TWXDuration _result = null;
                // Only the first row is read; zero rows leaves the result null.
                if (_stmt.a0()) {
                    String _tmpId = _stmt.P(_columnIndexOfId);
                    String _tmpProjectId = _stmt.isNull(_columnIndexOfProjectId) ? null : _stmt.P(_columnIndexOfProjectId);
                    String _tmpTitle = _stmt.isNull(_columnIndexOfTitle) ? null : _stmt.P(_columnIndexOfTitle);
                    String _tmpSummary = _stmt.isNull(_columnIndexOfSummary) ? null : _stmt.P(_columnIndexOfSummary);
                    String _tmpProductIdentifier = _stmt.isNull(_columnIndexOfProductIdentifier) ? null : _stmt.P(_columnIndexOfProductIdentifier);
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
        // The cast to the type parameter is unchecked, so the compiler treats the throw as
        // unchecked while the original throwable propagates unchanged.
        throw (T) thrown;
    }
}
