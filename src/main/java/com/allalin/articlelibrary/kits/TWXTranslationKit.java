/*
 * Resolves a string resource by id. When the lookup fails, as for an id with no string, it returns
 * "Not found: " plus the id instead of throwing.
 */
package com.allalin.articlelibrary.kits;

import android.content.Context;

import kotlin.jvm.internal.Intrinsics;

public final class TWXTranslationKit {

    public static final TWXTranslationKit INSTANCE = new TWXTranslationKit();

    private TWXTranslationKit() {
    }

    public static String translate(Context context, int resId) {
        Intrinsics.checkNotNullParameter(context, "context");
        try {
            String string = context.getResources().getString(resId);
            Intrinsics.checkNotNull(string);
            return string;
        } catch (Exception e) {
            return "Not found: " + resId;
        }
    }
}
