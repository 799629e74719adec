/*
 * Defers one of two download calls to a later run on a worker, chosen by a type tag that each
 * constructor fixes. Both constructors fill the same three slots with different object kinds. run
 * casts each slot back to the kind its constructor stored.
 */
package com.allalin.articlelibrary.data.download;

import com.allalin.articlelibrary.data.room.TWXDatabase;
import com.allalin.articlelibrary.data.room.models.TWXProject;

public final class DownloadTask implements Runnable {
    public final int type;
    public final Object jobManager;
    public final String projectId;
    /**
     * Holds the TWXProject for type 0 and the TWXDatabase for type 1, so its cast in run must
     * match type.
     */
    public final Object listener;

    public DownloadTask(TWXDownloadManager.TWXJobManager jobManager, String projectId, TWXProject project) {
        type = 0;
        this.jobManager = jobManager;
        this.projectId = projectId;
        this.listener = project;
    }

    public DownloadTask(TWXDownloadOfflineJob offlineJob, TWXDatabase database, String projectId) {
        type = 1;
        this.jobManager = offlineJob;
        this.listener = database;
        this.projectId = projectId;
    }

    @Override
    public final void run() {
        switch (type) {
            case 0:
                {
                    TWXDownloadManager.TWXJobManager manager = (TWXDownloadManager.TWXJobManager) jobManager;
                    TWXProject project = (TWXProject) this.listener;
                    TWXDownloadManager.TWXJobManager.downloadArticleJob(manager, projectId, project);
                    return;
                }
            // Any type other than 0 takes this branch, and only the second constructor produces
            // it.
            default:
                TWXDownloadOfflineJob.runOfflineJob((TWXDownloadOfflineJob) jobManager, (TWXDatabase) this.listener,
                        projectId);
                return;
        }
    }
}
