package com.allalin.articlelibrary.data.room.dao;

import com.allalin.articlelibrary.data.room.models.TWXCollection;

import androidx.sqlite.SQLiteConnection;

import kotlin.jvm.functions.Function1;

/**
 * Holds an array of collections and runs either an insert or a delete for it on the connection
 * given to invoke.
 */
public final class CollectionArrayQuery implements Function1 {

    /**
     * 0 inserts; any other value deletes.
     */
    public final int kind;

    public final TWXCollectionsDao_Impl dao;

    public final TWXCollection[] collections;

    public CollectionArrayQuery(TWXCollectionsDao_Impl impl, TWXCollection[] collections, int kind) {
        this.kind = kind;
        this.dao = impl;
        this.collections = collections;
    }

    /**
     * The argument must be a SQLiteConnection, and the same array reference is passed through to
     * the DAO.
     */
    @Override
    public final Object invoke(Object arg) {
        switch (kind) {
            case 0: {
                TWXCollection[] items = collections;
                SQLiteConnection connection = (SQLiteConnection) arg;
                return TWXCollectionsDao_Impl.runInsert(dao, items, connection);
            }
            default: {
                TWXCollection[] items = collections;
                SQLiteConnection connection = (SQLiteConnection) arg;
                return TWXCollectionsDao_Impl.runDelete(dao, items, connection);
            }
        }
    }
}
