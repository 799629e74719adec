/*
 * Defers one of two offline-state calls on TWXJobManager to a later run, picked by a
 * caller-supplied type. The job slot carries the collections, and its runtime type must fit the
 * branch the type selects. Otherwise the cast in run throws ClassCastException.
 */
package com.allalin.articlelibrary.data.download;

import com.allalin.articlelibrary.data.callbacks.TWXCallbackWithResult;
import com.allalin.articlelibrary.data.room.models.TWXCollection;
import com.allalin.articlelibrary.data.room.models.TWXProject;

import java.util.List;

public final class JobManagerTask implements Runnable {
    public final int type;
    public final TWXDownloadManager.TWXJobManager jobManager;
    public final Object job;
    public final TWXProject project;
    public final TWXCallbackWithResult callback;

    /**
     * No check ties type to the runtime class of job, so callers must pair 0 with a
     * TWXCollection[] and any other value with a List.
     */
    public JobManagerTask(TWXDownloadManager.TWXJobManager jobManager, Object job, TWXProject project,
            TWXCallbackWithResult callback, int type) {
        this.type = type;
        this.jobManager = jobManager;
        this.job = job;
        this.project = project;
        this.callback = callback;
    }

    @Override
    public final void run() {
        switch (type) {
            case 0:
                {
                    TWXCollection[] collections = (TWXCollection[]) this.job;
                    TWXProject project = this.project;
                    TWXCallbackWithResult callback = this.callback;
                    TWXDownloadManager.TWXJobManager.checkOfflineDownloaded(jobManager, collections, project, callback);
                    return;
                }
            // Every type except 0 lands here, so a mistyped value silently runs
            // resetOfflineValues.
            default:
                {
                    List collections = (List) this.job;
                    TWXProject project = this.project;
                    TWXCallbackWithResult callback = this.callback;
                    TWXDownloadManager.TWXJobManager.resetOfflineValues(jobManager, collections, project, callback);
                    return;
                }
        }
    }
}
