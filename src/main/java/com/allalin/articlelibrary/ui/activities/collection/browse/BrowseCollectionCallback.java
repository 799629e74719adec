package com.allalin.articlelibrary.ui.activities.collection.browse;

import P1.j_2;

import d.a_2;
import d.b_2;

public final class BrowseCollectionCallback implements j_2, b_2 {
    public final TWXBrowseCollectionActivity activity;

    public BrowseCollectionCallback(TWXBrowseCollectionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void a() {
        TWXBrowseCollectionActivity.handleListenerEvent(this.activity);
    }

    @Override
    public final void b(Object result) {
        TWXBrowseCollectionActivity.handleActivityResult(this.activity, (a_2) result);
    }
}
