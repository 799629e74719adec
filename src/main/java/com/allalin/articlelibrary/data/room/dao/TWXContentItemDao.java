/*
 * Declares the operations a content item DAO provides. These are deletes by id, entity or project;
 * lookups by name, collection, product identifier or target; counts; the last-visit date and size
 * of one item; and a paging DataSource.Factory for table-of-contents rows.
 */
package com.allalin.articlelibrary.data.room.dao;

import androidx.paging.DataSource;

import com.allalin.articlelibrary.data.room.models.TWXContentItem;
import com.allalin.articlelibrary.data.room.models.relation.TWXContentItemWithRelation;

import java.util.Date;
import java.util.List;

public interface TWXContentItemDao {
    void clearAll();

    void delete(String id);

    void delete(TWXContentItem... items);

    void deleteByProjectId(String projectId);

    TWXContentItem findByCollection(String projectId, String collectionId, String idNameOrTitle);

    TWXContentItem findByProductIdentifier(String productIdentifier);

    TWXContentItem findbyName(String name);

    TWXContentItem findbyProject(String projectId, String name, String collectionId);

    List<TWXContentItem> getAll();

    List<TWXContentItem> getAll(String projectId, String collectionId);

    List<TWXContentItem> getAllByProjectId(String projectId);

    List<TWXContentItem> getAllFromCollectionId(String projectId, String collectionId);

    List<TWXContentItem> getAllFromProjectId(String projectId);

    /**
     * Unlike getCount and getCountToc, which return a primitive int, this returns a boxed Integer.
     */
    Integer getByCountOfTarget(String targetId);

    TWXContentItem getById(String id);

    List<TWXContentItem> getByTargetCollectionId(String projectId, String targetCollectionId);

    /**
     * Returns a primitive long, so an id with no row still yields a number (0) rather than null.
     */
    long getContentSize(String id);

    int getCount(String projectId, String collectionId);

    int getCountToc(String projectId, String collectionId);

    List<TWXContentItem> getItemsByLastVisited();

    Date getLastUpdateVisit(String id);

    List<TWXContentItem> getListOfHaveContent(String projectId, String collectionId);

    /**
     * The factory creates paging sources whose rows pair each content item with its item styles
     * and target collections.
     */
    DataSource.Factory<Integer, TWXContentItemWithRelation> getTocItemsDatasourceFromCollection(String projectId, String collectionId);

    boolean hasContentItem(String id);

    /**
     * Takes varargs, so one call can pass any number of items, including none.
     */
    void insert(TWXContentItem... items);
}
