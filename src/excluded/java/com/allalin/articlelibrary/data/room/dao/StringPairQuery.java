package com.allalin.articlelibrary.data.room.dao;

import h5.l_2;

/**
 * Binds two String arguments to one of several two-key DAO statements and runs it on the
 * connection passed to a.
 */
public final class StringPairQuery implements l_2 {

    /**
     * Selects the delegate: 0 through 5 pick a specific call; every other value falls through to
     * the default.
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
     * The argument must be a K1.a_2 connection, otherwise the cast throws ClassCastException.
     */
    @Override
    public final Object a(Object arg) {
        // The first and second arguments are forwarded in the same order to each delegate.
        switch (kind) {
            case 0: {
                String second = secondArg;
                K1.a_2 connection = (K1.a_2) arg;
                return TWXAnalyticsDao_Impl.queryAnalyticsByEventAndSession(firstArg, second, connection);
            }
            case 1: {
                String second = secondArg;
                K1.a_2 connection = (K1.a_2) arg;
                return TWXAnalyticsDataDao_Impl.queryByEventAndSessionId(firstArg, second, connection);
            }
            case 2: {
                String second = secondArg;
                K1.a_2 connection = (K1.a_2) arg;
                return TWXCollectionStyleDao_Impl.buildGetByIdAndProjectId(firstArg, second, connection);
            }
            case 3: {
                String second = secondArg;
                K1.a_2 connection = (K1.a_2) arg;
                return TWXCollectionsDao_Impl.queryCollectionSize(firstArg, second, connection);
            }
            case 4: {
                String second = secondArg;
                K1.a_2 connection = (K1.a_2) arg;
                return TWXContentItemDao_Impl.queryByKeyPair(firstArg, second, connection);
            }
            case 5: {
                String second = secondArg;
                K1.a_2 connection = (K1.a_2) arg;
                return TWXContentItemDao_Impl.updateByKeyPair(firstArg, second, connection);
            }
            // Any kind outside 0 to 5 ends up here, not only 6.
            default: {
                String second = secondArg;
                K1.a_2 connection = (K1.a_2) arg;
                return TWXNewItemStyleDao_Impl.getByIdOnConnection(firstArg, second, connection);
            }
        }
    }
}
