/*
 * Declares storage calls for subscription durations, which are removed per project and found by
 * project or product identifier.
 */
package com.allalin.articlelibrary.data.room.dao;

import com.allalin.articlelibrary.data.room.models.TWXDuration;

import java.util.List;

public interface TWXDurationDao {
    void insert(TWXDuration... items);

    List<TWXDuration> getAll();

    void deleteAllByProjectId(String projectId);

    List<TWXDuration> getByProjectId(String projectId);

    TWXDuration getByProductIdentifier(String productIdentifier);
}
