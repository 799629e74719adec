package com.allalin.articlelibrary.data.download.models;

/**
 * Hears how a project's resources or search database download goes. As a lambda it is told
 * once the data is current: nothing changed, or the download reached 100.
 */
public interface IProjectResourcesDownloadListener {
    void onNothingChanged();

    default void onError(int errorCode, Throwable error) {
    }

    default void onProgress(int percentage) {
        // Only 100 counts. Lower progress is dropped unless this method is overridden.
        if (percentage == 100) {
            onNothingChanged();
        }
    }
}
