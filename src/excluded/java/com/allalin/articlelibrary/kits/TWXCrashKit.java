package com.allalin.articlelibrary.kits;

import android.content.Context;
import android.net.Uri;

import com.allalin.articlelibrary.data.userSettings.TWXReaderSettings;
import com.allalin.articlelibrary.kits.core.TWXLogger;

import kotlininternal.Intrinsics;

import io.sentry.android.core.SentryAndroidOptions;
import io.sentry.android.core.U_2;
import io.sentry.android.core.q_2;
import io.sentry.w1_2;

public final class TWXCrashKit {

  private static Context appContext;
  private static String msAppCenterErrorReportId;
  public static final TWXCrashKit INSTANCE = new TWXCrashKit();

  private TWXCrashKit() {
  }

  public static void configureSentry(String sentryDSN, String environment, SentryAndroidOptions options) {
    setSentryOptions(sentryDSN, environment, options);
  }

  /**
   * Fails fast on null options; a null DSN or environment is passed through unchanged.
   */
  private static void setSentryOptions(String sentryDSN,
      String etEnvironment,
      SentryAndroidOptions options
  ) {
    Intrinsics.checkNotNullParameter(options, "options");

    options.setDsn(sentryDSN);
    options.setEnvironment(etEnvironment);
  }


  public final void generateCrash() {
    throw new RuntimeException("This is a test crash");
  }

  public final String getMsAppCenterErrorReportId() {
    return msAppCenterErrorReportId;
  }

  /**
   * Stores the context even in developer mode, but only outside developer mode is crash reporting
   * set up and tagged.
   */
  public final void performStartupTasks(Context context) {
    appContext = context;

    if (TWXDebugKit.INSTANCE.isDeveloperMode()) {
      return;
    }

    TWXReaderSettings twxReaderSettings = TWXReaderSettings.INSTANCE;
    String environment = twxReaderSettings.twixlVersion();

    // The environment is added both as a DSN query parameter and through setEnvironment, so both
    // carry the same twixlVersion value.
    String sentryDSN = "https://SENTRY_PUBLIC_KEY@SENTRY_INGEST_HOST/SENTRY_PROJECT_ID";

    Uri.Builder uriBuilder = Uri.parse(sentryDSN).buildUpon();
    uriBuilder.appendQueryParameter("environment", environment);
    String combinedDsn = uriBuilder.build().toString();

    TWXLogger.INSTANCE.info("Initializing Sentry");

    Intrinsics.checkNotNull(context);
    // Tags are set only after initialisation so they attach to the running client.
    U_2.b(context, new q_2(3), options -> setSentryOptions(combinedDsn, environment, options));

    // app and device details sent along with every report
    w1_2.h("twixlVersion", environment);
    w1_2.h("twixlBuild", twxReaderSettings.twixlBuild());
    w1_2.h("applicationId", twxReaderSettings.applicationId());
    Intrinsics.checkNotNull(appContext);
    w1_2.h("applicationBundleId",
        twxReaderSettings.appIdentifier(appContext));
    String uuid = TWXDeviceKit.INSTANCE.getUUID(context);
    Intrinsics.checkNotNull(uuid);
    w1_2.h("deviceUUID", uuid);
    w1_2.h("environment", twxReaderSettings.environment());
    w1_2.h("isScannerApp", String.valueOf(twxReaderSettings.isReviewerMode()));
    w1_2.h("isViewerClassic",
        String.valueOf(twxReaderSettings.isViewerClassicApp()));
  }

  public final void setMsAppCenterErrorReportId(String id) {
    msAppCenterErrorReportId = id;
  }
}
