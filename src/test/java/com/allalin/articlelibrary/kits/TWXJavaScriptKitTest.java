/*
 * Checks the bridge between web content and the reader. A tp-set-custom-vars URI stores variables
 * for a project, and TWXJavaScriptKit calls the JavaScript function named in a callback parameter
 * with either the stored variables or an entitlement token.
 */
package com.allalin.articlelibrary.kits;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.Uri;
import android.webkit.WebView;

import com.allalin.articlelibrary.data.room.models.TWXProject;
import com.allalin.articlelibrary.data.userSettings.TWXCustomVars;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TWXJavaScriptKitTest {

    @Test
    public void customVarsSetByWebContentAreHandedBackToIt() {
        Context context = RuntimeEnvironment.getApplication();
        // process is expected to accept the tp-set-custom-vars scheme, returning true, and store
        // level=gold under project p1.
        assertTrue(TWXCustomVars.Companion.getInstance().process(context, Uri.parse("tp-set-custom-vars://?level=gold"), "p1"));
        WebView webView = new WebView(context);

        // The vars for the project are passed as a JSON object to the function named by the
        // callback query parameter, here onVars.
        TWXJavaScriptKit.INSTANCE.runGetCustomVars(context, Uri.parse("tp-get-custom-vars://?callback=onVars"), webView, new TWXProject("p1"));
        assertEquals("onVars({\"level\":\"gold\"})", shadowOf(webView).getLastEvaluatedJavascript());

        // The token is passed as a quoted JSON string, so onToken receives "t-42".
        TWXJavaScriptKit.INSTANCE.runGetEntitlementToken(Uri.parse("tp-entitlements-get-token://?callback=onToken"), webView, "t-42");
        assertEquals("onToken(\"t-42\")", shadowOf(webView).getLastEvaluatedJavascript());
    }
}
