/*
 * Sends analytics to a remote endpoint on a background thread and reports the outcome through a
 * TWXRetroCallback. Each public entry starts a new Thread and returns; the static worker builds
 * the URL from TWXRetrofitBase.Companion, posts synchronously with OkHttp, and maps the response
 * onto callback.onResponse or onFailure. The older path sends a JSON payload built from base
 * values, the app key and the device UUID. The newer path posts caller-supplied bytes through a
 * gzip request builder. Any exception inside a worker, including a JSON parse error, is logged and
 * then passed to onFailure.
 */
package com.allalin.articlelibrary.data.retrofit.calls;

import okhttp3.OkHttpClient;
import okhttp3.Response;
import okhttp3.ResponseBody;

import android.content.Context;

import com.allalin.articlelibrary.data.purchase.DeferredAction;
import com.allalin.articlelibrary.data.retrofit.base.TWXRetroCallback;
import com.allalin.articlelibrary.data.retrofit.base.TWXRetrofitBase;
import com.allalin.articlelibrary.data.userSettings.TWXReaderSettings;
import com.allalin.articlelibrary.kits.TWXDeviceKit;
import com.allalin.articlelibrary.kits.TWXHttpKit;
import com.allalin.articlelibrary.kits.core.TWXLogger;

import kotlin.jvm.internal.Intrinsics;

import org.json.JSONObject;

public final class AnalyticsCalls extends TWXRetrofitBase {
    public static final AnalyticsCalls INSTANCE = new AnalyticsCalls();

    private AnalyticsCalls() {
    }

    /**
     * Returns as soon as the thread is started; the result arrives later through callback. Only
     * callback is checked here, so a null cdn or context fails inside the worker, where the catch
     * turns it into onFailure.
     */
    public final void analyticsCall(Context context, String cdn, JSONObject analyticsData, TWXRetroCallback<Object> callback) {
        Intrinsics.checkNotNullParameter(callback, "callback");
        new Thread(new DeferredAction(cdn, context, analyticsData, callback)).start();
    }

    // Entry point used by the background task started in analyticsCall
    public static void runAnalyticsCall(String cdn, Context context, JSONObject analyticsData, TWXRetroCallback callback) {
        analyticsCall$lambda$0(cdn, context, analyticsData, callback);
    }

    private static final void analyticsCall$lambda$0(String cdn, Context context, JSONObject analyticsData, TWXRetroCallback callback) {
        try {
            TWXRetrofitBase.Companion companion = TWXRetrofitBase.Companion;
            Intrinsics.checkNotNull(cdn);
            String url = companion.getApi(cdn) + "analytics-submit";
            // The payload starts as a copy of the shared base values, then gains analyticsData,
            // appKey and uuid. A base-values key with one of these names is overwritten by the
            // later put.
            JSONObject payload = new JSONObject(companion.getBaseValues(context));
            payload.put("analyticsData", analyticsData);
            payload.put("appKey", TWXReaderSettings.INSTANCE.applicationId());
            TWXDeviceKit twxDeviceKit = TWXDeviceKit.INSTANCE;
            Intrinsics.checkNotNull(context);
            payload.put("uuid", twxDeviceKit.getUUID(context));
            OkHttpClient.Builder okHttpClient = TWXHttpKit.INSTANCE.getOkHttpClient(context, true, true);
            // Executes synchronously, which is why this work runs off the calling thread. The
            // payload is serialised with 4-space indentation.
            Response response = new OkHttpClient(okHttpClient).newCall(companion.postRequest(context, url, null, payload.toString(4))).execute();
            String message = response.message();
            ResponseBody body = response.body();
            // On a failed status the body is parsed as JSON. An "error" field becomes the failure
            // message; otherwise the HTTP reason phrase from message() is used. A non-JSON error
            // body throws JSONException, and the catch below reports that exception instead.
            if (!response.isSuccessful()) {
                if (body != null) {
                    String bodyText = body.string();
                    JSONObject errorJson = new JSONObject(bodyText);
                    if (errorJson.has("error")) {
                        TWXLogger twxLogger = TWXLogger.INSTANCE;
                        String string = errorJson.getString("error");
                        Intrinsics.checkNotNullExpressionValue(string, "getString(...)");
                        twxLogger.error(string);
                        callback.onFailure(new Throwable(errorJson.getString("error")));
                    } else {
                        TWXLogger.INSTANCE.error(message);
                        callback.onFailure(new Throwable(message));
                    }
                }
            } else {
                // Success passes only the status code; the body is not read, and the result
                // argument carries no data.
                callback.onResponse(response.code(), new Object());
            }
            // The body is closed on both the success and the failure branch, after any read of it.
            if (body != null) {
                body.close();
            }
        } catch (Exception e) {
            TWXLogger.INSTANCE.error("Failed to send analytics", e);
            callback.onFailure(e);
        }
    }

    /**
     * Unlike analyticsCall, data is already the serialised payload, and nothing adds base values,
     * app key or UUID. Only data and callback are checked, so a null context fails inside the
     * worker.
     */
    public final void newAnalyticsCall(Context context, byte[] data, TWXRetroCallback<Object> callback) {
        Intrinsics.checkNotNullParameter(data, "data");
        Intrinsics.checkNotNullParameter(callback, "callback");
        new Thread(() -> runNewAnalyticsCall(context, data, callback)).start();
    }

    // Entry point used by the background task started in newAnalyticsCall
    public static void runNewAnalyticsCall(Context context, byte[] data, TWXRetroCallback callback) {
        newAnalyticsCall$lambda$1(context, data, callback);
    }

    private static final void newAnalyticsCall$lambda$1(Context context, byte[] data, TWXRetroCallback callback) {
        try {
            TWXRetrofitBase.Companion companion = TWXRetrofitBase.Companion;
            // Uses a fixed "submit" path on the new analytics base, independent of any cdn.
            String url = companion.getNewAnalyticsApi() + "submit";
            TWXHttpKit twxHttpKit = TWXHttpKit.INSTANCE;
            Intrinsics.checkNotNull(context);
            OkHttpClient.Builder okHttpClient = twxHttpKit.getOkHttpClient(context, false, true);
            // postRequestGzip builds the request from the URL and raw bytes alone, with no
            // context. The client is requested with a different first flag than the older path.
            Response response = new OkHttpClient(okHttpClient).newCall(companion.postRequestGzip(url, data)).execute();
            String message = response.message();
            ResponseBody body = response.body();
            // Uses the same error mapping as the older path: an "error" field in a JSON body wins
            // over the reason phrase, and a non-JSON body ends in onFailure with the parse
            // exception.
            if (!response.isSuccessful()) {
                if (body != null) {
                    String bodyText = body.string();
                    JSONObject errorJson = new JSONObject(bodyText);
                    if (errorJson.has("error")) {
                        TWXLogger twxLogger = TWXLogger.INSTANCE;
                        String string = errorJson.getString("error");
                        Intrinsics.checkNotNullExpressionValue(string, "getString(...)");
                        twxLogger.error(string);
                        callback.onFailure(new Throwable(errorJson.getString("error")));
                    } else {
                        TWXLogger.INSTANCE.error(message);
                        callback.onFailure(new Throwable(message));
                    }
                }
            } else {
                callback.onResponse(response.code(), new Object());
            }
            if (body != null) {
                body.close();
            }
        } catch (Exception e) {
            TWXLogger.INSTANCE.error("Failed to send analytics", e);
            callback.onFailure(e);
        }
    }
}
