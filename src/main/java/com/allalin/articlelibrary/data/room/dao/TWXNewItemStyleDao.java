/*
 * Declares storage calls for cell styles. Single lookups and one list take a project id, while the
 * other list and clearAll take none.
 */
package com.allalin.articlelibrary.data.room.dao;

import com.allalin.articlelibrary.data.room.models.TWXItemStyle;

import java.util.List;

public interface TWXNewItemStyleDao {
    void insert(TWXItemStyle... items);

    void deleteAllByProjectId(String projectId);

    void clearAll();

    TWXItemStyle getById(String projectId, String id);

    List<TWXItemStyle> getAll(String projectId);

    List<TWXItemStyle> getAll();
}
