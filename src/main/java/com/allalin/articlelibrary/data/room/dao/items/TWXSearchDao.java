package com.allalin.articlelibrary.data.room.dao.items;

import com.allalin.articlelibrary.data.room.models.relation.TWXContentItemWithRelation;

import java.util.List;

/**
 * The content items a local search found, by id, with their cell styles and target collections.
 */
public interface TWXSearchDao {
    /**
     * Takes ids, not search text; the matching happens before this call.
     */
    List<TWXContentItemWithRelation> getItemss(List<String> ids);
}
