/*
 * Forwards three String keys and a content-item DAO to one of two lookups, run on the
 * SQLiteConnection given to invoke.
 */
package com.allalin.articlelibrary.data.room.dao;

import androidx.sqlite.SQLiteConnection;

import kotlin.jvm.functions.Function1;

/**
 * Binds three String keys to a content-item DAO lookup; 0 finds in a collection, any other kind
 * in a project.
 */
public final class ThreeStringQuery implements Function1 {

    public final int kind;

    /**
     * The three keys reach both delegates in the order first, second, third, followed by the DAO
     * and the connection.
     */
    public final String first;

    public final String second;

    public final String third;

    public final TWXContentItemDao_Impl dao;

    /**
     * The kind is taken last here, while the delegates never receive it.
     */
    public ThreeStringQuery(String first, String second, String third, TWXContentItemDao_Impl dao, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
        this.dao = dao;
    }

    /**
     * The argument must be a SQLiteConnection.
     */
    @Override
    public final Object invoke(Object arg) {
        switch (kind) {
            case 0: {
                TWXContentItemDao_Impl impl = dao;
                SQLiteConnection connection = (SQLiteConnection) arg;
                return TWXContentItemDao_Impl.runFindByCollection(first, second, third, impl, connection);
            }
            // Every kind other than 0, not only 1, reaches the project lookup.
            default: {
                TWXContentItemDao_Impl impl = dao;
                SQLiteConnection connection = (SQLiteConnection) arg;
                return TWXContentItemDao_Impl.runFindbyProject(first, second, third, impl, connection);
            }
        }
    }
}
