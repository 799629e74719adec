package com.allalin.articlelibrary.data.room.dao;

import androidx.paging.DataSource;

import com.allalin.articlelibrary.data.room.models.TWXContentItem;

import java.util.Date;
import java.util.List;

/**
 * Data access contract for content items. Lookups that take projectId scope their results to that
 * project.
 */
public interface TWXContentItemDao {
    void clearAll();

    void delete(String id);

    /**
     * Deletes the given entities by their id.
     */
    void delete(TWXContentItem... items);

    void deleteByProjectId(String projectId);

    TWXContentItem findByCollection(String name, String collectionId, String projectId);

    TWXContentItem findByProductIdentifier(String productIdentifier);

    TWXContentItem findbyName(String name);

    TWXContentItem findbyProject(String name, String collectionId, String projectId);

    List<TWXContentItem> getAll();

    List<TWXContentItem> getAll(String collectionId, String projectId);

    List<TWXContentItem> getAllByProjectId(String projectId);

    List<TWXContentItem> getAllFromCollectionId(String collectionId, String projectId);

    List<TWXContentItem> getAllFromProjectId(String projectId);

    /**
     * Returns a boxed Integer, so the result may be null.
     */
    Integer getByCountOfTarget(String targetId);

    TWXContentItem getById(String id);

    List<TWXContentItem> getByTargetCollectionId(String targetCollectionId, String projectId);

    /**
     * Returns a primitive long, so a project with no rows still yields a number rather than null.
     */
    long getContentSize(String projectId);

    int getCount(String collectionId, String projectId);

    int getCountToc(String collectionId, String projectId);

    List<TWXContentItem> getItemsByLastVisited();

    /**
     * The date is stored as a number and converted back by a type converter.
     */
    Date getLastUpdateVisit(String projectId);

    List<TWXContentItem> getListOfHaveContent(String collectionId, String projectId);

    /**
     * Paged source of table-of-contents items; the pages are refreshed when the tables they read
     * from change.
     */
    DataSource.Factory getTocItemsDatasourceFromCollection(String collectionId, String projectId);

    boolean hasContentItem(String id);

    void insert(TWXContentItem... items);
}
