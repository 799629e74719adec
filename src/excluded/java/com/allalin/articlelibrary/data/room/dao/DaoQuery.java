package com.allalin.articlelibrary.data.room.dao;

import h5.l_2;

// Runs one of two TWXContentItemDao_Impl statements on the given connection; kind selects which.

public final class DaoQuery implements l_2 {

    public final int kind;

    public final TWXContentItemDao_Impl dao;

    public DaoQuery(TWXContentItemDao_Impl dao, int kind) {
        this.kind = kind;
        this.dao = dao;
    }

    /**
     * The argument must be a K1.a_2 connection; any kind other than 0 deletes all rows.
     */
    @Override
    public final Object a(Object arg) {
        switch (kind) {
            case 0:
                return TWXContentItemDao_Impl.queryAll(dao, (K1.a_2) arg);
            default:
                return TWXContentItemDao_Impl.deleteAll(dao, (K1.a_2) arg);
        }
    }
}
