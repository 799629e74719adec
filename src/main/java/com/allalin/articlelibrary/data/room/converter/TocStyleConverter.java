package com.allalin.articlelibrary.data.room.converter;

import com.google.gson.reflect.TypeToken;
import com.allalin.articlelibrary.data.room.models.style.TWXTocStyle;
import com.allalin.articlelibrary.kits.TWXGsonKit;

public final class TocStyleConverter {
    public static final TocStyleConverter INSTANCE = new TocStyleConverter();

    private TocStyleConverter() {
    }

    /**
     * Gson writes a null style as the text "null", which toTocStyle reads back as null.
     */
    public static final String toJsonString(TWXTocStyle tocStyle) {
        return TWXGsonKit.INSTANCE.getGson().toJson(tocStyle);
    }

    /**
     * A null column and the text "null" give null: an item style without a table-of-contents
     * style.
     */
    public static final TWXTocStyle toTocStyle(String string) {
        return (TWXTocStyle) TWXGsonKit.INSTANCE.getGson().fromJson(string, TypeToken.get(TWXTocStyle.class));
    }
}
