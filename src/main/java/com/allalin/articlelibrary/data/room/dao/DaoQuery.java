package com.allalin.articlelibrary.data.room.dao;

import androidx.sqlite.SQLiteConnection;

import kotlin.jvm.functions.Function1;

// Runs one of two TWXContentItemDao_Impl statements on the given connection; kind selects which.

public final class DaoQuery implements Function1 {

    public final int kind;

    public final TWXContentItemDao_Impl dao;

    public DaoQuery(TWXContentItemDao_Impl dao, int kind) {
        this.kind = kind;
        this.dao = dao;
    }

    /**
     * The argument must be a SQLiteConnection; 0 reads the visited items, any other kind all rows.
     */
    @Override
    public final Object invoke(Object arg) {
        switch (kind) {
            case 0:
                return TWXContentItemDao_Impl.runGetItemsByLastVisited(dao, (SQLiteConnection) arg);
            default:
                return TWXContentItemDao_Impl.runGetAll(dao, (SQLiteConnection) arg);
        }
    }
}
