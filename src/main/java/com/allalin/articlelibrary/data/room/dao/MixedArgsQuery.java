/*
 * Runs one of five DAO reads on the SQLiteConnection passed to invoke, choosing it by kind. Kinds
 * 0 to 3 cast target to a String and owner to TWXContentItemDao_Impl. Any other kind casts target
 * to a List and owner to TWXSearchDao_Impl. A mismatched pairing fails with ClassCastException
 * only when invoke runs. The text value is always passed as the first argument.
 */
package com.allalin.articlelibrary.data.room.dao;

import com.allalin.articlelibrary.data.room.dao.items.TWXSearchDao_Impl;

import androidx.sqlite.SQLiteConnection;

import kotlin.jvm.functions.Function1;

import java.util.List;

public final class MixedArgsQuery implements Function1 {

    /**
     * Values 0 to 3 pick one of the content-item reads; every other value falls through to the
     * search query.
     */
    public final int kind;

    public final String text;

    /**
     * Typed as Object because it holds a String for kinds 0 to 3 and a List for the search kind.
     */
    public final Object target;

    /**
     * Held as Object for the same reason: it is the content-item DAO for kinds 0 to 3 and the
     * search DAO for every other kind.
     */
    public final Object owner;

    public MixedArgsQuery(String str, Object target, Object owner, int kind) {
        this.kind = kind;
        this.text = str;
        this.target = target;
        this.owner = owner;
    }

    @Override
    public final Object invoke(Object arg) {
        switch (kind) {
            case 0: {
                String value = (String) target;
                TWXContentItemDao_Impl dao = (TWXContentItemDao_Impl) owner;
                SQLiteConnection connection = (SQLiteConnection) arg;
                return TWXContentItemDao_Impl.runGetAllForCollection(text, value, dao, connection);
            }
            case 1: {
                String value = (String) target;
                TWXContentItemDao_Impl dao = (TWXContentItemDao_Impl) owner;
                SQLiteConnection connection = (SQLiteConnection) arg;
                return TWXContentItemDao_Impl.runGetByTargetCollectionId(text, value, dao, connection);
            }
            case 2: {
                String value = (String) target;
                TWXContentItemDao_Impl dao = (TWXContentItemDao_Impl) owner;
                SQLiteConnection connection = (SQLiteConnection) arg;
                return TWXContentItemDao_Impl.runGetListOfHaveContent(text, value, dao, connection);
            }
            case 3: {
                String value = (String) target;
                TWXContentItemDao_Impl dao = (TWXContentItemDao_Impl) owner;
                SQLiteConnection connection = (SQLiteConnection) arg;
                return TWXContentItemDao_Impl.runGetAllFromCollectionId(text, value, dao, connection);
            }
            // Any kind outside 0 to 3, not just 4, reaches this branch, so the caller must supply
            // a List and a TWXSearchDao_Impl.
            default: {
                List values = (List) target;
                TWXSearchDao_Impl searchDao = (TWXSearchDao_Impl) owner;
                SQLiteConnection connection = (SQLiteConnection) arg;
                return TWXSearchDao_Impl.runItemsQuery(text, values, searchDao, connection);
            }
        }
    }
}
