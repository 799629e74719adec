/*
 * Shows an entitlements sign-in page in a web view and turns the custom-scheme links it navigates
 * to into native actions. onCreateView loads the signin_form URL, built from the project, the
 * collection and the stored token. It sends both link navigation and new-window requests through
 * handleUrls. Depending on the scheme, handleUrls opens the device browser, reloads the form,
 * closes the activity, answers JavaScript queries, or saves or clears the token through the two
 * database callbacks, which later call loadUrl. Links with do=signin start a network sign-in whose
 * outcome loads a result page; any other link is loaded in the web view.
 */
package com.allalin.articlelibrary.ui.activities.dialog.fragment;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.databinding.ViewDataBinding;
import androidx.fragment.app.FragmentActivity;

import com.allalin.articlelibrary.data.retrofit.base.TWXRetroCallback;
import com.allalin.articlelibrary.data.retrofit.calls.LoginCalls;
import com.allalin.articlelibrary.data.room.TWXDatabaseHelper;
import com.allalin.articlelibrary.data.room.models.TWXCollection;
import com.allalin.articlelibrary.data.room.models.TWXProject;
import com.allalin.articlelibrary.data.userSettings.TWXReaderSettings;
import com.allalin.articlelibrary.databinding.LayoutEntitlementsBinding;
import com.allalin.articlelibrary.kits.TWXActivityKit;
import com.allalin.articlelibrary.kits.TWXDeviceKit;
import com.allalin.articlelibrary.kits.TWXJavaScriptKit;
import com.allalin.articlelibrary.ui.TWXNavigator;
import com.allalin.articlelibrary.ui.TWXUrlNavigator;
import com.allalin.articlelibrary.ui.entitlements.TWXEntitlementsUtil;
import com.allalin.articlelibrary.ui.viewmodel.TWXFragmentSwitcher;
import com.allalin.pageslibrary.views.webview.TWXWebView;

import kotlin.jvm.internal.Intrinsics;

import kotlin.text.StringsKt;

public final class TWXEntitlementsFragment extends TWXBaseFragment {
    private LayoutEntitlementsBinding binding;

    /**
     * Returns true when a mail or telephone handler or one of the scheme branches takes the link.
     * Returns false when there is no activity, when the link has no scheme (such as a relative
     * path), or when the final branch loads the link itself.
     */
    private final boolean handleUrls(String link, WebView webView) {
        Uri url = Uri.parse(link);
        if (getActivity() == null || url.getScheme() == null) {
            return false;
        }
        TWXUrlNavigator.Companion companion = TWXUrlNavigator.Companion;
        // Stays empty unless the link carries a do query parameter.
        String doAction = "";
        // Mail and telephone links are tried first; if either handler accepts the link, control
        // skips to the final return true.
        if (!companion.onLoadUrlMailLink(url, getActivity(), null)) {
            if (!companion.onLoadUrlTelephoneLink(url, getActivity(), null)) {
                String urlString = url.toString();
                Intrinsics.checkNotNullExpressionValue(urlString, "toString(...)");
                if (urlString.contains("tp-open-in-device-browser=1")) {
                    String urlToClean = url.toString();
                    Intrinsics.checkNotNullExpressionValue(urlToClean, "toString(...)");
                    String urlCleaned = urlToClean.replace("?tp-open-in-device-browser=1", "").replace("&tp-open-in-device-browser=1", "");
                    TWXNavigator navigator = TWXNavigator.INSTANCE;
                    FragmentActivity browserActivity = requireActivity();
                    Intrinsics.checkNotNullExpressionValue(browserActivity, "requireActivity(...)");
                    navigator.navigateToBrowser(urlCleaned, browserActivity);
                    return true;
                }
                // Reloads the sign-in form with the stored token instead of following the link.
                if (StringsKt.equals(url.getScheme(), "tp-entitlements-signin", true)) {
                    TWXEntitlementsUtil entitlementsUtil = TWXEntitlementsUtil.INSTANCE;
                    TWXProject project = getProject();
                    Intrinsics.checkNotNull(project);
                    TWXCollection collection = getCollection();
                    TWXProject project2 = getProject();
                    Intrinsics.checkNotNull(project2);
                    loadUrl(webView, entitlementsUtil.urlForAction(project, collection, "signin_form", "token", project2.getEntitlementToken(), getActivity()));
                    return true;
                }
                // Register links are taken without any action.
                if (StringsKt.equals(url.getScheme(), "tp-entitlements-register", true)) {
                    return true;
                }
                // Closes the activity with message code 1, the same code the logout callback uses.
                if (StringsKt.equals(url.getScheme(), "tp-close", true)) {
                    TWXActivityKit activityKit = TWXActivityKit.INSTANCE;
                    FragmentActivity closingActivity = requireActivity();
                    Intrinsics.checkNotNullExpressionValue(closingActivity, "requireActivity(...)");
                    activityKit.finishWithMessage(1, closingActivity);
                    return true;
                }
                // Only the final fallback branch can set this.
                boolean isSignIn = false;
                // When the web view or the project is missing, this branch does nothing and
                // execution reaches the final return true.
                if (url.getScheme() != null && StringsKt.equals(url.getScheme(), "tp-get-custom-vars", true)) {
                    if (!(webView == null || getProject() == null)) {
                        TWXJavaScriptKit javaScriptKit = TWXJavaScriptKit.INSTANCE;
                        FragmentActivity customVarsActivity = requireActivity();
                        Intrinsics.checkNotNullExpressionValue(customVarsActivity, "requireActivity(...)");
                        TWXProject project3 = getProject();
                        Intrinsics.checkNotNull(project3);
                        javaScriptKit.runGetCustomVars(customVarsActivity, url, webView, project3);
                        return true;
                    }
                } else if (StringsKt.equals(url.getScheme(), "tp-entitlements-get-token", true) || StringsKt.equals(url.getScheme(), "tp-entitlement-get-token", true)) {
                    TWXJavaScriptKit javaScriptKit = TWXJavaScriptKit.INSTANCE;
                    // Unlike the custom-vars branch, a null webView here fails checkNotNull
                    // instead of being skipped.
                    Intrinsics.checkNotNull(webView);
                    TWXProject project4 = getProject();
                    Intrinsics.checkNotNull(project4);
                    javaScriptKit.runGetEntitlementToken(url, webView, project4.getEntitlementTokenValue());
                } else if (StringsKt.equals(url.getScheme(), "tp-device-info", true)) {
                    TWXDeviceKit deviceKit = TWXDeviceKit.INSTANCE;
                    FragmentActivity uuidActivity = requireActivity();
                    Intrinsics.checkNotNullExpressionValue(uuidActivity, "requireActivity(...)");
                    String uuid = deviceKit.getUUID(uuidActivity);
                    TWXReaderSettings readerSettings = TWXReaderSettings.INSTANCE;
                    FragmentActivity versionActivity = requireActivity();
                    Intrinsics.checkNotNullExpressionValue(versionActivity, "requireActivity(...)");
                    String appVersion = readerSettings.appVersion(versionActivity);
                    FragmentActivity identifierActivity = requireActivity();
                    Intrinsics.checkNotNullExpressionValue(identifierActivity, "requireActivity(...)");
                    String appIdentifier = readerSettings.appIdentifier(identifierActivity);
                    TWXJavaScriptKit javaScriptKit = TWXJavaScriptKit.INSTANCE;
                    Intrinsics.checkNotNull(webView);
                    Intrinsics.checkNotNull(uuid);
                    TWXProject project5 = getProject();
                    Intrinsics.checkNotNull(project5);
                    javaScriptKit.runGetDeviceInfo(url, webView, uuid, appVersion, appIdentifier, project5.getEntitlementTokenValue());
                    return true;
                } else if (StringsKt.equals(url.getScheme(), "tp-entitlements-set-token", true) || StringsKt.equals(url.getScheme(), "tp-entitlement-set-token", true)) {
                    String host = url.getHost();
                    // The save and the follow-up page load are handed to the database helper; this
                    // method returns true right after the task is submitted.
                    TWXDatabaseHelper.INSTANCE.executeTask(getContext(), new TWXEntitlementsFragment$handleUrls$1(this, host, webView));
                    return true;
                } else if (StringsKt.equals(url.getScheme(), "tp-entitlements-clear-token", true)) {
                    // Clearing follows the same path, and its callback may finish the activity.
                    TWXDatabaseHelper.INSTANCE.executeTask(getContext(), new TWXEntitlementsFragment$handleUrls$2(this));
                    return true;
                } else {
                    if (url.getQueryParameter("do") != null) {
                        doAction = url.getQueryParameter("do");
                    }
                    // The do value is compared ignoring case, so do=SignIn also starts the network
                    // sign-in.
                    if (doAction != null && doAction.equalsIgnoreCase("signin")) {
                        isSignIn = true;
                    }
                    if (isSignIn) {
                        LoginCalls loginCalls = LoginCalls.INSTANCE;
                        FragmentActivity activity = getActivity();
                        TWXProject project6 = getProject();
                        Intrinsics.checkNotNull(project6);
                        // Both outcomes load a result page into the same web view: signin_error
                        // with the exception message, or signin_succeeded with a token.
                        loginCalls.signIn(activity, project6, getCollection(), url, new TWXRetroCallback<Object>() {
                            @Override
                            public void onFailure(Throwable e) {
                                TWXEntitlementsUtil util = TWXEntitlementsUtil.INSTANCE;
                                TWXProject currentProject = TWXEntitlementsFragment.this.getProject();
                                Intrinsics.checkNotNull(currentProject);
                                TWXCollection currentCollection = TWXEntitlementsFragment.this.getCollection();
                                Intrinsics.checkNotNull(e);
                                TWXEntitlementsFragment.this.loadUrl(webView, util.urlForAction(currentProject, currentCollection, "signin_error", "error", e.getMessage(), TWXEntitlementsFragment.this.getContext()));
                            }

                            @Override
                            public void onResponse(int code, Object response) {
                                TWXEntitlementsUtil util = TWXEntitlementsUtil.INSTANCE;
                                TWXProject currentProject = TWXEntitlementsFragment.this.getProject();
                                Intrinsics.checkNotNull(currentProject);
                                TWXCollection currentCollection = TWXEntitlementsFragment.this.getCollection();
                                TWXProject tokenProject = TWXEntitlementsFragment.this.getProject();
                                Intrinsics.checkNotNull(tokenProject);
                                // The token comes from the project when the response arrives, not
                                // from the response object.
                                TWXEntitlementsFragment.this.loadUrl(webView, util.urlForAction(currentProject, currentCollection, "signin_succeeded", "token", tokenProject.getEntitlementToken(), TWXEntitlementsFragment.this.getActivity()));
                            }
                        });
                        return true;
                    }
                    // This path posts the load itself and still returns false, reporting the link
                    // as not handled.
                    loadUrl(webView, link);
                    return false;
                }
            }
        }
        // Reached after a mail or telephone handler takes the link, or after the branches that
        // have no return of their own.
        return true;
    }

    /**
     * Runs from the posted Runnable, so a null url fails checkNotNull only when the load actually
     * runs, not when loadUrl is called.
     */
    private static final void loadUrl$lambda$0(WebView webView, String url) {
        Intrinsics.checkNotNull(url);
        webView.loadUrl(url);
    }

    /**
     * View.post queues the load to run on the UI thread, so the database and network callbacks can
     * call this without being on that thread.
     */
    final void loadUrl(WebView webView, String url) {
        Intrinsics.checkNotNull(webView);
        webView.post(() -> loadUrl$lambda$0(webView, url));
    }

    @Override
    public TWXBaseFragment.FragmentType getFragmentType() {
        return TWXBaseFragment.FragmentType.ENTITLEMENT;
    }

    @Override
    public void onAttach(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        super.onAttach(context);
        // binding is assigned only in onCreateView, which runs after onAttach. On a first attach
        // this title update is therefore skipped, and onCreateView does it instead.
        if (getSwitcher() != null && this.binding != null) {
            TWXFragmentSwitcher switcher = getSwitcher();
            Intrinsics.checkNotNull(switcher);
            switcher.updateTitle("");
        }
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        Intrinsics.checkNotNullParameter(layoutInflater, "inflater");
        super.onCreateView(layoutInflater, viewGroup, bundle);
        // Every later access to the web view goes through this field, and each access is checked
        // for null.
        this.binding = LayoutEntitlementsBinding.inflate(layoutInflater, viewGroup, false);
        // The first page is the signin_form action with the stored token, built before the web
        // view is set up.
        TWXEntitlementsUtil entitlementsUtil = TWXEntitlementsUtil.INSTANCE;
        TWXProject project = getProject();
        Intrinsics.checkNotNull(project);
        TWXCollection collection = getCollection();
        TWXProject project2 = getProject();
        Intrinsics.checkNotNull(project2);
        String urlForAction = entitlementsUtil.urlForAction(project, collection, "signin_form", "token", project2.getEntitlementToken(), getContext());
        TWXFragmentSwitcher switcher = getSwitcher();
        Intrinsics.checkNotNull(switcher);
        switcher.updateTitle("");
        LayoutEntitlementsBinding layoutEntitlementsBinding = this.binding;
        Intrinsics.checkNotNull(layoutEntitlementsBinding);
        // The repository and font names are set before the first loadUrl call below.
        layoutEntitlementsBinding.wvEntitlementsSignup.setFileContentRepositoryName("AllalinContentRepository", "AllalinCustomFonts");
        LayoutEntitlementsBinding layoutEntitlementsBinding2 = this.binding;
        Intrinsics.checkNotNull(layoutEntitlementsBinding2);
        layoutEntitlementsBinding2.wvEntitlementsSignup.loadUrl(urlForAction);
        LayoutEntitlementsBinding layoutEntitlementsBinding3 = this.binding;
        Intrinsics.checkNotNull(layoutEntitlementsBinding3);
        // Link navigation and new-window requests both end up in handleUrls, so the same scheme
        // rules apply to each.
        layoutEntitlementsBinding3.wvEntitlementsSignup.setWebViewCallback(new TWXWebView.TWXCallbackWebViewImpl() {
            @Override
            public boolean onCreateWindow(WebView view, Message message) {
                Intrinsics.checkNotNull(view);
                // A new-window request carries no URL here, so the href of the focused node is
                // requested into a message obtained from the view's handler, and its url entry is
                // read back.
                Message hrefMessage = view.getHandler().obtainMessage();
                Intrinsics.checkNotNullExpressionValue(hrefMessage, "obtainMessage(...)");
                view.requestFocusNodeHref(hrefMessage);
                String href = hrefMessage.getData().getString("url");
                return TWXEntitlementsFragment.this.handleUrls(href, view);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url, boolean flag) {
                return TWXEntitlementsFragment.this.handleUrls(url, view);
            }
        });
        LayoutEntitlementsBinding layoutEntitlementsBinding4 = this.binding;
        Intrinsics.checkNotNull(layoutEntitlementsBinding4);
        // The web view listener comes from the base fragment.
        layoutEntitlementsBinding4.wvEntitlementsSignup.setTwxWebViewListener(getTwxWebViewListener());
        ViewDataBinding rootBinding = this.binding;
        Intrinsics.checkNotNull(rootBinding);
        View root = rootBinding.getRoot();
        Intrinsics.checkNotNullExpressionValue(root, "getRoot(...)");
        return root;
    }

    @Override
    public void onMenuClosed(Menu menu) {
    }

    @Override
    public void onPrepareMenu(Menu menu) {
    }
}
