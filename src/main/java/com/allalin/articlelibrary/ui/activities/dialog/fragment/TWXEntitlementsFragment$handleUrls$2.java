/*
 * Removes the entitlement token from the fragment's current project and signs out on the app side.
 * executeQuery sets the token to an empty string on the shared project object and re-inserts it
 * inside a Room transaction. onResult clears the web cache, records a logout and stops the
 * analytics session for the project. It then closes the host activity with message code 1 if the
 * fragment still has one.
 */
package com.allalin.articlelibrary.ui.activities.dialog.fragment;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import com.allalin.articlelibrary.data.room.RoomCallback;
import com.allalin.articlelibrary.data.room.TWXDatabase;
import com.allalin.articlelibrary.data.room.dao.TWXProjectsDao;
import com.allalin.articlelibrary.data.room.models.TWXProject;
import com.allalin.articlelibrary.kits.TWXActivityKit;
import com.allalin.articlelibrary.kits.TWXCacheKit;
import com.allalin.articlelibrary.kits.core.TWXLogger;
import com.allalin.articlelibrary.util.analytics.TWXNewAnalyticsService;

import kotlin.jvm.internal.Intrinsics;

public final class TWXEntitlementsFragment$handleUrls$2 implements RoomCallback<Object> {
    final TWXEntitlementsFragment this$0;

    public TWXEntitlementsFragment$handleUrls$2(TWXEntitlementsFragment fragment) {
        this.this$0 = fragment;
    }

    private static final void clearEntitlementToken(TWXEntitlementsFragment fragment, TWXDatabase database) {
        TWXProject project = fragment.getProject();
        Intrinsics.checkNotNull(project);
        // An empty string, not null, marks the token as cleared.
        project.setEntitlementToken("");
        TWXProjectsDao projectsDao = database.projectsDao();
        Intrinsics.checkNotNull(projectsDao);
        TWXProject[] projects = new TWXProject[1];
        TWXProject project2 = fragment.getProject();
        Intrinsics.checkNotNull(project2);
        projects[0] = project2;
        projectsDao.insert(projects);
    }

    @Override
    public Object executeQuery(TWXDatabase database) {
        Intrinsics.checkNotNullParameter(database, "database");
        TWXEntitlementsFragment fragment = this.this$0;
        database.runInTransaction(() -> clearEntitlementToken(fragment, database));
        return null;
    }

    @Override
    public void onResult(Object result) {
        // Cache clearing, logging and the analytics calls run unconditionally; only the final
        // finish step checks for an attached activity.
        TWXCacheKit.INSTANCE.clearWebCache();
        TWXLogger.INSTANCE.info("Entitlement LOGOUT succeed");
        TWXNewAnalyticsService.Companion companion = TWXNewAnalyticsService.Companion;
        // The logout event is requested with getActivity() as is, while the session stop uses
        // getContext(), which checkNotNull requires to be non-null.
        TWXNewAnalyticsService instance = companion.getInstance(this.this$0.getActivity());
        Intrinsics.checkNotNull(instance);
        TWXProject project = this.this$0.getProject();
        Intrinsics.checkNotNull(project);
        instance.trackEntitlementLogout(project);
        Context context = this.this$0.getContext();
        Intrinsics.checkNotNull(context);
        TWXNewAnalyticsService instance2 = companion.getInstance(context);
        Intrinsics.checkNotNull(instance2);
        TWXProject project2 = this.this$0.getProject();
        Intrinsics.checkNotNull(project2);
        instance2.stopSessionForProject(project2);
        // The check skips closing when the fragment has no activity by the time this runs, instead
        // of failing the checkNotNull below.
        if (this.this$0.getActivity() != null) {
            TWXActivityKit activityKit = TWXActivityKit.INSTANCE;
            FragmentActivity activity = this.this$0.getActivity();
            Intrinsics.checkNotNull(activity);
            activityKit.finishWithMessage(1, activity);
        }
    }
}
