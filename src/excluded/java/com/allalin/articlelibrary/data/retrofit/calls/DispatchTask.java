package com.allalin.articlelibrary.data.retrofit.calls;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.allalin.articlelibrary.data.retrofit.base.TWXRetroCallback;
import com.allalin.articlelibrary.data.room.models.TWXCollection;
import com.allalin.articlelibrary.data.room.models.TWXProject;
import com.allalin.articlelibrary.data.room.models.style.TWXImageLayer;
import com.allalin.articlelibrary.ui.collection.base.viewholders.itemstyle.TWXItemStyleViewHolder;

import io.sentry.ILogger;
import io.sentry.SentryLevel;
import io.sentry.android.core.ViewHierarchyEventProcessor;
import io.sentry.protocol.ViewHierarchy;
import io.sentry.protocol.ViewHierarchyNode;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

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
            // Every kind other than 0 and 1 lands here. The five objects must be the result
            // holder, root view, child list, latch and logger, in that order.
            default: {
                AtomicReference atomicReference = (AtomicReference)this.first;
                View view = (View)this.second;
                List list = (List)this.third;
                CountDownLatch countDownLatch = (CountDownLatch)this.fourth;
                ILogger iLogger = (ILogger)this.fifth;
                try {
                    ArrayList arrayList = new ArrayList(1);
                    ViewHierarchy viewHierarchy = new ViewHierarchy("android_view_system", arrayList);
                    ViewHierarchyNode rootNode = ViewHierarchyEventProcessor.viewToNode(view);
                    arrayList.add(rootNode);
                    ViewHierarchyEventProcessor.addChildren(view, rootNode, list);
                    atomicReference.set(viewHierarchy);
                    // The latch is counted down only on success, so a failure leaves any waiter
                    // blocked until its own timeout.
                    countDownLatch.countDown();
                }
                catch (Throwable throwable) {
                    // Errors are logged, not rethrown, so the posting thread never sees the
                    // failure and the reference stays unset.
                    iLogger.log(SentryLevel.ERROR, "Failed to process view hierarchy.", throwable);
                }
                return;
            }
        }
    }
}
