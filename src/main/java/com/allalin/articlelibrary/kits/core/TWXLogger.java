/*
 * Logs through Logcat and also appends timestamped error, info and warning lines to one file, with
 * all state kept in static fields shared by every caller. performStartupTasks must run first: it
 * sets the file path and the prefix that getTag strips, and until then nothing reaches the file.
 * logToFile opens the file lazily in append mode and deletes it once it passes the size limit. It
 * flushes after every line and drops the writer on any failure, so the next call reopens it. Debug
 * messages go only to Logcat, and only in debug mode.
 */
package com.allalin.articlelibrary.kits.core;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.allalin.articlelibrary.data.userSettings.TWXReaderSettings;
import com.allalin.articlelibrary.kits.TWXCrashKit;
import com.allalin.articlelibrary.kits.TWXDebugKit;
import com.allalin.articlelibrary.kits.TWXFileKit;

import kotlin.jvm.internal.Intrinsics;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public final class TWXLogger {

    private static String appIdentifier = null;
    private static File logFile = null;
    private static String logPath = null;
    /**
     * Null whenever the file was replaced or a write or flush failed; logToFile then opens a new
     * one.
     */
    private static BufferedWriter writer = null;

    public static final TWXLogger INSTANCE = new TWXLogger();

    private TWXLogger() {
    }

    /**
     * Full printStackTrace text, or an empty string for null or if printing fails.
     */
    private static String formatException(Exception exception) {
        String result = "";
        if (exception == null) {
            return result;
        }
        try {
            StringWriter stringWriter = new StringWriter();
            PrintWriter printWriter = new PrintWriter(stringWriter);
            exception.printStackTrace(printWriter);
            String trace = stringWriter.toString();
            Intrinsics.checkNotNull(trace);
            result = trace;
            return result;
        } catch (Exception e) {
            return result;
        }
    }

    private static String formatThrowable(Throwable throwable) {
        String result = "";
        if (throwable == null) {
            return result;
        }
        try {
            StringWriter stringWriter = new StringWriter();
            PrintWriter printWriter = new PrintWriter(stringWriter);
            throwable.printStackTrace(printWriter);
            String trace = stringWriter.toString();
            Intrinsics.checkNotNull(trace);
            result = trace;
            return result;
        } catch (Exception e) {
            return result;
        }
    }

    /**
     * Local time to the second, with English formatting whatever the device locale.
     */
    private static String getDateTimeStamp() {
        Date time = Calendar.getInstance().getTime();
        String format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(time);
        Intrinsics.checkNotNullExpressionValue(format, "format(...)");
        return format;
    }

    /**
     * Frame 0 is getTag, 1 the TWXLogger method calling it, 2 that method's caller. With prefix
     * com.example, com.example.ui.Main becomes ui.Main. When a call passes through another
     * TWXLogger overload first, frame 2 is that overload, and the tag is this class.
     */
    private static String getTag() {
        String className = new Throwable().getStackTrace()[2].getClassName();
        Intrinsics.checkNotNull(className);
        return className.replace(appIdentifier + ".", "");
    }

    private static void logToFile(String level, String message) {
        try {
            // Null or empty messages are dropped, so error(Exception) with null writes nothing to
            // the file.
            if (!TextUtils.isEmpty(message)) {
                // logPath stays null until performStartupTasks, so no file is created before it.
                if (logFile == null && logPath != null) {
                    String path = logPath;
                    Intrinsics.checkNotNull(path);
                    logFile = new File(path);
                }

                File file = logFile;
                if (file != null) {
                    Intrinsics.checkNotNull(file);
                    if (file.exists()) {
                        File existingFile = logFile;
                        Intrinsics.checkNotNull(existingFile);
                        // Start a new log once the file grows past about 1 MB
                        if (existingFile.length() > 1000000) {
                            File oversizedFile = logFile;
                            Intrinsics.checkNotNull(oversizedFile);
                            // After deletion the exists() check below creates an empty file, and
                            // dropping the writer keeps further lines off the deleted file's
                            // handle.
                            oversizedFile.delete();
                            writer = null;
                        }
                    }
                    File currentFile = logFile;
                    Intrinsics.checkNotNull(currentFile);
                    if (!currentFile.exists()) {
                        File newFile = logFile;
                        Intrinsics.checkNotNull(newFile);
                        newFile.createNewFile();
                        writer = null;
                    }
                    if (writer == null) {
                        // Append mode keeps earlier lines across reopenings and app restarts.
                        writer = new BufferedWriter(new FileWriter(logFile, true));
                    }

                    BufferedWriter fileWriter = writer;
                    Intrinsics.checkNotNull(fileWriter);
                    // Writes "timestamp | level | message" ending in CRLF. The levels are padded
                    // to five characters so the columns line up.
                    fileWriter.write(String.format(Locale.ENGLISH, "%1s | %2s | %3s\r\n", Arrays.copyOf(new Object[]{getDateTimeStamp(), level, message}, 3)));
                    flush();
                }
            }
        } catch (IOException e) {
            // Failures never reach the caller; only Logcat records them.
            writer = null;
            Log.e("TWXLogger", "Unable to flush the logfile.", e);
        } catch (Exception e) {
            writer = null;
            Log.e("TWXLogger", Log.getStackTraceString(e));

        }
    }

    /**
     * Logcat only, never the file; in debug mode a null message throws NullPointerException.
     */
    public static void debug(String message) {
        if (TWXDebugKit.INSTANCE.isDebugMode()) {
            String tag = getTag();
            Intrinsics.checkNotNull(message);
            Log.d(tag, message);
        }
    }

    /**
     * When TWXCrashKit holds a report id, only the file entry gets it, on its own line before the
     * message.
     */
    public static void error(String message) {
        Intrinsics.checkNotNullParameter(message, "message");
        Log.e(getTag(), message);
        String logMessage = null;
        if (TWXCrashKit.INSTANCE.getMsAppCenterErrorReportId() != null) {
            String msAppCenterErrorReportId = TWXCrashKit.INSTANCE.getMsAppCenterErrorReportId();
            Intrinsics.checkNotNull(msAppCenterErrorReportId);
            logMessage = "MS App Center Report ID: " + msAppCenterErrorReportId + "\n" + message;
        } else {
            logMessage = message;
        }
        logToFile("ERROR", logMessage);
    }

    public static void info(String message) {
        Intrinsics.checkNotNullParameter(message, "message");
        Log.i(getTag(), message);
        logToFile("INFO ", message);
    }

    /**
     * Formats before debug() checks debug mode, so a pattern that doesn't match params throws even
     * when nothing would be logged.
     */
    public static void debug(String message, Object... params) {
        Intrinsics.checkNotNullParameter(params, "params");

        Intrinsics.checkNotNull(message);
        String format = String.format(Locale.ENGLISH, message, Arrays.copyOf(params, params.length));

        debug(format);
    }

    /**
     * A null message logs nothing. Without params the text is used as is, so a literal % is kept;
     * if formatting fails, the unformatted message is logged.
     */
    public static void error(String message, Object... params) {
        Intrinsics.checkNotNullParameter(params, "params");

        if (message != null) {
            try {
                if (params.length != 0) {
                    Locale locale = Locale.ENGLISH;
                    message = String.format(locale, message, Arrays.copyOf(params, params.length));
                }
            } catch (Exception e) {
            }

            error(message);
        }
    }

    public static void info(String message, Object... params) {
        Intrinsics.checkNotNullParameter(params, "params");

        Intrinsics.checkNotNull(message);
        String format = String.format(Locale.ENGLISH, message, Arrays.copyOf(params, params.length));

        info(format);
    }

    public static void warn(String message) {
        Intrinsics.checkNotNullParameter(message, "message");
        Log.w(getTag(), message);
        logToFile("WARN ", message);
    }

    /**
     * Only in debug mode does an IOException escape, as RuntimeException. Inside logToFile that
     * exception is caught and logged, so only outside callers of flush see it.
     */
    public static void flush() {
        if (writer != null) {
            try {
                BufferedWriter bufferedWriter = writer;
                Intrinsics.checkNotNull(bufferedWriter);
                bufferedWriter.flush();
            } catch (IOException e) {
                writer = null;
                if (TWXDebugKit.INSTANCE.isDebugMode()) {
                    throw new RuntimeException(e);
                } else {
                    Log.e("TWXLogger", "Unable to flush the logfile.", e);
                }
            }
        }
    }

    /**
     * A null exception gives an empty message: Logcat gets an empty entry, the file nothing.
     */
    public static void error(Exception exception) {
        error(formatException(exception));
    }

    /**
     * Two entries, message then trace, each with its own timestamp and report id line.
     */
    public static void error(String message, Exception exception) {
        Intrinsics.checkNotNullParameter(message, "message");
        error(message);
        String formatException = formatException(exception);
        error(formatException);
    }

    public static void error(String message, Throwable throwable) {
        Intrinsics.checkNotNullParameter(message, "message");
        error(message);
        String trace = formatThrowable(throwable);
        error(trace);
    }

    /**
     * Flushes first so buffered lines are included. Before any file is set up, logFile is null,
     * and the resulting exception yields an empty string.
     */
    public static String getLogText() {
        try {
            flush();
            return TWXFileKit.INSTANCE.readTextFile(logFile.getAbsolutePath());
        } catch (Exception e) {
            Log.e("TWXLogger", "Failed to get log text.", e);
            return "";
        }
    }

    /**
     * Codes 0 and 7 go to info, the other codes from -2 to 8 to error with a label, and any other
     * code to error with its number only.
     */
    public static void paywallLog(String message, int code) {

        Intrinsics.checkNotNullParameter(message, "message");

        switch (code) {
            case -2:
                error(message + " (code: -2) " + "FEATURE NOT SUPPORTED");
                error(message + " (code: -2)");
                break;
            case -1:
                error(message + " (code: -1) " + "SERVICE DISCONNECTED");
                break;
            case 0:
                info(message + " (code: 0) " + "SUCCESS");
                break;
            case 1:
                error(message + " (code: 1) " + "USER CANCELED");
                break;
            case 2:
                error(message + " (code: 2) " + "SERVICE UNAVAILABLE");
                break;
            case 3:
                error(message + " (code: 3) " + "BILLING UNAVAILABLE");
                break;
            case 4:
                error(message + " (code: 4) " + "ITEM UNAVAILABLE");
                break;
            case 5:
                error(message + " (code: 5) " + "DEVELOPER ERROR");
                break;
            case 6:
                error(message + " (code: 6) " + "ERROR");
                break;
            case 7:
                info(message + " (code: 7) " + "ITEM ALREADY OWNED");
                break;
            case 8:
                error(message + " (code: 8) " + "ITEM NOT OWNED");
                break;
            default:
                error(message + " (code: " + code + ")");

        }
    }

    public static void performStartupTasks(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        // The log lives in the app's private files directory as twixl-reader.log.
        StringBuilder sb = new StringBuilder();
        sb.append(context.getFilesDir());
        sb.append("/twixl-reader.log");
        logPath = sb.toString();
        // The file and its writer are opened again at the new path.
        logFile = null;
        writer = null;
        appIdentifier = TWXReaderSettings.INSTANCE.appIdentifier(context);
    }
}
