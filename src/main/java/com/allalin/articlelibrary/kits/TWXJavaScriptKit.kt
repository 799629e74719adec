/*
 * Builds the answer to a web page's request as a JavaScript argument and passes it to answer(),
 * which reads the link's callback query parameter and evaluates a call of that function in the
 * WebView. The three answering methods differ only in the argument: a JSON object of device
 * details, a quoted JSON string for the token, or the project's custom variables as text.
 * runUserLoggedOutInterface evaluates nothing; it logs and then runs its callback.
 */
package com.allalin.articlelibrary.kits

import android.content.Context
import android.net.Uri
import android.webkit.WebView

import com.allalin.articlelibrary.data.room.models.TWXProject
import com.allalin.articlelibrary.data.userSettings.TWXCustomVars
import com.allalin.articlelibrary.kits.core.TWXLogger

import org.json.JSONObject

/**
 * Answers web content's questions (tp-device-info, tp-entitlements-get-token, tp-get-custom-vars)
 * by calling the JavaScript function that the link names in its "callback" parameter. A callback
 * that is not a function's name ("onInfo" or "app.onInfo") gets no answer.
 */
object TWXJavaScriptKit {
    /**
     * Dot-separated identifiers, each starting with a letter, underscore or dollar. The whole name
     * must match, so app.onInfo passes while alert(1) or a name with a space does not.
     */
    private val CALLBACK_NAME = Regex("[A-Za-z_$][\\w$]*(\\.[A-Za-z_$][\\w$]*)*")

    fun runGetDeviceInfo(uri: Uri, webView: WebView, uuid: String, appVersion: String, appIdentifier: String, entitlementToken: String?) {
        val info = JSONObject()
            .put("uuid", uuid)
            .put("appVersion", appVersion)
            .put("appIdentifier", appIdentifier)
            .put("deviceModel", TWXDeviceKit.twxDeviceModel())
            .put("entitlementToken", entitlementToken ?: "")
        answer(uri, webView, info.toString())
    }

    fun runGetEntitlementToken(uri: Uri, webView: WebView, token: String?) {
        // quote wraps the token in double quotes and escapes it, so the page receives a string
        // literal.
        answer(uri, webView, JSONObject.quote(token ?: ""))
    }

    fun runGetCustomVars(context: Context, uri: Uri, webView: WebView, project: TWXProject) {
        answer(uri, webView, TWXCustomVars.instance.customVars(context, project.id).toString())
    }

    fun runUserLoggedOutInterface(projectName: String?, collectionName: String?, callback: () -> Unit) {
        TWXLogger.info("User logged out of $projectName ($collectionName)")
        callback()
    }

    private fun answer(uri: Uri, webView: WebView, argument: String) {
        val function = uri.getQueryParameter("callback")
        if (function.isNullOrEmpty() || !CALLBACK_NAME.matches(function)) {
            TWXLogger.warn("No callback to answer $uri")
            return
        }
        // The argument goes in unchanged and must already be valid JavaScript. The null result
        // callback means the page function's return value is ignored.
        webView.evaluateJavascript("$function($argument)", null)
    }
}
