package com.allalin.articlelibrary.data.room.dao;

import com.allalin.articlelibrary.data.room.models.TWXContentItem;

import androidx.sqlite.SQLiteConnection;

import kotlin.jvm.functions.Function1;

/**
 * Holds an array of content items and runs either an insert or a delete for it on the connection
 * given to invoke.
 */
public final class ContentItemArrayQuery implements Function1 {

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
     * The argument must be a SQLiteConnection; the stored array is handed to the DAO as is.
     */
    @Override
    public final Object invoke(Object arg) {
        switch (kind) {
            case 0: {
                TWXContentItem[] values = items;
                SQLiteConnection connection = (SQLiteConnection) arg;
                return TWXContentItemDao_Impl.runInsert(dao, values, connection);
            }
            default: {
                TWXContentItem[] values = items;
                SQLiteConnection connection = (SQLiteConnection) arg;
                return TWXContentItemDao_Impl.runDeleteItems(dao, values, connection);
            }
        }
    }
}
