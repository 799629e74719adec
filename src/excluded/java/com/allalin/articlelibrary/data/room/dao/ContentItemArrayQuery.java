package com.allalin.articlelibrary.data.room.dao;

import com.allalin.articlelibrary.data.room.models.TWXContentItem;

import h5.l_2;

/**
 * Holds an array of content items and runs either an insert or a delete for it on the connection
 * given to a.
 */
public final class ContentItemArrayQuery implements l_2 {

    /**
     * 0 inserts; any other value deletes.
     */
    public final int kind;

    public final TWXContentItemDao_Impl dao;

    public final TWXContentItem[] items;

    public ContentItemArrayQuery(TWXContentItemDao_Impl impl, TWXContentItem[] items, int kind) {
        this.kind = kind;
        this.dao = impl;
        this.items = items;
    }

    /**
     * The argument must be a K1.a_2 connection; the stored array is handed to the DAO as is.
     */
    @Override
    public final Object a(Object arg) {
        switch (kind) {
            case 0: {
                TWXContentItem[] values = items;
                K1.a_2 connection = (K1.a_2) arg;
                return TWXContentItemDao_Impl.runInsert(dao, values, connection);
            }
            default: {
                TWXContentItem[] values = items;
                K1.a_2 connection = (K1.a_2) arg;
                return TWXContentItemDao_Impl.runDelete(dao, values, connection);
            }
        }
    }
}
