package com.allalin.articlelibrary.data.room.dao;

import h5.l_2;

/**
 * Binds three String keys to a content-item DAO statement; 0 queries and any other kind updates.
 */
public final class ThreeStringQuery implements l_2 {

    public final int kind;

    public final String first;

    public final String second;

    public final String third;

    public final TWXContentItemDao_Impl dao;

    /**
     * The three strings keep their argument order all the way to the DAO call, so swapping them
     * changes which key is matched.
     */
    public ThreeStringQuery(String first, String second, String third, TWXContentItemDao_Impl dao, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
        this.dao = dao;
    }

    /**
     * The argument must be a K1.a_2 connection.
     */
    @Override
    public final Object a(Object arg) {
        switch (kind) {
            case 0: {
                TWXContentItemDao_Impl impl = dao;
                K1.a_2 connection = (K1.a_2) arg;
                return TWXContentItemDao_Impl.queryByThreeKeys(first, second, third, impl, connection);
            }
            default: {
                TWXContentItemDao_Impl impl = dao;
                K1.a_2 connection = (K1.a_2) arg;
                return TWXContentItemDao_Impl.updateByThreeKeys(first, second, third, impl, connection);
            }
        }
    }
}
