/*
 * Sets up Sentry crash reporting at app start from the reader settings. performStartupTasks stores
 * the context and stops early in developer mode or when no DSN is configured. Otherwise it adds
 * the version as an environment query parameter to the DSN, initializes Sentry with an options
 * callback routed through setSentryOptions, and then attaches app and device tags. configureSentry
 * applies a DSN and environment to options the caller builds, and a separate static slot keeps an
 * error report ID for other code to read.
 */
package com.allalin.articlelibrary.kits;

import android.content.Context;
import android.net.Uri;

import com.allalin.articlelibrary.data.userSettings.TWXReaderSettings;
import com.allalin.articlelibrary.kits.core.TWXLogger;

import kotlin.jvm.internal.Intrinsics;

import io.sentry.android.core.SentryAndroidOptions;
import io.sentry.Sentry;
import io.sentry.android.core.AndroidLogger;
import io.sentry.android.core.SentryAndroid;

public final class TWXCrashKit {

  private static Context appContext;
  private static String msAppCenterErrorReportId;
  public static final TWXCrashKit INSTANCE = new TWXCrashKit();

  private TWXCrashKit() {
  }

  public static void configureSentry(String sentryDSN, String environment, SentryAndroidOptions options) {
    setSentryOptions(sentryDSN, environment, options);
  }

  private static void setSentryOptions(String sentryDSN,
      String etEnvironment,
      SentryAndroidOptions options
  ) {
    // Throws NullPointerException for null options.
    Intrinsics.checkNotNullParameter(options, "options");

    options.setDsn(sentryDSN);
    options.setEnvironment(etEnvironment);
  }


  public static void generateCrash() {
    throw new RuntimeException("This is a test crash");
  }

  public static String getMsAppCenterErrorReportId() {
    return msAppCenterErrorReportId;
  }

  public static void performStartupTasks(Context context) {
    // Stored before the early returns, so appContext is set on every call; the tag step below
    // reads it back.
    appContext = context;

    if (TWXDebugKit.INSTANCE.isDeveloperMode()) {
      return;
    }

    TWXReaderSettings twxReaderSettings = TWXReaderSettings.INSTANCE;
    // The version string becomes Sentry's environment value, while the environment setting itself
    // is only sent as a tag further down.
    String environment = twxReaderSettings.twixlVersion();

    String sentryDSN = twxReaderSettings.sentryDsn();
    // Without a DSN in the settings crash reporting stays off.
    if (sentryDSN.isEmpty()) {
      return;
    }

    // The environment is appended as a query parameter, so any query the DSN already carries is
    // kept and the new parameter follows it.
    Uri.Builder uriBuilder = Uri.parse(sentryDSN).buildUpon();
    uriBuilder.appendQueryParameter("environment", environment);
    String combinedDsn = uriBuilder.build().toString();

    TWXLogger.INSTANCE.info("Initializing Sentry");

    Intrinsics.checkNotNull(context);
    // Sentry calls the lambda with its own options object, so the combined DSN and the
    // version-based environment go through the same setSentryOptions path as configureSentry.
    SentryAndroid.init(context, new AndroidLogger(), options -> setSentryOptions(combinedDsn, environment, options));

    // app and device details sent along with every report
    Sentry.setTag("twixlVersion", environment);
    Sentry.setTag("twixlBuild", twxReaderSettings.twixlBuild());
    Sentry.setTag("applicationId", twxReaderSettings.applicationId());
    Intrinsics.checkNotNull(appContext);
    Sentry.setTag("applicationBundleId",
        twxReaderSettings.appIdentifier(appContext));
    String uuid = TWXDeviceKit.INSTANCE.getUUID(context);
    // A null device UUID throws here, after Sentry is already initialized, and the remaining tags
    // are then not set.
    Intrinsics.checkNotNull(uuid);
    Sentry.setTag("deviceUUID", uuid);
    Sentry.setTag("environment", twxReaderSettings.environment());
    Sentry.setTag("isScannerApp", String.valueOf(twxReaderSettings.isReviewerMode()));
    Sentry.setTag("isViewerClassic",
        String.valueOf(twxReaderSettings.isViewerClassicApp()));
  }

  public static void setMsAppCenterErrorReportId(String id) {
    msAppCenterErrorReportId = id;
  }
}
