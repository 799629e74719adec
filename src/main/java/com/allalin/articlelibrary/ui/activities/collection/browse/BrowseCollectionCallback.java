/*
 * Acts as both the swipe-to-refresh listener and the activity-result callback for a browse
 * activity. Each event is forwarded to a static handler on TWXBrowseCollectionActivity, together
 * with the activity captured at construction.
 */
package com.allalin.articlelibrary.ui.activities.collection.browse;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

public final class BrowseCollectionCallback implements SwipeRefreshLayout.OnRefreshListener, ActivityResultCallback<ActivityResult> {
    public final TWXBrowseCollectionActivity activity;

    public BrowseCollectionCallback(TWXBrowseCollectionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRefresh() {
        // The refresh gesture carries no data, so only the activity is passed.
        TWXBrowseCollectionActivity.handleListenerEvent(this.activity);
    }

    @Override
    public final void onActivityResult(ActivityResult result) {
        TWXBrowseCollectionActivity.handleActivityResult(this.activity, result);
    }
}
