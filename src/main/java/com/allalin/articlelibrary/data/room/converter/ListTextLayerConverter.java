/*
 * Stores a list of TWXTextLayer as JSON text through the shared Gson, and parses that text back
 * into a list.
 */
package com.allalin.articlelibrary.data.room.converter;

import com.google.gson.reflect.TypeToken;
import com.allalin.articlelibrary.data.room.models.style.TWXTextLayer;
import com.allalin.articlelibrary.kits.TWXGsonKit;

import java.lang.reflect.Type;
import java.util.List;

import kotlin.collections.EmptyList;
import kotlin.jvm.internal.Intrinsics;

public final class ListTextLayerConverter {
    public static final ListTextLayerConverter INSTANCE = new ListTextLayerConverter();

    private ListTextLayerConverter() {
    }

    public static final String toJsonString(List<TWXTextLayer> list) {
        String string = TWXGsonKit.INSTANCE.getGson().toJson(list);
        return string;
    }

    public static final List<TWXTextLayer> toList(String string) {
        Type type = new TypeToken<List<? extends TWXTextLayer>>(){}.getType();
        // A null input or the literal "null" returns an empty list without parsing.
        if (string != null && !string.equals("null")) {
            Object parsed = TWXGsonKit.INSTANCE.getGson().fromJson(string, type);
            // Unlike the image and line converters, a parse that yields null, such as an empty or
            // whitespace-only string, throws NullPointerException here instead of returning null.
            Intrinsics.checkNotNull(parsed);
            return (List)parsed;
        }
        return EmptyList.INSTANCE;
    }
}
