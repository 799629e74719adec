/*
 * Stores a received entitlement token on the fragment's current project and then tells the sign-in
 * page about it. executeQuery is handed to TWXDatabaseHelper.executeTask by the fragment's
 * handleUrls, and it writes the token inside a Room transaction. onResult logs the attempt and
 * compares the stored token with the received one, ignoring case. If they match, it records a
 * login and starts an analytics session. It always ends by loading the signin_succeeded URL into
 * the same WebView. The project object is shared with the fragment and changed in place, so
 * onResult reads the token that executeQuery set.
 */
package com.allalin.articlelibrary.ui.activities.dialog.fragment;

import android.content.Context;
import android.webkit.WebView;

import com.allalin.articlelibrary.data.room.RoomCallback;
import com.allalin.articlelibrary.data.room.TWXDatabase;
import com.allalin.articlelibrary.data.room.dao.TWXProjectsDao;
import com.allalin.articlelibrary.data.room.models.TWXProject;
import com.allalin.articlelibrary.kits.core.TWXLogger;
import com.allalin.articlelibrary.ui.entitlements.TWXEntitlementsUtil;
import com.allalin.articlelibrary.util.analytics.TWXNewAnalyticsService;

import kotlin.jvm.internal.Intrinsics;

import kotlin.text.StringsKt;

public final class TWXEntitlementsFragment$handleUrls$1 implements RoomCallback<Object> {
    /**
     * Holds the host part of the set-token URL, so it is null when that URL has no host.
     */
    final String $entitlementToken;
    final WebView $webView;
    final TWXEntitlementsFragment this$0;

    public TWXEntitlementsFragment$handleUrls$1(TWXEntitlementsFragment fragment, String entitlementToken, WebView webView) {
        this.this$0 = fragment;
        this.$entitlementToken = entitlementToken;
        this.$webView = webView;
    }

    /**
     * Sets the token on the fragment's own project object, so later getProject() calls see it,
     * then writes that object back through the DAO insert. A null token is stored as given.
     */
    private static final void saveEntitlementToken(TWXEntitlementsFragment fragment, String entitlementToken, TWXDatabase database) {
        TWXProject project = fragment.getProject();
        Intrinsics.checkNotNull(project);
        project.setEntitlementToken(entitlementToken);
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
        // Only the DAO insert runs inside the Room transaction; the in-memory update happens in
        // the same lambda just before it. The callback's own result is always null.
        database.runInTransaction(() -> saveEntitlementToken(fragment, this.$entitlementToken, database));
        return null;
    }

    @Override
    public void onResult(Object result) {
        TWXLogger logger = TWXLogger.INSTANCE;
        TWXProject project = this.this$0.getProject();
        Intrinsics.checkNotNull(project);
        logger.info(project.getId() + " | Setting entitlement token (1)");
        TWXProject project2 = this.this$0.getProject();
        Intrinsics.checkNotNull(project2);
        // Tracking needs a stored token and a non-null received token equal to it, ignoring case.
        // For example, received "AbC" and stored "abc" counts as a login.
        if (project2.hasEntitlementToken()) {
            String token = this.$entitlementToken;
            if (token != null) {
                TWXProject project3 = this.this$0.getProject();
                Intrinsics.checkNotNull(project3);
                if (StringsKt.equals(token, project3.getEntitlementToken(), true)) {
                    logger.info("Entitlement LOGIN succeed");
                    // The login event uses the analytics instance obtained from the activity; the
                    // session is started on the instance obtained from the context, which must be
                    // non-null.
                    TWXNewAnalyticsService.Companion.getInstance(this.this$0.getActivity()).trackEntitlementLogin(this.this$0.getProject());
                    TWXNewAnalyticsService.Companion analyticsCompanion = TWXNewAnalyticsService.Companion;
                    Context context = this.this$0.getContext();
                    Intrinsics.checkNotNull(context);
                    TWXNewAnalyticsService instance = analyticsCompanion.getInstance(context);
                    Intrinsics.checkNotNull(instance);
                    TWXProject project4 = this.this$0.getProject();
                    Intrinsics.checkNotNull(project4);
                    instance.startSessionForProject(project4);
                }
            }
        }
        // The signin_succeeded page is loaded whether or not the token check passed, so the page
        // is told even when no session was started.
        TWXEntitlementsUtil entitlementsUtil = TWXEntitlementsUtil.INSTANCE;
        TWXProject project5 = this.this$0.getProject();
        Intrinsics.checkNotNull(project5);
        String urlForAction = entitlementsUtil.urlForAction(project5, this.this$0.getCollection(), "signin_succeeded", "token", this.$entitlementToken, this.this$0.getActivity());
        TWXEntitlementsFragment fragment = this.this$0;
        fragment.loadUrl(this.$webView, urlForAction);
    }
}
