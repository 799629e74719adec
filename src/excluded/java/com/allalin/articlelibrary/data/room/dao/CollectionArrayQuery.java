package com.allalin.articlelibrary.data.room.dao;

import com.allalin.articlelibrary.data.room.models.TWXCollection;

import h5.l_2;

/**
 * Holds an array of collections and runs either an insert or a delete for it on the connection
 * given to a.
 */
public final class CollectionArrayQuery implements l_2 {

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
     * The argument must be a K1.a_2 connection, and the same array reference is passed through to
     * the DAO.
     */
    @Override
    public final Object a(Object arg) {
        switch (kind) {
            case 0: {
                TWXCollection[] items = collections;
                K1.a_2 connection = (K1.a_2) arg;
                return TWXCollectionsDao_Impl.runInsert(dao, items, connection);
            }
            default: {
                TWXCollection[] items = collections;
                K1.a_2 connection = (K1.a_2) arg;
                return TWXCollectionsDao_Impl.runDelete(dao, items, connection);
            }
        }
    }
}
