package com.allalin.articlelibrary.data.room.dao;

import androidx.sqlite.SQLiteConnection;

import kotlin.jvm.functions.Function1;

/**
 * Binds two String arguments to one of several two-key DAO statements and runs it on the
 * connection passed to invoke.
 */
public final class StringPairQuery implements Function1 {

    /**
     * Selects the delegate: 4 counts a collection's items, every other value its table-of-contents
     * items.
     */
    public final int kind;

    public final String firstArg;

    public final String secondArg;

    public StringPairQuery(int kind, String firstArg, String secondArg) {
        this.kind = kind;
        this.firstArg = firstArg;
        this.secondArg = secondArg;
    }

    /**
     * The argument must be a SQLiteConnection, otherwise the cast throws ClassCastException.
     */
    @Override
    public final Object invoke(Object arg) {
        // The first and second arguments are forwarded in the same order to each delegate.
        switch (kind) {
            case 4: {
                String second = secondArg;
                SQLiteConnection connection = (SQLiteConnection) arg;
                return TWXContentItemDao_Impl.runGetCount(firstArg, second, connection);
            }
            // 5 counts the table-of-contents items.
            default: {
                String second = secondArg;
                SQLiteConnection connection = (SQLiteConnection) arg;
                return TWXContentItemDao_Impl.runGetCountToc(firstArg, second, connection);
            }
        }
    }
}
