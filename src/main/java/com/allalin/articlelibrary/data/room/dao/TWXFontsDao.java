/*
 * Declares storage calls for custom fonts, which are deleted per project and found by font id
 * alone.
 */
package com.allalin.articlelibrary.data.room.dao;

import com.allalin.articlelibrary.data.room.models.TWXCustomFont;

import java.util.List;

public interface TWXFontsDao {
    void insert(TWXCustomFont... items);

    List<TWXCustomFont> getAll();

    void deleteAllByProjectId(String projectId);

    TWXCustomFont getById(String id);
}
