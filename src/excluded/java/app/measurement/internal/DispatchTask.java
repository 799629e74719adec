/*
 * Runs one of three jobs, chosen by kind, on the target given to the constructor. Kind 0 reports
 * the elapsed time to a callback and marks it on the upload scheduler, and kind 1 logs a message
 * and starts the worker's reloader. Any other kind takes one package name from the dispatcher's
 * queue, broadcasts a trigger notification to that app, and then calls processNext.
 */
package app.measurement.internal;

import support.Callback;
import compat.BroadcastCompat;
import android.app.BroadcastOptions;
import android.content.Intent;
import android.os.Build;

public final class DispatchTask extends BaseTask {
  /**
   * The target is cast to the type matching this value, so a mismatched pair fails with
   * ClassCastException in run().
   */
  public final int kind;
  public final Object target;

  public DispatchTask(final Object target, final Scheduler params, final int i) {
    super(params);
    this.kind = i;
    this.target = target;
  }

  @Override
  public final void run() {
    switch (kind) {
      case 0:
        Callback dispatcher = (Callback) target;
        {
          MeasurementService serviceLocal = (MeasurementService) dispatcher.service;
          serviceLocal.checkOnWorkerThread();
          MeasurementCore core = (MeasurementCore) serviceLocal.core;

          // Null check on the clock before reading the time.
          core.clock.getClass();
          // Time comes from elapsedRealtime, which counts since boot and ignores wall-clock
          // changes.
          dispatcher.handle(android.os.SystemClock.elapsedRealtime(), false, false);

          UploadScheduler scheduler = core.uploadScheduler;
          MeasurementCore.requireInitialized(scheduler);
          core.clock.getClass();
          scheduler.markTime(android.os.SystemClock.elapsedRealtime());
        }
        break;
      case 1:
        UploadWorker worker = (UploadWorker) target;
        {
          worker.checkReady();
          Logger2 logger = ((MeasurementCore) worker.measurementCore).logger;
          MeasurementCore.requireLogger(logger);
          logger.verbose.log("Starting upload from DelayedRunnable");
          ClientFlagsReloader listener = worker.reloader;
          {
            listener.start();
          }
        }
        break;
      default:
        TriggerUriDispatcher br = (TriggerUriDispatcher) target;
        br.scheduler().assertOnWorkerThread();
        // If the queue is empty, pollFirst returns null, so nothing is sent and only processNext
        // runs.
        String str = (String) br.pendingPackages.pollFirst();
        if (str != null) {
          br.clock().getClass();
          br.lastTriggerSent = android.os.SystemClock.elapsedRealtime();
          br.logger().verboseChannel.logWith(str, "Sending trigger URI notification to app");
          Intent intent = new Intent();
          intent.setAction("com.google.android.gms.measurement.TRIGGERS_AVAILABLE");
          // setPackage limits delivery to the single app whose name was just taken from the queue.
          intent.setPackage(str);

          MeasurementAppContainer o = br.container;
          android.content.Context context = o.context;
          // On API 34 and above, the broadcast carries options from makeBasic; older releases use
          // the plain send.
          if (Build.VERSION.SDK_INT >= 34) {
            BroadcastCompat.sendBroadcast(
                context, intent, BroadcastCompat.withOptions(BroadcastOptions.makeBasic()).toBundle());
          } else {
            context.sendBroadcast(intent);
          }
        }
        // Runs whether or not a package name was taken from the queue.
        br.processNext();
        return;
    }
  }
}
