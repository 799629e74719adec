package com.allalin.articlelibrary.kits.http;

import B5.A_2;
import B5.B_2;
import B5.I;
import B5.J_2;
import B5.M_2;
import B5.O_2;
import B5.S_2;
import B5.x_2;

import G5.f_2;

import R5.h;

import U4.u_2;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.allalin.articlelibrary.ResourceIds;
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

import q5.p_2;

/**
 * Logs http requests and responses.
 */
public final class TWXHttpLogger implements B_2 {

    private final Context appContext;

    public TWXHttpLogger(Context context) {
        appContext = context.getApplicationContext();
    }

    @Override
    public O_2 intercept(A_2 chain) throws IOException {
        // Throw an exception if network is not available
        if (!TWXHttpKit.INSTANCE.isReachable(appContext)) {
            throw new IOException(appContext.getResources().getString(ResourceIds.string.error_no_network_connection));
        }

        f_2 realChain = (f_2) chain;
        I requestBuilder = realChain.e.a();
        // Replace the User-Agent header with the reader's own one
        requestBuilder.c.f("User-Agent");
        String userAgent = "com.allalin.articlelibrary/" + TWXReaderSettings.INSTANCE.twixlVersion() + " twixl/" + TWXReaderSettings.INSTANCE.appVersion(appContext) + " android/" + Build.VERSION.SDK_INT;
        requestBuilder.c.a("User-Agent", userAgent);
        J_2 request =  new J_2(requestBuilder);

        String method = request.b.toUpperCase(Locale.getDefault());
        String url = request.a.i_2;

        if (shouldLogRequest(request)) {
            List<String> logParams = new ArrayList<>();
            logParams.add("curl");
            logParams.add("-X");
            logParams.add(Companion.escapeForCommandLine(method));
            logParams.add(Companion.escapeForCommandLine(url));

            // GET requests are logged as a bare curl line; headers and body are only added for
            // other methods.
            if (!method.equalsIgnoreCase("GET")) {
                x_2 headers = request.c;
                Comparator<String> comp = String.CASE_INSENSITIVE_ORDER;
                // Headers are grouped by lower-cased name, and a TreeMap with case-insensitive
                // order keeps the -H options in a stable alphabetical order.
                Map<String, List<String>> tmp =
                        new TreeMap<>(comp);
                int size = headers.size();
                for (int i = 0; i < size; i++) {
                    String headerName = headers.b(i);
                    Locale locale = Locale.US;
                    String name = headerName.toLowerCase(locale);
                    List<String> values = tmp.get(name);
                    if (values == null) {
                        values = new ArrayList<>(2);
                        tmp.put(name, values);
                    }
                    values.add(headers.d(i));
                }
                for (Map.Entry<String, List<String>> e: tmp.entrySet()) {
                    final String key = e.getKey();
                    final List<String> value = e.getValue();
                    StringBuilder sb = new StringBuilder();
                    // Repeated values of one header are appended with no separator, so two values
                    // "a" and "b" are logged as "ab".
                    for (String s : value) {
                        sb.append(s);
                    }
                    logParams.add(Companion.escapeForCommandLine("-H"));
                    logParams.add(Companion.escapeForCommandLine(key + ":" + sb));
                }

                // When no Content-Type is set, the logged command names form encoding so the
                // copied curl sends the body the same way.
                if (request.c.a("Content-Type") == null) {
                    logParams.add(Companion.escapeForCommandLine("-H"));
                    logParams.add(Companion.escapeForCommandLine("Content-Type: application/x-www-form-urlencoded; charset=utf-8"));
                }
                logParams.add(Companion.escapeForCommandLine("-d"));
                logParams.add(Companion.escapeForCommandLine(Companion.bodyToString(request)));
            }

            String text = TextUtils.join(" ", logParams);

            Uri.Builder builder = new Uri.Builder();
            builder.scheme("paw")
                    .authority("new.document")
                    .appendPath("open")
                    .appendQueryParameter("text", text)
                    .appendQueryParameter("importer", "com.luckymarmot.PawExtensions.cURLImporter");
            String dataString = builder.build().toString();

            // Requests mentioning "password" anywhere in the encoded link, and analytics and
            // problem reports, are not logged in full.
            if (!q5.i.p(dataString, "password", false) && !p_2.h(url.toLowerCase(Locale.getDefault()), "/reader/3/analytics-submit", false) && !p_2.h(url.toLowerCase(Locale.getDefault()), "/reader/3/report-a-problem", false)) {
                //There is no username and password in the request so we can safely log it.
                TWXLogger.INSTANCE.info("\uD83D\uDC3E " + dataString);
            } else if (q5.i.p(dataString, "password", false)) {
                TWXLogger.INSTANCE.info("\uD83D\uDC3E Open in Paw:  Not allowed. Request has username&password");
            }
        }

        long startTime = System.nanoTime();
        // The elapsed time covers only the rest of the chain, not the header rewriting or logging
        // above.
        O_2 response = realChain.b(request);
        S_2 body = response.g;
        long endTime = System.nanoTime();
        long ms = TimeUnit.NANOSECONDS.toMillis(endTime - startTime);
        int code = response.d;
        String size = TWXFileKit.INSTANCE.formattedFileSize(body.k());
        // 2xx and 3xx responses are logged only for requests that pass shouldLogRequest; any other
        // code is always logged and then thrown as an IOException.
        if (code >= 200 && code < 300) {
            if (shouldLogRequest(request)) TWXLogger.INSTANCE.info("\u2705 " + method + " " + url + " > " + code + ", " + size + " [" + ms + "ms]");
        } else if (code >= 300 && code < 400) {
            if (shouldLogRequest(request)) TWXLogger.INSTANCE.info("\u26A0\uFE0F " + method + " " + url + " > " + code + ", " + size + " [" + ms + "ms]");
        } else {
            // The error body is read here, so it is no longer available once the exception is
            // thrown.
            String error = body.L();
            String logError = error != null ? p_2.k(error, "\n", "--") : null;
            TWXLogger.INSTANCE.info("\uD83D\uDCA5 " + method + " " + url + " > " + code + ", " + size + " [" + ms + "ms] (" + logError + ")");
            if (request.d != null) {
                String bodyReq = Companion.bodyToString(request);
                bodyReq = p_2.k(bodyReq, "\n", "--");
                //Don't show the password in the logs when there is one
                if (q5.i.p(bodyReq, "password_value", false) || q5.i.p(bodyReq, "password", false)) {
                    // "password_value" is checked first because it also contains "password"; the
                    // text from the key to the next "&", that "&" included, is cut out.
                    String passwordKey = q5.i.p(bodyReq, "password_value", false) ? "password_value" : "password";
                    // For example "a=1&password=x&b=2" becomes "a=1&b=2".
                    String replaceString = bodyReq.substring(q5.i.v(bodyReq, passwordKey, 0, false, 6));
                    int separatorIndex = q5.i.v(replaceString, "&", 0, false, 6);
                    // The password may be the last parameter, without a trailing separator
                    String toReplace = separatorIndex >= 0 ? replaceString.substring(0, separatorIndex + 1) : replaceString;
                    bodyReq = p_2.k(bodyReq, toReplace, "");
                }
                TWXLogger.INSTANCE.info("\uD83D\uDCA5 REQUEST BODY:" + bodyReq);
            }
            // The message is the server's error body, which may be null.
            throw new IOException(error);
        }

        return response;
    }

    /**
     * Download requests and platform requests produce no request line and no success log; they
     * still log failures.
     */
    private boolean shouldLogRequest(J_2 request) {
        String url = request.a.b();
        if (p_2.m(url, "/reader/3/download", false)) {
            return false;
        }
        return !p_2.m(url, "/twixl-platform", false);
    }

    public static final class Companion {
        private Companion() {}

        /**
         * Values holding a quote, "@", "&" or a space are wrapped in quotes, with inner quotes
         * doubled, so "a b" becomes "\"a b\"".
         */
        private final String escapeForCommandLine(String orig) {
            if (orig == null) return orig;
            if (q5.i.p(orig, "\"", false) || q5.i.p(orig, "@", false) || q5.i.p(orig, "&", false) || q5.i.p(orig, " ", false)) {
                Pattern quotePattern =
                        Pattern.compile("\"");
                String replace = quotePattern.matcher(orig).replaceAll("\"\"");
                return "\"" + replace + "\"";
            }
            return orig;
        }

        private final String bodyToString(J_2 request) {
            try {

                // The body is written into a new buffer from a copy of the request, so the
                // outgoing request keeps its body.
                I copy = request.a();
                if (copy.a == null) {
                    throw new IllegalStateException("url == null");
                }
                copy.c.d();
                M_2 body = copy.d;
                u_2.d((Map) copy.e);
                h buffer = new h();
                if (body != null) body.d(buffer);
                return buffer.l0();
            } catch (final IOException e) {
                // IOException while writing the body gives a fixed placeholder text instead of
                // failing the request.
                return "did not work";
            }
        }
    }

    public static final Companion Companion = new Companion();
}
