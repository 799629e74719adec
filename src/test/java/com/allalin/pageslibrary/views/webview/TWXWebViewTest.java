/*
 * Checks how TWXWebView rewrites and serves local content. serve() calls the client's
 * shouldInterceptRequest directly with a minimal GET request and returns the body as text, or null
 * when nothing is served. The test writes a page and a stylesheet under the files dir's content
 * folder and loads the page by file URL. It then checks the rewritten https URL, that both files
 * are served, and that a plain http URL is loaded as https.
 */
package com.allalin.pageslibrary.views.webview;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;

import com.allalin.pageslibrary.adapter.TWXArticleRecyclerPageAdapterTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class TWXWebViewTest {

    private static String serve(TWXWebView webView, String url) throws Exception {
        WebResourceResponse response = shadowOf(webView).getWebViewClient().shouldInterceptRequest(webView, new WebResourceRequest() {
            public Uri getUrl() {
                return Uri.parse(url);
            }

            public boolean isForMainFrame() {
                return false;
            }

            public boolean isRedirect() {
                return false;
            }

            public boolean hasGesture() {
                return false;
            }

            public String getMethod() {
                return "GET";
            }

            public Map<String, String> getRequestHeaders() {
                return Map.of();
            }
        });
        // A missing response and a response without data both give null.
        return response == null || response.getData() == null ? null : new String(response.getData().readAllBytes());
    }

    @Test
    public void localContentIsServedThroughTheAssetLoader() throws Exception {
        Activity activity = Robolectric.buildActivity(TWXArticleRecyclerPageAdapterTest.Host.class).setup().get();
        File page = new File(activity.getFilesDir(), "content/a/b/index.html");
        page.getParentFile().mkdirs();
        Files.writeString(page.toPath(), "page");
        Files.writeString(new File(activity.getFilesDir(), "content/a/style.css").toPath(), "style");
        TWXWebView webView = new TWXWebView(activity, (type, value) -> { }, null, "content", "fonts");

        webView.loadUrl("file://" + page.getPath());
        String url = shadowOf(webView).getLastLoadedUrl();
        // The page's folder below content becomes one path segment with its slashes escaped as
        // %2F, followed by the file name.
        assertEquals("https://appassets.androidplatform.net/twixlmediacontent%2Fa%2Fb%2F/index.html", url);
        assertEquals("page", serve(webView, url));
        // a file the page names relative to an upper folder is looked for up the folders
        assertEquals("style", serve(webView, "https://appassets.androidplatform.net/style.css"));

        // A non-local http URL is loaded over https instead.
        webView.loadUrl("http://example.org/x");
        assertEquals("https://example.org/x", shadowOf(webView).getLastLoadedUrl());
    }
}
