/*
 * Converts between a string map and the text of a JSON object using org.json rather than Gson.
 * Reading never throws a JSONException: it logs the error and returns whatever entries were copied
 * before the failure. Writing a null map produces an empty object, so a null map comes back as an
 * empty one.
 */
package com.allalin.articlelibrary.data.room.converter;

import com.allalin.articlelibrary.kits.core.TWXLogger;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import kotlin.jvm.internal.Intrinsics;

import org.json.JSONException;
import org.json.JSONObject;

public final class StringMapConverter {
    public static final StringMapConverter INSTANCE = new StringMapConverter();

    private StringMapConverter() {
    }

    public static final Map<String, String> toMap(String value) {
        Map<String, String> map = new HashMap<>();
        try {
            JSONObject jSONObject = new JSONObject(value);
            Iterator<String> keys = jSONObject.keys();
            if (keys != null) {
                while (keys.hasNext()) {
                    String key = keys.next();
                    // If reading a value throws, the catch below returns the partly filled map
                    // with the entries copied so far.
                    map.put(key, jSONObject.getString(key));
                }
            }
            return map;
        }
        catch (JSONException e) {
            TWXLogger.INSTANCE.error(e);
            return map;
        }
    }

    public static final String toString(Map<String, String> map) {
        if (map == null) {
            // A null map is written as "{}", so toMap reads it back as an empty map rather than
            // null.
            String empty = new JSONObject().toString();
            Intrinsics.checkNotNull(empty);
            return empty;
        }
        String string = new JSONObject(map).toString();
        return string;
    }
}
