/*
 * Converts a TWXColor to JSON text and back through the shared Gson from TWXGsonKit, so a color
 * can be kept as one string.
 */
package com.allalin.articlelibrary.data.room.converter;

import com.google.gson.reflect.TypeToken;
import com.allalin.articlelibrary.data.room.models.style.TWXColor;
import com.allalin.articlelibrary.kits.TWXGsonKit;

public final class ColorStyleConverter {
    public static final ColorStyleConverter INSTANCE = new ColorStyleConverter();

    private ColorStyleConverter() {
    }

    public static final String toJsonString(TWXColor tWXColor) {
        String string = TWXGsonKit.INSTANCE.getGson().toJson(tWXColor);
        return string;
    }

    public static final TWXColor toTWXColor(String string) {
        TWXColor tWXColor = (TWXColor)TWXGsonKit.INSTANCE.getGson().fromJson(string, TypeToken.get(TWXColor.class));
        // Gson returns null for a null input, an empty input or the text "null". Each of these
        // reads as a default TWXColor, never null.
        if (tWXColor == null) {
            tWXColor = new TWXColor();
        }
        return tWXColor;
    }
}
