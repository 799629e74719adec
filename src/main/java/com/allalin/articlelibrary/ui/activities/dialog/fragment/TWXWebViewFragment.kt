package com.allalin.articlelibrary.ui.activities.dialog.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient

/**
 * A web page of the dialog (fragment 5): the privacy policy, the support site or a log, at the
 * address in the argument "url.webview". Back goes back in the page's history first.
 */
class TWXWebViewFragment : TWXBaseFragment() {
    private var webView: WebView? = null

    override fun getFragmentType(): FragmentType = FragmentType.WEBVIEW

    override fun onBackPressed(): Boolean {
        // Before the view exists, back is left to the screen.
        val view = webView ?: return false
        // On the first page this returns false, so the screen pops the fragment.
        if (view.canGoBack()) {
            view.goBack()
            return true
        }
        return false
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        switcher.updateTitle("")
        val view = WebView(requireContext())
        // With a WebViewClient, links open inside this view instead of another app.
        view.webViewClient = WebViewClient()
        view.settings.javaScriptEnabled = true
        // Without "url.webview" the page stays blank.
        arguments?.getString("url.webview")?.let { view.loadUrl(it) }
        webView = view
        return view
    }
}
