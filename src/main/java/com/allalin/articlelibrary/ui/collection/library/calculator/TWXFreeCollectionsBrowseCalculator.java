/*
 * Gives a browse layout one shared cell style and decides, per item, whether a cell is kept on
 * screen from that item's content type. The owner fills the item list through setItems and
 * keepOnScreen reads it, so for any non-negative index the list must be set first or the null
 * check throws.
 */
package com.allalin.articlelibrary.ui.collection.library.calculator;

import android.content.Context;

import com.allalin.articlelibrary.data.room.interfaces.TWXIStyle;
import com.allalin.articlelibrary.data.room.models.TWXContentItem;
import com.allalin.articlelibrary.data.room.models.relation.TWXContentItemWithRelation;
import com.allalin.articlelibrary.ui.collection.base.calculator.TWXNewBaseCalculator;

import kotlin.jvm.internal.Intrinsics;

import java.util.List;
import java.util.Locale;

import kotlin.text.StringsKt;

public final class TWXFreeCollectionsBrowseCalculator extends TWXNewBaseCalculator {
    /**
     * May be null; the constructor does not check it.
     */
    private final TWXIStyle cellStyle;
    private List<TWXContentItemWithRelation> items;

    public TWXFreeCollectionsBrowseCalculator(Context context, TWXIStyle style) {
        super(context);
        Intrinsics.checkNotNullParameter(context, "context");
        this.cellStyle = style;
    }

    /**
     * Ignores the index, so every cell gets the style given to the constructor.
     */
    @Override
    public TWXIStyle getItemStyle(int index) {
        return cellStyle;
    }

    public final List<TWXContentItemWithRelation> getItems() {
        return this.items;
    }

    @Override
    public boolean keepOnScreen(int index) {
        if (index < 0) return false;
        List<TWXContentItemWithRelation> list = this.items;
        Intrinsics.checkNotNull(list);
        // Negative or past-the-end indexes are simply not kept.
        if (index >= list.size()) return false;
        List<TWXContentItemWithRelation> list2 = this.items;
        Intrinsics.checkNotNull(list2);
        TWXContentItem item = list2.get(index).getItem();
        Intrinsics.checkNotNull(item);
        String contentType = item.getContentType();
        Intrinsics.checkNotNull(contentType);
        // Matches case-insensitively in the default locale: a type of "WebViewer-Page" becomes
        // "webviewer-page", which contains "webviewer", so the cell is kept; a null item or
        // content type throws through the checks above.
        Locale locale = Locale.getDefault();
        Intrinsics.checkNotNullExpressionValue(locale, "getDefault(...)");
        String lowerCase = contentType.toLowerCase(locale);
        Intrinsics.checkNotNullExpressionValue(lowerCase, "toLowerCase(...)");
        return StringsKt.contains(lowerCase, "webviewer", false);
    }

    public final void setItems(List<TWXContentItemWithRelation> list) {
        this.items = list;
    }
}
