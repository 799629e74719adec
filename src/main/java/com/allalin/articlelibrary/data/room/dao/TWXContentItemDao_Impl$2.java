/*
 * Deletes content items using only each entity's id, so every other field of a passed object has
 * no effect on which row is removed.
 */
package com.allalin.articlelibrary.data.room.dao;

import androidx.room.EntityDeleteOrUpdateAdapter;
import androidx.sqlite.SQLiteStatement;

import com.allalin.articlelibrary.data.room.models.TWXContentItem;

public final class TWXContentItemDao_Impl$2 extends EntityDeleteOrUpdateAdapter<TWXContentItem> {
    @Override
    public String createQuery() {
        return "DELETE FROM `content_items` WHERE `id` = ?";
    }

    @Override
    public void bind(SQLiteStatement statement, TWXContentItem entity) {
        statement.bindText(1, entity.getId());
    }
}
