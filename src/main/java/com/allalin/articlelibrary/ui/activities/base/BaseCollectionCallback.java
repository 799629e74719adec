/*
 * Routes an activity result to one of two static handlers on TWXBaseCollectionActivity, so one
 * class can be registered for two launchers. The activity and the index are fixed at construction
 * and passed along unchanged with each result.
 */
package com.allalin.articlelibrary.ui.activities.base;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

public final class BaseCollectionCallback implements ActivityResultCallback<ActivityResult> {
    public final int handlerIndex;
    public final TWXBaseCollectionActivity activity;

    public BaseCollectionCallback(TWXBaseCollectionActivity activity, int handlerIndex) {
        this.handlerIndex = handlerIndex;
        this.activity = activity;
    }

    @Override
    public final void onActivityResult(ActivityResult result) {
        // handlerIndex selects which activity result handler receives the result
        switch (this.handlerIndex) {
            case 0:
                TWXBaseCollectionActivity.handleFirstActivityResult(this.activity, result);
                return;
            // Any index other than 0 goes to the second handler, including negative values.
            default:
                TWXBaseCollectionActivity.handleSecondActivityResult(this.activity, result);
                return;
        }
    }
}
