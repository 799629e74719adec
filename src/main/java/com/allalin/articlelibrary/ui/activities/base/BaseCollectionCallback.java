package com.allalin.articlelibrary.ui.activities.base;

import d.a_2;
import d.b_2;

public final class BaseCollectionCallback implements b_2 {
    public final int handlerIndex;
    public final TWXBaseCollectionActivity activity;

    public BaseCollectionCallback(TWXBaseCollectionActivity activity, int handlerIndex) {
        this.handlerIndex = handlerIndex;
        this.activity = activity;
    }

    @Override
    public final void b(Object result) {
        // handlerIndex selects which activity result handler receives the result
        switch (this.handlerIndex) {
            case 0:
                TWXBaseCollectionActivity.handleFirstActivityResult(this.activity, (a_2) result);
                return;
            default:
                TWXBaseCollectionActivity.handleSecondActivityResult(this.activity, (a_2) result);
                return;
        }
    }
}
