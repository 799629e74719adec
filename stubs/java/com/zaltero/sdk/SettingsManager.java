package com.zaltero.sdk;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for the PDF SDK's settings store (the SDK is not served): values kept in memory. */
public class SettingsManager {
    private final Map<String, String> values = new HashMap<>();

    public String getString(String section, String key, String def) {
        String value = values.get(section + "/" + key);
        return value != null ? value : def;
    }

    public void setString(String section, String key, String value) {
        values.put(section + "/" + key, value);
    }
}
