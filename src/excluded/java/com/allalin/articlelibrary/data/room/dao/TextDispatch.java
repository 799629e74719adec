package com.allalin.articlelibrary.data.room.dao;

import h5.l_2;

/**
 * Dispatches to a String-keyed query of one of the Dao {@code _Impl} classes with a captured
 * {@link String}. The {@code kind} selector picks the delegate; kinds without a delegate combine
 * the captured text with the String argument instead.
 */
public final class TextDispatch implements l_2 {

    /** Which delegate to forward to. */
    public final int kind;

    /** The captured String passed to the delegate. */
    public final String text;

    public TextDispatch(final String text, final int kind) {
        this.kind = kind;
        this.text = text;
    }

    /**
     * For kinds 0 to 5 the argument is a K1.a_2 connection; for every other kind it must be a
     * String.
     */
    @Override
    public final Object a(final Object arg) {
        switch (kind) {
            case 0:
                return TWXDurationDao_Impl.queryByProductIdentifier(text, (K1.a_2) arg);
            case 1:
                return TWXFontsDao_Impl.deleteByProjectIdStatement(text, (K1.a_2) arg);
            case 2:
                return TWXFontsDao_Impl.queryById(text, (K1.a_2) arg);
            case 3:
                return TWXNewItemStyleDao_Impl.queryAllByProjectIdOnConnection(text, (K1.a_2) arg);
            case 4:
                return TWXNewItemStyleDao_Impl.deleteAllByProjectIdOnConnection(text, (K1.a_2) arg);
            case 5:
                return TWXProjectsDao_Impl.queryProjectById(text, (K1.a_2) arg);
            // Kinds 6 and above all use this string branch.
            default: {
                // Keeps the longer of the two when the check holds, otherwise prefixes the captured text.
                String value = (String) arg;
                final boolean matches = q5.i.x(value);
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
