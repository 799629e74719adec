/*
 * Turns a list of TWXImageLayer into JSON text with the shared Gson and parses it back, so the
 * whole list fits in one string value.
 */
package com.allalin.articlelibrary.data.room.converter;

import com.google.gson.reflect.TypeToken;
import com.allalin.articlelibrary.data.room.models.style.TWXImageLayer;
import com.allalin.articlelibrary.kits.TWXGsonKit;

import java.lang.reflect.Type;
import java.util.List;

import kotlin.collections.EmptyList;

public final class ImageListLayerConverter {
    public static final ImageListLayerConverter INSTANCE = new ImageListLayerConverter();

    private ImageListLayerConverter() {
    }

    public static final String toJsonString(List<TWXImageLayer> list) {
        String string = TWXGsonKit.INSTANCE.getGson().toJson(list);
        return string;
    }

    public static final List<TWXImageLayer> toList(String string) {
        Type type = new TypeToken<List<? extends TWXImageLayer>>(){}.getType();
        // A null string, or the text "null" that Gson writes for a null list, reads as an empty
        // list rather than null. Any other text is parsed, and Gson still returns null for an
        // empty string.
        if (string != null && !string.equals("null")) {
            Object parsed = TWXGsonKit.INSTANCE.getGson().fromJson(string, type);
            return (List)parsed;
        }
        return EmptyList.INSTANCE;
    }
}
