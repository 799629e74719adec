package com.allalin.pageslibrary.models.interfaces;

import android.content.Context;
import android.webkit.WebView;

/**
 * Handles the tp-get-custom-vars and tp-set-custom-vars requests of web content.
 */
public interface TWXWebViewListener {
    /**
     * Only the get request is handed a WebView; the set request gets none.
     */
    void onGetCustomVars(String url, WebView currentWebview, Context context);

    void onSetCustomVars(String url, Context context);
}
