package com.allalin.articlelibrary.data.purchase;

import android.content.Context;
import android.media.AudioTrack;
import android.os.Handler;
import android.view.View;
import android.view.Window;

import com.allalin.articlelibrary.data.purchase.models.TWXNewPurchaseOption;
import com.allalin.articlelibrary.data.retrofit.base.TWXRetroCallback;
import com.allalin.articlelibrary.data.retrofit.calls.AnalyticsCalls;
import com.allalin.articlelibrary.data.room.TWXDatabase;
import com.allalin.articlelibrary.kits.TWXCacheKit;

import java.util.List;

import org.json.JSONObject;

/* Kinds 3 and up are R8-merged Sentry and Media3 tasks, dead for the app: they stay out of the build
 * with their imports.
import billing.AudioTrackListener;
import events.ListenerTask;
import sink.AudioTrackSink;
import tracks.DownloadArticleRunnable;
*/

/**
 * One runnable class for five unrelated deferred tasks; kind decides how the four untyped fields
 * are cast, so each caller must pass objects in the order its branch expects.
 */
public final class DeferredAction implements Runnable {
    public final int kind;
    public final Object first;
    public final Object second;
    public final Object third;
    public final Object fourth;

    public DeferredAction(Object obj1, Object obj2, Object obj3, Object obj4, int kind) {
        this.kind = kind;
        this.first = obj1;
        this.second = obj2;
        this.third = obj3;
        this.fourth = obj4;
    }

    /**
     * Kind 1 stores context in first and type in second, the reverse of argument order, matching
     * the casts in run.
     */
    public DeferredAction(String type, Context context, JSONObject articleHit, TWXRetroCallback callback) {
        this.kind = 1;
        this.second = type;
        this.first = context;
        this.third = articleHit;
        this.fourth = callback;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                TWXPurchaseRepository$itemWasBought$3.setFreeIfProductMatches((TWXNewPurchaseOption) first,
                        (String) second,
                        (TWXPurchaseRepository) third,
                        (TWXDatabase) fourth);
                return;
            case 1:
                AnalyticsCalls.runAnalyticsCall((String) second,
                        (Context) first,
                        (JSONObject) third,
                        (TWXRetroCallback) fourth);
                return;
            case 2:
                TWXCacheKit.clearDiskCacheOfItems((List) first,
                        (Context) second,
                        (long[]) third,
                        (TWXDatabase) fourth);
                return;
            /*
            case 3: {
                Window window = (Window) first;
                Window.Callback wrapped = (Window.Callback) second;
                Runnable callback = (Runnable) third;
                io.sentry.android.core.B_2 options = (io.sentry.android.core.B_2) fourth;

                View decorView = window.peekDecorView();
                // If the window has no decor view yet, nothing is done: the callback is not
                // swapped and no draw listener is added.
                if (decorView != null) {
                    window.setCallback(wrapped);

                    io.sentry.android.core.internal.util.h listener = new io.sentry.android.core.internal.util.h(decorView, callback);
                    options.getClass();

                    decorView.getViewTreeObserver().addOnDrawListener(listener);
                }
                return;
            }
            // Any kind above 3 is treated as an audio track release.
            default: {
                AudioTrack audioTrack = (AudioTrack) first;
                AudioTrackListener listener = (AudioTrackListener) second;
                Handler eventHandler = (Handler) third;
                DownloadArticleRunnable finishedGettingTrackC$ = (DownloadArticleRunnable) fourth;
                try {
                    audioTrack.flush();
                    audioTrack.release();
                } finally {
                    // Posting is skipped when the handler's thread has ended, since the task would
                    // never run.
                    if (listener != null && eventHandler.getLooper().getThread().isAlive()) {
                        eventHandler.post(new ListenerTask(listener, 2, finishedGettingTrackC$));
                    }
                    synchronized (AudioTrackSink.releaseExecutorLock) {
                        AudioTrackSink.pendingReleaseCount--;
                        // The shared release executor is shut down and cleared when its last
                        // pending release finishes, all under the lock so a new release cannot
                        // slip in between.
                        if (AudioTrackSink.pendingReleaseCount == 0) {
                            AudioTrackSink.releaseExecutor.shutdown();
                            AudioTrackSink.releaseExecutor = null;
                        }
                    }
                }
            }
            */
        }
    }
}
