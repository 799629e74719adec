/*
 * Serialises a list of TWXLineLayer to JSON with the shared Gson from TWXGsonKit and rebuilds the
 * list from that text.
 */
package com.allalin.articlelibrary.data.room.converter;

import com.google.gson.reflect.TypeToken;
import com.allalin.articlelibrary.data.room.models.style.TWXLineLayer;
import com.allalin.articlelibrary.kits.TWXGsonKit;

import java.lang.reflect.Type;
import java.util.List;

import kotlin.collections.EmptyList;

public final class ListLineLayerConverter {
    public static final ListLineLayerConverter INSTANCE = new ListLineLayerConverter();

    private ListLineLayerConverter() {
    }

    public static final String toJsonString(List<TWXLineLayer> list) {
        String string = TWXGsonKit.INSTANCE.getGson().toJson(list);
        return string;
    }

    public static final List<TWXLineLayer> toList(String string) {
        Type type = new TypeToken<List<? extends TWXLineLayer>>(){}.getType();
        // A null input or the literal "null" gives an empty list. Every other string goes to Gson,
        // so an empty string comes back as null and malformed text throws a Gson parse exception.
        if (string != null && !string.equals("null")) {
            Object parsed = TWXGsonKit.INSTANCE.getGson().fromJson(string, type);
            return (List)parsed;
        }
        return EmptyList.INSTANCE;
    }
}
