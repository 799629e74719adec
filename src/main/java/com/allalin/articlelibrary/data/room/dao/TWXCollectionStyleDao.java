/*
 * Declares storage calls for collection styles; a single style is looked up by project id and
 * style id together.
 */
package com.allalin.articlelibrary.data.room.dao;

import com.allalin.articlelibrary.data.room.models.TWXCollectionStyle;

import java.util.List;

public interface TWXCollectionStyleDao {
    void clearAll();

    void deleteAllByProjectId(String projectId);

    List<TWXCollectionStyle> getAll();

    TWXCollectionStyle getFromCollectionStyleId(String projectId, String id);

    void insert(TWXCollectionStyle... items);
}
