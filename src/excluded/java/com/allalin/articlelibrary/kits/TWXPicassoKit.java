package com.allalin.articlelibrary.kits;

import app.text.TaggedHolder;

import http.HttpClient;
import http.HttpDownloader;

import imaging.PicassoBuilder;
import imaging.RequestFactory;

import android.content.Context;

import com.allalin.articlelibrary.kits.core.TWXLogger;
import com.allalin.pdflibrary.handler.TWXPicassoHandler;

import kotlin.jvm.internal.Intrinsics;

/**
 * Startup wiring for the shared image loader; every failure inside is logged, so startup never
 * throws from here.
 */
public final class TWXPicassoKit {

    public static final TWXPicassoKit INSTANCE = new TWXPicassoKit();

    private TWXPicassoKit() {
    }

    public final void performStartupTasks(Context context) {
        try {
            Intrinsics.checkNotNull(context);
            // The HTTP client is wrapped once, and the same downloader goes to both the image
            // builder and the PDF handler.
            HttpClient okHttpClient = TWXHttpKit.INSTANCE.getOkHttpClient(context, false, true);
            Intrinsics.checkNotNull(okHttpClient);
            HttpDownloader okHttpDownloader = new HttpDownloader(okHttpClient);
            // Downloader shared by the image builder and the PDF handler
            TaggedHolder downloader = new TaggedHolder(10, okHttpDownloader);
            PicassoBuilder builder = new PicassoBuilder(context);

            // The builder is fresh, so this guard only trips if its constructor already set a
            // downloader.
            if (builder.downloader != null) {
                throw new IllegalStateException("Downloader already set.");
            }
            builder.downloader = downloader;
            TWXPicassoHandler.Companion companion;

            TWXPicassoHandler handler = TWXPicassoHandler.Companion.getInstance(context);
            Intrinsics.checkNotNull(handler);
            builder.setHandler(handler);
            companion = TWXPicassoHandler.Companion;
            // The handler is fetched a second time; it gets the same downloader that the builder
            // uses.
            TWXPicassoHandler picassoHandler = companion.getInstance(context);
            Intrinsics.checkNotNull(picassoHandler);
            picassoHandler.setDownloader(downloader);

            TWXDebugKit.INSTANCE.isDebugMode();

            // Initialization comes last, after the downloader and the handler are both attached to
            // the builder.
            RequestFactory.initialize(builder.build());
        } catch (IllegalStateException e) {
            TWXLogger.INSTANCE.error(e);
        } catch (Exception e) {
            TWXLogger.INSTANCE.error(e);
        }
    }
}
