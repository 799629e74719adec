/*
 * Fetches a project's search database from the server and overwrites the local copy at the path
 * TWXDatabaseHelper gives. It streams the body into the file and reports progress, "nothing
 * changed" or errors to the listener. run is the entry point: it marks the job as running, calls
 * download synchronously and turns any thrown failure into a listener error.
 */
package com.allalin.articlelibrary.data.download.jobs;

import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;

import android.content.Context;

import com.allalin.articlelibrary.R;
import com.allalin.articlelibrary.data.download.models.IProjectResourcesDownloadListener;
import com.allalin.articlelibrary.data.retrofit.base.TWXRetrofitBase;
import com.allalin.articlelibrary.data.retrofit.calls.SearchCalls;
import com.allalin.articlelibrary.data.room.TWXDatabaseHelper;
import com.allalin.articlelibrary.kits.TWXFileKit;
import com.allalin.articlelibrary.kits.TWXHttpKit;
import com.allalin.articlelibrary.kits.core.TWXLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

/**
 * Downloads the search database of a project
 */
public final class TWXSearchDBDownloadJob {

    /**
     * Boolean to keep track of the job
     */
    private boolean isRunning;

    private final Context context;

    private final IProjectResourcesDownloadListener listener;

    public TWXSearchDBDownloadJob(Context context, IProjectResourcesDownloadListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Download the file from the given project
     * @param projectId
     */
    private final void download(String projectId) throws Exception {
        // Check status of app
        Context context = this.context;
        // Without network the localized message is thrown, and run reports it as error 404.
        if (!TWXHttpKit.INSTANCE.isReachable(context)) {
            throw new RuntimeException(context.getResources().getString(R.string.error_no_network_connection));
        }

        Map<String, String> usr = TWXRetrofitBase.Companion.getBaseValues(context);
        // Create the call and do the request
        retrofit2.Response<ResponseBody> result = SearchCalls.INSTANCE.downloadSearchDb(context, projectId, usr);
        // Handle the response
        Response response = result.raw();
        int code = response.code();
        Object body = result.body();
        boolean successful = response.isSuccessful();

        // A non-2xx reply throws its status message, which run reports as 404 rather than the real
        // code.
        if (!successful) {
            TWXLogger.INSTANCE.error(response.message() + " " + body);
            throw new Exception(response.message());
        }
        // Always true here, because the unsuccessful case has already thrown.
        if (successful) {
            Response cacheResponse = response.networkResponse();
            // A 304 network response means OkHttp's cache holds an unchanged copy, so the file on
            // disk is left as it is.
            if (cacheResponse != null && cacheResponse.code() == 304) {
                // cache hit, so no changes
                this.listener.onNothingChanged();
                return;
            }
            // Only 200 writes the file, and other successful codes fall through to onError with
            // their own code.
            if (code == 200) {
                File searchDB = TWXDatabaseHelper.INSTANCE.getSearchDBPath(context, projectId);
                File folder = searchDB.getParentFile();
                if (!folder.exists()) {
                    TWXFileKit.INSTANCE.createDirectory(folder.getAbsolutePath());
                }
                if (!searchDB.exists()) {
                    searchDB.createNewFile();
                }
                ResponseBody resultBody = (ResponseBody) body;
                BufferedSource inputSource = resultBody.source();
                // Append is false, so an existing database file is truncated and fully replaced.
                FileOutputStream output = new FileOutputStream(searchDB, false);
                BufferedSink sink = Okio.buffer(Okio.sink(output));
                // Reads land directly in the sink's buffer, and emitCompleteSegments writes full
                // segments to disk each pass, so memory stays bounded.
                Buffer buffer = sink.getBuffer();
                long contentLength = resultBody.contentLength();
                long totalRead = 0L;
                int lastProgress = -10;
                while (true) {
                    long read = inputSource.read(buffer, 8192);
                    if (read == -1L) {
                        break;
                    }
                    totalRead += read;
                    // Integer division runs before the double conversion, so progress is a whole
                    // number from 0 to 50. For example, with 1,000,000 bytes the first 8192 give
                    // 0, which is reported because lastProgress starts at -10. Then 20 follows at
                    // 400,000 bytes and 40 at 800,000, and 50 is never reported since it isn't a
                    // multiple of 20.
                    double progress = 50 * totalRead / contentLength;
                    if (progress % 20 == 0.0 && lastProgress != progress) {
                        IProjectResourcesDownloadListener listener = this.listener;
                        lastProgress = (int) progress;
                        listener.onProgress(lastProgress);
                    }
                    sink.emitCompleteSegments();
                }
                // Flushing writes the last partial segment before the file is closed.
                sink.flush();
                sink.close();
                inputSource.close();
                resultBody.close();
                // Completion is always signalled as 100, jumping from the last reported step.
                this.listener.onProgress(100);
                return;
            }
            this.listener.onError(code, new RuntimeException("ERROR:(" + code + ")"));
        }
    }

    public final boolean isRunning() {
        return isRunning;
    }

    /**
     * Downloads the search db for a project (note: it will be stored on the device)
     *
     * @param projectId
     */
    public final void run(String projectId) {
        try {
            isRunning = true;
            download(projectId);
        } catch (Exception exc) {
            // Every failure is reported as 404 with the exception's cause, or the exception itself
            // when it has no cause.
            this.listener.onError(404, exc.getCause() != null ? exc.getCause() : exc);
            return;
        } finally {
            // download runs synchronously, so other threads can only see isRunning as true while
            // this call is in progress.
            isRunning = false;
        }
    }
}
