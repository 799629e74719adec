package com.allalin.articlelibrary.data.download.jobs;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import android.content.Context;

import com.allalin.articlelibrary.data.download.TWXDownloadSubscribe;
import com.allalin.articlelibrary.data.download.models.TWXArticleUpdate;
import com.allalin.articlelibrary.data.retrofit.base.TWXRetrofitBase;
import com.allalin.articlelibrary.data.retrofit.calls.ApplicationCalls;
import com.allalin.articlelibrary.data.room.TWXDatabase;
import com.allalin.articlelibrary.data.room.TWXDatabaseHelper;
import com.allalin.articlelibrary.data.room.dao.TWXContentItemDao;
import com.allalin.articlelibrary.data.room.models.TWXCollection;
import com.allalin.articlelibrary.data.room.models.TWXContentItem;
import com.allalin.articlelibrary.data.room.models.TWXProject;
import com.allalin.articlelibrary.kits.TWXFileKit;
import com.allalin.articlelibrary.kits.TWXHttpKit;
import com.allalin.articlelibrary.kits.core.TWXLogger;
import com.allalin.allalin.ZipArchive;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InterruptedIOException;
import java.net.SocketException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Class to download lists and content
 */
public final class TWXDownloadArticleJob {
    public static final String ERROR_CONTENT_ITEM_FAILED = "CONTENT_ITEM_FAILED";
    public static final String ERROR_FAILED_NO_DOWNLOAD_URI = "FAILED_NO_DOWNLOAD_URI";
    public static final Companion Companion = new Companion(null);

    /**
     * Retry counters of the articles, keyed by article tag
     */
    private static Map<String, Integer> retryArticles = new HashMap<>();

    /**
     * Holds the temporary url which should be used for re-try function.
     */
    private String contentUri;

    /**
     * Holds the call so it can be paused
     */
    private Call downloadCall;

    /**
     * Holds if this download is ready or not
     */
    private boolean isFinished;

    /**
     * Lets the process wait with downloading
     */
    private boolean isPaused;
    private Date lastPauseTime;

    /**
     * Holds the context used for the download
     */
    private final Context context;
    private final TWXProject project;
    private final TWXCollection collection;

    /**
     * Holds the content item which will be downloaded
     */
    private final TWXContentItem item;
    private final boolean isDownloadOffline;

    /**
     * progressDownloadChunk is de start point of the download progress
     */
    private final int progressDownloadChunk;

    /**
     * progressProcessChunk is the share of the progress used for processing after downloading.
     */
    private final int progressProcessChunk;

    /**
     * The initial content lenght that needs be handled.
     */
    private long initialContentLengthDownload;

    /**
     * progressDownloadContentItemChunk is the share of the progress used for downloading the content
     */
    private int progressDownloadContentItemChunk;

    /**
     * Keeps the progress and holds the data used for pushing the particular progress numbers
     */
    private final TWXArticleUpdate update;

    public TWXDownloadArticleJob(Context context, String tag, TWXProject project, TWXCollection collection,
            TWXContentItem item, boolean isDownloadOffline) {
        this.context = context;
        this.project = project;
        this.collection = collection;
        this.item = item;
        this.isDownloadOffline = isDownloadOffline;
        progressDownloadChunk = 5;
        progressProcessChunk = 50;
        initialContentLengthDownload = -1L;
        // Progress runs 0 to 100: 5 for fetching the URI, then downloading takes 45 when unzipping
        // follows (which takes 50), otherwise 95.
        progressDownloadContentItemChunk = needsProcessing() ? 100 - 5 - 50 : 100 - 5;
        update = new TWXArticleUpdate(tag, item, 0);
        update(0);
    }

    public static void onExtractProgress(TWXDownloadArticleJob job, long bytes) {
        processDownloadProgress(job, bytes);
    }

    /**
     * Downloads the content of the item to its temporary path and processes it afterwards.
     *
     * @param context           the context used for the download
     * @param url               the url that is used for this item
     * @param removePartialFile removes an earlier partial download first
     * @param allowRetryIfFail  retries the download once when processing fails
     */
    private final void download(Context context, String url, boolean removePartialFile, boolean allowRetryIfFail) {
        if (isPaused) {
            return;
        }
        // Check if the URI is a valid input string
        if (url == null) {
            // An absent URI aborts with a distinct error code rather than issuing a request.
            throw new RuntimeException(ERROR_FAILED_NO_DOWNLOAD_URI);
        }
        // Create the directory
        TWXFileKit fileKit = TWXFileKit.INSTANCE;
        fileKit.createDirectory(item.localFolder(context));

        // Compute the filename and get the file handle
        File file = new File(item.localTempPath(context));
        // With removePartialFile false an existing temp file is kept and the request below resumes
        // after its last byte.
        if (removePartialFile && file.exists()) {
            file.delete();
        }
        OkHttpClient.Builder okHttpClient = TWXHttpKit.INSTANCE.getOkHttpClient(context, true, true);
        OkHttpClient callFactory = new OkHttpClient(okHttpClient);
        Request.Builder requestBuilder = TWXRetrofitBase.Companion.getRequest(url, null);
        if (file.exists()) {
            // Continue the download after the bytes already stored in the file
            requestBuilder.header("Range", "bytes=" + file.length() + "-");
        }
        Request request = requestBuilder.build();
        Call call = callFactory.newCall(request);
        downloadCall = call;
        Response response = null;
        try {
            response = call.execute();
            String message = response.message();
            ResponseBody responseBody = response.body();
            int code = response.code();
            if (response.isSuccessful()) {
                // Only the first response's length is kept, so a retry that resumes with a shorter
                // body still measures progress against the full size.
                if (initialContentLengthDownload < 0L) {
                    initialContentLengthDownload = responseBody.contentLength();
                }
                Closeable source = responseBody.source();
                long initialDownloadedSize = code == 206 ? file.length() : 0L;
                int count = 0;
                try (BufferedInputStream inputStream = new BufferedInputStream(responseBody.source().inputStream())) {
                    try (FileOutputStream outputStream = new FileOutputStream(file, initialDownloadedSize > 0L)) {
                        byte[] data = new byte[1024];
                        long total = 0L;
                        double nextUpdate = 0.0;
                        while (!isPaused) {
                            count = inputStream.read(data);
                            if (count == -1) {
                                break;
                            }
                            outputStream.write(data, 0, count);
                            total += (long) count;
                            // Fraction counts both the resumed bytes and the new bytes; the modulo
                            // makes exactly 100 percent show as 0.
                            double fraction = (double) (total + initialDownloadedSize) / initialContentLengthDownload;
                            double hundred = 100;
                            double downloadPercentage = fraction * hundred % hundred;
                            // Report the progress in steps of about 5 percent
                            if (nextUpdate == 0.0 || downloadPercentage > nextUpdate) {
                                update(progressDownloadChunk
                                        + (int) (downloadPercentage / hundred * progressDownloadContentItemChunk));
                                nextUpdate += 5.0;
                            }
                        }
                    }
                }
                source.close();
                responseBody.close();
                // Processing runs only when the stream reached its end, never after a pause broke
                // the loop.
                if (!isPaused && count == -1) {
                    update(progressDownloadContentItemChunk);
                    try {
                        process(context, url);
                    } catch (Exception e) {
                        // No space left errors are dropped
                        if (e.getCause() != null) {
                            Throwable cause = e.getCause();
                            if (cause.getMessage() != null) {
                                String causeMessage = cause.getMessage();
                                if (causeMessage.contains("no space left")) {
                                    return;
                                }
                            }
                        }
                        if (e.getMessage() != null) {
                            String errorMessage = e.getMessage();
                            if (errorMessage.contains("no space left")) {
                                return;
                            }
                        }
                        if (!allowRetryIfFail) {
                            throw e;
                        }
                        // The single retry deletes the partial file and passes false, so it cannot
                        // retry again.
                        download(context, url, true, false);
                    }
                }
            } else {
                if (code == 404 || code == 500) {
                    // 404 and 500 push a failure and throw; the outer catch then logs and pushes a
                    // second time.
                    pushDownloadArticleFailed(update);
                    TWXLogger.INSTANCE.error(item.getId() + " FAILED TO DOWNLOAD WITH CODE: " + code + " - " + message);
                    return;
                }
                RequestBody requestBody = request.body();
                if (requestBody != null) {
                    throw new RuntimeException(String.valueOf(requestBody));
                }
                TWXLogger.INSTANCE.error(item.getId() + " FAILED TO DOWNLOAD WITH CODE: " + code + " - " + message);
                throw new RuntimeException(ERROR_CONTENT_ITEM_FAILED);
            }
        } catch (Exception e) {
            // Every failure in this method, except a call cancelled by a pause, is reported through
            // pushDownloadArticleFailed, which throws to the caller.
            if (isPaused) {
                return;
            }
            TWXLogger.INSTANCE.error("Error in download. Url: " + url + " with exception: " + e);
            pushDownloadArticleFailed(update);
        } finally {
            if (response != null) {
                response.close();
            }
        }
    }

    /**
     * Get the URI for the download
     */
    private final void getUriForDownload(Context context) {
        // Offline: stage 112 marks the update as failed and the method returns without an
        // exception.
        if (!TWXHttpKit.INSTANCE.isReachable(context)) {
            update.setStage(112);
            update(0);
            return;
        }

        // Check if downloadArticle is there
        if (item.isDownloaded(context)) {
            if (item.isPackaged()) {
                processDownloadComplete(context, item.localURL(context));
            } else {
                processDownloadComplete(context, item.getContentUrlString());
            }
            return;
        } else if (!item.getHasContent()) {
            TWXLogger.INSTANCE.error("Item " + item.getId() + " with name " + item.getName() + " and content type "
                    + item.getContentType() + " doesnt have content so it cannot be downloaded");
            throw new RuntimeException(ERROR_CONTENT_ITEM_FAILED);
        }
        Map<String, String> baseValues = TWXRetrofitBase.Companion.getBaseValues(context);
        try {
            // Get the download URI from the server
            retrofit2.Response<ResponseBody> result = ApplicationCalls.INSTANCE.uriForDownload(context, item.getProjectId(), item.getId(),
                    baseValues);
            Response response = result.raw();
            Object body = result.body();
            int code = response.code();

            if (code == 404 || code == 500) {
                pushDownloadArticleFailed(update);
                TWXLogger.INSTANCE.error(item.getId() + " FAILED TO DOWNLOAD WITH CODE: " + response.code() + " - "
                        + response.message());
                return;
            }
            String bodyString = ((ResponseBody) body).string();
            JSONObject resultJSON = new JSONObject(bodyString);
            update(progressDownloadChunk);
            if (response.isSuccessful()) {
                contentUri = resultJSON.getString("url");
                // Packaged items, and movies when downloading for offline use, are fetched to
                // disk; other types only store the URL.
                if (item.isPackaged() || isDownloadOffline && Intrinsics.areEqual(item.getContentType(), "movie")) {
                    // Downloads the uri after the getUriForDownload is done
                    download(context, contentUri, false, true);
                } else {
                    // No need to download, we got the url of the content
                    processDownloadComplete(context, contentUri);
                }
                ((ResponseBody) body).close();
            } else {
                if (resultJSON.has("error")) {
                    String error = resultJSON.getString("error");
                    throw new RuntimeException(error);
                } else {
                    throw new RuntimeException(String.valueOf(body));
                }
            }
        } catch (InterruptedIOException interruptedIOException) {
            // Download cancelled
        } catch (Exception exception) {
            String message = exception.getMessage();
            // A "failed to rename" error retries the whole lookup with no limit on attempts.
            if (message != null && message.contains("failed to rename")) {
                getUriForDownload(context);
            } else {
                throw new RuntimeException(exception.getMessage());
            }
        }
    }

    // Helpers
    /**
     * Check for item.contentType
     *
     * @return true when the content type needs to be unzipped after downloading
     */
    private final boolean needsProcessing() {
        return Intrinsics.areEqual(item.getContentType(), "article") || Intrinsics.areEqual(item.getContentType(), "indesign-article")
                || Intrinsics.areEqual(item.getContentType(), "embedded-webviewer");
    }

    /**
     * Marks the download as failed and rethrows the error
     */
    private final void onError(Exception exception) throws Exception {
        // Stage 112 is the failure stage that update() and getUriForDownload also use.
        update.setThrowable(exception);
        update.setStage(112);
        update(0);
        isFinished = true;
        if (exception != null) {
            throw exception;
        }
    }

    /**
     * Process the downloaded packaged or not packaged content. If package, it unzips the content and removes the duplicate,
     * if not packaged, it just move the file from the temporary location to the content folder.
     *
     * @param context the context used to resolve the paths
     * @param url     the url that is used for this item
     */
    private final void process(Context context, String url) {
        String preloadPath = item.localTempPath(context);
        String internalPath = item.localPath(context);
        String zipPath = item.zipPath(context);
        if (!Intrinsics.areEqual(item.getContentType(), "pdf") && !Intrinsics.areEqual(item.getContentType(), "image")
                && !Intrinsics.areEqual(item.getContentType(), "movie")) {
            if (needsProcessing()) {
                // Unzip the downloaded article
                try {
                    // Extracts to a separate "_preload" folder so the existing content is only
                    // replaced after extraction succeeds.
                    new ZipArchive(preloadPath).extractAll(internalPath + "_preload", true, "", bytes -> onExtractProgress(this, bytes));
                    TWXFileKit fileKit = TWXFileKit.INSTANCE;
                    fileKit.deleteRecursive(internalPath); // remove
                    fileKit.moveItemFromPath(internalPath + "_preload", internalPath); // move tmp to internal
                    fileKit.deleteRecursive(new File(preloadPath)); // remove zip
                    processDownloadComplete(context, url);
                    return;
                } catch (Exception exc) {
                    // A failed unzip removes the downloaded archive so the next attempt starts
                    // from an empty temp file.
                    TWXFileKit.INSTANCE.deleteRecursive(new File(preloadPath));
                    throw exc;
                }
            }
            // Content types that are neither media nor processable are left in the temp path and
            // not completed.
            return;
        }
        // pdf, image and movie aren't packaged but do need to be moved into the right folder
        TWXFileKit.INSTANCE.moveItemFromPath(preloadPath, zipPath);
        processDownloadComplete(context, url);
    }

    /**
     * Maps the extraction progress onto the processing part of the progress
     */
    private static final void processDownloadProgress(TWXDownloadArticleJob job, long bytes) {
        double factor = job.progressDownloadContentItemChunk + job.progressDownloadChunk;
        // Extraction progress is treated as a percentage. Example: 40 with 45 for downloading
        // gives 40 / 100 * 50 + 50 = 70.
        job.update((int) ((double) bytes / 100 * job.progressProcessChunk + factor));
    }

    /**
     * Completes the item and let the download stream know this item is ready.
     *
     * @param context the context used to store the item
     * @param url     the url that is used for this item
     */
    private final void processDownloadComplete(Context context, String url) {
        // Update the item in the database and on disk
        update.setStage(4);
        if (item != null) {
            item.setContentUrlString(url);
            item.updateDiskUsage(context);
            TWXDatabase db = TWXDatabaseHelper.INSTANCE.getDatabase(context);
            TWXContentItemDao dao = db.itemDao();
            dao.insert(item);
        }
        isFinished = true;
        update(100);
    }

    /**
     * Notifies that the download failed and aborts it
     *
     * @param update
     */
    private final void pushDownloadArticleFailed(TWXArticleUpdate update) {
        TWXDownloadSubscribe.INSTANCE.pushDownloadArticleFailed(update);
        // Always throws after notifying, so callers stop at this point.
        throw new RuntimeException(ERROR_CONTENT_ITEM_FAILED);
    }

    /**
     * Method called when the progress needs to be checked / upated when the download progress proceeds
     *
     * @param update
     */
    private final void pushDownloadArticleUpdate(TWXArticleUpdate update) {
        TWXDownloadSubscribe.INSTANCE.pushDownloadArticleUpdate(update);
    }

    /**
     * Updates the download progress based on the update.
     *
     * @param progress
     */
    private final void update(int progress) {
        update.setProgress(progress);
        // Reaching 100 clears this tag's retry counter.
        if (progress == 100 && retryArticles.get(update.getTag()) != null) {
            retryArticles.remove(update.getTag());
        }

        if (update.getStage() == 112) {
            pushDownloadArticleUpdate(update);
        }

        if (update.getStage() != 112) {
            pushDownloadArticleUpdate(update);
        }
    }

    /**
     * Stops the download and clears the retries
     */
    public final void close() {
        Call downloadCall = this.downloadCall;
        if (downloadCall != null) {
            downloadCall.cancel();
            this.downloadCall = null;
        }
        isPaused = true;
        // Replaces the shared map, so retry counters of every article are cleared, not only this
        // one.
        retryArticles = new HashMap<>();
    }

    public final TWXCollection getCollection() {
        return collection;
    }

    public final TWXContentItem getItem() {
        return item;
    }

    public final Date getLastPauseTime() {
        return lastPauseTime;
    }

    public final TWXProject getProject() {
        return project;
    }

    public final boolean isFinished() {
        return isFinished;
    }

    public final boolean isPaused() {
        return isPaused;
    }

    //pause / stop:
    /**
     * Pauses the download
     */
    public final void pause() {
        Call downloadCall = this.downloadCall;
        if (downloadCall != null) {
            downloadCall.cancel();
            this.downloadCall = null;
        }
        lastPauseTime = new Date();
        isPaused = true;
    }

    /**
     * Starts or resumes the download
     */
    public final void run() throws Exception {
        try {
            // Lets the SocketException clause compile; the calls below throw it undeclared
            if (false) {
                // Never executes.
                throw (SocketException) null;
            }
            Context context = this.context;
            update.setStage(2);
            isPaused = false;
            String contentUri = this.contentUri;
            if (contentUri == null) {
                // No content URI, so retrieve it first
                getUriForDownload(context);
                return;
            }
            download(context, contentUri, true, true);
            return;
        } catch (SocketException e) {
            // ignore (fail gracefully)
        } catch (Exception e) {
            // onError records the failure and rethrows, so callers of run() still see the
            // exception.
            onError(e);
        }
    }

    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        private Companion() {}
    }
}
