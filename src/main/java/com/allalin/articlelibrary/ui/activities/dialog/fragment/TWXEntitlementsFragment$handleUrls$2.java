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

import i5.i;

public final class TWXEntitlementsFragment$handleUrls$2 implements RoomCallback<Object> {
    final TWXEntitlementsFragment this$0;

    public TWXEntitlementsFragment$handleUrls$2(TWXEntitlementsFragment fragment) {
        this.this$0 = fragment;
    }

    private static final void clearEntitlementToken(TWXEntitlementsFragment fragment, TWXDatabase database) {
        TWXProject project = fragment.getProject();
        i.c(project);
        project.setEntitlementToken("");
        TWXProjectsDao projectsDao = database.projectsDao();
        i.c(projectsDao);
        TWXProject[] projects = new TWXProject[1];
        TWXProject project2 = fragment.getProject();
        i.c(project2);
        projects[0] = project2;
        projectsDao.insert(projects);
    }

    @Override
    public Object executeQuery(TWXDatabase database) {
        i.f(database, "database");
        TWXEntitlementsFragment fragment = this.this$0;
        database.runInTransaction(() -> clearEntitlementToken(fragment, database));
        return null;
    }

    @Override
    public void onResult(Object result) {
        TWXCacheKit.INSTANCE.clearWebCache();
        TWXLogger.INSTANCE.info("Entitlement LOGOUT succeed");
        TWXNewAnalyticsService.Companion companion = TWXNewAnalyticsService.Companion;
        TWXNewAnalyticsService instance = companion.getInstance(this.this$0.getActivity());
        i.c(instance);
        TWXProject project = this.this$0.getProject();
        i.c(project);
        instance.trackEntitlementLogout(project);
        Context context = this.this$0.getContext();
        i.c(context);
        TWXNewAnalyticsService instance2 = companion.getInstance(context);
        i.c(instance2);
        TWXProject project2 = this.this$0.getProject();
        i.c(project2);
        instance2.stopSessionForProject(project2);
        if (this.this$0.getActivity() != null) {
            TWXActivityKit activityKit = TWXActivityKit.INSTANCE;
            FragmentActivity activity = this.this$0.getActivity();
            i.c(activity);
            activityKit.finishWithMessage(1, activity);
        }
    }
}
