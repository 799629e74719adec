package com.allalin.articlelibrary.data.retrofit.calls;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.allalin.articlelibrary.data.retrofit.base.TWXRetroCallback;
import com.allalin.articlelibrary.data.room.models.TWXCollection;
import com.allalin.articlelibrary.data.room.models.TWXProject;
import com.allalin.articlelibrary.data.room.models.style.TWXImageLayer;
import com.allalin.articlelibrary.ui.collection.base.viewholders.itemstyle.TWXItemStyleViewHolder;

/**
 * Holds one deferred call and its arguments so it can be posted as a Runnable; the argument types
 * depend on kind.
 */
public final class DispatchTask
implements Runnable {
    // Selects which deferred call run() performs; the five objects are its arguments.
    public final int kind;
    public final Object first;
    public final Object second;
    public final Object third;
    public final Object fourth;
    public final Object fifth;

    /**
     * The kind comes last; the five objects are stored in order and cast in run() to the types
     * that kind expects.
     */
    public DispatchTask(Object object, Object object2, Object object3, Object object4, Object object5, int n) {
        this.kind = n;
        this.first = object;
        this.second = object2;
        this.third = object3;
        this.fourth = object4;
        this.fifth = object5;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                LoginCalls.runSignIn((Context)this.first, (Uri)this.second, (TWXProject)this.third, (TWXCollection)this.fourth, (TWXRetroCallback)this.fifth);
                return;
            }
            case 1: {
                TWXItemStyleViewHolder.applyImageStyle((ImageView)this.first, (TWXItemStyleViewHolder)this.second, (String)this.third, (ConstraintLayout)this.fourth, (TWXImageLayer)this.fifth);
                return;
            }
            // Every kind other than 0 and 1 was the view hierarchy snapshot of the crash reporter's
            // own code, merged in here by the shrinker; nothing in the app posts it.
            default:
                return;
        }
    }
}
