package com.allalin.articlelibrary.data.room.dao;

import h5.l_2;

/**
 * Binds one String key to a content-item DAO statement and runs it on the connection given to a.
 */
public final class ContentItemQuery implements l_2 {

    /**
     * 0 through 3 select specific calls; any other value runs the default existence check.
     */
    public final int kind;

    public final String id;

    public final TWXContentItemDao_Impl dao;

    public ContentItemQuery(String str, TWXContentItemDao_Impl impl, int kind) {
        this.kind = kind;
        this.id = str;
        this.dao = impl;
    }

    /**
     * The argument must be a K1.a_2 connection; id is passed first and the DAO second in every
     * branch.
     */
    @Override
    public final Object a(Object arg) {
        switch (kind) {
            case 0: {
                TWXContentItemDao_Impl impl = dao;
                K1.a_2 connection = (K1.a_2) arg;
                return TWXContentItemDao_Impl.queryByKey(id, impl, connection);
            }
            case 1: {
                TWXContentItemDao_Impl impl = dao;
                K1.a_2 connection = (K1.a_2) arg;
                return TWXContentItemDao_Impl.updateByKey(id, impl, connection);
            }
            case 2: {
                TWXContentItemDao_Impl impl = dao;
                K1.a_2 connection = (K1.a_2) arg;
                return TWXContentItemDao_Impl.countByKey(id, impl, connection);
            }
            case 3: {
                TWXContentItemDao_Impl impl = dao;
                K1.a_2 connection = (K1.a_2) arg;
                return TWXContentItemDao_Impl.deleteByKey(id, impl, connection);
            }
            // Every kind above 3 reaches this branch.
            default: {
                TWXContentItemDao_Impl impl = dao;
                K1.a_2 connection = (K1.a_2) arg;
                return TWXContentItemDao_Impl.existsByKey(id, impl, connection);
            }
        }
    }
}
