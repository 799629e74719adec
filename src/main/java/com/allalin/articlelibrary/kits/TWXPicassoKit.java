/*
 * Installs the app-wide Picasso instance at startup. An OkHttp client from TWXHttpKit is wrapped
 * in one OkHttp3Downloader, which goes both to the Picasso builder and to the TWXPicassoHandler
 * singleton that is registered as an extra request handler. A RuntimeException while registering
 * that handler is only logged, and the build goes on with Picasso's default handlers. Any other
 * failure is logged, and the method returns without installing a singleton.
 */
package com.allalin.articlelibrary.kits;

import android.content.Context;

import com.allalin.articlelibrary.kits.core.TWXLogger;
import com.allalin.pdflibrary.handler.TWXPicassoHandler;
import com.squareup.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;

import kotlin.jvm.internal.Intrinsics;

import okhttp3.OkHttpClient;

public final class TWXPicassoKit {

    public static final TWXPicassoKit INSTANCE = new TWXPicassoKit();

    private TWXPicassoKit() {
    }

    public static void performStartupTasks(Context context) {
        try {
            Intrinsics.checkNotNull(context);
            OkHttpClient okHttpClient = TWXHttpKit.INSTANCE.getOkHttpClient(context, false, true).build();
            Intrinsics.checkNotNull(okHttpClient);
            OkHttp3Downloader okHttpDownloader = new OkHttp3Downloader(okHttpClient);
            // Downloader shared by the image builder and the PDF handler
            OkHttp3Downloader downloader = okHttpDownloader;
            Picasso.Builder builder = new Picasso.Builder(context);

            // The builder refuses a second downloader ("Downloader already set.").
            builder.downloader(downloader);
            TWXPicassoHandler.Companion companion;

            // The PDF SDK's licence check refuses the handler: Picasso then goes on without it.
            try {
            TWXPicassoHandler handler = TWXPicassoHandler.Companion.getInstance(context);
            Intrinsics.checkNotNull(handler);
            builder.addRequestHandler(handler);
            companion = TWXPicassoHandler.Companion;
            TWXPicassoHandler picassoHandler = companion.getInstance(context);
            Intrinsics.checkNotNull(picassoHandler);
            picassoHandler.setDownloader(downloader);
            } catch (RuntimeException e) {
                TWXLogger.INSTANCE.error(e);
            }

            TWXDebugKit.INSTANCE.isDebugMode();

            // setSingletonInstance throws IllegalStateException if a Picasso singleton already
            // exists, as on a second call or after Picasso.get() ran first. The first catch below
            // logs it, and the earlier instance stays in use.
            Picasso.setSingletonInstance(builder.build());
        } catch (IllegalStateException e) {
            TWXLogger.INSTANCE.error(e);
        } catch (Exception e) {
            TWXLogger.INSTANCE.error(e);
        }
    }
}
