/*
 * Converts a string-to-string map to JSON text and back with a Gson owned by each instance, not
 * the shared TWXGsonKit one. The WithNullableKeys pair runs the same code as the plain pair.
 */
package com.allalin.articlelibrary.data.room.converter;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Map;

public final class MapConverters {
    private final Gson gson = new Gson();

    public final String fromMap(Map<String, String> map) {
        // A null map gives null, not the text "null".
        if (map != null) {
            return this.gson.toJson(map);
        }
        return null;
    }

    public final String fromMapWithNullableKeys(Map<String, String> map) {
        if (map != null) {
            return this.gson.toJson(map);
        }
        return null;
    }

    public final Map<String, String> toMap(String string) {
        Type type = new TypeToken<Map<String, String>>(){}.getType();
        // A null or empty string parses to null, so callers can receive a null map.
        return (Map)this.gson.fromJson(string, type);
    }

    public final Map<String, String> toMapWithNullableKeys(String string) {
        Type type = new TypeToken<Map<String, String>>(){}.getType();
        return (Map)this.gson.fromJson(string, type);
    }
}
