package com.allalin.articlelibrary.data.room.dao;

import androidx.lifecycle.LiveData;

import com.allalin.articlelibrary.data.room.models.TWXProject;

import java.util.List;

import androidx.paging.DataSource;

/**
 *
 * Dao inteface for project entity.
 *
 **/
public interface TWXProjectsDao {
    /**
     * Get all projects
     */
    List<TWXProject> getAll();
    /**
     * Get project by id.
     */
    TWXProject getProjectById(String id);
    /**
     * Get project that was visited most recently.
     */
    TWXProject getLastVisitedProject();
    /**
     * Insert projects.
     */
    void insert(TWXProject... items);
    /**
     * Remove a project.
     */
    void remove(TWXProject item);
    /**
     * Clear the project table.
     */
    void clearAll();

    /**
     *
     * Live data of the last visited project.
     *
     **/
    LiveData<TWXProject> getLastVisitedLiveData();

    /**
     *
     * Search Queries
     *
     **/
    String SEARCHQUERY = "(title LIKE '%' || :searchquery || '%' OR summary LIKE '%' || :searchquery || '%' OR id LIKE '%' || :searchquery || '%') ";
    /**
     * Exposes the companion so the shared search fragment can be reached through the interface as
     * well as through the constant.
     */
    Companion COMPANION = Companion.INSTANCE;
    
    final class Companion {
        /**
         * Each term matches as a substring of title, summary or id through LIKE with % on both
         * sides. Example: a search query of "abc" matches a title such as "xabcx". The named
         * parameter :searchquery must be bound by any query that embeds this fragment, and the
         * trailing space allows further SQL to be appended directly after it.
         */
        public static final String SEARCHQUERY = "(title LIKE '%' || :searchquery || '%' OR summary LIKE '%' || :searchquery || '%' OR id LIKE '%' || :searchquery || '%') ";
        static final Companion INSTANCE = new Companion();

        private Companion() { }
    }

    /**
     *
     * Datasource for all projects.
     *
     **/
    DataSource.Factory<Integer, TWXProject> getDatasource();

    /**
     *
     * Datasource for search results.
     *
     **/
    DataSource.Factory<Integer, TWXProject> searchDatasource(String searchText);

    /**
     *
     * Datasource for search results.
     *
     **/
    DataSource.Factory<Integer, TWXProject> searchDatasource(String owner, String searchText);

    /**
     *
     * Datasource for search results.
     *
     **/
    DataSource.Factory<Integer, TWXProject> searchDatasource(String owner, boolean isFavourite, String searchText);

}
