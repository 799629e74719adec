/*
 * Builds its only view, a WebView, in code, loads the address from the "url" extra and keeps the
 * action bar title set to the title of each page that finishes loading. The optional "project"
 * extra colours the action bar and is handed to TWXBaseActivity.followTransitionTimer.
 */
package com.allalin.articlelibrary.ui.activities.webbrowser

import android.os.Bundle
import android.view.MenuItem
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import com.allalin.articlelibrary.data.room.models.TWXProject
import com.allalin.articlelibrary.kits.TWXColorKit
import com.allalin.articlelibrary.ui.activities.base.TWXBaseActivity

/**
 * The in-app browser for web links (TWXNavigator.navigateToInternalBrowser): shows the page of the
 * "url" extra under the project's navigation bar; links open in it, back goes back in its history
 * and then closes it, as does the up button.
 */
class TWXWebBrowserViewController : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val webView = WebView(this)
        // Lets the loaded pages run their scripts, which the WebView default leaves off.
        webView.settings.javaScriptEnabled = true
        webView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                // Runs after every finished load, including pages reached by links or by going
                // back, so the title follows the page shown.
                title = view?.title
            }
        }
        setContentView(webView)

        @Suppress("DEPRECATION")
        val project = intent.getParcelableExtra<TWXProject>("project")
        TWXBaseActivity.followTransitionTimer(this, project)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        project?.navBarBackgroundColor?.let {
            supportActionBar?.setBackgroundDrawable(android.graphics.drawable.ColorDrawable(TWXColorKit.parseColor(it)))
        }
        // Tied to this activity's lifecycle, so it takes back presses only while the activity is
        // started and is removed when the activity is destroyed.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                if (webView.canGoBack()) webView.goBack() else finish()
            }
        })
        // Without a "url" extra nothing is loaded and the screen stays blank.
        intent.getStringExtra("url")?.let { webView.loadUrl(it) }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
