package com.allalin.articlelibrary.ui;

import B4.p_2;

import com.allalin.articlelibrary.data.callbacks.TWXCallback;
import com.allalin.articlelibrary.data.room.TWXDatabaseHelper;
import com.allalin.articlelibrary.kits.core.TWXTasks;
import com.allalin.pdflibrary.handler.TWXPicassoHandler;

import g.o_2;

import java.util.Timer;
import java.util.TimerTask;

import m.o1_2;

import s1.b_2;

public final class TWXReaderApplication extends b_2 {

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

    /**
     * If no stop call comes within 2000 ms, the app counts as in the background and the callback
     * runs on the timer's thread.
     */
    public final void startActivityTransitionTimer(final TWXCallback callback) {
        mActivityTransitionTimer = new Timer();
        mActivityTransitionTimerTask = new TimerTask() {
            @Override
            public void run() {
                // Written from the timer thread and read from other threads without
                // synchronisation.
                isWasInBackground = true;
                if (callback != null) {
                    callback.callback();
                }
            }
        };
        mActivityTransitionTimer.schedule(mActivityTransitionTimerTask, 2000L);
    }

    /**
     * Cancelling both the task and the timer ends the timer thread; the flag is cleared even if
     * the timer already fired.
     */
    public final void stopActivityTransitionTimer() {
        if (mActivityTransitionTimerTask != null) {
            mActivityTransitionTimerTask.cancel();
        }

        if (mActivityTransitionTimer != null) {
            mActivityTransitionTimer.cancel();
        }

        isWasInBackground = false;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Touch static fields so their classes are initialised
        p_2 staticState = o_2.a;
        int staticValue = o1_2.a;
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        TWXPicassoHandler instance = TWXPicassoHandler.Companion.getInstance(this);
        instance.destroyLast();
        TWXDatabaseHelper.INSTANCE.closeDatabase();
        TWXTasks.INSTANCE.performShutdownTasks(this, (TWXCallback)null);
    }

    @Override
    public void registerActivityLifecycleCallbacks(ActivityLifecycleCallbacks callback) {
        // Callbacks whose class name starts with the Google measurement package are never
        // registered.
        if (!q5.p_2.m(callback.getClass().getName(), "com.google.android.gms.measurement.", false)) {
            super.registerActivityLifecycleCallbacks(callback);
        }

    }
}
