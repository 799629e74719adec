package com.allalin.articlelibrary.data.room.dao;

import K1.c_2;

import com.allalin.articlelibrary.data.room.models.TWXProject;

/**
 * Deletes a project row matching the bound id; every other column of the entity is ignored.
 */
public final class TWXProjectsDao_Impl$2 extends androidx.room.c_2<TWXProject> {

    @Override
    public void bind(c_2 statement, TWXProject entity) {
        // The id is the only value bound, and it fills the single placeholder.
        statement.B(1, entity.getId());
    }

    @Override
    public String createQuery() {
        return "DELETE FROM `projects` WHERE `id` = ?";
    }
}
