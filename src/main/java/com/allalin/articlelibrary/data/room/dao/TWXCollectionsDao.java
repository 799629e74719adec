package com.allalin.articlelibrary.data.room.dao;

import com.allalin.articlelibrary.data.room.models.TWXCollection;

import java.util.List;

public interface TWXCollectionsDao {
    void insert(TWXCollection... items);

    void delete(TWXCollection... collection);

    /**
     * Deletes by id alone, unlike the overload that takes collection objects.
     */
    void delete(String id);

    void clearAll();

    TWXCollection find(String nameIdOrTitle);

    TWXCollection findByProductIdentifier(String productIdentifier);

    List<TWXCollection> getAll();

    boolean hasCollection(String id);

    List<TWXCollection> getByProjectId(String projectId);

    TWXCollection getById(String id);

    TWXCollection getRoot(String projectId);

    TWXCollection getHamburgerMenuCollection(String projectId);

    /**
     * The bytes of the collection's items and of the items they point at; null when it has none.
     */
    Long getCollectionSize(String projectId, String collectionId);
}
