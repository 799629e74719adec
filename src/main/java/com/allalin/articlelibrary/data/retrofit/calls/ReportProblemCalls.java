/*
 * Sends a problem report, with the collected log text attached, to the distribution platform. It
 * takes the recipient address and app key from the project when one is available. Otherwise it
 * falls back to a fixed support address and the reader's application id. It adds the app key to a
 * copy of the base values and enqueues the API call, with a subject prefixed by the full app name.
 */
package com.allalin.articlelibrary.data.retrofit.calls;

import retrofit2.Call;

import kotlin.collections.MapsKt;

import android.content.Context;

import com.allalin.articlelibrary.R;
import com.allalin.articlelibrary.data.retrofit.TWXDistributionPlatformApi;
import com.allalin.articlelibrary.data.retrofit.base.TWXRetroCallback;
import com.allalin.articlelibrary.data.retrofit.base.TWXRetrofitBase;
import com.allalin.articlelibrary.data.room.models.TWXProject;
import com.allalin.articlelibrary.data.userSettings.TWXReaderSettings;
import com.allalin.articlelibrary.kits.TWXTranslationKit;
import com.allalin.articlelibrary.kits.core.TWXLogger;
import com.allalin.articlelibrary.util.categories.TWXString;

import kotlin.jvm.internal.Intrinsics;

import java.util.Map;

public final class ReportProblemCalls extends TWXRetrofitBase {
    public static final ReportProblemCalls INSTANCE = new ReportProblemCalls();

    private ReportProblemCalls() {
    }

    public final void reportAProblem(Context context, TWXProject project, String title, String description, String reporterEmail, TWXRetroCallback<Void> callback) {
        TWXTranslationKit twxTranslationKit = TWXTranslationKit.INSTANCE;
        Intrinsics.checkNotNull(context);
        // The translated subject needs a context, so a null context throws here before any request
        // is made.
        String subject = twxTranslationKit.translate(context, R.string.report_a_problem_email_subject);
        String supportEmail;
        // Falls back when there is no project or the project has no support email.
        if (project == null || (supportEmail = project.getSupportEmail()) == null) {
            supportEmail = "supportlog@reader.example";
        }
        String appKey;
        if (project == null || (appKey = project.getId()) == null) {
            appKey = TWXReaderSettings.INSTANCE.applicationId();
        }
        TWXRetrofitBase.Companion companion = TWXRetrofitBase.Companion;
        // toMutableMap creates a new map, so adding app_key does not change the map returned by
        // getBaseValues.
        Map baseValues = MapsKt.toMutableMap(companion.getBaseValues(context));
        // An empty app key is left out of the base values but is still used to select the API
        // instance.
        if (appKey.length() > 0) {
            baseValues.put("app_key", appKey);
        }
        TWXDistributionPlatformApi dpApiService = companion.getDistributionApi(context, appKey, true);
        Intrinsics.checkNotNull(dpApiService);
        TWXString twxString = TWXString.INSTANCE;
        // The null-able text fields are normalised through safeEmptyString, and the logger's full
        // current log text is attached.
        String safeTitle = twxString.safeEmptyString(title);
        String safeDescription = twxString.safeEmptyString(description);
        String safeLogText = twxString.safeEmptyString(TWXLogger.INSTANCE.getLogText());
        TWXReaderSettings twxReaderSettings = TWXReaderSettings.INSTANCE;
        // With a full app name of "Reader", the subject becomes "[Reader] " followed by the
        // translated string. The fixed "1" argument is passed through unchanged, and reporterEmail
        // is sent exactly as given.
        Call<Void> reportCall = dpApiService.reportAProblem(baseValues, supportEmail, safeTitle, safeDescription, safeLogText, "1", reporterEmail, "[" + twxReaderSettings.fullAppName(context) + "] " + subject);
        if (reportCall != null) {
            reportCall.enqueue(new TWXRetrofitBase.TWXCallback<Void>(callback));
        }
    }
}
