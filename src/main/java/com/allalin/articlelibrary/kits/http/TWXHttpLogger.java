/*
 * Refuses each OkHttp call when the network is unreachable, replaces its User-Agent and logs it.
 * For paths that shouldLogRequest does not exclude, it builds a curl command from the method, the
 * URL and, for non-GET requests, the merged headers and body. It wraps that command in a
 * custom-scheme link and logs it unless the link mentions a password or the URL is one of two
 * reporting endpoints. After proceeding it logs the status, size and elapsed time. Any status
 * outside 200–399 is logged with the response text and a password-stripped request body, then
 * thrown as an IOException; Companion holds the quoting and body-reading helpers.
 */
package com.allalin.articlelibrary.kits.http;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.allalin.articlelibrary.R;
import com.allalin.articlelibrary.data.userSettings.TWXReaderSettings;
import com.allalin.articlelibrary.kits.TWXFileKit;
import com.allalin.articlelibrary.kits.TWXHttpKit;
import com.allalin.articlelibrary.kits.core.TWXLogger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;

/**
 * Logs http requests and responses.
 */
public final class TWXHttpLogger implements Interceptor {

    /**
     * Used for the reachability check, string resources and the app version in the User-Agent.
     */
    private final Context appContext;

    public TWXHttpLogger(Context context) {
        appContext = context.getApplicationContext();
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        // Throw an exception if network is not available
        if (!TWXHttpKit.INSTANCE.isReachable(appContext)) {
            // An IOException reaches callers like any other network failure, carrying a localized
            // message.
            throw new IOException(appContext.getResources().getString(R.string.error_no_network_connection));
        }

        Request.Builder requestBuilder = chain.request().newBuilder();
        // Replace the User-Agent header with the reader's own one
        requestBuilder.removeHeader("User-Agent");
        // For example, twixlVersion 5.1, appVersion 2.0 and SDK 33 give
        // com.allalin.articlelibrary/5.1 twixl/2.0 android/33.
        String userAgent = "com.allalin.articlelibrary/" + TWXReaderSettings.INSTANCE.twixlVersion() + " twixl/" + TWXReaderSettings.INSTANCE.appVersion(appContext) + " android/" + Build.VERSION.SDK_INT;
        requestBuilder.addHeader("User-Agent", userAgent);
        // The log lines and chain.proceed both use this rebuilt request, so they carry the
        // replaced User-Agent.
        Request request = requestBuilder.build();

        String method = request.method().toUpperCase(Locale.getDefault());
        String url = request.url().toString();

        if (shouldLogRequest(request)) {
            List<String> logParams = new ArrayList<>();
            logParams.add("curl");
            logParams.add("-X");
            logParams.add(Companion.escapeForCommandLine(method));
            logParams.add(Companion.escapeForCommandLine(url));

            // A GET is logged as just method and URL; any other method also gets -H options and a
            // -d body.
            if (!method.equalsIgnoreCase("GET")) {
                Headers headers = request.headers();
                Comparator<String> comp = String.CASE_INSENSITIVE_ORDER;
                // A case-insensitive TreeMap groups repeated header names and sorts them, so the
                // -H options come out in alphabetical order.
                Map<String, List<String>> tmp =
                        new TreeMap<>(comp);
                int size = headers.size();
                for (int i = 0; i < size; i++) {
                    String headerName = headers.name(i);
                    Locale locale = Locale.US;
                    String name = headerName.toLowerCase(locale);
                    List<String> values = tmp.get(name);
                    if (values == null) {
                        values = new ArrayList<>(2);
                        tmp.put(name, values);
                    }
                    values.add(headers.value(i));
                }
                for (Map.Entry<String, List<String>> e: tmp.entrySet()) {
                    final String key = e.getKey();
                    final List<String> value = e.getValue();
                    StringBuilder sb = new StringBuilder();
                    for (String s : value) {
                        sb.append(s);
                    }
                    logParams.add(Companion.escapeForCommandLine("-H"));
                    // Emits one -H option per distinct header name, with the name lowercased and
                    // its values appended in arrival order.
                    logParams.add(Companion.escapeForCommandLine(key + ":" + sb));
                }

                // Only checks the request's own headers; when none is set, a form-encoded
                // Content-Type is added so the command always carries one.
                if (request.header("Content-Type") == null) {
                    logParams.add(Companion.escapeForCommandLine("-H"));
                    logParams.add(Companion.escapeForCommandLine("Content-Type: application/x-www-form-urlencoded; charset=utf-8"));
                }
                logParams.add(Companion.escapeForCommandLine("-d"));
                // The body is read through bodyToString, so a failed read shows up as placeholder
                // text rather than an exception.
                logParams.add(Companion.escapeForCommandLine(Companion.bodyToString(request)));
            }

            String text = TextUtils.join(" ", logParams);

            Uri.Builder builder = new Uri.Builder();
            // The URL-encoded curl command goes in the text query parameter of a link that also
            // names a cURL importer, so the logged line can be opened in an external HTTP tool.
            builder.scheme("paw")
                    .authority("new.document")
                    .appendPath("open")
                    .appendQueryParameter("text", text)
                    .appendQueryParameter("importer", "com.luckymarmot.PawExtensions.cURLImporter");
            String dataString = builder.build().toString();

            // If the link contains "password", only a refusal notice is logged; if it does not but
            // the URL ends in the analytics or problem-report path, nothing is logged at all.
            if (!dataString.contains("password") && !url.toLowerCase(Locale.getDefault()).endsWith("/reader/3/analytics-submit") && !url.toLowerCase(Locale.getDefault()).endsWith("/reader/3/report-a-problem")) {
                //There is no username and password in the request so we can safely log it.
                TWXLogger.INSTANCE.info("\uD83D\uDC3E " + dataString);
            } else if (dataString.contains("password")) {
                TWXLogger.INSTANCE.info("\uD83D\uDC3E Open in Paw:  Not allowed. Request has username&password");
            }
        }

        // The timing spans only chain.proceed, so it includes any later interceptors and the
        // network round trip.
        long startTime = System.nanoTime();
        Response response = chain.proceed(request);
        ResponseBody body = response.body();
        long endTime = System.nanoTime();
        // toMillis truncates, so 1,999,999 ns is reported as 1 ms.
        long ms = TimeUnit.NANOSECONDS.toMillis(endTime - startTime);
        int code = response.code();
        String size = TWXFileKit.INSTANCE.formattedFileSize(body.contentLength());
        // 2xx and 3xx are logged with different prefixes, and only for paths that pass
        // shouldLogRequest.
        if (code >= 200 && code < 300) {
            if (shouldLogRequest(request)) TWXLogger.INSTANCE.info("\u2705 " + method + " " + url + " > " + code + ", " + size + " [" + ms + "ms]");
        } else if (code >= 300 && code < 400) {
            if (shouldLogRequest(request)) TWXLogger.INSTANCE.info("\u26A0\uFE0F " + method + " " + url + " > " + code + ", " + size + " [" + ms + "ms]");
        } else {
            // Every other status, 1xx included, is logged even on excluded paths; string()
            // consumes the body, so the text is read once and reused for the thrown exception.
            String error = body.string();
            // Newlines become "--" so the error stays on one log line.
            String logError = error != null ? error.replace("\n", "--") : null;
            TWXLogger.INSTANCE.info("\uD83D\uDCA5 " + method + " " + url + " > " + code + ", " + size + " [" + ms + "ms] (" + logError + ")");
            if (request.body() != null) {
                String bodyReq = Companion.bodyToString(request);
                bodyReq = bodyReq.replace("\n", "--");
                //Don't show the password in the logs when there is one
                if (bodyReq.contains("password_value") || bodyReq.contains("password")) {
                    // "password_value" takes priority. For user=a&password=secret&x=1:
                    // replaceString is password=secret&x=1, the & is at 15, toReplace is
                    // password=secret&, and the result is user=a&x=1.
                    String passwordKey = bodyReq.contains("password_value") ? "password_value" : "password";
                    String replaceString = bodyReq.substring(bodyReq.indexOf(passwordKey));
                    int separatorIndex = replaceString.indexOf("&");
                    // The password may be the last parameter, without a trailing separator
                    String toReplace = separatorIndex >= 0 ? replaceString.substring(0, separatorIndex + 1) : replaceString;
                    bodyReq = bodyReq.replace(toReplace, "");
                }
                TWXLogger.INSTANCE.info("\uD83D\uDCA5 REQUEST BODY:" + bodyReq);
            }
            // The response is returned only for 2xx and 3xx statuses; any other status fails the
            // call with the response text as its message.
            throw new IOException(error);
        }

        return response;
    }

    /**
     * Compares against the encoded path, so percent-encoded characters must match their encoded
     * form.
     */
    private boolean shouldLogRequest(Request request) {
        String url = request.url().encodedPath();
        if (url.startsWith("/reader/3/download")) {
            return false;
        }
        return !url.startsWith("/twixl-platform");
    }

    /**
     * A single instance, the Companion field, stands in for static helpers; its private methods
     * stay reachable from the outer class because the class is nested.
     */
    public static final class Companion {
        private Companion() {}

        /**
         * Null passes through. A string containing a quote, @, & or space is wrapped in quotes
         * with inner quotes doubled, so a"b c becomes "a""b c".
         */
        private final String escapeForCommandLine(String orig) {
            if (orig == null) return orig;
            if (orig.contains("\"") || orig.contains("@") || orig.contains("&") || orig.contains(" ")) {
                Pattern quotePattern =
                        Pattern.compile("\"");
                String replace = quotePattern.matcher(orig).replaceAll("\"\"");
                return "\"" + replace + "\"";
            }
            return orig;
        }

        private final String bodyToString(Request request) {
            try {

                // Writes the body into an in-memory buffer and decodes it as UTF-8.
                Request copy = request.newBuilder().build();
                RequestBody body = copy.body();
                Buffer buffer = new Buffer();
                // A request with no body yields an empty string.
                if (body != null) body.writeTo(buffer);
                return buffer.readUtf8();
            } catch (final IOException e) {
                // When writing the body fails, the log shows this fixed text instead.
                return "did not work";
            }
        }
    }

    public static final Companion Companion = new Companion();
}
