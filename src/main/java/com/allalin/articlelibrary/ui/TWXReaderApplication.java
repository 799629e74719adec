/*
 * Runs the library's startup and shutdown tasks and tracks whether the app has gone to the
 * background. Background tracking works in pairs: startActivityTransitionTimer arms a two-second
 * timer that sets isWasInBackground and fires a callback, and stopActivityTransitionTimer cancels
 * it and clears the flag. The flag therefore turns true again only when no stop follows a start
 * within that delay. Activity lifecycle callbacks from one package are never registered.
 */
package com.allalin.articlelibrary.ui;

import android.app.Application;

import com.allalin.articlelibrary.data.callbacks.TWXCallback;
import com.allalin.articlelibrary.data.room.TWXDatabaseHelper;
import com.allalin.articlelibrary.kits.core.TWXLogger;
import com.allalin.articlelibrary.kits.core.TWXTasks;
import com.allalin.pdflibrary.handler.TWXPicassoHandler;

import java.util.Timer;
import java.util.TimerTask;

public final class TWXReaderApplication extends Application {

    /**
     * Set when the activity transition timer fires, cleared when it is stopped.
     */
    private boolean isWasInBackground = true;

    /**
     * Used to track when the app is on the background.
     */
    private Timer mActivityTransitionTimer;
    private TimerTask mActivityTransitionTimerTask;

    public final boolean isWasInBackground() {
        return isWasInBackground;
    }

    public final void startActivityTransitionTimer(final TWXCallback callback) {
        // Each call replaces both references, so a later stop cancels only the newest timer.
        mActivityTransitionTimer = new Timer();
        mActivityTransitionTimerTask = new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer's background thread, not the main thread, and so does the
                // callback.
                isWasInBackground = true;
                if (callback != null) {
                    callback.callback();
                }
            }
        };
        mActivityTransitionTimer.schedule(mActivityTransitionTimerTask, 2000L);
    }

    public final void stopActivityTransitionTimer() {
        if (mActivityTransitionTimerTask != null) {
            mActivityTransitionTimerTask.cancel();
        }

        if (mActivityTransitionTimer != null) {
            mActivityTransitionTimer.cancel();
        }

        // Cleared even when no timer was started, so the flag reads true only until the first
        // stop.
        isWasInBackground = false;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        TWXTasks.INSTANCE.performStartupTasks(this);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        // A RuntimeException from getInstance or destroyLast is logged as a warning, so the
        // database close and shutdown tasks still run.
        try {
            TWXPicassoHandler instance = TWXPicassoHandler.Companion.getInstance(this);
            instance.destroyLast();
        } catch (RuntimeException e) {
            // Refused at start-up as well (the PDF SDK's licence): there is no handler to release.
            TWXLogger.INSTANCE.warn("No PDF handler to release: " + e.getMessage());
        }
        TWXDatabaseHelper.INSTANCE.closeDatabase();
        TWXTasks.INSTANCE.performShutdownTasks(this, (TWXCallback)null);
    }

    @Override
    public void registerActivityLifecycleCallbacks(ActivityLifecycleCallbacks callback) {
        // Callbacks whose class lives in that measurement package are dropped silently; every
        // other callback is passed to the framework.
        if (!callback.getClass().getName().startsWith("com.google.android.gms.measurement.")) {
            super.registerActivityLifecycleCallbacks(callback);
        }

    }
}
