package com.allalin.articlelibrary.data.room.dao;

import androidx.sqlite.SQLiteConnection;

import kotlin.jvm.functions.Function1;

/**
 * Binds one String key to a content-item DAO statement and runs it on the connection given to invoke.
 */
public final class ContentItemQuery implements Function1 {

    /**
     * 0 items of the project, 1 by product identifier, 2 by name, 3 all of the project; any other
     * value looks the item up by id.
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
     * The argument must be a SQLiteConnection; id is passed first and the DAO second in every
     * branch.
     */
    @Override
    public final Object invoke(Object arg) {
        switch (kind) {
            case 0: {
                TWXContentItemDao_Impl impl = dao;
                SQLiteConnection connection = (SQLiteConnection) arg;
                return TWXContentItemDao_Impl.runGetAllFromProjectId(id, impl, connection);
            }
            case 1: {
                TWXContentItemDao_Impl impl = dao;
                SQLiteConnection connection = (SQLiteConnection) arg;
                return TWXContentItemDao_Impl.runFindByProductIdentifier(id, impl, connection);
            }
            case 2: {
                TWXContentItemDao_Impl impl = dao;
                SQLiteConnection connection = (SQLiteConnection) arg;
                return TWXContentItemDao_Impl.runFindbyName(id, impl, connection);
            }
            case 3: {
                TWXContentItemDao_Impl impl = dao;
                SQLiteConnection connection = (SQLiteConnection) arg;
                return TWXContentItemDao_Impl.runGetAllByProjectId(id, impl, connection);
            }
            // Every kind above 3 reaches this branch.
            default: {
                TWXContentItemDao_Impl impl = dao;
                SQLiteConnection connection = (SQLiteConnection) arg;
                return TWXContentItemDao_Impl.runGetById(id, impl, connection);
            }
        }
    }
}
