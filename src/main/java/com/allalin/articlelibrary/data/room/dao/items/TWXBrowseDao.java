package com.allalin.articlelibrary.data.room.dao.items;

import com.allalin.articlelibrary.data.room.models.relation.TWXContentItemWithRelation;

import java.util.List;

/**
 * The items a browse screen shows for a collection, with their cell styles and target collections.
 */
public interface TWXBrowseDao {
    int getCount(String collectionId);

    List<TWXContentItemWithRelation> getItems(String collectionId);

    /**
     * Looks items up by the collection they lead to, not by the collection holding them.
     */
    List<TWXContentItemWithRelation> getContentItemWithRelation(String targetCollectionId);
}
