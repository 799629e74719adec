/*
 * Deletes one projects row: bind puts only the entity's id into the single placeholder, so the
 * other fields never affect which row goes.
 */
package com.allalin.articlelibrary.data.room.dao;

import androidx.sqlite.SQLiteStatement;

import com.allalin.articlelibrary.data.room.models.TWXProject;

public final class TWXProjectsDao_Impl$2 extends androidx.room.EntityDeleteOrUpdateAdapter<TWXProject> {

    @Override
    public void bind(SQLiteStatement statement, TWXProject entity) {
        statement.bindText(1, entity.getId());
    }

    @Override
    public String createQuery() {
        return "DELETE FROM `projects` WHERE `id` = ?";
    }
}
