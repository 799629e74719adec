/*
 * Shows a web viewer element as a TWXWebView with a loading spinner centred over it. The spinner
 * is shown until the first page finishes loading, and the element remembers that it has loaded, so
 * later binds leave the spinner hidden. The URL to load and the decision on each navigation come
 * from the page adapter's listener. Each bind applies the element's display flags and reloads the
 * URL, and the web view follows the holder's pause, resume and destroy calls.
 */
package com.allalin.pageslibrary.viewholders.webview;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.allalin.pageslibrary.adapter.TWXArticleRecyclerPageAdapter;
import com.allalin.pageslibrary.models.TWXWebviewer;
import com.allalin.pageslibrary.models.interfaces.TWXCallbackAnalyticEvent;
import com.allalin.pageslibrary.models.interfaces.TWXWebViewListener;
import com.allalin.pageslibrary.viewholders.base.TWXBaseArticleViewHolder;
import com.allalin.pageslibrary.views.viewpager.TWXViewPager;
import com.allalin.pageslibrary.views.webview.TWXWebView;

/**
 * A web viewer element: a TWXWebView loading the element's url, with a loading indicator until the
 * first page has loaded. Links go to the listener.
 */
public final class TWXWebViewHolder extends TWXBaseArticleViewHolder<FrameLayout, TWXWebviewer> {
    private final TWXWebView webView;
    private final ProgressBar progressBar;

    public TWXWebViewHolder(Context context, TWXCallbackAnalyticEvent onAnalyticEventListener, TWXWebViewListener twxWebViewListener,
                            TWXViewPager.OnViewPager2Listener viewPager2Listener, String fileContentRepositoryName, String fileFontRepositoryName) {
        super(context, new FrameLayout(context));
        webView = new TWXWebView(context, onAnalyticEventListener, viewPager2Listener, fileContentRepositoryName, fileFontRepositoryName);
        webView.setTwxWebViewListener(twxWebViewListener);
        progressBar = new ProgressBar(context);
        // The web view fills the frame (-1 is MATCH_PARENT). The spinner is added after it so it
        // draws on top, sized to its content (-2 is WRAP_CONTENT) and centred.
        getBaseView().addView(webView, new FrameLayout.LayoutParams(-1, -1));
        getBaseView().addView(progressBar, new FrameLayout.LayoutParams(-2, -2, Gravity.CENTER));
        webView.setWebViewCallback(new TWXWebView.TWXCallbackWebViewImpl() {
            @Override
            public void onFinishedLoading() {
                progressBar.setVisibility(View.GONE);
                // The flag is stored on the element rather than the holder, so binding the same
                // element again later hides the spinner at once.
                element.setFirsttimeloadedcomplete(true);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url, boolean isLoaded) {
                // pageAdapter and element are read at call time, so the decision always concerns
                // the element that is currently bound.
                return pageAdapter.getListener().onLoadOverrideWebviewUrl(url, element, view, isLoaded);
            }
        });
    }

    @Override
    public void onBind(TWXWebviewer item, TWXArticleRecyclerPageAdapter adapter, boolean isScrolling) {
        super.onBind(item, adapter, isScrolling);
        Listener listener = adapter.getListener();
        getBaseView().setElevation(item.getElevation(adapter.getMediaHolder()));
        // adapter.getListener() serves as this holder's Listener, which extends
        // CustomViewListener, so the same object receives the web view's custom-view calls.
        webView.setCustomViewListener(listener);
        webView.setBackgroundColor(item.isTransparent() ? Color.TRANSPARENT : Color.WHITE);
        // Scale-to-fit turns on both settings together, so the page uses a wide viewport and
        // starts zoomed out to fit its width.
        webView.getSettings().setLoadWithOverviewMode(item.isScaleToFit());
        webView.getSettings().setUseWideViewPort(item.isScaleToFit());
        webView.setVerticalScrollBarEnabled(item.isShowScrollbars());
        webView.setHorizontalScrollBarEnabled(item.isShowScrollbars());
        webView.setAllowInteraction(item.isUserInteractionAllowed());
        // The spinner shows only if the element asks for one and has not finished its first load
        // yet.
        progressBar.setVisibility(item.isShowLoadingIndicator() && !item.isFirsttimeloadedcomplete() ? View.VISIBLE : View.GONE);
        // The URL is loaded again on every bind, even when the holder shows the same element as
        // before.
        webView.loadUrl(listener.getWebviewUrl(item));
    }

    @Override
    public void onPause() {
        webView.onPause();
    }

    @Override
    public void onResume() {
        webView.onResume();
    }

    @Override
    public void onDestroy() {
        webView.unloadWebview();
    }

    /**
     * Implemented by the page adapter's listener, which maps an element to its URL and handles
     * link navigation.
     */
    public interface Listener extends TWXWebView.CustomViewListener {
        String getWebviewUrl(TWXWebviewer webviewer);

        boolean onLoadOverrideWebviewUrl(String url, TWXWebviewer webviewer, WebView view, boolean isForMainFrame);
    }
}
