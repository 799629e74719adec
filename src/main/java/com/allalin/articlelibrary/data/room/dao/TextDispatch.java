package com.allalin.articlelibrary.data.room.dao;

import androidx.sqlite.SQLiteConnection;

import kotlin.jvm.functions.Function1;
import kotlin.text.StringsKt;

/**
 * Dispatches to a String-keyed query of one of the Dao {@code _Impl} classes with a captured
 * {@link String}. The {@code kind} selector picks the delegate; kinds without a delegate combine
 * the captured text with the String argument instead.
 */
public final class TextDispatch implements Function1 {

    /** Which delegate to forward to. */
    public final int kind;

    /** The captured String passed to the delegate. */
    public final String text;

    public TextDispatch(final String text, final int kind) {
        this.kind = kind;
        this.text = text;
    }

    /**
     * For kinds 0 to 2 and 22 to 27 the argument is a SQLiteConnection; for every other kind it
     * must be a String.
     */
    @Override
    public final Object invoke(final Object arg) {
        switch (kind) {
            case 0:
                return TWXDurationDao_Impl.queryByProductIdentifier(text, (SQLiteConnection) arg);
            case 1:
                return TWXFontsDao_Impl.deleteByProjectIdStatement(text, (SQLiteConnection) arg);
            case 2:
                return TWXFontsDao_Impl.queryById(text, (SQLiteConnection) arg);
            case 22:
                return TWXContentItemDao_Impl.runDeleteByProjectId(text, (SQLiteConnection) arg);
            case 23:
                return TWXContentItemDao_Impl.runHasContentItem(text, (SQLiteConnection) arg);
            case 24:
                return TWXContentItemDao_Impl.runDelete(text, (SQLiteConnection) arg);
            case 25:
                return TWXContentItemDao_Impl.runGetLastUpdateVisit(text, (SQLiteConnection) arg);
            case 26:
                return TWXContentItemDao_Impl.runGetByCountOfTarget(text, (SQLiteConnection) arg);
            case 27:
                return TWXContentItemDao_Impl.runGetContentSize(text, (SQLiteConnection) arg);
            // Every other kind uses this string branch.
            default: {
                // Keeps the longer of the two when the check holds, otherwise prefixes the captured text.
                String value = (String) arg;
                final boolean matches = StringsKt.isBlank(value);
                if (matches) {
                    // When value is shorter, it is swapped for the captured text; equal lengths
                    // keep value.
                    if (value.length() < text.length()) {
                        value = text;
                    }
                } else {
                    value = text.concat(value);
                }
                return value;
            }
        }
    }
}
